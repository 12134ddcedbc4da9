/*
 * Wraps a titled spinner whose list always starts with the default-selection strings from
 * resources, followed by any caller items. Inflation installs the defaults and selects position 0.
 * addItems rebuilds the adapter with the defaults plus the new items and resets to position 0.
 * Each selection caches the position and the matching string from the shared items array, then
 * forwards the event to an optional outer listener.
 */
package com.ebay.flookcore.ui.widgets.attributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.adapters.WidgetSpinnerAdapter;
import com.ebay.flookcore.ui.views.TextViewFonted;

public class WidgetSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private TextViewFonted txtTitle;
    private Spinner spinner;
    private WidgetSpinnerAdapter adapter;
    /**
     * The same array the adapter displays, so items[position] in onItemSelected matches the row
     * that was picked.
     */
    private String [] items;
    /**
     * Stays null until the first selection callback; setSelectedItem and setSelectedPosition only
     * overwrite this cache and do not move the spinner.
     */
    private String selectedItem;
    private int selectedPosition;
    private boolean isOptional;
    private String optionalText;

    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public WidgetSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.widget_spinner, 0, 0);
        String title = styledAttributes.getString(R.styleable.widget_spinner_title_widget_spinner);
        isOptional = styledAttributes.getBoolean(R.styleable.widget_spinner_is_optional_widget_spinner, false);
        optionalText = getResources().getString(R.string.optional_text);
        widgetInflater();
        setTitle(title);
        styledAttributes.recycle();
    }

    public WidgetSpinner(Context context) {
        super(context);
        isOptional = false;
        optionalText = getResources().getString(R.string.optional_text);
        widgetInflater();
    }

    public void enableSpinner(boolean enable) {
        if (spinner != null) {
            spinner.setEnabled(enable);
        }
    }

    public void widgetInflater() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.widget_spinner, this, true);

        spinner = (Spinner) getRootView().findViewById(R.id.widget_spinner);
        // Must run after the spinner is found, since it sets the default adapter on it.
        setDefaultSpinnerValue();
        spinner.setOnItemSelectedListener(this);

        txtTitle = (TextViewFonted) getRootView().findViewById(R.id.widget_spinner_title);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The position counts the default entries too; with one default string and items {A, B},
        // picking A gives position 1.
        this.selectedPosition = position;

        if(items != null) {
            this.selectedItem = items[position];
        }

        if(onItemSelectedListener != null){
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void addItems(String [] items) {
        String[] arraySpinner = getResources().getStringArray(R.array.widget_spinner_default_selection);

        // One default string plus three items gives a four-entry array with the defaults first; a
        // null items array throws inside itemsConcat.
        this.items = itemsConcat(arraySpinner, items);

        // Unlike the default adapter, the closed spinner here uses the platform
        // simple_spinner_item layout, while the dropdown rows still use widget_spinner_row.
        adapter = new WidgetSpinnerAdapter(
                getContext(),
                android.R.layout.simple_spinner_item,
                this.items
        );

        adapter.setDropDownViewResource(R.layout.widget_spinner_row);
        spinner.setAdapter(adapter);
        // Resets the selection to the first default entry, so any earlier pick is replaced.
        spinner.setSelection(0);
    }

    private void setDefaultSpinnerValue() {
        items = getResources().getStringArray(R.array.widget_spinner_default_selection);

        adapter = new WidgetSpinnerAdapter(
                getContext(),
                R.layout.widget_spinner_row,
                items
        );

        adapter.setDropDownViewResource(R.layout.widget_spinner_row);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    public void setSelection(int index){
        if(spinner != null){
            spinner.setSelection(index);
        }
    }

    private String[] itemsConcat(String[] one, String[] two) {
        int oneLength = one.length;
        int twoLength = two.length;
        String[] concat = new String[oneLength + twoLength];
        System.arraycopy(one, 0, concat, 0, oneLength);
        System.arraycopy(two, 0, concat, oneLength, twoLength);
        return concat;
    }

    public void setListener(AdapterView.OnItemSelectedListener itemSelectedListener){
        onItemSelectedListener = itemSelectedListener;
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

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String[] getItems() {
        return items;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The same listener is also set on the inner spinner so that touches landing on it are
        // reported too.
        spinner.setOnTouchListener(l);
    }
}
