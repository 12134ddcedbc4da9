/*
 * Groups two date selectors into a start and end range, and an action button slides the second
 * selector open or shut. Inflation finds both child selectors, passes the optional flag down to
 * them and blanks their titles. Expanding measures the second view's natural height and animates
 * its layout height up from zero. Collapsing animates the height down to zero and only then hides
 * the view. isTwoRanges tracks whether the second selector is meant to be shown, and the range
 * getters read the child selectors' stored dates directly.
 */
package com.ebay.flookcore.ui.widgets.attributes;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.util.Utils;

public class WidgetRangeEventSelector extends LinearLayout implements View.OnClickListener {

    private TextViewFonted txtTitle;
    private TextViewFonted txtActionTitle;
    private ImageButton addMore;
    private WidgetEventSelector firstEventSelector;
    private WidgetEventSelector secondEventSelector;
    /**
     * Becomes true as soon as expanding starts but goes false only when the collapse animation
     * ends, so it still reads true during a collapse.
     */
    private boolean isTwoRanges = false;
    private boolean isOptional;
    private String optionalText;

    public WidgetRangeEventSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.widget_range_event_selector, 0, 0);

        String title = styledAttributes.getString(R.styleable.widget_range_event_selector_title_widget_range_selector);
        // Read before init so that the children and the title get the optional flag.
        isOptional = styledAttributes.getBoolean(R.styleable.widget_range_event_selector_is_optional_widget_range_selector, false);
        optionalText = getResources().getString(R.string.optional_text);
        init();
        // The title is applied only when the attribute exists; otherwise txtTitle keeps whatever
        // text the layout gives it.
        if (title != null) {
            setTitle(title);
        }

        styledAttributes.recycle();
    }

    public WidgetRangeEventSelector(boolean isOptional, Context context) {
        super(context);
        this.isOptional = isOptional;
        optionalText = getResources().getString(R.string.optional_text);
        init();
    }

    public void init() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.widget_range_event_selector, this, true);

        txtTitle = (TextViewFonted) getRootView().findViewById(R.id.text_view_title_widget_range_selector);
        txtActionTitle = (TextViewFonted) getRootView().findViewById(R.id.action_title_widget_range_selector);

        firstEventSelector = (WidgetEventSelector) getRootView().findViewById(R.id.first_event_selector);
        firstEventSelector.setOptional(isOptional);
        // With isOptional set, setTitle("") leaves the child title as a space plus the optional
        // suffix, not empty.
        firstEventSelector.setTitle("");

        secondEventSelector = (WidgetEventSelector) getRootView().findViewById(R.id.second_event_selector);
        secondEventSelector.setOptional(isOptional);
        secondEventSelector.setTitle("");

        toggleAnimation();

        addMore = (ImageButton) getRootView().findViewById(R.id.action_button_range_selector);
        addMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();

        if (btnId == R.id.action_button_range_selector) {
            toggleAnimation();
        }
    }

    public void toggleAnimation() {
        // Chooses by visibility, not by isTwoRanges, so a tap during a running collapse, while the
        // view is still visible, starts another collapse.
        if (secondEventSelector.getVisibility() == View.GONE) {
            expand(secondEventSelector);
        } else {
            collapse(secondEventSelector);
        }
    }

    private void expand(View v) {
        v.setVisibility(View.VISIBLE);
        addMore.setVisibility(VISIBLE);
        txtActionTitle.setText(getResources().getString(R.string.remove_title_action_range_widget));
        isTwoRanges = true;

        // UNSPECIFIED width and height let the view report its full natural size, so
        // getMeasuredHeight gives the target height even though the view had been GONE with no
        // layout.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        // Animates the layout height from 0 up to the measured height, for example 0 to 240 pixels
        // for a view measuring 240; the view is left with that fixed pixel height.
        ValueAnimator mAnimator = slideAnimator(v, 0, v.getMeasuredHeight());
        mAnimator.start();
    }

    private void collapse(final View v) {
        // Starts from the current on-screen height, so a collapse that begins mid-expand shrinks
        // from wherever the expand had reached.
        int finalHeight = v.getHeight();

        ValueAnimator mAnimator = slideAnimator(v, finalHeight, 0);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view is hidden only at the end so it stays visible while it shrinks; a
                // cancelled animator also calls onAnimationEnd, so the same reset runs then.
                v.setVisibility(View.GONE);
                txtActionTitle.setText(getResources().getString(R.string.add_title_action_range_widget));
                isTwoRanges = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimator.start();
    }

    private ValueAnimator slideAnimator(final View v, int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        // Writes each animated value into the existing layout params;
                        // setLayoutParams requests the relayout that makes the new height visible.
                        layoutParams.height = value;
                        v.setLayoutParams(layoutParams);
                    }
                }
        );
        return animator;
    }

    public void setTitle(String title) {
        if (isOptional) {
            txtTitle.setText(title + " " + optionalText);
        } else {
            txtTitle.setText(title);
        }
    }

    public void setDateFirstEventSelector(String rangeStart){
        firstEventSelector.setDate(rangeStart);
    }

    public void setDateSecondEventSelector(String rangeEnd){
        secondEventSelector.setDate(rangeEnd);
    }

    public boolean isTwoRanges() {
        return isTwoRanges;
    }

    public int getYearFirstEventSelector() {
        return firstEventSelector.getYear();
    }

    public int getMonthFirstEventSelector() {
        return firstEventSelector.getMonth();
    }

    public int getDayFirstEventSelector() {
        return firstEventSelector.getDay();
    }


    public int getYearSecondEventSelector() {
        return secondEventSelector.getYear();
    }

    public int getMonthSecondEventSelector() {
        return secondEventSelector.getMonth();
    }

    public int getDaySecondEventSelector() {
        return secondEventSelector.getDay();
    }

    public WidgetEventSelector getFirstEventSelector(){
        return firstEventSelector;
    }

    public WidgetEventSelector getSecondEventSelector(){
        return secondEventSelector;
    }

    public void setTitleFirstEventSelector(String title){
        firstEventSelector.setTitle(title);
    }

    public void setTitleSecondEventSelector(String title){
        secondEventSelector.setTitle(title);
    }

    public String getStartDateToShow(){
        // Uses the first selector's stored fields whether or not a date was picked, so before any
        // pick it shows the construction-day date; day 5 with month index 0 gives "5-1-" and the
        // year.
        return firstEventSelector.getDay()+"-"+(firstEventSelector.getMonth() + 1)+"-"+firstEventSelector.getYear();
    }

    public String getEndDateToShow(){
        return secondEventSelector.getDay()+"-"+(secondEventSelector.getMonth() + 1)+"-"+secondEventSelector.getYear();
    }

    public String getFormattedDateStart(){
        // Unlike the single selector's getFormattedDate, this ignores the selected flag and always
        // formats the stored first date, passing the month zero-based.
        return Utils.createAPIDateString(getYearFirstEventSelector(),
                getMonthFirstEventSelector(),
                getDayFirstEventSelector());
    }

    public String getFormattedDateEnd(){
        // Same as the start date but for the second selector, which is read even when it is
        // collapsed and isTwoRanges is false.
        return Utils.createAPIDateString(getYearSecondEventSelector(),
                getMonthSecondEventSelector(),
                getDaySecondEventSelector());
    }

}
