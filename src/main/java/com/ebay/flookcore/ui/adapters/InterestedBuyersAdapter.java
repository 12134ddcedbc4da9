/*
 * Lists the message dialogs for one ad, leaving out blocked users. Each row shows the buyer's
 * name, the age of the last message, the message text, an avatar and a checkbox. The dialogs are
 * fetched again from messageboxController on every count and bind, so nothing is cached here. Each
 * dialog becomes selected the first time it is bound, and toggling its checkbox adds it to or
 * removes it from the selection. getSelectedBuyers exposes the selection, and disableCheckboxes
 * freezes it.
 */
package com.ebay.flookcore.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.views.BezelImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InterestedBuyersAdapter extends RecyclerView.Adapter<InterestedBuyersAdapter.ViewHolder> {

    /**
     * Returned directly by getSelectedBuyers, so the caller sees later toggles. A dialog whose row
     * was never bound is never added.
     */
    private ArrayList<MBDialog> selectedBuyers = new ArrayList<MBDialog>();
    /**
     * Records every dialog bound at least once, so the default selection is applied only on a
     * dialog's first bind. Membership uses MBDialog's equals.
     */
    private ArrayList<MBDialog> boundBuyers = new ArrayList<MBDialog>();
    /**
     * When false, checkboxes still show their state but are disabled.
     */
    private boolean checkboxes = true;
    private FragmentActivity origin;
    private String adId;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextUserName;
        private TextView mTextDate;
        private TextView mTextMessage;
        private BezelImageView mOppPicture;
        private CheckBox mNotifyCheckbox;

        public ViewHolder(View v) {
            super(v);
            mTextUserName = (TextView)v.findViewById(R.id.dialog_title);
            mTextDate = (TextView)v.findViewById(R.id.txt_last_date);
            mTextMessage = (TextView)v.findViewById(R.id.last_message);
            mOppPicture = (BezelImageView)v.findViewById(R.id.opponent_image);
            mNotifyCheckbox = (CheckBox)v.findViewById(R.id.notify_checkbox);
        }
    }

    public InterestedBuyersAdapter(FragmentActivity context, String adId) {
        this.origin = context;
        this.adId = adId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_interested_buyer_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The filtered list is fetched again on every bind, and position indexes into it. It must
        // match the list that getItemCount measured.
        final MBDialog dialog = AppHelper.messageboxController.getFilteredDialogsWithoutBlockedUsers(adId).get(position);
        String txtToDisplay = dialog.getBuyerName();
        holder.mTextDate.setText(Utils.timeAgoInWords(origin, dialog.getLastMessageDateSent().getTime()));
        holder.mTextMessage.setText(dialog.getLastMessageSent());
        // An empty buyer name is replaced by the placeholder user name string.
        if (txtToDisplay.isEmpty()){
            txtToDisplay = origin.getResources().getString(R.string.placeholder_user_name);
        }
        holder.mTextUserName.setText(txtToDisplay);
        String imageUrl = dialog.getBuyerPicture();
        // Without a buyer picture, the default avatar is loaded; if that fails, a background
        // chosen from the seller's profile colour is shown instead.
        if (!imageUrl.isEmpty()) {
            Picasso.with(origin)
                    .load(imageUrl)
                    .transform(new CircleTransform())
                    .into(holder.mOppPicture);
        }
        else {
            int mProfileColor = UserController.getProfileColor(dialog.getSellerId());
            Picasso.with(origin)
                    .load(R.drawable.default_avatar_5)
                    .transform(new CircleTransform())
                    .error(UserAndItemProfileCommon.getBgDefaultAvatars(mProfileColor))
                    .into(holder.mOppPicture);
        }
        // A dialog is selected the first time it is bound. The old listener is removed before
        // setChecked, so the state shown does not go to the dialog a recycled holder showed before.
        holder.mNotifyCheckbox.setOnCheckedChangeListener(null);
        if (!boundBuyers.contains(dialog)) {
            boundBuyers.add(dialog);
            selectedBuyers.add(dialog);
        }
        holder.mNotifyCheckbox.setChecked(selectedBuyers.contains(dialog));
        holder.mNotifyCheckbox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedBuyers.add(dialog);
                        } else {
                            selectedBuyers.remove(dialog);
                        }
                    }
                }
        );
        // After disableCheckboxes, rows keep their checked state but cannot be changed.
        holder.mNotifyCheckbox.setEnabled(checkboxes);
    }

    @Override
    public int getItemCount() {
        // The count is read live, so it changes when the controller's filtered dialogs change.
        return AppHelper.messageboxController.getFilteredDialogsWithoutBlockedUsers(adId).size();
    }

    /**
     * Rebinding every row applies the disabled state to the rows already on screen.
     */
    public void disableCheckboxes(){
        checkboxes = false;
        notifyDataSetChanged();
    }

    public ArrayList<MBDialog> getSelectedBuyers() {
        return selectedBuyers;
    }
}
