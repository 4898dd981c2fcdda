/*
 * Submits one card consumption to XDLPosBankCardComsumerServlet and handles the answer on the UI
 * thread. doInBackground builds the form from T1CConsumerEntity (which here also carries
 * threeTrack), the stored config and a serial number from ORMUtil. It then parses the JSON reply
 * into a NetResult, or substitutes a code "03" result when the reply is missing or unparsable.
 * onPostExecute dismisses the progress dialog and branches three ways on the code. All zeros fills
 * the static receipt fields of RFBApplication and opens PaymentFinish, "96" shows a fixed toast,
 * and anything else toasts and logs the server message.
 */
package com.obmenex.task.aichuangtask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class NewLanT1ICConsumerTask extends AsyncTask<String, LoadingDialog, NetResult> {
    private Activity activity;
    private ProgressDialog loading = null;
    private T1CConsumerEntity consumerEntity;

    /**
     * Logs the dialog it receives; null is allowed, and a non-null dialog is dismissed in
     * onPostExecute on every outcome.
     */
    public NewLanT1ICConsumerTask(Activity activity, ProgressDialog dialog, T1CConsumerEntity consumerEntity) {
        LogUtil.i(toString(), "dialog:" + dialog);

        this.activity = activity;
        this.loading = dialog;
        this.consumerEntity = consumerEntity;
    }

    @Override
    protected NetResult doInBackground(String... params) {

        Map<String, String> mp = new HashMap<String, String>();
        // saru, pici and term are taken from this config; the saru and term fields of
        // consumerEntity are not sent.
        SignInfoEntity signentity = ORMUtil.getConfig(activity);
        // One serial number per run, sent as liushui and kept as RFBApplication.vouchen_no.
        String liushui = ORMUtil.getLiushui_Add(activity);
        mp.put("liushui", liushui);
        mp.put("c14", consumerEntity.expiryDate);
        mp.put("c23", consumerEntity.cardSeriNo);
        mp.put("psamNo", consumerEntity.ksn);
        mp.put("twoLen", consumerEntity.twoLen);
        // Only this task sends threeTrack, and it comes from a field the full constructor does not
        // set.
        mp.put("threeTrack", consumerEntity.threeTrack);
        mp.put("threeLen", consumerEntity.threeLen);
        mp.put("money", consumerEntity.money);
        mp.put("c47", consumerEntity.c47);
        mp.put("saru", signentity.getSaruNum());
        mp.put("pici", signentity.getLordnum());
        mp.put("passinfo", consumerEntity.passinfo);
        mp.put("encOnlineMessage", consumerEntity.encOnlineMessage);
        mp.put("workKey", consumerEntity.workKey);
        mp.put("passwordRandom", consumerEntity.passwordRandom);
        // BankMark is always "2" for this endpoint, regardless of consumerEntity.BankMark.
        mp.put("BankMark", "2");
        mp.put("twoTrack", consumerEntity.twoTrack);
        mp.put("term", signentity.getTermNum());
        // Synchronous POST on the worker thread; a null reply becomes the "03" result below.
        String res = HttpUtils.getHttpStringByPOST(Const.url + "XDLPosBankCardComsumerServlet", mp);
        //liushui
        LogUtil.e(toString(), "liushui" + liushui);
        // vouchen_no, money and pici are written before the reply is checked, so a declined or
        // failed payment still replaces them.
        RFBApplication.vouchen_no = liushui;
        //金额
        LogUtil.e(toString(), "消费金额：" + consumerEntity.money);
        RFBApplication.money = consumerEntity.money;
        // 商户号
        LogUtil.e(toString(), "商户号：" + signentity.getSaruNum());
        //批次号
        LogUtil.e(toString(), "批次号：" + signentity.getLordnum());
        RFBApplication.pici = signentity.getLordnum();
        NetResult entity;
        // Either failure yields the same "03" NetResult, so this method never returns null.
        if (res != null) {
            try {
                entity = new Gson().fromJson(res, NetResult.class);
            } catch (Exception e) {
                entity = new NetResult();
                entity.setResultCode("03");
                entity.setMessage("报文解析失败!");
            }
        } else {
            entity = new NetResult();
            entity.setResultCode("03");
            entity.setMessage("报文解析失败!");
        }

        return entity;
    }

    @Override
    protected void onPostExecute(NetResult res) {
        LogUtil.e(toString(), "取消Dialog:" + loading);
        if (loading != null) {
            LogUtil.e(toString(), "取消Dialog:" + loading);
            loading.dismiss();
        }
        if (res == null) {
            TabToast.makeText(activity, "网络异常,未收到反馈");// "网络异常,未收到反馈"
        } else {
            // "0" and "00" mean success, "96" takes the next branch, and a missing or other code,
            // the "03" fallback included, lands in the final else.
            if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
                // cankaohao is saved before PaymentFinish starts; the other receipt fields are
                // assigned after startActivity within this call.
                RFBApplication.cankaohao = res.getCankaohao();
                Intent intent = new Intent();
                intent.setClass(activity, PaymentFinish.class);
                // The expiry set after this is the first four characters of c14 split two and two,
                // with no century added, so "2512" gives "25/12"; c14 needs four or more
                // characters.
                activity.startActivity(intent);
                //卡有效期
                RFBApplication.exp_date = res.getC14().subSequence(0, 2)
                        + "/" + res.getC14().subSequence(2, 4);
                //卡号
                int strnum = res.getC2().length();
                System.out.println(strnum);
                // With strnum as the length of c2, characters 0 to 5 and the last four stay and
                // the rest is starred, so c2 must be at least ten long; "6222021234567890" gives
                // "622202******7890".
                String cardq = (String) res.getC2().subSequence(0, 6);

                String cardz = (String) res.getC2().subSequence(6, strnum - 4);
                // [\d\D] matches any character, so every middle character becomes one '*'.
                cardz = cardz.replaceAll("[\\d\\D]", "*");
                String cardh = (String) res.getC2().subSequence(strnum - 4, strnum);
                String cardnum = cardq + cardz + cardh;
                LogUtil.e(toString(), "卡号" + cardnum);
                RFBApplication.card_number = cardnum;
                //授权码
                LogUtil.e(toString(), "授权码" + res.getC38());
                RFBApplication.auth_no = res.getC38();
                //前11发卡 后11收单
                LogUtil.e(toString(), "前11发卡 后11收单" + res.getC44());
                // c44 must be 22 or more characters long; the first 11 go to iss_no and the next
                // 11 to aco_no.
                RFBApplication.iss_no = (String) res.getC44().subSequence(0, 11);
                RFBApplication.aco_no = (String) res.getC44().subSequence(11, 22);
                //消费流水号
                LogUtil.e(toString(), "消费流水号" + res.getC11());
            } else if ("96".equals(res.getResultCode())) {
                // For "96" the server's own message is not shown; a fixed toast is used instead.
                TabToast.makeText(activity, "刷卡次数过多");
            } else {
                // Also covers a missing result code and the local "03" fallback; the code and
                // message are logged for diagnosis.
                TabToast.makeText(activity, res.getMessage());
                LogUtil.e(toString(), "getResultCode>>" + res.getResultCode());
                LogUtil.e(toString(), "getMessage>>" + res.getMessage());
            }
            // Runs only for a non-null result, after whichever branch was taken.
            super.onPostExecute(res);
        }

    }

    /**
     * Holder for the card-read values; the full constructor sets every field except cardNum and
     * threeTrack.
     */
    public static class T1CConsumerEntity {
        public T1CConsumerEntity(String expiryDate, String cardSeriNo,
                                 String ksn, String twoLen, String threeLen, String money,
                                 String c47, String saru, String encOnlineMessage,
                                 String workKey, String passwordRandom, String BankMark, String passinfo, String twoTrack, String term) {
            super();
            this.expiryDate = expiryDate;
            this.cardSeriNo = cardSeriNo;
            this.ksn = ksn;
            this.twoLen = twoLen;
            this.threeLen = threeLen;
            this.money = money;
            this.c47 = c47;
            this.saru = saru;
            this.encOnlineMessage = encOnlineMessage;
            this.workKey = workKey;
            this.passwordRandom = passwordRandom;
            this.BankMark = BankMark;
            this.passinfo = passinfo;
            this.twoTrack = twoTrack;
            this.term = term;
        }

        /**
         * Leaves every field null, so each value the request needs, threeTrack included, must be
         * assigned directly before the task runs.
         */
        public T1CConsumerEntity() {
            super();
        }

        public String cardNum;
        public String expiryDate;
        public String cardSeriNo;
        public String ksn;
        public String threeTrack;
        public String twoLen;
        public String threeLen;
        public String money;
        public String c47;
        public String saru;
        public String encOnlineMessage;
        public String workKey;
        public String passwordRandom;
        public String BankMark;
        public String passinfo;
        public String twoTrack;
        public String term;
    }
}
