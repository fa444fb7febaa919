/*
 * Button subclass that adds nothing; it only has the constructor used when inflating layouts.
 */
package com.talrilix.kuaikao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
