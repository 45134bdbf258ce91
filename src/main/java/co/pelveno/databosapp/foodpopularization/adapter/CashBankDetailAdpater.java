/*
 * Binds a JSONArray of cash and bank detail lines to rows showing date, increase, decrease and
 * remaining money, bill type, bill number, item name, the employee who made the bill, and remark.
 * No field is read with a direct toString: the date and money values go through
 * ToastUntil.NullData, and the five text fields go through formatData, billNumberData or
 * itemNameData, which put fixed Chinese labels in place of null. Nine TextViews are cached in a
 * ViewHolder stored as the row's tag and are rewritten on every bind.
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

public class CashBankDetailAdpater extends BaseAdapter {
    private Context context;
    private JSONArray list;

    /**
     * The array is held by reference; a null array makes getCount throw.
     */
    public CashBankDetailAdpater(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position, so it follows the slot rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout's root is inflated without parent layout params.
            convertView = View.inflate(context, R.layout.databos_cashbank_detail_item, null);
            holder = new ViewHolder();
            holder.cashbank_billDate= (TextView) convertView.findViewById(R.id.cashbank_billDate);
            holder.cashbank_addMoney=(TextView) convertView.findViewById(R.id.cashbank_addMoney);
            holder.cashbank_decMoney=(TextView) convertView.findViewById(R.id.cashbank_decMoney);
            holder.cashbank_retainMoney=(TextView) convertView.findViewById(R.id.cashbank_retainMoney);
            holder.cashbank_billTypeName=(TextView) convertView.findViewById(R.id.cashbank_billTypeName);
            holder.cashbank_billNumber=(TextView) convertView.findViewById(R.id.cashbank_billNumber);
            holder.cashbank_itemName=(TextView) convertView.findViewById(R.id.cashbank_itemName);
            holder.cashbank_employeeName=(TextView) convertView.findViewById(R.id.cashbank_employeeName);
            holder.cashbank_remark=(TextView) convertView.findViewById(R.id.cashbank_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSONObject, or this cast throws ClassCastException.
        JSONObject jsonObject = (JSONObject) list.get(position);
        // billDate, addMoney, decMoney and retainMoney reach NullData as raw objects, so a null
        // one shows empty.
        holder.cashbank_billDate.setText(ToastUntil.NullData(jsonObject.get("billDate")));
        // NullData is applied before subZeroAndDot, so the formatter always receives a String.
        holder.cashbank_addMoney.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("addMoney"))));
        holder.cashbank_decMoney.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("decMoney"))));
        holder.cashbank_retainMoney.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("retainMoney"))));
        // A null bill type shows "此前余额" and a null bill number shows "前期单据".
        holder.cashbank_billTypeName.setText(formatData(jsonObject.get("billTypeName")));
        holder.cashbank_billNumber.setText(billNumberData(jsonObject.get("billNumber")));
        // itemNameData serves three fields, and each null one shows "无" after its own label; for
        // example, a missing remark gives "备注:无".
        holder.cashbank_itemName.setText("项目名称:"+itemNameData(jsonObject.get("itemName")));
        holder.cashbank_employeeName.setText("制单人员:"+itemNameData(jsonObject.get("employeeName")));
        holder.cashbank_remark.setText("备注:"+itemNameData(jsonObject.get("remark")));

        return  convertView;

    }

    /**
     * Returns "此前余额" for null, otherwise the value's toString.
     */
    public  String  formatData(Object data){
        if(data==null){
            return  "此前余额";
        }
        return  data.toString();
    }
    /**
     * Returns "前期单据" for null, otherwise the value's toString.
     */
    public  String  billNumberData(Object data){
        if(data==null){
            return  "前期单据";
        }
        return  data.toString();
    }
    /**
     * Returns "无" for null, otherwise the value's toString; an empty string passes through
     * unchanged, giving, for example, "备注:".
     */
    public  String  itemNameData(Object data){
        if(data==null){
            return  "无";
        }
        return  data.toString();
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView cashbank_billDate;
        TextView cashbank_addMoney;
        TextView cashbank_decMoney;
        TextView cashbank_retainMoney;
        TextView cashbank_billTypeName;
        TextView cashbank_billNumber;
        TextView cashbank_itemName;
        TextView cashbank_employeeName;
        TextView cashbank_remark;
    }
}
