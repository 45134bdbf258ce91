/*
 * Shows per-shop sales summaries from a JSONArray: shop name, sale count and amount, return amount
 * and count, and rounding-off amount. getView recycles rows through a ViewHolder in the view's
 * tag. The name and both amount colors are the same for every row, so they are set once at
 * inflation, while the texts are rewritten on each bind. Numbers are read with toString and passed
 * through subZeroAndDot, and only the sale and rounding amounts get the 元 suffix.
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

/* 
 * 分享购汇总
 */
public class SummaryShareAdpater extends BaseAdapter {

	@SuppressWarnings("unused")
	private TextView cashbank_sumMoney;
	private Context context;
	private JSONArray list;

	public SummaryShareAdpater(JSONArray list, Context context) {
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
		// Position serves as the id, matching getItem's index into the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Setting colors only in this branch is enough because a recycled view already has them
		// and no row changes them.
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.databos_summary_share_list, null);
			holder = new ViewHolder();
			//店铺名称、销售数量、销售金额
			holder.summary_share_dianName =(TextView) convertView.findViewById(R.id.summary_share_dianName);
			holder.summary_share_saleCount=(TextView) convertView.findViewById(R.id.summary_share_saleCount);
			holder.summary_share_saleAmt =(TextView) convertView.findViewById(R.id.summary_share_saleAmt);
			//退货金额、退货数量、抹零金额
			holder.summary_share_withdrawAmt =(TextView) convertView.findViewById(R.id.summary_share_withdrawAmt);
			holder.summary_share_withdrawCount =(TextView) convertView.findViewById(R.id.summary_share_withdrawCount);
			// Set before moLing is looked up, but the order does not matter since all lookups
			// finish before the tag is set.
			holder.summary_share_dianName.setTextColor(Color.parseColor("#0047ab"));//深蓝色
			holder.summary_share_saleAmt.setTextColor(Color.parseColor("#e81729"));//红色
			holder.summary_share_withdrawAmt.setTextColor(Color.parseColor("#e81729"));//红色
			holder.summary_share_moLing =(TextView) convertView.findViewById(R.id.summary_share_moLing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only dianName goes through NullData. The other five keys are read with toString
		// directly, so each element must carry them.
		final JSONObject json = (JSONObject) list.get(position);
		    holder.summary_share_dianName.setText(ToastUntil.NullData(json.get("dianName")));
		    holder.summary_share_saleCount.setText("销售数量："+ToastUntil.subZeroAndDot(json.get("saleCount").toString()));
		    holder.summary_share_saleAmt.setText("销售金额："+ToastUntil.subZeroAndDot(json.get("saleAmt").toString())+"元");
		    holder.summary_share_withdrawAmt.setText("退货金额："+ToastUntil.subZeroAndDot(json.get("withdrawAmt").toString()));
		    holder.summary_share_withdrawCount.setText("退货数量："+ToastUntil.subZeroAndDot(json.get("withdrawCount").toString()));
		    holder.summary_share_moLing.setText("抹零金额："+ToastUntil.subZeroAndDot(json.get("moLing").toString())+"元");
		    
		return convertView;
	}

	static class ViewHolder {
		TextView summary_share_dianName;
		TextView summary_share_saleCount;
		TextView summary_share_saleAmt;
		TextView summary_share_withdrawAmt;
		TextView summary_share_withdrawCount;
		TextView summary_share_moLing;
	}
}
