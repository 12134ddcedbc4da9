/*
 * Wraps an EditText with a title label and an info line for error text, configured from XML
 * attributes, and keeps error and valid flags for callers. The attribute constructors run init,
 * which reads the attributes, inflates the layout, applies each setting and then saves the edit
 * field's background so later state changes can restore it. The context-only constructor skips the
 * attributes and the character filter. Validation helpers such as validate and
 * validateTenCharacters move the widget between reset, valid and error through resetWidget,
 * setValid and generateError, and isValid and isError report the result.
 */
package com.ebay.flookcore.ui.widgets.attributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.utils.AnimationGenericUtils;
import com.ebay.flookcore.ui.utils.Validation;
import com.ebay.flookcore.ui.views.TextViewFonted;

import java.text.Normalizer;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class WidgetEditText extends LinearLayout {

    /**
     * Set by generateError and cleared only by setValid; resetWidget leaves it unchanged.
     */
    private boolean error = false;
    /**
     * Set by setValid and showValid, cleared by generateError, resetWidget and showArrow.
     */
    private boolean valid = false;
    private boolean verifyUnsupportedChars = false;
    private boolean isAnimated;
    private boolean isOptional;

    private EditText editText;
    private TextViewFonted txtTitle;
    private TextViewFonted txtInfo;

    /**
     * Background the edit field had after setup; setValid and resetWidget put it back after
     * setIncomplete swaps it.
     */
    private Drawable oldBackground;

    private String optionalText;

    private Validation mValidation;

    /*======================= WIDGET CREATION ================================*/

    public WidgetEditText(Context context) {
        super(context);

        // This path reads no attributes, adds no character filter and leaves the edit field
        // multi-line.
        isOptional = false;
        optionalText = getResources().getString(R.string.optional_text);

        widgetInflater();
        editText.setSingleLine(false);
        oldBackground = editText.getBackground();
    }

    public WidgetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WidgetEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.WidgetEditText,
                0, 0);

        // When an attribute is absent the defaults are single line, 500 characters, 500 lines and
        // a 16 sp title.
        final String title = typedArray.getString(R.styleable.WidgetEditText_title_widget_edit);
        final String hint = typedArray.getString(R.styleable.WidgetEditText_hint_widget_edit);
        final boolean isSingleLine = typedArray.getBoolean(R.styleable.WidgetEditText_is_single_line_widget_edit, true);
        final boolean isTopLeftGravity = typedArray.getBoolean(R.styleable.WidgetEditText_is_top_left_gravity, false);
        final int maxLength = typedArray.getInt(R.styleable.WidgetEditText_max_length_widget_edit, 500);
        final int maxLines = typedArray.getInt(R.styleable.WidgetEditText_max_lines_widget_edit, 500);
        final String label = typedArray.getString(R.styleable.WidgetEditText_ime_option_id_widget_edit);
        final int action_id = typedArray.getInteger(R.styleable.WidgetEditText_ime_action_id_widget_edit, 2);
        final String inputType = typedArray.getString(R.styleable.WidgetEditText_input_type_widget_edit);
        final int textSize = typedArray.getInteger(R.styleable.WidgetEditText_text_size_widget_edit, 16);
        TypedValue resourceBackground = new TypedValue();
        // getValue returns false when the background attribute is absent, so a custom background
        // is applied only when one is given.
        boolean resourceBackgroundIsValid = typedArray.getValue(R.styleable.WidgetEditText_background_widget_edit, resourceBackground);
        int paddings = (int) typedArray.getDimension(R.styleable.WidgetEditText_padding_widget_edit, 0);
        int heightEditText = (int) typedArray.getDimension(R.styleable.WidgetEditText_height_edit_text, 0);
        verifyUnsupportedChars = typedArray.getBoolean(R.styleable.WidgetEditText_verify_unsupported_characters, false);
        isOptional = typedArray.getBoolean(R.styleable.WidgetEditText_is_optional_widget_edit, false);
        isAnimated = typedArray.getBoolean(R.styleable.WidgetEditText_validation_with_animation_widget_edit, false);

        optionalText = getResources().getString(R.string.optional_text);

        widgetInflater();

        // isOptional must be stored before setTitle, which reads it to decide whether to append
        // the optional text.
        setOptional(isOptional);
        setTitle(title);
        setHint(hint);
        isSingleLine(isSingleLine);
        setMaxLength(maxLength);
        setImeActionLabel(label, action_id);
        setMaxLines(maxLines);
        setInputType(inputType);
        // This size applies to the title label, not to the edit field.
        setTextSize(textSize);
        isTopLeftGravity(isTopLeftGravity);
        if (paddings != 0) {
            setEditTextPadding(paddings, paddings, paddings, paddings);
        }
        if (heightEditText != 0) {
            setHeightEditText(heightEditText);
        }
        if (resourceBackgroundIsValid) {
            // Goes through the overridden setBackgroundResource, so it styles the edit field and
            // not this layout.
            setBackgroundResource(resourceBackground.resourceId);
        }
        // Captured after the custom background, so resets restore that background.
        oldBackground = editText.getBackground();

        if (verifyUnsupportedChars) {
            editText.addTextChangedListener(new TextWatcher() {

                // NFD splits an accented letter into its base letter and combining marks, and the
                // marks are then dropped, e.g. "canción" becomes "cancion"; "¿" is removed as
                // well.
                public String removeUnsupportedCharacters(String string) {//remove accent characters
                    return Normalizer.normalize(string, Normalizer.Form.NFD)
                            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replaceAll("¿", "");
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //noop
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //noop
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String formatted;
                    if (editable.toString().length() > 0) {
                        // The listener is removed around setText because setText would call
                        // afterTextChanged again and recurse.
                        editText.removeTextChangedListener(this);
                        formatted = removeUnsupportedCharacters(editable.toString());
                        editText.setText(formatted);
                        // The cursor goes to the end after every rewrite, wherever the edit was
                        // made.
                        editText.setSelection(formatted.length());
                        editText.addTextChangedListener(this);
                    }
                }
            });
        }

        typedArray.recycle();

    }

    public void widgetInflater() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_edit_text, this);

        LinearLayout widget_edit_text_container = (LinearLayout) view.findViewById(R.id.widget_edit_text_container_id);
        editText = (EditText) widget_edit_text_container.findViewById(R.id.edit_text_widget);
        // Starting values of 14 sp and no suggestions; init's setters may replace the input type
        // afterwards.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        txtTitle = (TextViewFonted) widget_edit_text_container.findViewById(R.id.text_view_text_widget);
        txtInfo = (TextViewFonted) widget_edit_text_container.findViewById(R.id.info_view_text_widget);
        // Random ids replace the layout ids, so several instances in one hierarchy do not share
        // child ids.
        txtTitle.setId(new Random().nextInt());
        txtInfo.setId(new Random().nextInt());
        editText.setId(new Random().nextInt());

        mValidation = new Validation(getContext());
    }

    /*======================= HELPERS  ================================*/

    public void validate(String input, int minimumLimitLength, int maximumLimitLength, String messageValidationResult) {


        // Blank or whitespace-only input resets. Otherwise the trimmed length must reach
        // minimumLimitLength and the Validation check on the edit field must pass to mark it
        // valid.
        if (StringUtils.isBlank(input)) {
            resetWidget();
        } else if ((input.trim().length() >= minimumLimitLength) &&
                mValidation.isValidLength(editText, maximumLimitLength, messageValidationResult)) {
            setValid();
        } else {
            resetWidget();
        }
    }

    /*======================= WIDGET SETTERS  ================================*/

    public void setTitle(String text) {
        // The suffix depends on isOptional at call time, e.g. "Price" becomes "Price" followed by
        // a space and the optional text.
        if (isOptional) {
            txtTitle.setText(text + " " + optionalText);
        } else {
            txtTitle.setText(text);
        }
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setInputType(String inputTypeValue) {
        // Only these three values are recognised; any other value, null included, leaves the
        // current input type.
        if ("number".equals(inputTypeValue)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("text".equals(inputTypeValue)) {
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        } else if ("textMultiLine|textNoSuggestions".equals(inputTypeValue)) {
            editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        editText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setError(String errorMessage) {
        // Both error methods set the same state and differ only in how txtInfo is animated.
        generateError(errorMessage);
        AnimationGenericUtils animations = new AnimationGenericUtils();
        animations.fadeInAnimation(txtInfo, getContext());
    }

    public void setErrorWithFadeOutTime(String errorMessage, int time) {
        generateError(errorMessage);
        AnimationGenericUtils animations = new AnimationGenericUtils();
        animations.transitionFadeInFadeOut(txtInfo, time, getContext());
    }

    private void generateError(String errorMessage) {
        // Turns the title purple at 16 sp and shows the message; the edit field background is left
        // as it is.
        txtTitle.setTextColor(getContext().getResources().getColor(R.color.post_ad_purple_text));
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtInfo.setVisibility(View.VISIBLE);
        txtInfo.setText(errorMessage);
        error = true;
        valid = false;
    }

    public void setValid() {
        // Hides the info line and restores the saved background; the title color set by an error
        // stays.
        txtInfo.setVisibility(View.GONE);
        editText.setBackgroundDrawable(oldBackground);
        error = false;
        valid = true;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setMaxLength(int limit) {
        // Replaces any existing filters with this single length limit.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(limit)
        });
    }

    public void isSingleLine(boolean valueCompare) {
        editText.setSingleLine(valueCompare);
    }

    public void setImeActionLabel(String label, int action_id) {
        editText.setImeActionLabel(label, action_id);
    }

    public void setOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    @Override
    public void setBackgroundResource(int value) {
        // Overridden so that background resources go to the edit field rather than this layout.
        editText.setBackgroundResource(value);
    }

    public void setTextColor(int color) {
        txtTitle.setTextColor(color);
    }

    public void setTextSize(int value) {
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
    }

    public void setSelection(int value) {
        editText.setSelection(value);
    }

    public void setHeightEditText(int value) {
        // Changes the params in place, so the new height shows at the next layout pass.
        editText.getLayoutParams().height = value;
    }

    public void setMaxLines(int value) {
        editText.setMaxLines(value);
    }

    public void isTopLeftGravity(boolean valueCompare) {
        // Only true changes gravity; false keeps whatever gravity the layout set.
        if (valueCompare) {
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
        }
    }

    public void setEditTextPadding(int left, int top, int ri, int bottom) {
        editText.setPadding(left, top, ri, bottom);
    }


    /*======================= WIDGET GETTERS  ================================*/

    public boolean isOptional() {
        return isOptional;
    }

    public String getEditTextValue() {
        return editText.getText().toString();
    }

    public String getText() {
        // Returns the same string as getEditTextValue.
        return editText.getText().toString();
    }

    public Editable getEditable() {
        return editText.getText();
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isError() {
        return error;
    }

    public boolean isValid() {
        return valid;
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    public int getLength() {
        return getEditText().getText().toString().length();
    }

    /*======================= OTHER FUNCTIONALITY  ================================*/

    public void resetWidget() {
        // Restores the hint color and saved background and clears valid, but leaves the error flag
        // and the info line unchanged.
        editText.setHintTextColor(getResources().getColor(R.color.default_color_hint_edit_text));
        editText.setBackgroundDrawable(oldBackground);
        valid = false;
    }

    public void validateTenCharacters(String currentValue, boolean animation) {

        if (StringUtils.isBlank(currentValue)) {
            resetWidget();
            // With animation, whitespace-only text keeps the info line visible; null text or no
            // animation hides it.
            if (animation && currentValue != null) {
                txtInfo.setVisibility(View.VISIBLE);
            } else {
                txtInfo.setVisibility(View.GONE);
            }
        } else {

            // Spaces are not counted: "hello world" has 10 such characters and is valid, "hi
            // there" has 7 and is not.
            if (currentValue.replaceAll(" ", "").length() > 9) {
                setValid();
            } else {
                resetWidget();
                // With animation, the error is raised and faded in only when none is set yet; if
                // one is already set, the info line is just kept visible.
                if (animation && !error) {
                    setError(getResources().getString(R.string.error_invalid_description_short));
                } else if (!animation) {
                    txtInfo.setVisibility(View.GONE);
                } else if (animation) {
                    txtInfo.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void setEnabled(boolean value) {
        // Only the edit field changes; super is not called, so this layout's own enabled state
        // stays.
        editText.setEnabled(value);
    }

    public void showArrow(boolean showError) {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.arrow_right_gray, 0);

        // showError only decides whether resetWidget runs; valid is cleared either way below.
        if (!showError) {
            resetWidget();
        }

        valid = false;
    }

    public void showValid() {
        // The change is posted to the edit field's queue, so isValid still returns the old value
        // right after this call.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                valid = true;
            }
        });

    }

    public boolean hasLessThanTenChars() {
        // Uses the same space-free count as validateTenCharacters, so it is true exactly when that
        // method would not mark the text valid.
        return (editText.getText().toString().replaceAll(" ", "").length() <= 9);
    }

    /**
     * Changes only the hint color and background; the error and valid flags stay, and setValid or
     * resetWidget bring back the saved background.
     */
    public void setIncomplete() {
        editText.setHintTextColor(getResources().getColor(R.color.post_ad_header_no_valid));
        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptheme_textfield_activated_holo_light));
    }

}
