/*
 * Shows a titled date field that opens a date picker dialog and keeps the chosen year, zero-based
 * month and day. The widget inflates its layout and seeds the stored date from the current time.
 * On each tap it rebuilds the dialog from the stored values, so the dialog reopens on the last
 * picked or set date. onDateSet and setDate both write the stored fields and the displayed text.
 * setDate leaves the selected flag alone, so the API and display getters return null until
 * onDateSet or isDateSelected(true) sets it.
 */
package com.ebay.flookcore.ui.widgets.attributes;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetEventSelector extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private TextViewFonted txtTitle;
    /**
     * Read only in initDatePicker to seed the stored date with today's values; it is not updated
     * afterwards.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The month is zero-based as in Calendar, so January is 0; getDateToShow adds 1 for display.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private EditText editDate;
    private DatePickerDialog datePicker;
    /**
     * Gates getFormattedDate and getDateToShow; onDateSet and isDateSelected set it, setDate does
     * not.
     */
    private boolean dateSelected = false;
    private String resultFromWithFormat;
    private String resultToWithFormat;
    private boolean isOptional = false;
    private String optionalText;

    public WidgetEventSelector(Context context) {
        super(context);
        widgetInflater();
    }

    public WidgetEventSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.widget_event_selector, 0, 0);
        String title = styledAttributes.getString(R.styleable.widget_event_selector_title_widget_event);
        // The optional flag must be read before setTitle below, because setTitle uses it to decide
        // whether to append the optional suffix.
        isOptional = styledAttributes.getBoolean(R.styleable.widget_event_selector_is_optional_widget_event, false);
        styledAttributes.recycle();
        widgetInflater();
        setTitle(title);
    }

    public void widgetInflater() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.widget_event_selector, this, true);

        // Loaded before any setTitle call, which appends this text for optional widgets.
        optionalText = getResources().getString(R.string.optional_text);

        txtTitle = (TextViewFonted) getRootView().findViewById(R.id.text_view_title_widget_selector);

        editDate = (EditText) getRootView().findViewById(R.id.edit_date_text_widget_event);
        editDate.setOnClickListener(this);
        initDatePicker();

    }

    private void initDatePicker() {

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(
                getContext(),
                this,
                mYear,
                mMonth,
                mDay
        );
    }

    public void setOptional(boolean isOptional){
        this.isOptional = isOptional;
    }

    public boolean isOptional(){
        return isOptional;
    }

    public void setTitle(String title) {
        if (isOptional) {
            txtTitle.setText(title + " " + optionalText);
        } else {
            txtTitle.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.edit_date_text_widget_event) {
            // A new dialog is built on every tap so that it opens on the current stored date, not
            // on the date the first dialog was created with.
            datePicker = new DatePickerDialog(
                    getContext(),
                    this,
                    mYear,
                    mMonth,
                    mDay
            );
            datePicker.show();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        // monthOfYear from the dialog is already zero-based, which matches what Calendar.set
        // expects in setFormatToSelectedDate.
        editDate.setText(setFormatToSelectedDate(year, monthOfYear, dayOfMonth));
        isDateSelected(true);
    }

    /**
     * Expects the converted string in year-month-day order, split by dashes, with a one-based
     * month; a month part of "03" stores 2, which Calendar reads as March. Fewer than three parts
     * throws an index error, and non-numeric parts throw NumberFormatException.
     */
    public void setDate(String selectedDate){
        String [] valueForSpinner = Utils.convertAPIDateToLocaleDate(selectedDate).split("-");
        String day = valueForSpinner[2];
        String month = valueForSpinner[1];
        String year = valueForSpinner[0];
        mYear = Integer.valueOf(year);
        mMonth = Integer.valueOf(month) - 1;
        mDay = Integer.valueOf(day);
        editDate.setText(setFormatToSelectedDate(mYear, mMonth, mDay));
    }


    private String setFormatToSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        // Formats with the Canadian locale as weekday, month abbreviation, two-digit day and
        // four-digit year; cal keeps the current time of day, which the pattern ignores.
        SimpleDateFormat format1 = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.CANADA);
        Calendar cal = Calendar.getInstance();
        cal.set(year,monthOfYear,dayOfMonth);
        return format1.format(cal.getTime());
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public String getFormattedDate() {
        return dateSelected ? Utils.createAPIDateString(getYear(), getMonth(), getDay()) : null;
    }

    public String getDateToShow() {
        // Builds day-month-year with a one-based month and no zero padding; for example, day 5
        // with month index 0 gives "5-1-" followed by the year.
        return dateSelected ? getDay()+"-"+(getMonth() + 1)+"-"+getYear() : null;
    }

    public String getResultFromWithFormat() {
        return resultFromWithFormat;
    }

    public String getResultToWithFormat() {
        return resultToWithFormat;
    }

    public void isDateSelected(boolean isSelected) {
        dateSelected = isSelected;
    }
}
