/*
 * A TextView whose three constructors each call init, which sets a typeface loaded from the asset
 * iconfont.ttf, so any glyph placed in its text is drawn from that font.
 */
package co.pelveno.databosapp.foodpopularization.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用 assets 中图标字体的 TextView，R.string.icon_* 为其字形
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A new Typeface is created from the asset for every view constructed, not shared between
        // instances.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
    }
}
