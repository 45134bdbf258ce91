/*
 * Runs the login screen. On start it fills the user name and password fields from the "userinfo"
 * preferences when remember-me was saved, and restores the agreement checkbox from "config". A
 * login tap hashes the trimmed password with MD5Util and sends the name and hash through
 * MyHttpUtils. The reply's WSResult.result decides whether handler receives SUCCESS or FAILURE. On
 * SUCCESS the handler closes the loading dialog, opens AccountActivity and finishes; on FAILURE it
 * shows an error toast. A second path logs in with a fixed demo account, and the back key asks for
 * confirmation before ending the process.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.dialog.WeiboDialogUtils;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.MD5Util;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 用户登入界面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_name;
    private EditText et_password;
    private Button btn_Login;
    /**
     * checkBox is the remember-me box; checkBox_xiexi is the agreement box, whose state is
     * mirrored into the "flag1" preference.
     */
    private CheckBox checkBox,checkBox_xiexi;
    private String name;
    private String password;
    /**
     * Holds this activity so the handler can start AccountActivity and finish the screen.
     */
    private AppCompatActivity context;
    private Intent intent;
    /**
     * Assigned in checkData during initView, and later used by the remember-me block in onClick,
     * so checkData must run before any login tap.
     */
    private SharedPreferences sp;
    private SharedPreferences xiexi;
    /**
     * Editor of the "config" preferences, shared with the agreement checkbox listener; the
     * remember-me block declares its own local editor for "userinfo" instead.
     */
    private SharedPreferences.Editor editor;
    private TextView user_login_experience,tv_xieyi;
    private Dialog mWeiboDialog;//动画提示框
    /**
     * MD5 hash of the last password sent; the callbacks copy it into UserContext.
     */
    private String encrypt;
    /**
     * what-codes posted to handler; the FAILURE case also covers network errors, not only a wrong
     * account.
     */
    private final int SUCCESS=1;//跳转成功
    private final int FAILURE=2;//账号密码错误

    /**
     * setContentView must come before initView so findViewById finds the widgets, and initView
     * must come before checkDataXiexi, which uses checkBox_xiexi.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏
        getSupportActionBar().hide();
        setContentView(R.layout.databos_login);

        context = this;
        //获取xml控件
        initView();
        //检测协议是否已同意
        checkDataXiexi();
    }

    /**
     * Restores a remembered login; when "checkboxBoolean" is false, the fields and remember-me box
     * keep their layout defaults.
     */
    private void checkData() {
        // 检测“记住密码”功能是否开启
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        boolean choseRemember = sp.getBoolean("checkboxBoolean", false);
        if (choseRemember) {
            et_name.setText(sp.getString("uname", null));
            et_password.setText(sp.getString("upswd", null));
            checkBox.setChecked(true);
        }
    }

    /**
     * 获取xml控件
     */
    private void initView() {
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        tv_xieyi.setOnClickListener(this);
        checkBox_xiexi = (CheckBox) findViewById(R.id.checkBox_xiexi);

        et_name = (EditText) findViewById(R.id.name);
        user_login_experience = (TextView) findViewById(R.id.user_login_experience);
        user_login_experience.setOnClickListener(this);
        et_password = (EditText) findViewById(R.id.password);
        btn_Login = (Button) findViewById(R.id.login);
        btn_Login.setOnClickListener(this);
        // checkBox must be found before checkData runs below, because checkData may call
        // setChecked on it.
        checkBox = (CheckBox) findViewById(R.id.check_mima);
        //检测有没有登入记录
        checkData();

    }

    /**
     *复选框校验
     */
    private void checkDataXiexi() {
        // The agreement box is disabled, so the user cannot tick it directly; it changes only
        // through the agree and cancel buttons of the agreement dialog in onClick.
        checkBox_xiexi.setEnabled(false);
        xiexi=getSharedPreferences("config",MODE_PRIVATE);
        editor=xiexi.edit();
        boolean flag = xiexi.getBoolean("flag1",false);
        if (flag){
            // The saved state is restored before the listener is attached, so restoring it does
            // not trigger a write.
            checkBox_xiexi.setChecked(true);
        }
        //复选框选中事件
        checkBox_xiexi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is written at once with commit, so the choice survives the next
                // launch; the dialog buttons reach this through setChecked.
                if (isChecked) {
                    editor.putBoolean("flag1", true);
                    editor.commit();
                } else {
                    editor.putBoolean("flag1", false);
                    editor.commit();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        //登入跳转事件
        switch (v.getId()) {
            case R.id.tv_xieyi:
                // Loads the agreement text from the assets; initAssets returns null if the file
                // cannot be opened.
                String str = initAssets("yszc.txt");
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_xieyi_yinsi_style, null);
                final TextView xiaoshi= (TextView) view.findViewById(R.id.button_xiaoshi);
                final TextView quxiao= (TextView) view.findViewById(R.id.button_quxiao);
                TextView content= (TextView) view.findViewById(R.id.tv_content);
                content.setText(str);
                //初始化自定义dialog
                final AlertDialog dialog1 = new AlertDialog.Builder(LoginActivity.this)
                        .setView(view)
                        .show();
                WindowManager m = getWindowManager();
                Display defaultDisplay = m.getDefaultDisplay();  //为获取屏幕宽、高
                WindowManager.LayoutParams p = dialog1.getWindow().getAttributes();  //获取对话框当前的参数值
                // The dialog is sized from the screen: on a 1080 by 1920 display it becomes 756
                // pixels wide and 1536 pixels high.
                p.width = (int) (defaultDisplay.getWidth() * 0.7);    //宽度设置为屏幕的0.7
               p.height = (int) (defaultDisplay.getHeight()*0.8);//高度设置为屏幕的0.8
                dialog1.getWindow().setAttributes(p);     //设置生效
                // Removes the default window background so only the inflated layout is drawn.
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                     // Cancel unticks the box, and the listener then stores "flag1" as false.
                     checkBox_xiexi.setChecked(false);
                        dialog1.dismiss();
                    }
                });
                xiaoshi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agree ticks the box, and the listener then stores "flag1" as true; login
                        // proceeds only while the box is ticked.
                        checkBox_xiexi.setChecked(true);
                        dialog1.dismiss();
                    }
                });
                break;
            // Login path: show the loading dialog, hash the password, send the request, then save
            // or clear the remember-me data.
            case R.id.login:


                //加载动画
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "正在登入...");
                //密码加密
                MyHttpUtils utils = new MyHttpUtils();
                String url = Cst.SERVER_URL + "/api/multidatasource/accountLogin.json";
                name = et_name.getText().toString().trim();
                password = et_password.getText().toString().trim();
                // Only the hash leaves this method; it is sent to the server and later stored in
                // UserContext.
                encrypt = MD5Util.encrypt(password);
                // The callbacks read name and encrypt from the fields, so a second tap before a
                // reply arrives changes what the first reply stores.
                utils.send(url, name, encrypt, new MyHttpUtils.MyCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        //成功回调
                        JSONObject obj = JSON.parseObject(responseInfo.result.toString());
                        // The result is compared as text, so any value other than the string
                        // "true" is treated as a failed login.
                        String result = ((JSONObject) obj.get("WSResult")).get("result").toString();
                        //判断复选框是否选中
                        if (!checkBox_xiexi.isChecked()) {
                            ToastUntil.showMyToast(Toast.makeText(LoginActivity.this, "请同意下方的协议并勾选", Toast.LENGTH_SHORT), 2000);
                            WeiboDialogUtils.closeDialog(mWeiboDialog);//关闭动画
                        } else {
                            // Both branches store the name and hash in UserContext, so it always
                            // holds the last attempt, whether or not that attempt succeeded.
                            if ("true".equals(result)) {
                                UserContext.getUserContext()
                                        .setUserName(name)
                                        .setEncryptPwd(encrypt);
                                // 如果登录成功，发送消息 ==》 跳转到账户界面
                                Message msgSuccess = new Message();
                                msgSuccess.what = SUCCESS;
                                // handler was created on the main thread when the activity was
                                // constructed, so handleMessage runs there and may start
                                // activities and close dialogs.
                                handler.sendMessage(msgSuccess);
                            } else {
                                UserContext.getUserContext()
                                        .setUserName(name)
                                        .setEncryptPwd(encrypt);
                                Message msgFailure = new Message();
                                msgFailure.what = FAILURE;
                                handler.sendMessage(msgFailure);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, Object o) {
                        //失败回调
                        handler.sendEmptyMessageDelayed(FAILURE, 2000);

                    }
                });
                //判断密码框是否记住密码
                if (checkBox.isChecked()) {
                    // Runs right after send returns, whatever the login outcome. It stores only
                    // the user name and the flag under "uname" and "checkboxBoolean".
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uname", name);
                    editor.putBoolean("checkboxBoolean", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    // Unticked: clears the saved name and flag, so the next checkData leaves the
                    // fields untouched.
                    editor.putString("uname", null);
                    editor.putBoolean("checkboxBoolean", false);
                    editor.commit();
                }
                break;
           // Demo path: the same request with a fixed account. Unlike the login path, it leaves
           // UserContext unchanged on a false result, delays FAILURE by 2000 ms, and never touches
           // the remember-me data.
           case R.id.user_login_experience:

                    //加载动画
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "正在登入...");
                    //密码加密
                    MyHttpUtils utils2 = new MyHttpUtils();
                    String url2 = Cst.SERVER_URL + "/api/multidatasource/accountLogin.json";
                    name = "demo_user";
                    password = "DEMO_PASSWORD";
                    // The fixed password is hashed the same way as a typed one, so the server sees
                    // the same request format.
                    encrypt = MD5Util.encrypt(password);
                    utils2.send(url2, name, encrypt, new MyHttpUtils.MyCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            //成功回调
                            JSONObject obj = JSON.parseObject(responseInfo.result.toString());
                            String result = ((JSONObject) obj.get("WSResult")).get("result").toString();
                            //判断复选框是否选中
                            if (!checkBox_xiexi.isChecked()) {
                                ToastUntil.showMyToast(Toast.makeText(LoginActivity.this, "请同意下方的协议并勾选", Toast.LENGTH_SHORT), 2000);
                                WeiboDialogUtils.closeDialog(mWeiboDialog);//关闭动画
                            } else {
                                if ("true".equals(result)) {
                                    UserContext.getUserContext()
                                            .setUserName(name)
                                            .setEncryptPwd(encrypt);
                                    // 如果登录成功，发送消息 ==》 跳转到账户界面
                                    Message msgSuccess = new Message();
                                    msgSuccess.what = SUCCESS;
                                    handler.sendMessage(msgSuccess);
                                } else {
                                    handler.sendEmptyMessageDelayed(FAILURE, 2000);
                                }
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, Object o) {
                            //失败回调
                            handler.sendEmptyMessageDelayed(FAILURE, 2000);

                        }
                    });
                    break;
        }

    }

    /**
     * Inflates the options menu, although onCreate hides the action bar that would show it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //  处理登入消息
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 处理跳转成功
                case SUCCESS:
                    if (msg.what == SUCCESS) {
                        // The loading dialog is closed before the next activity starts;
                        // closeDialog is called again just below.
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                    //启动
                    Intent intent = new Intent(context, AccountActivity.class);
                    context.startActivity(intent);
                    WeiboDialogUtils.closeDialog(mWeiboDialog);//关闭动画
                    // Finishing removes the login screen from the back stack, so back from
                    // AccountActivity does not return here.
                    context.finish();
                    break;
                //跳转失败
                case FAILURE:
                    if (msg.what == FAILURE) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        // The message says the name or password is wrong, but FAILURE is also
                        // posted when the HTTP request itself fails.
                        Toast toast = Toast.makeText(context, "输入的用户名和密码有误", Toast.LENGTH_LONG);
                        ToastUntil.showMyToast(toast, 800);
                    }
                    break;
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks action_settings as handled, but no further action is taken.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //读取assets内容
    public String initAssets(String str) {
        String res;
        try {
            //得到资源中的asset数据流
            res = getString(getAssets().open(str));

        } catch (IOException e) {
            e.printStackTrace();
            res = null;
        }
        return res;

    }

    //获取content内容
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = new BufferedReader(inputStreamReader);
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();

    }
private long exitTime=0;
    /**
     * Confirming ends the whole process with killProcess on its own pid; the negative button only
     * closes the dialog.
     */
    private void showTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒")
                .setMessage("是否退出程序")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
    /**
     * The first back press (repeat count 0) opens the confirm dialog and skips super, so the
     * default back handling does not run; held-down repeats and other keys go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showTips();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
