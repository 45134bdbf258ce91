/*
 * Binds a JSONArray of goods records to list rows showing name, code, barcode, category and stock,
 * each after a fixed Chinese label. Views are reused through a ViewHolder kept in the row's tag,
 * so the five findViewById lookups run only when a row is first inflated. The four text fields go
 * through ToastUntil.NullData, while the stock value is read with toString and passed to
 * ToastUntil.subZeroAndDot.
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

public class GoodListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;

    /**
     * The array is held by reference; a null array makes getCount throw.
     */
    public GoodListAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position, not the goods code.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the row is inflated without parent layout params.
            convertView = View.inflate(context, R.layout.databos_good_list, null);
            holder = new ViewHolder();

            holder.mGoodLIstItemNameDataTV=(TextView) convertView.findViewById(R.id.data_good_name_data);
            holder.mGoodLIstItemGoodCodeDataTV=(TextView) convertView.findViewById(R.id.databos_good_code_data);
            holder.mGoodLIstItemTiaoMaDataTV=(TextView) convertView.findViewById(R.id.databos_good_tiaoMa_data);
            holder.mGoodLIstItemFeileiDataTV=(TextView) convertView.findViewById(R.id.data_good_fenlei_data);
            holder.stocktaking_detail_accountNumber=(TextView) convertView.findViewById(R.id.stocktaking_detail_accountNumber);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSONObject; of its fields, only accountNumber must be present,
        // since it alone is read with toString.
        JSONObject jsonObject = (JSONObject) list.get(position);

        holder.mGoodLIstItemNameDataTV.setText("商品名称："+ToastUntil.NullData(jsonObject.get("goodName")));
        holder.mGoodLIstItemGoodCodeDataTV.setText("商品编码："+ToastUntil.NullData(jsonObject.get("goodCode")));
        holder.mGoodLIstItemTiaoMaDataTV.setText("商品条码："+ToastUntil.NullData(jsonObject.get("tiaoMa")));
        holder.mGoodLIstItemFeileiDataTV.setText("所属分类："+ToastUntil.NullData(jsonObject.get("sortName")));
        // The stock goes through subZeroAndDot and is then prefixed with "库存：".
        holder.stocktaking_detail_accountNumber.setText("库存："+ToastUntil.subZeroAndDot(jsonObject.get("accountNumber").toString()));
        // Only the name is recoloured, on every bind; the other four views keep the colours from
        // the layout.
        holder.mGoodLIstItemNameDataTV.setTextColor(Color.parseColor("#FF0000"));//红色


        return convertView;

    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView mGoodLIstItemNameDataTV;
        TextView mGoodLIstItemGoodCodeDataTV;
        TextView mGoodLIstItemTiaoMaDataTV;
        TextView mGoodLIstItemFeileiDataTV;
        TextView stocktaking_detail_accountNumber;

    }
}
