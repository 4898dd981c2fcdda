/*
 * Runs the login screen: it fills the phone field from the last saved number or the SIM's line
 * number, checks the phone and password fields, and starts SignInTask with a progress dialog. When
 * the phone text changes, it looks on external storage for a PNG named after the number and shows
 * it as the head image, with a rotation animation. It also saves the last number and loads
 * per-number settings into the shared Const fields. Tapping the version label starts
 * CheckVersionTask, whose result comes back through the handler and opens a forced or optional
 * update dialog that starts UpdateService.
 */
package com.obmenex.basebuiness.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jj.Service.UpdateService;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.basebuiness.guidefunction.GuideFunctionActivity;
import com.obmenex.basebuiness.rfb.RFBFragment;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.task.CheckVersionTask;
import com.obmenex.task.SignInTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.utils.VersionUtil;
import com.obmenex.views.TelPhoneWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.maxwin.view.Anim;

import org.apache.commons.lang.StringUtils;

/**
 *  登陆界面 
 *   @ClassName:LoginActivity 
 *   @Description:rfb_login_view.xml
 */
public class LoginActivity extends BaseViewActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener
{
    private EditText loginPhone;//登录电话
    private EditText password;//密码
    private Button loginSubmit;//登录按钮
    private LinearLayout loginRegister;//注册
    private LinearLayout loginwjmm;//忘记密码
    private ImageView userhead;
    private ProgressDialog progressdialog;//展示等待信息
    private ImageView userEditClear;//清空用户名
    private ImageView passwordShow;//密码按住显示
    private TextView vrsionNameText;//版本号text
    /**
     * True while a stored head image is shown; onTextChanged uses it so the 270-degree animation
     * plays only when switching back from a custom image to the logo.
     */
    private boolean userHeadIs = false;

    @Override
    public void setMyContentView()
    {
        // The no-title feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rfb_login_view);
        initview();//初始化
        autoUser();//自动填入手机号
        // Listeners are attached only after autoUser has filled in the number, so the autofill
        // does not fire onTextChanged and the head image is not refreshed for it.
        initlistener();//设置监听
    }

    private void initview()
    {
        userhead = (ImageView) findViewById(R.id.user_head);
        loginPhone = (EditText) findViewById(R.id.user_phone);
        userEditClear = (ImageView) findViewById(R.id.user_phone_clear);
        password = (EditText) findViewById(R.id.user_pass);
        passwordShow = (ImageView) findViewById(R.id.passward_show);
        loginSubmit = (Button) findViewById(R.id.login_submit);
        loginRegister = (LinearLayout) findViewById(R.id.login_zhuce);
        loginwjmm = (LinearLayout) findViewById(R.id.login_wjpwd);
        vrsionNameText = (TextView)findViewById(R.id.vrsionNametext);
        // Shows the version as "V " followed by the value VersionUtil returns for this context.
        vrsionNameText.setText("V " + VersionUtil.getVersion(this));
    }

    /**
    *功能描述:初始化监听
    */
    private void initlistener()
    {
        userhead.setOnClickListener(this);
        loginPhone.addTextChangedListener(this);
        userEditClear.setOnClickListener(this);
        passwordShow.setOnTouchListener(this);
        loginSubmit.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginwjmm.setOnClickListener(this);
        vrsionNameText.setOnClickListener(this);
    }

    /**
    *功能描述: 自动填入上次登录的号码，没有则读取本机号码
    */
    private void autoUser()
    {
        // read() returns "" when nothing is stored, so the trimmed check falls through to the
        // telephony number on first use.
        if (!read().toString().trim().equals(""))
        {
            loginPhone.setText(read());
        }
        else
        {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null, for example when the SIM does not expose its number;
            // the field is then left empty.
            if (tm.getLine1Number() != null)
            {
                // The prefix is stripped only when the number starts with it; for example
                // "+8613800000000" becomes "13800000000".
                if (tm.getLine1Number().indexOf("+86") == 0)
                { // 去掉+86
                    loginPhone.setText(tm.getLine1Number().replace("+86", ""));
                }
                else
                {
                    loginPhone.setText(tm.getLine1Number());
                }
            }
        }
    }

    /* 读取指定路径中的图片,  */
   public static Bitmap getBitmap(String filePath) {
        // Returns null for a null or empty path, a missing file, or a file BitmapFactory cannot
        // decode; any exception is printed and swallowed, so callers only need a null check.
        Bitmap bitmap = null;
        try {
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.user_head://点击头像 提示设置位置
            {
                TabToast.makeText(this, "可以在更多里面设置头像");
                break;
            }
            case R.id.user_phone_clear://清除手机号
                // Clearing the text fires onTextChanged, which switches the head back to the logo.
                loginPhone.setText(null);
                break;
            case R.id.login_submit://登录提交
                loginSubmit();
                break;
            case R.id.login_zhuce://注册
                login_zhuce();
                break;
            case R.id.login_wjpwd://忘记密码
                login_wjpwd();
                break;
            case R.id.vrsionNametext://点击版本号  查看更新
                vrsionNametext();
                break;

            default:
                break;
        }
    }
    
