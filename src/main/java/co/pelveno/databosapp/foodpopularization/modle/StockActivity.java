/*
 * Shows a paged, searchable stock list fetched from the server's stock-items list endpoint and
 * filtered by search text, a warehouse and a category. Opening the screen first asks whether cost
 * prices may be shown; only that reply starts the page-1 fetch. Each fetch goes through
 * getStockDataList, whose reply is posted to mHandler, which appends rows to pageStoctData and
 * advances pagenumber. Enter in the search box, pull-to-refresh and a returned warehouse or
 * category pick each clear pageStoctData, reset pagenumber to 0 and fetch page 1 again, while a
 * scroll that stops on the last row fetches the next page. queryNo and loading link each request
 * to its reply.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.StockAdpater;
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

public class StockActivity extends AppCompatActivity implements View.OnClickListener,
        PullRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private StockAdpater adapter;
    private InputMethodManager imeManager;
    private String Code;
    private PullRefreshLayout pullRefreshLayout;
    private Button arap_goodAll;
    private Button arap_warehourse;
    private EditText stock_edit;
    private EditText arap_edit;
    private Button arap_all;
    private ImageView retun_arap_homeView;
    private boolean pricePower;
    private IconFontTextView stock_homeView;
    /**
     * Count of pages already appended; the next request asks for pagenumber + 1, so after two
     * non-empty pages it sends page "3". Every change of query resets it to 0.
     */
    private volatile int pagenumber = 0;
    /**
     * Warehouse key, sent as stmIdx; it starts from the opening intent's "idx" extra and is
     * replaced by a warehouse pick.
     */
    private String idx = "";
    /**
     * Category key, sent as sortIdx; it also starts from the intent's "idx" extra and is replaced
     * by a category pick.
     */
    private String sortIdx;
    /**
     * Rows asked for per page, sent as pageSize.
     */
    private int pagesize = 15;
    /** Raised by every request for page 1, so a reply to an earlier query is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    /**
     * All rows loaded so far across pages; the adapter is built on this same array, so clearing it
     * and calling notifyDataSetChanged empties the list on screen.
     */
    private JSONArray pageStoctData = new JSONArray();
    /**
     * Applies request replies to the list: what 1 carries a non-empty page, what -2 an empty or
     * missing one. Handler() with no looper binds to the thread that builds the activity, so these
     * updates run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter is built on the first reply, not in onCreate, so it gets
                    // pricePower as set by findUserPricePower.
                    if (adapter == null) {
                        adapter = new StockAdpater(pageStoctData,
                                StockActivity.this,
                                pricePower);
                        mListView.setAdapter(adapter);
                    }
                    loading = false;
                    JSONArray stocklist = (JSONArray) msg.obj;
                    if (stocklist != null && stocklist.size() > 0) {
                        pagenumber++;
                        pageStoctData.addAll(stocklist);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                case -2:
                    // pagenumber is not advanced on an empty reply, so the next stop on the last
                    // row asks for the same page again.
                    loading = false;
                    if (adapter == null) {
                        adapter = new StockAdpater(pageStoctData, StockActivity.this, pricePower);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    ToastUntil.showMyToast(Toast.makeText(StockActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window to keep the focused search field above the soft keyboard
        // instead of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getSupportActionBar().hide();
        setContentView(R.layout.databos_stock_view);
        initView();
        imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only installs the Enter-key listener; no request is sent here.
        search();
        // The list is loaded once this response has set pricePower.
        findUserPricePower();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on back, then still hands the key to the superclass.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(this);
        // The spinner shows at once because page 1 starts loading on opening; mHandler or a failed
        // request clears it.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        arap_goodAll = (Button) findViewById(R.id.arap_goodAll);
        arap_warehourse = (Button) findViewById(R.id.arap_warehourse);
        stock_homeView = (IconFontTextView) findViewById(R.id.stock_homeView);
        stock_edit = (EditText) findViewById(R.id.stock_edit);
        arap_goodAll.setOnClickListener(this);
        arap_warehourse.setOnClickListener(this);
        stock_homeView.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_stock_list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Starts the first query from the opening intent: clears rows, resets the page count and sends
     * page "1" with the search text as name, code and barcode alike. It is called only from the
     * price-power reply and sends from a new thread; the reply still reaches the list through
     * mHandler.
     */
    private void fillData() {
        pageStoctData.clear();
        pagenumber = 0;
        idx = getIntent().getStringExtra("idx");
        sortIdx = getIntent().getStringExtra("idx");
        new Thread() {
            public void run() {
                // pagenumber + 1 + "" adds before converting, so a count of 0 gives "1", not "01".
                getStockDataList(pagenumber + 1 + "", stock_edit.getText().toString(), stock_edit.getText().toString(), stock_edit.getText().toString(), idx, sortIdx);
            }
        }.start();
    }

    private void search() {
        stock_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to Enter and only on key-down, so the key-up of the same press does
                // not send a second query.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (imeManager.isActive()) {
                            imeManager.hideSoftInputFromWindow(stock_edit.getApplicationWindowToken(), 0);
                        }
                        // Clears and notifies before sending, so old rows vanish while the new
                        // query runs.
                        pageStoctData.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        pagenumber = 0;
                        getStockDataList(pagenumber + 1 + "", stock_edit.getText().toString(), stock_edit.getText().toString(), stock_edit.getText().toString(), idx, sortIdx);
                    }
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Both pickers are opened for a result; onActivityResult applies the choice.
        switch (view.getId()) {
            case R.id.arap_goodAll:
                intent.setClass(this, GoodStoreActivity.class);
                this.startActivityForResult(intent, 1);
                break;
            case R.id.arap_warehourse:
                intent.setClass(this, WareHouseActivity.class);
                this.startActivityForResult(intent, 0);
                break;
            case R.id.stock_homeView:
                this.finish();
                break;
        }
    }

    /**
     * Branches on the result code the picker returns, not the request code: 1 sets the category
     * (sortIdx) and 0 the warehouse (idx), updating the matching button's label, then the list
     * reloads from page 1 with the other filter kept. A null data intent changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                case 1:
                    pageStoctData.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    pagenumber = 0;
                    sortIdx = data.getStringExtra("idx");
                    String sortName = data.getStringExtra("sortName");
                    arap_goodAll.setText(sortName);
                    getStockDataList(pagenumber + 1 + "", stock_edit.getText().toString(), stock_edit.getText().toString(), stock_edit.getText().toString(), idx, sortIdx);
                    break;
                case 0:
                    pageStoctData.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    pagenumber = 0;
                    idx = data.getStringExtra("idx");
                    String stmNam = data.getStringExtra("stmNam");
                    arap_warehourse.setText(stmNam);
                    getStockDataList(pagenumber + 1 + "", stock_edit.getText().toString(), stock_edit.getText().toString(), stock_edit.getText().toString(), idx, sortIdx);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends one page request. The single search text arrives as name, code and idxcode and goes
     * out as goodName, goodCode and tiaoMa, so the server gets it in all three fields. Example:
     * page 2 is sent with queryNo 4, then a new search sends page 1 and raises queryNo to 5, so
     * the late page-2 reply sees 4 != 5 and is dropped.
     */
    private void getStockDataList(String pageNum, String name, String code, String idxcode, String idx, String sortIdx) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/stock/stockitems/list.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", pageNum);
        params.addQueryStringParameter("stmIdx", idx);
        params.addQueryStringParameter("tiaoMa", idxcode);
        params.addQueryStringParameter("sortIdx", sortIdx);
        params.addQueryStringParameter("pageSize", pagesize + "");
        params.addQueryStringParameter("goodCode", code);
        params.addQueryStringParameter("goodName", name);
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        if ("1".equals(pageNum)) queryNo++;
        final int sentNo = queryNo;
        // Set before sending; mHandler or onFailure clears it for the current query.
        loading = true;
        myHttpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                if (sentNo != queryNo) return;
                String stock = objectResponseInfo.result.toString();
                JSONObject jsonObject = JSON.parseObject(stock);
                JSONObject wsResult = (JSONObject) jsonObject.get("WSResult");
                // A null or empty result array goes to the -2 branch, which shows a toast and
                // keeps the rows already loaded.
                JSONArray result = (JSONArray) wsResult.get("result");
                if (result != null && result.size() > 0) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } else {
                    android.os.Message msg = new android.os.Message();
                    msg.what = -2;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(StockActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    /**
     * Asks whether cost prices may be shown, then loads page 1, so the adapter is first built with
     * the answer.
     */
    public void findUserPricePower() {
        String url = Cst.SERVER_URL + "/api/alluse/costPricePower.json";
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                String str = objectResponseInfo.result.toString();
                JSONObject jsonObject = JSON.parseObject(str);
                JSONObject WSResult = (JSONObject) jsonObject.get("WSResult");
                pricePower = (Boolean) WSResult.get("result");
                fillData();
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // On failure fillData is never called, so the list stays empty until a pull or a
                // search.
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(StockActivity.this, "当前程序发生异常，请重新登入", Toast.LENGTH_SHORT), 1000);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms after the pull before resetting and asking for page 1; the spinner stays
        // on until the reply.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageStoctData.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                pagenumber = 0;
                getStockDataList(pagenumber + 1 + "", stock_edit.getText().toString(), stock_edit.getText().toString(), stock_edit.getText().toString(), idx, sortIdx);
            }
        }, 1000);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Loads the next page when scrolling stops on the last row and no page is still
            // on its way. With 30 rows the last
            // index is 29. With an empty list both sides are -1, so the check also matches.
            if (!loading && mListView.getLastVisiblePosition() == pageStoctData.size() - 1) {
                getStockDataList(pagenumber + 1 + "", stock_edit.getText().toString(),
                        stock_edit.getText().toString(), stock_edit.getText().toString(), idx, sortIdx);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * position indexes pageStoctData directly, which matches the rows because the adapter is built
     * on the same array. The row's "idx" and its "sortName" value are passed as the detail
     * screen's idx and stmIdx extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        JSONObject jsonObject = (JSONObject) pageStoctData.get(position);
        String idx = (String) jsonObject.get("idx");
        String stmIdx = (String) jsonObject.get("sortName");
        intent.putExtra("idx", idx);
        intent.putExtra("stmIdx", stmIdx);
        intent.setClass(this, StockDetailActivity.class);
        this.startActivity(intent);
    }
}
