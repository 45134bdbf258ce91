/*
 * Lists the accounts the server returns for the user name and encrypted password held in
 * UserContext. A confirmed row click opens UserLoginActivity with that row's dataSource, actName
 * and versionno. fillData and onRefresh each start a thread that calls getAccountDatalist. Its
 * callback turns the reply into a Message for mhandler, which alone appends to pageaccount and
 * refreshes the list. The return icon and the back key both go to LoginActivity and finish this
 * screen.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.AccountAdapter;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.widget.PullRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
    private IconFontTextView image_returnOnr;
    private String userName;
    private String encryptPwd;
    private ListView lv_zhangtaos;
    private AccountAdapter adapter;
    private AppCompatActivity context;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Rows currently listed. This array is handed to the adapter when the adapter is created, and
     * rows are shown by appending here and notifying.
     */
    private JSONArray pageaccount = new JSONArray();
    /**
     * Set from the last clicked row in onItemClick and read by that dialog's confirm button.
     */
    private String dataSource;
    private String actName;
    private String versionno;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏actionbar
        setContentView(R.layout.databos_zhangtao);
        initView();
        fillData();
    }


    private void initView() {
        image_returnOnr = (IconFontTextView) findViewById(R.id.image_returnOnr);
        image_returnOnr.setOnClickListener(this);
        lv_zhangtaos = (ListView) findViewById(R.id.lv_zhangtaos);
        lv_zhangtaos.setOnItemClickListener(this);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
    }

    /*
    * 填充数据
    * */
    private void fillData() {
        // Cleared first so the appending handler does not add a second copy of the rows.
        pageaccount.clear();
        // Read once here and reused by onRefresh, so a later change in UserContext is not picked
        // up until fillData runs again.
        userName = UserContext.getUserContext().getUserName();
        encryptPwd = UserContext.getUserContext().getEncryptPwd();
        new Thread() {
            @Override
            public void run() {
                super.run();
                getAccountDatalist(userName, encryptPwd);
            }
        }.start();
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_returnOnr://退出登入
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to LoginActivity rather than the previous screen; the event is still passed
        // to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取帐套列表
     */
    @SuppressWarnings("deprecation")
    private void getAccountDatalist(final String userName, final String encryptPwd) {

        // Both values go as query parameters with the token header. The reply reaches the screen
        // only through mhandler: -1 for a non-empty result, -2 for an empty or missing one.
        MyHttpUtils utils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/multidatasource/accounts.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userName", userName);
        params.addQueryStringParameter("encryptPwd", encryptPwd);
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        utils.send(url, params, new MyHttpUtils.MyCallBack() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                // Expects a body shaped {"WSResult":{"result":[...]}}; a body without WSResult is
                // reported as a failure.
                JSONObject json = JSON.parseObject(responseInfo.result.toString());
                JSONObject wsResult = (JSONObject) json.get("WSResult");
                if (wsResult == null) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                JSONArray result = (JSONArray) wsResult.get("result");
                if (result != null && result.size() > 0) {

                    Message message = new Message();
                    message.what = -1;
                    message.obj = result;
                    mhandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = -2;
                    message.obj = result;
                    mhandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // A failed request, or a body without WSResult, only shows a prompt to log in
                // again and leaves the list as it was.
                ToastUntil.showMyToast(Toast.makeText(AccountActivity.this, "请重新登入", Toast.LENGTH_SHORT), 700);

            }
        });


    }

    /**
     * Created as a field of the activity, so it runs on the main thread's looper and can touch the
     * list even though the request is started from a worker thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The adapter is made on the first reply, around pageaccount.
                    if (adapter == null) {
                        adapter = new AccountAdapter(pageaccount, AccountActivity.this);
                        lv_zhangtaos.setAdapter(adapter);
                    }

                    JSONArray result = (JSONArray) msg.obj;
                    if (result != null && result.size() > 0) {
                        // Rows are appended, not replaced, which is why both callers clear
                        // pageaccount before requesting.
                        pageaccount.addAll(result);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // An empty result still attaches the adapter, so the list shows as empty, then
                // tells the user there is no more data.
                case -2://无更多数据
                    if (adapter == null) {
                        adapter = new AccountAdapter(pageaccount, AccountActivity.this);
                        lv_zhangtaos.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    ToastUntil.showMyToast(Toast.makeText(AccountActivity.this, "加载没有更多数据", Toast.LENGTH_SHORT), 700);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onRefresh() {
        // The reload waits 2000 ms. The spinner is stopped at once by the line after this call,
        // not when the data arrives.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying before the new request keeps the list from showing stale
                // rows and from getting them twice.
                pageaccount.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getAccountDatalist(userName, encryptPwd);
                    }
                }.start();
            }
        }, 2000);
        pullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示 ！");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // position indexes pageaccount directly, which matches the list because the adapter wraps the
        // same array. The three values go into fields, so the confirm button uses whichever row
        // was clicked last.
        JSONObject object= (JSONObject) pageaccount.get(position);
        // Each value must be a string or absent, since any other type makes the cast throw
        // ClassCastException.
        versionno = (String) object.get("versionno");
        dataSource= (String) object.get("encryptDatabaseName");
        actName= (String) object.get("actName");
        builder.setMessage("是否选着帐套 " + actName);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("dataSource", dataSource);
                        bundle.putString("actName", actName);
                        bundle.putString("versionno", versionno);
                        intent.putExtras(bundle);
                        intent.setClass(AccountActivity.this, UserLoginActivity.class);
                        // finish() drops this list from the back stack once the chosen account is
                        // handed on.
                        startActivity(intent);
                        finish();
                    }
                });
        // The cancel listener does nothing, so the dialog only closes and the stored fields keep
        // this row's values until another row is clicked.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                }).show();
    }

}
