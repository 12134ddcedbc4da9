/*
 * Feeds an expandable list of categories: each top-level Category is a group, and its
 * sub-categories are found by looking up the group object in the child map. Group rows get a
 * per-category background color and an icon, and when expanded they also get a bold label and a
 * collapse indicator. Child rows get an icon, a word-capitalized name and a marker shown only when
 * the sub-category has children of its own. Both row kinds reuse recycled views through small
 * holder classes stored as view tags, and both re-apply the app font on every bind. Data arrives
 * through the first constructor, or later through addData, which refreshes the list.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.utils.CategoriesUtils;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.network.manager.networking.model.Category;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class CategoriesViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Category> listDataHeader;
    /**
     * Maps each group Category to its sub-categories; getChild and getChildrenCount key it with
     * the exact objects held in listDataHeader, so every header needs an entry here.
     */
    private HashMap<Category, List<Category>> listDataChild;

    public CategoriesViewAdapter(Context context, List<Category> listDataHeader,
                                 HashMap<Category, List<Category>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    /**
     * Leaves both lists null; getGroupCount then reports 0 until addData supplies data.
     */
    public CategoriesViewAdapter(Context context) {
        this.context = context;
    }
    /**
     * Resolves the group by position, then indexes into that group's child list, so childPosititon
     * must be below getChildrenCount for the same group.
     */
    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosititon))
                .get(childPosititon);
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        final Category childCategory = (Category) getChild(groupPosition, childPosition);
        ChildViewHolder childViewHolder;
        // A fresh row is inflated and its views cached in a holder only when there is nothing to
        // recycle; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_item_group_categories, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.label = (TextView) convertView.findViewById(R.id.tx_sub_category);
            childViewHolder.icon = (ImageView) convertView.findViewById(R.id.sub_category_image);
            childViewHolder.hasChilds = (ImageView) convertView.findViewById(R.id.sub_category_has_childs);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        childViewHolder.icon.setImageResource(CategoriesUtils.getIconCategory(childCategory.getCategoryId()));
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
        // "cars and vans" becomes "Cars And Vans".
        childViewHolder.label.setText(WordUtils.capitalize(childCategory.getCategoryName()));
        // Both branches set visibility because a recycled row may still show the marker from its
        // previous category.
        if(childCategory.getChildCount() > 0)
        {
            childViewHolder.hasChilds.setVisibility(View.VISIBLE);
        }
        else
        {
            childViewHolder.hasChilds.setVisibility(View.GONE);
        }
        // Fonts are re-applied to the whole row on each bind, whether the row is new or recycled.
        FontHelper.changeFontRecursive(context, convertView);
        return convertView;
    }

    private void setBackground(int background, ImageView backImage) {
        backImage.setBackgroundResource(background);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Guards against the null list left by the context-only constructor.
        return (listDataHeader == null || listDataHeader.isEmpty()) ? 0
                : (this.listDataHeader.size());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
       Category headerCategory = (Category) getGroup(groupPosition);
       TitleViewHolder titleViewHolder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_group_categories, null);
            titleViewHolder = new TitleViewHolder();
            titleViewHolder.icon = (ImageView) convertView.findViewById(R.id.header_category_image);
            titleViewHolder.label = (TextView) convertView.findViewById(R.id.lb_list_header);
            titleViewHolder.background = (LinearLayout) convertView.findViewById(R.id.header_category_background);
            titleViewHolder.stateIndicator = (ImageView) convertView.findViewById(R.id.header_category_state_indicator);
            convertView.setTag(titleViewHolder);
        } else {
            titleViewHolder = (TitleViewHolder) convertView.getTag();
        }
        // Categories without a mapped color get 0, which as an ARGB color is fully transparent.
        titleViewHolder.background.setBackgroundColor(getColorForCategory(headerCategory));
        titleViewHolder.label.setText(headerCategory.getCategoryName());
        // Each branch sets the icon, typeface and indicator so a recycled header never keeps the
        // other state; collapsing passes a null typeface with NORMAL, which drops the bold face
        // set when expanded.
        if(isExpanded)
        {
            titleViewHolder.icon.setImageResource(CategoriesUtils.getExpandedIconCategory(headerCategory.getCategoryId()));
            titleViewHolder.label.setTypeface(titleViewHolder.label.getTypeface(), Typeface.BOLD);
            titleViewHolder.stateIndicator.setBackgroundResource(R.drawable.icon_section_collapse);
        }
        else
        {
            titleViewHolder.icon.setImageResource(CategoriesUtils.getIconCategory(headerCategory.getCategoryId()));
            titleViewHolder.label.setTypeface(null, Typeface.NORMAL);
            titleViewHolder.stateIndicator.setBackgroundResource(R.drawable.icon_section_expand);
        }
        FontHelper.changeFontRecursive(context, convertView);
        return convertView;
    }

    /**
     * Picks a color resource from the numeric category id: only ids 10, 27, 34 and 112 have a
     * color, and every other id returns 0. Each call also logs the category name and id.
     */
    private int getColorForCategory(Category headerCategory) {
        int colorCategory = 0;
        Logger.info("category "+headerCategory.getCategoryName()+" "+headerCategory.getCategoryId() );
        // Top-level category ids
        switch (Integer.valueOf(headerCategory.getCategoryId()))
        {
            case 10:
                colorCategory = context.getResources().getColor(R.color.category_buy_and_sell);
                break;
            case 27:
                colorCategory = context.getResources().getColor(R.color.category_cars_and_vehicles);
                break;
            case 34:
                colorCategory = context.getResources().getColor(R.color.category_real_state);
                break;
            case 112:
                colorCategory = context.getResources().getColor(R.color.category_pets);
                break;
        }
        return colorCategory;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces both data sets and notifies observers so the list rebuilds; the map must hold an
     * entry for every header.
     */
    public void addData(List<Category> listDataHeader, HashMap<Category, List<Category>> listChildData)
    {
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Holds the group row's views, found once at inflation and reused when the row is recycled.
     */
    private class TitleViewHolder {
        private ImageView icon;
        private TextView label;
        private LinearLayout background;
        private ImageView stateIndicator;
    }

    /**
     * Holds the child row's views, including the marker that shows whether the sub-category has
     * children.
     */
    private class ChildViewHolder {
        private ImageView icon;
        private TextView label;
        private ImageView hasChilds;
    }

}
