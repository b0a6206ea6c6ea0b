package com.privatix.sophy.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.util.STypeFaceProvider;

public class SButton extends Button {

    public SButton(Context context) {
        this(context, null);
    }

    public SButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
        setClickable(true);
        // Reads the same STextView attributes as the text views; typeface holds the font value, and
        // the default -1 keeps the default typeface. The TypedArray must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.STextView);
        int font = a.getInt(R.styleable.STextView_typeface, -1);
        if (font != -1) {
            setFont(font);
        }
        a.recycle();
    }

    public void setFont(int fontNameRawValue) {
        Typeface tf = STypeFaceProvider.getTypeFace(STypeFaceProvider.getFontNameForValue(fontNameRawValue));
        setTypeface(tf);
    }

}
