/*
 * Turns a JSON array of cash and bank accounts into ListView rows, one per account, showing its
 * account name and its balance. The adapter keeps the array it was given and reads it on every
 * call, so a caller that changes that array must call notifyDataSetChanged for the list to follow.
 * Rows are recycled through a ViewHolder kept in each row view's tag.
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
 * 现金银行账户列表，每行账户名称和余额
 */
public class CashbankAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    public CashbankAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_cashbank_list, null);
            holder = new ViewHolder();
            holder.cashbank_accountName = (TextView) convertView.findViewById(R.id.cashbank_accountName);
            holder.cashbank_balance = (TextView) convertView.findViewById(R.id.cashbank_balance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each element must be a JSONObject. accountName and balance are read by key, and the
        // balance text goes through subZeroAndDot after NullData.
        JSONObject jsonObject = (JSONObject) list.get(position);
        holder.cashbank_accountName.setText(ToastUntil.NullData(jsonObject.get("accountName")));
        holder.cashbank_balance.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObject.get("balance"))));
        return convertView;
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView cashbank_accountName;
        TextView cashbank_balance;
    }
}
