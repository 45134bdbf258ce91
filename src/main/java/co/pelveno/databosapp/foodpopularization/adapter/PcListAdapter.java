/*
 * Lists batch rows from a JSONArray, each with book stock, batch number, an editable actual count
 * and a select checkbox whose state lives in the row's isselect key. Listeners that write back to
 * the row are attached only when getView builds a new view, and they keep the position of that
 * build. Touching the count box ticks the row's checkbox, so editing a batch also marks it
 * selected. hasPici, set from outside, shows or hides every checkbox.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class PcListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;
    /**
     * Looked up by position in getView; a view found here is reused as it is, otherwise a new one
     * is built.
     */
    HashMap<Integer,View> lmap = new HashMap<Integer,View>();
    /**
     * Read only inside getView, so a change shows only after the list redraws.
     */
    public boolean hasPici;

    public PcListAdapter(JSONArray list, Context context) {
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        View view = null;
        ViewHolder holder = null;
        // The view the ListView passes in is not used; reuse comes only from lmap.
        if (lmap.get(position) == null) {
            //创建新的视图
            view = View.inflate(context, R.layout.databos_good_list_pc, null);
            holder = new ViewHolder(view);
            // When setChecked below changes the box, this also fires and stores the value just
            // read, so binding leaves isselect unchanged.
            holder.good_item_for_pc_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    JSONObject jsonObject = (JSONObject) list.get(position);
                    jsonObject.put("isselect", b);
                }
            });
            holder.stocktaking_detail_actualNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Runs on each keystroke and also for the setText during binding, writing the
                    // shown text back into actualNumber.
                    JSONObject jsonObj = (JSONObject) getItem(position);
                    jsonObj.put("actualNumber", s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            view.setTag(holder);
        }else{
            view = lmap.get(position);
            holder = (ViewHolder)view.getTag();
        }
        //为各个控件赋值
        final ViewHolder finalHolder = holder;
        // Set on every bind; any touch on the count box ticks this row's checkbox, and returning
        // false lets the box still take the touch and focus.
        holder.stocktaking_detail_actualNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.stocktaking_detail_actualNumber) {
                    finalHolder.good_item_for_pc_checkbox.setChecked(true);
                }
                return false;
            }
        });
        JSONObject jsonObj = (JSONObject) list.get(position);
        holder.stocktaking_detail_accountNumber.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObj.get("accountNumber"))));
        holder.stocktaking_detail_batch.setText(ToastUntil.NullData(jsonObj.get("batch")));
        holder.stocktaking_detail_actualNumber.setText(ToastUntil.subZeroAndDot(ToastUntil.NullData(jsonObj.get("actualNumber"))));
        // Every row needs isselect as a Boolean, since a missing value cannot be unboxed here.
        holder.good_item_for_pc_checkbox.setChecked((Boolean) jsonObj.get("isselect"));
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows line up the same whether
        // or not batches are shown.
        holder.good_item_for_pc_checkbox.setVisibility(hasPici ? View.VISIBLE : View.INVISIBLE);
        return view;


    }



    public void onClick(View v) {

    }

    /**
     * 长按
     */
    public boolean onLongClick(View v) {
        // Returning true reports the long press as handled.
        return true;
    }

    static class ViewHolder {
        TextView stocktaking_detail_accountNumber;
        TextView stocktaking_detail_batch;
        EditText stocktaking_detail_actualNumber;
        CheckBox good_item_for_pc_checkbox;

        /**
         * Finds the four child views once, when the row view is built.
         */
        public ViewHolder(View v)
        {
            stocktaking_detail_batch=(TextView)v.findViewById(R.id.stocktaking_detail_batch);
            stocktaking_detail_accountNumber=(TextView)v.findViewById(R.id.stocktaking_detail_accountNumber);
            stocktaking_detail_actualNumber=(EditText)v.findViewById(R.id.stocktaking_detail_actualNumber);
            good_item_for_pc_checkbox=(CheckBox)v.findViewById(R.id.good_item_for_pc_checkbox);
        }
    }
}
