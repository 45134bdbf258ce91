/*
 * Shows one stock item's detail: header fields, prices and a list built from the item's
 * goodStoinforList. Opening the screen asks whether cost prices may be shown; once that answer
 * sets pricePower, fillData reads the item's idx and stmIdx from the intent and getStockDetail
 * fetches the detail. The reply is posted to mHandler, which fills the views on the UI thread. The
 * cost-price row is shown only when pricePower is true, and an empty detail leaves the list empty
 * and shows a toast two seconds later.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.StockDetailAdapater;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

public class StockDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private StockDetailAdapater adapter;
    private String goodUnitName;
    private ListView stock_detail_info;
    private String idx;
    private String stmIdx;
    private TextView stock_detail_goodCode;
    private TextView stock_detail_goodSpec;
    private TextView stock_detail_tiaoMa;
    private TextView stock_detail_goodName;
    private TextView stock_detail_huiYuanJia;
    private TextView stock_detail_cuXiaoJia;
    private TextView stock_detail_piFaJia;
    private TextView stock_detail_sortName;
    /**
     * Set from the price-power reply before the detail request starts; decides whether the
     * cost-price row stays visible.
     */
    private boolean pricePower;
    private TextView stock_detail_moveprice;
    private LinearLayout stock_detail_moveprice_LinearLayout;

    private TextView stock_detail_lingShouJia;
    private IconFontTextView retun_stock;
    private TextView stock_detail_stmname_list;
    private TextView stock_detail_storageNumber_list;
    /**
     * Rows for the list, shared with the adapter; mHandler appends goodStoinforList to it and then
     * notifies.
     */
    private volatile JSONArray StockDetailList = new JSONArray();
    /**
     * what 1 carries the detail JSONObject; what -2 marks an empty or missing detail.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    goodUnitName = jsonObject.getString("goodUnitName");
                    JSONArray goodStoinforList = (JSONArray) jsonObject.get("goodStoinforList");
                    // Built on the first detail, so the adapter receives that detail's
                    // goodUnitName.
                    if (adapter == null) {
                        adapter = new StockDetailAdapater(StockDetailList, StockDetailActivity.this, goodUnitName);
                        stock_detail_info.setAdapter(adapter);
                    }
                    if (goodStoinforList != null && goodStoinforList.size() > 0) {
                        StockDetailList.addAll(goodStoinforList);
                    }
                    adapter.notifyDataSetChanged();
                    stock_detail_goodCode.setText("编码:" + ToastUntil.NullData(jsonObject.get("goodCode")));
                    stock_detail_goodSpec.setText("规格:" + ToastUntil.NullData(jsonObject.get("goodSpec")));
                    stock_detail_tiaoMa.setText("条码:" + ToastUntil.NullData(jsonObject.get("tiaoMa")));
                    stock_detail_goodName.setText("商品:" + ToastUntil.NullData(jsonObject.get("goodName")));
                    stock_detail_sortName.setText("分类:" + ToastUntil.NullData(jsonObject.get("sortName")));
                    // pricePower was set by the price-power response before the detail was asked.
                    if (pricePower) {
                        stock_detail_moveprice.setText("成本价:" + (ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("moveprice")))));
                    } else {
                        // GONE removes the cost-price row from the layout, so the rows below close
                        // up rather than leaving a blank gap.
                        stock_detail_moveprice_LinearLayout.setVisibility(View.GONE);
                    }

                    stock_detail_huiYuanJia.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("huiYuanJia"))) + "元");
                    stock_detail_cuXiaoJia.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("cuXiaoJia"))) + "元");
                    stock_detail_piFaJia.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("piFaJia"))) + "元");
                    stock_detail_lingShouJia.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("lingShouJia"))) + "元");
                    break;
                case -2:
                    // On an empty detail goodUnitName was never set, so the adapter is built with
                    // null for the unit.
                    if (adapter == null) {
                        adapter = new StockDetailAdapater(StockDetailList, StockDetailActivity.this, goodUnitName);
                        stock_detail_info.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    ToastUntil.showMyToast(Toast.makeText(StockDetailActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getSupportActionBar().hide();
        setContentView(R.layout.databos_stock_detail_view);
        initView();
        // The detail is loaded once this response has set pricePower.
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
        stock_detail_moveprice_LinearLayout = (LinearLayout) findViewById(R.id.stock_detail_moveprice_LinearLayout);
        stock_detail_moveprice = (TextView) findViewById(R.id.stock_detail_moveprice);
        stock_detail_info = (ListView) findViewById(R.id.stock_detail_info);
        stock_detail_goodCode = (TextView) findViewById(R.id.stock_detail_goodCode);
        stock_detail_goodSpec = (TextView) findViewById(R.id.stock_detail_goodSpec);
        stock_detail_tiaoMa = (TextView) findViewById(R.id.stock_detail_tiaoMa);
        stock_detail_goodName = (TextView) findViewById(R.id.stock_detail_goodName);
        stock_detail_huiYuanJia = (TextView) findViewById(R.id.stock_detail_huiYuanJia);
        stock_detail_cuXiaoJia = (TextView) findViewById(R.id.stock_detail_cuXiaoJia);
        stock_detail_piFaJia = (TextView) findViewById(R.id.stock_detail_piFaJia);
        stock_detail_sortName = (TextView) findViewById(R.id.stock_detail_sortName);
        stock_detail_lingShouJia = (TextView) findViewById(R.id.stock_detail_lingShouJia);
        stock_detail_stmname_list = (TextView) findViewById(R.id.stock_detail_stmname_list);
        stock_detail_storageNumber_list = (TextView) findViewById(R.id.stock_detail_storageNumber_list);
        retun_stock = (IconFontTextView) findViewById(R.id.retun_stock);
        retun_stock.setOnClickListener(this);
    }

    /**
     * Reads the item keys from the extras the list screen put in the intent and fetches on a new
     * thread; called only from the price-power reply.
     */
    private void fillData() {
        idx = this.getIntent().getStringExtra("idx");
        stmIdx = this.getIntent().getStringExtra("stmIdx");
        new Thread() {
            public void run() {
                getStockDetail(idx, stmIdx);
            }
        }.start();
    }

    /**
     * Requests the detail of item idx in stmIdx with the user's token. A non-empty result object
     * is posted as what 1 at once; a null or empty one posts -2 with a 2000 ms delay, so the toast
     * appears two seconds later.
     */
    private void getStockDetail(String idx, String stmIdx) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/stock/stockitems/detail.json";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("idx", idx);
        params.addQueryStringParameter("stmIdx", stmIdx);
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, params, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                String stock = objectResponseInfo.result.toString();
                JSONObject jsonObject = JSON.parseObject(stock);
                JSONObject result = (JSONObject) jsonObject.get("WSResult");
                JSONObject goodDetail = (JSONObject) result.get("result");
                if (goodDetail != null && goodDetail.keySet().size() > 0) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    msg.obj = goodDetail;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessageDelayed(-2, 2000);
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // Failure only shows a toast; the header and price views keep whatever the layout
                // gives them.
                ToastUntil.showMyToast(Toast.makeText(StockDetailActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    /**
     * Fetches the cost-price permission; success sets pricePower and then calls fillData, so the
     * detail request always follows this reply.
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
                // On failure fillData is not called, so the detail is never requested.
                ToastUntil.showMyToast(Toast.makeText(StockDetailActivity.this, "当前程序发生异常，请重新登入", Toast.LENGTH_SHORT), 1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the return icon is registered with this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.retun_stock:
                this.finish();
                break;
        }
    }
}
