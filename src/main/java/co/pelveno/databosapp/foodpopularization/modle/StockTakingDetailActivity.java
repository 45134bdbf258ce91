/*
 * Shows one stock-taking bill. fillData reads idx and, on a worker thread, findUserPricePower asks
 * the cost-price endpoint, stores pricePower and only then requests page 1 of the bill. Each
 * reply's result object carries mtb, the header written into the eight labels, and subs, the rows
 * that mHandler appends to pageStockTakingDetail. Paging uses the same fields as the bill list:
 * queryNo drops replies to superseded page-1 queries, loading blocks repeated scroll requests, and
 * pagenumber advances only when rows come. reload resets the rows and fetches again from page 1
 * without asking for the power again.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.StockTakingDetailAdapter;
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
 * 盘点单详情 (read-only), extra "idx": the bill header and its rows, paged on scroll. The cost-price
 * power is asked first, because the adapter takes it once when it is built. 修改 opens
 * StockTakingModifyActivity; a saved bill (resultCode 1) reloads from page 1.
 */
public class StockTakingDetailActivity extends AppCompatActivity implements View.OnClickListener,
        PullRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private IconFontTextView retun_stocktaking_detail;
    /**
     * Opens StockTakingModifyActivity for this idx with request code 1.
     */
    private Button stocktaking_detail_modify;
    private ListView mListView;
    private PullRefreshLayout pullRefreshLayout;
    private TextView stocktaking_detail_billNumber, stocktaking_detail_stmName, stocktaking_detail_buildDate,
            stocktaking_detail_departmentName, stocktaking_detail_opratePsnName, stocktaking_detail_billMaker,
            stocktaking_detail_remark, stocktaking_detail_status;
    private StockTakingDetailAdapter adapter;
    /**
     * Set from the power reply before the first page is asked. Being a primitive, it is copied
     * into the adapter when that is built, so a later change would not reach an existing adapter.
     */
    private boolean pricePower;
    /**
     * Read once in fillData and reused for every page request and for the modify screen.
     */
    private String idx;
    private volatile int pagenumber = 0;
    private int pagesize = 15;
    /** Raised by every request for page 1, so a reply to an earlier query is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    /**
     * Shared in place with the adapter, so it is cleared and appended, never reassigned.
     */
    private JSONArray pageStockTakingDetail = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_stocktaking_detail_view);
        initView();
        fillData();
    }

    private void initView() {
        retun_stocktaking_detail = (IconFontTextView) findViewById(R.id.stocktaking_detail_back);
        retun_stocktaking_detail.setOnClickListener(this);
        stocktaking_detail_modify = (Button) findViewById(R.id.stocktaking_detail_modify);
        stocktaking_detail_modify.setOnClickListener(this);
        stocktaking_detail_billNumber = (TextView) findViewById(R.id.stocktaking_detail_billNumber);
        stocktaking_detail_stmName = (TextView) findViewById(R.id.stocktaking_detail_stmName);
        stocktaking_detail_buildDate = (TextView) findViewById(R.id.stocktaking_detail_buildDate);
        stocktaking_detail_departmentName = (TextView) findViewById(R.id.stocktaking_detail_departmentName);
        stocktaking_detail_opratePsnName = (TextView) findViewById(R.id.stocktaking_detail_opratePsnName);
        stocktaking_detail_billMaker = (TextView) findViewById(R.id.stocktaking_detail_billMaker);
        stocktaking_detail_remark = (TextView) findViewById(R.id.stocktaking_detail_remark);
        stocktaking_detail_status = (TextView) findViewById(R.id.stocktaking_detail_status);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.stocktaking_detail_pull);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pullRefreshLayout.setRefreshing(true);
        mListView = (ListView) findViewById(R.id.stocktaking_detail_listview);
        mListView.setOnScrollListener(this);
    }

    private void fillData() {
        pageStockTakingDetail.clear();
        // adapter is null on a first create, hence the check.
        if (adapter != null) adapter.notifyDataSetChanged();
        pagenumber = 0;
        idx = getIntent().getStringExtra("idx");
        new Thread() {
            @Override
            public void run() {
                // The power check runs first; page 1 is requested from its callback.
                findUserPricePower();
            }
        }.start();
    }

    /**
     * Asks whether cost prices may be shown, then loads page 1, so the adapter is built with the
     * answer.
     */
    private void findUserPricePower() {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        RequestParams params = new RequestParams();
        // Only the token is sent, and the reply is read for a Boolean under WSResult.result.
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(Cst.SERVER_URL + "/api/alluse/costPricePower.json", params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject WSResult = (JSONObject) JSON.parseObject(responseInfo.result.toString()).get("WSResult");
                // The answer is unboxed into the field; true or false, the page-1 request below
                // goes out.
                pricePower = (Boolean) WSResult.get("result");
                // pagenumber is 0 here, so this asks for page 1 and starts a new query.
                getStockTakingDetail(pagenumber + 1 + "");
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // On failure no page is asked and the adapter stays null, which keeps scroll
                // paging off; a pull-to-refresh then retries this check.
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(StockTakingDetailActivity.this, "当前程序发生异常，请重新登入", Toast.LENGTH_SHORT), 1000);
            }
        });
    }

    private void getStockTakingDetail(String page) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/stocktaking/item/detail.json";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("idx", idx);
        requestParams.addQueryStringParameter("page", page);
        requestParams.addQueryStringParameter("pageSize", pagesize + "");
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        // A page-1 request raises queryNo, and both callbacks drop a reply whose sentNo no longer
        // matches.
        if ("1".equals(page)) queryNo++;
        final int sentNo = queryNo;
        loading = true;
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (sentNo != queryNo) return;
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResult = (JSONObject) jsonObject.get("WSResult");
                // Unlike the list, result here is an object holding mtb and subs.
                JSONObject result = (JSONObject) WSResult.get("result");
                Message message = new Message();
                // what 1 only says that the object has fields; the handler decides from subs
                // whether rows came.
                message.what = result != null && result.size() > 0 ? 1 : -2;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(StockTakingDetailActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            // The adapter takes pricePower at this moment, and the power-first order makes sure it
            // is already known.
            if (adapter == null) {
                adapter = new StockTakingDetailAdapter(pageStockTakingDetail, StockTakingDetailActivity.this, pricePower);
                mListView.setAdapter(adapter);
            }
            // subs stays null for what -2, so such a reply falls through to the no-more-data
            // toast.
            JSONArray subs = null;
            if (msg.what == 1) {
                JSONObject object = (JSONObject) msg.obj;
                // Each non-empty reply, later pages included, rewrites the header from its mtb.
                JSONObject mtb = (JSONObject) object.get("mtb");
                subs = (JSONArray) object.get("subs");
                stocktaking_detail_billNumber.setText("单据编号：" + ToastUntil.NullData(mtb.get("billNumber")));
                stocktaking_detail_stmName.setText("仓库名称：" + ToastUntil.NullData(mtb.get("stmName")));
                // buildDate, and below it cancle and audit, are converted with toString instead of
                // NullData, so the header expects them to be present; the status text is built
                // from cancle and audit together.
                stocktaking_detail_buildDate.setText("创建时间：" + ToastUntil.stampToDate(mtb.get("buildDate").toString()));
                stocktaking_detail_departmentName.setText("部门名称：" + ToastUntil.NullData(mtb.get("departmentName")));
                stocktaking_detail_opratePsnName.setText("经手人员：" + ToastUntil.NullData(mtb.get("opratePsnName")));
                stocktaking_detail_billMaker.setText("制单人员：" + ToastUntil.NullData(mtb.get("billMaker")));
                stocktaking_detail_remark.setText("摘要：" + ToastUntil.NullData(mtb.get("remark")));
                stocktaking_detail_status.setText("单据状态：" + ToastUntil.getstatusText(
                        mtb.get("cancle").toString(), mtb.get("audit").toString()));
                stocktaking_detail_status.setTextColor(Color.BLUE);
            }
            // Rows, not the header, decide paging. Example: a reply with an mtb but empty subs
            // updates the header, shows the toast and keeps pagenumber, so the next scroll asks
            // for the same page.
            if (subs != null && subs.size() > 0) {
                pagenumber++;
                pageStockTakingDetail.addAll(subs);
            } else {
                ToastUntil.showMyToast(Toast.makeText(StockTakingDetailActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
            }
            // Runs in every case, so a reload that cleared the rows redraws even when no rows
            // come.
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Runs on the main thread and skips the power check; both callers reach it only when the
     * adapter exists, which means the power is known.
     */
    private void reload() {
        pageStockTakingDetail.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        pagenumber = 0;
        getStockTakingDetail(pagenumber + 1 + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stocktaking_detail_back:
                finish();
                break;
            case R.id.stocktaking_detail_modify:
                Intent intent = new Intent();
                intent.putExtra("idx", idx);
                intent.setClass(this, StockTakingModifyActivity.class);
                // Request code 1; onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // StockTakingModifyActivity returns 1 after a save.
        if (resultCode == 1 && adapter != null) {
            pullRefreshLayout.setRefreshing(true);
            reload();
        }
    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, a refresh either reloads the rows or, if the power check never
        // succeeded, starts over from that check.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) reload(); else findUserPricePower();
            }
        }, 1000);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter check keeps paging from starting before the price power is known.
        if (scrollState == SCROLL_STATE_IDLE && adapter != null && !loading
                && mListView.getLastVisiblePosition() == pageStockTakingDetail.size() - 1) {
            getStockTakingDetail(pagenumber + 1 + "");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
