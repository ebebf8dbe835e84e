/*
 * Stand-in for the loading indicator library, which no registry here serves: a plain spinning
 * ProgressBar that takes the style name and draws every style alike.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    String indicator;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }
}
