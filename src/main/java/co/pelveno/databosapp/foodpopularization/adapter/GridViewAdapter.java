/*
 * Renders the home grid: each GridItem becomes a cell with an icon-font glyph and a title, built
 * from the layout resource passed to the constructor. The same list goes to ArrayAdapter and to
 * mGridData, so the count from the superclass and the lookups in getView agree. Cells are recycled
 * through a ViewHolder stored in the view's tag.
 */
package co.pelveno.databosapp.foodpopularization.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.GridItem;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;

import java.util.ArrayList;

/**
 * 首页九宫格：图标字形和标题
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {

    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData;

    public GridViewAdapter(Context context, int resource, ArrayList<GridItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.layoutResourceId = resource;
        this.mGridData = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, layoutResourceId, null);
            holder = new ViewHolder();
            holder.icon = (IconFontTextView) convertView.findViewById(R.id.grid_icon);
            holder.title = (TextView) convertView.findViewById(R.id.grid_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GridItem item = mGridData.get(position);
        // tb is a string resource id, so the glyph text is looked up from resources rather than
        // stored in the item.
        holder.icon.setText(mContext.getString(item.tb));
        holder.title.setText(item.getTitle());
        return convertView;
    }

    static class ViewHolder {
        IconFontTextView icon;
        TextView title;
    }
}
