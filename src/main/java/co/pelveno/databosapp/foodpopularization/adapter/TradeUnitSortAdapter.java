/*
 * Lists trading-unit categories, one row per JSON object, each showing its sortName. It keeps the
 * caller's array by reference and reads it in getCount, getItem and getView, so rows appended to
 * that array appear after notifyDataSetChanged. GoodStoreActivity relies on this for goods
 * categories too. getItem returns the raw element, which callers cast back to JSONObject.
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
 * 往来单位分类列表，每行一个分类名称
 */
public class TradeUnitSortAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    public TradeUnitSortAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The position doubles as the id, because rows carry no stable key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_tradeunitsort_list, null);
            holder = new ViewHolder();
            holder.tradeunitsort_sortName = (TextView) convertView.findViewById(R.id.tradeunitsort_sortName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The element must be a JSONObject, and its sortName value goes through NullData before it
        // is shown.
        JSONObject jsonObject = (JSONObject) list.get(position);
        holder.tradeunitsort_sortName.setText(ToastUntil.NullData(jsonObject.get("sortName")));
        return convertView;
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView tradeunitsort_sortName;
    }
}
