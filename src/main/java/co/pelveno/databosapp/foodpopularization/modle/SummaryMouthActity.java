/*
 * Shows store summaries for the current month in a pull-to-refresh list. onCreate builds the views
 * and turns the spinner on. fillData then sets the range from Cst.getMonthFirstDay() to
 * Cst.getToday() and sends the request on a new thread. The request callback passes the parsed
 * array to mHandler as message 1 when it has rows, or as message -2 when it is null or empty. The
 * handler appends the rows to summaryMouthList, which the adapter reads, and stops the spinner. A
 * pull waits 3 seconds, clears the list and sends the same request again with the range fillData
 * stored.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.SummaryShareAdpater;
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

public class SummaryMouthActity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    private SummaryShareAdpater adapter;
    private String idx = "";
    private ListView mListView;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * These starting values are replaced by fillData before the first request, and onRefresh
     * reuses whatever fillData stored.
     */
    private String beginDate = Cst.getMonthFirstDay();
    private String endDate = Cst.getTomorrow();
    /**
     * The only list the adapter is bound to. It is cleared and refilled in place and never
     * replaced, so the adapter always reads the current rows.
     */
    private JSONArray summaryMouthList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_summary_mouth_view);
        initView();
        fillData();
    }

    /**
     * Back finishes the activity, and the key still goes on to the default handling, whose result
     * is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        IconFontTextView mounthHome = (IconFontTextView) findViewById(R.id.summary_mounth_home);
        mListView = (ListView) findViewById(R.id.summary_listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Shows the spinner for the first load. Both handler cases and a failed request turn it off.
        pullRefreshLayout.setRefreshing(true);
        mounthHome.setOnClickListener(this);
        pullRefreshLayout.setOnRefreshListener(this);
    }

    private void fillData() {
        // Drops rows left from an earlier load so a reload does not show them twice.
        summaryMouthList.clear();
        beginDate = Cst.getMonthFirstDay();
        // Here the month range ends at Cst.getToday(), not at the Cst.getTomorrow() value the
        // field started with.
        endDate = Cst.getToday();
        // The first request starts off the main thread, and its result comes back through
        // mHandler.
        new Thread() {
            public void run() {
                getSummaryMouthList(beginDate, endDate);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.summary_mounth_home:
                finish();
                break;
        }
    }

    /**
     * Asks the server for store summaries between the two dates, sending the session token from
     * UserContext as the x-access-token header, and turns the reply into a message for mHandler.
     */
    private void getSummaryMouthList(String startDate,String endDate){
        MyHttpUtils httpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL+"/api/storesummary/storesummaries.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("beginDate",startDate);
        params.addQueryStringParameter("endDate",endDate);
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        httpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The body is read as a JSON object whose WSResult object holds the rows in its
                // result array, and the casts rely on that shape.
                JSONObject data = JSON.parseObject(responseInfo.result.toString());
                JSONObject results = (JSONObject) data.get("WSResult");
                JSONArray datas = (JSONArray) results.get("result");
                // A non-empty array goes out as message 1. A missing or empty one goes out as -2,
                // so a reply with result [] shows the no-more-data toast.
                if (datas != null && datas.size()>0){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = datas;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = -2;
                    msg.obj = datas;
                    mHandler.sendMessage(msg);
                }
            }
            @Override
            public void onFailure(HttpException e, Object o) {
                // A failure only shows a short toast and stops the spinner. The list keeps what it
                // held, which is nothing after a pull, because onRefresh has already cleared it.
                Toast toast = Toast.makeText(SummaryMouthActity.this, "失败", Toast.LENGTH_SHORT);// 本界面内的toast
                ToastUntil.showMyToast(toast, 700);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Created while the activity is built on the main thread, so its messages run on that thread's
     * looper, where the list and adapter are updated.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter is made on the first reply and bound to summaryMouthList.
                    if (adapter == null){
                        adapter = new SummaryShareAdpater(summaryMouthList, SummaryMouthActity.this);
                        mListView.setAdapter(adapter);
                    }
                    JSONArray data = (JSONArray) msg.obj;
                    if (data != null && data.size()>0){
                        // Rows are appended, not swapped in, so the clear in fillData or onRefresh
                        // is what stops repeats. For example, 4 rows shown, a pull clears them to
                        // 0, and a reply of 3 leaves 3.
                        summaryMouthList.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                case -2:
                    // The adapter is also made here, so an empty first reply still binds an empty
                    // list to the view.
                    if (adapter == null){
                        adapter = new SummaryShareAdpater(summaryMouthList, SummaryMouthActity.this);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    Toast toast2 = Toast.makeText(SummaryMouthActity.this, "无更多数据", Toast.LENGTH_SHORT);// 本界面内的toast
                    ToastUntil.showMyToast(toast2, 700);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The reload runs 3000 ms after the pull, posted through the layout.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                summaryMouthList.clear();
                // The adapter is still null if no reply has come yet. Notifying it right after the
                // clear keeps the view from drawing rows that are gone.
                if (adapter != null) adapter.notifyDataSetChanged();
                // Reuses the beginDate and endDate that fillData stored, so a pull does not
                // recompute the range.
                getSummaryMouthList(beginDate, endDate);
            }
        }, 3000);
    }
}
