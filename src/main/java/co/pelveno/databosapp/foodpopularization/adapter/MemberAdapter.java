/*
 * Shows member records from a JSONArray as list rows of labelled fields: name, level, card number,
 * birthday, phone, remaining points, stored balance and spending. getView reuses row views through
 * a ViewHolder kept in the view tag. JiNameData and birthData supply fallback text when the level
 * or birthday is null.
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

public class MemberAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;

    public MemberAdapter(JSONArray list,Context context) {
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
        // Ids are simply positions in the array.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only when the ListView has no view to reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_member_list, null);
            holder = new ViewHolder();
            holder.member_huiyuanName=(TextView)convertView.findViewById(R.id.member_huiyuanName);
            holder.member_dengJiName=(TextView)convertView.findViewById(R.id.member_dengJiName);
            holder.member_cardNumber=(TextView)convertView.findViewById(R.id.member_cardNumber);
            holder.member_birth=(TextView)convertView.findViewById(R.id.member_birth);
            holder.member_mobile=(TextView)convertView.findViewById(R.id.member_mobile);
            holder.member_jiFenYu=(TextView)convertView.findViewById(R.id.member_jiFenYu);
            holder.member_chuZhiYu=(TextView)convertView.findViewById(R.id.member_chuZhiYu);
            holder.member_xiaoFeiJine=(TextView)convertView.findViewById(R.id.member_xiaoFeiJine);
            // These two red colours are set once at inflation, since every row uses the same one
            // and the setting stays on the view through reuse.
            holder.member_chuZhiYu.setTextColor(Color.parseColor("#e81729"));
            holder.member_xiaoFeiJine.setTextColor(Color.parseColor("#e81729"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObj = (JSONObject) list.get(position);
        holder.member_huiyuanName.setText("会员名称："+ToastUntil.NullData(jsonObj.get("huiyuanName")));
        // The level has no label prefix; JiNameData gives the whole text, including the
        // missing-level message.
        holder.member_dengJiName.setText(JiNameData(jsonObj.get("dengJiName")));
        holder.member_cardNumber.setText("会员卡号："+ToastUntil.NullData(jsonObj.get("cardNumber")));
        holder.member_birth.setText("会员生日："+birthData(jsonObj.get("birth")));
        holder.member_mobile.setText("会员手机："+ToastUntil.NullData(jsonObj.get("mobile")));
        // jiFenYu, chuZhiYu and xiaoFeiJine must be present in every row, since toString is called
        // on them before ToastUntil.subZeroAndDot.
        holder.member_jiFenYu.setText("剩余积分："+ToastUntil.subZeroAndDot(jsonObj.get("jiFenYu").toString()));
        holder.member_chuZhiYu.setText("储存余额："+ToastUntil.subZeroAndDot(jsonObj.get("chuZhiYu").toString()));
        holder.member_xiaoFeiJine.setText("消费金额："+ToastUntil.subZeroAndDot(jsonObj.get("xiaoFeiJine").toString()));

        // Applied on every bind, so the level always shows in the same blue whatever the reused
        // view held.
        holder.member_dengJiName.setTextColor(Color.parseColor("#1874CD"));

        return convertView;
    }

    static class ViewHolder {
        TextView member_huiyuanName;
        TextView member_dengJiName;
        TextView member_cardNumber;
        TextView member_birth;
        TextView member_mobile;
        TextView member_jiFenYu;
        TextView member_chuZhiYu;
        TextView member_xiaoFeiJine;
    }

    /**
     * Returns the level's toString, or the 'member level not set' message when the value is null;
     * an empty string passes through unchanged.
     */
    public String JiNameData(Object o){
        if(o==null){
            return "未设置会员等级";
        }else{
            return o.toString();
        }


    }

    /**
     * Same pattern for the birthday: null gives the 'not entered' text, anything else its
     * toString.
     */
    public String birthData(Object o){
        if(o==null){
            return "未录入";
        }else{
            return o.toString();
        }
    }
}
