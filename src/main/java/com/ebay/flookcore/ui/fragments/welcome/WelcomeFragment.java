/*
 * Shows the first-run screen: an image pager with dot indicators, buttons to browse, log in, sign
 * up or open the terms, and optional version text. Creating the view also fires a categories
 * request tagged with TAG. Every resume finishes the host activity once a user is logged in, so
 * this screen is left behind after a login elsewhere.
 */
package com.ebay.flookcore.ui.fragments.welcome;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.FlookCoreConstants;
import com.ebay.flookcore.ui.adapters.ImagePagerAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.network.manager.networking.request.GetCategoriesRequest;

public class WelcomeFragment extends BaseFragment implements OnClickListener {

    private static final String SPACE = " ";
	private ViewPager mViewPager;
	private LinearLayout mPageIndicatorHolder;
	private ImageView[] mArrPageIndicatorImages;
	/**
	 * One pager page per drawable; the array length also sets the number of dots.
	 */
	private int[] mArrOobeImages = {R.drawable.device_1, R.drawable.device_2, R.drawable.device_3, R.drawable.device_4};
    private Button mBtnExploreKijiji,mBtnLogin,mBtnSigUp;
    private LinearLayout termsWrapper;
	private TextView mVersionApp, mTermsOfUse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        mBtnExploreKijiji = (Button) view.findViewById(R.id.btnExploreKijiji);
        mBtnLogin = (Button) view.findViewById(R.id.btnLogin);
        mBtnSigUp = (Button) view.findViewById(R.id.btnSigUp);
        mBtnExploreKijiji.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnSigUp.setOnClickListener(this);
        
        mVersionApp = (TextView) view.findViewById(R.id.app_version);
        mTermsOfUse = (TextView) view.findViewById(R.id.terms);
        
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        termsWrapper = (LinearLayout) view.findViewById(R.id.welcome_layout_wrapper_terms);
        termsWrapper.setOnClickListener(this);
        ImagePagerAdapter adapter = new ImagePagerAdapter(mArrOobeImages);
		mViewPager.setAdapter(adapter);
		mPageIndicatorHolder = (LinearLayout) view.findViewById(R.id.viwPagerDotsHolder);
		generatePageIndicatorImages();
		highlightCurrentPageIndicator(0);
		// Only page selection moves the highlighted dot.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageSelected(int position) {
				highlightCurrentPageIndicator(position);
			}
		});

		// Appended after whatever text the view already holds, separated by spaces.
		if (FlookCoreConstants.SHOW_APP_VERSION) {
			mVersionApp.append(SPACE + AppHelper.getInstance().getAppVersion());
			mVersionApp.append(SPACE + FlookCoreConstants.getDefaultConfigName(getActivity()));
			mVersionApp.setVisibility(View.VISIBLE);
		}
        
        // Sent without a callback and tagged with TAG.
        GetCategoriesRequest request = new GetCategoriesRequest();
		request.setTag(TAG).sendMessage();

			
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, so returning here after a successful login closes the activity
    	// instead of showing the welcome screen again.
    	if (AppHelper.userController.isLoggedIn()) {
    		getActivity().finish();
		}else{
			AppHelper.refreshState();
            AppHelper.screenManager.hideSoftKeyboard(getActivity());
		}
    }
    
    public void onClick(View v){
    	int btn_id = v.getId();
    	if(btn_id == R.id.btnExploreKijiji){
    		AppHelper.screenManager.showMyFeedsScreen(getActivity(),false,HomeTabsFragment.HOME_TAB_INDEX.MY_FEED);
    	}else if(btn_id == R.id.btnLogin){
    		   AppHelper.screenManager.showLoginScreen(getActivity());
    	}   else if(btn_id == R.id.btnSigUp){
    		// A null return class means the fallback login in SignupFragment ends on the feeds
    		// screen.
    		AppHelper.screenManager.showSignUpScreen(getActivity(), null);
    		
    	}   else if(btn_id == R.id.welcome_layout_wrapper_terms){
    		AppHelper.screenManager.showTermsOfUseLegal(getActivity());
    	}
    	
    	
    }
    
    /**
     * Builds one dot per image, all sharing one LayoutParams with the same margin on every side;
     * four images give four dots. It must run before highlightCurrentPageIndicator, which reads
     * the array.
     */
    public void generatePageIndicatorImages() {
		mArrPageIndicatorImages = new ImageView[mArrOobeImages.length];
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = getResources().getDimensionPixelOffset(R.dimen.pager_indicator_margin);
		params.setMargins(margin, margin, margin, margin);
		for (int i = 0; i < mArrPageIndicatorImages.length; i++) {
			mArrPageIndicatorImages[i] = new ImageView(getActivity());
			mArrPageIndicatorImages[i].setLayoutParams(params);
			mArrPageIndicatorImages[i].setImageResource(R.drawable.shp_round_dot_purple);
			mPageIndicatorHolder.addView(mArrPageIndicatorImages[i]);
		}
		mArrPageIndicatorImages[0].setImageResource(R.drawable.abc_cab_background_top_mtrl_alpha);
	}
    
    /**
     * Sets every dot empty, then fills the one at position. Position must be below the dot count,
     * which holds because the pager has the same number of pages.
     */
    private void highlightCurrentPageIndicator(int position) {
		for (ImageView indicator : mArrPageIndicatorImages) {
			indicator.setImageResource(R.drawable.shp_round_dot_purple_empty);
		}
		mArrPageIndicatorImages[position].setImageResource(R.drawable.shp_round_dot_purple);
	}
}
