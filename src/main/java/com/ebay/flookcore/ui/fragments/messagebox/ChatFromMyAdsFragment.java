/*
 * Shows the chats belonging to one ad in a RecyclerView, using the ad id and title placed in the
 * arguments by getParamsForFilteredConversations. The view and the single MyChatsAdapter are built
 * in onCreateView. The fragment registers with the shared message box controller in onResume and
 * unregisters in onPause, so it receives chat events only while resumed. A created chat, a
 * received message, a deleted chat or a chat retrieval rebinds and redraws the list through
 * refreshListView.
 */
package com.ebay.flookcore.ui.fragments.messagebox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.DividerItemDecoration;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.ui.adapters.MyChatsAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;

public class ChatFromMyAdsFragment extends BaseFragment implements MessageBoxController.MessageboxEventNotificator {

    private RecyclerView mRecyclerView;
    private MyChatsAdapter mChatsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * The keys written here must match those read in onCreateView and onResume: the ad id is
     * handed to the adapter and the title is shown in txt_title. Without these arguments
     * getArguments() returns null and both reads fail.
     */
    public static Bundle getParamsForFilteredConversations(String adId, String AdTitle) {
        Bundle args = new Bundle();
        args.putString("adIdFilter", adId);
        args.putString("adtitle", AdTitle);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the container passed in is not used for layout parameters.
        View chatsView = inflater.inflate(R.layout.fragment_chat_filtered_by_ad, null);
        mRecyclerView = (RecyclerView) chatsView.findViewById(R.id.my_chats_recycler);

        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), 1));

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout on updates.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only this adapter instance is created; refreshListView reattaches and redraws it and
        // never replaces it.
        mChatsAdapter = new MyChatsAdapter(getActivity(), getArguments().getString("adIdFilter"));
        mRecyclerView.setAdapter(mChatsAdapter);
        return chatsView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events that fire while the fragment is paused are missed, so refreshListView runs at the
        // end of onResume to catch up with them.
        AppHelper.messageboxController.addListener(this);
        getActivity().setTitle(getString(R.string.chats_item_messsages));
        // getView() is non-null here because onCreateView has already returned the inflated view.
        TextView title = (TextView) getView().findViewById(R.id.txt_title);
        title.setText(getArguments().getString("adtitle"));
        refreshListView();
    }

    @Override
    public void onMBEvent(MBSuccess event) {
        // Only these four success types change the list; every other success type is ignored.
        if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.CREATED_CHAT
                || event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RECEIVED_CHAT_MESSAGE
                || event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.DELETED_CHAT
                || event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RETRIEVED_CHATS) {
            refreshListView();
        }
    }

    @Override
    public void onMBErrorEvent(MBError errorEvent) {
    }

    private void refreshListView() {
        // Setting the same adapter again before notifying makes RecyclerView drop its current item
        // views and rebuild them from the adapter's present data.
        mRecyclerView.setAdapter(mChatsAdapter);
        mChatsAdapter.notifyDataSetChanged();
        if (mChatsAdapter.getItemCount() < 1) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.messageboxController.removeListener(this);
    }
}
