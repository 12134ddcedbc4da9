/*
 * Wraps the support DialogFragment so that a dialog can be refused while its host activity is not
 * resumed. Both plain show overloads are blocked, so callers must pass the parent activity. The
 * resumed state comes from BaseActivity.isActivityResumed. A refused show is logged with a stack
 * dump instead of being committed. Helpers locate the host BaseActivity or a listener, and nested
 * interfaces define tag-and-Bundle callbacks that subclasses can report clicks, keys, cancels and
 * inflated views through.
 */
package com.ebay.flookcore.ui.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.network.manager.util.Utils;

import junit.framework.Assert;

public class BaseDialogFragment extends DialogFragment {

	static final int DELAY_MILLISECONDS = 500;

	public BaseDialogFragment() {
	}

	@Override
	public int show(final FragmentTransaction transaction, final String tag) {
		// assertTrue with a false condition throws AssertionFailedError, so the super call below
		// is never reached and this tag-only overload cannot show a dialog.
		Assert.assertTrue(
				"Don't use this method; use the one that includes the parent activity as an argument",
				false);
		return super.show(transaction, tag);
	}

	public int show(final Activity activity,
			final FragmentTransaction transaction, final String tag) {
		// Stays -1 whenever the transaction is not committed, both for a failed cast and for a
		// host that is null or not resumed.
		int result = -1;

		BaseActivity baseActivity = null;
		try {
			// A null activity casts to null and falls through to the refusal branch below. A
			// non-BaseActivity throws ClassCastException, which is caught here.
			baseActivity = (BaseActivity) activity;
		}
		catch (Throwable any) {
			Logger.error(getClass().getSimpleName(),
					"show: possible non-BaseActivity class used");
			return result;
		}

		if (baseActivity != null && baseActivity.isActivityResumed()) {
			result = super.show(transaction, tag);
		}
		else {
			Logger.error(getClass().getSimpleName(),
					"show: preventing fragment transaction");
			Utils.dumpStackTrace(getClass().getSimpleName());
		}

		return result;
	}

	@Override
	public void show(final FragmentManager manager, final String tag) {
		// Fails the same way as the transaction overload, so nothing is shown.
		Assert.assertTrue(
				"Don't use this method; use the one that includes the parent activity as an argument",
				false);
	}

	/**
	 * When the activity is a BaseActivity, the dialog is shown only while that activity is
	 * resumed.
	 */
	public void show(final Activity activity, final FragmentManager manager,
			final String tag) {
		// Unlike the transaction overload, any Activity that is not a BaseActivity, including
		// null, goes straight to super.show without the resumed check.
		if (activity instanceof BaseActivity
				&& !((BaseActivity) activity).isActivityResumed()) {
			Logger.error(getClass().getSimpleName(),
					"show: preventing fragment transaction");
			Utils.dumpStackTrace(getClass().getSimpleName());
			return;
		}
		super.show(manager, tag);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Calls DialogFragment.dismiss directly, bypassing any dismiss override in a subclass.
	 */
	public void forceDismiss() {
		super.dismiss();
	}

	/**
	 * The fully qualified class name, so each dialog subclass gets its own tag, such as the one
	 * the post-ad dialog registers its network observer under.
	 */
	protected String getNetworkTag() {
		return getClass().getName();
	}

	/**
	 * Returns null instead of throwing when the host is not a BaseActivity. Before attach,
	 * getActivity is null and the cast also yields null.
	 */
	protected BaseActivity getBaseActivity() {
		try {
			return (BaseActivity) getActivity();
		}
		catch (ClassCastException cce) {
			Logger.error(getClass().getSimpleName(),
					"getBaseActivity failure, not a BaseActivity", cce);
		}
		catch (Throwable t) {
			Logger.error(getClass().getSimpleName(),
					"getBaseActivity failure");
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	protected <T> T findListener(final String listenerTag, final Class<T> myClass) {
		Object listener = null;

		if (listenerTag != null) {
			try {
				listener = (T) getFragmentManager().findFragmentByTag(listenerTag);
			}
			catch (ClassCastException cce) {
			}
		}

		// The host activity must be attached here, since its class is read even when the caller
		// only wanted the tagged fragment.
		if (listener == null && myClass.isAssignableFrom(getActivity().getClass())) {
			listener = null;
			try {
				listener = getActivity();
			}
			catch (ClassCastException cce) {
			}
		}

		return ((T) listener);
	}

	public interface OnClickListener {
		/**
		 * Same values as the framework's DialogInterface button constants.
		 */
		public static int BUTTON_NEGATIVE = -2;
		public static int BUTTON_NEUTRAL = -3;
		public static int BUTTON_POSITIVE = -1;

		void onClick(String tag, int which, Bundle args);
	}

	public interface OnKeyListener {
		boolean onKey(String tag, int keyCode, KeyEvent event, Bundle args);
	}

	public interface OnCancelListener {
		void onCancel(String tag, Bundle args);
	}

	public interface OnInflateViewListener {
		void onInflateView(String tag, View view, Bundle args);
	}
}
