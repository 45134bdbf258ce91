/*
 * A plain LinearLayout subclass with only the two-argument constructor, which is the one layout
 * XML inflation uses.
 */
package co.pelveno.databosapp.foodpopularization.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 标题栏，BaseActivity 通过 findViewById 取得
 */
public class Toolbar extends LinearLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
