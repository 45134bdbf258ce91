/*
 * Shows the rows for the good described by item, fetched from the server ten per page, and hands
 * the collected rows to a MyCallBack2 when one of three buttons is pressed. onCreate builds the
 * views and fillData sends the first request. getpcData's callback turns each reply into a Message
 * for mHandler, which appends to goodList and refreshes the adapter. Later pages are requested
 * from the list's scroll listener. loading and pagenumber are shared between the request, the
 * handler and that listener. item and the callback must be set before the dialog is first shown.
 */
package co.pelveno.databosapp.foodpopularization.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.PcListAdapter;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.modle.MyHttpUtils;
import co.pelveno.databosapp.foodpopularization.utils.Cst;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

public class SaoMaPcDialog extends Dialog implements View.OnClickListener {
    private TextView pc_good_name;
    private TextView pc_good_code;
    private PcListAdapter adapter;
    private ListView mListView;
    private int pagesize = 10;
    /**
     * Count of pages already received. The next request asks for pagenumber + 1, so the page
     * numbers sent start at 1; the count grows only on a non-empty reply.
     */
    private volatile int pagenumber = 0;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    private MyCallBack2 myCallBack;
    /**
     * Every row received so far, in page order. It is handed to the adapter when the adapter is
     * created, and new rows are shown by appending here and notifying.
     */
    private JSONArray goodList = new JSONArray();
    /**
     * Must hold goodName, goodCode, stmidx, idx and costChckIdx before the first show, since
     * fillData calls toString on each and a missing key throws NullPointerException.
     */
    public JSONObject item;

    public SaoMaPcDialog(Context context) {
        super(context);
    }

    public void setMyCallBack(MyCallBack2 myCallBack) {
        this.myCallBack = myCallBack;
    }

    /**
     * comfirm and comfirmjx are given goodList itself, not a copy.
     */
    public interface MyCallBack2 {
        void comfirm(JSONArray array);

        void dismiss();

        void comfirmjx(JSONArray array);

    }

    @Override
    public void onClick(View v) {

        // Every case calls myCallBack, so setMyCallBack must run before any button can be pressed;
        // nothing here closes the dialog.
        switch (v.getId()) {


            case R.id.maoma_btn_comfirm:
                myCallBack.comfirm(goodList);
                break;
            case R.id.saoma_btn_comfirm_jixu:
                myCallBack.comfirmjx(goodList);
                break;
            case R.id.maoma_btn_dismiss://取消
                myCallBack.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.databos_saoma_pc_dialog);
        super.onCreate(savedInstanceState);
        // initView must run first, because fillData writes to the text views it finds and the
        // handler needs mListView.
        initView();
        fillData();
    }

    private void fillData() {
        pc_good_name.setText("商品名称:" + item.get("goodName").toString());
        pc_good_code.setText("商品编码:" + item.get("goodCode").toString());
        // Resetting the counter and clearing the rows makes a repeat call start again from page 1
        // rather than append to old rows.
        pagenumber = 0; // reset pagenumber
        goodList.clear();
        getpcData(item.get("stmidx").toString(), item.get("idx").toString(),item.get("costChckIdx").toString(), (pagenumber + 1) + "");

    }

    /**
     * Only parses the reply here and passes it to mHandler, which makes every list and view
     * change.
     */
    private void getpcData(final String STMIDX, final String idx, final String costChckIdx, final String page) {
        MyHttpUtils utils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/alluse/beimgoodPiChi/list.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("costChckIdx", costChckIdx);
        params.addQueryStringParameter("idx", idx);
        params.addQueryStringParameter("STMIDX", STMIDX);
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("pageSize", pagesize + "");
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        // Set before sending, so the scroll listener will not start a second request for the same
        // page.
        loading = true;

        utils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject json = JSON.parseObject(responseInfo.result.toString());
                JSONObject wsResult = (JSONObject) json.get("WSResult");
                JSONArray result = (JSONArray) wsResult.get("result");
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        JSONObject object = (JSONObject) result.get(i);
                        // When costChckIdx is "10002", every row on the page starts with isselect
                        // true and arg1 is 1, which the handler turns into hasPici false. Any
                        // other value gives isselect false, arg1 2 and hasPici true.
                        if ("10002".equals(costChckIdx)) {
                            object.put("isselect", true);
                        } else {
                            object.put("isselect", false);
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = result;
                    if("10002".equals(costChckIdx))
                    {
                        message.arg1=1;
                    }
                    else
                    {
                        message.arg1=2;
                    }
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = -2;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // Clearing the flag lets the next idle scroll at the end of the list retry the
                // same page, as pagenumber is unchanged.
                loading = false;
                Toast.makeText(getContext(), "失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the dialog, where the views and goodList are changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Created on the first reply, so later replies only need to append and notify.
                    if (adapter == null) {
                        adapter = new PcListAdapter(goodList, getContext());
                        mListView.setAdapter(adapter);
                    }

                    loading = false;
                    JSONArray array = (JSONArray) msg.obj;
                    if (array != null && array.size() > 0) {
                        // Example: with pagenumber 0 the request asked for page 1. A reply of 10
                        // rows raises pagenumber to 1 and goodList to 10 rows, so the next scroll
                        // asks for page 2.
                        pagenumber++;
                        goodList.addAll(array);
                    }
                    adapter.notifyDataSetChanged();

                    if (msg.arg1 == 1) {
                        adapter.hasPici = false;
                    } else {
                        adapter.hasPici = true;
                    }
                    break;
                case -2:
                    // An empty page leaves pagenumber as it is, so a later scroll to the end asks
                    // for the same page again.
                    loading = false;
                    if (adapter == null) {
                        adapter = new PcListAdapter(goodList, getContext());
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getContext(),"无更多数据",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

  private void initView() {
      pc_good_name= (TextView) findViewById(R.id.saoma_pc_good_name);
      pc_good_code = (TextView) findViewById(R.id.saoma_pc_good_code);
      findViewById(R.id.saoma_btn_comfirm_jixu).setOnClickListener(this);
      findViewById(R.id.maoma_btn_comfirm).setOnClickListener(this);
      findViewById(R.id.maoma_btn_dismiss).setOnClickListener(this);

      mListView = (ListView) findViewById(R.id.saoma_pc_good_titile_lv);
      mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
              // Each time scrolling stops with the last row in view and no page is still on its
              // way, another request is sent for the next page.
              if (scrollState == SCROLL_STATE_IDLE && !loading
                      && mListView.getLastVisiblePosition() == (goodList.size() - 1)) {
                  // 请求接口获取数据,加载下一页
                  getpcData(item.get("stmidx").toString(), item.get("idx").toString(),item.get("costChckIdx").toString(), (pagenumber + 1) + "");
              }
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

          }
      });
  }
}
