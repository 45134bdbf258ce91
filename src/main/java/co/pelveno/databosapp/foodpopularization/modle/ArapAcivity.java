/*
 * Shows receivables and payables per trading unit, optionally narrowed to one trading-unit
 * category. A request to /api/arap/items.json carries the chosen sortIdx and the user's token. Its
 * reply is handed as a Message to mHandler on the main thread, which creates the adapter on first
 * use and appends the rows to pageArapList. Picking a category in TradeUnitSortActivity, or
 * pulling to refresh, clears the list and asks again, and tapping a row opens ArapDetailActivity
 * for that unit.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.ArapAdapter;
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
 * 往来单位应收应付, filtered by trading-unit category (TradeUnitSortActivity); a unit opens
 * ArapDetailActivity with "idx" and "unitName".
 */
public class ArapAcivity extends AppCompatActivity implements View.OnClickListener,
        PullRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private IconFontTextView retun_arap_home;
    private Button arap_sort;
    private ListView mListView;
    private PullRefreshLayout pullRefreshLayout;
    private ArapAdapter adapter;
    /**
     * This is the category filter sent as sortIdx. It stays null until a category comes back from
     * TradeUnitSortActivity.
     */
    private String sortIdx;
    /**
     * Holds the rows on screen. The adapter is built over this array, so it is cleared and
     * appended to in place rather than replaced.
     */
    private JSONArray pageArapList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_arap_view);
        initView();
        fillData();
    }

    private void initView() {
        retun_arap_home = (IconFontTextView) findViewById(R.id.arap_back);
        retun_arap_home.setOnClickListener(this);
        arap_sort = (Button) findViewById(R.id.arap_sort);
        arap_sort.setOnClickListener(this);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.arap_pull);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The spinner starts at once because fillData runs right after initView, and mHandler or
        // onFailure turns it off.
        pullRefreshLayout.setRefreshing(true);
        mListView = (ListView) findViewById(R.id.arap_listview);
        mListView.setOnItemClickListener(this);
    }

    private void fillData() {
        pageArapList.clear();
        // The thread only issues the request, and the rows reach the list through mHandler.
        new Thread() {
            @Override
            public void run() {
                getArapList(sortIdx);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arap_back:
                finish();
                break;
            case R.id.arap_sort:
                Intent intent = new Intent();
                intent.setClass(this, TradeUnitSortActivity.class);
                // Uses request code 1, but onActivityResult does not check it and reacts to any
                // returned data.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TradeUnitSortActivity answers with RESULT_CANCELED, so only the data tells a pick.
        if (data != null) {
            sortIdx = data.getStringExtra("idx");
            arap_sort.setText(data.getStringExtra("sortName"));
            pageArapList.clear();
            // The ListView must be told that its data shrank before the next reply arrives.
            if (adapter != null) adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(true);
            // Here the request is sent from the main thread, unlike the first load.
            getArapList(sortIdx);
        }
    }

    private void getArapList(String sortIdx) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/arap/items.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sortIdx", sortIdx);
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The reply is an object whose WSResult holds a result array, and a null or empty
                // array becomes what -2.
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResult = (JSONObject) jsonObject.get("WSResult");
                JSONArray result = (JSONArray) WSResult.get("result");
                Message msg = new Message();
                // 1 means there are rows to append; -2 means nothing came back, which only shows a
                // toast.
                msg.what = result != null && result.size() > 0 ? 1 : -2;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                ToastUntil.showMyToast(Toast.makeText(ArapAcivity.this, "失败", Toast.LENGTH_SHORT), 700);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The adapter is created lazily on the first reply, whether that reply has data or
            // not.
            if (adapter == null) {
                adapter = new ArapAdapter(pageArapList, ArapAcivity.this);
                mListView.setAdapter(adapter);
            }
            switch (msg.what) {
                case 1:
                    pageArapList.addAll((JSONArray) msg.obj);
                    break;
                case -2:
                    ToastUntil.showMyToast(Toast.makeText(ArapAcivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
            // Both outcomes refresh the list and stop the spinner.
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // Waits one second before clearing and reloading. The spinner shown by the pull stays on
        // until mHandler or onFailure stops it.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageArapList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getArapList(sortIdx);
            }
        }, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the row at position is element position of pageArapList, which the adapter is
        // built over.
        JSONObject json = (JSONObject) pageArapList.get(position);
        Intent intent = new Intent();
        intent.putExtra("idx", json.getString("idx"));
        intent.putExtra("unitName", json.getString("unitName"));
        intent.setClass(this, ArapDetailActivity.class);
        startActivity(intent);
    }
}
