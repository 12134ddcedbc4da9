/*
 * Builds an alert dialog holding two 12-hour time pickers for a from time and a to time, both
 * starting at the given hour and minute. The getters read whatever each picker currently holds,
 * with hours on the 0 to 23 scale despite the 12-hour display.
 */
package com.ebay.flookcore.ui.widgets.attributes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.ebay.flookcore.R;

public class WidgetTimePicker extends AlertDialog.Builder {

    private TimePicker fromTimePicker;
    private TimePicker toTimePicker;

    public WidgetTimePicker(Context context, int hour, int minute) {

        super(context);
        // The context is cast to Activity, so passing any other kind of context throws
        // ClassCastException.
        LayoutInflater inflater =  ((Activity) context).getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.widget_time_picker, null);
        this.setView(dialoglayout);

        fromTimePicker = (TimePicker) dialoglayout.findViewById(R.id.time_picker_from_widget_time_picker);
        fromTimePicker.setIs24HourView(false);
        // setCurrentHour takes a value from 0 to 23; for example, 15 shows as 3 PM in this 12-hour
        // view.
        fromTimePicker.setCurrentHour(hour);
        fromTimePicker.setCurrentMinute(minute);

        toTimePicker = (TimePicker) dialoglayout.findViewById(R.id.time_picker_to_widget_time_picker);
        toTimePicker.setIs24HourView(false);
        toTimePicker.setCurrentHour(hour);
        toTimePicker.setCurrentMinute(minute);
    }

    public int getFromCurrentHour(){
        return fromTimePicker.getCurrentHour();
    }

    public int getFromCurrentMinute(){
        return fromTimePicker.getCurrentMinute();
    }

    public int getToCurrentHour(){
        return toTimePicker.getCurrentHour();
    }

    public int getToCurrentMinute(){
        return toTimePicker.getCurrentMinute();
    }
}