    /**
    *功能描述:登录提交
    */
    private void loginSubmit()
    {
        // Both fields are trimmed, so input made only of spaces counts as empty and fails
        // validation.
        String user = loginPhone.getText().toString().trim();
        String pass = password.getText().toString().trim();

        // The user check comes first, so when both fields are empty only the phone row shakes.
        if (! StringUtils.isNotEmpty(user))
        {// 如果为空
            Anim.animyaohuang(findViewById(R.id.user_lg_view));
        }
        else if (!StringUtils.isNotEmpty(pass))
        {// 如果为空
            Anim.animyaohuang(findViewById(R.id.password_lg_view));
        }
        else
        {
            //login_flag 为"1"时进入引导页面，否则直接登录
            SharedPreferencesUtil.getInstance(LoginActivity.this).putValue("login_flag", "2");
            final String login_flag_tag = "1";
            String loginFlag = SharedPreferencesUtil.getInstance(LoginActivity.this).getStringValue("login_flag");
            LogUtil.e(this.toString(), "loginFlag" + loginFlag);

            if (!login_flag_tag.equals(loginFlag))
            {
                LogUtil.e(this.toString(), "经过");
                SharedPreferencesUtil.getInstance(LoginActivity.this).putValue("login_flag", "1");
                // The dialog is created here and handed to SignInTask, which receives it together
                // with this activity.
                progressdialog = ProgressDialog.show(this, "请等待...", "正在为您登陆...");
                SignInTask task = new SignInTask(this, progressdialog);
                // The task runs asynchronously, so the lines after it run before sign-in finishes;
                // the number is saved and the settings are loaded whether or not the login
                // succeeds.
                task.execute(new String[] { user, pass });
                Const.userphone = loginPhone.getText().toString().trim();
                writein(user);
                // Loads the Bluetooth and card-reader settings stored under keys suffixed with
                // this number into Const before the home screen needs them.
                information(user);
                // This check runs before the zero check below. So on the first submit (loginfirst
                // == 0) the counter only moves to 1 and no images are fetched. Each later submit
                // increments it and fetches.
                if (Const.loginfirst != 0)
                {
                    Const.loginfirst++;
                    RFBFragment rfbFragment = new RFBFragment();
                    rfbFragment.initImage();
                    LogUtil.e(this.toString(), "拿图片啦！拿图片啦！拿图片啦！拿图片啦！拿图片啦！");

                }
                if (Const.loginfirst == 0)
                {
                    LogUtil.e(this.toString(), "这里第一次");
                    Const.loginfirst = 1;
                }
            }
            else
            {// 进入引导页面
                LogUtil.e(this.toString(), "收拾");
                // Opens the guide screen and finishes this activity when the stored login_flag
                // equals "1".
                Intent intent = new Intent();
                intent.setClass(this, GuideFunctionActivity.class);
                this.startActivityForResult(intent, 2);
                this.finish();
            }
        }
    }
    
