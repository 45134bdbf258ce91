/*
 * Binds a JSONArray of stock-taking bills to a ListView, one row per JSON object. getView inflates
 * the row layout only when no recycled view is offered, and stores its four TextViews in a
 * ViewHolder set as the view's tag. It then writes the bill number, date, warehouse and a status
 * label, and colors the status. The adapter keeps the caller's array reference, so changes to that
 * array show after notifyDataSetChanged.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 盘点单adapter
 *
 */
public class StockTakingAdapter extends BaseAdapter {

	private Context context;
	private JSONArray list;

	public StockTakingAdapter(JSONArray list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift whenever the array is reordered or
		// shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view already carries its ViewHolder in the tag, so the lookups by id run once
		// per inflated row.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.databos_stocktaking_list, null);
			holder = new ViewHolder();
			holder.mStockTakingTV_Name = (TextView) convertView.findViewById(R.id.tv_stock_taking_name);
			holder.mStockTakingTV_Data = (TextView) convertView.findViewById(R.id.tv_stock_taking_data);
			holder.mStockTakingTV_WareHouse = (TextView) convertView.findViewById(R.id.tv_stock_taking_Warehouse);
			holder.mStockTakingTV_State = (TextView) convertView.findViewById(R.id.tv_stock_taking_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row whose element is null keeps the text and color of whatever row last used this
		// view.
		final JSONObject json = (JSONObject) list.get(position);
		if (json != null) {
			holder.mStockTakingTV_Name.setText("单据编号：" + ToastUntil.NullData(json.get("billNumber")));
			holder.mStockTakingTV_Data.setText("单据日期：" + ToastUntil.stampToDate(json.get("billDate").toString()));
			holder.mStockTakingTV_WareHouse.setText("仓库名称：" + ToastUntil.NullData(json.get("stmName")));
			holder.mStockTakingTV_State.setText("单据状态：" + ToastUntil.getstatusText(json.get("cancle").toString(), json.get("audit").toString()));

			//设置单据状态字体颜色
	
			if ("true".equals(json.get("audit").toString())) {
				holder.mStockTakingTV_State.setTextColor(Color.RED);
			} else if ("true".equals(json.get("cancle").toString())) {
				holder.mStockTakingTV_State.setTextColor(Color.parseColor("#cab853"));//黄-撤销
			} else {
				holder.mStockTakingTV_State.setTextColor(Color.BLUE);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView mStockTakingTV_Name;
		TextView mStockTakingTV_Data;
		TextView mStockTakingTV_WareHouse;
		TextView mStockTakingTV_State;
	}
}
