/*
 * Builds its screen in onCreate: the layout, the action bar home button from
 * mShowHomeButtonActionBar, the logout receiver and, on first creation only, the requested
 * fragment. onResume and onPause track the resumed flag and make this the activity AppHelper
 * reports, and onDestroy undoes that registration and the receiver. Lists can opt into auto-hide:
 * a wrapping scroll listener compares the first visible item with the previous one and calls
 * autoShowOrHideActionBar. That method acts only when the shown state changes and slides the
 * registered header along with the bar.
 */
package com.ebay.flookcore.ui.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.flow.LogoutReceiver;
import com.ebay.flookcore.ui.fragments.BaseFragment;

import java.io.Serializable;

/**
 * Host of most screens. Shows the fragment class passed under the "fragment" extra, with the
 * Bundle under "fragment_params" as its arguments, in R.id.container. Back is offered to that
 * fragment first (BaseFragment.backPressedHandled). The activity finishes itself on the logout
 * broadcast (LogoutReceiver) and registers itself with AppHelper while resumed.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Must hold a Class object; any other value, or none, leaves the container empty.
     */
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_FRAGMENT_PARAMS = "fragment_params";

    /**
     * Subclasses set it before super.onCreate to show the home (back) button in the action bar.
     */
    protected boolean mShowHomeButtonActionBar = false;

    /**
     * True from onResume until onPause.
     */
    private boolean mActivityResumed = false;
    private LogoutReceiver mLogoutReceiver;

    private AbsListView mAutoHideListView;
    private AbsListView.OnScrollListener mAutoHideListener;
    private View mHideableHeaderView;
    /**
     * Starts true to match a visible bar; autoShowOrHideActionBar ignores a request equal to it.
     */
    private boolean mActionBarShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(mShowHomeButtonActionBar);
            actionBar.setHomeButtonEnabled(mShowHomeButtonActionBar);
        }

        // Registered for the whole life of the activity, so it finishes on logout even while
        // paused or in the background.
        mLogoutReceiver = new LogoutReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver,
                new IntentFilter(LogoutReceiver.ACTION_LOGOUT));

        // After a re-creation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            Serializable fragmentClass = getIntent().getSerializableExtra(EXTRA_FRAGMENT);
            if (fragmentClass instanceof Class) {
                // Fragment.instantiate needs a public no-argument constructor and sets the params
                // Bundle, possibly null, as the fragment's arguments.
                Fragment fragment = Fragment.instantiate(this, ((Class<?>) fragmentClass).getName(),
                        getIntent().getBundleExtra(EXTRA_FRAGMENT_PARAMS));
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityResumed = true;
        AppHelper.getInstance().setCurrentRunningActivity(this);
    }

    @Override
    protected void onPause() {
        mActivityResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        // Cleared only if it is still this activity; when another one has resumed since, its
        // registration must survive this destroy.
        if (AppHelper.getInstance().getCurrentRunningActivity() == this) {
            AppHelper.getInstance().setCurrentRunningActivity(null);
        }
        super.onDestroy();
    }

    public boolean isActivityResumed() {
        return mActivityResumed;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment returning true has consumed back; otherwise the default pops the back stack
        // or finishes.
        if (current instanceof BaseFragment && ((BaseFragment) current).backPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so the fragment gets the same chance to handle it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Height of the action bar from the theme, in pixels.
     */
    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            // A 56dp bar at density 2.0 gives 112 pixels; the result is 0 when the theme lacks the
            // attribute.
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Hides the action bar (and the registered header) while the list scrolls down, and shows it
     * again when it scrolls up or reaches the top. Scroll events still reach the given listener.
     */
    public void enableActionBarAutoHide(final AbsListView listView, final AbsListView.OnScrollListener listener) {
        // Calling again with the same list and listener keeps the installed listener and its
        // remembered position.
        if (listView == mAutoHideListView && listener == mAutoHideListener) {
            return;
        }
        mAutoHideListView = listView;
        mAutoHideListener = listener;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stays -1 until the first scroll event, so the first event after installing never
            // hides the bar.
            private int mLastFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The top of the list always shows the bar. Moving from item 3 to 5 hides it, 5 to
                // 4 shows it, and 4 to 4 changes nothing.
                if (firstVisibleItem == 0) {
                    autoShowOrHideActionBar(true);
                } else if (mLastFirstVisibleItem >= 0 && firstVisibleItem > mLastFirstVisibleItem) {
                    autoShowOrHideActionBar(false);
                } else if (firstVisibleItem < mLastFirstVisibleItem) {
                    autoShowOrHideActionBar(true);
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * A view that slides away together with the action bar.
     */
    public void registerHideableHeaderView(View headerView) {
        mHideableHeaderView = headerView;
    }

    public void forceShowActionBar() {
        // Clearing the flag first gets past the equality check, so show runs even if the flag
        // already said shown.
        mActionBarShown = false;
        autoShowOrHideActionBar(true);
    }

    private void autoShowOrHideActionBar(boolean show) {
        if (show == mActionBarShown) {
            return;
        }
        mActionBarShown = show;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        if (mHideableHeaderView != null) {
            // Moves the header up by its bottom, which is its full height when its top is at 0, so
            // it leaves the screen with the bar; 0 puts it back, over 200 ms.
            mHideableHeaderView.animate().translationY(show ? 0 : -mHideableHeaderView.getBottom()).setDuration(200);
        }
    }
}
