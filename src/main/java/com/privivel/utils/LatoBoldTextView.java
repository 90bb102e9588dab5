/*
 * Text view that draws its text in the asset font Lato-Bold.ttf, taken from FontCache so the asset
 * is loaded once and then shared by every such view.
 */
package com.privivel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LatoBoldTextView extends AppCompatTextView {

    public LatoBoldTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public LatoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public LatoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Each constructor calls this after super, so it replaces any typeface that the layout
     * attributes set.
     */
    private void applyFont(Context context) {
        setTypeface(FontCache.getTypeface("Lato-Bold.ttf", context));
    }
}
