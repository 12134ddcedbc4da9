/*
 * Shows a message count next to a dot whose color marks whether new messages exist. Both
 * constructors inflate the layout into this view and cache the count text and the dot image, which
 * the two setters then update.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;

public class WidgetMessagesIcon extends LinearLayout {

    private ImageView bgMessageIndicator;

    private TextView messagesNumber;

    public WidgetMessagesIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        widgetInflater();
    }

    public WidgetMessagesIcon(Context context) {
        super(context);
        widgetInflater();
    }

    public void widgetInflater() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given and attach set, inflate returns this view, so the lookups search the
        // inflated children.
        View view = inflater.inflate(R.layout.widget_messages_icon, this, true);
        this.messagesNumber = (TextView) view.findViewById(R.id.txt_messages_number);
        this.bgMessageIndicator = (ImageView) view.findViewById(R.id.bg_new_message_ind);
    }

    public void setMessagesNumber(int mNumber) {
        messagesNumber.setText(String.valueOf(mNumber));
    }

    public void setNewMessageExistent(boolean mIsNew) {
        // Purple dot when new messages exist, gray otherwise.
        if (mIsNew) {
            bgMessageIndicator.setImageResource(R.drawable.shp_round_dot_purple);
        } else {
            bgMessageIndicator.setImageResource(R.drawable.shp_round_dot_gray);
        }
    }
}
