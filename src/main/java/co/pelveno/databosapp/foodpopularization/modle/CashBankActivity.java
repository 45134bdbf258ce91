/*
 * Lists cash and bank accounts. fillData resets the shared list and idx to "" and fetches on a new
 * thread. getCashBankList sends idx and the user token, reads WSResult.result and posts message 1
 * (rows) or -2 (none) to mHandler. On the main thread the handler builds the adapter on first use,
 * appends rows and stops the spinner. Pull-to-refresh reloads after 3000 ms. Tapping a row runs a
 * look-permission check for the cash-bank detail item and, once that succeeds, opens
 * CashBankDetailActivity with the row's idx and accountName.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.CashbankAdapter;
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

/**
 * 出纳账户界面
 */

public class CashBankActivity extends AppCompatActivity implements View.OnClickListener,PullRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
    private IconFontTextView retun_cashbank_home;
    private ListView mListView;
    private CashbankAdapter adapter;
    private PullRefreshLayout pullRefreshLayout;
    private String codeNumber;
    /**
     * Set only to "" in this class and sent as the idx query parameter on every fetch.
     */
    private String idx = "";
    /**
     * The backing list shared with the adapter; responses are appended to it and never replace it.
     */
    private JSONArray pageCashBankList = new JSONArray();
    ListView cashbank_listview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_cashbank_view);
        initView();
        fillData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity before the default key handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fillData(){
        pageCashBankList.clear();
        idx = "";
        new Thread(){
            @Override
            public void run() {
                // Fetches off the main thread with the idx just reset to "".
                getCashBankList(idx);
            }
        }.start();
    }

    private void initView(){
        retun_cashbank_home = (IconFontTextView) findViewById(R.id.retun_cashbank_home);
        mListView = (ListView) findViewById(R.id.cashbank_listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        retun_cashbank_home.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // The spinner shows until the handler gets either a data or a no-data message, or the
        // request fails.
        pullRefreshLayout.setRefreshing(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retun_cashbank_home:
                finish();
                break;
        }
    }

    private void getCashBankList(String idx){
        MyHttpUtils myHttpUtils=new MyHttpUtils();
        // Query parameter idx, with the token sent as the x-access-token header.
        String url = Cst.SERVER_URL +"/api/cashbank/items/all.json";
        RequestParams requestParams=new RequestParams();
        requestParams .addQueryStringParameter("idx",idx);
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONArray result;
                JSONObject resultJSON = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResultJSON = (JSONObject) resultJSON.get("WSResult");
                result = (JSONArray) WSResultJSON.get("result");
                // A null or empty result goes to -2; only a non-empty array goes to 1.
                if(result != null && result.size() > 0){
                    Message message = new Message();
                    message.what = 1;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.what = -2;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                ToastUntil.showMyToast(Toast.makeText(CashBankActivity.this, "失败", Toast.LENGTH_SHORT), 700);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Created during field initialisation on the main thread, so handleMessage updates the list
     * and views there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://取到数据
                    if(adapter == null) {
                        adapter = new CashbankAdapter(pageCashBankList, CashBankActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    JSONArray addResult = (JSONArray) msg.obj;
                    // Appends to the shared list, so the rows a fetch adds depend on the list
                    // having been cleared first.
                    if(addResult != null && addResult.size() > 0) pageCashBankList.addAll(addResult);
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                case -2://无数据
                    if(adapter == null) {
                        adapter = new CashbankAdapter(pageCashBankList, CashBankActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    // The no-data path still notifies and stops the spinner, then shows a toast
                    // for 700 ms.
                    ToastUntil.showMyToast(Toast.makeText(CashBankActivity.this, "无更多数据", Toast.LENGTH_SHORT),700);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The list is cleared now and again when the delayed run fires 3000 ms later. Rows from
        // any response that lands in between are dropped before the reload. The adapter is told
        // each time, so the list never lays out rows that are gone.
        pageCashBankList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageCashBankList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getCashBankList(idx);
            }
        }, 3000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The detail screen opens only from the success callback of the permission check. The
        // tapped row is taken at the time of the tap, so a refresh meanwhile cannot change it.
        final JSONObject itemBean = (JSONObject) pageCashBankList.get(position);
        // Only onSuccess is given for MyCallBack2 here, so nothing opens when the check does not
        // succeed.
        MyHttpUtils.checkAuth(this, Cst.Item.CASH_BANK_DETAIL, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Intent intent = new Intent();
                // Both values are read from the row object and cast to String.
                String idx = (String) itemBean .get("idx");
                String accountName = (String) itemBean .get("accountName");
                // Passed to the detail screen as extras under the keys idx and accountName.
                intent .putExtra("idx",idx);
                intent .putExtra("accountName",accountName);
                intent .setClass(CashBankActivity.this,CashBankDetailActivity.class);
                startActivity(intent);
            }
        });
    }
}
