/*
 * Lists rows holding stmname and a stock count, with the good's unit name, given once to the
 * constructor, after each count. getView reuses row views through a ViewHolder kept in the view
 * tag.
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

public class StockDetailAdapater extends BaseAdapter {
    private Context context;
    private JSONArray list;
    /**
     * The same unit for every row, appended after a single space to each formatted count.
     */
    private String goodUnitName;

    public StockDetailAdapater(JSONArray list, Context context, String goodUnitName) {
        this.context=context;
        this.list=list;
        this.goodUnitName=goodUnitName;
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
        if (convertView == null) {
            // Inflates the row and looks up its two text views only when the ListView has no view
            // to reuse.
            convertView = View.inflate(context, R.layout.databos_stock_detail_list, null);
            holder = new ViewHolder();
            holder.stock_detail_stmname_list=(TextView)convertView.findViewById(R.id.stock_detail_stmname_list);
            holder.stock_detail_storageNumber_list=(TextView)convertView.findViewById(R.id.stock_detail_storageNumber_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObj = (JSONObject) list.get(position);
        // stmname and storagenumber must be present in each row, since toString runs on them
        // before any null handling.
        holder.stock_detail_stmname_list.setText(ToastUntil.NullData(jsonObj.get("stmname").toString()));
        holder.stock_detail_storageNumber_list.setText("库存:"+ToastUntil.subZeroAndDot(jsonObj.get("storagenumber").toString())+" "+goodUnitName);
        return convertView;
    }

    static class ViewHolder {
        TextView stock_detail_stmname_list;
        TextView stock_detail_storageNumber_list;
    }
}
