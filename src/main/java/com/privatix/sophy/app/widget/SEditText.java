/*
 * An EditText that reads the typeface attribute from the STextView styleable. When that attribute
 * is present, it applies the Typeface that STypeFaceProvider maps from its value. setFont can be
 * called later to change the font the same way.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.util.STypeFaceProvider;

public class SEditText extends EditText {
    public SEditText(Context context) {
        this(context, null);
    }

    public SEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.STextView);
        // STextView's typeface holds the font. The default -1 when the attribute is absent leaves
        // the default typeface.
        int font = a.getInt(R.styleable.STextView_typeface, -1);
        if (font != -1) {
            setFont(font);
        }
        a.recycle();
    }

    /**
     * Two steps: the raw attribute value is mapped to a font name, then the name is mapped to a
     * Typeface.
     */
    public void setFont(int fontNameRawValue) {
        Typeface tf = STypeFaceProvider.getTypeFace(STypeFaceProvider.getFontNameForValue(fontNameRawValue));
        setTypeface(tf);
    }
}
