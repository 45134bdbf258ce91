/*
 * Binds a JSONArray of employee records to list rows showing name, number and department after
 * fixed Chinese labels. getView inflates the row layout only when no recycled view is offered,
 * keeps the three TextViews in a ViewHolder set as the view's tag, and then sets text and colours
 * on every bind.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Employee Adapter
 */
public class EmployeeAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;

    /**
     * The array is held by reference; a null array makes getCount throw.
     */
    public EmployeeAdapter(JSONArray list,Context context){//构造函数，后台数组，和this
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
        // The id is the position, not the employee number.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_employee_list, null);
            holder = new ViewHolder();
            holder.mEmployeeNameTV = (TextView) convertView.findViewById(R.id.employee_name);
            holder.mEmployeeNumberTV = (TextView) convertView.findViewById(R.id.employee_number);
            holder.mEmployeeDepartmentTV = (TextView) convertView.findViewById(R.id.employee_department);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSONObject containing employeeName, employeeNumber and
        // departmentName; all three are read with toString, so a missing key throws
        // NullPointerException.
        JSONObject jsonObject = (JSONObject) list.get(position);
        holder.mEmployeeNameTV.setText("员工姓名："+ jsonObject.get("employeeName").toString());
        holder.mEmployeeNumberTV.setText("员工编号："+jsonObject.get("employeeNumber").toString());
        holder.mEmployeeDepartmentTV.setText("所属部门："+jsonObject.get("departmentName").toString());

        // Colours are set on every bind: the number is in #f66251 and the name and department are
        // in grey #7b7c79, so a recycled row always shows the same scheme.
        holder.mEmployeeNameTV.setTextColor(Color.parseColor("#7b7c79"));
        holder.mEmployeeNumberTV.setTextColor(Color.parseColor("#f66251"));//红色
        holder.mEmployeeDepartmentTV.setTextColor(Color.parseColor("#7b7c79"));
        return convertView;

    }
    //复用holder，减少findViewById时间
    static class ViewHolder {
        TextView mEmployeeNameTV;
        TextView mEmployeeNumberTV;
        TextView mEmployeeDepartmentTV;
    }
}
