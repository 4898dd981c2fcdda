/*
 * Sends a recharge request with a uid, an amount and an md5 digest, then toasts the outcome. The
 * digest covers r[0], r[1], the stored saru number and the stored random value from
 * ORMUtil.getConfig; the random value itself is not among the posted fields. As in the other
 * tasks, a null or unparseable reply becomes result code 3 with a parse-failure message.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.MD5Util;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class GameRechargeTask extends AsyncTask<String, LoadingDialog, SignInfoEntity>{
    private String logkey = "com.obmenex.task.GameRechargeTask";
    private Activity activity;
    private ProgressDialog loading =null;
	public GameRechargeTask(Activity activity,ProgressDialog progressdialog)
    { 
        this.activity = activity;
        loading = progressdialog;
    }

    @Override
    protected SignInfoEntity doInBackground(String... r) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", r[0]);
        map.put("money",r[1]);
        SignInfoEntity signInfo=ORMUtil.getConfig(activity);
        map.put("saru", signInfo.getSaruNum());
        // Parts are joined without separators: uid "1001", money "50", saru "S9" and random "R"
        // are hashed as "100150S9R", so the order of the parts matters.
        map.put("md5", MD5Util.getMD5(r[0]+r[1]+signInfo.getSaruNum()+signInfo.getRandom()));
        // This log line leaves out the random value that goes into the digest.
        LogUtil.w(logkey, "加密钱"+r[0]+r[1]+signInfo.getSaruNum());
        LogUtil.w(logkey, "加密后"+map.get("md5"));
        String jsonStr = HttpUtils.getHttpStringByPOST(Const.url+"GameRecharge", map);
        SignInfoEntity ret;
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                ret = gson.fromJson(jsonStr, SignInfoEntity.class);
                if (ret == null || ret.getResultCode() == null)// 空报文或缺结果码
                    throw new IllegalStateException(jsonStr);
            } catch (Exception e) {
                ret = new SignInfoEntity();
                ret.setResultCode(3);
                ret.setMessage("报文解析失败!");
            }
        } else {
            ret = new SignInfoEntity();
            ret.setResultCode(3);
            ret.setMessage("报文解析失败!");
        }
        return ret;
    }

    @Override
    protected void onPostExecute(SignInfoEntity res) {
    	if(loading !=null)
        {
            loading.dismiss();
        }
        // On code 0 a fixed success text is shown in place of the server's message.
        if (res.getResultCode() == 0) {
            TabToast.makeText(activity, "充值成功");
        }else {
            TabToast.makeText(activity, res.getMessage());
        }
        super.onPostExecute(res);
    }

}
