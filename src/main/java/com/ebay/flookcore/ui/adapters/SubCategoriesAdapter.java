/*
 * Lists Category items as single text rows showing each category's name, binding them in the
 * getViewFonted override.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.network.manager.networking.model.Category;

import java.util.List;

public class SubCategoriesAdapter extends FlookBaseAdapter<Category>
{
	private Context			context;
	private List<Category>	data	= null;

	public SubCategoriesAdapter(Context context, List<Category> data)
	{
		// Passes 0 as the layout resource because getViewFonted inflates its own row layout.
		super(context, 0);

		this.context = context;
		this.data = data;

	}

	@Override
	public View getViewFonted(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ItemHolder holder;

		// Inflates the row and caches its TextView in an ItemHolder tag only for a new row;
		// recycled rows reuse the holder.
		if (view == null)
		{

			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.layout_item_list_view_categories, null);
			holder = new ItemHolder();
			holder.category = (TextView) view.findViewById(R.id.row_text_view);
			view.setTag(holder);

		}
		else
		{
			holder = (ItemHolder) view.getTag();
		}

		// A null item leaves the row's previous text in place, which shows on recycled rows.
		Category category = getItem(position);
		if (category != null && holder != null)
		{
			holder.category.setText(category.getCategoryName());
		}

		return view;
	}


	private class ItemHolder
	{
		private TextView	category;

	}
}
