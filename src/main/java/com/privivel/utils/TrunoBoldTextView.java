/*
 * A text view that applies a single bold font in every constructor, so views built from layouts
 * and views built in code show the same typeface.
 */
package com.privivel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TrunoBoldTextView extends AppCompatTextView {

    public TrunoBoldTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public TrunoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TrunoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * The font is looked up through FontCache by file name with the given context, then set after
     * the base view has read its attributes.
     */
    private void applyFont(Context context) {
        setTypeface(FontCache.getTypeface("truenobd.otf", context));
    }
}
