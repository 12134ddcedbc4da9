/*
 * Renders a list of locations with a shared row layout and reuses each row's TextView through a
 * tag holder. Row 0 is always drawn as a bold purple "all locations" label in place of its item's
 * name, and every other row shows its location's name in regular black.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.network.manager.networking.model.Location;

import java.util.List;

public class LocationsAdapter extends FlookBaseAdapter<Location> {

  private Context context;
  private List<Location> data = null;

  public LocationsAdapter(Context context, List<Location> items) {
    super(context, 0);
    this.context = context;
    this.data = items;
  }

  @Override
  public View getViewFonted(int position, View convertView, ViewGroup parent) {

    ItemHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Created only when there is no view to recycle; the holder is stored as the tag so recycled
      // rows skip the findViewById lookup.
      convertView = inflater.inflate(R.layout.layout_item_list_view_categories, null);
      holder = new ItemHolder();
      holder.location = (TextView) convertView.findViewById(R.id.row_text_view);
      convertView.setTag(holder);
    } else {
      holder = (ItemHolder) convertView.getTag();
    }

    Location c = getItem(position);
    // Color and typeface are set in both branches because a recycled view may still carry the
    // other style.
    if (position == 0) {
      holder.location.setText(getContext().getString(R.string.locations_all));
      holder.location.setTextColor(getContext().getResources().getColor(R.color.purple));
      holder.location.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      holder.location.setText(c.getLocationName());
      holder.location.setTextColor(getContext().getResources().getColor(R.color.black));
      holder.location.setTypeface(Typeface.DEFAULT);
    }

    return convertView;
  }

  private class ItemHolder {
    private TextView location;
  }
}
