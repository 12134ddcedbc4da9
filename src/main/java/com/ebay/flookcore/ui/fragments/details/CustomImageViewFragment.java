/*
 * Shows an ad's images full screen in a swipeable pager, starting at a chosen image, with a
 * position counter and a close button. getInstance (or getFragmentParams plus the caller) packs
 * the ad, the URL list and the start index into one Bundle, and onCreate reads them back into
 * fields. onViewCreated needs those fields, because the adapter is built from the URLs and the
 * ad's video id. onPageSelected keeps currentIndex and the counter in step with the visible page.
 * Closing, by button or back press, hands the ad and the current index to the screen manager so
 * the previous screen can return to that image.
 */
package com.ebay.flookcore.ui.fragments.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.FullScreenItemDetailImagePagerAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.network.manager.networking.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class CustomImageViewFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    //================================================================================
    // Static Fields
    //================================================================================

    private static final String ARG_PARAM_URL = "urls";
    private static final String ARG_PARAM_CURRENT_INDEX = "current_index";

    //================================================================================
    // Instance Fields
    //================================================================================

    private int currentIndex = 0;
    private ImageViewScaleViewPager mPager;
    private LinearLayout mPagerIndicator;
    private TextView mImageCounterTextView;
    private List<String> mUrlStrings;
    private FullScreenItemDetailImagePagerAdapter mImageAdapter;
    private ImageButton mCloseButton;
    private ImageView mPlayIndicator;
    private Ad mCurrentAd;

    //================================================================================
    // Static Methods
    //================================================================================

    public static Bundle getFragmentParams(List<String> urls, Ad mCurrentAd, int selected) {
        // Builds the same arguments as getInstance without creating a fragment;
        // Jzer.to(mCurrentAd) supplies the Bundle that the URLs and index are added to.
        Bundle args = Jzer.to(mCurrentAd);

        // Bundle.putStringArrayList takes an ArrayList, so any List is copied into one; a null
        // urls list throws here.
        ArrayList<String> myList = new ArrayList<>();
        for (String result : urls) {
            myList.add(result);
        }

        args.putStringArrayList(ARG_PARAM_URL, myList);
        args.putInt(ARG_PARAM_CURRENT_INDEX, selected);
        return args;
    }

    /**
     * The arguments are built exactly as in getFragmentParams and set on a new fragment, so both
     * ways of opening the screen carry the same keys.
     */
    public static CustomImageViewFragment getInstance(List<String> urls, Ad mCurrentAd, int selected) {
        CustomImageViewFragment myFragment = new CustomImageViewFragment();
        Bundle args = Jzer.to(mCurrentAd);

        ArrayList<String> myList = new ArrayList<>();
        for (String result : urls) {
            myList.add(result);
        }

        args.putStringArrayList(ARG_PARAM_URL, myList);
        args.putInt(ARG_PARAM_CURRENT_INDEX, selected);
        myFragment.setArguments(args);
        return myFragment;
    }

    //================================================================================
    // Overridden Methods
    //================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrlStrings = bundle.getStringArrayList(ARG_PARAM_URL);
            currentIndex = bundle.getInt(ARG_PARAM_CURRENT_INDEX);
            // The ad is read back from the same arguments Bundle that Jzer.to created in the
            // factory methods.
            mCurrentAd = Jzer.from(getArguments(), Ad.class);
        }
    }

    @Override
    public void onResume() {
        // After the base resume the action bar is hidden for the full-screen view; the host must
        // be a BaseActivity or the cast throws.
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_image_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPager = (ImageViewScaleViewPager) view.findViewById(R.id.pgrCustomDetailImageView);
        mPagerIndicator = (LinearLayout) view.findViewById(R.id.view_pager_custom_indicator);

        mCloseButton = (ImageButton) view.findViewById(R.id.btnClose);
        mCloseButton.setOnClickListener(this);
        // mCurrentAd must be non-null here, so the fragment needs its arguments; the adapter also
        // gets the pager and the ad's video id.
        mImageAdapter = new FullScreenItemDetailImagePagerAdapter(getActivity(), mUrlStrings, mPager, mCurrentAd.getVideoId());
        mPager.setAdapter(mImageAdapter);

        mImageCounterTextView = (TextView) view.findViewById(R.id.counter_actual_position);
        // The counter starts at image 1 of the adapter's count, whatever currentIndex holds.
        mImageCounterTextView.setText(String.format(getString(R.string.pictures_of_counter), 1, mImageAdapter.getCount()));
        // The listener is attached before setCurrentItem, so a start index of 2 fires
        // onPageSelected and the counter shows 3; with index 0 the page doesn't change and the
        // counter stays at 1.
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                // Passing currentIndex lets the caller come back to the image last shown here.
                AppHelper.screenManager.backFromCustomImageView(getActivity(), mCurrentAd, currentIndex);
                break;
        }
    }

    @Override
    public boolean backPressedHandled() {
        // Back press navigates the same way as the close button, then returns false.
        AppHelper.screenManager.backFromCustomImageView(getActivity(), mCurrentAd, currentIndex);
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the counter shows position + 1, e.g. position 4 of 5 images
        // reads as 5.
        currentIndex = position;
        mImageCounterTextView.setText(String.format(getString(R.string.pictures_of_counter), position + 1, mImageAdapter.getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Callback through which zoom state is reported; ImageViewScaleViewPager implements it to turn
     * paging on or off.
     */
    public interface ImageViewScaleListener {
        void onScale(boolean isNotZoomed);
    }

}
