/*
 * Lets the user pick several photos from a gallery grid and hands the selection to the host
 * activity through OnPhotoSelected when an options menu item is chosen. The factory stores a count
 * that becomes currentPhotos. That count seeds the adapter and the "current/max" label, and the
 * maximum comes from NetworkConfig.
 */
package com.ebay.flookcore.ui.fragments.postad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.adapters.MultipleSelectorGalleryAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.networking.config.NetworkConfig;

import java.util.List;

public class MultipleSelectorGalleryFragment extends BaseFragment {

	/**
	 * One key holds both the factory's count in the arguments and currentPhotos in the saved
	 * state.
	 */
	private static final String ARGS_MAX_PHOTOS = "maxphotos";
	private OnPhotoSelected mCallback;
	private GridView multiselectorGrid;
	private MultipleSelectorGalleryAdapter imageAdapter;
	private int maxPhotos = NetworkConfig.getInstance().POST_AD_MAXIMUM_PICTURES;
	private int currentPhotos;
	private TextViewFonted txtRemainingItems;

	public static MultipleSelectorGalleryFragment getInstance(int maxPhotos) {
		MultipleSelectorGalleryFragment myFragment = new MultipleSelectorGalleryFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_MAX_PHOTOS, maxPhotos);
		myFragment.setArguments(args);
		return myFragment;
	}

	public interface OnPhotoSelected {
		public void onPhotoSelected(List<String> photos);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof OnPhotoSelected) {
				// An activity that does not implement OnPhotoSelected leaves mCallback null, and
				// sendCallBack then does nothing.
				mCallback = (OnPhotoSelected) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			restoreInsanceState(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu is called and the OK item appears.
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.layout_custom_gallery,
				container, false);
		// This runs after the saved-state restore in onCreate, so when arguments exist their count
		// replaces the restored one.
		restoreArguments();
		multiselectorGrid = (GridView) rootView
				.findViewById(R.id.grid_multiselector);
		txtRemainingItems = (TextViewFonted) rootView
				.findViewById(R.id.txt_remaining_items);
		imageAdapter = new MultipleSelectorGalleryAdapter(currentPhotos,
				getActivity());
		multiselectorGrid.setAdapter(imageAdapter);
		// With getInstance(2) and a configured maximum of 6, the label reads "2/6".
		txtRemainingItems.setText(currentPhotos + "/" + maxPhotos);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(getString(R.string.multiple_selector_gallery_title));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_multiple_selector_gallery, menu1);
		super.onCreateOptionsMenu(menu1, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item sends the selection. Only the OK item also goes back and reports the
		// item as handled; other items go to the superclass.
		if (item.getItemId() == R.id.ok_menu_multiple_selector) {
			sendCallBack();
			getActivity().onBackPressed();
		} else {
			sendCallBack();
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void sendCallBack() {
		if (mCallback != null) {
			mCallback.onPhotoSelected(imageAdapter.getSelection());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only currentPhotos is saved; maxPhotos is read again from NetworkConfig each time the
		// fragment is created.
		savedInstanceState.putInt(ARGS_MAX_PHOTOS, currentPhotos);
	}

	private void restoreInsanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentPhotos = savedInstanceState.getInt(ARGS_MAX_PHOTOS);
		}
	}

	private void restoreArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			currentPhotos = arguments.getInt(ARGS_MAX_PHOTOS);
		}
	}
}
