package com.ebay.flookcore.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.adapters.LocationsAdapter;
import com.ebay.flookcore.ui.views.SearchViewInitializer;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.GeocodeInfo;
import com.network.manager.networking.model.Location;
import com.network.manager.networking.model.LocationData;
import com.network.manager.networking.request.GoogleMapsRequest;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LocationListFragment extends BaseFragment implements NetworkCallback {

    private static final String ARGS_MODE = "mode";
    private static final String ARGS_QUERY = "query";
    private static final String ARGS_LOCATION_ID = "idLocation";

    private Location mLocation;
    private String mIdLocation;
    private ListView mListViewCategories;
    private View mNearestLayout;
    private TextView mNearestText;
    private LocationsAdapter adapter;
    private View mYes;
    private View mBackToList;
    private OnLocationSelectedListener mOnLocationSelectedListener;
    private SearchView.OnQueryTextListener mLocationSearchListener;
    private Mode mMode;
    private SearchView mSearchView;
    private String mQuery;

    public enum Mode {
        POST, SEARCH
    }

    public static LocationListFragment getInstance(Mode mode, String idLocation) {
        return getInstance(mode, idLocation, null);
    }

    public static LocationListFragment getInstance(Mode mode, String idLocation, String query) {
        LocationListFragment myFragment = new LocationListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGS_MODE, mode);
        args.putString(ARGS_LOCATION_ID, idLocation);
        if (query != null) {
            args.putString(ARGS_QUERY, query);
        }
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnLocationSelectedListener) {
            mOnLocationSelectedListener = (OnLocationSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mIdLocation = getArguments().getString(ARGS_LOCATION_ID);
            mQuery = getArguments().getString(ARGS_QUERY);
            mLocation = AppHelper.locationController.getLocation(mIdLocation);
            mMode = (Mode) getArguments().getSerializable(ARGS_MODE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_location, menu);
        mSearchView = (SearchView) menu.findItem(R.id.search_menu_item).getActionView();
        SearchViewInitializer.initForLocation(getActivity(), mSearchView, true, mLocationSearchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view_locations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListViewCategories = (ListView) view.findViewById(R.id.list);
        mNearestLayout = view.findViewById(R.id.nearest_layout);
        mNearestLayout.setVisibility(View.GONE);
        mYes = view.findViewById(R.id.yes);
        mBackToList = view.findViewById(R.id.back_to_list);
        mNearestText = (TextView) view.findViewById(R.id.nearest_text);

        mBackToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMode) {
                    case POST:
                        AppHelper.screenManager.showLocationsListScreen(getActivity(), mMode, "9007");
                        break;
                    case SEARCH:
                        AppHelper.screenManager.backToFirstInstance(getActivity(), LocationListFragment.class);
                        break;
                }
            }
        });

        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLocationSelectedListener != null) {
                    mOnLocationSelectedListener.onLocationSelected(LocationListFragment.this, mLocation);
                }
            }
        });

        mListViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Location location = adapter.getItem(position);

                // drill down unless a leaf or the parent entry was picked and someone listens for the choice
                if (location.getChildCount() != 0 && position != 0 || mOnLocationSelectedListener == null) {
                    AppHelper.screenManager.showLocationsListScreen(getActivity(), mMode, location.getLocationId());
                } else {
                    mOnLocationSelectedListener.onLocationSelected(LocationListFragment.this, location);
                }
            }
        });

        mLocationSearchListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mSearchView != null) {
                    mSearchView.clearFocus();
                }
                mQuery = query;
                GoogleMapsRequest requestPostalCode = new GoogleMapsRequest(query);
                requestPostalCode.setTag(LocationListFragment.class.getName()).sendMessage();
                showProgress(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(ARGS_LOCATION_ID, mIdLocation);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
        showProgress(false);

        this.setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    private void setData() {
        List<Location> locations = AppHelper.locationController.getAllLocations(mIdLocation);
        if (locations == null || locations.size() == 0) {
            showNearest();
            getActivity().setTitle(StringUtils.capitalize(mQuery));
        } else {
            adapter = new LocationsAdapter(getActivity(), locations);
            adapter.add(mLocation);
            adapter.addAll(locations);
            mListViewCategories.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            getActivity().setTitle(StringUtils.capitalize(AppHelper.locationController.getLocationHierarchy(mIdLocation)));
        }
    }

    private void showNearest() {
        mListViewCategories.setVisibility(View.GONE);
        mNearestLayout.setVisibility(View.VISIBLE);
        mNearestText.setText(Html.fromHtml(getResources().getString(mMode == LocationListFragment.Mode.SEARCH ?
                R.string.location_address_closest_search : R.string.location_address_closest_post, String.format("<font color=#990099>%s</font>", StringUtils.capitalize(AppHelper.locationController.getLocationHierarchy(mIdLocation))))));
    }

    private void showProgress(final boolean show) {
        if (show) {
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            mListViewCategories.setVisibility(View.GONE);
            mNearestLayout.setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            mListViewCategories.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        showProgress(false);
        GeocodeInfo geocodeInfo = ((GoogleMapsRequest) api).getGeocodeInfo();
        if (geocodeInfo != null && geocodeInfo.getLocation() != null) {
            LocationData locationData = geocodeInfo.getLocation();
            Location location = AppHelper.locationController.getNearestLocation(locationData.getLatitude(), locationData.getLongitude());
            if (location != null) {
                AppHelper.screenManager.showLocationsListScreen(getActivity(), mMode, location.getLocationId(), mQuery);
                return;
            }
        }
        Toast.makeText(getActivity(), getString(R.string.locations_not_found), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        showProgress(false);
        Toast.makeText(getActivity(), getString(R.string.locations_not_found), Toast.LENGTH_SHORT).show();
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(BaseFragment baseFragment, Location location);
    }

}
