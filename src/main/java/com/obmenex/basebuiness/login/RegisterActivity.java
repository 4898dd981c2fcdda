/*
 * Runs a registration form. setMyContentView binds the fields and loads text from the "rfb" asset
 * into xieyi_text. It then starts GetBankTask and GetProvinceTask to fill spinner1 and spinner2,
 * and each spinner2 selection starts GetCityTask for spinner3. A click on register_submit passes a
 * fixed chain of checks, shaking the first bad field, and then sends a RegisterInfo to
 * RegisterTask. When Const.needReadCarder is set, a background thread polls the card reader every
 * five seconds and requests its SN. The sn callback writes the SN into user_sn and ends the
 * polling through the shared volatile checkEnd flag.
 */
package com.obmenex.basebuiness.login;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bbpos.cswiper.CSwiperController;
import com.lantafen.CardReaderListenerDefault;
import com.lantafen.CardReaderManager;
import com.lantafen.newcardimpl.NewManager;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.GetBankTask;
import com.obmenex.task.GetCityTask;
import com.obmenex.task.GetProvinceTask;
import com.obmenex.task.RegisterTask;
import com.obmenex.task.YanZhenMaTask;
import com.obmenex.ui.Code;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.RfbUtil;
import com.obmenex.utils.TabToast;

import java.io.IOException;
import java.io.InputStream;

import me.maxwin.view.Anim;

import org.apache.commons.lang.StringUtils;

