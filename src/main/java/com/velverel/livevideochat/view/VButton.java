/*
 * A button view that passes each of its three constructors straight to AppCompatButton and adds no
 * behavior of its own.
 */
package com.velverel.livevideochat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button view, used in its dialog layouts.
 */
public class VButton extends AppCompatButton {

    public VButton(Context context) {
        super(context);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
