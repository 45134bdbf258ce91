/*
 * Shows a paged sales ranking list loaded from the server, filtered by a date range, a sort type
 * and the search box text. onCreate wires the views, then fillData loads page 1 for the last seven
 * days. Every request goes through getSaleRankItems, whose callback posts the parsed page to
 * mHandler; mHandler appends it to the shared jsonArray behind the adapter and counts it in
 * pagenumber. A filter change, the Enter key or a pull to refresh clears the list and asks for
 * page 1 again. Scrolling to the last row asks for the next page, while queryNo and loading drop
 * stale replies and repeated requests.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.SaleRankAdapter;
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
 * 餐饮销售排行榜Activity
 */

public class SaleRankActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        PullRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{

    private IconFontTextView retun_homeView;
    private EditText salerbank_edit;
    private RadioGroup timeselect_radioGroup;
    private RadioGroup con_select_radioGroup;
    private PullRefreshLayout pullRefreshLayout;

    private ListView salerbank_listview;
    /**
     * Rows on screen. The adapter is built on this same array, so clearing it or adding to it and
     * then calling notifyDataSetChanged updates the list. It is never replaced.
     */
    private JSONArray jsonArray = new JSONArray();
    private SaleRankAdapter adapter;
    private InputMethodManager imeManager;

    /**
     * Number of non-empty pages already appended; each request asks for page pagenumber + 1, so
     * page numbers start at 1. For example, after two non-empty replies it is 2 and the next
     * scroll asks for page "3".
     */
    private volatile int pagenumber = 0;
    /**
     * Sent as pageSize with every request.
     */
    private int pagesize = 15;
    /**
     * These starting values are overwritten by fillData before the first request.
     */
    private String beginDate = Cst.getMonthFirstDay();
    private String endDate = Cst.getTomorrow();
    /**
     * Sent as sortType: "1" for sales quantity, "2" for sales amount and "3" for profit, as set in
     * onCheckedChanged.
     */
    private String sortType = "";
    /** Raised by every request for page 1, so a reply to an earlier query is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window pans instead of resizing when the keyboard opens over the search box.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_salerank_view);

        // Used by the Enter listener to close the keyboard before a search.
        imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView must run before fillData, because the request reads salerbank_edit.
        initView();
        fillData();
        search();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() is called, but the key still goes to the superclass, and its return value is
        // passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Resets the query to the last seven days ending today, sorted by quantity, and asks for page
     * 1 on a new thread.
     */
    private void fillData() {
        jsonArray.clear();
        pagenumber = 0;
        beginDate = Cst.get7day();
        endDate = Cst.getToday();
        sortType = "1";
        //获取全部的餐饮销售排行描述
        new Thread() {
            @Override
            public void run() {
                // The search text goes in three parameters, goodCode, goodName and tiaoMa, and
                // goodSpec is left empty; the same pattern is used for every request.
                getSaleRankItems(beginDate, endDate, (pagenumber + 1) + "", salerbank_edit.getText().toString(), salerbank_edit.getText().toString(), "",
                        salerbank_edit.getText().toString(), sortType);
            }
        }.start();
    }

    private void initView() {
        //下拉框
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //必须
        // The spinner stays visible until mHandler handles a parsed reply or the request fails.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.setOnRefreshListener(this);
        //返回主页
        retun_homeView = (IconFontTextView) findViewById(R.id.retun_homeView);
        retun_homeView.setOnClickListener(SaleRankActivity.this);

        salerbank_edit = (EditText) findViewById(R.id.salerbank_edit);
        timeselect_radioGroup = (RadioGroup) findViewById(R.id.timeselect);
        timeselect_radioGroup.setOnCheckedChangeListener(this);
        con_select_radioGroup = (RadioGroup) findViewById(R.id.select_con);
        con_select_radioGroup.setOnCheckedChangeListener(this);

        salerbank_listview = (ListView) findViewById(R.id.salerbank_listview);
        // The scroll listener drives paging through onScrollStateChanged.
        salerbank_listview.setOnScrollListener(this);

        pullRefreshLayout.setOnRefreshListener(this);
    }

