/*
 * AppCompatTextView subclass with the three usual view constructors, each handing its arguments
 * unchanged to the superclass, so layouts can inflate it with or without a style attribute.
 */
package com.velverel.livevideochat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in its dialog layouts.
 */
public class VTextView extends AppCompatTextView {

    public VTextView(Context context) {
        super(context);
    }

    public VTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
