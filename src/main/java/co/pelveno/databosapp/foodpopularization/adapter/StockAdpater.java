/*
 * Shows stock rows from a JSONArray with name, code, barcode, spec, unit and stock count, and
 * shows the cost price only when the adapter was built with pricePower true. getView reuses row
 * views through a ViewHolder kept in the view tag.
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

public class StockAdpater extends BaseAdapter {
    private Context context;
    private JSONArray list;

    /**
     * Fixed in the constructor, so every row of one adapter agrees: the cost view is either filled
     * on each bind or set GONE on each bind, and a reused GONE view never needs showing again.
     */
    private boolean pricePower = false;

    public StockAdpater(JSONArray list, Context context, boolean pricePower) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its seven text views only when the ListView has no view to
        // reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_stock_list, null);
            holder = new ViewHolder();
            holder.stock_goodName = (TextView) convertView.findViewById(R.id.stock_goodName);
            holder.stock_goodCode = (TextView) convertView.findViewById(R.id.stock_goodCode);
            holder.stock_tiaoMa = (TextView) convertView.findViewById(R.id.stock_tiaoMa);
            holder.stock_storageNumber = (TextView) convertView.findViewById(R.id.stock_storageNumber);
            holder.stock_goodSpec = (TextView) convertView.findViewById(R.id.stock_goodSpec);
            holder.stock_goodUnitName = (TextView) convertView.findViewById(R.id.stock_goodUnitName);
            holder.stock_costprice = (TextView) convertView.findViewById(R.id.stock_costprice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObj = (JSONObject) list.get(position);
        // goodName and goodCode must be present, since toString is called on them; barcode, spec
        // and unit go through ToastUntil.NullData instead.
        holder.stock_goodName.setText("商品名称：" + jsonObj.get("goodName").toString());
        holder.stock_goodCode.setText("商品编码：" + jsonObj.get("goodCode").toString());
        holder.stock_tiaoMa.setText("商品条码：" + ToastUntil.NullData(jsonObj.get("tiaoMa")));
        holder.stock_goodSpec.setText("商品规格：" + ToastUntil.NullData(jsonObj.get("goodSpec")));
        holder.stock_goodUnitName.setText("商品单位：" + ToastUntil.NullData(jsonObj.get("goodUnitName")));
        // storageNumber is passed through ToastUntil.NullData and then ToastUntil.subZeroAndDot;
        // its red colour is reapplied on every bind.
        holder.stock_storageNumber.setText("商品库存："+ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObj.get("storageNumber"))));
        holder.stock_storageNumber.setTextColor(Color.parseColor("#EE3B3B"));
        if (pricePower) {
            // costPrice is read as a BigDecimal before being passed through the same two helpers.
            holder.stock_costprice.setText("成本价：" + ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObj.getBigDecimal("costPrice"))));
        } else {
            holder.stock_costprice.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView stock_goodName;
        TextView stock_goodCode;
        TextView stock_tiaoMa;
        TextView stock_storageNumber;
        TextView stock_goodSpec;
        TextView stock_goodUnitName;
        TextView stock_costprice;
    }

}
