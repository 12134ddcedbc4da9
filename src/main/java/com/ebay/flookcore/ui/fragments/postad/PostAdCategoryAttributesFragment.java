/*
 * Builds the attribute form for the category of the ad being posted or edited. It reads and
 * changes one shared PostAdData held by the app-wide post-ad controller. When that ad has no
 * attribute list, the fragment requests the category's attribute metadata and lets the controller
 * store it. It then draws one input widget per attribute into a required container and a
 * collapsible optional container. Each widget's view tag holds either the attribute name or the
 * AttributeData itself, and saving and change detection use that tag to map the widget back to its
 * attribute. On save, or on a confirmed back press, widget values are written back into the shared
 * ad.
 */
package com.ebay.flookcore.ui.fragments.postad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEventSelector;
import com.ebay.flookcore.ui.widgets.attributes.WidgetRangeEventSelector;
import com.ebay.flookcore.ui.widgets.attributes.WidgetSpinner;
import com.ebay.flookcore.ui.widgets.attributes.WidgetTwoOptionButtons;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AttributeData;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.request.GetCategoryAttributesPostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.WordUtils;

/**
 * This fragment display all the attributes, that belong to each category.
 */
public class PostAdCategoryAttributesFragment extends BaseFragment
		implements NetworkCallback, View.OnClickListener, PostAdData.PostAdCategoryListener {

    /**
     * Bundle keys written by getInstance and read back in onCreate. The two methods must use the
     * same constants.
     */
    private static final String ARGS_CATEGORY_ID = "idcategory";
    private static final String ARGS_CATEGORY_NAME = "namecategory";
    /**
     * Copies of the arguments. onCreate also pushes them into the shared PostAdData, which is what
     * the rest of the fragment actually reads.
     */
    private String mCategoryId;
    private String mCategoryName;

    /**
     * Compared exactly, and case-sensitively, against getRequiredOption() to choose the container
     * for each widget and to count attributes in typeOfAttributes. Any other value is counted in
     * neither group.
     */
    private final static String REQUIRED = "required";
    private final static String OPTIONAL = "optional";

    private View rootView;
    /**
     * Each of these widget fields holds only the most recently created widget of its kind while
     * drawWidgets runs. The widgets that persist are the children of the two containers, and
     * saving walks those children, not these fields.
     */
    private WidgetTwoOptionButtons mWidgetTwoOptionsButtons;
    /**
     * Container for required attributes. It is shown or hidden together with the progress bar, and
     * its children are read back on save and on back press.
     */
    private LinearLayout mLnrMandatoryAttributes;
    /**
     * Container for optional attributes. It starts hidden and stays hidden behind the "more" row
     * whenever at least one required attribute exists.
     */
    private LinearLayout mLnrOptionalAttributes;
    /**
     * Clickable row that opens the optional container. drawWidgets shows it only when there are
     * required attributes, and onClick hides it again once the optional list is open.
     */
    private LinearLayout mLayoutMoreAttributes;
    private WidgetEditText mWidgetEditText;
    private WidgetRangeEventSelector mWidgetRangeEventSelector;
    private TextView mTxtCategory;
    private TextView mTxtSubcategory;
    private ProgressBar mProgressBar;


    /**
     * Returns an instance of PostAdCategoryAttributesFragment
     */
    public static PostAdCategoryAttributesFragment getInstance(String idCategory, String categoryName) {
        // When either argument is null, the fragment is returned without arguments. In that case
        // onCreate leaves the shared ad's category and attributes unchanged.
        PostAdCategoryAttributesFragment myFragment = new PostAdCategoryAttributesFragment();
        if (idCategory != null && categoryName != null) {
            Bundle args = new Bundle();
            args.putString(ARGS_CATEGORY_ID, idCategory);
            args.putString(ARGS_CATEGORY_NAME, categoryName);
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments, the ad's category id and name are replaced and its attributes are set to
        // null. That null is what makes onResume request metadata for the new category instead of
        // redrawing attributes left over from an earlier category.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(ARGS_CATEGORY_ID);
            mCategoryName = getArguments().getString(ARGS_CATEGORY_NAME);

            PostAdData postAd = AppHelper.postAdController.getPostAd();
            postAd.setCategoryId(mCategoryId);
            postAd.setCategoryName(mCategoryName);
            postAd.setAttributes(null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not run, and the save item would never
        // appear.
        setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_post_ad_attributes_types, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		mLayoutMoreAttributes = (LinearLayout) rootView.findViewById(R.id.layout_more_attributes);

		mLnrMandatoryAttributes = (LinearLayout) rootView.findViewById(R.id.post_ad_category_mandatory_attributes);
		mLnrOptionalAttributes = (LinearLayout) rootView.findViewById(R.id.post_ad_category_optional_attributes);
		mTxtCategory = (TextView) rootView.findViewById(R.id.txt_category_name);
		mTxtSubcategory = (TextView) rootView.findViewById(R.id.txt_subcategory_name);

		// Taps on the "more" row are handled by onClick in this fragment.
		mLayoutMoreAttributes.setOnClickListener(this);
		// All three areas start hidden. drawWidgets reveals them as it adds widgets, so a category
		// with no attributes shows none of them.
		mLayoutMoreAttributes.setVisibility(View.GONE);
		mLnrMandatoryAttributes.setVisibility(View.GONE);
		mLnrOptionalAttributes.setVisibility(View.GONE);
        // The progress bar stays visible until metadata arrives, an error is reported, or cached
        // attributes are drawn in onResume.
        hideProgress(false);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_ad_category_attributes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Saving writes every widget value into the shared ad before the screen stack is unwound
        // to PostAdMainFragment, so the main screen finds the updated attributes. Any other menu
        // item is passed to the superclass.
        if (item.getItemId() == R.id.save_menu_item) {
            saveCategoryAttributes();
            AppHelper.screenManager.backToFirstInstance(getActivity(), PostAdMainFragment.class);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

	/**
	 * Returns true only when the ad has an attribute list and every attribute that reports
	 * isRequired() has a non-null, non-empty selected option. A null list gives false and an empty
	 * list gives true. For example, two required attributes where one has selectedOption "" give
	 * false.
	 */
	private boolean checkAllAttrSaved() {
		boolean result = false;
		PostAdData postAd = AppHelper.postAdController.getPostAd();
		List<AttributeData> attrs = postAd.getAttributes();
		if(attrs!=null){
			for(AttributeData attrData : attrs){
				if(attrData.isRequired() && (attrData.getSelectedOption() == null || attrData.getSelectedOption().equals(""))){
					return false;
				}
			}
			result = true;
		}
		return result;
	}

    /**
     * Binds the view to the model attributes
     */
    @Override
    public void onResume() {
        // Registers this fragment as the network observer for TAG on every resume, paired with
        // removeTagObserver in onPause. This means request callbacks are only delivered while the
        // screen is in the foreground.
        super.onResume();
        getActivity().setTitle(getResources().getString(R.string.post_ad_label_attributes));
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
        PostAdData postAd = AppHelper.postAdController.getPostAd();
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
        // "used cars" is shown as "Used Cars".
        mTxtCategory.setText(WordUtils.capitalize(postAd.getCategoryName()));
        // The subtitle names the parent category. getSuperCategory maps the ad's category id to
        // its parent's id, findCategoryById resolves that id to a Category, and its name is
        // appended to the "in" label.
        if (postAd.getCatId() != null) {
            Category category = AppHelper.categoriesController.findCategoryById(AppHelper.categoriesController.getSuperCategory(postAd.getCatId()));
            mTxtSubcategory.setText(getResources().getString(R.string.post_ad_categories_attributes_in) + category.getCategoryName());
        }
        // A null list means nothing has been loaded for this category, so metadata is requested
        // and the result arrives through onSuccess. Otherwise the existing list is redrawn, which
        // restores the values saved earlier when the user returns to this screen.
        if (postAd.getAttributes() == null) {
            AppHelper.postAdController.getCategoryAttributesPostRequest(this);
        } else {
            hideProgress(true);
            drawWidgets(postAd.getAttributes(), postAd);
        }
    }

    /**
     * Passing true hides the progress bar and shows the required container; passing false does the
     * reverse. The optional container and the "more" row are left as they are.
     */
    private void hideProgress(boolean hide) {
        if (hide) {
            mProgressBar.setVisibility(View.GONE);
            mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mLnrMandatoryAttributes.setVisibility(View.GONE);
        }
    }

    /**
     * Unbinds the fragment from the Model attributes
     */
    @Override
    public void onPause() {
        // Unregisters from the network manager and pauses traffic for TAG, undoing the
        // registration made in onResume.
        super.onPause();
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }

    @Override
    public void onClick(View v) {
        // The first tap on the "more" row opens the optional list and hides the row itself. The
        // else branch collapses the list if the row is tapped while the list is already showing.
        if (v.getId() == R.id.layout_more_attributes) {
            if (mLnrOptionalAttributes.getVisibility() == View.GONE) {
                mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                mLayoutMoreAttributes.setVisibility(View.GONE);
            } else {
                mLnrOptionalAttributes.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCategoryChanged() {
        // Called through PostAdData.PostAdCategoryListener when the ad's category changes, so the
        // attribute form is reloaded for the new category.
        populateCategoryAttributes();
    }

    private void populateCategoryAttributes() {
        PostAdData postAd = AppHelper.postAdController.getPostAd();
        // No request is sent when the ad's category id equals the configured root parent category.
        // Otherwise the progress bar is shown and attribute metadata is requested for the ad's
        // current category id.
        if (!postAd.getCatId().equals(NetworkConfig.getInstance().CATEGORY_PARENT_ROOT)) {
            hideProgress(false);
            new GetCategoryAttributesPostRequest(postAd.getCatId()).sendMessage(this, "onMessageSuccess");
        }
    }

    @Override
    public void onSuccess(ClassifiedsApi api) {
        // Only results of the attribute request are handled here; results of any other API call
        // are ignored.
        if (api instanceof GetCategoryAttributesPostRequest) {
            onMessageSuccess((GetCategoryAttributesPostRequest) api);
        }
    }

    /**
     * The controller converts the returned metadata into the ad's attribute list. The list is read
     * from the ad only after that call, so the widgets are drawn from the list that was just
     * stored.
     */
    private void onMessageSuccess(GetCategoryAttributesPostRequest api) {
        PostAdData postAd = AppHelper.postAdController.getPostAd();
        CategoryMetadata metadata = api.getResult();
        AppHelper.postAdController.setAttributesPostAd(metadata);
        hideProgress(true);
        drawWidgets(postAd.getAttributes(), postAd);
    }

    /**
     * Use the list of attributes to draw the corresponding widgets
     */
    private void drawWidgets(List<AttributeData> attributes, PostAdData ad) {
        // Network callbacks can arrive when the fragment is not added or before its views exist.
        // In that case nothing is drawn.
        if (isAdded() && rootView != null) {
            // Suffix added to the titles of optional attributes. The STRING branch below does not
            // add it.
            String optionalAttribute = " (optional)";
            // Both containers are cleared first, so drawing again after a resume or a category
            // change replaces the widgets instead of adding duplicates.
            mLnrMandatoryAttributes.removeAllViews();
            mLnrOptionalAttributes.removeAllViews();
            int mandatoryAttributes;
            int optionalAttributes;
            // Index 0 is the required count and index 1 the optional count. With 2 required and 3
            // optional attributes, optional widgets stay behind the "more" row. With 0 required
            // and 3 optional, the optional container is shown directly.
            int[] typeOfAttributes = typeOfAttributes(attributes);
            mandatoryAttributes = typeOfAttributes[0];
            optionalAttributes = typeOfAttributes[1];
            if (attributes != null && attributes.size() > 0) {
                // The attribute's type chooses the widget, and its required flag chooses the
                // container. Each widget is appended at the end of its container, so within each
                // container the on-screen order follows the list order.
                for (final AttributeData attribute : attributes) {
                    AttributeData.AttributeType type = attribute.getType();
                    switch (type) {
                        case ENUM:
                            // An ENUM with exactly two options is drawn as two-option buttons
                            // tagged with the attribute name. Any other ENUM, including one with a
                            // null option list, becomes a spinner tagged with the AttributeData
                            // itself.
                            if (attribute.getOptionsList() != null && attribute.getOptionsList().size() == 2) {
                                String title = "";
                                if (attribute.getRequiredOption().equals(REQUIRED)) {
                                    mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                    mWidgetTwoOptionsButtons = new WidgetTwoOptionButtons(getActivity());
                                    mWidgetTwoOptionsButtons.setTag(attribute.getName());
                                    mLnrMandatoryAttributes.addView(mWidgetTwoOptionsButtons, mLnrMandatoryAttributes.getChildCount());
                                    title = attribute.getDisplayString();
                                } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                    if (mandatoryAttributes > 0) {
                                        mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                    } else if (optionalAttributes > 0) {
                                        mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                    }
                                    mWidgetTwoOptionsButtons = new WidgetTwoOptionButtons(getActivity());
                                    mWidgetTwoOptionsButtons.setTag(attribute.getName());
                                    mLnrOptionalAttributes.addView(mWidgetTwoOptionsButtons, mLnrOptionalAttributes.getChildCount());
                                    title = attribute.getDisplayString() + optionalAttribute;
                                }
                                if (title != null) {
                                    mWidgetTwoOptionsButtons.setTitle(title);
                                }
                                // The first and second display strings label the two buttons.
                                // Their positions 0 and 1 are the same indexes that
                                // saveValueSelected uses to look up the upload value in
                                // getOptionsList().
                                String positiveLabel = attribute.getOptionsListDisplayString().get(0);
                                String negativeLabel = attribute.getOptionsListDisplayString().get(1);
                                if (positiveLabel != null && negativeLabel != null) {
                                    mWidgetTwoOptionsButtons.setLabelFirstOption(positiveLabel);
                                    mWidgetTwoOptionsButtons.setLabelSecondOption(negativeLabel);
                                }
                                // The stored selected value for these buttons is the index as
                                // text, "0" or "1", which is how saveValueSelected writes it. Any
                                // other stored value leaves both buttons unselected.
                                if (attribute.getSelectedValue() != null) {
                                    if (attribute.getSelectedValue().equals("0")) {
                                        mWidgetTwoOptionsButtons.setSelectedOption(0);
                                        mWidgetTwoOptionsButtons.setCheckMark(attribute.getSelectedValue());
                                    } else if (attribute.getSelectedValue().equals("1")) {
                                        mWidgetTwoOptionsButtons.setSelectedOption(1);
                                        mWidgetTwoOptionsButtons.setCheckMark(attribute.getSelectedValue());
                                    }
                                }
                                // The buttons are disabled according to isAttributeEditable, which
                                // only locks attributes when an existing ad is being edited.
                                if (!isAttributeEditable(ad.getCatId(), ad.isEditAd(), attribute)) {
                                    mWidgetTwoOptionsButtons.enableTwoOptionButtons(false);
                                }
                            } else {
                                // A spinner's tag is the AttributeData object, not the name.
                                // getChildSpinner, saveValueSelected and checkIfUserInputData all
                                // cast the tag back to AttributeData.
                                WidgetSpinner widgetSpinner = new WidgetSpinner(getActivity());
                                // The soft keyboard is hidden when the spinner is touched.
                                // Returning false lets the spinner still handle the touch and open
                                // its list.
                                widgetSpinner.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        AppHelper.screenManager.hideSoftKeyboard(PostAdCategoryAttributesFragment.this.getActivity());
                                        return false;
                                    }
                                });
                                String title = "";
                                // The required container is made visible for every spinner,
                                // including optional ones. The placement below uses isRequired()
                                // rather than the string comparisons used for the other widgets.
                                mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                widgetSpinner.setTag(attribute);
                                if (attribute.isRequired()) {
                                    mLnrMandatoryAttributes.addView(widgetSpinner, mLnrMandatoryAttributes.getChildCount());
                                    title = attribute.getDisplayString();
                                } else {
                                    if (mandatoryAttributes > 0) {
                                        mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                    } else if (optionalAttributes > 0) {
                                        mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                    }
                                    mLnrOptionalAttributes.addView(widgetSpinner, mLnrOptionalAttributes.getChildCount());
                                    title = attribute.getDisplayString() + optionalAttribute;
                                }
                                // The attribute name is captured so the selection listener can
                                // find the spinner whose options depend on this attribute.
                                final String name = attribute.getName();
                                if (widgetSpinner != null) {
                                    // When the user picks an entry, the listener refills the
                                    // dependent child spinner, if there is one, with the child
                                    // options that belong to the chosen value. It then reselects
                                    // the child's stored value if that value is among them.
                                    widgetSpinner.setListener(new AdapterView.OnItemSelectedListener() {

                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                                            // listToUpload holds the upload values in the same
                                            // order as this spinner's entries. For a spinner that
                                            // itself depends on a parent, those values come from
                                            // its dependent data, keyed by the parent's selected
                                            // option.
                                            ArrayList<String> listToUpload = attribute.getOptionsList();
                                            if (attribute.getDependentParent() != null) {
                                                String parent = attribute.getDependentParent();
                                                for (AttributeData other : attributes) {
                                                    if (other.getName().equals(parent)) {
                                                        if (other.getSelectedValue() != null) {
                                                            listToUpload = attribute.getDependentAttributeData().getOptionsList(other.getSelectedOption());
                                                        }
                                                    }
                                                }
                                            }
                                            // Position 0 is the leading no-selection entry, so the
                                            // real options start at 1. For example, position 3
                                            // uses listToUpload.get(2) as the key for the child's
                                            // display strings.
                                            if (position != 0) {
                                                WidgetSpinner result = getChildSpinner(name);
                                                if (result != null) {
                                                    AttributeData att = (AttributeData) result.getTag();
                                                    ArrayList<String> list = att.getDependentAttributeData().getOptionsListDisplayString(listToUpload.get(position - 1));
                                                    String[] optionsArray = list.toArray(new String[list.size()]);
                                                    result.addItems(optionsArray);
                                                    // The child's stored display value is reselected.
                                                    // indexOf plus one skips the leading entry, so a
                                                    // value that is not found gives -1 + 1 = 0, which is
                                                    // the leading entry.
                                                    if (att.getSelectedValue() != null && att.getSelectedValue().length() > 0) {
                                                        int index = Arrays.asList(optionsArray).indexOf(att.getSelectedValue()) + 1;
                                                        result.setSelection(index);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });
                                }
                                widgetSpinner.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        AppHelper.screenManager.hideSoftKeyboard(PostAdCategoryAttributesFragment.this.getActivity());
                                        return false;
                                    }
                                });
                                if (title != null) {
                                    widgetSpinner.setTitle(title);
                                }
                                // For the initial fill, a spinner with a stored value and a parent
                                // takes its entries from the dependent data keyed by the parent's
                                // selected option. The labelled break stops at the first attribute
                                // whose name matches the parent.
                                ArrayList<String> options = null;
                                if (attribute.getSelectedValue() != null) {
                                    String parent = attribute.getDependentParent();
                                    if (parent != null && parent.length() > 0) {
                                        find:
                                        for (AttributeData other : attributes) {
                                            if (other.getName().equals(parent)) {
                                                options = attribute.getDependentAttributeData().getOptionsListDisplayString(other.getSelectedOption());
                                                if (options != null) {
                                                    String[] optionsArray = options.toArray(new String[options.size()]);
                                                    widgetSpinner.addItems(optionsArray);
                                                    // The stored display value is selected, shifted by
                                                    // one for the leading entry. If it is not found, the
                                                    // leading entry is selected.
                                                    widgetSpinner.setSelection(Arrays.asList(optionsArray).indexOf(attribute.getSelectedValue()) + 1);
                                                }
                                                break find;
                                            }
                                        }
                                    } else {
                                        // With no parent, the spinner is filled from its own
                                        // display strings and its stored value is reselected.
                                        options = attribute.getOptionsListDisplayString();
                                        if (options != null) {
                                            String[] optionsArray = options.toArray(new String[options.size()]);
                                            widgetSpinner.addItems(optionsArray);
                                            widgetSpinner.setSelection(Arrays.asList(optionsArray).indexOf(attribute.getSelectedValue()) + 1);
                                        }
                                    }
                                } else {
                                    // With no stored value, the spinner gets its own display
                                    // strings and no selection is set, so it shows the leading
                                    // entry.
                                    options = attribute.getOptionsListDisplayString();
                                    if (options != null) {
                                        String[] optionsArray = options.toArray(new String[options.size()]);
                                        widgetSpinner.addItems(optionsArray);
                                        widgetSpinner.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                AppHelper.screenManager.hideSoftKeyboard(PostAdCategoryAttributesFragment.this.getActivity());
                                                return false;
                                            }
                                        });
                                    }
                                }
                                // The spinner is disabled according to isAttributeEditable, in the
                                // same way as the two-option ENUM buttons.
                                if (!isAttributeEditable(ad.getCatId(), ad.isEditAd(), attribute)) {
                                    widgetSpinner.enableSpinner(false);
                                }
                            }
                            break;
                        // BOOLEAN uses the same two-option layout, labels and "0"/"1" restore as a
                        // two-option ENUM, but isAttributeEditable is not applied here.
                        case BOOLEAN:
                            String title = "";
                            if (attribute.getRequiredOption().equals(REQUIRED)) {
                                mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                mWidgetTwoOptionsButtons = new WidgetTwoOptionButtons(getActivity());
                                mWidgetTwoOptionsButtons.setTag(attribute.getName());
                                mLnrMandatoryAttributes.addView(mWidgetTwoOptionsButtons, mLnrMandatoryAttributes.getChildCount());
                                title = attribute.getDisplayString();
                            } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                if (mandatoryAttributes > 0) {
                                    mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                } else if (optionalAttributes > 0) {
                                    mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                }
                                mWidgetTwoOptionsButtons = new WidgetTwoOptionButtons(getActivity());
                                mWidgetTwoOptionsButtons.setTag(attribute.getName());
                                mLnrOptionalAttributes.addView(mWidgetTwoOptionsButtons, mLnrOptionalAttributes.getChildCount());
                                title = attribute.getDisplayString() + optionalAttribute;
                            }
                            if (title != null) {
                                mWidgetTwoOptionsButtons.setTitle(title);
                            }
                            String positiveLabel = attribute.getOptionsListDisplayString().get(0);
                            String negativeLabel = attribute.getOptionsListDisplayString().get(1);
                            if (positiveLabel != null && negativeLabel != null) {
                                mWidgetTwoOptionsButtons.setLabelFirstOption(positiveLabel);
                                mWidgetTwoOptionsButtons.setLabelSecondOption(negativeLabel);
                            }
                            if (attribute.getSelectedValue() != null) {
                                if (attribute.getSelectedValue().equals("0")) {
                                    mWidgetTwoOptionsButtons.setSelectedOption(0);
                                    mWidgetTwoOptionsButtons.setCheckMark(attribute.getSelectedValue());
                                } else if (attribute.getSelectedValue().equals("1")) {
                                    mWidgetTwoOptionsButtons.setSelectedOption(1);
                                    mWidgetTwoOptionsButtons.setCheckMark(attribute.getSelectedValue());
                                }
                            }
                            break;
                        // Numeric attributes use an edit text tagged with the attribute name. It
                        // is prefilled from the selected option, which is the value sent with the
                        // ad.
                        case FLOAT:
                            String title2 = "";
                            if (attribute.getRequiredOption().equals(REQUIRED)) {
                                mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                mWidgetEditText = new WidgetEditText(getActivity());
                                mWidgetEditText.setTag(attribute.getName());
                                mLnrMandatoryAttributes.addView(mWidgetEditText, mLnrMandatoryAttributes.getChildCount());
                                title2 = attribute.getDisplayString();
                            } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                if (mandatoryAttributes > 0) {
                                    mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                } else if (optionalAttributes > 0) {
                                    mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                }
                                mWidgetEditText = new WidgetEditText(getActivity());
                                mWidgetEditText.setTag(attribute.getName());
                                mLnrOptionalAttributes.addView(mWidgetEditText, mLnrOptionalAttributes.getChildCount());
                                title2 = attribute.getDisplayString() + optionalAttribute;
                            }
                            // TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL gives a
                            // numeric keyboard that also accepts a decimal point.
                            mWidgetEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            if (title2 != null) {
                                mWidgetEditText.setTitle(title2);
                            }
                            if (attribute.getSelectedOption() != null) {
                                mWidgetEditText.setText(attribute.getSelectedOption());
                            }
                            break;

                        // The three integer types share one branch that uses the plain number
                        // input type, with no decimal flag.
                        case LONG:
                        case SHORT:
                        case INTEGER:
                            //INTEGER text
                            String title3 = "";
                            if (attribute.getRequiredOption().equals(REQUIRED)) {
                                mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                mWidgetEditText = new WidgetEditText(getActivity());
                                mWidgetEditText.setTag(attribute.getName());
                                mLnrMandatoryAttributes.addView(mWidgetEditText, mLnrMandatoryAttributes.getChildCount());
                                title3 = attribute.getDisplayString();
                            } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                if (mandatoryAttributes > 0) {
                                    mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                } else if (optionalAttributes > 0) {
                                    mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                }
                                mWidgetEditText = new WidgetEditText(getActivity());
                                mWidgetEditText.setTag(attribute.getName());
                                mLnrOptionalAttributes.addView(mWidgetEditText, mLnrOptionalAttributes.getChildCount());
                                title3 = attribute.getDisplayString() + optionalAttribute;
                            }
                            mWidgetEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            if (title3 != null) {
                                mWidgetEditText.setTitle(title3);
                            }
                            if (attribute.getSelectedOption() != null) {
                                mWidgetEditText.setText(attribute.getSelectedOption());
                            }
                            break;

                        // STRING attributes get an edit text with the default input type.
                        case STRING:
                            if (attribute.getRequiredOption().equals(REQUIRED)) {
                                mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                mWidgetEditText = new WidgetEditText(getActivity());
                                mWidgetEditText.setTag(attribute.getName());
                                mLnrMandatoryAttributes.addView(mWidgetEditText, mLnrMandatoryAttributes.getChildCount());
                            } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                if (mandatoryAttributes > 0) {
                                    mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                } else if (optionalAttributes > 0) {
                                    mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                }
                                mWidgetEditText = new WidgetEditText(getActivity());
                                mWidgetEditText.setTag(attribute.getName());
                                mLnrOptionalAttributes.addView(mWidgetEditText, mLnrOptionalAttributes.getChildCount());
                            }
                            // The title is the display string alone, without the optional suffix,
                            // for both required and optional text fields.
                            String title4 = attribute.getDisplayString();
                            if (title4 != null) {
                                mWidgetEditText.setTitle(title4);
                            }
                            if (attribute.getSelectedOption() != null) {
                                mWidgetEditText.setText(attribute.getSelectedOption());
                            }
                            break;
                        case DATE:
                            String subType = attribute.getSubType();
                            // Only the exact subtype "RANGE" gets the two-date range selector.
                            // Every other DATE subtype, including a null one, gets a single date
                            // selector.
                            if (subType != null && subType.equals("RANGE")) {
                                String title5 = "";
                                if (attribute.getRequiredOption().equals(REQUIRED)) {
                                    mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                    // The range selector is constructed with false in the required
                                    // branch and true in the optional branch. Its tag is the
                                    // AttributeData, as the saving code expects.
                                    mWidgetRangeEventSelector = new WidgetRangeEventSelector(false, getActivity());
                                    mWidgetRangeEventSelector.setTag(attribute);
                                    mLnrMandatoryAttributes.addView(mWidgetRangeEventSelector, mLnrMandatoryAttributes.getChildCount());
                                    title5 = attribute.getDisplayString();

                                } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                    if (mandatoryAttributes > 0) {
                                        mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                    } else if (optionalAttributes > 0) {
                                        mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                    }
                                    mWidgetRangeEventSelector = new WidgetRangeEventSelector(true, getActivity());
                                    mWidgetRangeEventSelector.setTag(attribute);
                                    mLnrOptionalAttributes.addView(mWidgetRangeEventSelector, mLnrOptionalAttributes.getChildCount());
                                    title5 = attribute.getDisplayString() + optionalAttribute;
                                }
                                if (title5 != null) {
                                    mWidgetRangeEventSelector.setTitle(title5);
                                }
                                // The stored start and end dates, set on save from the selector's
                                // formatted dates, are loaded back into the two date pickers.
                                if (attribute.getRangeStart() != null) {
                                    mWidgetRangeEventSelector.setDateFirstEventSelector(attribute.getRangeStart());
                                }
                                if (attribute.getRangeEnd() != null) {
                                    mWidgetRangeEventSelector.setDateSecondEventSelector(attribute.getRangeEnd());
                                }

                            } else {
                                // A local selector is used rather than a field. It is tagged with
                                // the AttributeData so that saving can match it to the attribute
                                // by name.
                                WidgetEventSelector mWidgetEventSelector = new WidgetEventSelector(getActivity());
                                String title6 = "";
                                if (attribute.getRequiredOption().equals(REQUIRED)) {
                                    mLnrMandatoryAttributes.setVisibility(View.VISIBLE);
                                    mWidgetEventSelector.setTag(attribute);
                                    mLnrMandatoryAttributes.addView(mWidgetEventSelector, mLnrMandatoryAttributes.getChildCount());
                                    title6 = attribute.getDisplayString();
                                } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                                    if (mandatoryAttributes > 0) {
                                        mLayoutMoreAttributes.setVisibility(View.VISIBLE);
                                    } else if (optionalAttributes > 0) {
                                        mLnrOptionalAttributes.setVisibility(View.VISIBLE);
                                    }
                                    mWidgetEventSelector.setTag(attribute);
                                    mLnrOptionalAttributes.addView(mWidgetEventSelector, mLnrOptionalAttributes.getChildCount());
                                    title6 = attribute.getDisplayString() + optionalAttribute;
                                }
                                if (title6 != null) {
                                    mWidgetEventSelector.setTitle(title6);
                                }
                                // A stored date is shown and the selector is marked as having a
                                // date.
                                if (attribute.getSelectedDate() != null) {
                                    mWidgetEventSelector.setDate(attribute.getSelectedDate());
                                    mWidgetEventSelector.isDateSelected(true);
                                }

                            }
                            break;
                        default:
                            // Types not listed above are logged and get no widget, so saving and
                            // change detection never touch them.
                            Logger.info(TAG, "POST: ignoring attribute '" + attribute.getName() + "' type '" + type + "'");
                            break;
                    }
                }

            }
        }
    }

    /**
     * Returns false in only two cases, both when isEditable (the ad's edit flag) is true. The
     * first is when the category id is the literal "126", which locks every attribute. The second
     * is any other category where the attribute named "forsaleby" has the formatted option
     * "Dealer/Business". A null category id always gives true. For example, editing an ad in
     * category "200" with forsaleby set to "Dealer/Business" gives false, while posting a new one
     * gives true.
     */
    private boolean isAttributeEditable(String categoryId, boolean isEditable, AttributeData attribute) {
        boolean editable = true;
        if (categoryId != null) {
            if (categoryId.equals("126")) {
                if (isEditable) {
                    editable = false;
                }
            } else if (attribute.getName().equals("forsaleby")) {
                if (attribute.getFormattedSelectedOption().equals("Dealer/Business") && isEditable) {
                    editable = false;
                }
            }
        }
        return editable;
    }


    /**
     * Finds the first spinner, searching the required container and then the optional one, whose
     * AttributeData names the given attribute as its dependent parent. Returns null when there is
     * no such spinner, so only one child is refilled per parent.
     */
    private WidgetSpinner getChildSpinner(String name) {
        WidgetSpinner spinner = null;
        int optionals = mLnrMandatoryAttributes.getChildCount();
        for (int i = 0; i < optionals; i++) {
            View view = mLnrMandatoryAttributes.getChildAt(i);
            if (view instanceof WidgetSpinner) {
                AttributeData tag = (AttributeData) view.getTag();
                if (tag.getDependentParent() != null && tag.getDependentParent().equals(name)) {
                    return (WidgetSpinner) view;
                }
            }
        }
        optionals = mLnrOptionalAttributes.getChildCount();
        for (int i = 0; i < optionals; i++) {
            View view = mLnrOptionalAttributes.getChildAt(i);
            if (view instanceof WidgetSpinner) {
                AttributeData tag = (AttributeData) view.getTag();
                if (tag.getDependentParent() != null && tag.getDependentParent().equals(name)) {
                    return (WidgetSpinner) view;
                }
            }
        }
        return spinner;
    }

    /**
     * Find how many mandatory attributes and how many optional
     *
     * @return numer of mandatory and optional
     */
    private int[] typeOfAttributes(List<AttributeData> attributes) {
        // Counts attributes by their required-option string. For example, "required", "optional",
        // "optional" gives {1, 2}, and any other string adds to neither count.
        int required = 0;
        int optional = 0;
        int[] numberOfAttributes = new int[2];
        for (AttributeData attribute : attributes) {
            if (attribute.getRequiredOption().equals(REQUIRED)) {
                required++;
            } else if (attribute.getRequiredOption().equals(OPTIONAL)) {
                optional++;
            }
        }
        numberOfAttributes[0] = required;
        numberOfAttributes[1] = optional;
        return numberOfAttributes;
    }

    @Override
    public void onError(ClassifiedsApi api) {
        if (api instanceof GetCategoryAttributesPostRequest) {
            onError((GetCategoryAttributesPostRequest) api);
        }
    }

    private void onError(GetCategoryAttributesPostRequest api) {
        // The progress bar is hidden and the required container shown even on failure, so the form
        // is left empty rather than stuck loading.
        hideProgress(true);
		if (api.isInterrupted()) {
			return;
		}
    }

    /**
     * Save the state of the different type of input
     */
    private void saveCategoryAttributes() {
        // Walks every child of the required container and then the optional container, writing
        // each widget's state into the matching AttributeData. A draft is auto-saved only when a
        // draft auto-save exists and the ad is not an existing one being edited. The ad is then
        // marked as changed.
        PostAdData postAd = AppHelper.postAdController.getPostAd();
        int mandatoryAttributes = mLnrMandatoryAttributes.getChildCount();
        for (int i = 0; i < mandatoryAttributes; i++) {
            View view = mLnrMandatoryAttributes.getChildAt(i);
            saveValueSelected(view, postAd);
        }
        int optionalAttributes = mLnrOptionalAttributes.getChildCount();
        for (int i = 0; i < optionalAttributes; i++) {
            View view = mLnrOptionalAttributes.getChildAt(i);
            saveValueSelected(view, postAd);
        }
        if (AppHelper.postAdController.getPostAdAutoSaved() != null && !postAd.isEditAd()) {
            AppHelper.postAdController.autoSaveDraft();
        }
		postAd.setChanged(true);
    }

    /**
     * Branches on the widget class. Spinners and date selectors carry an AttributeData tag, while
     * edit texts and two-option buttons carry the attribute name, which is matched against every
     * attribute in the ad's list.
     */
    private void saveValueSelected(View view, PostAdData postAd) {
        List<AttributeData> attributeDataList = postAd.getAttributes();
        if (view instanceof WidgetSpinner) {
            // The spinner position is shifted down by one, so the leading entry gives -1, meaning
            // nothing is chosen. In that case both selected fields are set to null, clearing any
            // earlier choice. Position 2, for example, becomes index 1 in the option lists.
            int position = ((WidgetSpinner) view).getSelectedPosition() - 1;
            AttributeData tag = (AttributeData) view.getTag();
            String selectedDisplayed = null;
            String selectedToUpload = null;
            if (position > -1) {
                // For a dependent spinner, the index is applied to the dependent lists keyed by
                // the parent's selected option. If the parent has no selected value, both results
                // stay null.
                if (tag.getDependentAttributeData() != null) {
                    String parent = tag.getDependentParent();
                    find:
                    for (AttributeData other : postAd.getAttributes()) {
                        if (other.getName().equals(parent)) {
                            if (other.getSelectedValue() != null) {
                                selectedToUpload = tag.getDependentAttributeData().getOptionsList(other.getSelectedOption()).get(position);
                                selectedDisplayed = tag.getDependentAttributeData().getOptionsListDisplayString(other.getSelectedOption()).get(position);
                                break find;
                            }
                        }
                    }
                } else {
                    // The upload list and the display list are parallel, so the same index gives
                    // the value to send and the text that was shown.
                    selectedToUpload = tag.getOptionsList().get(position);
                    selectedDisplayed = tag.getOptionsListDisplayString().get(position);
                }
            }
            // selectedValue holds the displayed text and selectedOption the upload value.
            // drawWidgets reselects spinners by matching selectedValue against the display
            // strings.
            tag.setSelectedValue(selectedDisplayed);
            tag.setSelectedOption(selectedToUpload);
        } else if (view instanceof WidgetEditText) {
            // The typed text is stored as both the upload value and the display value, so an empty
            // field stores an empty string.
            String ediText = ((WidgetEditText) view).getEditTextValue();
            String tag = view.getTag().toString();
            for (AttributeData attribute : attributeDataList) {
                if (attribute.getName().equals(tag)) {
                    attribute.setSelectedOption(ediText);
                    attribute.setSelectedValue(ediText);
                    Logger.error(tag, ediText);
                }
            }
        } else if (view instanceof WidgetTwoOptionButtons) {
            // A result of -1 means neither button is selected, and the attribute is then left
            // unchanged. Otherwise the index is stored as text and the upload value at that index
            // is stored too. For example, choosing the second button stores "1" and
            // getOptionsList().get(1).
            int selectedOption = ((WidgetTwoOptionButtons) view).getSelectedOption();
            String tag = view.getTag().toString();
            for (AttributeData attribute : attributeDataList) {
                if (attribute.getName().equals(tag)) {
                    if (!String.valueOf(selectedOption).equals("-1")) {
                        attribute.setSelectedValue(String.valueOf(selectedOption));
                        attribute.setSelectedOption(attribute.getOptionsList().get(selectedOption));
                        Logger.error(tag, String.valueOf(selectedOption));
                        Logger.error(tag, attribute.getOptionsList().get(selectedOption));
                    }
                }
            }
        } else if (view instanceof WidgetEventSelector) {
            // The formatted date goes into selectedDate, which drawWidgets passes back to setDate,
            // and the readable form goes into selectedValue.
            String selectedOption = ((WidgetEventSelector) view).getFormattedDate();
            String show = ((WidgetEventSelector) view).getDateToShow();
            AttributeData tag = (AttributeData) view.getTag();
            for (AttributeData attribute : attributeDataList) {
                if (attribute.getName().equals(tag.getName())) {
                    attribute.setSelectedDate(selectedOption);
                    attribute.setSelectedValue(show);
                    Logger.error(tag.getName(), selectedOption);
                }
            }
        } else if (view instanceof WidgetRangeEventSelector) {
            // The formatted start and end dates fill the range fields. selectedValue joins the two
            // readable dates with an underscore, so readable dates S and E give "S_E".
            String selectedRangeOption1 = ((WidgetRangeEventSelector) view).getFormattedDateStart();
            String selectedRangeOption2 = ((WidgetRangeEventSelector) view).getFormattedDateEnd();
            AttributeData tag = (AttributeData) view.getTag();
            for (AttributeData attribute : attributeDataList) {
                if (attribute.getName().equals(tag.getName())) {
                    attribute.setRangeStart(selectedRangeOption1);
                    attribute.setRangeEnd(selectedRangeOption2);
                    attribute.setSelectedValue(((WidgetRangeEventSelector) view).getStartDateToShow() + "_" + ((WidgetRangeEventSelector) view).getEndDateToShow());
                    Logger.error(tag.getName(), selectedRangeOption1 + selectedRangeOption2);
                }
            }
        }
    }

	/**
	 * If the user attributes are the same as the existent attributes ?
	 * @return if there are changes
	 */
	private boolean checkIfUserInputData() {
        // Returns true as soon as any widget differs from the values stored in the ad, and false
        // when none do. Required widgets also report a value entered for an attribute with nothing
        // stored, except spinners. Optional widgets are only compared where a value is already
        // stored.
        PostAdData postAd = AppHelper.postAdController.getPostAd();
        List<AttributeData> attributeDataList = postAd.getAttributes();
        int mandatoryAttributes = mLnrMandatoryAttributes.getChildCount();
        for (int i = 0; i < mandatoryAttributes; i++) {
            View view = mLnrMandatoryAttributes.getChildAt(i);
            // A required spinner is compared only when the matching attribute has both a stored
            // option and a stored value. The stored option is checked against the tag's
            // selectedOption, and the stored value against the spinner's current item text.
            if (view instanceof WidgetSpinner) {
                AttributeData tag = (AttributeData) view.getTag();
                String selectedDisplayed = ((WidgetSpinner) view).getSelectedItem();
                String selectedToUpload = tag.getSelectedOption();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(tag.getName()) && attribute.getSelectedOption() != null && attribute.getSelectedValue() != null) {
                        if (!attribute.getSelectedOption().equals(selectedToUpload)) {
                            return true;
                        }
                        if (!attribute.getSelectedValue().equals(selectedDisplayed)) {
                            return true;
                        }
                    }
                }
            } else if (view instanceof WidgetEditText) {
                // The tag is the attribute name. With no stored option, any non-empty text counts
                // as input. Otherwise the stored option must equal the text exactly.
                String editText = ((WidgetEditText) view).getEditTextValue();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(view.getTag())) {
                        if (attribute.getSelectedOption() != null) {
                            if (!attribute.getSelectedOption().equals(editText)) {
                                return true;
                            }
                        } else {
                            if (!editText.isEmpty()) {
                                return true;
                            }

                        }
                    }
                }
            } else if (view instanceof WidgetTwoOptionButtons) {
                // The stored value is compared with the selected index as text. For example, a
                // stored "0" with the second button selected gives "1", which counts as a change.
                // With nothing stored, any selection other than -1 counts.
                int selectedOption = ((WidgetTwoOptionButtons) view).getSelectedOption();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(view.getTag())) {
                        if (attribute.getSelectedValue() != null) {
                            if (!attribute.getSelectedValue().equals(String.valueOf(selectedOption))) {
                                return true;
                            }
                        } else {
                            if (selectedOption != -1) {
                                return true;
                            }
                        }
                    }
                }
            } else if (view instanceof WidgetEventSelector) {
                // The selector's formatted date is compared with the stored date, in the same
                // format that saveValueSelected writes.
                String selectedOption = ((WidgetEventSelector) view).getFormattedDate();
                AttributeData tag = (AttributeData) view.getTag();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(tag.getName())) {
                        if (attribute.getSelectedDate() == null) {
                            // With no stored date, a non-empty date counts as input and an empty
                            // one leaves the remaining widgets to be checked.
                            if (selectedOption != null && !selectedOption.isEmpty()) {
                                return true;
                            }
                        } else if (!attribute.getSelectedDate().equals(selectedOption)) {
                            return true;
                        }
                    }
                }
            } else if (view instanceof WidgetRangeEventSelector) {
                String selectedRangeOption1 = ((WidgetRangeEventSelector) view).getFormattedDateStart();
                String selectedRangeOption2 = ((WidgetRangeEventSelector) view).getFormattedDateEnd();
                AttributeData tag = (AttributeData) view.getTag();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(tag.getName())) {
                        // Each end of the range is checked separately. With no stored date, a
                        // non-empty widget date counts as input. Otherwise any difference from the
                        // stored date counts.
                        if (attribute.getRangeStart() == null ? (selectedRangeOption1 != null && !selectedRangeOption1.isEmpty()) : !attribute.getRangeStart().equals(selectedRangeOption1)) {
                            return true;
                        }
                        if (attribute.getRangeEnd() == null ? (selectedRangeOption2 != null && !selectedRangeOption2.isEmpty()) : !attribute.getRangeEnd().equals(selectedRangeOption2)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Optional widgets go through the same comparisons, but only where the attribute already
        // has a stored value. Filling in an optional field for the first time therefore does not
        // trigger the save prompt on back.
        int optionalAttributes = mLnrOptionalAttributes.getChildCount();
        for (int i = 0; i < optionalAttributes; i++) {
            View view = mLnrOptionalAttributes.getChildAt(i);
            if (view instanceof WidgetSpinner) {
                String selectedOption = ((WidgetSpinner) view).getSelectedItem();
                AttributeData tag = (AttributeData) view.getTag();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(tag.getName())) {
                        if (attribute.getSelectedValue() != null) {
                            if (!attribute.getSelectedValue().equals(selectedOption)) {
                                return true;
                            }
                        }
                    }
                }
            } else if (view instanceof WidgetEditText) {
                String editText = ((WidgetEditText) view).getEditTextValue();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(view.getTag())) {
                        if (attribute.getSelectedOption() != null) {
                            if (!attribute.getSelectedOption().equals(editText)) {
                                return true;
                            }
                        }

                    }
                }
            } else if (view instanceof WidgetTwoOptionButtons) {
                int selectedOption = ((WidgetTwoOptionButtons) view).getSelectedOption();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(view.getTag())) {
                        if (attribute.getSelectedValue() != null) {
                            if (!attribute.getSelectedValue().equals(String.valueOf(selectedOption))) {
                                return true;
                            }
                        }
                    }
                }
            } else if (view instanceof WidgetEventSelector) {
                String selectedOption = ((WidgetEventSelector) view).getFormattedDate();
                AttributeData tag = (AttributeData) view.getTag();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(tag.getName())) {
                        if (attribute.getSelectedDate() != null) {
                            if (!attribute.getSelectedDate().equals(selectedOption)) {
                                return true;
                            }
                        }
                    }
                }
            } else if (view instanceof WidgetRangeEventSelector) {
                String selectedRangeOption1 = ((WidgetRangeEventSelector) view).getFormattedDateStart();
                String selectedRangeOption2 = ((WidgetRangeEventSelector) view).getFormattedDateEnd();
                AttributeData tag = (AttributeData) view.getTag();
                for (AttributeData attribute : attributeDataList) {
                    if (attribute.getName().equals(tag.getName())) {
                        if (attribute.getRangeStart() != null && !attribute.getRangeStart().equals(selectedRangeOption1)) {
                            return true;
                        }
                        if (attribute.getRangeEnd() != null && !attribute.getRangeEnd().equals(selectedRangeOption2)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only when no widget in either container differed from the stored values.
        return false;
    }

	/**
	 * Returning true consumes the back press and shows the save prompt instead. Returning false
	 * lets the default back navigation go ahead.
	 */
	@Override
	public boolean backPressedHandled() {
		//The user enter some data into the different input fields.
		if (checkIfUserInputData()) {
			showAlertDialogSaveAttributes();
			return true;
		}
		return false;
	}

    /**
     * The positive button saves every widget value and then leaves the screen. The negative button
     * leaves without writing anything, so the shared ad keeps the values it had before.
     */
    private void showAlertDialogSaveAttributes() {
        AppHelper.dialogManager.showDialog(getActivity(), getString(R.string.post_ads_attributes_title),
                getString(R.string.post_ads_attributes_description),
                getString(R.string.post_ads_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        saveCategoryAttributes();
                        AppHelper.screenManager.backFromAttributesCategoriesScreen(getActivity());
                    }
                },
                getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AppHelper.screenManager.backFromAttributesCategoriesScreen(getActivity());
                    }
                }, false);
    }

}
