/*
 * Lists stock-taking bills from the items endpoint, fifteen per page. onCreate and pull-to-refresh
 * clear the list, set pagenumber to 0 and ask for page 1; stopping a scroll on the last row asks
 * for the next page. Replies go through mHandler, which builds the adapter on the first reply over
 * the same pageStockTakingList array, appends rows and advances pagenumber. queryNo and loading
 * are set by getStockTakingList and read by its callbacks and the scroll listener; together they
 * drop stale replies and stop repeated requests. Tapping a row opens its detail by idx.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.StockTakingAdapter;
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
 * 盘点单列表, paged on scroll; a bill opens StockTakingDetailActivity with its "idx".
 */
public class StockTakingActivity extends AppCompatActivity implements View.OnClickListener,
        PullRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private IconFontTextView retun_stocktaking_home;
    private ListView mListView;
    private StockTakingAdapter adapter;
    private PullRefreshLayout pullRefreshLayout;
    /** Pages already appended; the next request asks for pagenumber + 1. */
    private volatile int pagenumber = 0;
    private int pagesize = 15;
    /** Raised by every request for page 1, so a reply to an earlier query is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    /**
     * The adapter is built over this very array, so it is cleared and appended in place and never
     * replaced; notifyDataSetChanged then shows each change.
     */
    private JSONArray pageStockTakingList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_stocktaking_view);
        initView();
        fillData();
    }

    private void initView() {
        retun_stocktaking_home = (IconFontTextView) findViewById(R.id.stocktaking_back);
        retun_stocktaking_home.setOnClickListener(this);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.stocktaking_pull);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The spinner shows from the start and stays until the first reply or failure turns it
        // off.
        pullRefreshLayout.setRefreshing(true);
        mListView = (ListView) findViewById(R.id.stocktaking_listview);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void fillData() {
        // State is reset here before the worker thread asks for page 1.
        pageStockTakingList.clear();
        pagenumber = 0;
        new Thread() {
            @Override
            public void run() {
                // Java adds pagenumber + 1 before joining the empty string, so with two pages
                // loaded this sends "3", not "21".
                getStockTakingList(pagenumber + 1 + "");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stocktaking_back) finish();
    }

    private void getStockTakingList(String page) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/stocktaking/items.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("pageSize", pagesize + "");
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        // Only a page-1 request starts a new query. Example: page 3 is pending with sentNo 1 when
        // a refresh sends page 1 and raises queryNo to 2; the late page-3 reply sees 1 != 2 and is
        // dropped, so it cannot append to the fresh list.
        if ("1".equals(page)) queryNo++;
        final int sentNo = queryNo;
        // Cleared by mHandler or by onFailure, whichever ends this request.
        loading = true;
        myHttpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // A stale reply is dropped before parsing and leaves loading alone, because the
                // newer request has already set it.
                if (sentNo != queryNo) return;
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResult = (JSONObject) jsonObject.get("WSResult");
                // The list endpoint returns its bills as an array under WSResult.result.
                JSONArray result = (JSONArray) WSResult.get("result");
                Message msg = new Message();
                msg.what = result != null && result.size() > 0 ? 1 : -2;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(StockTakingActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so that even an empty page lets the next scroll ask again.
            loading = false;
            // Built on the first reply, so until then the ListView has no adapter.
            if (adapter == null) {
                adapter = new StockTakingAdapter(pageStockTakingList, StockTakingActivity.this);
                mListView.setAdapter(adapter);
            }
            switch (msg.what) {
                case 1:
                    // pagenumber advances only when rows arrive. Example: after two full pages, an
                    // empty page 3 shows the toast and pagenumber stays 2, so the next scroll to
                    // the end asks for page 3 again.
                    pagenumber++;
                    pageStockTakingList.addAll((JSONArray) msg.obj);
                    break;
                case -2:
                    ToastUntil.showMyToast(Toast.makeText(StockTakingActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
            // Runs for both codes, so a refresh that cleared the list redraws even when nothing
            // comes back.
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, the reset and the page-1 request run on the main thread, unlike
        // fillData's worker thread.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageStockTakingList.clear();
                // The adapter can still be null if no reply has arrived yet.
                if (adapter != null) adapter.notifyDataSetChanged();
                pagenumber = 0;
                getStockTakingList(pagenumber + 1 + "");
            }
        }, 1000);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops on the last row and no page is on its way.
        if (scrollState == SCROLL_STATE_IDLE && !loading && mListView.getLastVisiblePosition() == pageStockTakingList.size() - 1) {
            // When the list is empty both sides are -1; with 15 rows all on screen, row 14 matches
            // size - 1 and page 2 is asked.
            getStockTakingList(pagenumber + 1 + "");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position is used directly as an index into pageStockTakingList, the array the adapter
        // was given.
        intent.putExtra("idx", ((JSONObject) pageStockTakingList.get(position)).getString("idx"));
        intent.setClass(this, StockTakingDetailActivity.class);
        startActivity(intent);
    }
}
