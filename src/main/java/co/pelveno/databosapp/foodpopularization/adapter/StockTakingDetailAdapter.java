/*
 * Lists the line items of one stock-taking bill, one row per JSONObject in the supplied array.
 * getView reuses rows through a ViewHolder kept in the view's tag. It fills goods name, code and
 * batch, plus the book, counted and difference quantities, each after a Chinese label. Quantity
 * and money fields pass through NullData and then subZeroAndDot before display. The pricePower
 * flag chosen at construction decides whether the price and amount views are filled or hidden.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 盘点单详情列表adapter
 *
 */
public class StockTakingDetailAdapter extends BaseAdapter {

	/**
	 * Set only in the constructor, so every row of one adapter takes the same branch below.
	 */
	private boolean pricePower;
	private Context context;
	private JSONArray list;

	public StockTakingDetailAdapter(JSONArray list, Context context,boolean pricePower) {
		this.context = context;
		this.list = list;
		this.pricePower = pricePower;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflation and the eight lookups by id run only for a fresh row; later binds read the
			// cached holder.
			convertView = View
					.inflate(context,R.layout.databos_stocktaking_detail_list, null);
			holder = new ViewHolder();
			holder.stocktaking_detail_goodName =(TextView) convertView.findViewById(R.id.stocktaking_detail_goodName);
			holder.stocktaking_detail_goodCode =(TextView) convertView.findViewById(R.id.stocktaking_detail_goodCode);
			holder.stocktaking_detail_accountNumber=(TextView) convertView.findViewById(R.id.stocktaking_detail_accountNumber);
			holder.stocktaking_detail_batch =(TextView) convertView.findViewById(R.id.stocktaking_detail_batch);
			holder.stocktaking_detail_actualNumber=(TextView) convertView.findViewById(R.id.stocktaking_detail_actualNumber);
			holder.stocktaking_detail_moreOrLessNumber=(TextView) convertView.findViewById(R.id.stocktaking_detail_moreOrLessNumber);
			holder.stocktaking_detail_unitPrice=(TextView) convertView.findViewById(R.id.stocktaking_detail_unitPrice);
			holder.stocktaking_detail_sumMoney =(TextView) convertView.findViewById(R.id.stocktaking_detail_sumMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Elements are cast straight to JSONObject. Every label text is rebuilt on each bind, so a
		// recycled row never keeps a previous item's values.
		final JSONObject jso = (JSONObject) list.get(position);
			holder.stocktaking_detail_goodName.setText("商品名称："+ToastUntil.NullData(jso.get("goodName")));
			holder.stocktaking_detail_goodCode.setText("商品编码："+ToastUntil.NullData(jso.get("goodCode")));
			holder.stocktaking_detail_accountNumber.setText("账面库存："+ToastUntil.subZeroAndDot(ToastUntil.NullData(jso.get("accountNumber"))));
			holder.stocktaking_detail_batch.setText("商品批号："+ToastUntil.NullData(jso.get("batch")));
			holder.stocktaking_detail_actualNumber.setText("实盘库存："+ToastUntil.subZeroAndDot(ToastUntil.NullData(jso.get("actualNumber"))));
			holder.stocktaking_detail_moreOrLessNumber.setText("盘点差数："+ToastUntil.subZeroAndDot(ToastUntil.NullData(jso.get("moreOrLessNumber"))));
			
			// The flag never changes for this adapter. Views hidden here are therefore never shown
			// again, and views filled in the other branch are never hidden, so recycled rows stay
			// consistent.
			if(pricePower){//有单价、金额权限时显示
				holder.stocktaking_detail_unitPrice.setText("单价："+ToastUntil.subZeroAndDot(ToastUntil.NullData(jso.get("unitPrice"))));
				holder.stocktaking_detail_sumMoney.setText("金额："+ToastUntil.subZeroAndDot(ToastUntil.NullData(jso.get("sumMoney"))));
			}else{
				holder.stocktaking_detail_sumMoney.setVisibility(View.GONE);
				holder.stocktaking_detail_unitPrice.setVisibility(View.GONE);
			}
			

		return convertView;
	}

	static class ViewHolder {
		TextView stocktaking_detail_goodName;
		TextView stocktaking_detail_goodCode;
		TextView stocktaking_detail_accountNumber;
		TextView stocktaking_detail_batch;
		TextView stocktaking_detail_actualNumber;
		TextView stocktaking_detail_moreOrLessNumber;
		TextView stocktaking_detail_unitPrice;
		TextView stocktaking_detail_sumMoney;
	}
}
