/*
 * A text view that sets one fixed font on itself as soon as it is built, whichever constructor the
 * code or the layout inflater calls; each constructor passes its context on to applyFont.
 */
package com.privivel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PtffTextView extends AppCompatTextView {

    public PtffTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public PtffTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public PtffTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Called only after super returns, so the typeface set here overrides any font that XML
     * attributes or the style gave the view during construction.
     */
    private void applyFont(Context context) {
        setTypeface(FontCache.getTypeface("ptf55f.ttf", context));

    }
}
