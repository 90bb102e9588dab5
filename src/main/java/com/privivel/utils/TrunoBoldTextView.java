package com.privivel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TrunoBoldTextView extends AppCompatTextView {

    public TrunoBoldTextView(Context context) {
        super(context);
        applyGujaratiFont(context);
    }

    public TrunoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGujaratiFont(context);
    }

    public TrunoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyGujaratiFont(context);
    }

    /**
     * Called last in every constructor, so views made in code and views inflated from layouts both
     * end up with this typeface.
     */
    private void applyGujaratiFont(Context context) {
        setTypeface(FontCache.getTypeface("truenobd.otf", context));
    }
}
