/*
 * Lists the user's own ads in the grid inherited from AdGridFragment, supplying
 * MyAdsGridViewAdapter and a custom empty layout. Every load skips the cache whatever the caller
 * asks, and quick recall is turned off. After each grid refresh the fragment checks the user
 * controller for a just-deleted ad. If that ad has a related chat and the user chose to notify
 * interested buyers, it clears both settings and opens the notify-buyers screen. While resumed it
 * also listens to the message box controller and rebinds the grid when chats are retrieved or a
 * message arrives.
 */
package com.ebay.flookcore.ui.fragments.myflook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.SearchStrategy;
import com.ebay.flookcore.ui.adapters.AdsGridViewAdapter;
import com.ebay.flookcore.ui.adapters.MyAdsGridViewAdapter;
import com.ebay.flookcore.ui.fragments.feeds.AdGridFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.model.Ad;

import java.util.List;

public class MyAdsListFragment extends AdGridFragment implements
        MessageBoxController.MessageboxEventNotificator {

    /**
     * The arguments hold the strategy as returned by Jzer.to, plus its runtime class name under
     * "strategy_class". The putString call requires Jzer.to to return a non-null bundle.
     */
    public static MyAdsListFragment getInstance(SearchStrategy strategy) {
        MyAdsListFragment f = new MyAdsListFragment();
        f.setArguments(Jzer.to(strategy));
        f.getArguments().putString("strategy_class", strategy.getClass().getName());
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.messageboxController.addListener(this);
    }

    @Override
    protected void refreshView(List<Ad> ads) {
        super.refreshView(ads);
        String deletedAdId = AppHelper.userController.getDeletedAdId();
        boolean hasAdWithDeletedAdId = AppHelper.messageboxController.
                getDialogRelatedWithAd(deletedAdId) != null;
        boolean wantToNotify = AppHelper.userController.isNotifyInterestedBuyer();

        // All four conditions must hold. For example, with deleted id "123", a dialog found for it
        // and the notify flag true, the screen opens. If the id is empty or no dialog exists,
        // nothing happens and both stored values stay as they are.
        if (deletedAdId != null && !deletedAdId.isEmpty()
                && hasAdWithDeletedAdId && wantToNotify) {

            // Both values are cleared before the screen is shown, so later refreshView calls do
            // not open it again for the same ad.
            AppHelper.userController.setDeletedAdId(null);
            AppHelper.userController.setNotifyInterestedBuyer(false);

            AppHelper.screenManager.showNotifyBuyersScreen(getActivity(), deletedAdId);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        AppHelper.messageboxController.removeListener(this);
    }

    @Override
    protected AdsGridViewAdapter getAdapter() {
        return new MyAdsGridViewAdapter(getActivity());
    }

    @Override
    protected View getEmptyView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mEmpty supplies layout parameters, but attachToRoot is false, so the caller decides
        // where the view is added.
        return inflater.inflate(R.layout.layout_empty_myads, mEmpty, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter.getItem(position).isActive()) {
            // The grid is disabled before the detail screen opens, so further taps are ignored
            // meanwhile.
            mGridView.setEnabled(false);
            AppHelper.screenManager.showMyItemDetail(getActivity(), mAdapter.getItem(position), 0);
        } else {
            // Inactive ads open no detail screen; the user sees a message instead.
            AppHelper.dialogManager.showMessage(
                    getActivity(),
                    getResources().getString(
                            R.string.my_flook_inactive_ad_message));
        }
    }

    @Override
    public boolean isQuickRecallEnabled() {
        return false;
    }

    @Override
    protected void loadAds(boolean skipCache) {
        // The skipCache argument is ignored; both load overloads always force a fresh load.
        super.loadAds(true);
    }

    @Override
    protected void loadAds(int page, boolean skipCache) {
        super.loadAds(page, true);
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Interrupted API calls are dropped without any error handling; only other failures reach
        // the base class.
        if (!api.isInterrupted()) {
            super.onError(api);
        }
    }

    @Override
    public void onMBEvent(MBSuccess event) {
        if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RETRIEVED_CHATS
                ||
                event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RECEIVED_CHAT_MESSAGE) {
            // Reattaching the same adapter redraws every cell, so chat-related data shown in the
            // cells is rebuilt after chats are retrieved or a message arrives.
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onMBErrorEvent(MBError errorEvent) {
    }

}
