/*
 * Shows the member list page by page from /api/member/items.json, sending the UserContext token in
 * a header. Page 1 is requested on create (on a new thread), on Enter in the search box, and 3 s
 * after a pull-to-refresh; the next page is requested when scrolling stops on the last row.
 * Replies become message 1 (rows) or -2 (empty) on mHandler, which creates the adapter if needed,
 * appends rows to pageMemberList and advances pagenumber. queryNo and loading, shared by the
 * request code and its callbacks, drop stale replies and stop duplicate page requests. Tapping a
 * row runs an auth check and then opens MemberDetailActivity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.MemberAdapter;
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

public class MemberActivity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private EditText member_edit;
    private IconFontTextView retun_mem_home;
    private PullRefreshLayout pullRefreshLayout;
    private MemberAdapter adapter;
    private ListView mListView;
    /**
     * The same instance is handed to MemberAdapter, so clearing or appending here followed by
     * notifyDataSetChanged updates the list.
     */
    private JSONArray pageMemberList = new JSONArray();
    /**
     * Number of non-empty pages appended so far; each request asks for pagenumber + 1. After two
     * full pages of 15 rows the list holds 30 and the next request is "3".
     */
    private volatile int pagenumber = 0;
    private int pagesize = 15;
    private InputMethodManager imeManager;
    /**
     * Set to "" in fillData and sent as the idx parameter with every request; no other shown code
     * assigns it.
     */
    private String idx;
    private String codeNumber;
    /** Raised by every request for page 1, so a reply to an earlier query is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    /**
     * Created on the main thread with the activity, so its cases may touch views even when the
     * reply arrives on another thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapter == null) {
                        adapter = new MemberAdapter(pageMemberList, MemberActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    loading = false;
                    JSONArray pageList = (JSONArray) msg.obj;
                    if (pageList != null && pageList.size() > 0) {
                        // pagenumber advances only when rows arrive, so after an empty reply the
                        // next scroll asks for the same page again.
                        pagenumber = pagenumber + 1;
                        pageMemberList.addAll(pageList);
                    }
                    //数据更新
                    adapter.notifyDataSetChanged();
                    //显示刷新完成
                    pullRefreshLayout.setRefreshing(false);
                    break;
                // Empty or missing result: nothing is appended; the spinner stops and a "no more
                // data" toast is shown.
                case -2:
                    if (adapter == null) {
                        adapter = new MemberAdapter(pageMemberList, MemberActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    loading = false;
                    //  显示刷新完成
                    pullRefreshLayout.setRefreshing(false);
                    //数据更新
                    adapter.notifyDataSetChanged();
                    ToastUntil.showMyToast(Toast.makeText(MemberActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.databos_member_view);
        // initView must run first because fillData reads member_edit.
        initView();
        fillData();
        imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        search();
    }

    /**
     * 预加载
     */
    private void fillData() {
        // Resets paging and runs the first request on a new thread; the other request paths call
        // getMemberListData on the UI thread.
        pageMemberList.clear();
        idx = "";
        pagenumber = 0;

        new Thread() {
            public void run() {
                // pagenumber was just reset, so this asks for page "1".
                getMemberListData(member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), idx, (pagenumber + 1) + "");

            }
        }.start();
    }

    /**
     * 获取界面元素
     */
    private void initView() {
        member_edit = (EditText) findViewById(R.id.member_edit);
        retun_mem_home = (IconFontTextView) findViewById(R.id.retun_mem_home);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        // 设置进度条--圆圈颜色
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));

        //测量刷新布局
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //ListView
        mListView = (ListView) findViewById(R.id.lv_member_list);
        mListView.setOnItemClickListener(this);
        //设置下拉刷新的监听事件
        pullRefreshLayout.setOnRefreshListener(this);
        //设置点击事件具体逻辑
        retun_mem_home.setOnClickListener(this);
        // The spinner shows until the first reply; it is stopped by the handler or by onFailure.
        pullRefreshLayout.setRefreshing(true);
        //给ListView添加滑动时间监听
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retun_mem_home:
                finish();
                break;
        }
    }

    /**
     * 搜索功能
     */
    private void search() {
        member_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the Enter key-down event, so one Enter press starts one search.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (imeManager.isActive()) {
                        //强制隐藏 软键盘
                        imeManager.hideSoftInputFromWindow(member_edit.getApplicationWindowToken(), 0);
                    }
                    // Old rows are removed and the adapter notified before the request, so stale
                    // results vanish at once.
                    pageMemberList.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    pagenumber = 0;
                    getMemberListData(member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), idx, (pagenumber + 1) + "");
                }
                // Returning false lets the key event continue to the EditText.
                return false;
            }
        });
    }

    /**
     * 获取json数据
     *
     * @param huiyuanName
     * @param cardNumber
     * @param mobile
     * @param teleNo
     * @param lastIdx
     * @param pageNumber
     */

    private void getMemberListData(String huiyuanName, String cardNumber, String mobile, String teleNo, String lastIdx, String pageNumber) {
        MyHttpUtils utils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/member/items.json";
        //设置传递参数
        RequestParams params = new RequestParams();
        // The same search text fills all four filter parameters.
        params.addQueryStringParameter("huiyuanName", huiyuanName);
        params.addQueryStringParameter("cardNumber", cardNumber);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("teleNo", teleNo);
        params.addQueryStringParameter("idx", lastIdx);
        params.addQueryStringParameter("page", pageNumber);
        params.addQueryStringParameter("pageSize", pagesize + "");
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        // Only page-1 requests raise queryNo. If a search for "a" is sent as number 1 and one for
        // "b" as number 2, a late reply to "a" sees 1 ≠ 2 and is ignored.
        if ("1".equals(pageNumber)) queryNo++;
        final int sentNo = queryNo;
        // Cleared by mHandler or onFailure; while it is set, onScrollStateChanged sends no
        // request.
        loading = true;
        utils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // A stale reply returns without touching loading, because the newer request has
                // already set it.
                if (sentNo != queryNo) return;
                //获取成功回调
                JSONObject obj = JSON.parseObject(responseInfo.result.toString());
                JSONArray pageList = ((JSONArray) ((JSONObject) obj.get("WSResult")).get("result"));
                // A non-empty array goes to case 1; null or empty goes to case -2.
                if (pageList != null && pageList.size() > 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = pageList;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = -2;
                    msg.obj = pageList;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                //获取失败回调
                ToastUntil.showMyToast(Toast.makeText(MemberActivity.this, "系统异常，请重新登入", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Waits 3000 ms, then resets the list and paging exactly as a search does and asks for
        // page 1.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageMemberList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                pagenumber = 0;
                getMemberListData(member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), idx, (pagenumber + 1) + "");
            }
        }, 3000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row's idx is read when the row is tapped, before the auth check, and is passed to
        // the detail screen.
        final String memberIdx = (String) ((JSONObject) pageMemberList.get(position)).get("idx");
        //权限接口
        MyHttpUtils.checkAuth(this, Cst.Item.MEMBER, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Intent intent = new Intent();
                intent.putExtra("idx", memberIdx);
                intent.setClass(MemberActivity.this, MemberDetailActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the last row visible and no request
        // pending; with 15 rows loaded, last visible position 14 requests page pagenumber + 1.
        if (scrollState == SCROLL_STATE_IDLE && !loading && mListView.getLastVisiblePosition() == pageMemberList.size() - 1) {
            getMemberListData(member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), member_edit.getText().toString(), idx, (pagenumber + 1) + "");

        }
    }

    /**
     * Left empty; paging is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
