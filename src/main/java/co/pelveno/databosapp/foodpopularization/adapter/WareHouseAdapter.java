/*
 * Lists warehouses, one row per JSON object, each showing the value under the key stmNam. The
 * array is held by reference, so changes to it show after notifyDataSetChanged. Each row view
 * keeps a ViewHolder in its tag, so a recycled view skips the findViewById lookup.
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
 * 仓库列表，每行一个仓库名称
 */
public class WareHouseAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    public WareHouseAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // There are no stable ids: the row position is returned as the id, so ids shift when the
        // array is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_warehouse_list, null);
            holder = new ViewHolder();
            holder.warehouse_stmNam = (TextView) convertView.findViewById(R.id.warehouse_stmNam);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = (JSONObject) list.get(position);
        // Rows are expected to be JSONObjects, and the stmNam value passes through NullData before
        // it is set.
        holder.warehouse_stmNam.setText(ToastUntil.NullData(jsonObject.get("stmNam")));
        return convertView;
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView warehouse_stmNam;
    }
}