    /**
    *功能描述:注册
    */
    private void login_zhuce()
    {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RegisterActivity.class);
        this.startActivity(intent);
    }
    
    /**
    *功能描述:忘记密码，可用时进入找回密码界面，否则显示客服电话。
    */
    private void login_wjpwd()
    {
        // Const.Forgetpassword chooses between the password-recovery screen and the phone dialog.
        if (Const.Forgetpassword)
        {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), WjpwdActivity.class);
            this.startActivity(intent);
        }
        else
        {
            // Sets the shared title text before TelPhoneWindow starts with request code 1.
            Const.teltitle = "请拨打：";
            this.startActivityForResult(new Intent(this, TelPhoneWindow.class), 1);
        }
    }

    /*
     * 检查版本是否可以更新
     */
    private void vrsionNametext()
    {
        // CheckVersionTask reports back only through messages to handler, so the dialogs are shown
        // from dispatchMessage.
        CheckVersionTask task = new CheckVersionTask(handler);
        task.execute();
    }

    /**
     *  检查更新
     */
    Handler handler = new Handler()
    {
        // The handler is created as an activity field, so it is bound to the main thread's looper
        // and can show dialogs and toasts directly.
        @Override
        public void dispatchMessage(Message msg)
        {
            int what = msg.what;
            if (what == CheckVersionTask.HAVE_NewVERSION)
            {
                // getInt returns 0 when "tag" is missing, which takes the cancelable-dialog branch
                // unless HAVE_TO is 0.
                Integer need = msg.getData().getInt("tag");
                LogUtil.e(toString(), "need " + need);
                // HAVE_TO picks the dialog without a cancel button; any other tag value gets the
                // dialog that can be dismissed.
                if (need == CheckVersionTask.HAVE_TO)
                {
                    showUpdateDialog();
                }
                else
                {
                    showUpdateDialogDiss();
                }
            }
            else if (what == CheckVersionTask.NOHAVE_NewVERSION)
            {
                TabToast.makeText(LoginActivity.this, "当前为最新版本");
            }
        }
    };
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {// 监视返回键
            // Back sends the user to the home screen rather than finishing, so this activity stays
            // in its task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
        {// 监视小键盘回车键
            loginSubmit();
        }
        // Back and the keypad's Enter are consumed here; other keys, such as volume, keep their
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || super.onKeyDown(keyCode, event);
    }

    /**
     *功能描述： 保存最近一次登录的号码
     */
    public void writein(String userphone)
    {
        // writein and read share the preference file named Const.classname and the key
        // "userphone"; commit writes synchronously, so the number is stored before the method
        // returns.
        SharedPreferences mySharedPreferences = getSharedPreferences(Const.classname, MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("userphone", userphone);
        editor.commit();
    }

    /**
    *功能描述:读取最近一次登录的号码
    */
    public String read()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Const.classname, MODE_PRIVATE);
        return sharedPreferences.getString("userphone", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The path is built from the current field text; for example "13800000000" gives
        // "/mnt/sdcard/13800000000.png".
        if (getBitmap("/mnt/sdcard/" + loginPhone.getText() + ".png") != null)
        {
            // getBitmap is called again here, so the file is decoded a second time for display.
            userhead.setImageBitmap(getBitmap("/mnt/sdcard/" + loginPhone.getText() + ".png"));
            Anim.animxuanzhuan90(userhead);
            userHeadIs = true;
        }
        else
        {
            // The logo is set on every change without a matching image, but the reverse rotation
            // plays only after a custom head was showing.
            userhead.setImageResource(R.drawable.logo);
            if (userHeadIs)
            {
                Anim.animxuanzhuan270(userhead);
                userHeadIs = false;
            }
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // 按住时显示密码
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Pressing shows the password as plain text, and lifting the finger masks it again.
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Returning true consumes every touch on the eye icon, so it receives no click handling.
        return true;
    }
    
    /**
    *功能描述: 读取数卡器与蓝牙设置状态，蓝牙版本（2or4）
   */
    public void information(String userphone)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Const.classname, MODE_PRIVATE);
        // Keys are suffixed with the number, so each account keeps its own values; for
        // "13800000000" the key is "lanya2or413800000000". Missing values default to true and 1.
        Const.lanya2or4 = sharedPreferences.getBoolean("lanya2or4" + userphone, true);
        LogUtil.i(this.toString(), "蓝牙版本：" + Const.lanya2or4);
        Const.yinorlan = sharedPreferences.getInt("yinorlan" + userphone, 1);
        LogUtil.i(this.toString(), "数卡器：" + Const.yinorlan);
    }

    /**
    *功能描述:读取error错误文件
    */
    public void errorinif() throws IOException
    {
        String fileName = "error.log";

        // The log file name is resolved under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), fileName);

       try {
           new FileInputStream(file);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       }

    }
    
    /**
    *功能描述: 版本升级
   */
    public void showUpdateDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // setCancelable(false) blocks Back and outside taps, and the only button is "更新", so the
        // user can leave this dialog only by starting the update.
        alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新", new DialogInterface.OnClickListener() {// 更新
                    public void onClick(DialogInterface dialog, int i)
                    {
                        Intent updateIntent = new Intent(LoginActivity.this, UpdateService.class);
                        // UpdateService receives the app name from the string resources as the
                        // "app_name" extra.
                        updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                        startService(updateIntent);
                    }
                }).setCancelable(false);
        alert.create().show();
    }


    /**
    *功能描述:版本升级，可取消
    */
    private void showUpdateDialogDiss()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // This dialog starts the same UpdateService as the forced one, but it adds a cancel
        // button.
        alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i)
            {
                Intent updateIntent = new Intent(LoginActivity.this, UpdateService.class);
                updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                startService(updateIntent);
                
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismissing closes only this dialog; no update is started, and the user stays on
                // the login screen.
                dialog.dismiss();
            }
        }).setCancelable(false);
        alert.create().show();
    }
}
