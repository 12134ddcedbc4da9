/*
 * Lets the user pick where an ad is posted. The user can type an address or postal code,
 * long-press the map, or use the map's my-location button, and each choice is resolved by
 * asynchronous geocoding requests tagged with this fragment's TAG. Typing shows a list of search
 * matches; a confirmed query, map press or GPS fix is geocoded to one point, which is kept only if
 * the device Geocoder places it in Canada and British Columbia, and otherwise replaced by a fixed
 * fallback point. The chosen point lives in mCurrentCustomLocation with its nearest listed
 * Location, is drawn as the single map marker, and is written into the arguments bundle so
 * onCreate can restore it. Saving from the menu passes the point to onLocationSelected, which
 * updates the stored default-location settings and then notifies a listener or navigates back.
 */
package com.ebay.flookcore.ui.fragments.postad;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.NetworkUtils;
import com.ebay.flookcore.ui.flow.ScreenManager;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.LocationListFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.GeocodeInfo;
import com.network.manager.networking.model.Location;
import com.network.manager.networking.request.GoogleMapsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostAdLocationFragment extends BaseFragment implements NetworkCallback, LocationListFragment.OnLocationSelectedListener, AdapterView.OnItemClickListener, TextWatcher, GoogleMap.OnMapLongClickListener {

    /**
     * Argument keys for a starting point. onCreate reads them only when no saved
     * "mCurrentCustomLocation" JSON is present and LOCATION_EXTRA is non-null.
     */
    public static final String LATITUDE_EXTRA = "latitude_extra";
    public static final String LONGITUDE_EXTRA = "longitude_extra";
    public static final String LOCATION_EXTRA = "location_extra";

    /**
     * Compared case-insensitively in checkIsInBC against the country code and admin area of the
     * first Geocoder address.
     */
    private final String CANADA_COUNTRY_CODE = "CA";
    private final String BRITISH_COLUMBIA = "British Columbia";

    /**
     * Index of the right-hand slot in the left, top, right, bottom array returned by
     * getCompoundDrawables, where the clear icon sits.
     */
    final int DRAWABLE_RIGHT = 2;
    private GoogleMap mMap;
    private EditText mTextPostalCode;
    private ProgressBar mProgress;
    private CheckBox mCheckDefaultLocation;
    private LinearLayout mMapContainer;
    private FrameLayout mListContainer;
    private ListView mListView;
    private GeocodeInfoAdapter arrayAdapter;
    /**
     * Id of the most recently sent geocoding request. onMessageSuccess drops any success whose id
     * differs, so results from earlier keystrokes or presses are ignored once a newer request is
     * sent.
     */
    private String requestId;
    private String mQuery = null;
    /**
     * Nearest listed location for the current point. While it is null, the save menu item shows a
     * not-found toast instead of finishing.
     */
    private Location mSelectedActualLocation = null;
    /**
     * Point being edited. init replaces null with the user default post location, a last-known fix
     * or the controller default, in that order.
     */
    private CustomLocation mCurrentCustomLocation = null;

    /**
     * Optional receiver of the final choice. When it is null, onLocationSelected navigates back to
     * PostAdMainFragment instead.
     */
    private OnLocationSelectedListener onLocationSelectedListener;

    /**
     * Zoom reused by every camera move. The camera-change listener keeps it equal to the user's
     * own zoom, so updateMap does not reset it.
     */
    private float zoomLevel = 14;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved JSON location under "mCurrentCustomLocation", written by saveState, takes
        // priority over the latitude, longitude and address extras.
        if (getArguments() != null) {//Has arguments
            String customLocation = getArguments().getString("mCurrentCustomLocation");
            if (customLocation != null && !customLocation.isEmpty()) {
                mCurrentCustomLocation = Jzer.from(customLocation, CustomLocation.class);
            } else if (getArguments().getString(LOCATION_EXTRA, null) != null) {
                double latitude = getArguments().getDouble(LATITUDE_EXTRA);
                double longitude = getArguments().getDouble(LONGITUDE_EXTRA);
                String formattedAddress = getArguments().getString(LOCATION_EXTRA, "");
                // Builds the current point from the extras, with the nearest listed location
                // computed from the same coordinates.
                setCurrentCustomLocation(AppHelper.locationController.getNearestLocation(latitude, longitude), latitude, longitude, formattedAddress);
            }
        }
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.POST_AD_LOCATION_BROWSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu so the save item appears. MapsInitializer runs before any map
        // objects are created.
        setHasOptionsMenu(true);
        MapsInitializer.initialize(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_post_ad_location, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mCheckDefaultLocation = (CheckBox) rootView.findViewById(R.id.post_ad_location_check_default_location);
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // getMap can return null, so every map listener and camera call is guarded by this null
        // check.
        if (mMap != null) {
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomLevel = cameraPosition.zoom;
            }
        });
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (NetworkUtils.isGPSEnabled(getActivity())) {
                    CustomLocation cl = AppHelper.locationController.getLastKnownOrDefault();
                    if (cl != null) {
                        // A last-known result whose address equals the controller default is
                        // treated as the default location rather than a real fix. It is shown only
                        // if nothing is selected yet, the not-in-BC toast appears, and returning
                        // true consumes the click so the map does not move itself.
                        if (cl.getAddress() != null && cl.getAddress().equals(AppHelper.locationController.getDefaultCustomLocation().getAddress())) {//is using default location
                            if (mCurrentCustomLocation == null) {
                                textPostalCodeSetTextNoChangeListener(cl.getAddress());
                                updateMap(cl.getLatitude(), cl.getLongitude());
                                mCurrentCustomLocation = cl;
                            }
                            Toast.makeText(getActivity(), getString(R.string.post_ad_location_not_inbc), Toast.LENGTH_LONG).show();
                            return true;
                        } else {//is not using default location
                            // A real fix is reverse-geocoded as LOCATE. Returning false below lets
                            // the map apply its own my-location behaviour as well.
                            doGeoLocation(cl, GoogleMapsRequest.RequestType.LOCATE);
                        }
                    }
                } else {
                    // GPS is off, so a dialog offers to open the location settings screen.
                    showDisabledGPSAlert();
                }
                return false;
            }
        });
        mMap.setOnMapLongClickListener(this);
        }
        mTextPostalCode = (EditText) rootView.findViewById(R.id.post_ad_location_text_postal_code);
        mTextPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_x_gray, 0);
        mTextPostalCode.setCompoundDrawablePadding(60);
        mTextPostalCode.clearFocus();
        showProgress(false);
        mTextPostalCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mTextPostalCode.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        // Treats a tap as hitting the clear icon when its raw X is at or past the
                        // view's right edge minus the icon width. For example, with a right edge
                        // of 1000 and an icon 48 wide, taps at 952 or beyond clear the text, which
                        // enters afterTextChanged with empty text.
                        int leftEdgeOfRightDrawable = mTextPostalCode.getRight() - mTextPostalCode.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
                        if (event.getRawX() >= leftEdgeOfRightDrawable) {
                            mTextPostalCode.setText("");
                            mTextPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                    if (NetworkUtils.isGPSEnabled(getActivity())) {
                        Boolean showAlert = AppHelper.storage.load("locationAlert", Boolean.class);
                        // The turn-on-location dialog appears only when the stored "locationAlert"
                        // flag exists and is false; a missing flag skips it.
                        if (!NetworkUtils.isLocationEnabled(getActivity()) && showAlert != null && !showAlert) {
                            LocationHelper.getInstance().showTurnLocationDialog(PostAdLocationFragment.this);
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch normally for focus and
                // cursor placement.
                return false;
            }
        });
        mTextPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these keyboard actions commits the typed text as an ASSIGN request, which
                // resolves to a single result and shows progress.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                    doGeoLocation(mTextPostalCode.getText().toString(), GoogleMapsRequest.RequestType.ASSIGN);
                    AppHelper.screenManager.hideSoftKeyboard(getActivity());
                    mTextPostalCode.clearFocus();
                    return true;
                }
                return false;
            }
        });
        mTextPostalCode.addTextChangedListener(this);
        mMapContainer = (LinearLayout) rootView.findViewById(R.id.map_container);
        mListContainer = (FrameLayout) rootView.findViewById(R.id.list_container);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        arrayAdapter = new GeocodeInfoAdapter();
        mListView.setAdapter(arrayAdapter);
        mListView.setOnItemClickListener(this);
        init();
        return rootView;
    }

    /**
     * Switches between the map and the results list. Turning search mode off also empties the
     * adapter, so stale matches are not shown next time.
     */
    private void setSearchMode(boolean on) {
        if (on) {
            mMapContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            arrayAdapter.setGeocodeInfoArrayList(null);
            arrayAdapter.notifyDataSetChanged();
            mMapContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the starting point. A point that is already set keeps its coordinates but gets its
     * nearest listed location recomputed; otherwise the sources listed on the field are tried, in
     * that order.
     */
    private void init() {

        if (mCurrentCustomLocation == null) {
            mCurrentCustomLocation = AppHelper.locationController.getUserDefaultPostLocation();
            if (NetworkUtils.isGPSEnabled(getActivity()) && mCurrentCustomLocation == null) {//no default post location: use last known if gps is on
                CustomLocation cl = AppHelper.locationController.getLastKnown();
                if (cl != null) {
                    // A last-known fix outside the root area is rejected with a toast, so
                    // mCurrentCustomLocation stays null and falls through to the controller
                    // default below.
                    if (!LocationHelper.getInstance().isInsideRootArea(cl)) {
                        Toast.makeText(getActivity(), getString(R.string.post_ad_location_not_inbc), Toast.LENGTH_LONG).show();
                    } else if (cl.getAddress() != null && cl.getAddress().equals(AppHelper.locationController.getDefaultCustomLocation().getAddress())) {//is using default location
                        textPostalCodeSetTextNoChangeListener(cl.getAddress());
                        updateMap(cl.getLatitude(), cl.getLongitude());
                        mCurrentCustomLocation = cl;
                    } else {
                        // The LOCATE request answers asynchronously. Until it arrives,
                        // mCurrentCustomLocation is still null here, so the default below is used
                        // and is later replaced in onMessageSuccess.
                        doGeoLocation(cl, GoogleMapsRequest.RequestType.LOCATE);
                    }
                }
            }
            if (mCurrentCustomLocation == null) {
                mCurrentCustomLocation = AppHelper.locationController.getDefaultCustomLocation();
            }
        } else {
            //recompute the nearest listed location for the restored location
            mCurrentCustomLocation.setNearestListedLocation(AppHelper.locationController.getNearestLocation(mCurrentCustomLocation.getLatitude(), mCurrentCustomLocation.getLongitude()));
        }

        mSelectedActualLocation = mCurrentCustomLocation.getNearestListedLocation();

        // A point with no address is reverse-geocoded as ASSIGN to fill the text field. Otherwise
        // the stored address is shown without triggering a search.
        if (TextUtils.isEmpty(mCurrentCustomLocation.getAddress())) {
            doGeoLocation(mCurrentCustomLocation);
        } else {
            textPostalCodeSetTextNoChangeListener(mCurrentCustomLocation.getAddress());
        }

        LatLng point = new LatLng(mCurrentCustomLocation.getLatitude(), mCurrentCustomLocation.getLongitude());
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoomLevel));
        }
        // updateMap moves the camera again and also draws the marker and sets the default
        // checkbox.
        updateMap(mCurrentCustomLocation.getLatitude(), mCurrentCustomLocation.getLongitude());
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        CustomLocation cl = new CustomLocation();
        cl.setLatitude(latLng.latitude);
        cl.setLongitude(latLng.longitude);
        doGeoLocation(cl, GoogleMapsRequest.RequestType.LOCATE);
        mCheckDefaultLocation.setChecked(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ScreenManager.REQUEST_CODE_LOCATION_SETTINGS:
                // On return from location settings with GPS now on, the location client is
                // reinitialised and the last fix is reverse-geocoded as ASSIGN.
                if (NetworkUtils.isGPSEnabled(getActivity())) {
                    LocationHelper.getInstance().initLocationClient(getActivity());
                    CustomLocation cl = LocationHelper.getInstance().getLastKnownLocation();
                    if (cl != null) {
                        mCurrentCustomLocation = cl;
                        doGeoLocation(mCurrentCustomLocation);
                    }
                }
                break;
        }
    }

    /*Async request to google api for locate*/
    private void doGeoLocation(CustomLocation customLocation, GoogleMapsRequest.RequestType requestType) {
        // Reverse-geocodes the coordinates with the given type. Overwriting requestId makes any
        // earlier pending response stale.
        GoogleMapsRequest gmr = new GoogleMapsRequest(customLocation.getLatitude(), customLocation.getLongitude());
        gmr.setTag(TAG).sendMessage();
        gmr.setRequestType(requestType);
        requestId = gmr.getRequestId();
        showProgress(true);
    }

    /*Async request to google api for locate*/
    private void doGeoLocation(CustomLocation customLocation) {
        // Same as the two-argument version, but always with ASSIGN.
        GoogleMapsRequest gmr = new GoogleMapsRequest(customLocation.getLatitude(), customLocation.getLongitude());
        gmr.setTag(TAG).sendMessage();
        gmr.setRequestType(GoogleMapsRequest.RequestType.ASSIGN);
        requestId = gmr.getRequestId();
        showProgress(true);
    }

    /*Async request to google api for a text query*/
    private void doGeoLocation(String postalCode, GoogleMapsRequest.RequestType requestType) {
        // Geocodes free text. Progress is shown only for ASSIGN, so the SEARCH requests sent on
        // every edit keep the default checkbox visible.
        mQuery = postalCode;
        GoogleMapsRequest request = new GoogleMapsRequest(mQuery);
        requestId = request.getRequestId();
        request.setTag(TAG).sendMessage();
        request.setRequestType(requestType);
        if (requestType == GoogleMapsRequest.RequestType.ASSIGN) {
            showProgress(true);
        }
    }

    private void updateMap(double lat, double lon) {
        if (mMap != null) {
            LatLng point = new LatLng(lat, lon);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoomLevel));
            // Clearing before adding keeps exactly one marker on the map.
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(point));

            if (AppHelper.locationController.getUserDefaultPostLocation() != null) {
                // The checkbox state is derived from mCurrentCustomLocation's address, not from
                // the coordinates passed in. It is checked only when that address equals the user
                // default post location's address and the controller reports a default.
                boolean isDefault = (mCurrentCustomLocation.getAddress() != null
                        && AppHelper.locationController.getUserDefaultPostLocation() != null
                        && mCurrentCustomLocation.getAddress().equals(AppHelper.locationController.getUserDefaultPostLocation().getAddress()) && AppHelper.locationController.hasDefaultLocation());
                mCheckDefaultLocation.setChecked(isDefault);
            } else {
                mCheckDefaultLocation.setChecked(false);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_ad_location, menu);
        MenuItem item = menu.findItem(R.id.post_ad_save_location_menu_item);
        item.setEnabled(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.post_ad_save_location_menu_item) {
            // Saving runs the same path as a pick from a location list, using the nearest listed
            // location. Returning false with a toast leaves the screen open when there is none.
            if (mSelectedActualLocation != null) {
                onLocationSelected(this, mSelectedActualLocation);
            } else {
                Toast.makeText(getActivity(), getString(R.string.post_ad_location_location_not_found), Toast.LENGTH_LONG).show();
                result = false;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops receiving responses for TAG while paused; onResume registers again and resumes the
        // tagged network queue.
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.post_ad_location_action_bar_title));
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current point into the arguments so onCreate can restore it when the fragment
        // is recreated.
        saveState();
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> classifiedsApi) {
        // Assumes every success reported to this observer is a GoogleMapsRequest.
        onMessageSuccess((GoogleMapsRequest) classifiedsApi);
    }

    @Override
    public void onError(ClassifiedsApi<?> classifiedsApi) {
        // Errors do not check requestId, so a failure of any tagged request shows the toast and
        // hides progress.
        Toast.makeText(getActivity(), getString(R.string.post_ad_location_location_not_found), Toast.LENGTH_SHORT).show();
        showProgress(false);
    }

    /**
     * Handles the three request types. SEARCH only fills the list. LOCATE takes the first match
     * and, if it is in BC, shows and stores it; otherwise the controller default becomes current.
     * ASSIGN checks the single geocode, whose side effects already apply either it or the
     * fallback, and then leaves search mode. For an empty SEARCH or LOCATE list,
     * notifyDataSetInvalidated is called instead.
     */
    public void onMessageSuccess(GoogleMapsRequest request) {
        if (request.getRequestId().equals(requestId)) {
            if (request.getRequestType() == GoogleMapsRequest.RequestType.SEARCH) {
                arrayAdapter.setGeocodeInfoArrayList(request.getGeocodesInfoList());
                if (request.getGeocodesInfoList().size() > 0) {
                    arrayAdapter.notifyDataSetChanged();
                } else {
                    arrayAdapter.notifyDataSetInvalidated();
                }
            } else if (request.getRequestType() == GoogleMapsRequest.RequestType.LOCATE) {
                arrayAdapter.setGeocodeInfoArrayList(request.getGeocodesInfoList());
                if (request.getGeocodesInfoList().size() > 0) {
                    arrayAdapter.notifyDataSetChanged();
                    GeocodeInfo selectedGeocodeInfo = request.getGeocodesInfoList().get(0);
                    // checkIsInBC itself already applies the point, or the fallback, through
                    // applyGeocodeInfo before the branch below runs.
                    if (checkIsInBC(selectedGeocodeInfo.getLocation().getLatitude(), selectedGeocodeInfo.getLocation().getLongitude(), selectedGeocodeInfo)) {
                        updateMap(selectedGeocodeInfo.getLocation().getLatitude(), selectedGeocodeInfo.getLocation().getLongitude());
                        textPostalCodeSetTextNoChangeListener(selectedGeocodeInfo.getFormattedAddress());
                        mSelectedActualLocation = AppHelper.locationController.getNearestLocation(selectedGeocodeInfo.getLocation().getLatitude(), selectedGeocodeInfo.getLocation().getLongitude());
                        setCurrentCustomLocation(mSelectedActualLocation, selectedGeocodeInfo.getLocation().getLatitude(), selectedGeocodeInfo.getLocation().getLongitude(), selectedGeocodeInfo.getFormattedAddress());
                    } else {
                        // Replaces the fallback just applied by checkIsInBC with the controller
                        // default, while mSelectedActualLocation keeps the value checkIsInBC set.
                        mCurrentCustomLocation = AppHelper.locationController.getDefaultCustomLocation();
                        updateMap(mCurrentCustomLocation.getLatitude(), mCurrentCustomLocation.getLongitude());
                        Toast.makeText(getActivity(), getString(R.string.post_ad_location_not_inbc), Toast.LENGTH_LONG).show();
                    }
                } else {
                    arrayAdapter.notifyDataSetInvalidated();
                }
            } else if (request.getRequestType() == GoogleMapsRequest.RequestType.ASSIGN) {
                GeocodeInfo selectedGeocodeInfo = request.getGeocodeInfo();
                if (selectedGeocodeInfo != null && selectedGeocodeInfo.getLocation() != null) {
                    boolean isInsideBC = checkIsInBC(selectedGeocodeInfo.getLocation().getLatitude(), selectedGeocodeInfo.getLocation().getLongitude(), selectedGeocodeInfo);
                    if (!isInsideBC) {
                        Toast.makeText(getActivity(), getString(R.string.post_ad_location_not_inbc), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.post_ad_location_location_not_found), Toast.LENGTH_SHORT).show();
                }
                setSearchMode(false);
            }
            showProgress(false);
        }
    }

    /**
     * Uses the device Geocoder synchronously with Locale.CANADA, requesting up to 5 addresses but
     * reading only the first. A thrown exception leaves addresses null, which takes the not-found
     * branch and returns false without changing any state. Both other branches apply a location
     * before returning.
     */
    private boolean checkIsInBC(double lat, double lon, GeocodeInfo selectedGeocodeInfo) {
        Geocoder gcd = new Geocoder(getActivity(), Locale.CANADA);
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(lat, lon, 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (addresses != null && !addresses.isEmpty()) {
            String country = addresses.get(0).getCountryCode();
            String state = addresses.get(0).getAdminArea();
            if (CANADA_COUNTRY_CODE.equalsIgnoreCase(country) && BRITISH_COLUMBIA.equalsIgnoreCase(state)) {
                /*Success*/
                applyGeocodeInfo(lat, lon, selectedGeocodeInfo.getFormattedAddress());
                return true;
            } else {
                //Outside BC: fall back to a fixed Vancouver location
                applyGeocodeInfo(49.2496, -123.11934, "Vancouver, V6B 6B3");
                return false;
            }

        } else {
            /*No geocode info found*/
            Toast.makeText(getActivity(), getString(R.string.post_ad_location_location_not_found), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Order matters: the marker moves first, then the nearest listed location is computed, the
     * current point is replaced, the field text is set without triggering a search, and the list
     * is hidden.
     */
    private void applyGeocodeInfo(double lat, double lon, String formattedAddress) {
        updateMap(lat, lon);
        mSelectedActualLocation = AppHelper.locationController.getNearestLocation(lat, lon);
        setCurrentCustomLocation(mSelectedActualLocation, lat, lon, formattedAddress);
        textPostalCodeSetTextNoChangeListener(formattedAddress);
        setSearchMode(false);
    }

    /**
     * Always builds a new CustomLocation, so an object previously handed to a listener or stored
     * as the default is not changed by later picks.
     */
    private void setCurrentCustomLocation(Location tmpActualLocation, double latitude, double longitude, String address) {
        mCurrentCustomLocation = new CustomLocation();
        mCurrentCustomLocation.setLatitude(latitude);
        mCurrentCustomLocation.setLongitude(longitude);
        mCurrentCustomLocation.setAddress(address);
        mCurrentCustomLocation.setNearestListedLocation(tmpActualLocation);
    }

    /**
     * Progress bar and default checkbox share the same spot, so exactly one of them is visible.
     */
    public void showProgress(boolean flag) {
        if (flag) {
            mProgress.setVisibility(View.VISIBLE);
            mCheckDefaultLocation.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mCheckDefaultLocation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {

        // Removes the nested map fragment with commitAllowingStateLoss, since this can run after
        // state is saved, when a plain commit would throw.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.map);
        if (fragment != null)
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        super.onDestroyView();
    }

    /**
     * Backs the search-results list. A null list means zero rows, and getItem returns null for any
     * out-of-range position.
     */
    private class GeocodeInfoAdapter extends BaseAdapter {

        private ArrayList<GeocodeInfo> geocodeInfoArrayList;

        @Override
        public int getCount() {
            return (geocodeInfoArrayList == null ? 0 : geocodeInfoArrayList.size());
        }

        @Override
        public Object getItem(int position) {
            return (geocodeInfoArrayList != null && geocodeInfoArrayList.size() > position && position > -1 ? geocodeInfoArrayList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows are plain single-line TextViews with ellipsis. Recycled views are
                // reused and only their text is replaced.
                convertView = new TextView(getActivity());
                ((TextView) convertView).setPadding(30, 30, 30, 30);
                ((TextView) convertView).setMaxLines(1);
                ((TextView) convertView).setEllipsize(TextUtils.TruncateAt.END);
            }
            ((TextView) convertView).setText(((GeocodeInfo) getItem(position)).getFormattedAddress());
            return convertView;
        }

        /**
         * Stores the reference without copying it; callers must call notifyDataSetChanged or
         * notifyDataSetInvalidated afterwards.
         */
        public void setGeocodeInfoArrayList(ArrayList<GeocodeInfo> geocodeInfoArrayList) {
            this.geocodeInfoArrayList = geocodeInfoArrayList;
        }
    }

    private void saveState() {
        // Only fragments created with an arguments bundle can save, and so restore, their point.
        if (getArguments() != null) {
            getArguments().putString("mCurrentCustomLocation", Jzer.st(mCurrentCustomLocation));
        }
    }

    /**
     * Attaches the chosen listed location to the current point. A user logged in neither normally
     * nor through Facebook has the stored default cleared. A logged-in user with no default flag
     * gets the point stored as the default post location without setting the flag; a checked box
     * sets the flag and stores it too.
     */
    @Override
    public void onLocationSelected(BaseFragment origin, Location location) {

        mCurrentCustomLocation.setNearestListedLocation(location);

        if (!AppHelper.userController.isLoggedIn() && !AppHelper.userController.isLoggedInFacebook()) {
            AppHelper.locationController.setHasDefaultLocation(false);
            AppHelper.locationController.setUserDefaultPostLocation(null);
        } else {
            if (!AppHelper.locationController.hasDefaultLocation()) {
                AppHelper.locationController.setUserDefaultPostLocation(mCurrentCustomLocation);
            }

            if (mCheckDefaultLocation.isChecked()) {
                AppHelper.locationController.setHasDefaultLocation(true);
                AppHelper.locationController.setUserDefaultPostLocation(mCurrentCustomLocation);
            }
        }


        if (onLocationSelectedListener != null) {
            onLocationSelectedListener.onLocationSelected(this, mCurrentCustomLocation);
        } else {
            AppHelper.screenManager.backToFirstInstance(getActivity(), PostAdMainFragment.class);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A picked search row is applied directly, without the BC check, and the list and keyboard
        // are hidden.
        GeocodeInfo geocodeInfo = ((GeocodeInfo) parent.getItemAtPosition(position));
        applyGeocodeInfo(geocodeInfo.getLocation().getLatitude(), geocodeInfo.getLocation().getLongitude(), geocodeInfo.getFormattedAddress());
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the list and the clear icon. Any other text shows the list and icon,
        // unchecks the default box and sends a SEARCH request for the full text on every edit.
        if (TextUtils.isEmpty(s)) {
            setSearchMode(false);
            mTextPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setSearchMode(true);
            if (mTextPostalCode.getCompoundDrawables()[DRAWABLE_RIGHT] == null) {
                mTextPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_x_gray, 0);
            }
            mCheckDefaultLocation.setChecked(false);
            doGeoLocation(s.toString(), GoogleMapsRequest.RequestType.SEARCH);
        }
    }

    /**
     * Sets the text with this watcher detached, so a programmatic update does not enter search
     * mode or send a SEARCH request, and restores the clear icon.
     */
    private void textPostalCodeSetTextNoChangeListener(String text) {
        mTextPostalCode.removeTextChangedListener(this);
        mTextPostalCode.setText(text);
        mTextPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_x_gray, 0);
        mTextPostalCode.addTextChangedListener(this);
    }

    public void showDisabledGPSAlert() {

        final PostAdLocationFragment fragment = this;

        // Only the positive button acts, opening the location settings screen; the negative button
        // has an empty label and a no-op handler.
        AppHelper.dialogManager.showDialog(getActivity(),
                getResources().getString(R.string.post_ad_location_alert_gps_disabled_title),
                getResources().getString(R.string.post_ad_location_alert_gps_disabled_message),
                getResources().getString(R.string.post_ad_location_alert_gps_disabled_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.screenManager.startSettingsLocationScreen(fragment);
                    }
                }, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
    }


    public OnLocationSelectedListener getOnLocationSelectedListener() {
        return onLocationSelectedListener;
    }

    public void setOnLocationSelectedListener(OnLocationSelectedListener onLocationSelectedListener) {
        this.onLocationSelectedListener = onLocationSelectedListener;
    }

    /**
     * Receives the final CustomLocation, whose nearest listed location has already been set by
     * onLocationSelected.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(BaseFragment origin, CustomLocation location);
    }
}
