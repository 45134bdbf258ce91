/*
 * Binds a JSONArray of business-statement items to rows showing item code, name and sum, colouring
 * the sum by itemType and the row background by level. getView caches the three TextViews in a
 * ViewHolder but looks up the background RelativeLayout on every bind. DataColor and
 * backgroundColor map the string form of itemType and level to hex colour strings, which
 * Color.parseColor turns into colour ints.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class BusinessStateAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    /**
     * The array is held by reference; a null array makes getCount throw.
     */
    public BusinessStateAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position, not an item code.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusinessStateAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_business_list, null);
            holder = new BusinessStateAdapter.ViewHolder();
            holder.business_list_itemCode=convertView.findViewById(R.id.business_list_itemCode);
           holder.business_list_itemName=convertView.findViewById(R.id.business_list_itemName);
           holder.business_list_sumMoney=convertView.findViewById(R.id.business_list_sumMoney);
            convertView.setTag(holder);
        } else {
            holder = (BusinessStateAdapter.ViewHolder)convertView.getTag();
        }

        JSONObject jsonObject = (JSONObject) list.get(position);
        // itemCode and itemName go through NullData, but sumMoney, itemType and level are read
        // with toString, so each of those three must be present.
        holder.business_list_itemCode.setText(ToastUntil.NullData(jsonObject.get("itemCode")));
        holder.business_list_itemName.setText(ToastUntil.NullData(jsonObject.get("itemName")));
        holder.business_list_sumMoney.setText(ToastUntil.subZeroAndDot(jsonObject.get("sumMoney").toString()));
         holder.business_list_sumMoney.setTextColor(Color.parseColor(DataColor(jsonObject.get("itemType").toString())));
        // The background is set on every bind, so a recycled row that last showed a level "1" item
        // does not keep its blue-grey when it shows another level.
        RelativeLayout relativeLayout=convertView.findViewById(R.id.business_list);
        relativeLayout.setBackgroundColor(Color.parseColor(backgroundColor(jsonObject.get("level").toString())));
        return convertView;
    }

    /**
     * 改变数字的显示颜色
     */
    private  String DataColor(String data){
        String colorData;

        // "1" and any value not listed give red #e31f1f, while "2" and "3" give green #006022.
        // Matching is exact on strings: a JSON number 1 turns into "1" and matches, but "1.0"
        // falls to the default red.
        if(data.equals("1")){
            colorData="#e31f1f";
        }
        else if(data.equals("2")||data.equals("3")){
            colorData="#006022";
        }
        else{
            colorData="#e31f1f";
        }

        return colorData;
    }
    /**
     * Level "1" gives #9AC0CD and anything else gives white #FFFFFF; the match is exact, so " 1"
     * or "01" gets white.
     */
    public  String backgroundColor(String data){
        String background;
        if(data.equals("1")){
            background="#9AC0CD";
        }
        else {
            background="#FFFFFF";
        }
          return  background;
    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
       TextView business_list_itemCode;
       TextView business_list_itemName;
       TextView business_list_sumMoney;
    }
}
