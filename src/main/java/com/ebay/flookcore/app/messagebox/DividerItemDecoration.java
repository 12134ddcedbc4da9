package com.ebay.flookcore.app.messagebox;

import android.content.Context;

/**
 * The list divider between the rows of the chat lists: the support library's decoration, which
 * draws the theme's android:listDivider for the given orientation (1 = vertical).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