public class RegisterActivity extends BaseViewActivity implements
        View.OnClickListener {
    private EditText userPhone = null;
    private EditText reuserPass = null;
    private EditText userAccount = null;
    private EditText idCard = null;
    private EditText cardNum = null;
    private EditText usersn = null;
    private EditText userPass = null;
    private EditText userduanxyz;

    private ImageView iv_showCode;
    /**
     * Filled by the submit check in onClick; it is compared with realCode ignoring case.
     */
    private EditText et_phoneCode;
    /**
     * Lower-cased text of the image code currently shown; it is replaced each time iv_showCode is
     * tapped, so an older image's code no longer matches.
     */
    private String realCode;

    private LinearLayout register_view;

    private TextView button;
    private Button xieyity2;
    private CheckBox xieyity;
    private TextView xieyi;
    private TextView back;
    private TextView xieyi_text;
    private Button userduanxyzbtn;

    private LinearLayout xieyi_view;
    /**
     * True while xieyi_view is shown and register_view is hidden. onKeyDown reads it so that Back
     * closes that panel instead of leaving the activity.
     */
    private Boolean xieyi_show;// 协议展开无效，true；无展开有效

    /**
     * Copied from Const.needReadCarder in setMyContentView. When it is false, cardReaderManager
     * stays null, and the && in onClick keeps isConnected from being called on it.
     */
    private Boolean needReadCarder;// 是否需要刷卡器必须前者打开 后者初始化

    RFBApplication application = null;

    Spinner spinner1 = null;
    Spinner spinner2 = null;
    Spinner spinner3 = null;

    Anim anim = new Anim();

    private ProgressDialog progressdialog;

    private CSwiperController cswiperController;
    private CardReaderListenerDefault listener = null;
    CardReaderManager cardReaderManager = null;
    /**
     * The polling thread sets getSn after requesting the SN so the request is not repeated on
     * every poll. cardError clears it, so the next poll asks again.
     */
    private Thread getSnThread = null;
    private boolean getSn = false;
    /**
     * Written by the sn callback and read by the polling thread, so it is volatile so the loop
     * sees the change; true ends the loop.
     */
    volatile boolean checkEnd = false;

    @Override
    public void setMyContentView() {
        /* 设置为无标题模式 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // After setting to the No title mode, setLayout
        setContentView(R.layout.rfb_register_view);
        // Runs 120000 ms in 1000 ms ticks. onTick truncates the remaining time to whole seconds,
        // so 45500 ms left shows 45.
        time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
        // initview must come first: initxieyi and initlistener use views it assigns, and so does
        // the back listener below. Swapping the order would throw a NullPointerException.
        initview();
        initxieyi();
        initlistener();
        // The click listeners for register_submit, back, xieyity and xieyi are set here. The code
        // button, the image code and xieyity2 get theirs in initlistener, and xieyity gets the
        // same listener again.
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        userAccount = (EditText) findViewById(R.id.user_accountname);
        userPhone = (EditText) findViewById(R.id.user_phone);
        userPass = (EditText) findViewById(R.id.user_pass);
        reuserPass = (EditText) findViewById(R.id.user_repassword);
        idCard = (EditText) findViewById(R.id.user_idcard);
        cardNum = (EditText) findViewById(R.id.user_bankcard);

        button = (TextView) findViewById(R.id.register_submit);
        button.setOnClickListener(this);
        back.setOnClickListener(this);
        xieyity.setOnClickListener(this);
        xieyi.setOnClickListener(this);

        application = (RFBApplication) getApplication();

        progressdialog = ProgressDialog.show(this, "获取银行卡列表...", "正在操作...");
        GetBankTask task = new GetBankTask(this, progressdialog,
                spinner1);
        task.execute();

        final ProgressDialog dialog2 = ProgressDialog.show(this, "获取省列表...",
                "正在操作...");
        // The listener is attached before the province task runs. The city list is requested only
        // when a province is selected; each selection shows a new dialog and starts a new
        // GetCityTask.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes application.province, so that list must be in the same order
                // as spinner2's items. The province id is read through getBankId.
                String provinceId = application.province.get(position).getBankId();
                final ProgressDialog dialog3 = ProgressDialog.show(
                        RegisterActivity.this, "获取城市列表...", "正在操作...");
                GetCityTask taskCity = new GetCityTask(
                        RegisterActivity.this, dialog3, spinner3);
                taskCity.execute(provinceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        GetProvinceTask taskProvince = new GetProvinceTask(this, dialog2,
                spinner2);
        taskProvince.execute();

        needReadCarder = Const.needReadCarder;
        if (needReadCarder) {// 读取刷卡器
            initCSwiper();
        }

        // When the SN view is hidden, the non-reader path in onClick reads its empty text and
        // registers with an empty SN.
        if (!Const.sn) {// 不需要读取SN，则隐藏view
            ((EditText) findViewById(R.id.user_sn)).setVisibility(View.GONE);
        }
    }

    private void initlistener() {
        xieyity.setOnClickListener(this);
        xieyity2.setOnClickListener(this);
        userduanxyzbtn.setOnClickListener(this);
        iv_showCode.setOnClickListener(this);
    }

    private void initview() {
        usersn = (EditText) findViewById(R.id.user_sn);
        iv_showCode = (ImageView) findViewById(R.id.register_showCode);
        et_phoneCode = (EditText) findViewById(R.id.register_phoneCodes);
        iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
        realCode = Code.getInstance().getCode().toLowerCase();

        userduanxyz = (EditText) findViewById(R.id.register_duanxyz);// 短信验证码输入框
        userduanxyzbtn = (Button) findViewById(R.id.register_duanxyzbtn);// 获取短信验证码按钮
        xieyi_show = false;
        register_view = (LinearLayout) findViewById(R.id.register_view);
        xieyi_view = (LinearLayout) findViewById(R.id.xieyi_view);
        xieyity2 = (Button) findViewById(R.id.reigister_xieyi_ty2);

        back = (TextView) findViewById(R.id.register_back);
        xieyity = (CheckBox) findViewById(R.id.reigister_xieyi_ty);
        xieyi = (TextView) findViewById(R.id.register_xieyi);
        xieyi_text = (TextView) findViewById(R.id.xieyi_text);
    }

    private void initxieyi() {
        // The buffer is sized from available() and filled with a single read, then decoded as
        // UTF-8. An IOException only prints its stack trace and leaves xieyi_text as the layout
        // set it.
        try {
            InputStream inputStream = getAssets().open("rfb");
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);
            inputStream.close();
            String text = new String(bytes, "UTF-8");
            xieyi_text.setText(text);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener must exist before initCardReader, because the manager reports cardError and sn
     * through it. The thread then polls until checkEnd is set.
     */
    private void initCSwiper() {
        listener = new CardReaderListenerImpl();
        cardReaderManager = NewManager.getInstance(this, listener)
                .initCardReader();
        getSnThread = new Thread() {
            @Override
            public void run() {
                // Each pass sleeps before it checks, so the first SN request comes about five
                // seconds after start. An interrupt only prints a trace and the loop keeps going.
                while (!checkEnd) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(toString(), "循环检测刷卡头" + NewManager.bOpenDevice);
                    // The SN is requested only while the device is open and no request is pending.
                    // Once sn() sets checkEnd, the loop exits after its next sleep.
                    if (NewManager.bOpenDevice && !getSn) {
                        cardReaderManager.getSn();
                        getSn = true;
                    }
                }
            }
        };
        getSnThread.start();
    }

    /**
     * Registers with the given SN. This is only called on the non-reader path, after onClick has
     * checked every field.
     */
    public void register(String sn) {
        RegisterTask.RegisterInfo info = new RegisterTask.RegisterInfo();
        info.setSn(sn);
        info.setAccountName(userAccount.getText().toString().trim());
        info.setPhone(userPhone.getText().toString());
        info.setCode(userduanxyz.getText().toString().trim());
        // The password is read from reuserPass; onClick has already checked that it equals
        // userPass.
        info.setPassword(reuserPass.getText().toString().trim());
        info.setIdCard(idCard.getText().toString().trim());
        info.setCard(cardNum.getText().toString().trim());

        String bankId = null;// 银行Id
        String provinceId = null;// 省Id
        String cityId = null;// 城市Id
        // Each id comes from the matching application list at the spinner's position. An
        // exception, such as an unloaded list or position -1, stops the lookups at that point. If
        // the province lookup fails, bankId is kept but provinceId and cityId stay null.
        try {
            bankId = application.getBankCard().get(spinner1.getSelectedItemPosition())
                    .getBankId();
            provinceId = application.province.get(spinner2.getSelectedItemPosition())
                    .getBankId();
            cityId = application.city.get(spinner3.getSelectedItemPosition()).getBankId();
        } catch (Exception e) {
        }

        // Without a bank id nothing is sent and the user gets no message. A missing province or
        // city id is still sent as null.
        if (!StringUtils.isEmpty(bankId)) {// 银行卡Id不为空时才提交注册
            info.setBankId(bankId);
            info.setProdive(provinceId);
            info.setCity(cityId);
            progressdialog = ProgressDialog.show(RegisterActivity.this, "请等待...",
                    "正在操作...");
            RegisterTask task = new RegisterTask(RegisterActivity.this,
                    progressdialog);
            task.execute(info);
        }
    }

    private TimeCount time;

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            userduanxyzbtn.setText("重新验证");
            userduanxyzbtn.setClickable(true);
            userduanxyzbtn.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            userduanxyzbtn.setClickable(false);
            userduanxyzbtn
                    .setText(millisUntilFinished / 1000 + "秒后重新获取");
            userduanxyzbtn.setTextColor(getResources().getColor(
                    R.color.B3_gray));
        }
    }

    @Override
    public void onClick(View v) {
        // The branches for specific views come first. Every view given this listener except
        // register_submit is matched by one of them, so only the submit click reaches the checks
        // below.
        if (v == userduanxyzbtn) {// 获取短信验证码
            // This only checks for exactly 11 characters after trim. Submitting uses
            // RfbUtil.isMobileNO instead.
            if (userPhone.getText().toString().trim().length() != 11) {
                anim.animyaohuang(userPhone);// 晃动提示错误
            } else {
                // 这里是请求获取验证码接口
                String struserphone = userPhone.getText().toString().trim();
                YanZhenMaTask.YanZhenMaInfo info = new YanZhenMaTask.YanZhenMaInfo();
                info.setPhone(struserphone);
                info.setType("1");
                YanZhenMaTask task = new YanZhenMaTask(
                        RegisterActivity.this, null);
                task.execute(info);
                // The countdown starts as soon as the request is queued, whether or not it
                // succeeds.
                time.start(); // 设置好参数，开始计时。
            }
        } else if (v == xieyi) {// 协议展开
            anim.animxiangxia(register_view);// 往下收缩
            anim.animxiangshang(xieyi_view);// 往上展开
            register_view.setVisibility(View.GONE);
            xieyi_view.setVisibility(View.VISIBLE);
            xieyi_show = true;
        } else if (v == xieyity2) {// 协议同意
            // Accepting in the panel ticks xieyity and shows the submit button, just as ticking
            // the box by hand does.
            xieyity.setChecked(true);
            button.setVisibility(View.VISIBLE);
            anim.animxiangshang(register_view);// 往上展开
            anim.animxiangxia(xieyi_view);// 往下收缩
            register_view.setVisibility(View.VISIBLE);
            xieyi_view.setVisibility(View.GONE);
            xieyi_show = false;
        } else if (v == back) {// 返回键
            finish();
        } else if (v == xieyity) {
            if (xieyity.isChecked()) {
                xieyity.setChecked(true);
                button.setVisibility(View.VISIBLE);
            } else {
                xieyity.setChecked(false);
                button.setVisibility(View.GONE);
            }
        } else if (v == iv_showCode) {// 换一张图片验证码
            iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
            realCode = Code.getInstance().getCode().toLowerCase();
        } else if (needReadCarder && !cardReaderManager.isConnected()) {
            TabToast.makeText(this, "注册必须插入刷卡头!");
        } else if (!RfbUtil.isMobileNO(userPhone.getText().toString())) {// 验证手机号码正确
            anim.animyaohuang(userPhone);
        } else if (StringUtils.isEmpty(userPass.getText().toString())) {
            anim.animyaohuang(userPass);
        } else if (!userPass.getText().toString()
                .equals(reuserPass.getText().toString())) {
            anim.animyaohuang(reuserPass);
        } else if (StringUtils.isEmpty(userAccount.getText().toString())) {
            anim.animyaohuang(userAccount);
        } else if (!RfbUtil.NewIsIDcard(idCard.getText().toString())) {
            anim.animyaohuang(idCard);
        } else if (StringUtils.isEmpty(cardNum.getText().toString())) {
            anim.animyaohuang(cardNum);
        } else if (!realCode.equalsIgnoreCase(et_phoneCode.getText().toString().trim())) {// 图片验证码
            anim.animyaohuang(et_phoneCode);
        } else {
            if (needReadCarder) {
                // On the reader path the SN is requested again here; the block below registers
                // with the SN field that the sn callback fills, and register is not called.
                cardReaderManager.getSn();
            } else {
                String sn = ((EditText) findViewById(R.id.user_sn)).getText().toString();
                // The SN is required only when Const.sn makes the field visible.
                if (Const.sn && StringUtils.isEmpty(sn)) {
                    anim.animyaohuang(findViewById(R.id.user_sn));
                    return;
                }
                register(sn);
                // The phone is saved right after register is called, even when register sends
                // nothing because it has no bank id.
                writein(userPhone.getText().toString().trim());// 注册手机号，写入本地
            }

            // Given the listeners, v is always button at this point, so on the reader path this
            // block always runs. It sends whatever is in user_sn, which may still be empty if the
            // sn callback has not fired.
            if (needReadCarder && v == button) {
                RegisterTask.RegisterInfo info = new RegisterTask.RegisterInfo();
                info.setPhone(userPhone.getText().toString().trim());
                info.setCode(userduanxyz.getText().toString().trim());
                info.setPassword(reuserPass.getText().toString().trim());
                info.setAccountName(userAccount.getText().toString().trim());
                info.setIdCard(idCard.getText().toString().trim());
                info.setCard(cardNum.getText().toString().trim());
                try {
                    // These are the same lookups as in register, except that a failed bank lookup
                    // does not stop the request here.
                    info.setBankId(application.getBankCard().get(spinner1.getSelectedItemPosition())
                            .getBankId());
                    info.setProdive(application.province.get(spinner2.getSelectedItemPosition()).getBankId());
                    info.setCity(application.city.get(spinner3.getSelectedItemPosition()).getBankId());
                } catch (Exception e) {
                }
                info.setSn(usersn.getText().toString().trim());
                progressdialog = ProgressDialog.show(RegisterActivity.this,
                        "请等待...", "正在操作...");
                RegisterTask task = new RegisterTask(RegisterActivity.this,
                        progressdialog);
                task.execute(info);
            }
        }
    }

    /**
     * Keeps the phone under key "userphone" in the private Const.classname preferences, where
     * LoginActivity reads it. commit writes synchronously.
     */
    public void writein(String userphone) {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                Const.classname, MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("userphone", userphone);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back only while the xieyi_view panel is open. Otherwise the superclass decides
        // what Back does.
        boolean returningKeyUp = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && xieyi_show) {
            anim.animxiangshang(register_view);// 往上展开
            anim.animxiangxia(xieyi_view);// 往下收缩
            register_view.setVisibility(View.VISIBLE);
            xieyi_view.setVisibility(View.GONE);
            xieyi_show = false;
            returningKeyUp = true;
        } else {
            returningKeyUp = super.onKeyDown(keyCode, event);
        }
        return returningKeyUp;
    }

    /**
     * Callbacks from the card reader. cardError re-arms the SN request, and sn ends the polling
     * and shows the value.
     */
    class CardReaderListenerImpl extends CardReaderListenerDefault {
        @Override
        public void cardError(String msg) {// 磁条卡解码错误回调
            getSn = false;
            super.cardError(msg);
        }

        @Override
        public void sn(String sn) {
            LogUtil.e(toString(), "成功是否" + sn);
            // Setting checkEnd first lets the polling thread stop even if writing to the field
            // fails.
            checkEnd = true;
            ((EditText) findViewById(R.id.user_sn)).setText(sn);
        }
    }
}
