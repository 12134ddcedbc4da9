/*
 * Shows the message centre list of all chats in a RecyclerView, with an empty-state view that is
 * visible only when the adapter has no items. The fragment registers with the shared message box
 * controller in onResume and unregisters in onPause. Received messages, retrieved chats, created
 * chats and every error event call refreshChatList, which rebinds the adapter on the UI thread and
 * updates the empty view. It also logs a screen view once its view exists, logs failed deletions,
 * and scrolls back to the top when the tab host asks.
 */
package com.ebay.flookcore.ui.fragments.messagebox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.DividerItemDecoration;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.ui.adapters.MyChatsAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.BaseTabsFragment;

public class MyChatsFragment extends BaseFragment implements MessageBoxController.MessageboxEventNotificator,
        BaseTabsFragment.GoToTopListViewListener {
    private RecyclerView mRecyclerView;
    private MyChatsAdapter mChatsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * emptyview is toggled from the adapter's item count both at creation and on each refresh.
     */
    LinearLayout emptyview;
    private LinearLayout disclaimer;


    /**
     * Takes no arguments; unlike the per-ad chat list, this adapter is built without an ad id.
     */
    public static Fragment getInstance() {
        return new MyChatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View chatsView = inflater.inflate(R.layout.fragment_my_chats, null);
        emptyview=(LinearLayout)chatsView.findViewById(R.id.empty_view);
        disclaimer =(LinearLayout)chatsView.findViewById(R.id.warning_message_container);
        mRecyclerView = (RecyclerView) chatsView.findViewById(R.id.my_chats_recycler);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        mChatsAdapter = new MyChatsAdapter(getActivity());
        mRecyclerView.setAdapter(mChatsAdapter);
        // The empty state is set straight away from whatever the adapter holds at creation, before
        // any controller event arrives.
        if( mChatsAdapter.getItemCount()<1)
            emptyview.setVisibility(View.VISIBLE);
        else
            emptyview.setVisibility(View.GONE);
        return chatsView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // send analytics event
        AnalyticsTracker.getInstance().trackScreen(
                AnalyticsTracker.ScreenName.MESSAGE_CENTER);
    }

    @Override
    public void onResume() {
        // The listener is added and the list refreshed before super.onResume; in onPause the
        // listener is removed before super.onPause, so registration always pairs with removal.
        AppHelper.messageboxController.addListener(this);
        refreshChatList();
        super.onResume();
    }

    @Override
    public void onPause() {
        AppHelper.messageboxController.removeListener(this);
        super.onPause();
    }

    @Override
    public void onMBEvent(MBSuccess event) {
        // A DELETED_CHAT success and any other type leave the list as it is.
        switch (event.eventType) {
            case RECEIVED_CHAT_MESSAGE:
            case RETRIEVED_CHATS:
            case CREATED_CHAT:
                refreshChatList();
                break;
        }
    }

    @Override
    public void onMBErrorEvent(MBError typeEvent) {
        // Every error refreshes the list first, so the display matches the adapter's data even
        // after a failed operation.
        refreshChatList();

        // Only a failed chat deletion shows a toast and logs MESSAGE_DELETE_FAIL, with an empty
        // label and a value of 1.
        if( typeEvent.errorType == MessageBoxEvent.MessageBoxErrorIdentificator.ERROR_DELETED_CHAT){
            Toast.makeText(getActivity(), getString(R.string.error_delete_chat), Toast.LENGTH_SHORT).show();

            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.MY_CHATS,
                    AnalyticsTracker.EventAction.MESSAGE_DELETE_FAIL, "", 1);
        }
    }

    private void refreshChatList()
    {
        // Events can arrive after the fragment has lost its activity, or while that activity is
        // closing; the guard skips the refresh then. runOnUiThread runs the block at once on the
        // UI thread and posts it from any other thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.setAdapter(mChatsAdapter);
                    mChatsAdapter.notifyDataSetChanged();
                    if( mChatsAdapter.getItemCount()<1)
                        emptyview.setVisibility(View.VISIBLE);
                    else
                         emptyview.setVisibility(View.GONE);

                }
            });
        }
    }

    @Override
    public void goToTopView() {
        // Called through GoToTopListViewListener to scroll the list smoothly back to its first
        // chat.
        mRecyclerView.smoothScrollToPosition(0);
    }
}
