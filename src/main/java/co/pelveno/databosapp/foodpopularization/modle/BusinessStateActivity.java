/*
 * Shows business-state rows for a date range. fillData puts last month to today into the two date
 * fields and fetches on a new thread. getBusinessStateList sends the range and the user token,
 * reads WSResult.result and posts message 1 (rows) or -2 (none) to mHandler. On the main thread
 * the handler builds the adapter over the shared list on first use, appends rows and stops the
 * spinner. Picking either date, or pulling to refresh, clears the list and fetches again using the
 * beginDate and endDate fields.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.BusinessStateAdapter;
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

import java.util.Calendar;

/**
 * 经营状态界面
 */

public class BusinessStateActivity extends AppCompatActivity implements View.OnClickListener,PullRefreshLayout.OnRefreshListener{
    private EditText more_begin;
    private EditText more_end;
    private IconFontTextView retun_business_home;
    private String codeNumber;
    /**
     * The current range. fillData sets it, each date picker replaces one end, and onRefresh reads
     * it.
     */
    private String beginDate;
    private String endDate;
    private PullRefreshLayout pullRefreshLayout;
    private ListView mListView;
    /**
     * The one backing list handed to the adapter. Every response is appended to it, so each fetch
     * path clears it first.
     */
    private JSONArray pageBusinessStateList = new JSONArray();
    /**
     * Created lazily by the handler on the first message of either kind.
     */
    protected BusinessStateAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_business_view);
        // initView must come first, because fillData writes into more_begin and more_end.
        initView();
        fillData();

    }

    /**
     * The default range runs from Cst.getLastMonth() to Cst.getToday(). The list is cleared first
     * because the handler appends each response to it.
     */
    private void fillData(){
        pageBusinessStateList.clear();
        beginDate = Cst.getLastMonth();
        endDate = Cst.getToday();
        more_begin.setText(beginDate);
        more_end.setText(endDate);
        // The request starts off the main thread; run passes the fields' values as they are when
        // it starts.
        new Thread(){
            @Override
            public void run() {
                getBusinessStateList(beginDate,endDate);
            }
        }.start();
    }

    private void initView(){
        more_begin = (EditText) findViewById(R.id.more_begin);
        more_begin.setOnClickListener(this);
        more_end = (EditText) findViewById(R.id.more_end);
        more_end.setOnClickListener(this);
        retun_business_home = (IconFontTextView) findViewById(R.id.retun_business_home);
        retun_business_home.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.business_listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The spinner shows until the first response. The handler turns it off for both data and
        // no-data, and a failure turns it off too.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.setOnRefreshListener(this);
    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.more_begin:
                // The field's text at tap time seeds the picker's start date.
                String more_begin_date = ((EditText) v).getText().toString();
                DatePickerDialog.OnDateSetListener more_beginlistener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // 更新EditText控件日期
                        String more_begins = year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth;
                        ((EditText) v).setText(more_begins);
                        // Clearing and notifying before the fetch removes the old rows at once,
                        // instead of mixing them with the new range's rows.
                        pageBusinessStateList.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        beginDate = more_begins;
                        // Called straight from the dialog callback, not on a new thread as
                        // fillData does.
                        getBusinessStateList(beginDate,endDate);
                    }
                };
                DatePickerDialog more_begindatePicker;
                // With an empty field the picker opens at 1 March 2013.
                if("".equals(more_begin_date)){
                    more_begindatePicker = new DatePickerDialog(BusinessStateActivity.this, more_beginlistener, 2013, Calendar.MARCH, 1);
                    more_begindatePicker.show();
                }else{
                    // Splits the text on "-" into year, month and day, and subtracts 1 from the
                    // month for the picker's zero-based month. For example, "2013-3-1" gives 2013,
                    // 2 and 1. The text needs three numeric parts.
                    more_begindatePicker = new DatePickerDialog(BusinessStateActivity.this, more_beginlistener, Integer.parseInt(more_begin_date.split("-")[0]), Integer.parseInt(more_begin_date.split("-")[1])-1, Integer.parseInt(more_begin_date.split("-")[2]));
                    more_begindatePicker.show();
                }
                break;

            case R.id.more_end:
                String more_end_date = ((EditText) v).getText().toString();
                DatePickerDialog.OnDateSetListener more_endlistener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // 更新EditText控件日期
                        String more_ends = year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth;
                        ((EditText) v).setText(more_ends);
                        // Only endDate changes here; beginDate keeps whatever fillData or the
                        // other picker last set.
                        endDate = more_ends;
                        pageBusinessStateList.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        getBusinessStateList(beginDate,endDate);
                    }
                };
                DatePickerDialog more_enddatePicker;
                // Same fallback start as the begin picker when the field is empty.
                if("".equals(more_end_date)){
                    more_enddatePicker = new DatePickerDialog(BusinessStateActivity.this, more_endlistener, 2013, Calendar.MARCH, 1);
                    more_enddatePicker.show();
                }else{
                    more_enddatePicker = new DatePickerDialog(BusinessStateActivity.this, more_endlistener, Integer.parseInt(more_end_date.split("-")[0]), Integer.parseInt(more_end_date.split("-")[1])-1, Integer.parseInt(more_end_date.split("-")[2]));
                    more_enddatePicker.show();
                }
                break;
            case R.id.retun_business_home:
                finish();
                break;
        }
    }

    private void getBusinessStateList(String beginDate,String endDate){
        MyHttpUtils myHttpUtils=new MyHttpUtils();
        // Query parameters beginDate and endDate, with the token sent as the x-access-token
        // header.
        String url = Cst.SERVER_URL +"/api/businessstate/items.json";
        RequestParams requestParams=new RequestParams();
        requestParams .addQueryStringParameter("beginDate",beginDate);
        requestParams .addQueryStringParameter("endDate",endDate);
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONArray result;
                // The body must be a JSON object whose WSResult object holds a result array.
                JSONObject resultJSON = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResultJSON = (JSONObject) resultJSON.get("WSResult");
                result = (JSONArray) WSResultJSON.get("result");
                // A null result and an empty array both take the -2 path. That message still
                // carries the result, but the -2 case never reads obj.
                if(result != null && result.size() > 0){
                    Message message = new Message();
                    message.what = 1;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.what = -2;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // A failure shows a short toast, stops the spinner and sends nothing to the handler.
                ToastUntil.showMyToast(Toast.makeText(BusinessStateActivity.this, "失败", Toast.LENGTH_SHORT), 700);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * The handler is built during field initialisation, which runs on the main thread, so the
     * list, adapter and spinner are touched only there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://取到数据
                    // The adapter wraps the same list object, so the later addAll and clear calls
                    // show after notifyDataSetChanged.
                    if(adapter == null) {
                        adapter = new BusinessStateAdapter(pageBusinessStateList, BusinessStateActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    JSONArray addResult = (JSONArray) msg.obj;
                    // Rows are appended, not replaced; fresh results depend on callers having
                    // cleared the list.
                    if(addResult != null && addResult.size() > 0) pageBusinessStateList.addAll(addResult);
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    break;
                case -2://无数据
                    if(adapter == null) {
                        adapter = new BusinessStateAdapter(pageBusinessStateList, BusinessStateActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    // Passes 700 ms to ToastUntil with the short toast.
                    ToastUntil.showMyToast(Toast.makeText(BusinessStateActivity.this, "无更多数据", Toast.LENGTH_SHORT),700);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // After a pull it waits 3000 ms, then clears and fetches with the current range. Unlike
        // the cash-bank screen, the old rows stay visible during the wait.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageBusinessStateList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getBusinessStateList(beginDate,endDate);
            }
        }, 3000);
    }
}
