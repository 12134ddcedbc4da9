/*
 * Spinner adapter over a String array that shows each item in the same checked-text row layout,
 * both in the closed spinner and in its drop-down.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.ebay.flookcore.R;

public class WidgetSpinnerAdapter extends FlookBaseAdapter<String>
{

	public WidgetSpinnerAdapter(Context context, int textViewResourceId, String[] objects)
	{
		super(context, textViewResourceId, objects);
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no row is recycled; the item
	 * text goes into the row's CheckedTextView.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.widget_spinner_row, null);
		CheckedTextView label = (CheckedTextView) convertView.findViewById(R.id.widget_spinner_custom_row);
		label.setText(getItem(position));
		return convertView;

	}

	/**
	 * Builds the closed-spinner view the same way as the drop-down row, again inflating a fresh
	 * row each time.
	 */
	@Override
	public View getViewFonted(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		convertView = infalInflater.inflate(R.layout.widget_spinner_row, null);
		CheckedTextView label = (CheckedTextView) convertView.findViewById(R.id.widget_spinner_custom_row);
		label.setText(getItem(position));
		return convertView;
	}

}
