/*
 * Stand-in for the com.aynal UniversalButton library view: a plain framework Button.
 */
package com.aynal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class UniversalButton extends Button {

    public UniversalButton(Context context) {
        super(context);
    }

    public UniversalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
