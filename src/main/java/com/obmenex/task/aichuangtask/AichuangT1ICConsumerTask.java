/*
 * Performs one card consumption request and reacts to the reply on the UI thread. doInBackground
 * reads the signed-in config and a serial number through ORMUtil and combines them with the fields
 * of T1CConsumerEntity into form parameters. It posts these to ACPosBankCardComsumerServlet and
 * decodes the JSON answer into a NetResult, using a local code "03" result when there is no answer
 * or Gson rejects it. onPostExecute hides the progress dialog. An all-zero code stores the receipt
 * data in static RFBApplication fields and starts PaymentFinish; any other code shows the result
 * message in a toast.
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

public class AichuangT1ICConsumerTask extends AsyncTask<String, LoadingDialog, NetResult> {
    private Activity activity;
    private ProgressDialog loading = null;

    /**
     * Card-read values supplied by the caller; read only inside doInBackground.
     */
    private T1CConsumerEntity consumerEntity;

    /**
     * dialog can be null; otherwise onPostExecute dismisses it before looking at the result.
     */
    public AichuangT1ICConsumerTask(Activity activity, ProgressDialog dialog, T1CConsumerEntity consumerEntity) {
        this.activity = activity;
        this.loading = dialog;
        this.consumerEntity = consumerEntity;
    }

    @Override
    protected NetResult doInBackground(String... params) {
        Map<String, String> mp = new HashMap<String, String>();
        // The stored config provides saru, pici and term; the saru and term fields of
        // consumerEntity are not read.
        SignInfoEntity signentity = ORMUtil.getConfig(activity);
        // liushui is fetched once per run and used both as the request's serial number and as
        // RFBApplication.vouchen_no.
        String liushui = ORMUtil.getLiushui_Add(activity);
        mp.put("liushui", liushui);
        mp.put("c14", consumerEntity.expiryDate);
        mp.put("c23", consumerEntity.cardSeriNo);
        mp.put("psamNo", consumerEntity.ksn);
        mp.put("twoLen", consumerEntity.twoLen);
        mp.put("threeLen", consumerEntity.threeLen);
        mp.put("money", consumerEntity.money);
        mp.put("c47", consumerEntity.c47);
        mp.put("saru", signentity.getSaruNum());
        mp.put("pici", signentity.getLordnum());
        mp.put("passinfo", consumerEntity.passinfo);
        mp.put("encOnlineMessage", consumerEntity.encOnlineMessage);
        mp.put("workKey", consumerEntity.workKey);
        mp.put("passwordRandom", consumerEntity.passwordRandom);
        // BankMark is fixed at "2" here, independent of consumerEntity.BankMark.
        mp.put("BankMark", "2");
        mp.put("twoTrack",consumerEntity.twoTrack);
        mp.put("term", signentity.getTermNum());
        LogUtil.w(toString(), "signentity.getSaruNum():" + signentity.getSaruNum());
        // Runs synchronously on the worker thread; null means no usable reply and is mapped to the
        // "03" result below.
        String res = HttpUtils.getHttpStringByPOST(Const.url + "ACPosBankCardComsumerServlet", mp);
        //liushui
        LogUtil.i(toString(), "liushui" + liushui);
        // The serial number, amount and batch reach RFBApplication here, before the result code is
        // known, so they change even when the payment fails.
        RFBApplication.vouchen_no = liushui;
        //金额
        LogUtil.i(toString(), "消费金额：" + consumerEntity.money);
        RFBApplication.money = consumerEntity.money;
        //批次号
        LogUtil.i(toString(), "批次号：" + signentity.getLordnum());
        RFBApplication.pici = signentity.getLordnum();
        NetResult entity;
        // No reply and unparsable JSON give the same "03" result, so this method returns a
        // non-null NetResult on every path.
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
        if (loading != null) {
            loading.dismiss();
        }
        if (res == null) {
            TabToast.makeText(activity, "网络异常,未收到反馈");// "网络异常,未收到反馈"
        } else {
            // "0" and "00" are success; a missing or other code, the local "03" fallback included,
            // shows getMessage instead.
            if (res.getResultCode() != null && res.getResultCode().matches("0+")) {
                // Only cankaohao is stored before PaymentFinish is launched; the remaining receipt
                // fields are written after startActivity in the same call.
                RFBApplication.cankaohao = res.getCankaohao();
                Intent intent = new Intent();
                intent.setClass(activity, PaymentFinish.class);
                // The expiry that follows is the first four characters of c14 split two and two,
                // with no century prefix, so "2512" becomes "25/12"; c14 must have four or more
                // characters.
                activity.startActivity(intent);
                //卡有效期
                RFBApplication.exp_date = res.getC14().subSequence(0, 2) + "/" + res.getC14().subSequence(2, 4);
                //卡号
                int strnum = res.getC2().length();
                System.out.println(strnum);
                // c2 needs at least ten characters: the first six and last four stay visible, so a
                // 19-character "6217001234567890123" becomes "621700" plus nine stars plus "0123".
                String cardq = (String) res.getC2().subSequence(0, 6);

                String cardz = (String) res.getC2().subSequence(6, strnum - 4);
                // [\d\D] matches every character, so the middle keeps its length but becomes all
                // asterisks.
                cardz = cardz.replaceAll("[\\d\\D]", "*");
                String cardh = (String) res.getC2().subSequence(strnum - 4, strnum);
                String cardnum = cardq + cardz + cardh;
                LogUtil.e(toString(), "卡号" + cardnum);
                RFBApplication.card_number = cardnum;
                //授权码
                LogUtil.i(toString(), "授权码" + res.getC38());
                RFBApplication.auth_no = res.getC38();
                //前11发卡 后11收单
                LogUtil.i(toString(), "前11发卡 后11收单" + res.getC44());
                // c44 is split into two 11-character parts, so it must be at least 22 characters
                // long; any tail past index 21 is ignored.
                RFBApplication.iss_no = (String) res.getC44().subSequence(0, 11);
                RFBApplication.aco_no = (String) res.getC44().subSequence(11, 22);
                //消费流水号
                LogUtil.i(toString(), "消费流水号" + res.getC11());
            } else {
                // For the local "03" fallback, this shows the message set in doInBackground.
                TabToast.makeText(activity, res.getMessage());
            }
            // Called only when res is non-null, whichever branch ran.
            super.onPostExecute(res);
        }

    }

    /**
     * Value holder the caller fills from the card read; every field is public, and the constructor
     * sets all of them except cardNum.
     */
    public static class T1CConsumerEntity {
        public T1CConsumerEntity(String expiryDate, String cardSeriNo,
                                 String ksn, String twoLen, String threeLen, String money,
                                 String c47, String saru, String encOnlineMessage,
                                 String workKey, String passwordRandom,String BankMark,String passinfo,String twoTrack,String term) {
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
         * Not covered by the constructor; null unless assigned directly.
         */
        public String cardNum;
        public String expiryDate;
        public String cardSeriNo;
        public String ksn;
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
