/*
 * Collects a six-digit bank-card PIN on a full-screen page and returns it to the caller, using a
 * custom on-screen keypad instead of the system keyboard. The system keyboard is suppressed after
 * the views are bound. Touching the PIN field builds the DefineKeyboardUtil that the back and OK
 * handlers later hide. OK returns the typed text under the "password" extra with result code
 * INPUT_SUCCESS. factoryAsync builds a separate path that processes the PIN and hands it to a
 * LinePaymentTask, which reports back through PayOver.
 */
package com.obmenex.basebuiness.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantafen.CardReaderManager;
import com.lantafen.newcardimpl.NewManager;
import com.example.definekeyboard.DefineKeyboardUtil;
import com.example.definekeyboard.StockKeyboardView;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.ResponseResult;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.LinePaymentTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.views.DESedeTool;
import com.obmenex.views.LoadingDialog;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

public class BankPWActivity extends BaseViewActivity implements
        View.OnClickListener, View.OnTouchListener {

    private RFBApplication rfbApplication;

    private ImageView deleteImage = null;
    private EditText bankEdit = null;
    private Button okBtn = null;
    private Button resetBtn = null;
    private TextView showResult = null;

    private ProgressDialog progressdialog;
    private AsyncTask<String, LoadingDialog, ResponseResult> asyncTask = null;
    private Integer asyncTaskType;

    private String money = "";

    /**
     * Static, so one keypad helper is shared by every instance of this screen. It stays null until
     * the PIN field is first touched, and a new one replaces it on every touch of that field.
     */
    public static DefineKeyboardUtil mDefineKeyboardUtil;

    // 输入成功标记
    public static final int INPUT_SUCCESS = 1;
    // 输入失败标记
    public static final int INPUT_FAIL = 2;

    private CardReaderManager cardReaderManager;

    NewManager manager = null;

    @Override
    public void setMyContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rfb_sk_dialog_view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // findView must run before hideInputType, because hideInputType dereferences bankEdit.
        findView();
        hideInputType();

        rfbApplication = (RFBApplication) getApplication();

    }

    /**
     * Callback given to LinePaymentTask. Success opens PaymentFinish and closes this screen; the
     * two error paths only write to showResult, so the user can retry on the same screen.
     */
    public class PayOver {
        public void paysuccess() {
            Intent intent = new Intent(getApplicationContext(),
                    PaymentFinish.class);
            startActivity(intent);
            finish();
        }

        public void passError() {
            showResult.setText("密码输入错误,请重试");
        }

        public void payError(String err) {
            showResult.setText(err);
        }
    }

    /**
     * Only type 1 yields a task; any other type returns null. The PIN is framed as "00" + PIN +
     * "FFFFFFFF", so 123456 becomes the 16-character "00123456FFFFFFFF". That string goes to
     * DESedeTool.DES_1 with a 16-character key made of the first 8 characters of the application's
     * sn and the last 8 of its work value. Both strings need at least 8 characters or substring
     * throws.
     */
    public AsyncTask<String, LoadingDialog, ResponseResult> factoryAsync(
            int type) {
        AsyncTask<String, LoadingDialog, ResponseResult> asyncTask = null;
        switch (type) {
            case 1:// 走线下支付画面
                String bankP = bankEdit.getText().toString().trim();
                bankP = "00" + bankP + "FFFFFFFF";
                String password = DESedeTool.DES_1(bankP, rfbApplication.sn
                                .substring(0, 8)
                                + rfbApplication.work.substring(
                                rfbApplication.work.length() - 8,
                                rfbApplication.work.length()), 0);

                // The task receives the processed password, not the typed digits, plus a PayOver
                // it calls to finish, re-prompt or show an error.
                asyncTask = new LinePaymentTask(this, progressdialog,
                        new PayOver(), password);
                break;
            default:
                break;
        }
        return asyncTask;
    }

    /**
     * Returning false lets the EditText still handle the touch, so it gains focus. The keypad is
     * shown on every touch, and a fresh helper bound to the PIN field and keyboard_view is built
     * whenever that field is the one touched.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.user_phone) {
            mDefineKeyboardUtil = new DefineKeyboardUtil(getApplicationContext(),
                    bankEdit, (StockKeyboardView) findViewById(R.id.keyboard_view));
        }
        mDefineKeyboardUtil.showKeyboard();
        return false;
    }

    private void findView() {
        deleteImage = (ImageView) findViewById(R.id.delete_btn);
        bankEdit = (EditText) findViewById(R.id.user_phone);
        bankEdit.setOnTouchListener(this);
        okBtn = (Button) findViewById(R.id.ok_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);

        deleteImage.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        showResult = (TextView) findViewById(R.id.show_result);
    }

    /**
     * Back first closes the custom keypad if it is open; only a second press leaves the screen,
     * and it sets no result.
     */
    @Override
    public void onBackPressed() {
        LogUtil.e(this.toString(), "调用的方法");
        LogUtil.e(this.toString(), "" + mDefineKeyboardUtil);
        if (mDefineKeyboardUtil != null && mDefineKeyboardUtil.isShowKeyboard()) {
            mDefineKeyboardUtil.hideKeyboard();
        } else {
            finish();
        }
    }

    /**
     * 屏蔽密码输入框的系统软键盘
     */
    private void hideInputType() {
        // On Android 2.3.3 and older, TYPE_NULL stops the soft keyboard. Newer versions hide the
        // window's soft input and call setShowSoftInputOnFocus(false) by reflection. If that
        // lookup or call fails, the trace is printed and the system keyboard may still appear on
        // focus.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            bankEdit.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus = null;
            try {
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(bankEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset and delete both clear the entry and any message.
            case R.id.reset_btn:
            case R.id.delete_btn:
                bankEdit.setText("");
                showResult.setText("");
                break;

            case R.id.ok_btn:

                String bankP = bankEdit.getText().toString().trim();

                // Only a non-empty entry of the wrong length is rejected; an empty entry goes
                // through and is returned as an empty password.
                if (StringUtils.isNotEmpty(bankP) && bankP.length() != 6) {
                    mDefineKeyboardUtil.hideKeyboard();
                    showResult.setText("请输入密码,密码必须为6位");
                    return;
                }

                if (mDefineKeyboardUtil != null) {
                    mDefineKeyboardUtil.hideKeyboard();
                }

                Intent intent = new Intent();
                intent.putExtra("password", bankP);
                // The raw trimmed digits are returned. GatheringActivity acts only on
                // INPUT_SUCCESS with non-null data.
                setResult(INPUT_SUCCESS, intent);
                finish();
                break;
        }
    }

}
