/*
 * Shows the journal of one account, fetched from the server by the idx extra and listed under a
 * title taken from an intent extra. path, titleExtra and createAdapter are the points a subclass
 * changes. ArapDetailActivity swaps in its own endpoint, title key and row adapter, while the
 * loading, refresh and list handling here stay the same. A reply is parsed into a Message for
 * mHandler, which builds the adapter on first use and appends rows to pageCashBankDetailList. Pull
 * to refresh clears the rows and fetches again after one second.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.CashBankDetailAdpater;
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
 * 出纳账户明细: the journal of one account, extras "idx" and "accountName". ArapDetailActivity shows
 * a unit's ledger through the same screen.
 */
public class CashBankDetailActivity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    private IconFontTextView retun_cashbank_detail;
    private ListView mListView;
    private BaseAdapter adapter;
    private PullRefreshLayout pullRefreshLayout;
    private String idx;
    /**
     * Holds the backing rows. createAdapter receives this very array, so it is changed in place
     * and never reassigned.
     */
    private JSONArray pageCashBankDetailList = new JSONArray();

    /**
     * This endpoint is appended to Cst.SERVER_URL, and it is overridden for the trading-unit
     * ledger.
     */
    protected String path() {
        return "/api/cashbank/items/detail.json";
    }

    /**
     * Names the intent extra whose value becomes the page title.
     */
    protected String titleExtra() {
        return "accountName";
    }

    /**
     * Called once, from mHandler, with pageCashBankDetailList.
     */
    protected BaseAdapter createAdapter(JSONArray rows) {
        return new CashBankDetailAdpater(rows, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_journal_view);
        initView();
        fillData();
    }

    private void initView() {
        retun_cashbank_detail = (IconFontTextView) findViewById(R.id.journal_back);
        retun_cashbank_detail.setOnClickListener(this);
        ((TextView) findViewById(R.id.journal_title)).setText(getIntent().getStringExtra(titleExtra()));
        mListView = (ListView) findViewById(R.id.journal_listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.journal_pull);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pullRefreshLayout.setRefreshing(true);
    }

    private void fillData() {
        pageCashBankDetailList.clear();
        // idx is read once here and reused by every pull-to-refresh.
        idx = getIntent().getStringExtra("idx");
        new Thread() {
            @Override
            public void run() {
                getDetailList(idx);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.journal_back) finish();
    }

    private void getDetailList(String idx) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + path();
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("idx", idx);
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject resultJSON = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResultJSON = (JSONObject) resultJSON.get("WSResult");
                // Expects WSResult.result to hold the rows, and a null or empty array maps to what
                // -2.
                JSONArray result = (JSONArray) WSResultJSON.get("result");
                Message message = new Message();
                message.what = result != null && result.size() > 0 ? 1 : -2;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // A failed request only toasts and stops the spinner, and pageCashBankDetailList
                // is left as it is.
                ToastUntil.showMyToast(Toast.makeText(CashBankDetailActivity.this, "失败", Toast.LENGTH_SHORT), 700);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The Handler is bound to the main thread's Looper because the activity creates it there, so
     * views may be updated in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter == null) {
                adapter = createAdapter(pageCashBankDetailList);
                mListView.setAdapter(adapter);
            }
            switch (msg.what) {
                case 1://取到数据
                    pageCashBankDetailList.addAll((JSONArray) msg.obj);
                    break;
                case -2://无数据
                    ToastUntil.showMyToast(Toast.makeText(CashBankDetailActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
            // Runs for both outcomes, so the spinner stops even when the journal is empty.
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // After a one-second delay, the old rows are cleared and the ListView is told before the
        // new request goes out.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageCashBankDetailList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getDetailList(idx);
            }
        }, 1000);
    }
}
