/*
 * Shows a pull-to-refresh list of warehouses from the server and returns the tapped one to the
 * caller. onCreate turns the spinner on and loads the list on a background thread, sending the
 * token held in UserContext. The reply goes to mHandler on the main thread as message 1 (rows) or
 * -2 (empty). mHandler appends to pageWareHouseList, lazily creates the adapter and stops the
 * spinner. A pull clears and reloads after three seconds, and a tap hands back idx, stmNam and the
 * row JSON.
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
import co.pelveno.databosapp.foodpopularization.adapter.WareHouseAdapter;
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
 * Description : 仓库列表
 */
public class WareHouseActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener, PullRefreshLayout.OnRefreshListener {

    private IconFontTextView retun_all;
    private ListView mListView; // 仓库列表
    private String codeNumber;
    private WareHouseAdapter adapter;
    private PullRefreshLayout pullRefreshLayout; // 下拉刷新控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_ware_house_view);
        initView();
        fillData();
    }

    /**
     * Rows are cleared on the main thread before the request starts on a worker thread; results
     * return through mHandler.
     */
    private void fillData() {
        pageWareHouseList.clear();
        new Thread() {
            @Override
            public void run() {
                getwhList();
            }
        }.start();
    }

    private void initView(){
        retun_all = (IconFontTextView)findViewById(R.id.retun_all);
        retun_all.setOnClickListener(this);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The spinner starts on and is turned off only by mHandler or by onFailure.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView)findViewById(R.id.wh_list);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setResult, so no warehouse is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retun_all:
                finish();
                break;
        }
    }

    /**
     * Requests every warehouse with the x-access-token header; the reply must have the shape
     * {"WSResult":{"result":[...]}}.
     */
    private void getwhList(){
        MyHttpUtils utils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/alluse/deimstms/all.json";
        RequestParams params = new RequestParams();
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        utils.send(url,params,new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject json = JSON.parseObject(responseInfo.result.toString());
                JSONObject result = (JSONObject) json.get("WSResult");
                JSONArray data = (JSONArray) result.get("result");
                // For example five rows are posted as message 1 and appended, while a null or
                // empty array is posted as -2 and only toasts "无更多数据".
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
                Toast toast = Toast.makeText(WareHouseActivity.this, "失败", Toast.LENGTH_SHORT);
                ToastUntil.showMyToast(toast, 700);
                // On failure the list keeps its current rows, which are none after a refresh
                // because it clears first.
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Warehouse rows on screen; cleared at each load or refresh and appended to by mHandler, all
     * on the main thread.
     */
    private JSONArray pageWareHouseList = new JSONArray();

    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter is created once, from pageWareHouseList, on the first reply of
                    // either kind; after that only the array changes and the adapter is notified.
                    if(adapter==null){
                        adapter = new WareHouseAdapter(pageWareHouseList,WareHouseActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    JSONArray data = (JSONArray)msg.obj;
                    if(data!=null&&data.size()>0){
                        pageWareHouseList.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                case -2:
                    if(adapter==null){
                        adapter = new WareHouseAdapter(pageWareHouseList,WareHouseActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    Toast toast = Toast.makeText(WareHouseActivity.this, "无更多数据", Toast.LENGTH_SHORT);
                    ToastUntil.showMyToast(toast, 700);
                    break;
            }
        };
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem must return the row as a JSONObject; its idx, stmNam and full JSON text are put
        // into the result intent before the screen closes.
        JSONObject json = (JSONObject) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("idx",json.getString("idx"));
        intent.putExtra("stmNam",json.getString("stmNam"));
        intent.putExtra("item",json.toJSONString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Example: a pull at 0 ms clears the rows and sends the request at 3000 ms, on the main
        // thread; the adapter is notified only if one already exists.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageWareHouseList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getwhList();
            }
        }, 3000);
    }

}
