/*
 * Binds a JSONArray of account-set records to list rows, one row per element, each showing the
 * record's year, name and database after fixed Chinese labels. getView inflates the row layout
 * only when no view is offered for reuse, caches its three TextViews in a ViewHolder stored as the
 * view's tag, and on later binds only reads the tag back and sets text.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AccountAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;

    /**
     * The array is kept by reference, not copied, so changes to it are seen on the next getCount
     * or getView call; a null array makes getCount throw.
     */
    public AccountAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position itself, so an id follows the slot, not the record, if the array
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_item_zhangtao_list, null);
            holder = new ViewHolder();
            holder.mActNameTV = (TextView) convertView.findViewById(R.id.tv_actName);
            holder.mYeardTV = (TextView) convertView.findViewById(R.id.tv_yeard);
            holder.mDatabaseNameTV = (TextView) convertView.findViewById(R.id.tv_databaseName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSONObject that has yeard, actName and databaseName; a missing
        // key returns null and the toString call then throws NullPointerException.
        JSONObject jsonObject = (JSONObject) list.get(position);
        holder.mYeardTV.setText("帐套年度："+ jsonObject.get("yeard").toString());
        holder.mActNameTV.setText("帐套名    ："+jsonObject.get("actName").toString());
        holder.mDatabaseNameTV.setText("数据库    ："+jsonObject.get("databaseName").toString());
        return convertView;

    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView mActNameTV;
        TextView mYeardTV;
        TextView mDatabaseNameTV;
    }
}