    private void search() {
        //edittext回车搜索;
        salerbank_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Enter starts a search, so one press does not run two
                // searches.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (imeManager.isActive()) {
                        imeManager.hideSoftInputFromWindow(salerbank_edit.getApplicationWindowToken(), 0);
                    }
                    // The list is cleared and the count reset before the request, so the results
                    // replace the old rows instead of being appended.
                    jsonArray.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    pagenumber = 0;
                    //获取全部的餐饮销售排行描述
                    getSaleRankItems(beginDate, endDate, (pagenumber + 1) + "", salerbank_edit.getText().toString(), salerbank_edit.getText().toString(), "",
                            salerbank_edit.getText().toString(), sortType);
                    // The event is not consumed, so the EditText still gets its normal Enter
                    // handling.
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * 获取餐饮销售排行；
     *
     * @param beginDate
     * @param endDate
     * @param page
     */
    private void getSaleRankItems(String beginDate, String endDate, String page, String goodCode, String goodName, String goodSpec,
                                 String tiaoMa, String sortType) {
        // Builds the query string and the token header, sends the request and turns the reply into
        // a message for mHandler. Parsing happens in the callback, and list changes happen only in
        // mHandler.
        MyHttpUtils httpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/salerank/salerankitems.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("beginDate", beginDate);
        params.addQueryStringParameter("endDate", endDate);
        params.addQueryStringParameter("goodCode", goodCode);
        params.addQueryStringParameter("goodName", goodName);
        params.addQueryStringParameter("goodSpec", goodSpec);
        params.addQueryStringParameter("sortType", sortType);
        params.addQueryStringParameter("tiaoMa", tiaoMa);
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("pageSize", pagesize + "");
        // The token comes from the shared UserContext for the session.
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        // sentNo ties the reply to the query that was current when it was sent. For example, if
        // the user switches from 7 to 30 days while 7-day page 1 is pending, queryNo goes from 1
        // to 2, and the old reply, with sentNo 1, is ignored at the check in the callback.
        if ("1".equals(page)) queryNo++;
        final int sentNo = queryNo;
        // Cleared by mHandler or onFailure, so a new page can be requested only after the reply
        // arrives.
        loading = true;
        httpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (sentNo != queryNo) return;
                // The reply body is expected to hold a WSResult object with a result array of
                // rows.
                JSONObject object = JSON.parseObject(responseInfo.result.toString());
                JSONObject wsResult = (JSONObject) object.get("WSResult");
                // This local array holds only the page from this reply; the field with the same
                // name holds the whole list.
                JSONArray jsonArray = (JSONArray) wsResult.get("result");
                // A non-empty page is sent as what 1; an empty or missing array is sent as what
                // -2, which shows the no-more-data toast.
                if (null != jsonArray && jsonArray.size() > 0) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = jsonArray;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = -2;
                    message.obj = jsonArray;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // A failure shows a toast and stops the spinner; no message reaches mHandler, so
                // pagenumber is left as it is.
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(SaleRankActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    /**
     * Created with no looper argument during construction of the activity, so it runs on the main
     * thread and can touch the views and the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter is created on the first reply of either kind, bound to the field
                    // jsonArray, so the list exists even if the first page is empty.
                    if(adapter==null) {
                        adapter = new SaleRankAdapter(jsonArray, SaleRankActivity.this);
                        salerbank_listview.setAdapter(adapter);
                    }
                    loading = false;
                    JSONArray array = (JSONArray) msg.obj;
                    if (null != array && array.size() > 0) {
                        // pagenumber grows only when rows are added. For example, page 1 with 15
                        // rows sets it to 1 with 15 rows shown, and the next scroll asks for page
                        // 2.
                        ++pagenumber;
                        jsonArray.addAll(array);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                // Nothing is appended and pagenumber is unchanged, so the next scroll to the
                // bottom asks for the same page again.
                case -2:
                    if(adapter==null){
                        adapter = new SaleRankAdapter(jsonArray, SaleRankActivity.this);
                        salerbank_listview.setAdapter(adapter);
                    }
                    loading = false;
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    ToastUntil.showMyToast(Toast.makeText(SaleRankActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retun_homeView:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, so the list is reset before either kind of
        // change.
        jsonArray.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        pagenumber = 0;
        // A date button changes only beginDate and a sort button changes only sortType; the other
        // value and endDate are kept.
        switch (checkedId) {
            case R.id.ri_7:
                //七日销售
                beginDate = Cst.get7day();
                break;
            case R.id.ri_30:
                //三十日销售
                beginDate = Cst.get30day();
                break;
            case R.id.nian_1:
                //一年销售
                beginDate = Cst.get1year();
                break;
            case R.id.siliang:
                //销售数量
                sortType = "1";
                break;
            case R.id.xse:
                //销售金额
                sortType = "2";
                break;
            case R.id.lr:
                //利润
                sortType = "3";
                break;
        }
        getSaleRankItems(beginDate, endDate, (pagenumber + 1) + "", salerbank_edit.getText().toString(), salerbank_edit.getText().toString(), "",
                salerbank_edit.getText().toString(), sortType);
    }

    @Override
    public void onRefresh() {
        // The reset and the request run on the UI thread 3000 ms after the pull, and the spinner
        // stays visible until the reply is handled.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                jsonArray.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                pagenumber = 0;
                getSaleRankItems(beginDate, endDate, (pagenumber + 1) + "", salerbank_edit.getText().toString(), salerbank_edit.getText().toString(), "",
                        salerbank_edit.getText().toString(), sortType);

            }
        }, 3000);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for the next page only when scrolling has stopped, no request is pending and the
        // last row is visible. For example, with 15 rows, a last visible position of 14 starts the
        // request for page pagenumber + 1.
        if (scrollState == SCROLL_STATE_IDLE && !loading && salerbank_listview.getLastVisiblePosition() == (jsonArray.size() - 1)) {
            getSaleRankItems(beginDate, endDate, (pagenumber + 1) + "", salerbank_edit.getText().toString(), salerbank_edit.getText().toString(), "",
                    salerbank_edit.getText().toString(), sortType);
        }
    }

    /**
     * Not used; paging reacts only to scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
