/*
 * Binds a JSONArray of receivable and payable detail lines to rows showing date, increase,
 * decrease and remaining money, bill type, bill number and remark. None of the seven reads calls
 * toString on the raw JSON value: the date and money values go through ToastUntil.NullData, and
 * bill type, bill number and remark go through formatData, billNumberData and itemNameData, which
 * put fixed Chinese labels in place of null. Views are reused through a ViewHolder stored as the
 * row's tag, so findViewById runs only when a row is first inflated.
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

public class ArapDetailAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    /**
     * The array is held by reference; a null array makes getCount throw.
     */
    public ArapDetailAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position, so it is not tied to a particular record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArapDetailAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_arap_detail_list, null);
            holder = new ArapDetailAdapter.ViewHolder();
            holder.arap_detail_billDate= (TextView) convertView.findViewById(R.id.arap_detail_billDate);
            holder.arap_detail_addMoney=(TextView) convertView.findViewById(R.id.arap_detail_addMoney);
            holder.arap_detail_decMoney=(TextView) convertView.findViewById(R.id.arap_detail_decMoney);
            holder.arap_detail_retainMoney=(TextView) convertView.findViewById(R.id.arap_detail_retainMoney);
            holder.arap_detail_billTypeName=(TextView) convertView.findViewById(R.id.arap_detail_billTypeName);
            holder.arap_detail_billNumber=(TextView) convertView.findViewById(R.id.arap_detail_billNumber);
            holder.arap_detail_remark=(TextView) convertView.findViewById(R.id.arap_detail_remark);
            convertView.setTag(holder);
        } else {
            holder = (ArapDetailAdapter.ViewHolder)convertView.getTag();
        }

        // Each element must be a JSONObject, or this cast throws ClassCastException.
        JSONObject jsonObject = (JSONObject) list.get(position);
        // billDate and the three money keys go to NullData as raw objects, so a null one shows
        // empty.
        holder.arap_detail_billDate.setText(ToastUntil.NullData(jsonObject.get("billDate")));
        // NullData runs first, so subZeroAndDot receives its String result instead of a raw JSON
        // number.
        holder.arap_detail_addMoney.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("addMoney"))));
        holder.arap_detail_decMoney.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("decMoney"))));
        holder.arap_detail_retainMoney.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("retainMoney"))));
        // A null billTypeName shows "此前余额" and a null billNumber shows "前期单据", so a line with
        // neither field still fills both views.
        holder.arap_detail_billTypeName.setText(formatData(jsonObject.get("billTypeName")));
        holder.arap_detail_billNumber.setText(billNumberData(jsonObject.get("billNumber")));
        // A missing remark shows as "摘要:无".
        holder.arap_detail_remark.setText("摘要:"+itemNameData(jsonObject.get("remark")));

        return  convertView;
    }


    /**
     * Returns "此前余额" for null, otherwise the value's toString; for example, an Integer 3 gives
     * "3".
     */
    public  String formatData(Object data){
        if(data==null){
            return "此前余额";
        }
        return data.toString();
    }
    /**
     * Returns "前期单据" for null, otherwise the value's toString.
     */
    public  String  billNumberData(Object data){
        if(data==null){
            return  "前期单据";
        }
        return data.toString();
    }
    /**
     * Returns "无" for null, otherwise the value's toString.
     */
    public  String  itemNameData(Object data){
        if(data==null){
            return  "无";
        }
        return data.toString();
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView arap_detail_billDate;
        TextView arap_detail_addMoney;
        TextView arap_detail_decMoney;
        TextView arap_detail_retainMoney;
        TextView arap_detail_billTypeName;
        TextView arap_detail_billNumber;
        TextView arap_detail_remark;

    }

}
