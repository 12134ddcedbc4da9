/*
 * Shows a title and two buttons that act as a single choice, tracked as -1 for none, 0 for the
 * first and 1 for the second. A click moves the checkmark icon to the tapped button, records its
 * index and clears any error on both buttons. validate puts both buttons in an error state when
 * nothing is chosen. setCheckMark(String) changes only the icons and setSelectedOption changes
 * only the index, so restoring a saved choice needs both calls.
 */
package com.ebay.flookcore.ui.widgets.attributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.views.TextViewFonted;

public class WidgetTwoOptionButtons extends LinearLayout implements View.OnClickListener {

    private TextViewFonted txtTitle;
    private Button firstOption;
    private Button secondOption;
    /**
     * -1 is the unselected value that validate checks for.
     */
    private int selectedOption = -1;
    private boolean isOptional = false;
    private String optionalText;


    public WidgetTwoOptionButtons(Context context) {
        super(context);
        // Without attributes no title is set, and isOptional stays false until setOptional is
        // called.
        optionalText =  getResources().getString(R.string.optional_text);
        widgetInflater();
    }

    public WidgetTwoOptionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.widget_two_options_buttons, 0, 0);
        String title = styledAttributes.getString(R.styleable.widget_two_options_buttons_title_widget_two_options);
        // Read before setTitle below, which appends the optional suffix when the flag is set.
        isOptional = styledAttributes.getBoolean(R.styleable.widget_two_options_buttons_is_optional_widget_buttons, false);
        optionalText =  getResources().getString(R.string.optional_text);
        widgetInflater();
        setTitle(title);
        styledAttributes.recycle();
    }

    public void widgetInflater() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.widget_two_options_buttons, this, true);

        txtTitle = (TextViewFonted) getRootView().findViewById(R.id.widget_buttons_title);
        firstOption = (Button) getRootView().findViewById(R.id.first_option);
        firstOption.setOnClickListener(this);

        secondOption = (Button) getRootView().findViewById(R.id.second_option);
        secondOption.setOnClickListener(this);
    }

    public void enableTwoOptionButtons(boolean enable) {
        if(firstOption != null && secondOption != null){
            firstOption.setEnabled(enable);
            secondOption.setEnabled(enable);
        }
    }

    public void setTitle(String title) {
        if (isOptional) {
            txtTitle.setText(title + " " + optionalText);
        } else {
            txtTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int btn_id = v.getId();

        if (btn_id == R.id.first_option) {
            setCheckMark(firstOption, secondOption);
            selectedOption = 0;
        } else if (btn_id == R.id.second_option) {
            setCheckMark(secondOption, firstOption);
            selectedOption = 1;
        }
        // Clearing both buttons with null removes the error state that a failed validate put on
        // them.
        firstOption.setError(null);
        secondOption.setError(null);
    }

    public void setCheckMark(Button buttonToSet, Button buttonToRemove) {
        // Passing 0 for the other positions leaves no drawable there, so only the left checkmark
        // shows.
        buttonToSet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
        buttonToRemove.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Only "0" and "1" change the icons; any other string leaves them as they are, and a null
     * option throws NullPointerException.
     */
    public void setCheckMark(String option){
        if(option.equals("0")) {
            firstOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
            secondOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if(option.equals("1")) {
            secondOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
            firstOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setLabelFirstOption(String label) {
        firstOption.setText(label);
    }

    public void setLabelSecondOption(String label) {
        secondOption.setText(label);
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(int selectedOption) {
        // Sets only the index; the checkmark icons stay where they were.
        this.selectedOption = selectedOption;
    }

    public void setOptional(boolean isOptional){
        this.isOptional = isOptional;
    }

    public boolean isOptional(){
        return isOptional;
    }

    public boolean validate(){

        boolean valid = true;

        if(selectedOption == -1) {

            // A non-null empty message puts each button into the error state; onClick clears it by
            // passing null.
            firstOption.setError("");
            secondOption.setError("");
            valid = false;
        }

        return valid;
    }
}
