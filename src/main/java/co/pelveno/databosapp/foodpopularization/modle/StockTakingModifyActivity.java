/*
 * Loads one stock-taking bill page by page, lets the user add or replace goods rows by picking
 * from a list or scanning a barcode, and saves the header and all rows back to the server.
 * onCreate wires the views and calls fillData, which asks for page 1. Each reply is posted to
 * mHandler, which fills the header and appends rows to pageStockTakingDetail, the single list
 * behind the adapter. Scrolling to the last row asks for the next page, and pull-to-refresh asks
 * for page 1 again. myMtb, the bill header from the latest reply, feeds scanning, the goods list
 * and saving, so those need a reply first.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.GoodListAdapterForAdd;
import co.pelveno.databosapp.foodpopularization.dialog.SaoMaPcDialog;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;
import co.pelveno.databosapp.foodpopularization.utils.ScanActivity;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.widget.PullRefreshLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own click, pull-to-refresh and list-scroll listener, so the handlers below
 * tell their sources apart by view id or by callback method.
 */
public class StockTakingModifyActivity extends AppCompatActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener ,AbsListView.OnScrollListener {
    private IconFontTextView stocking_Add_Item_shaomiao;
    private IconFontTextView return_goodlist;
    private ListView mListView;
    private IconFontTextView retun_stocktaking_detail_text;
    private PullRefreshLayout pullRefreshLayout;
    private Button ste_update;
    private TextView stocktakingdetail_builNamber;
    private TextView stocktakingdetail_wareHourse;
    private TextView stocktakingdetail_buildDateSt;
    private TextView stocktakingdetail_departmentName;
    private TextView stocktakingdetail_opratePsnName;
    private TextView stocktakingdetail_statusText;
    private TextView stocktakingdetail_remark;
    private TextView stocktakingdetail_billMaker;
    private GoodListAdapterForAdd adapter;
    /**
     * Bill key read from the launching intent's "idx" extra and sent as the "idx" query parameter
     * of every page request.
     */
    private String idx;
    JSONObject myMtb;

