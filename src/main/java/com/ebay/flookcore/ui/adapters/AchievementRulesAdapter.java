/*
 * Shows each item as a list row with a name text and a checkbox that is made invisible when the
 * row is inflated and never shown again. Rows are recycled through an ItemHolder kept in the view
 * tag, so view lookups happen only when a row is first inflated.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.views.TextViewFonted;

public class AchievementRulesAdapter extends FlookBaseAdapter<String> {

    private Context context;
    private String[] data = null;

    public AchievementRulesAdapter(Context context, String[] data) {
        super(context, 0);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getViewFonted(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ItemHolder holder;

        if (rowView == null) {
            holder = new ItemHolder();

            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout parameters on the row's root in the
            // layout file are not applied.
            rowView = infalInflater.inflate(R.layout.layout_item_list_view_achievement_rule, null);
            holder.ruleCheckBox = (CheckBox) rowView.findViewById(R.id.achievement_checkBox);
            holder.ruleCheckBox.setVisibility(View.INVISIBLE);
            holder.ruleName = (TextViewFonted) rowView.findViewById(R.id.achievement_rule_name);
            rowView.setTag(holder);
        } else {
            holder = (ItemHolder) rowView.getTag();
        }

        // The text comes from getItem in the base adapter.
        String rule = getItem(position);
        holder.ruleName.setText(rule);

        return rowView;
    }

    private class ItemHolder {
        private CheckBox ruleCheckBox;
        private TextViewFonted ruleName;
    }
}
