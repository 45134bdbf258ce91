/*
 * Shows a JSONArray of goods rows in a ListView, each with read-only labels, an editable
 * actual-count box and a delete button, and writes edits straight back into the row's JSONObject.
 * The constructor keeps the caller's array itself, so deletions and edits land in that same array.
 * getView binds a recycled row and moves the box's TextWatcher from the old row to the new one
 * through the EditText's tag. mCurrentTouchedIndex is set by OnEditTextTouched when the finger
 * lifts and is shifted on delete, so getView can give focus back to the box being typed in after
 * the list redraws.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GoodListAdapterForAdd extends BaseAdapter {
    private Context context;
    private JSONArray list;
    /**
     * Position of the row whose count box was last touched, or -1 for none; getView focuses only
     * that row's box.
     */
    int mCurrentTouchedIndex = -1;

    public GoodListAdapterForAdd(JSONArray list,Context context) {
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
        // Ids are plain positions, so after a delete every later row's id drops by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the ListView has no view to reuse; the holder goes into the
        // view's tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.databos_good_list_item_for_add, null);
            holder = new ViewHolder();
            holder.mGoodLIstItemNameDataTV=(TextView)convertView.findViewById(R.id.data_good_name_data);
            holder.mGoodLIstItemGoodCodeDataTV=(TextView)convertView.findViewById(R.id.databos_good_code_data);
            holder.mGoodLIstItemTiaoMaDataTV=(TextView)convertView.findViewById(R.id.databos_good_tiaoMa_data);
            holder.mGoodLIstItemFeileiDataTV=(TextView)convertView.findViewById(R.id.data_good_fenlei_data);
            holder.stocktaking_detail_accountNumber=(TextView)convertView.findViewById(R.id.stocktaking_detail_accountNumber);
            holder.stocktaking_detail_batch=(TextView)convertView.findViewById(R.id.stocktaking_detail_batch);
            holder.stocktaking_detail_actualNumber=(EditText)convertView.findViewById(R.id.stocktaking_detail_actualNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The touch listener is replaced on every bind because a reused box may now show a
        // different position.
        holder.stocktaking_detail_actualNumber.setOnTouchListener(new OnEditTextTouched(position));
        // The tag holds the watcher added at the previous bind; it must come off before setText
        // below, or filling in this row's count would be written into the row the view showed
        // before.
        if (holder.stocktaking_detail_actualNumber.getTag() instanceof TextWatcher)
        {
            holder.stocktaking_detail_actualNumber.removeTextChangedListener((TextWatcher) holder.stocktaking_detail_actualNumber.getTag());
        }
        final JSONObject jsonObj = (JSONObject) list.get(position);
        holder.mGoodLIstItemNameDataTV.setText("商品名称："+ ToastUntil.NullData(jsonObj.get("goodName")));
        holder.mGoodLIstItemGoodCodeDataTV.setText("商品编码："+ToastUntil.NullData(jsonObj.get("goodCode")));
        holder.mGoodLIstItemTiaoMaDataTV.setText("商品条码："+ToastUntil.NullData(jsonObj.get("tiaoMa")));
        holder.mGoodLIstItemFeileiDataTV.setText("所属分类："+ToastUntil.NullData(jsonObj.get("sortName")));
        // accountNumber and actualNumber must be present in every row, since toString is called on
        // them directly.
        holder.stocktaking_detail_accountNumber.setText("账面库存："+ToastUntil.subZeroAndDot(jsonObj.get("accountNumber").toString()));
        holder.stocktaking_detail_batch.setText("商品批号："+ToastUntil.NullData(jsonObj.get("batch")));
        holder.stocktaking_detail_actualNumber.setText(ToastUntil.subZeroAndDot(jsonObj.get("actualNumber").toString()));
        holder.delete = convertView.findViewById(R.id.delete_button);
        // The click only asks for confirmation; the positive button removes the row and the
        // negative one just closes the dialog.
        holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // 设置参数
                    builder.setTitle("温馨提示 ！").setIcon(
                    android.R.drawable.ic_dialog_alert).
                     setMessage("是否删除当前数据").
                     setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // This removes by the position captured when the row was bound, then
                            // redraws the list so later rows shift up, the touched box with them.
                            list.remove(position);
                            // Example: with box 5 touched, deleting row 2 moves the index to 4 so
                            // the same item keeps focus, deleting row 5 clears it to -1, and
                            // deleting row 7 leaves it at 5.
                            if (mCurrentTouchedIndex == position) mCurrentTouchedIndex = -1;
                            else if (mCurrentTouchedIndex > position) mCurrentTouchedIndex--;
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
             }
        });
        // The watcher captures this bind's jsonObj, so it writes to the row now shown; an emptied
        // box stores an empty string in actualNumber rather than removing the key.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {

                if (TextUtils.isEmpty(s)) {
                    jsonObj.put("actualNumber","");
                } else {
                    jsonObj.put("actualNumber",s.toString());
                }
            }
        };

        // Added only after setText above, so binding the row writes nothing back into the JSON.
        holder.stocktaking_detail_actualNumber.addTextChangedListener(watcher);

        // 保存自定义的OnTextChangedListener
        holder.stocktaking_detail_actualNumber.setTag(watcher);
        // Focus is cleared first because a reused view may still hold focus from a row it showed
        // earlier; only the touched row takes it back, with the cursor placed after the last
        // character.
        holder.stocktaking_detail_actualNumber.clearFocus();
        if (position == mCurrentTouchedIndex) {
            holder.stocktaking_detail_actualNumber.requestFocus();
            holder.stocktaking_detail_actualNumber.setSelection(holder.stocktaking_detail_actualNumber.getText().length());
        }
        return convertView;


    }

    /**
     * Returning false from onTouch lets the EditText still handle the touch and take focus, while
     * the position is recorded only on ACTION_UP.
     */
    private class OnEditTextTouched implements View.OnTouchListener {
        // 编辑框在listView里位置
        private int position;

        public OnEditTextTouched(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 保存当前被编辑的EditText的position
                mCurrentTouchedIndex = this.position;
            }
            return false;
        }
    }

    /**
     * Holds one row's child views, found once at inflation and reused on every later bind of that
     * view.
     */
    static class ViewHolder {
        TextView mGoodLIstItemNameDataTV;
        TextView mGoodLIstItemGoodCodeDataTV;
        TextView mGoodLIstItemTiaoMaDataTV;
        TextView mGoodLIstItemFeileiDataTV;

        TextView stocktaking_detail_accountNumber;
        TextView stocktaking_detail_batch;
        EditText stocktaking_detail_actualNumber;
        View delete;
        ImageView image;
    }
}
