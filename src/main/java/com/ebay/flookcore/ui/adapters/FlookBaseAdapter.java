/*
 * Gives array adapters one place to apply the app font. getView asks the subclass for its row
 * through getViewFonted, then runs FontHelper over the returned view and its children before
 * handing it to the list.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ebay.flookcore.ui.utils.FontHelper;

import java.util.List;

public abstract class FlookBaseAdapter<T> extends ArrayAdapter<T> {
    public FlookBaseAdapter(Context context, int resource) {
        super(context, resource);
    }

    public FlookBaseAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public FlookBaseAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = getViewFonted(position, convertView, parent);
        FontHelper.changeFontRecursive(getContext(), v);
        return v;
    }

    /**
     * Subclasses build or rebind the row here; the font is applied afterwards.
     */
    public abstract View getViewFonted(int position, View convertView, ViewGroup parent);
}
