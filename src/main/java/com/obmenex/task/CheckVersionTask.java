/*
 * Asks the update server for the latest version and reports the outcome to a Handler rather than
 * through the task result. doInBackground posts Const.barnd to Const.updateUrl, parses the JSON
 * into AndroidVersion, copies its url into Const.downloadUrl and compares the server version with
 * Const.version one segment at a time. A newer server version sends a message whose bundle carries
 * needUpdate under VERSION_TAG; every other outcome sends an empty NOHAVE_NewVERSION message. The
 * messages are sent from the background thread, so the handler's own thread receives them.
 */
package com.obmenex.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.obmenex.entity.Const;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CheckVersionTask extends AsyncTask<String, LoadingDialog, String>
{

    public static final  String            VERSION_TAG        = "tag";                     // 是否必须更新

    /**
     * The update message is built with new Message(), whose what stays 0, the same value as
     * HAVE_NewVERSION.
     */
    public static final  Integer           HAVE_NewVERSION    = 0;
    public static final  Integer           NOHAVE_NewVERSION  = 1;
    public static final  Integer           HAVE_TO            = 1;

    Handler                                handler            = null;

    public CheckVersionTask(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params)
    {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("barnd", Const.barnd);
        String r = HttpUtils.getHttpStringByPOST(Const.updateUrl, map);
        
        LogUtil.e(CheckVersionTask.this.toString(), "检查更新" + r);
        // isEmpty treats both a null reply and an empty one as failure.
        if (StringUtils.isEmpty(r))
        {
            // 失败
            handler.sendEmptyMessage(NOHAVE_NewVERSION);
            return "";
        } else
        {
            Gson gson = new Gson();

            AndroidVersion androidVersion = null;
            try
            {
                // Parse errors are swallowed here; the null check below then handles them like a
                // reply without a version.
                androidVersion = gson.fromJson(r, AndroidVersion.class);
            } catch (Exception e)
            {
            }
            if (androidVersion == null || androidVersion.version == null)
            {
                // 报文无法解析或缺版本号，同失败
                handler.sendEmptyMessage(NOHAVE_NewVERSION);
                return "";
            }
            // Set before the comparison, so downloadUrl changes even when no update follows.
            Const.downloadUrl=androidVersion.url;
            
            LogUtil.e(CheckVersionTask.this.toString(), "是否必须更新2:" + androidVersion.needUpdate);
            // 逐段比较版本号：两者取第一处不同的一段，缺的段算 0
            String[] wvl = androidVersion.version.split("\\.");
            String[] cvl = Const.version.split("\\.");
            int webVersion = 0;
            int currentVersion = 0;
            // The loop stops at the first segment that differs. For server "1.10.2" against
            // current "1.9": 1 equals 1, then 10 against 9 stops it and 10 > 9 means update. For
            // "2.0" against "2" the missing segment counts as 0, so they are equal and no update
            // is signalled.
            for (int i = 0; webVersion == currentVersion && i < Math.max(wvl.length, cvl.length); i++)
            {
                webVersion = i < wvl.length ? Integer.parseInt(wvl[i]) : 0;
                currentVersion = i < cvl.length ? Integer.parseInt(cvl[i]) : 0;
            }

            LogUtil.e(CheckVersionTask.this.toString(), "webVersion>>>" + webVersion);
            LogUtil.e(CheckVersionTask.this.toString(), "currentVersion>>>" + currentVersion);
        
            if (webVersion > currentVersion)
            {

                LogUtil.e(CheckVersionTask.this.toString(), "要更新");
                Const.downloadDir=androidVersion.url;
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Handlers must read needUpdate from the bundle, since this message has no what
                // value of its own.
                bundle.putInt(VERSION_TAG, androidVersion.needUpdate);
                message.setData(bundle);
                handler.sendMessage(message);
                return null;
            } else
            {
                handler.sendEmptyMessage(NOHAVE_NewVERSION);
                return null;
            }

        }

    }

    /**
     * Gson fills these fields by name, so they must match the JSON keys of the update reply.
     */
    class AndroidVersion
    {

        public Integer needUpdate;           // 是否必须更新
        public String  url;                  // 升级地址
        public String  version;              // 升级版本号

    }
}
