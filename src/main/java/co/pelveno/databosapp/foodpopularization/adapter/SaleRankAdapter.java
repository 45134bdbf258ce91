/*
 * Shows sales-ranking rows from a JSONArray: good name, code, barcode, quantity sold, sales amount
 * and profit. getView reuses row views through a ViewHolder kept in the view tag and fills each
 * field from the row's JSONObject.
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

public class SaleRankAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;
    public SaleRankAdapter(JSONArray list,Context context) {
        this.context=context;
        this.list=list;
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
        // Ids are simply positions in the array.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its six text views only when the ListView has no view to
        // reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_salerank_list, null);
            holder = new ViewHolder();
            holder.salerank_item_goodName=(TextView)convertView.findViewById(R.id.salerank_item_goodName);
            holder.salerank_item_goodCode=(TextView)convertView.findViewById(R.id.salerank_item_goodCode);
            holder.salerank_item_tiaoMa=(TextView)convertView.findViewById(R.id.salerank_item_tiaoMa);
            holder.salerank_item_saleCount=(TextView)convertView.findViewById(R.id.salerank_item_saleCount);
            holder.salerank_item_saleAmt=(TextView)convertView.findViewById(R.id.salerank_item_saleAmt);
            holder.salerank_item__profit=(TextView)convertView.findViewById(R.id.salerank_item__profit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObj = (JSONObject) list.get(position);
        // goodName and goodCode must be present: toString runs before any null handling, and
        // goodCode is shown without ToastUntil.NullData at all.
        holder.salerank_item_goodName.setText(ToastUntil.NullData(jsonObj.get("goodName").toString()));
        holder.salerank_item_goodCode.setText("商品编码："+jsonObj.get("goodCode").toString());
        // The barcode is the one text field here whose raw value goes straight to
        // ToastUntil.NullData.
        holder.salerank_item_tiaoMa.setText("条码："+ToastUntil.NullData(jsonObj.get("tiaoMa")));
        // saleCount, saleAmt and profit must also be non-null, since toString is called on them
        // before ToastUntil.subZeroAndDot.
        holder.salerank_item_saleCount.setText("数量："+ ToastUntil.subZeroAndDot(jsonObj.get("saleCount").toString()));
        holder.salerank_item_saleAmt.setText("金额："+ToastUntil.subZeroAndDot(jsonObj.get("saleAmt").toString()));
        holder.salerank_item__profit.setText("利润："+ToastUntil.subZeroAndDot(jsonObj.get("profit").toString()));
        return convertView;
    }

    static class ViewHolder {
        TextView salerank_item_goodName;
        TextView salerank_item_goodCode;
        TextView salerank_item_tiaoMa;
        TextView salerank_item_saleCount;
        TextView salerank_item_saleAmt;
        TextView salerank_item__profit;
    }

}
