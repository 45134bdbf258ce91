/*
 * Lists the goods of one warehouse fifteen at a time, filtered by the text in the search box, and
 * lets the user pick among them. Page 1 is fetched on start, on Enter and on pull-to-refresh, and
 * further pages are fetched when scrolling stops with the last row visible. pagenumber counts
 * pages received, loading blocks a second scroll request while one is pending, and queryNo lets
 * replies to an older search be dropped. Tapping a good opens PcDialog, and a confirm with at
 * least one selected row ends the activity with the selection.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.GoodListAdapter;
import co.pelveno.databosapp.foodpopularization.dialog.PcDialog;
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
 * 商品列表 of one warehouse (extra "STMIDX"), searchable by name and paged on scroll. A good opens
 * PcDialog; its confirm returns resultCode 3 with "items", a JSON array of the selected rows.
 */
public class GoodListActivity extends AppCompatActivity implements View.OnClickListener,
        PullRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private IconFontTextView retun_goodlist;
    private EditText goodlist_edit;
    private ListView mListView;
    private PullRefreshLayout pullRefreshLayout;
    private InputMethodManager imeManager;
    private GoodListAdapter adapter;
    private String STMIDX;
    /**
     * Counts the pages already appended. The next request asks for pagenumber + 1, and only a
     * non-empty reply advances it.
     */
    private volatile int pagenumber = 0;
    /**
     * Sets the rows per page, sent as pageSize.
     */
    private int pagesize = 15;
    /** Raised by every request for page 1, so a reply to an earlier query is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    /**
     * Holds the rows shown. GoodListAdapter is built over this array, so it is cleared and
     * appended to in place.
     */
    private JSONArray pageGoodList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_goodlist_view);
        initView();
        fillData();
        // The key listener installed next needs this, but it is only read when a key arrives.
        imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        search();
    }

    private void initView() {
        retun_goodlist = (IconFontTextView) findViewById(R.id.goodlist_back);
        retun_goodlist.setOnClickListener(this);
        goodlist_edit = (EditText) findViewById(R.id.goodlist_edit);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.goodlist_pull);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pullRefreshLayout.setRefreshing(true);
        mListView = (ListView) findViewById(R.id.goodlist_listview);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void fillData() {
        pageGoodList.clear();
        pagenumber = 0;
        STMIDX = getIntent().getStringExtra("STMIDX");
        new Thread() {
            @Override
            public void run() {
                // pagenumber + 1 + "" adds before concatenating: 0 + 1 gives 1, which then becomes
                // "1".
                getGoodList(pagenumber + 1 + "");
            }
        }.start();
    }

    private void search() {
        goodlist_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter starts a fresh query from page 1.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Hides the keyboard before the results load.
                    if (imeManager.isActive()) {
                        imeManager.hideSoftInputFromWindow(goodlist_edit.getApplicationWindowToken(), 0);
                    }
                    pageGoodList.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    pagenumber = 0;
                    // Resets paging and asks for "1", which also raises queryNo.
                    getGoodList(pagenumber + 1 + "");
                }
                // Returning false lets the EditText still handle the key.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goodlist_back) finish();
    }

    private void getGoodList(String page) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/alluse/beimgoods/list.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("STMIDX", STMIDX);
        // The search text is read at each request, so later pages use whatever is in the box at
        // that time.
        params.addQueryStringParameter("goodName", goodlist_edit.getText().toString());
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("pageSize", pagesize + "");
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        // For example, a search is sent as query 3, then a refresh raises queryNo to 4. The late
        // reply to 3 sees sentNo 3 against 4 and is ignored.
        if ("1".equals(page)) queryNo++;
        final int sentNo = queryNo;
        // Cleared in mHandler, or in onFailure, once the reply is handled.
        loading = true;
        myHttpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (sentNo != queryNo) return;
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResult = (JSONObject) jsonObject.get("WSResult");
                JSONArray result = (JSONArray) WSResult.get("result");
                Message msg = new Message();
                // An empty or missing result array becomes -2, which leaves pagenumber unchanged.
                msg.what = result != null && result.size() > 0 ? 1 : -2;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // Failures of a superseded query are ignored too.
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                ToastUntil.showMyToast(Toast.makeText(GoodListActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The page has been answered, so scrolling may ask for the next one.
            loading = false;
            if (adapter == null) {
                adapter = new GoodListAdapter(pageGoodList, GoodListActivity.this);
                mListView.setAdapter(adapter);
            }
            switch (msg.what) {
                case 1:
                    // For example, after the first page of 15, pagenumber goes from 0 to 1 and the
                    // next scroll asks for page "2".
                    pagenumber++;
                    pageGoodList.addAll((JSONArray) msg.obj);
                    break;
                case -2:
                    ToastUntil.showMyToast(Toast.makeText(GoodListActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // After a one-second delay, the list restarts at page 1 with the current search text.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageGoodList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                pagenumber = 0;
                getGoodList(pagenumber + 1 + "");
            }
        }, 1000);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with 30 rows loaded and pagenumber 2, once the list settles with row 29
        // last visible and nothing pending, page "3" is requested.
        if (scrollState == SCROLL_STATE_IDLE && !loading && mListView.getLastVisiblePosition() == pageGoodList.size() - 1) {
            getGoodList(pagenumber + 1 + "");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PcDialog pcDialog = new PcDialog(this);
        // The dialog is given the tapped row as its item.
        pcDialog.item = (JSONObject) pageGoodList.get(position);
        pcDialog.setMyCallBack(new PcDialog.MyCallBack2() {
            @Override
            public void comfirm(JSONArray goods) {
                JSONArray selected = new JSONArray();
                for (Object o : goods) {
                    // Only rows whose isselect is the Boolean true count. Any other value, or no
                    // key at all, leaves the row out.
                    if (Boolean.TRUE.equals(((JSONObject) o).get("isselect"))) selected.add(o);
                }
                // With nothing selected, the dialog stays open and the user is prompted.
                if (selected.size() == 0) {
                    ToastUntil.showMyToast(Toast.makeText(GoodListActivity.this, "请选择商品", Toast.LENGTH_SHORT), 700);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("items", selected.toJSONString());
                setResult(3, intent);
                // The dialog is dismissed before finish so its window does not outlive the
                // activity.
                pcDialog.dismiss();
                finish();
            }

            @Override
            public void dismiss() {
                pcDialog.dismiss();
            }
        });
        pcDialog.show();
    }
}
