/*
 * Collects an amount and card details, places an order and then confirms the payment with a typed
 * verification code, after checking on each resume whether the account may pay. The order button
 * starts ZYUpOrderTask with the typed fields. The pay button starts ZYConsumerTask with the amount
 * and reference held in static fields of RFBApplication, plus the typed code. CheckStateThread
 * posts the stored saru to GetStateServlet and asks MyHandler to start CheckBankName only when the
 * reply carries one fixed status message. Both threads report only through messages to the one
 * handler, whose codes decide whether the screen stays, closes or moves to another activity.
 */
package com.obmenex.basebuiness.payment.zy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.account.AttestationActivity;
import com.obmenex.basebuiness.other.BankNameActivity;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.entity.NetResult;
import com.obmenex.entity.SignInfoEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.zypayment.ZYConsumerTask;
import com.obmenex.task.zypayment.ZYUpOrderTask;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ZYOnlineSDActivity extends BaseViewActivity implements View.OnClickListener {

    private EditText cardMoney;
    private EditText cardPhone;
    private EditText cardCVN;
    private EditText cardYear;
    private EditText cardMonth;
    private EditText cardCard;
    private EditText cardCheck;
    private EditText cardName;
    private EditText cardIdCard;

    /**
     * Binds the nine input fields once; onClick reads their current text at click time, so nothing
     * typed is cached between clicks.
     */
    @Override
    public void setMyContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rfb_online_zysd_view);
        setTitle(getResources().getString(R.string.xssd_f_txt));
        setBack(true);
        cardMoney = (EditText) findViewById(R.id.card_money);
        cardPhone = (EditText) findViewById(R.id.card_phone);
        cardCVN = (EditText) findViewById(R.id.card_cvv2);
        cardYear = (EditText) findViewById(R.id.card_year);
        cardMonth = (EditText) findViewById(R.id.card_month);
        cardCard = (EditText) findViewById(R.id.card_bankcard);
        cardCheck = (EditText) findViewById(R.id.card_check);
        cardName = (EditText) findViewById(R.id.card_name);
        cardIdCard = (EditText) findViewById(R.id.card_idcard);
        findViewById(R.id.shuaka_btn).setOnClickListener(this);
        findViewById(R.id.yz_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Starts a new status check on every resume, so returning from another screen repeats the
        // check, and each repeat may close or redirect this screen.
        new CheckStateThread().start();
        super.onResume();
    }

    /**
     * Shared by both buttons: each click replaces it with a newly shown dialog and hands that
     * dialog to the task it starts.
     */
    private ProgressDialog progressdialog;

    @Override
    public void onClick(View v) {
        // Only the amount is checked for emptiness before ordering; the other fields are sent as
        // typed, blank or not.
        if (v.getId() == R.id.yz_btn) {
            if (StringUtils.isEmpty(cardMoney.getText().toString())) {
                TabToast.makeText(
                        getApplicationContext(),
                        "输入金额..");
            } else {
                progressdialog = ProgressDialog.show(ZYOnlineSDActivity.this, "等待", "正在下订单.....");
                ZYUpOrderTask zyUpOrderTask = new ZYUpOrderTask(ZYOnlineSDActivity.this, progressdialog);
                // Expiry is the year text followed by the month text, e.g. year 25 and month 08
                // give 2508.
                String date = cardYear.getText().toString() + cardMonth.getText().toString();
                LogUtil.e(this.toString(), cardPhone + "||" + cardCard + "||" + cardMoney + "||" + cardCVN);
                // The task receives its arguments by position: phone, amount, card number, expiry,
                // CVN, name, ID number; reordering them here changes what it reads.
                zyUpOrderTask.execute(cardPhone.getText().toString(),
                        cardMoney.getText().toString(),
                        cardCard.getText().toString(), date, cardCVN.getText().toString(), cardName.getText().toString(), cardIdCard.getText().toString());
            }
        } else if (v.getId() == R.id.shuaka_btn) {
            // The pay step does not read cardMoney; it sends whatever RFBApplication.money and
            // RFBApplication.cankaohao hold at click time, with the typed verification code.
            progressdialog = ProgressDialog.show(ZYOnlineSDActivity.this, "等待", "正在支付.....");
            ZYConsumerTask zyConsumerTask = new ZYConsumerTask(ZYOnlineSDActivity.this, progressdialog);
            LogUtil.e(this.toString(), "订单号:" + RFBApplication.cankaohao);
            zyConsumerTask.execute(RFBApplication.money, RFBApplication.cankaohao, cardCheck.getText().toString());
        }
    }

    /**
     * Handles every request code alike; when no Intent comes back, nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 接收平台返回后的银行卡支付结果
        if (intent != null) {
            // Assumes the returned Intent carries extras holding a pay_result string.
            String payResult = intent.getExtras().getString("pay_result");
            // A result other than success, fail or cancel leaves this empty, so the alert then
            // shows no text.
            String str = "";
            if (payResult.equalsIgnoreCase("success")) {
                ORMUtil.getConfig(ZYOnlineSDActivity.this);
                // On success the amount typed here overwrites RFBApplication.money before
                // PaymentFinish opens, and finish() closes this screen so Back does not return to
                // it.
                RFBApplication.money = cardMoney.getText().toString();
                Intent in = new Intent(getApplicationContext(),
                        PaymentFinish.class);
                startActivity(in);
                finish();
                return;
            } else if (payResult.equalsIgnoreCase("fail")) {
                str = "支付失败";
            } else if (payResult.equalsIgnoreCase("cancel")) {
                str = "支付已被取消";
            }
            // AlertDialog's constructors are protected, hence the empty anonymous subclass.
            AlertDialog alert = new AlertDialog(this) {
            };
            alert.setMessage(str);
            alert.show();
        }
    }


    /**
     * Codes: -1 shows the message from the data Bundle and closes, -2 opens AttestationActivity, 2
     * starts CheckBankName, and 3 opens BankNameActivity with the server's message. Any other code
     * only reaches the superclass dispatch.
     */
    class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    TabToast.makeText(getApplicationContext(), msg.getData().getString("message"));
                    finish();
                    break;
                case -2:
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), AttestationActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    CheckBankName checkBankName = new CheckBankName();
                    checkBankName.start();
                    break;
                case 3:
                    Intent intents = new Intent();
                    intents.setClass(getApplicationContext(), BankNameActivity.class);
                    intents.putExtra("message", msg.getData().getString("message"));
                    startActivity(intents);
                    finish();
                    break;

            }
            super.dispatchMessage(msg);
        }
    }

    /**
     * Outcomes: the preference read throws, there is no HTTP reply, or Gson can't parse the reply,
     * each giving -1. A parsed reply with the exact status message gives 2. Any other parsed reply
     * gives -2, including one Gson maps to null, such as an empty body.
     */
    class CheckStateThread extends Thread {

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            String saru = null;
            try {
                saru = SharedPreferencesUtil.getInstance(ZYOnlineSDActivity.this.getApplicationContext())
                        .getStringValue("config_saru");
            } catch (Exception e) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "获取状态失败");
                message.setData(bundle);
                message.what = -1;
                handler.sendMessage(message);
                return;
            }
            params.put("saru", saru);
            String httpString = HttpUtils.getHttpStringByPOST(Const.url
                    + "GetStateServlet", params);
            if (httpString != null) {
                SignInfoEntity signinfoEntity = null;
                try {
                    Gson gson = new Gson();
                    signinfoEntity = gson.fromJson(httpString,
                            SignInfoEntity.class);

                } catch (Exception e) {

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "获取状态失败");
                    message.setData(bundle);
                    message.what = -1;
                    handler.sendMessage(message);
                    return;
                }
                // Only an exact match of this fixed message lets the flow go on to the bank card
                // check; every other message sends the user to AttestationActivity.
                if (signinfoEntity != null
                        && "已认证激活".equals(signinfoEntity.getMessage())) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(-2);
                }
            } else {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "获取状态失败");
                message.setData(bundle);
                message.what = -1;
                handler.sendMessage(message);
            }
        }
    }

    private boolean checkPermission;

    /**
     * Posts the same saru to bankCard/check. Errorcode 0 sets checkPermission. Any other code
     * sends 3 with the server's returnMessage. A null response, or one that is no JSON or has no
     * Errorcode, sends nothing, so the screen stays as it is.
     */
    class CheckBankName extends Thread {

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            String saru = null;
            try {
                saru = SharedPreferencesUtil.getInstance(ZYOnlineSDActivity.this.getApplicationContext())
                        .getStringValue("config_saru");
            } catch (Exception e) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "获取状态失败");
                message.setData(bundle);
                message.what = -1;
                handler.sendMessage(message);
                return;
            }
            params.put("saru", saru);
            // Uses Const.bfpostURL as its base, not the Const.url the status check uses.
            String httpString = HttpUtils.getHttpStringByPOST(Const.bfpostURL
                    + "bankCard/check", params);
            if (httpString != null) {
                NetResult netResult = null;
                Gson gson = new Gson();
                try {
                    netResult = gson.fromJson(httpString, NetResult.class);
                } catch (Exception e) {
                    // 不是JSON的回复同无回复
                }
                if (netResult == null || netResult.getErrorcode() == null) {
                    return;
                }
                if (netResult.getErrorcode() == 0) {
                    checkPermission = true;
                } else {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", netResult.getReturnMessage());
                    message.setData(bundle);
                    message.what = 3;
                    handler.sendMessage(message);
                }
                super.run();
            }
        }
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * worker threads' messages run there and may safely start activities and show toasts.
     */
    private Handler handler = new MyHandler();

}
