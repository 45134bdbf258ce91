/*
 * A dialog that shows the batch list for one goods item and hands that list back on confirm. The
 * caller sets the public item and the callback before showing it. onCreate builds the layout,
 * shows goods name and code, and requests page 1 using item's stmidx, idx and costChckIdx. The
 * HTTP callback flags each record with isselect and posts a Message to mHandler. The handler
 * appends records to goodList, which is the same array given to a lazily created PcListAdapter,
 * and refreshes the ListView.
 */
package co.pelveno.databosapp.foodpopularization.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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

public class PcDialog extends Dialog implements OnClickListener {

	private PcListAdapter adapter;
	private JSONArray goodList = new JSONArray();

	public PcDialog(Context context) {
		super(context);
	}

	/**
	 * Must be set before either button is clicked; onClick calls it without a null check.
	 */
	private MyCallBack2 myCallBack;

	public void setMyCallBack(MyCallBack2 myCallBack) {
		this.myCallBack = myCallBack;
	}

	public interface MyCallBack2 {
		void dismiss();

		void comfirm(JSONArray goods);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_comfirm:// 确定
				// Passes the live goodList that the adapter displays, including each record's
				// isselect flag.
				myCallBack.comfirm(goodList);
				break;
			case R.id.btn_dismiss:
				myCallBack.dismiss();
				break;
			default:
				break;
		}

	}

	/**
	 * Read by fillData during onCreate, so it must be assigned before show and contain goodName,
	 * goodCode, stmidx, idx and costChckIdx.
	 */
	public JSONObject item;
	private TextView pc_good_name, pc_good_code;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.databos_pc_dialog);
		// initView must follow setContentView, since findViewById needs the inflated layout.
		super.onCreate(savedInstanceState);
		initView();
		fillData();
	}

	private void fillData() {
		pc_good_name.setText("商品名称： " + item.get("goodName").toString());
		pc_good_code.setText("商品编码： " + item.get("goodCode").toString());
		// Resetting the counter and list makes each onCreate start from page 1 with an empty list.
		pagenumber = 0;
		goodList.clear();

		getpcData(item.get("stmidx").toString(), item.get("idx").toString(), item.get("costChckIdx").toString(), "" + (pagenumber +
						1));


	}

	/**
	 * fillData requests only page 1, so at most this many batches load.
	 */
	private int pagesize = 10000;
	private volatile int pagenumber = 0;

	private void getpcData(final String stmIdx, final String idx, final String costChckIdx, final String page) {
		MyHttpUtils myhttp = new MyHttpUtils();
		String url = Cst.SERVER_URL + "/api/alluse/beimgoodPiChi/list.json";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("costChckIdx", costChckIdx);
		params.addQueryStringParameter("idx", idx);
		params.addQueryStringParameter("STMIDX", stmIdx);
		params.addQueryStringParameter("page", page);
		params.addQueryStringParameter("pageSize", "" + pagesize);
		params.addHeader("x-access-token", UserContext.getUserContext().token);
		myhttp.send(url, params, new MyHttpUtils.MyCallBack() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				JSONObject resultJs = JSON.parseObject(responseInfo.result.toString());
				JSONObject WSResult = (JSONObject) resultJs.get("WSResult");
				JSONArray array = (JSONArray) WSResult.get("result");
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						// Records fetched with costChckIdx "10002" start selected and all others
						// unselected. The same test sets arg1 to 1 or 2 for the handler.
						if ("10002".equals(costChckIdx)) {
							item.put("isselect", true);
						} else {
							item.put("isselect", false);
						}
					}
					// what 1 carries data, and what -2 means an empty or missing result. Posting
					// through mHandler runs the list update on the thread that constructed the
					// dialog.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = array;
					if ("10002".equals(costChckIdx)) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 2;
					}
					mHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = -2;
					msg.obj = array;
					if ("10002".equals(costChckIdx)) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 2;
					}
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(HttpException error, Object msg) {
				// No message is posted here, so the adapter is not created and the list stays
				// empty.
				Toast.makeText(getContext(), "失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void initView() {
		pc_good_name = (TextView) findViewById(R.id.pc_good_name);
		pc_good_code = (TextView) findViewById(R.id.pc_good_code);

		findViewById(R.id.btn_comfirm).setOnClickListener(this);
		findViewById(R.id.btn_dismiss).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.pc_good_titile_lv);
	}

	private ListView mListView;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// goodList is appended in place, so the adapter sees new records without being
				// rebuilt.
				case 1:
					if (adapter == null) {
						adapter = new PcListAdapter(goodList, getContext());
						mListView.setAdapter(adapter);
					}
					JSONArray array = (JSONArray) msg.obj;
					if (array != null && array.size() > 0) {
						pagenumber++;
						goodList.addAll(array);
					}
					adapter.notifyDataSetChanged();
					// arg1 1, the "10002" case, sets hasPici false, and arg1 2 sets it true.
					if (msg.arg1 == 1) {
						adapter.hasPici = false;
					} else {
						adapter.hasPici = true;
					}
					break;

				// The adapter is still created so the ListView gets attached before the
				// no-more-data toast.
				case -2:
					if (adapter == null) {
						adapter = new PcListAdapter(goodList, getContext());
						mListView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getContext(), "无更多数据", Toast.LENGTH_SHORT).show();
					break;


			}
		}
	};
}
