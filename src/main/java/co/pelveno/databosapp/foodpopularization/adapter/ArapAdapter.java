/*
 * Binds a JSONArray of per-unit receivable and payable records to list rows showing unit name,
 * unit code and the two amounts. Rows reuse inflated views through a ViewHolder kept in the view's
 * tag. Each bind rewrites all four texts and all four colours, so a recycled row carries nothing
 * over from the record it showed before. Both amounts pass through ToastUntil.subZeroAndDot before
 * display.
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

public class ArapAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    /**
     * The array is held by reference; a null array makes getCount throw.
     */
    public ArapAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position, not a value from the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArapAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_arap_list, null);
            holder = new ArapAdapter.ViewHolder();
            holder.arap_unitName= (TextView) convertView.findViewById(R.id.arap_unitName);
            holder.arap_shouldReceive=(TextView) convertView.findViewById(R.id.arap_shouldReceive);
            holder.arap_shouldPay=(TextView) convertView.findViewById(R.id.arap_shouldPay);
            holder.arap_unitCode=(TextView) convertView.findViewById(R.id.arap_unitCode);
            convertView.setTag(holder);
        } else {
            holder = (ArapAdapter.ViewHolder)convertView.getTag();
        }

        // Elements must be JSONObjects; unitName, shouldReceive and shouldPay are read with
        // toString, so each must be present, while unitCode goes through ToastUntil.NullData
        // instead.
        JSONObject jsonObject = (JSONObject) list.get(position);
        holder.arap_unitName.setText("单位:"+jsonObject.get("unitName").toString());
        // A unit without a code shows an empty code.
        holder.arap_unitCode.setText("编码:"+ ToastUntil.NullData(jsonObject.get("unitCode")));
        holder.arap_shouldReceive.setText("应收:"+ ToastUntil.subZeroAndDot(jsonObject.get("shouldReceive").toString()));
        holder.arap_shouldPay.setText("应付:"+ToastUntil.subZeroAndDot(jsonObject.get("shouldPay").toString()));

        // Both amounts are drawn in red and the unit name and code in grey #7b7c79, set on every
        // bind rather than once at inflation.
        holder.arap_shouldReceive.setTextColor(Color.parseColor("#FF0000"));//红色
        holder.arap_shouldPay.setTextColor(Color.parseColor("#FF0000"));//红色
        holder.arap_unitName.setTextColor(Color.parseColor("#7b7c79"));
        holder.arap_unitCode.setTextColor(Color.parseColor("#7b7c79"));
        return convertView;
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView arap_unitName;
        TextView arap_shouldReceive;
        TextView arap_shouldPay;
        TextView arap_unitCode;
    }

}
