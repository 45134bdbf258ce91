/*
 * Lets the user pick one goods category from the full list served by
 * /api/alluse/goodsorts/all.json and returns it to the caller. The list is fetched once on start,
 * off the main thread, and again after a pull to refresh. The reply reaches mHandler as a Message,
 * which builds a TradeUnitSortAdapter over pageGoodSortList on first use, so rows show their
 * sortName. There is no paging: each reply is the whole list, appended to a list that was cleared
 * just before.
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
 * Description : 商品分类 picker. A row click returns resultCode 1 with "idx" and "sortName".
 */
public class GoodStoreActivity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private IconFontTextView retun_goodstore_home;
    private ListView goodstore_listview;
    private PullRefreshLayout pullRefreshLayout;
    private TradeUnitSortAdapter adapter;
    /**
     * The adapter keeps this array by reference, so it is only cleared and appended to, never
     * replaced.
     */
    private JSONArray pageGoodSortList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_goodstore_view);
        initView();
        fillData();
    }

    private void fillData() {
        pageGoodSortList.clear();
        // The thread only starts the request, and the rows come back through mHandler.
        new Thread() {
            @Override
            public void run() {
                getwhList();
            }
        }.start();
    }

    private void initView() {
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.goodstore_pull);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The spinner starts before the first fetch to show the screen is loading, and mHandler or
        // onFailure stops it.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.setOnRefreshListener(this);
        retun_goodstore_home = (IconFontTextView) findViewById(R.id.goodstore_back);
        retun_goodstore_home.setOnClickListener(this);
        goodstore_listview = (ListView) findViewById(R.id.goodstore_listview);
        goodstore_listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goodstore_back) finish();
    }

    private void getwhList() {
        MyHttpUtils utils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/alluse/goodsorts/all.json";
        RequestParams params = new RequestParams();
        // No filter or page parameters are sent; only the token header goes out.
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        utils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject json = JSON.parseObject(responseInfo.result.toString());
                JSONObject result = (JSONObject) json.get("WSResult");
                // Rows are read from WSResult.result. A null or empty array maps to what -2 and a
                // no-data toast.
                JSONArray data = (JSONArray) result.get("result");
                Message message = new Message();
                message.what = data != null && data.size() > 0 ? 1 : -2;
                message.obj = data;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                ToastUntil.showMyToast(Toast.makeText(GoodStoreActivity.this, "失败", Toast.LENGTH_SHORT), 700);
                // On failure the list is left as it is, and the spinner stops with a toast.
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, the rows are cleared and the ListView is told before
        // refetching, so old categories do not stay behind the new ones.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageGoodSortList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getwhList();
            }
        }, 1000);
    }

    /**
     * The Handler is created on the main thread with the activity, so handleMessage runs there and
     * may touch the ListView.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (adapter == null) {
                adapter = new TradeUnitSortAdapter(pageGoodSortList, GoodStoreActivity.this);
                goodstore_listview.setAdapter(adapter);
            }
            switch (msg.what) {
                case 1:
                    pageGoodSortList.addAll((JSONArray) msg.obj);
                    break;
                case -2:
                    ToastUntil.showMyToast(Toast.makeText(GoodStoreActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
            // Runs for both cases, so the spinner stops after any reply.
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the element of pageGoodSortList at position, so the values match the row
        // tapped.
        JSONObject json = (JSONObject) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("idx", json.getString("idx"));
        intent.putExtra("sortName", json.getString("sortName"));
        // Calling finish right after setResult hands the pick back to the caller at once.
        setResult(1, intent);
        finish();
    }
}
