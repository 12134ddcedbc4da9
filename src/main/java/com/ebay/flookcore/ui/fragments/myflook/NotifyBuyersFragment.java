/*
 * Lets the seller type one message and send it to the buyers chosen from a list of dialogs for an
 * ad, then leaves the screen once every send has reported back. newInstance puts the ad id in the
 * arguments, and onCreate passes it on to the InterestedBuyersAdapter built in onCreateView. The
 * send menu item is enabled only while the message field has text. Sending counts one pending
 * message for each selected entry and calls sendMessage on it. The message box controller reports
 * outcomes to this fragment between onResume and onPause, and when successes plus errors equal the
 * pending count, a toast is shown and the back stack is popped.
 */
package com.ebay.flookcore.ui.fragments.myflook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.DividerItemDecoration;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.InterestedBuyersAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;

import java.util.List;

public class NotifyBuyersFragment extends BaseFragment implements MessageBoxController.MessageboxEventNotificator, TextWatcher {


    private static final String ADID = "adId";
    private InterestedBuyersAdapter mInterestedBuyersAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private EditText messageEditText;
    /**
     * These three counters only grow in this code; isLastMessage compares them to decide when
     * every outcome has arrived.
     */
    private int messagesPendingCount = 0;
    private int messagesReceivedWithErrorCount = 0;
    private int messagesReceivedSuccessfullyCount = 0;
    /**
     * Captured in onCreateOptionsMenu so afterTextChanged can enable or disable sending.
     */
    private MenuItem mSendButton;

    private String adId;

    public static NotifyBuyersFragment newInstance(String adId) {
        NotifyBuyersFragment fragment = new NotifyBuyersFragment();
        Bundle args = new Bundle();
        args.putString(ADID, adId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The fragment must be created through newInstance, because this line dereferences the
        // arguments without a null check.
        adId = getArguments().getString(ADID);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.notify_deleted_title));
        AppHelper.messageboxController.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.messageboxController.removeListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        // Only the send item is handled here, and it consumes the event; every other item goes to
        // the base class.
        if (itemId == R.id.send_notify) {
            notifyInterestedBuyers(item);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void notifyInterestedBuyers(MenuItem item) {
        final List<MBDialog> interestedBuyers = mInterestedBuyersAdapter.getSelectedBuyers();
        // With a null or empty selection, only a toast is shown and nothing is locked.
        if (interestedBuyers != null && !interestedBuyers.isEmpty()) {
            // The menu item, the keyboard and the checkboxes are handled before the connectivity
            // check; when offline, only the menu item is enabled again.
            item.setEnabled(false);
            AppHelper.screenManager.hideSoftKeyboard(getActivity());
            mInterestedBuyersAdapter.disableCheckboxes();
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                String theMessage = messageEditText.getText().toString();
                for (MBDialog dialog : interestedBuyers) {
                    // The pending count rises for every selected entry, including a null one.
                    messagesPendingCount++;
                    if (dialog != null) {
                        String msjToSend = TextUtils.htmlEncode(theMessage);
                        if (msjToSend.contains("\n")) {
                            // The message is HTML-escaped first, and raw newlines become <br> so
                            // that fromHtml turns them back into line breaks instead of spaces;
                            // for example, "hi" and "there" on two lines stay on two lines.
                            msjToSend = msjToSend.replace("\n", "<br>");
                        }
                        // toString drops the markup and decodes the escaped text, so a typed
                        // "a&amp;b" is sent as "a&amp;b".
                        msjToSend = Html.fromHtml(msjToSend).toString();
                        dialog.sendMessage(msjToSend);
                        // The field is locked once a message has been sent, so the text cannot
                        // change while replies are pending.
                        messageEditText.setEnabled(false);
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.message_fail_connection, Toast.LENGTH_LONG).show();
                item.setEnabled(true);

            }


        } else {
            Toast.makeText(getActivity(), R.string.notify_ad_deleted_message_no_selected_buyers, Toast.LENGTH_LONG).show();

        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_send, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mSendButton = menu.findItem(R.id.send_notify);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_notify_buyers, container, false);

        mRecyclerView = (RecyclerView) result.findViewById(R.id.recyclervew);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Define a linear layout manager for the recycler view.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mInterestedBuyersAdapter = new InterestedBuyersAdapter(getActivity(), adId);
        mRecyclerView.setAdapter(mInterestedBuyersAdapter);

        messageEditText = (EditText) result.findViewById(R.id.user_alert_message);

        messageEditText.addTextChangedListener(this);

        return result;
    }

    @Override
    public void onMBEvent(MBSuccess event) {
        // Each success event is counted and may complete the batch.
        messagesReceivedSuccessfullyCount++;
        notifyUser();
    }

    @Override
    public void onMBErrorEvent(MBError errorEvent) {
        // Each error event is counted the same way, so a failure also moves the batch toward
        // completion.
        messagesReceivedWithErrorCount++;
        notifyUser();
    }

    private boolean isLastMessage(){
        // For example, with 3 selected buyers, 2 successes and 1 error make 3 equal to 3, which
        // ends the batch.
        return (messagesReceivedWithErrorCount + messagesReceivedSuccessfullyCount == messagesPendingCount);
    }

    private void notifyUser() {
        if (isLastMessage()) {
            // One success is enough for the "sent" toast; the error toast appears only when every
            // reply failed.
            if (messagesReceivedSuccessfullyCount > 0) {
                Toast.makeText(getActivity(), R.string.notify_ad_deleted_message_sent, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.notify_ad_deleted_message_error, Toast.LENGTH_LONG).show();

            }
            // Popping the back stack returns to the screen that opened this fragment.
            getActivity().getSupportFragmentManager().popBackStack();

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The identity check limits the handling to this message field; empty text disables
        // sending.
        if (editable == messageEditText.getText()) {
            if (messageEditText.getText().length() > 0) {
                mSendButton.setEnabled(true);
            } else {
                mSendButton.setEnabled(false);
            }
        }
    }
}
