/*
 * Shows delete reasons as rows that each hold one radio button labelled with the reason text,
 * backed directly by the list passed to the constructor. Item ids are plain positions.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.ebay.flookcore.R;
import com.network.manager.networking.model.DeleteReason;

import java.util.List;

public class DeleteReasonsAdapter extends BaseAdapter {
    private List<DeleteReason> mReasons;
    private Context mContext;
    private class ItemHolder {
        private RadioButton reason;
    }
    public DeleteReasonsAdapter(List<DeleteReason> reasons, Context context) {
        mReasons = reasons;
        mContext = context;
    }
    @Override
    public int getCount() {
        return mReasons.size();
    }
    @Override
    public DeleteReason getItem(int i) {
        return mReasons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Inflates with the parent but without attaching, so the row keeps its layout parameters. The
     * radio button is cached in the tag for recycled rows, and only its text is rebound for
     * position i.
     */
    @Override
    public View getView(int i, View reuseableView, ViewGroup viewGroup) {
        ItemHolder viewHolder;
        if (reuseableView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            reuseableView = inflater.inflate(R.layout.item_delete_reasons, viewGroup, false);
            viewHolder = new ItemHolder();
            viewHolder.reason = (RadioButton) reuseableView.findViewById(R.id.reason_item_delete_reasons);
            reuseableView.setTag(viewHolder);
        } else {
            viewHolder = (ItemHolder) reuseableView.getTag();
        }
        DeleteReason reasonDelete = getItem(i);
        viewHolder.reason.setText(reasonDelete.getReason());
        return reuseableView;
    }
}
