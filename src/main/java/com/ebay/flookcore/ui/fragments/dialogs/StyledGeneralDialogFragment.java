package com.ebay.flookcore.ui.fragments.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.network.manager.util.Utils;

/**
 * General dialog box, similar to the Android dialogs except it can work
 * well on low API. The dialog supports 1, 2 or 3 buttons, a background panel,
 * a title, a description, a user custom layout and cancel and key listeners.
 *
 */
public class StyledGeneralDialogFragment extends BaseDialogFragment implements View.OnClickListener,
DialogInterface.OnKeyListener {
    /**
     * Filled from the arguments in onCreateView; they stay null until then.
     */
    private String dialogName = null;
    private String customLayoutListener = null;
    private String positiveListener = null;
    private String negativeListener = null;
    private String neutralListener = null;
    private boolean cancelable = false;
    private String cancelListener = null;
    private String keyListener = null;
    private Bundle callbackObject = null;

    /**
     * Object listeners set by newInstanceWithListener. When non-null they take precedence over the
     * class-name listener of the same button. The neutral button has no object listener.
     */
    private BaseDialogFragment.OnClickListener positiveOnClickListener, negativeOnClickListener;

    /**
     * Static initializer for a dialog with 1 button and an user defined layout
     * @param dialogName if you're going to use multiple dialogs in your
     * application, we advise to set up a constant for each one, and configure
     * them by this dialog name when required in the callback functions
     * @param title dialog title, if it's null, the title won't be shown
     * @param positiveButton positive button title
     * @param positiveListener positive button listener
     * @param customLayout user layout
     * @param customLayoutListener listener to be invoked when the layout is required
     * to be shown
     * @param callbackObject object passed to all the callbacks
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(String dialogName,
            String title, String positiveButton,
            Class<? extends OnClickListener> positiveListener,
            int customLayout,
            Class<? extends OnInflateViewListener> customLayoutListener,
            Bundle callbackObject) {
        // Delegates with no message, not cancelable and no cancel listener.
        return StyledGeneralDialogFragment.newInstance(dialogName,
                title, positiveButton,
                positiveListener, false,
                null, customLayout,
                customLayoutListener, callbackObject);
    }

    /**
     * Creates a styled dialog with a title, a description, positive button
     * and negative button.
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(String dialogName,
            String title, String message,
            String positiveButton,
            Class<? extends OnClickListener> positiveListener,
            String negativeButton,
            Class<? extends OnClickListener> negativeListener) {
        return StyledGeneralDialogFragment.newInstance(dialogName, title,
                message, positiveButton, positiveListener,
                negativeButton, negativeListener, null);
    }

    /**
     * Creates a styled dialog with a title, a description, positive button
     * and negative button.
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(String dialogName,
            String title, String message,
            String positiveButton,
            Class<? extends OnClickListener> positiveListener,
            String negativeButton,
            Class<? extends OnClickListener> negativeListener,
            Bundle callbackObject) {
        // Delegates with no neutral button, custom layout or key listener; not cancelable.
        return StyledGeneralDialogFragment.newInstance(dialogName, title, message,
                positiveButton, positiveListener, negativeButton,
                negativeListener, null, null, false,
                null, -1, null, null, callbackObject);
    }

    /**
     * Creates a styled dialog with a user layout and positive button.
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(String dialogName,
            String title, String positiveButton,
            Class<? extends OnClickListener> positiveListener,
            boolean cancelable,
            Class<? extends OnCancelListener> cancelListener,
            int customLayout,
            Class<? extends OnInflateViewListener> customLayoutListener,
            Bundle callbackObject) {
        return StyledGeneralDialogFragment.newInstance(dialogName, title, null,
                positiveButton, positiveListener, null, null, null,
                null, cancelable, cancelListener, customLayout,
                customLayoutListener, null, callbackObject);
    }

    /**
     * Creates a styled dialog with a user layout without Title, message, positive and other buttons
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(String dialogName,
            int customLayout,
            Class<? extends OnInflateViewListener> customLayoutListener,
            Bundle callbackObject) {
        // No title, message or buttons, and not cancelable, so closing the dialog is left to the
        // custom layout's listener or the caller.
        return StyledGeneralDialogFragment.newInstance(dialogName, null, null,
                null, null, null, null, null,
                null, false, null, customLayout,
                customLayoutListener, null, callbackObject);
    }

    /**
     * Creates a styled dialog with a Title , message, a positive button
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(String dialogName,
            String title, String message,
            String positiveButton,
            Class<? extends OnClickListener> positiveListener,
            Bundle callbackObject) {
        // Single positive button; not cancelable and no custom layout.
        return StyledGeneralDialogFragment.newInstance(dialogName,
                title, message, positiveButton,
                positiveListener, null, null, null,
                null, false, null, -1,
                null, null, callbackObject);
    }

    /**
     * Static initializer for a dialog with 1 button
     * @param dialogName if you're going to use multiple dialogs in your
     * application, we advise to set up a constant for each one, and configure
     * them by this dialog name when required in the callback functions
     * @param title dialog title, if it's null, the title won't be shown
     * @param message dialog message, if it's null, message won't be shown
     * @param positiveButton positive button title
     * @param positiveListener positive button listener
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(
            String dialogName,
            String title,
            String message,
            String positiveButton,
            Class<? extends OnClickListener> positiveListener
            ) {
        // Same as the overload above with a null callback bundle.
        return StyledGeneralDialogFragment.newInstance(dialogName, title, message,
                positiveButton, positiveListener, null);
    }

    public static StyledGeneralDialogFragment newInstanceWithListener(String dialogName,
            String title, String message,
            String positiveButton,
            OnClickListener positiveOnClickListener) {
        StyledGeneralDialogFragment fragment = StyledGeneralDialogFragment.newInstance(dialogName,
                title, message, positiveButton, null, null);
        // This listener lives only in a field, not in the arguments, so a fragment re-created by
        // the system from its arguments has it null. onClick then falls back to the class-name
        // listener, which is null here too, and the click only dismisses the dialog.
        fragment.positiveOnClickListener = positiveOnClickListener;
        return fragment;
    }
    public static StyledGeneralDialogFragment newInstanceWithListener(String dialogName,
            String title, String message,
            String positiveButton,
            String negativeButton,
            OnClickListener positiveOnClickListener,
            OnClickListener negativeOnClickListener) {
        StyledGeneralDialogFragment fragment = StyledGeneralDialogFragment.newInstance(dialogName,
                title, message, positiveButton, null, negativeButton, null, null);
        fragment.positiveOnClickListener = positiveOnClickListener;
        fragment.negativeOnClickListener = negativeOnClickListener;
        return fragment;
    }

    /**
     * Static initializer for a dialog
     * @param dialogName if you're going to use multiple dialogs in your
     * application, we advise to set up a constant for each one, and configure
     * them by this dialog name when required in the callback functions
     * @param title dialog title, if it's null, the title won't be shown
     * @param message dialog message, if it's null, message won't be shown
     * @param positiveButton positive button title, if it's null, the button won't be shown
     * @param positiveListener positive button listener
     * @param negativeButton negative button title, it can be null
     * @param negativeListener negative button listener
     * @param neutralButton neutral button title, it can be null
     * @param neutralListener neutral button listener
     * @param cancelable if true, you can press the back button
     * @param cancelListener if the dialog is cancelable, pressing the back
     * button or clicking outside the dialog will trigger this listener
     * @param customLayout user layout
     * @param customLayoutListener listener to be invoked when the layout is required
     * to be shown
     * @param keyListener key listener to retrieve key events
     * @param callbackObject object passed to all the callbacks
     * @return a reference to this new dialog
     */
    public static StyledGeneralDialogFragment newInstance(
            String dialogName,
            String title,
            String message,
            String positiveButton,
            Class<? extends OnClickListener> positiveListener,
            String negativeButton,
            Class<? extends OnClickListener> negativeListener,
            String neutralButton,
            Class<? extends OnClickListener> neutralListener,
            boolean cancelable,
            Class<? extends OnCancelListener> cancelListener,
            int customLayout,
            Class<? extends OnInflateViewListener> customLayoutListener,
            Class<? extends OnKeyListener> keyListener,
            Bundle callbackObject ) {
        StyledGeneralDialogFragment dialog = new StyledGeneralDialogFragment();
        Bundle args = new Bundle();
        // dialogName, title and message are stored even when null. A null title or message hides
        // that view.
        args.putString("dialogName", dialogName);
        args.putString("title", title);
        args.putString("message", message);
        if (positiveButton != null) {
            args.putString("positiveButton", positiveButton);
        }
        if (positiveListener != null) {
            // Only the class name is kept, since the arguments hold plain values. The listener is
            // resolved from this name through findListener when the event happens.
            args.putString("positiveListener", positiveListener.getName());
        }
        if (negativeButton != null) {
            args.putString("negativeButton", negativeButton);
        }
        if (negativeListener != null) {
            args.putString("negativeListener", negativeListener.getName());
        }
        if (neutralButton != null) {
            args.putString("neutralButton", neutralButton);
        }
        if (neutralListener != null) {
            args.putString("neutralListener", neutralListener.getName());
        }
        // Only true is stored; onCreateView reads a missing key as false.
        if (cancelable) {
            args.putBoolean("cancelable", cancelable);
        }
        if (cancelListener != null) {
            args.putString("cancelListener", cancelListener.getName());
        }
        // -1 marks "no custom layout" and leaves the key out. onCreateView reads the missing key
        // back as -1 and hides the container.
        if (customLayout != -1) {
            args.putInt("customLayout", customLayout);
        }
        if (customLayoutListener != null) {
            args.putString("customLayoutListener", customLayoutListener.getName());
        }
        if (keyListener != null) {
            args.putString("keyListener", keyListener.getName());
        }
        // Stored even when null, in which case callbacks receive a null bundle.
        args.putBundle("callbackObject", callbackObject);
        dialog.setArguments(args);
        // Every dialog starts non-cancelable here. onCreateView later applies the "cancelable"
        // argument, so the value passed to newInstance takes effect only once the view is built.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,
                R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.styled_general_dialog, container, false);

        // Only below API 11, the background panel is given a solid white colour from resources.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            LinearLayout content = (LinearLayout) rootView.findViewById(R.id.background);
            content.setBackgroundColor(getResources().getColor(R.color.white));
        }

        Bundle args = getArguments();

        dialogName = args.getString("dialogName");
        // A null name is accepted by every factory and only fails here, when the view is first
        // built.
        if (dialogName == null) {
            throw new RuntimeException("Dialog name can't be empty.");
        }

        // -1 here matches the sentinel used by newInstance when no custom layout was given.
        int customLayout = args.getInt("customLayout", -1);
        customLayoutListener = args.getString("customLayoutListener");
        String title = args.getString("title");
        String message = args.getString("message");
        String positiveButton = args.getString("positiveButton");
        positiveListener = args.getString("positiveListener");
        String negativeButton = args.getString("negativeButton");
        negativeListener = args.getString("negativeListener");
        String neutralButton = args.getString("neutralButton");
        neutralListener = args.getString("neutralListener");

        cancelable = args.getBoolean("cancelable", false);
        cancelListener = args.getString("cancelListener");
        keyListener = args.getString("keyListener");
        callbackObject = args.getBundle("callbackObject");

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        // A null title hides the view; an empty string still shows an empty title.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        TextView messageView = (TextView) rootView.findViewById(R.id.message);
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        Button positiveButtonView = (Button) rootView.findViewById(R.id.dialog_button_positive);
        if (positiveButton == null) {
            positiveButtonView.setVisibility(View.GONE);
            // Hidden buttons are also disabled, so only buttons with a title receive this fragment
            // as click listener.
            positiveButtonView.setEnabled(false);
        } else {
            positiveButtonView.setVisibility(View.VISIBLE);
            positiveButtonView.setEnabled(true);
            positiveButtonView.setText(positiveButton);
            positiveButtonView.setOnClickListener(this);

            Utils.setAllCapsButton(positiveButtonView);
        }

        Button negativeButtonView = (Button) rootView.findViewById(R.id.dialog_button_negative);
        if (negativeButton == null) {
            negativeButtonView.setVisibility(View.GONE);
            negativeButtonView.setEnabled(false);
        } else {
            negativeButtonView.setVisibility(View.VISIBLE);
            negativeButtonView.setEnabled(true);
            negativeButtonView.setText(negativeButton);
            negativeButtonView.setOnClickListener(this);

            Utils.setAllCapsButton(negativeButtonView);
        }

        Button neutralButtonView = (Button) rootView.findViewById(R.id.dialog_button_neutral);
        if (neutralButton == null) {
            neutralButtonView.setVisibility(View.GONE);
            neutralButtonView.setEnabled(false);
        } else {
            neutralButtonView.setVisibility(View.VISIBLE);
            neutralButtonView.setEnabled(true);
            neutralButtonView.setText(neutralButton);
            neutralButtonView.setOnClickListener(this);

            Utils.setAllCapsButton(neutralButtonView);
        }

        // Must run after the "cancelable" argument is read; it overrides the false set in
        // newInstance.
        setCancelable(cancelable);
        if (keyListener != null) {
            // getDialog() is null when the fragment is shown embedded instead of as a dialog, so a
            // key listener requires dialog display.
            getDialog().setOnKeyListener(this);
        }

        if (customLayout == -1) {
            rootView.findViewById(R.id.dialog_container).setVisibility(View.GONE);
        } else {
            // Inflating with no parent drops the layout parameters of the custom layout's root.
            // The holder applies full width and wrapped height instead.
            View userView = inflater.inflate(customLayout, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // The custom layout listener receives the view before it is added to the holder, so it
            // is not yet attached to the dialog's hierarchy.
            inflateView(userView);
            FrameLayout customViewHolder = (FrameLayout) rootView.findViewById(R.id.dialog_container);
            customViewHolder.setVisibility(View.VISIBLE);
            customViewHolder.addView(userView, layoutParams);
        }

        return rootView;
    }


    public void hideAndShow(Activity activity, FragmentManager manager, String tag) {
        if (manager != null) {
            Fragment frag = manager.findFragmentByTag(tag);
            // A dialog of this type already registered under the same tag is dismissed before this
            // one is shown. A null manager makes the call do nothing.
            if (frag != null && frag instanceof StyledGeneralDialogFragment) {
                ((StyledGeneralDialogFragment) frag).dismiss();
            }
            show(activity, manager, tag);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel listener fires only when the dialog was created cancelable. super runs
        // afterwards in every case.
        if (cancelable) {
            OnCancelListener listener = findCancelListener(cancelListener);
            if (listener != null) {
                listener.onCancel(dialogName, callbackObject);
            }
        }
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        String listenerTag = null;
        OnClickListener listener = null;
        // Stays -1 only if the clicked view is none of the three buttons, and the listener tag
        // then stays null.
        int which = -1;
        // The dialog is dismissed before the callback runs, for every button, so a listener always
        // sees it already closing and cannot keep it open.
        dismiss();
        if (clickedId == R.id.dialog_button_positive) {
            listenerTag = positiveListener;
            listener = positiveOnClickListener;
            which = DialogInterface.BUTTON_POSITIVE;
        } else if (clickedId == R.id.dialog_button_negative) {
            // Reached for the negative button only; the object listener, if set, is used before
            // the class name.
            listenerTag = negativeListener;
            listener = negativeOnClickListener;
            which = DialogInterface.BUTTON_NEGATIVE;
        } else if (clickedId == R.id.dialog_button_neutral) {
            // The neutral button has only a class-name listener, so it is always resolved by name.
            listenerTag = neutralListener;
            which = DialogInterface.BUTTON_NEUTRAL;
        }
        if (listener == null) {
            listener = findButtonListener(listenerTag);
        }
        if (listener != null) {
            listener.onClick(dialogName, which, callbackObject);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyListener != null) {
            // With a key listener set, the back key always dismisses the dialog, whether or not it
            // is cancelable and whatever the listener returns.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
            }

            OnKeyListener listener = getKeyListener(keyListener);
            if (listener != null) {
                return listener.onKey(dialogName, keyCode, event, callbackObject);
            }
        }

        return false;
    }

    private void inflateView(View v) {
        // A null listener tag is passed through to findCustomViewListener, and the callback runs
        // only if a listener is found.
        String listenerTag = customLayoutListener;
        OnInflateViewListener viewListener = findCustomViewListener(listenerTag);
        if (viewListener != null) {
            viewListener.onInflateView(dialogName, v, callbackObject);
        }
    }



    private OnKeyListener getKeyListener(String listenerTag) {
        return findListener(listenerTag, OnKeyListener.class);
    }

    private OnInflateViewListener findCustomViewListener(String listenerTag) {
        return findListener(listenerTag, OnInflateViewListener.class);
    }

    private OnClickListener findButtonListener(String listenerTag) {
        return findListener(listenerTag, OnClickListener.class);
    }

    private OnCancelListener findCancelListener(String listenerTag) {
        return findListener(listenerTag, OnCancelListener.class);
    }
}
