/*
 * Shows a pull-to-refresh list of trade unit sorts fetched from the server and hands the tapped
 * row back to the caller. onCreate builds the views with the spinner already on, then starts a
 * background thread that requests the list with the access token held in UserContext. The reply is
 * wrapped in a Message for mHandler, which runs on the main thread, appends the rows to
 * pageTradeUnitSortList, refreshes the adapter and stops the spinner. A pull waits three seconds,
 * empties the list and requests again. A tap puts the row's idx, sortName and full JSON in the
 * result intent and closes the screen.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.TradeUnitSortAdapter;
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
 * Description : 业务类型
 */
public class TradeUnitSortActivity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private IconFontTextView retun_tradeunitsorts_home;
    private ListView tradeunitsorts_listview;
    private PullRefreshLayout pullRefreshLayout; // 下拉刷新控件
    private String codeNumber;
    private TradeUnitSortAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The action bar is hidden; the layout's own retun_tradeunitsorts_home icon serves as the
        // back control.
        getSupportActionBar().hide();
        setContentView(R.layout.databos_tradeunitsorts_view);
        initView();
        fillData();
    }

    private void fillData(){
        // Rows are emptied before the first load; the request runs off the main thread, and its
        // result reaches the UI only through mHandler.
        pageTradeUnitSortList.clear();
        new Thread(){
            @Override
            public void run() {
                getTradeUnitSortList();
            }
        }.start();
    }

    private void initView(){
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The spinner is switched on here and is switched off only by mHandler (either message
        // code) or by onFailure.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.setOnRefreshListener(this);
        retun_tradeunitsorts_home = (IconFontTextView) findViewById(R.id.retun_tradeunitsorts_home);
        retun_tradeunitsorts_home.setOnClickListener(this);
        tradeunitsorts_listview = (ListView) findViewById(R.id.tradeunitsorts_listview);
        tradeunitsorts_listview.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without calling setResult, so the caller gets no row data.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retun_tradeunitsorts_home:
                finish();
                break;
        }
    }

    /**
     * Fetches every trade unit sort, sending the token from UserContext as the x-access-token
     * header; the reply is expected to have the shape {"WSResult":{"result":[...]}}.
     */
    private void getTradeUnitSortList(){
        MyHttpUtils utils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/alluse/tradeunitsorts/all.json";
        RequestParams params = new RequestParams();
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        utils.send(url,params,new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject json = JSON.parseObject(responseInfo.result.toString());
                JSONObject result = (JSONObject) json.get("WSResult");
                JSONArray data = (JSONArray) result.get("result");
                // Non-empty rows go out as message 1 and a null or empty array as -2; for example
                // three rows append three entries, while [] only shows the "无更多数据" toast.
                if (data!=null&&data.size()>0){
                    Message message = new Message();
                    message.what = 1;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.what = -2;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(HttpException e, Object o) {
                Toast toast = Toast.makeText(TradeUnitSortActivity.this, "失败", Toast.LENGTH_SHORT);
                ToastUntil.showMyToast(toast, 700);
                // A failed request toasts and stops the spinner; the list keeps whatever it held,
                // which after a refresh is empty because it was cleared first.
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Example: a pull at 0 ms clears the list and sends the request at 3000 ms, and the
        // spinner stays on until the reply. This call runs on the main thread, not on a new thread
        // as in fillData.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageTradeUnitSortList.clear();
                // The adapter is still null until the first reply, so it is only notified once it
                // exists; notifying after the clear drops the old rows from the screen.
                if (adapter != null) adapter.notifyDataSetChanged();
                getTradeUnitSortList();
            }
        }, 3000);
    }

    /**
     * Created while the activity is built, so it handles messages on the main thread; code 1
     * carries rows to add and code -2 an empty reply.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter is built once, on the first reply, from pageTradeUnitSortList;
                    // later replies only add to that array and notify.
                    if(adapter==null){
                        adapter = new TradeUnitSortAdapter(pageTradeUnitSortList,TradeUnitSortActivity.this);
                        tradeunitsorts_listview.setAdapter(adapter);
                    }
                    JSONArray data = (JSONArray)msg.obj;
                    if(data!=null&&data.size()>0){//有数据则addAll追加数据
                        pageTradeUnitSortList.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                case -2:
                    // An empty first reply still installs the adapter, so the list view has one
                    // before any row arrives.
                    if(adapter==null){
                        adapter = new TradeUnitSortAdapter(pageTradeUnitSortList,TradeUnitSortActivity.this);
                        tradeunitsorts_listview.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    Toast toast = Toast.makeText(TradeUnitSortActivity.this, "无更多数据", Toast.LENGTH_SHORT);
                    ToastUntil.showMyToast(toast, 700);
                    break;
            }
        };
    };

    /**
     * Rows on screen. They are cleared at each load or refresh and appended to in mHandler, all on
     * the main thread.
     */
    private JSONArray pageTradeUnitSortList = new JSONArray();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem must return the row as a JSONObject; its idx, sortName and full JSON text go
        // into the result intent.
        JSONObject json = (JSONObject) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("idx",json.getString("idx"));
        intent.putExtra("sortName",json.getString("sortName"));
        intent.putExtra("item",json.toJSONString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

}
