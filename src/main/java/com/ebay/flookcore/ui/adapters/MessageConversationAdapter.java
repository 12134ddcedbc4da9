/*
 * Binds the messages of one conversation dialog into a RecyclerView, one row per message, indexed
 * directly by position. Each row is right-aligned with the own-message background when the sender
 * matches the current user, and left-aligned with the other background otherwise. A failed message
 * shows a failure text instead of its date and always uses the other background. A null dialog
 * yields an empty list.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBMessage;
import com.ebay.flookcore.app.utils.Utils;

public class MessageConversationAdapter extends RecyclerView.Adapter<MessageConversationAdapter.ViewHolder> {
  Context context;
  MBDialog mMBDialog;

  public MessageConversationAdapter(MBDialog dialog, Context ctx) {
    this.mMBDialog = dialog;
    this.context = ctx;
  }

  // Create new views (invoked by the layout manager)
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fragment_chat_message_row, parent, false);

    return new ViewHolder(view);

  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    // The position indexes the dialog's message list directly, and each entry is an
    // MBMessage.
    MBMessage msj = mMBDialog.getConversationMessages().get(position);
    holder.setDialog(msj);

  }

  @Override
  public int getItemCount() {
    // A null dialog counts as zero rows, so onBindViewHolder is never called without one.
    return (mMBDialog == null) ? 0 : mMBDialog.getConversationMessages().size();
  }


  public class ViewHolder extends RecyclerView.ViewHolder {
    private TextView mTextDate;
    private TextView mTextMessage;
    private FrameLayout message_box;
    private LinearLayout gravitySetter;

    public ViewHolder(View v) {
      super(v);
      mTextDate = (TextView) v.findViewById(R.id.txt_date);
      mTextMessage = (TextView) v.findViewById(R.id.txt_message);
      message_box = (FrameLayout) v.findViewById(R.id.message_box);
      gravitySetter = (LinearLayout) v.findViewById(R.id.gravity_setter);

    }

    /**
     * Alignment and background are set in both branches because views are recycled and would
     * otherwise keep a previous message's side.
     */
    public void setDialog(MBMessage msj) {
      mTextDate.setText(Utils.timeAgoWordsForMessages(context, msj.getSentDate().getTime()));

      mTextMessage.setText(msj.getMessage());
      if (msj.getSenderId() == (AppHelper.messageboxController.getCurrentUserId())) {
        gravitySetter.setGravity(Gravity.RIGHT);
        message_box.setBackgroundResource(R.drawable.bg_green_message_own);
      } else {
        gravitySetter.setGravity(Gravity.LEFT);
        message_box.setBackgroundResource(R.drawable.bg_message_opp);
      }

      // Checked last so the failure text and background override what was set above, even for the
      // user's own messages.
      if (msj.getStatus().equals(MBMessage.MBMessageStatus.FAILED)) {
        mTextDate.setText(context.getString(R.string.message_fail_to_send_message));
        message_box.setBackgroundResource(R.drawable.bg_message_opp);
      }


    }

  }
}
