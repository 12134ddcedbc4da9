/*
 * Shows a dialog built from a caller-supplied layout and routes every Button in it, at any depth,
 * to one click handler that also upper-cases the button labels. The layout id, title, listener tag
 * and an optional Parcelable callback object travel in the arguments Bundle, so they survive
 * fragment recreation. A listener is called when the view is created, on each button click, and on
 * dismiss. Any click or cancel ends in finishDialog, which notifies the listener and dismisses.
 * The setButton helpers change individual buttons by id once onCreateView has set rootView.
 */
package com.ebay.flookcore.ui.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ebay.flookcore.R;

import java.util.Locale;

public class MultiButtonDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView. The setButton helpers dereference it, so they can only be called after
	 * the view exists.
	 */
	private ViewGroup rootView;
	/**
	 * Read back from the arguments in onCreateView and passed unchanged to every listener
	 * callback. It is null when the three-argument newInstance was used.
	 */
	private Object callbackObject;

	public MultiButtonDialogFragment() {
	}

	public static MultiButtonDialogFragment newInstance(final int layoutId, final String dialogTitle, final Class<? extends MultiButtonDialogListener> listener) {
		// The class name becomes the fragment tag, so the listener fragment must have been added
		// under its own fully qualified class name to be found.
		return newInstance(layoutId, dialogTitle, listener.getName());
	}

	public static MultiButtonDialogFragment newInstance(final int layoutId, final String dialogTitle, final String listener) {
		MultiButtonDialogFragment fragment = new MultiButtonDialogFragment();

		Bundle args = new Bundle();
		args.putString("Listener", listener);
		args.putInt("layoutId", layoutId);
		args.putString("dialogTitle", dialogTitle);
		fragment.setArguments(args);

		return fragment;
	}

	public static MultiButtonDialogFragment newInstance(final int layoutId, final String dialogTitle, final String listener, final Parcelable callbackObject) {
		MultiButtonDialogFragment fragment = newInstance(layoutId, dialogTitle, listener);

		// Adds the callback object to the same arguments Bundle that the overload above attached.
		fragment.getArguments().putParcelable("callbackObject", callbackObject);

		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.ClassifiedsDialogStyle);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(getArguments().getInt("layoutId"), container, false);

		getDialog().setTitle(getArguments().getString("dialogTitle"));
		getDialog().setCancelable(true);

		callbackObject = getArguments().getParcelable("callbackObject");
		String listener = getArguments().getString("Listener");
		if (listener != null) {
			// A fragment found under the listener tag must implement MultiButtonDialogListener.
			// A missing fragment is skipped here, as onClick and finishDialog also tolerate it.
			MultiButtonDialogListener dialogListener = (MultiButtonDialogListener)getFragmentManager().findFragmentByTag(listener);
			if (dialogListener != null) {
				dialogListener.onMultiButtonDialogCreate(this, rootView, callbackObject);
			}
		}

		setButtonHandlers(rootView);

		return rootView;
	}

	@Override
	public void onClick(final View v) {
		String listener = getArguments().getString("Listener");

		MultiButtonDialogListener dialogListener = null;
		if (listener != null) {
			// Only the fragment under the tag is consulted here, never the host activity. A
			// fragment there that is not a listener throws ClassCastException on this cast.
			dialogListener = (MultiButtonDialogListener)getFragmentManager().findFragmentByTag(listener);
		}
		if (dialogListener != null) {
			dialogListener.onMultiButtonDialogClick(v, getDialog(), callbackObject);
		}
		// Every button click closes the dialog after the listener has seen it.
		finishDialog();
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		// A back press or outside touch on the cancelable dialog also reaches the dismiss callback
		// through this path.
		finishDialog();
	}

	public void finishDialog() {
		String listener = getArguments().getString("Listener");

		MultiButtonDialogListener dialogListener = null;
		// The host activity takes precedence. The tagged fragment is checked only when the
		// activity is not a listener, and instanceof keeps a wrong-typed fragment from being cast.
		if (getActivity() instanceof MultiButtonDialogListener) {
			dialogListener = (MultiButtonDialogListener)getActivity();
		}
		if (listener != null && dialogListener == null) {
			Fragment frag = getFragmentManager().findFragmentByTag(listener);
			if (frag instanceof MultiButtonDialogListener) {
				dialogListener = (MultiButtonDialogListener)frag;
			}
		}

		if (dialogListener != null) {
			dialogListener.onMultiButtonDialogDismiss(this, rootView, callbackObject);
		}
		// Inherited dismiss, which only calls DialogFragment.dismiss.
		dismiss();
	}

	public void setButtonHandlers(final ViewGroup parentView) {
		// Recurses into every nested ViewGroup so that buttons inside inner layouts are wired too.
		// For example, a Button under root, then LinearLayout, is reached on the second level.
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View v = parentView.getChildAt(i);
			if (v instanceof Button) {
				v.setOnClickListener(this);
				Button button = (Button)v;
				if (button.getText() != null) {
					// Upper-casing uses the device default locale, so case rules follow the user's
					// language.
					button.setText(button.getText().toString().toUpperCase(Locale.getDefault()));
				}
			}
			if (v instanceof ViewGroup) {
				setButtonHandlers((ViewGroup)v);
			}
		}
	}

	public void setButtonEnabled(final int buttonId, boolean enabled) {
		// findViewById searches the whole inflated tree. An unknown id gives null, and the call
		// does nothing.
		Button button = (Button)rootView.findViewById(buttonId);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	public void setButtonVisibility(final int buttonId, int visibility) {
		Button button = (Button)rootView.findViewById(buttonId);
		if (button != null) {
			button.setVisibility(visibility);
		}
	}

	public void setButtonText(final int buttonId, int stringId) {
		Button button = (Button)rootView.findViewById(buttonId);
		if (button != null) {
			button.setText(stringId);
		}
	}

	public void setButtonText(final int buttonId, String string) {
		Button button = (Button)rootView.findViewById(buttonId);
		if (button != null) {
			button.setText(string);
		}
	}

	public interface MultiButtonDialogListener {
		void onMultiButtonDialogCreate(MultiButtonDialogFragment dialog, View view, Object callbackObject);
		void onMultiButtonDialogClick(View buttonView, DialogInterface dialog, Object callbackObject);
		void onMultiButtonDialogDismiss(MultiButtonDialogFragment dialog, View view, Object callbackObject);
	}
}
