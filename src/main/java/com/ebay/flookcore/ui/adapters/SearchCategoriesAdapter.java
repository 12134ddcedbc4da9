/*
 * Feeds an expandable list of search categories whose groups run in a fixed order: recent
 * categories first, then a synthetic "view all ads" entry, then the categories passed in.
 * firstCategoryPosition marks where the recent block ends, and group views, child counts and the
 * header colour and icon lookups all measure positions against it. Each ordinary group expands
 * into its child list from listDataChild, led by an extra "all" row at child position 0, so child
 * positions are shifted by one when read. Recent and "view all ads" groups never expand.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.utils.CategoriesUtils;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.network.manager.networking.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class SearchCategoriesAdapter extends BaseExpandableListAdapter
{
	/**
	 * Flat group list shared with the caller: the constructor inserts into the list it is given
	 * rather than into a copy.
	 */
	private List<Category>					categories		= null;
	/**
	 * Private copy of the recent categories; its size decides where the ordinary groups start.
	 */
	private List<Category>					mRecentCategories;

	/**
	 * Child lists keyed by the group Category objects held in categories; a shallow copy of the
	 * map passed in.
	 */
	private HashMap<Category, List<Category>> listDataChild		    = null;

	private Context							context		    		= null;

	/**
	 * When false, the "recent" and "browse" section headers above groups are never shown.
	 */
	private boolean							showHeaders				= true;

	/**
	 * Index of the first non-recent group, the "view all ads" entry, which equals the number of
	 * recent categories.
	 */
	private int								firstCategoryPosition	= 0;

	private int[]							mHeaderCategoriesImage	= new int[] { R.drawable.buyandsell_black, R.drawable.carsvehicles_black, R.drawable.pets_black,
																			R.drawable.realestate_black, R.drawable.pets_black,
																			R.drawable.realestate_black, R.drawable.carsvehicles_black };

	/**
	 * Indexed by group position minus firstCategoryPosition, so offset 0 is the "view all ads"
	 * group and offsets 1 to 4 are the next four groups; with five entries, the offset must stay
	 * within 0 to 4.
	 */
	private int[]							mExpandedHeaderCategoryImage	= new int[] {	R.drawable.icon_browse_all_catgs_white_60,
																						R.drawable.icon_catcol_hl_buy_sell_white,
																						R.drawable.icon_catcol_hl_cars_vehicles_white,
																						R.drawable.icon_catcol_hl_pets_white,
																						R.drawable.icon_catcol_hl_real_estate_white
																		  };
	/**
	 * Collapsed counterpart of mExpandedHeaderCategoryImage, indexed the same way.
	 */
	private int[]							mHeaderCategoryImage	= new int[] { 	R.drawable.icon_browse_all_catgs_white_60,
																			R.drawable.icon_catcol_hl_buy_sell_white_60,
																			R.drawable.icon_catcol_hl_cars_vehicles_white_60,
																			R.drawable.icon_catcol_hl_pets_white_60,
																			R.drawable.icon_catcol_hl_real_estate_white_60
																		  };

	/**
	 * Builds the group order in place. The "view all ads" entry goes to index 0 first, then each
	 * recent category is also inserted at index 0, pushing the earlier ones down. With recent [A,
	 * B] and categories [X, Y], the result is [B, A, view all, X, Y] and firstCategoryPosition is
	 * 2.
	 */
	public SearchCategoriesAdapter(final Context context, final ArrayList<Category> categories, final List<Category> recentCategories, final HashMap<Category, List<Category>> listChildData,
			final boolean showHeaders)
	{
		super();
		this.context = context;
		this.categories = categories;
		this.showHeaders = showHeaders;

		final Category allCategory = new Category();
		allCategory.setCategoryName(context.getString(R.string.view_all_ads));
		allCategory.setChildCount(0);
		this.categories.add(0, allCategory);

		this.mRecentCategories = new ArrayList<Category>(recentCategories);
		this.firstCategoryPosition = mRecentCategories.size();

		if (recentCategories != null)
		{
			for (final Category category : recentCategories)
			{
				this.categories.add(0, category);
			}
		}

		this.listDataChild = new HashMap<Category, List<Category>>(listChildData);
	}

	/**
	 * Recomputes firstCategoryPosition from mRecentCategories before the list redraws, so the
	 * recent/ordinary boundary matches that list.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		if (mRecentCategories != null)
		{
			firstCategoryPosition = mRecentCategories.size();
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * Subtracts one because child position 0 is the synthetic "all" row, so position 1 maps to
	 * index 0 of the group's child list; callers must not pass child position 0.
	 */
	public Category getChildCategory(final int groupPosition, final int childPosititon)
	{
		return this.listDataChild.get(this.categories.get(groupPosition)).get((childPosititon - 1));
	}

	/**
	 * Reads mRecentCategories directly by group position, so the result only means something for
	 * positions below firstCategoryPosition.
	 */
	public Category getRecent(final int groupPosition)
	{
		return mRecentCategories != null ? this.mRecentCategories.get((groupPosition)) : null;
	}

	/**
	 * Same lookup as getChildCategory, returned as Object to meet the adapter contract.
	 */
	@Override
	public Object getChild(final int groupPosition, final int childPosititon)
	{
		return this.listDataChild.get(this.categories.get(groupPosition)).get((childPosititon - 1));
	}

	/**
	 * Child ids are the position within the group, so they are not unique across groups.
	 */
	@Override
	public long getChildId(final int groupPosition, final int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view, final ViewGroup parent)
	{
		// Child position 0 is the "all" row: it has no id and no Category, and its label is the
		// generic "categories_all" string.
		final String categoryId = isThisCategoryAll(childPosition) ? null : ((Category) getChild(groupPosition, childPosition)).getCategoryId();
		final String categoryName = isThisCategoryAll(childPosition) ? context.getString(R.string.categories_all) : ((Category) getChild(groupPosition, childPosition)).getCategoryName();
		final Category category = isThisCategoryAll(childPosition) ? null : ((Category) getChild(groupPosition, childPosition));
		ViewHolder holder;
		// Inflates the row and caches its view lookups only for a new row; recycled rows reuse the
		// holder stored in the tag.
		if (view == null)
		{
			final LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.layout_item_group_categories, null);
			holder = new ViewHolder();
			holder.categoryName = (TextView) view.findViewById(R.id.tx_sub_category);
			holder.indicatorIcon = (ImageView) view.findViewById(R.id.sub_category_image);
			holder.hasChilds = (ImageView) view.findViewById(R.id.sub_category_has_childs);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// The "all" row has no id, so its icon comes from the parent group's name; real children
		// use their own id.
		final int resource = categoryId != null ? CategoriesUtils.getIconCategory(categoryId) : CategoriesUtils.getIconAllForCategory(categories.get(groupPosition).getCategoryName());
		holder.indicatorIcon.setImageResource(resource);
		holder.categoryName.setText(WordUtils.capitalize(categoryName));

		// The has-children marker appears only for a real child that has at least one child of its
		// own; the "all" row always hides it.
		if (category != null && category.getChildCount() > 0)
		{
			holder.hasChilds.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.hasChilds.setVisibility(View.GONE);
		}

		// Applies the app font to the whole row on every bind, recycled rows included.
		FontHelper.changeFontRecursive(context, view);
		return view;
	}
	
	// Child position 0 is the "all" entry of the group
	private boolean isThisCategoryAll(final int childPosition)
	{
		return childPosition == 0;
	}

	/**
	 * A group has no children when it is recent or its name equals the "view all ads" string.
	 * Otherwise the count is its child list plus one for the "all" row, so a group with three
	 * subcategories reports 4.
	 */
	@Override
	public int getChildrenCount(final int groupPosition)
	{

		return isRecentCategory(groupPosition) || categories.get(groupPosition).getCategoryName()
				.equals(context.getResources().getString(R.string.view_all_ads)) ? 0 : this.listDataChild.get(this.categories.get(groupPosition)).size() + 1;
	}

	/**
	 * Returns the group's name String, which getGroupView casts back.
	 */
	@Override
	public Object getGroup(final int groupPosition)
	{
		return this.categories.get(groupPosition).getCategoryName();
	}
	
	public Category getCategoryByGroupPosition(final int groupPosition)
	{
		return this.categories.get(groupPosition);
	}

	/**
	 * Returns 0 for a null or empty list; after construction the list always holds at least the
	 * "view all ads" entry.
	 */
	@Override
	public int getGroupCount()
	{

		return categories != null && !categories.isEmpty() ? categories.size() : 0;
	}

	@Override
	public long getGroupId(final int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Binds one group row in one of two styles. Ordinary groups get a coloured background, white
	 * size-17 text and icons chosen by their offset from firstCategoryPosition. Recent groups get
	 * a white background, black size-12 text and no expand indicator.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		final String headerTitle = (String) getGroup(groupPosition);
		ViewHolder viewHolder;
		
		if (convertView == null)
		{
			final LayoutInflater inflaInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflaInflater.inflate(R.layout.layout_search_group_categories, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.category_conainer);
			viewHolder.header = (TextView) convertView.findViewById(R.id.header_text);
			viewHolder.categoryName = (TextView) convertView.findViewById(R.id.tx_sub_category);
			viewHolder.indicatorIcon = (ImageView) convertView.findViewById(R.id.sub_category_expand_plus_image);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The "recent" header sits above group 0 only when recent categories exist. With none,
		// firstCategoryPosition is 0, so group 0 falls to the next branch and gets the "browse
		// categories" header.
		if (groupPosition == 0 && firstCategoryPosition != 0 && showHeaders)
		{
			final String title = context.getResources().getString(R.string.browse_recent_categories);
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.header.setText(title);
		}
		else if (firstCategoryPosition == groupPosition && showHeaders)
		{
			final String title = context.getResources().getString(R.string.browse_categories);
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.header.setText(title);
		}
		else
		{
			viewHolder.header.setVisibility(View.GONE);
		}
		if (!isRecentCategory(groupPosition))
		{
			viewHolder.categoryName.setText(headerTitle);
			// The colour is picked by offset: with two recent groups, group 3 has offset 1 and
			// gets the buy-and-sell colour.
			viewHolder.container.setBackgroundColor(getColorForCategory(groupPosition - firstCategoryPosition));
			viewHolder.categoryName.setTextColor(Color.WHITE);
			viewHolder.categoryName.setTextSize(17);
			viewHolder.categoryName.setTypeface(null, Typeface.NORMAL);
			viewHolder.indicatorIcon.setVisibility(View.VISIBLE);
			if (isExpanded)
			{
				// The "view all ads" group has no children, so it never shows an expand or
				// collapse indicator.
				if (isFirstCategory(groupPosition))
				{
					viewHolder.indicatorIcon.setVisibility(View.GONE);
					
				}
				else
				{
					// Expanded ordinary groups show bold text; the collapsed branch resets it to
					// normal.
					viewHolder.categoryName.setTypeface(viewHolder.categoryName.getTypeface(), Typeface.BOLD);
					viewHolder.indicatorIcon.setVisibility(View.VISIBLE);
				}
				
				final int expandedResource = mExpandedHeaderCategoryImage[groupPosition - firstCategoryPosition];
				viewHolder.icon.setImageResource(expandedResource);
				viewHolder.indicatorIcon.setImageResource(R.drawable.icon_section_collapse);
			}
			else
			{
				
				if (isFirstCategory(groupPosition))
				{
					viewHolder.indicatorIcon.setVisibility(View.GONE);
					
				}
				else
				{
					viewHolder.indicatorIcon.setVisibility(View.VISIBLE);
					viewHolder.categoryName.setTypeface(null, Typeface.NORMAL);
				}
				
				final int resource = mHeaderCategoryImage[groupPosition - firstCategoryPosition];
				viewHolder.icon.setImageResource(resource);
				viewHolder.indicatorIcon.setImageResource(R.drawable.icon_section_expand);
				
			}
		}
		else
		{
			// Recent rows reset every style the ordinary branch sets, because a recycled view may
			// come from either kind of row.
			viewHolder.container.setBackgroundColor(Color.WHITE);
			viewHolder.categoryName.setTextColor(Color.BLACK);
			viewHolder.categoryName.setTypeface(null,Typeface.NORMAL);
			viewHolder.categoryName.setTextSize(12);
			final int resource;
			// A parent category shows its own name with the "all" icon for its hierarchy string; a
			// subcategory shows its full hierarchy string with its own icon.
			if ( AppHelper.categoriesController.isParentCategory(getRecent(groupPosition).getCategoryId()) ){
				viewHolder.categoryName.setText(getRecent(groupPosition).getCategoryName());
				resource = CategoriesUtils.getIconAllForCategory(AppHelper.categoriesController.getCategoryHierarchyString(getRecent(groupPosition).getCategoryId()));				
			} else {
				viewHolder.categoryName.setText(AppHelper.categoriesController.getCategoryHierarchyString(getRecent(groupPosition).getCategoryId()));
				resource = CategoriesUtils.getIconCategory(getRecent(groupPosition).getCategoryId());
			
			}			
			viewHolder.icon.setImageResource(resource);
			viewHolder.indicatorIcon.setVisibility(View.GONE);
		}
		FontHelper.changeFontRecursive(context, convertView);
		return convertView;
	}

	/**
	 * Shared by group and child rows. Each kind fills only the fields its own layout has, and the
	 * rest stay null.
	 */
	public static class ViewHolder
	{

		LinearLayout	container;
		TextView		header;
		TextView		categoryName;
		ImageView		indicatorIcon;
		ImageView	    hasChilds;
        ImageView       icon;
	}

	/**
	 * Positions below firstCategoryPosition belong to the recent block.
	 */
	public boolean isRecentCategory(final int position)
	{
		return position < firstCategoryPosition;
	}

	/**
	 * True only for the "view all ads" group, which sits at firstCategoryPosition.
	 */
	public boolean isFirstCategory(final int category)
	{
		return category == firstCategoryPosition;
	}

	

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition)
	{

		return true;
	}

	/**
	 * Maps an offset from firstCategoryPosition to a header colour. Any offset outside 0 to 4,
	 * negative ones included, returns 0, which as an ARGB int is fully transparent.
	 */
	private int getColorForCategory(final int headerCategory)
	{

		int color = 0;
		switch (headerCategory)
		{
			case 0:
				color = context.getResources().getColor(R.color.category_all);
				break;
			case 1:
				color = context.getResources().getColor(R.color.category_buy_and_sell);
				break;
			case 2:
				color = context.getResources().getColor(R.color.category_cars_and_vehicles);
				break;
			case 3:
				color = context.getResources().getColor(R.color.category_pets);
				break;
			case 4:
				color = context.getResources().getColor(R.color.category_real_state);
				break;
			default:
				break;
		}
        
		return color;
	}
}
