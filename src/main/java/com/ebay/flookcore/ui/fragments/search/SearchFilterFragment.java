/*
 * Edits the keyword, location, price range and category of a search, then opens the results.
 * getInstance packs a Filter, a criteria string and a Mode into the arguments. onCreateView
 * restores them, or builds a default filter from mode and criteria, and onViewCreated binds the
 * widgets and copies the filter into them through refreshView. The category and location fields
 * open picker screens after writing the current input back into the arguments. Picker results
 * return through onCategorySelected and onLocationSelected. Apply checks the price range, copies
 * the fields into the filter, recomputes mode and criteria, and opens results with either the
 * whole filter or only the keyword or category id.
 */
package com.ebay.flookcore.ui.fragments.search;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.LocationListFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.Location;

import org.apache.commons.lang.WordUtils;

public class SearchFilterFragment extends BaseFragment implements BaseCategoryListFragment.OnCategorySelectedListener,
        LocationListFragment.OnLocationSelectedListener, View.OnClickListener {

    /**
     * Argument keys shared by getInstance, persistsInArguments and onCreateView.
     */
    public static final String CRITERIA = "criteria";
    public static final String MODE = "mode";

    private WidgetEditText mEtKeyWord;
    private WidgetEditText mLocations;
    private WidgetEditText mEtMinimumPrice;
    private WidgetEditText mEtMaximumPrice;
    private WidgetEditText mCategories;
    private Button mResetButtonAll;
    private ImageView mIconLocation;

    /**
     * Mode decides how mCriteria is read: KEYWORD holds a search keyword, CATEGORY holds a
     * category id or null for all ads.
     */
    private SearchTabsFragment.Mode mMode;
    private String mCriteria;
    private Filter mFilter;
    /**
     * Static and filled from resources in onCreateView. createNewFilter, resetCategories and
     * onCategorySelected read it, so onCreateView must run before any of them.
     */
    private static String ALL_ADS;

    public static SearchFilterFragment getInstance(SearchTabsFragment.Mode mode, String criteria, Filter filter) {
        //criteria can be search keyword(string) or category id (number)
        SearchFilterFragment fragment = new SearchFilterFragment();
        // Jzer.to builds the bundle that carries the filter, and the criteria and mode are added
        // to that same bundle.
        Bundle args = Jzer.to(filter);
        args.putString(CRITERIA, criteria);
        args.putSerializable(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.SEARCH_FILTER);
    }

    /**
     * Writes the live filter, criteria and mode back into the arguments before a picker screen
     * opens, so onCreateView can rebuild the same state when the view is recreated. The filter is
     * stored serialized under its class name.
     */
    private void persistsInArguments() {
        Bundle args = getArguments();
        args.putString(mFilter.getClass().getName(), Jzer.st(mFilter));
        args.putString(CRITERIA, mCriteria);
        args.putSerializable(MODE, mMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_search_filter, container, false);
        // Read before createNewFilter, which needs this text for a CATEGORY filter without an id.
        ALL_ADS = getActivity().getString(R.string.all_ads);

        if (getArguments() != null) {

            mCriteria = getArguments().getString(CRITERIA);
            mMode = (SearchTabsFragment.Mode) getArguments().getSerializable(MODE);
            mFilter = Jzer.from(getArguments(), Filter.class);

            // When the arguments hold no filter, a default one is built from the mode and criteria
            // just read.
            if (mFilter == null) {
                createNewFilter();
            }
        }
        return rootView;
    }

    /**
     * mMode must be non-null, because a switch on a null enum throws NullPointerException. KEYWORD
     * and CATEGORY both seed the fixed location id that the location picker also receives. A
     * CATEGORY filter with null criteria gets a category with no id named ALL_ADS.
     */
    private void createNewFilter() {
        mFilter = new Filter();

        switch (mMode) {
            case KEYWORD:
                mFilter.setSearchKeyWord(mCriteria);
                mFilter.setLocation("9007");
                break;
            case CATEGORY:
                Category category = new Category();
                category.setCategoryId(mCriteria);
                if (mCriteria == null) {
                    category.setCategoryName(ALL_ADS);
                }
                mFilter.setCategory(category);
                mFilter.setLocation("9007");
                break;
            default:
                break;
        }
    }

    /**
     * Copies mFilter into the widgets and must run after onViewCreated has found them. When no
     * location is set, the field shows the last known location, or the default location if there
     * is none.
     */
    private void refreshView() {
        if (mFilter.getSearchKeyWord() != null) {
            mEtKeyWord.setText(mFilter.getSearchKeyWord());
        } else {
            mEtKeyWord.setText("");
        }

        if (mFilter.getLocation() != null) {
            mLocations.setText(WordUtils.capitalize(AppHelper.locationController.getLocationHierarchy(mFilter.getLocation())));
        } else {
            CustomLocation customLocation = AppHelper.locationController.getLastKnownOrDefault();
            // The icon is pink when a last known location exists and is switched to gray when the
            // default location is used.
            mIconLocation.setImageResource(R.drawable.icon_location_pink);
            if (customLocation == null) {
                mIconLocation.setImageResource(R.drawable.icon_location_gray);
                customLocation = AppHelper.locationController.getDefaultCustomLocation();
            }
            mLocations.setText(WordUtils.capitalize
                    (AppHelper.locationController.getLocationHierarchy(customLocation.getNearestListedLocation().getLocationId())));
        }

        // Zero means no bound, so a minimum of 0 shows an empty field instead of "0".
        if (mFilter.getPriceRangeMin() != 0) {
            mEtMinimumPrice.setText(String.valueOf(mFilter.getPriceRangeMin()));
        } else {
            mEtMinimumPrice.setText("");
        }

        if (mFilter.getPriceRangeMax() != 0) {
            mEtMaximumPrice.setText(String.valueOf(mFilter.getPriceRangeMax()));
        } else {
            mEtMaximumPrice.setText("");
        }

        // A parent category gets the all-categories suffix. With no id, a non-empty name such as
        // ALL_ADS is shown; otherwise the field keeps its current text.
        if (mFilter.getCategory().getCategoryId() != null) {
            if (AppHelper.categoriesController.isParentCategory(mFilter.getCategory().getCategoryId()))
                mCategories.setText(AppHelper.categoriesController.getCategoryHierarchyString(mFilter.getCategory().getCategoryId())
                        + getActivity().getString(R.string.all_sufix));
            else
                mCategories.setText(AppHelper.categoriesController.getCategoryHierarchyString(mFilter.getCategory().getCategoryId()));

        } else if (!mFilter.getCategory().getCategoryName().isEmpty()) {
            mCategories.setText(mFilter.getCategory().getCategoryName());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIconLocation = (ImageView) getView().findViewById(R.id.icon_location);
        mEtKeyWord = (WidgetEditText) view.findViewById(R.id.keywords);
        mLocations = (WidgetEditText) view.findViewById(R.id.locations);
        mEtMinimumPrice = (WidgetEditText) view.findViewById(R.id.search_filter_edit_price_min);
        mEtMaximumPrice = (WidgetEditText) view.findViewById(R.id.search_filter_edit_price_max);
        mCategories = (WidgetEditText) view.findViewById(R.id.categories);

        // The pickers are wired before refreshView fills the fields.
        setListenerCategory();
        setListenerLocation();

        TextWatcher mPriceMinTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The formatted text is what getPrice parses later, after it drops the first
                // character and all commas.
                Utils.formatPriceValue(getActivity(), mEtMinimumPrice, this);
            }
        };
        mEtMinimumPrice.addTextChangedListener(mPriceMinTextWatcher);

        TextWatcher mPriceMaxTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.formatPriceValue(getActivity(), mEtMaximumPrice, this);
            }
        };
        mEtMaximumPrice.addTextChangedListener(mPriceMaxTextWatcher);
        mResetButtonAll = (Button) view.findViewById(R.id.btnResetAll);
        mResetButtonAll.setOnClickListener(this);

        // Runs last, once every widget is bound and mFilter is set.
        refreshView();
    }

    /**
     * A category with no id but named ALL_ADS makes refreshView take the name branch.
     */
    private void resetCategories() {
        mCategories.setText(ALL_ADS);
        Category category = new Category();
        category.setCategoryName(ALL_ADS);
        mFilter.setCategory(category);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().show();
        ((BaseActivity) getActivity()).getSupportActionBar().setIcon(0);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.search_filter_action_bar_title));
        // Shows the action bar with the filter title and no icon, and closes any open keyboard.
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int item_id = item.getItemId();

        // Apply always consumes the event, even when the price check fails and only a toast is
        // shown.
        if (item_id == R.id.filter_apply_menu_item) {

            if (!isPriceFilterValid()) {
                Toast.makeText(getActivity(), getString(R.string.search_filter_invalid_price_filter),
                        Toast.LENGTH_SHORT).show();
            } else {

                // setFilter must run first, because changeMode and isValidFilter read the keyword
                // and prices it copies into mFilter.
                setFilter();
                changeMode();

                // A filter with extra constraints is passed whole, while a bare keyword or
                // category search passes only its criterion.
                if (isValidFilter()) {

                    // Only filters passed whole are saved as recent suggestions.
                    saveSuggestion();

                    AppHelper.screenManager.showSearchResultsScreen(getActivity(), mMode,
                            mCriteria, mFilter);

                } else {
                    if (mMode == SearchTabsFragment.Mode.KEYWORD) {
                        AppHelper.screenManager.showSearchResultsScreen(getActivity(), mMode,
                                mFilter.getSearchKeyWord());
                    } else {

                        String category = WordUtils.capitalize(AppHelper.categoriesController
                                .getCategoryHierarchyString(mFilter.getCategory().getCategoryId()));

                        // Records the capitalized hierarchy text under the category id as a
                        // browsed category before the results open.
                        AppHelper.categoriesController.saveBrowsedCategory(category,
                                mFilter.getCategory().getCategoryId());

                        AppHelper.screenManager.showSearchResultsScreen(getActivity(), mMode,
                                mFilter.getCategory().getCategoryId());
                    }
                }
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Picks the mode from the edited filter, relying on setFilter having just copied the keyword.
     * For example, KEYWORD with an empty keyword and category id "12" becomes CATEGORY with
     * criteria "12". CATEGORY with keyword "bike" becomes KEYWORD with criteria "bike", and
     * CATEGORY with neither keyword nor id gets null criteria.
     */
    private void changeMode() {
        if (mMode == SearchTabsFragment.Mode.KEYWORD) {
            if (mFilter.getSearchKeyWord().isEmpty()
                    && mFilter.getCategory().getCategoryId() != null) {
                mMode = SearchTabsFragment.Mode.CATEGORY;
                mCriteria = mFilter.getCategory().getCategoryId();
            } else {
                mCriteria = mFilter.getSearchKeyWord();
            }
        } else {
            if (!mFilter.getSearchKeyWord().isEmpty()) {
                mMode = SearchTabsFragment.Mode.KEYWORD;
                mCriteria = mFilter.getSearchKeyWord();
            } else if (mFilter.getCategory().getCategoryId() != null) {
                mCriteria = mFilter.getCategory().getCategoryId();
            } else {
                mCriteria = null;
            }
        }
    }

    /**
     * False only when the filter holds nothing beyond the mode's own criterion: both prices 0, no
     * location, and no category id in KEYWORD mode or no keyword in CATEGORY mode. For example,
     * KEYWORD with max price 300 is valid.
     */
    private boolean isValidFilter() {
        return !((mMode == SearchTabsFragment.Mode.KEYWORD)
                && mFilter.getPriceRangeMin() == 0
                && mFilter.getPriceRangeMax() == 0
                && mFilter.getCategory().getCategoryId() == null
                && mFilter.getLocation() == null) && !((mMode == SearchTabsFragment.Mode.CATEGORY)
                && mFilter.getPriceRangeMin() == 0
                && mFilter.getPriceRangeMax() == 0
                && (mFilter.getSearchKeyWord() == null || mFilter.getSearchKeyWord().isEmpty())
                && mFilter.getLocation() == null);
    }

    /**
     * Mode 3 combines the standard query and two-line flags of SearchRecentSuggestions, so the
     * serialized filter is stored as the second line next to the keyword. The authority and mode
     * must match the provider's setup.
     */
    private void saveSuggestion() {
        if (mFilter.getSearchKeyWord() != null) {
            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(getActivity(),
                            "com.ebay.flookcore.app.providers.SearchRecentSuggestionsProvider", 3);
            suggestions.saveRecentQuery(mFilter.getSearchKeyWord(), Jzer.st(mFilter));
        }
    }

    /**
     * Location is only cleared when its field is empty; otherwise it keeps what the picker or
     * createNewFilter set. The category is left as the picker callback set it.
     */
    private void setFilter() {
        mFilter.setSearchKeyWord(mEtKeyWord.getText());
        mFilter.setPriceRangeMin(getPrice(mEtMinimumPrice));
        mFilter.setPriceRangeMax(getPrice(mEtMaximumPrice));

        if (mLocations.getText() == null || mLocations.getText().isEmpty()) {
            mFilter.setLocation(null);
        }
    }

    /**
     * An upper bound of 0 means no maximum. For example, min 500 and max 0 passes, while min 500
     * and max 100 fails.
     */
    private boolean isPriceFilterValid() {
        return getPrice(mEtMaximumPrice) >= getPrice(mEtMinimumPrice) || getPrice(mEtMaximumPrice) == 0;
    }

    /**
     * An empty field gives 0. Otherwise the first character and all commas are dropped, so a text
     * like "X1,250" parses to 1250, and any other non-digit makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int getPrice(WidgetEditText widgetEditText) {
        return widgetEditText.getText().length() > 0 ?
                Integer.valueOf(widgetEditText.getText().substring(1, widgetEditText.getText().length()).replaceAll(",", "")) : 0;
    }

    /**
     * The field is non-focusable with no input type, so it acts as a button. A click first stores
     * the typed input so it survives the trip to the category screen.
     */
    private void setListenerCategory() {
        mCategories.getEditText().setFocusable(false);
        mCategories.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_gray, 0);
        mCategories.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter();
                persistsInArguments();
                AppHelper.screenManager.
                        showCategoriesScreen(getActivity());
                AppHelper.screenManager.hideSoftKeyboard(getActivity());
            }
        });
        mCategories.setInputType(InputType.TYPE_NULL);
    }

    private void setListenerLocation() {
        mLocations.getEditText().setFocusable(false);
        mLocations.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_gray, 0);
        mLocations.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter();
                persistsInArguments();
                AppHelper.screenManager.
                        showLocationsListScreen(getActivity(), LocationListFragment.Mode.SEARCH, "9007");
                AppHelper.screenManager.hideSoftKeyboard(getActivity());
            }
        });
        mLocations.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onCategorySelected(BaseFragment origin, BaseCategoryListFragment.Mode mode,
                                   String categoryId, String categoryHierarchyString) {

        // A null id means all ads: the field shows ALL_ADS and the category keeps no id. In both
        // cases the name is set to the hierarchy string received from the picker.
        Category category = new Category();
        if (categoryId != null) {
            if (AppHelper.categoriesController.isParentCategory(categoryId)) {
                mCategories.setText(AppHelper.categoriesController.getCategoryHierarchyString(categoryId) +
                        getActivity().getString(R.string.all_sufix));
            } else {
                mCategories.setText(AppHelper.categoriesController.getCategoryHierarchyString(categoryId));
            }
            category.setCategoryId(categoryId);
        } else {
            mCategories.setText(WordUtils.capitalize(ALL_ADS));
        }

        category.setCategoryName(categoryHierarchyString);
        mFilter.setCategory(category);
    }

    @Override
    public void onLocationSelected(BaseFragment origin, Location location) {
        mLocations.setText(WordUtils.capitalize(AppHelper.locationController
                .getLocationHierarchy(location.getLocationId())));
        // Only the location id is stored; the displayed text is rebuilt from the location
        // hierarchy.
        mFilter.setLocation(location.getLocationId());
    }

    @Override
    public void onClick(View v) {

        // Rebuilds the default filter from the current mode and criteria, which changeMode may
        // have altered, then clears the keyword and resets the category to all ads before
        // redrawing.
        if (v.getId() == mResetButtonAll.getId()) {
            createNewFilter();
            mFilter.setSearchKeyWord(null);
            resetCategories();
            refreshView();
        }
    }
}
