/*
 * Plain SwipeRefreshLayout subclass offering only the (Context, AttributeSet) constructor that
 * layout inflation calls.
 */
package com.garlevel.entregador.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
