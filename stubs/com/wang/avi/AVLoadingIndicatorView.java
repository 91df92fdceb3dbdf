/*
 * Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a plain
 * indeterminate spinner that shows that it is loading until hide().
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(String indicator) {
        // One spinner serves every indicator's name, and null.
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
