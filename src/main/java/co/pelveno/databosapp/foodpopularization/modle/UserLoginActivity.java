/*
 * Logs a user in against the auth endpoint and, on success, opens the home screen with the
 * returned token. The login button hashes the typed password and sends it with the name and the
 * dataSource from the launching intent, then saves or clears the remembered name. The experience
 * link sends a fixed account instead. Either callback only schedules a delayed message on
 * mHandler, which closes the loading dialog and then either stores the token in UserContext and
 * moves to HomeActivity, or shows an error toast. The token field is filled by the success
 * callbacks and read by the handler and the back arrow.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.AccountAdapter;
import co.pelveno.databosapp.foodpopularization.dialog.WeiboDialogUtils;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;
import co.pelveno.databosapp.foodpopularization.utils.MD5Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 登录界面
 */
public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private String dataSource;
    private IconFontTextView retun_account;
    private Button user_login;
    private EditText user_name,user_password;
    private CheckBox userCode;
    private AccountAdapter accountAdapter;
    private String versionno;
    private String name,password,token;
    private String encryptPwd;//加密后的MD5密码取第8到24位（共16位）
    private Dialog mWeiboDialog;
    private TextView user_login_experience;

    /**
     * Shows a toast for about cnt milliseconds: the first timer shows it at 0 ms and again every
     * 2700 ms, and the second timer cancels both the toast and the first timer after cnt ms. With
     * cnt = 800 it is shown once at 0 and cancelled at 800, before any repeat.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer .schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 2700);
        //第一个参数表示 任务队列  第二个参数表示 运行时间 第三个参数为循环间隔时间
        new Timer().schedule(new TimerTask() {
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
        //第一个参数为 取消任务 第二个参数为取消时间
    }

    private void listData() {
        retun_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }

        });
    }

    /**
     * Preferences file "user", opened in checkData; onClick relies on it being set by initView
     * before any click.
     */
    private SharedPreferences sp;
    private AppCompatActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databos_activity_user_login);
        getSupportActionBar().hide();
        context=UserLoginActivity.this;
        // dataSource is sent with each login request and versionno is passed on to HomeActivity;
        // both are null if the launching intent left them out.
        dataSource = context.getIntent().getStringExtra("dataSource");
        versionno = context.getIntent().getStringExtra("versionno");
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens AccountActivity, then passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(UserLoginActivity.this, AccountActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        //账户名称
        user_name = (EditText) findViewById(R.id.user_name);
        //账户密码
        user_password = (EditText) findViewById(R.id.user_password);
        //登录
        user_login = (Button) findViewById(R.id.user_login);
        user_login.setOnClickListener(this);
        //记住密码
        userCode=(CheckBox)findViewById(R.id.userCode);
        // 体验登录
        user_login_experience = (TextView) findViewById(R.id.user_login_experience);
        user_login_experience.setOnClickListener(this);

        // Must run after user_name and userCode are found, because it writes to both.
        checkData();
        //返回
        retun_account =(IconFontTextView)findViewById(R.id.retun_account);
        retun_account.setOnClickListener(this);
    }

    /**
     * Only the account name and the checkbox state are restored; the password field is always left
     * empty.
     */
    private void checkData() {
        sp = getSharedPreferences("user", MODE_PRIVATE);
        boolean flag = sp.getBoolean("checkboxBoolean",false);  //方法：获取当前的记住密码的bool值
        if (flag) {                                             //判断是否记住：如果记住：就设置用户名
            user_name.setText(sp.getString("uname", null));
            userCode.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.user_login:
                // The loading dialog stays up until mHandler closes it, on success or on failure.
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "正在登入...");
                MyHttpUtils utils = new MyHttpUtils();
                String url = Cst.SERVER_URL + "/api/auth/userLogin.json"; // 用户登录
                name = user_name.getText().toString().trim();
                password = user_password.getText().toString().trim();
                // MD5Util.encrypt must return at least 24 characters, or substring throws; for a
                // 32-character hex digest this keeps indexes 8 through 23.
                encryptPwd = MD5Util.encrypt(password).substring(8, 24);//加密后的MD5密码取第8到24位（共16位）
                utils.send2(url,name,encryptPwd,dataSource,new MyHttpUtils.MyCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // The name and hashed password are stored in UserContext only when the
                        // request succeeds.
                        UserContext.getUserContext().setUsrCod(name)
                                .setEncryptPwd(encryptPwd);
                        JSONObject json = JSON.parseObject(responseInfo.result.toString());
                        JSONObject wsResult = (JSONObject) json.get("WSResult");
                        // The token is the string form of WSResult.result; the handler later
                        // copies it into UserContext.
                        token = wsResult.get("result").toString();
                        // Success and failure both wait 1000 ms before mHandler acts, so the
                        // dialog shows for at least that long.
                        mHandler.sendEmptyMessageDelayed(0,1000);
                    }
                    @Override
                    public void onFailure(HttpException e, Object o) {
                        mHandler.sendEmptyMessageDelayed(1,1000);
                    }
                });
                // 是否记住
                if (userCode.isChecked()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uname",name);
                    editor.putBoolean("checkboxBoolean", true);
                    editor.commit();
                }else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uname", null);
                    editor.putBoolean("checkboxBoolean", false);
                    editor.commit();
                }
                break;
            case R.id.user_login_experience:
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "正在登入...");
                MyHttpUtils utils2 = new MyHttpUtils();
                String url2 = Cst.SERVER_URL + "/api/auth/userLogin.json"; // 用户登录
                // The experience login ignores the input fields, leaves the remembered-name
                // preferences unchanged and waits 2000 ms instead of 1000.
                name = "admin"; // 体验账户
                password = "<EXPERIENCE_PASSWORD>"; // 体验密码
                encryptPwd = MD5Util.encrypt(password).substring(8, 24);//加密后的MD5密码取第8到24位（共16位）
                utils2.send2(url2,name,encryptPwd,dataSource,new MyHttpUtils.MyCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        UserContext.getUserContext().setUsrCod(name)
                                .setEncryptPwd(encryptPwd);
                        JSONObject json = JSON.parseObject(responseInfo.result.toString());
                        JSONObject wsResult = (JSONObject) json.get("WSResult");
                        token = wsResult.get("result").toString();
                        mHandler.sendEmptyMessageDelayed(0,2000);
                    }
                    @Override
                    public void onFailure(HttpException e, Object o) {
                        mHandler.sendEmptyMessageDelayed(1,2000);
                    }
                });
                break;
            case R.id.retun_account:
                // token here is whatever a success callback last stored, and is null if none has
                // run.
                Intent intent2 = new Intent(context, AccountActivity.class);
                intent2.putExtra("token", token);
                context.startActivity(intent2);
                break;
        }
    }

    /**
     * Built during activity construction, so it runs on the main thread and can close dialogs and
     * start activities; 0 means success, 1 means failure.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0:
                    if(msg.what == 0){
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                    // HomeActivity gets the token and versionno; the token also goes into
                    // UserContext, where the list screens read it for their x-access-token header.
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.putExtra("token", token);
                    intent.putExtra("versionno", versionno);
                    UserContext.getUserContext().token = token;
                    context.startActivity(intent);
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    // Finishing removes the login screen from the back stack once home is open.
                    context.finish();
                    break;
                case 1:
                    if(msg.what == 1){
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                    // The same message is shown for any failure, whether the request failed or the
                    // server rejected it.
                    Toast toast = Toast.makeText(context, "输入帐套名和密码有误", Toast.LENGTH_LONG);
                    showMyToast(toast, 800);
                    break;
            }
        };
    };
}