    /**
     * Request code matched in onRequestPermissionsResult; a granted result starts the scanner.
     */
    private static final int REQ_CODE_PERMISSION = 0x1111;
    private String STMIDX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置键盘模式
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_stocktaking_modify_view);

        // initView must run before fillData, because the reply handler writes to the views and the
        // refresh layout that initView looks up.
        initView();
        fillData();
    }

    /**
     * Resets the rows and the page count, then requests page 1 on a new thread; the reply reaches
     * the views only through mHandler.
     */
    private void fillData() {
        pageStockTakingDetail.clear();
        pagenumber = 0;
        idx = getIntent().getStringExtra("idx");
        new Thread() {
            @Override
            public void run() {
                // pagenumber is 0 here, so this asks for page "1", which also raises queryNo so
                // that any reply to an older load is ignored.
                getStockTakingDetail((pagenumber+1)+"", idx);
            }
        }.start();
    }

    private void initView() {
        //扫描商品
        stocking_Add_Item_shaomiao = (IconFontTextView)findViewById(R.id.stocking_Add_Item_shaomiao);
        // The scan icon, the goods list icon, the close icon and the save button all report to
        // onClick in this class.
        stocking_Add_Item_shaomiao.setOnClickListener(this);
        //返回上一页
        return_goodlist = (IconFontTextView)findViewById(R.id.return_goodlist);
        //下拉刷新
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        // The spinner shows at once for the first load; both mHandler cases and a failed request
        // turn it off.
        pullRefreshLayout.setRefreshing(true);
        pullRefreshLayout.setColorSchemeColors(Color.parseColor("#0047ab"));
        pullRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pullRefreshLayout.setOnRefreshListener(this);
        return_goodlist.setOnClickListener(this);
        //流程结束
        retun_stocktaking_detail_text = (IconFontTextView)findViewById(R.id.retun_stocktaking_detail_text);
        retun_stocktaking_detail_text.setOnClickListener(this);
        /**
         * 填充数据
         */
        stocktakingdetail_builNamber = (TextView)findViewById(R.id.stocktakingdetail_builNamber);
        stocktakingdetail_wareHourse = (TextView)findViewById(R.id.stocktakingdetail_wareHourse);
        stocktakingdetail_buildDateSt = (TextView)findViewById(R.id.stocktakingdetail_buildDateSt);
        stocktakingdetail_departmentName = (TextView)findViewById(R.id.stocktakingdetail_departmentName);
        stocktakingdetail_opratePsnName = (TextView)findViewById(R.id.stocktakingdetail_opratePsnName);
        stocktakingdetail_statusText = (TextView)findViewById(R.id.stocktakingdetail_statusText);
        stocktakingdetail_remark = (TextView)findViewById(R.id.stocktakingdetail_remark);
        stocktakingdetail_billMaker = (TextView)findViewById(R.id.stocktakingdetail_billMaker);
        mListView = (ListView) findViewById(R.id.lv_stocktaking_detail_edit_list);
        ste_update = (Button)findViewById(R.id.ste_update);
        ste_update.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * 查询盘点单
     */
    private void getStockTakingDetail(String page,String idx){
        // Requests one page of the bill: "page" is a 1-based string built from pagenumber+1,
        // pageSize is pagesize, and the user's token goes in the x-access-token header.
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/stocktaking/item/detail.json";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("idx", idx);
        requestParams.addQueryStringParameter("page", page);
        requestParams.addQueryStringParameter("pageSize",pagesize+"");
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        // Only a page-1 request starts a new load number; later pages reuse it. Example: load 1
        // sends page 2 with sentNo 1, a refresh sends page 1 and queryNo becomes 2, so the page-2
        // reply finds 1 != 2 and is dropped.
        if ("1".equals(page)) queryNo++;
        final int sentNo = queryNo;
        // Cleared by both mHandler cases and by onFailure.
        loading = true;
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (sentNo != queryNo) return;
                // The reply is expected as WSResult.result holding the bill, with "mtb" as the
                // header and "subs" as the rows of this page.
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject result = (JSONObject) jsonObject.get("WSResult");
                JSONObject bill = (JSONObject) result.get("result");
                // A bill with at least one key goes to case 1; a missing or empty result posts
                // case -2 two seconds later, which ends the spinner and reports that there is no
                // more data.
                if (bill != null && bill.keySet().size()>0) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bill;
                    mHandler.sendMessage(message);
                }else{
                    mHandler.sendEmptyMessageDelayed(-2,2000);
                }
            }
            @Override
            public void onFailure(HttpException e, Object o) {
                // A failure for a stale load is ignored; otherwise the spinner stops and loading
                // is cleared so scrolling can try the same page again.
                if (sentNo != queryNo) return;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                Toast.makeText(StockTakingModifyActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 请求商品的集合
     */
    private int pagesize = 15;
    /**
     * Count of pages that returned rows; the next request asks for pagenumber+1. Volatile because
     * fillData's thread reads it.
     */
    private volatile int pagenumber = 0;
    /** Raised by every request for page 1, so a reply to an earlier load is dropped. */
    private int queryNo;
    /** True while a page request waits for its reply, so scrolling asks for each page once. */
    private boolean loading;
    /**
     * Rows shown by the adapter: pages are appended, picked or scanned goods are merged in by idx
     * and batchid, and saving sends every row in it.
     */
    private JSONArray pageStockTakingDetail = new JSONArray();
    /**
     * Created on the main thread along with the activity, so its messages run there and may touch
     * views; what=1 carries a page, what=-2 marks an empty reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    loading = false;
                    // The adapter is made on the first reply of either kind and gets
                    // pageStockTakingDetail; later changes to that list are shown with
                    // notifyDataSetChanged.
                    if (adapter == null) {
                        adapter = new GoodListAdapterForAdd(pageStockTakingDetail, StockTakingModifyActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    Toast.makeText(StockTakingModifyActivity.this, "无更多数据",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (adapter == null) {
                        adapter = new GoodListAdapterForAdd(pageStockTakingDetail, StockTakingModifyActivity.this);
                        mListView.setAdapter(adapter);
                    }
                    loading = false;
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray subs = (JSONArray) object.get("subs");
                    JSONObject mtb = (JSONObject) object.get("mtb");

                    // The scan result, the goods list button and the save button all read myMtb.
                    // Until one what=1 response has arrived, the two buttons do nothing.
                    myMtb = mtb;
                    // Missing or empty subs leaves pagenumber unchanged, so the next scroll to the
                    // end asks for the same page again; the header is still refilled from mtb.
                    if (subs != null && subs.size() > 0) {
                        pagenumber++;
                        pageStockTakingDetail.addAll(subs);
                    }
                    adapter.notifyDataSetChanged();
                    pullRefreshLayout.setRefreshing(false);
                    //填充数据
                    stocktakingdetail_buildDateSt.setText("创建时间:" + stampToDate(mtb.get("buildDate").toString()));
                    stocktakingdetail_builNamber.setText("单据编号:" + mtb.get("billNumber").toString());
                    stocktakingdetail_wareHourse.setText("仓库名称:" + mtb.get("stmName").toString());
                    stocktakingdetail_opratePsnName.setText(mtb.get("opratePsnName").toString());
                    stocktakingdetail_remark.setText("摘要：" + ToastUntil.NullData(mtb.get("remark")));
                    stocktakingdetail_billMaker.setText("制单人员：" + ToastUntil.NullData(mtb.get("billMaker")));
                    stocktakingdetail_departmentName.setText("经手人员:" + mtb.get("departmentName").toString());
                    // The status text comes from the cancle and audit flags of the header.
                    stocktakingdetail_statusText.setText("单据状态:" + ToastUntil.getstatusText(
                            mtb.get("cancle").toString(),mtb.get("audit").toString()));
                    stocktakingdetail_statusText.setTextColor(Color.BLUE);
                    break;
            }
        }

    };
    /**
     * Parses a millisecond epoch string and formats it in the device's default time zone; "1500"
     * is 1.5 seconds after the epoch. A non-numeric string throws NumberFormatException. Each call
     * makes its own formatter, so no SimpleDateFormat instance is shared between threads.
     */
    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(Long.parseLong(s)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no Intent comes back the method returns here, before any branch or the scanner
        // result is read.
        if(null == data){
            return;
        }else{
            // Result code 3 carries picked rows as JSON in "items". Each replaces the row with
            // equal idx and batchid in place or is appended. Example: rows [A/1, B/2] and picks
            // [B/2 changed, C/3] give [A/1, B/2 changed, C/3].
            if (resultCode == 3) {
                String pickItems = data.getStringExtra("items");
                JSONArray jsonArray = JSONArray.parseArray(pickItems);
                for (Object o1 : jsonArray.toArray()) {
                    JSONObject itemTMP = (JSONObject) o1;
                    boolean isFind = true;
                    for (Object o2 : pageStockTakingDetail.toArray()) {
                        JSONObject org = (JSONObject) o2;
                        // Matching needs both keys; the same goods in another batch becomes a new
                        // row.
                        if (itemTMP.get("idx").equals(org.get("idx")) && itemTMP.get("batchid").equals(org.get("batchid"))) {
                            int i = pageStockTakingDetail.indexOf(org);
                            pageStockTakingDetail.remove(i);
                            pageStockTakingDetail.add(i, itemTMP);
                            isFind = false;
                            break;
                        }
                    }
                    if (isFind)
                        pageStockTakingDetail.add(itemTMP);
                }
                adapter.notifyDataSetChanged();
            } else if (resultCode == 9999) {
                String value = data.getStringExtra("value");
                if (!"".equals(value))
                    getSaoMaShangPin(value, myMtb.get("storageIdx") + "");
            }
        }
        // parseActivityResult returns non-null only for IntentIntegrator's own request code, so
        // the goods list (request 1) and ScanningActivity (request 9999) results skip this step.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);
        if (scanResult != null) {
            String scanCode = scanResult.getContents(); // 得到扫码的内容
            // The code is looked up in the bill's warehouse; idx stays the bill's for paging.
            getSaoMaShangPin(scanCode, myMtb.get("storageIdx") + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a camera scanner or the scanning screen; either way the code comes back
            // through onActivityResult.
            case R.id.stocking_Add_Item_shaomiao:
                startCaptureActivityForResult();
                break;
            case R.id.return_goodlist:
                // This and the save button need the bill, which comes with the first page reply.
                if (myMtb == null) break;
                // The goods list gets the bill's warehouse as "STMIDX"; its picks come back
                // through onActivityResult under result code 3.
                Intent intent = new Intent();
                intent.putExtra("STMIDX",ToastUntil.NullData(myMtb.get("storageIdx")));
                intent.setClass(StockTakingModifyActivity.this, GoodListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ste_update:
                if (myMtb == null) break;
                // Header sent for saving: most fields are copied from myMtb, cancle is sent as
                // isCancle, and buildDate goes from a timestamp to a formatted billDate string.
                JSONObject mtb = new JSONObject();
                mtb.put("storageIdx", myMtb.get("storageIdx"));
                mtb.put("idx", myMtb.get("idx"));
                mtb.put("billNumber", myMtb.get("billNumber"));
                mtb.put("departmentIdx", myMtb.getString("departmentIdx"));
                mtb.put("opratePsnIdx", myMtb.getString("opratePsnIdx"));
                mtb.put("remark", myMtb.getString("remark"));
                mtb.put("billManID", myMtb.getString("billManID"));
                mtb.put("isCancle", myMtb.getString("cancle"));
                mtb.put("audit", myMtb.getString("audit"));
                mtb.put("billDate", stampToDate(myMtb.get("buildDate").toString()));
                mtb.put("profit", myMtb.getString("profit"));
                mtb.put("auditManID", myMtb.getString("auditManID"));

                // One entry per row in the list, including rows from every loaded page and rows
                // added by picking or scanning.
                JSONArray subs = new JSONArray();
                for (Object o : pageStockTakingDetail.toArray()) {
                    JSONObject item = (JSONObject) o;
                    JSONObject single = new JSONObject();
                    String goodsIdx = item.getString("goodsIdx");
                    if (goodsIdx != null)
                        single.put("goodsIdx", item.getString("goodsIdx"));
                    else
                        single.put("goodsIdx", item.getString("idx"));//没有goodsIdx时取idx
                    single.put("goodUnit", item.getString("goodUnit"));
                    // The unit rate is read from unitrete, and from unitRate when unitrete is null
                    // or empty, so either key spelling is accepted.
                    String unitrete = item.getString("unitrete");
                    if (unitrete == null || "".equals(unitrete))
                        unitrete = item.getString("unitRate");
                    single.put("unitRate", unitrete);
                    single.put("costChckIdx", item.getString("costChckIdx"));
                    if (item.get("batchID") != null)//字段名大小写不固定
                        single.put("batchID", item.get("batchID").toString());
                    else
                        single.put("batchID", item.get("batchid").toString());
                    single.put("batch", item.getString("batch"));
                    single.put("accountNumber", item.getString("accountNumber"));
                    single.put("actualNumber", item.getString("actualNumber"));//保存改动的
                    single.put("unitPrice", item.getString("unitPrice"));
                    subs.add(single);
                }
                // A bill with no rows is not sent; the user is told the goods can't be empty.
                if (subs.size() > 0)
                    updateData(mtb.toJSONString(), subs.toJSONString());
                else
                    Toast.makeText(StockTakingModifyActivity.this, "当前商品不能为空", Toast.LENGTH_SHORT).show();
                break;
            case R.id.retun_stocktaking_detail_text:
                // Closes without saving; rows changed since loading are not sent.
                finish();
                break;
            default:
                break;
        }
    }
    //扫面UI处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_CODE_PERMISSION: {
                // A grant retries the scan; a denial only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCaptureActivityForResult();
                } else {
                    Toast.makeText(this, "You must agree the camera permission request before you use the code scan function", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

    }
    private void startCaptureActivityForResult() {
        // Cst.isphoto picks the scanner: true starts the ZXing scanner in ScanActivity for
        // one-dimensional barcodes, read back through IntentIntegrator.parseActivityResult; false
        // opens ScanningActivity with request code 9999.
        if(Cst.isphoto){
            IntentIntegrator integrator = new IntentIntegrator(StockTakingModifyActivity.this);//连接扫面二维码
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);// 设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
            integrator.setCaptureActivity(ScanActivity.class);//连接扫描界面
            integrator.setPrompt("请扫描条形码");//底部的提示文字，设为""可以置空
            // This later call replaces the prompt set on the line above, so the prompt is empty.
            integrator.setPrompt("");
            integrator.setCameraId(0);//前置或者后置摄像头
            integrator.setBeepEnabled(true);//扫描成功的【哔哔】声
            integrator.setBarcodeImageEnabled(true);//是否保存扫描成功后的条码截图
            integrator.initiateScan();
        }else{
            Intent intent = new Intent();
            intent.setClass(StockTakingModifyActivity.this,ScanningActivity.class);
            startActivityForResult(intent,9999);
        }
    }
    //根据扫描到的商品条码查询商品
    private void getSaoMaShangPin(String tiaoma, String stmIdx) {
        // Looks up a barcode in one warehouse; a hit opens SaoMaPcDialog on the returned goods,
        // and its confirm callbacks merge the selected rows into the list.
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/alluse/BeimGoodsScanning/list.json";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("STMIDX", stmIdx);
        requestParams.addQueryStringParameter("tiaoMa", tiaoma);
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject result = (JSONObject) jsonObject.get("WSResult");
                JSONObject good = (JSONObject) result.get("result");
                // A missing result means this warehouse has no goods for the code; only a toast is
                // shown.
                if(good == null){//说明扫描的没这个
                    Toast.makeText(StockTakingModifyActivity.this, "当前的仓库未查询到商品",Toast.LENGTH_SHORT).show();
                }else{
                    final SaoMaPcDialog saoMaPcDialog = new SaoMaPcDialog(StockTakingModifyActivity.this);
                    saoMaPcDialog.item = good;
                    saoMaPcDialog.setMyCallBack(new SaoMaPcDialog.MyCallBack2() {
                        @Override
                        public void comfirmjx(JSONArray jsonArray) {
                             setgoodListdata(jsonArray);
                             saoMaPcDialog.dismiss();
                             startCaptureActivityForResult();
                        }

                        @Override
                        public void comfirm(JSONArray jsonArray) {
                            // Merges and closes without scanning again.
                            setgoodListdata(jsonArray);
                            saoMaPcDialog.dismiss();
                        }

                        @Override
                        public void dismiss() {
                            // Closes the dialog and leaves the rows unchanged.
                            saoMaPcDialog.dismiss();
                        }
                    });
                    saoMaPcDialog.show();
                }

            }
            @Override
            public void onFailure(HttpException e, Object o) {
                Toast.makeText(StockTakingModifyActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 更新数据
     */
    private void updateData(String father,String children){
        // Sends the header and the rows as JSON strings in two query parameters, with the user's
        // token in the header.
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/stocktaking/updateStockTaking.json";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("deimStoCheckMtb", father);
        requestParams.addQueryStringParameter("deimStoCheckSubs", children);
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
                JSONObject result = (JSONObject) jsonObject.get("WSResult");
                JSONObject errorCode = (JSONObject) result.get("error");
                // An error object with errMsg keeps the screen open and shows the message;
                // otherwise result code 1 goes back to the caller and the activity closes.
                if (errorCode != null && errorCode.get("errMsg") != null) {
                    Toast.makeText(StockTakingModifyActivity.this,  errorCode.get("errMsg").toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            }
            @Override
            public void onFailure(HttpException e, Object o) {
                Toast.makeText(StockTakingModifyActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 刷新数据
     *
     */
    @Override
    public void onRefresh() {
        // Waits 3 seconds, then clears and redraws the rows and requests page 1, which raises
        // queryNo so that late replies to the old load are dropped.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageStockTakingDetail.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                pagenumber = 0;
                idx = getIntent().getStringExtra("idx");
                getStockTakingDetail((pagenumber+1)+"", idx);
            }
        }, 3000);
    }
    /**
     * 监听listView滑动
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requests the next page each time scrolling stops with the last row visible and no page
        // is still on its way. With no rows yet, size()-1 is -1.
        if(scrollState == SCROLL_STATE_IDLE && !loading && mListView.getLastVisiblePosition() == pageStockTakingDetail.size()-1) {
            // pagenumber counts pages that had rows, so after two full pages of 15 this asks for
            // page "3".
            getStockTakingDetail( (pagenumber+1)+"", idx);
        }
    }
    /**
     * 监听list
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     *      扫码成功之后,更新列表
     */
    public void setgoodListdata(JSONArray jsonArray) {
        // Only rows whose isselect is true are kept; each then replaces the row with equal idx and
        // batchid or is appended, as with the goods list result.
        JSONArray pickItems=new JSONArray();
        for(int i=0;i<jsonArray.size();i++){
            JSONObject mJsonObject=(JSONObject)jsonArray.get(i);
            if((Boolean)mJsonObject.get("isselect")){//被选中的集合
                pickItems.add(mJsonObject);
            }
        }
        for (Object o1 : pickItems.toArray()) {
            JSONObject itemTMP = (JSONObject) o1;
            boolean isFind = true;
            for (Object o2 : pageStockTakingDetail.toArray()) {
                JSONObject org = (JSONObject) o2;
                if (itemTMP.get("idx").equals(org.get("idx")) && itemTMP.get("batchid").equals(org.get("batchid"))) {
                    int i = pageStockTakingDetail.indexOf(org);
                    pageStockTakingDetail.remove(i);
                    pageStockTakingDetail.add(i, itemTMP);
                    isFind = false;
                    break;
                }
            }
            if (isFind)
                pageStockTakingDetail.add(itemTMP);
        }
        // The merged rows show once the adapter is told the list changed.
        adapter.notifyDataSetChanged();
    }
}
