/*
 * Shows a non-cancellable progress dialog while an ad and its media attachments upload, driven by
 * progress reports that arrive as network callbacks on this fragment's tag. onResume registers the
 * fragment as a tag observer and resumes the network, onPause pauses it and unregisters, and
 * onDestroy cancels every tagged request. onProgress turns each report into overall and per-item
 * progress plus status text, or, for negative codes, into the final posting state, dismissal, or a
 * bounded media retry. Cancel, retry and abort actions go to a PostAdProgressListener fragment
 * found by tag. The failed-upload and retry request are held in static fields shared by all
 * instances.
 */
package com.ebay.flookcore.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.api.progress.ApiProgressRequest;
import com.network.manager.networking.model.AdPicture;
import com.network.manager.networking.model.ClassifiedsApiProgress;
import com.network.manager.networking.model.PostAdRequest;
import com.network.manager.networking.request.PostAdImageRequest;
import com.network.manager.networking.request.PostAdVideoRequest;

public class PostAdProgressDialogFragment extends BaseDialogFragment implements NetworkCallback {

	private View rootView;

	private String gaLabels;
	private boolean isEditAd;
	/**
	 * Completed plus failed attachments below this count show the image status. When the sum
	 * equals it, the status switches to videos. Zero skips straight to the posting state in
	 * onCreateView.
	 */
	private int dirtyCount;

	private String listener;
	/**
	 * Static, so it is shared by every instance. It is passed to the listener on retry and abort
	 * and used by performRetryMediaUpload.
	 */
	private static PostAdRequest retryRequest;
	/**
	 * Caps how many -3 failures are retried. With 3, failures one to three each decrement and
	 * retry, and the fourth shows the error and aborts.
	 */
	private final int MEDIA_RETRY_ATTEMPTS = 3;
	private int retryAttempts = MEDIA_RETRY_ATTEMPTS;
	/**
	 * Static. Holds the last failed image or video request until a retry or ignore consumes it and
	 * clears it.
	 */
	private static ClassifiedsApi latestFailedMediaUpload;
	private AdPicture picture = null;

	private TextView statusText;
	private ProgressBar currentProgress;
	private ProgressBar overallProgress;
	private LinearLayout progressView;
	private LinearLayout errorView;
	private Button okButton;
	private Button ignoreButton;
	private Button cancelButton;

	/**
	 * These flags and statusInfo are written in onSaveInstanceState and read back in onCreateView,
	 * so a recreated dialog reopens in the same view and text.
	 */
	private boolean showProgress = true;
	private boolean cancelEnabled = true;
	private boolean isCancelled = false;
	private boolean isPostingPhoto = false;
	private boolean isPostingVideo = false;
	private String statusInfo = null;

	public static PostAdProgressDialogFragment newInstance(final String title, final String gaLabels, final boolean isEditAd,
			final int dirtyCount, final String listener) {

		PostAdProgressDialogFragment dialog = new PostAdProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("gaLabels", gaLabels);
		args.putBoolean("isEditAd", isEditAd);
		args.putInt("dirtyCount", dirtyCount);
		args.putString("listener", listener);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
		// The fragment here, and the Dialog in onCreateView, are made non-cancellable, so back
		// presses and outside touches do not close it and the buttons decide.
		setCancelable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The observer is added before the tagged network resumes. In onPause the network is
		// paused before the observer is removed.
		AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(getNetworkTag(), this);
		AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(getNetworkTag(), true, true, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getNetworkTag());
		AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests under this dialog's tag, which is its class name from
		// getNetworkTag.
		AppHelper.getInstance().getGeneralNetworkManager().cancelAllRequestsForTag(getNetworkTag());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.post_progress_dialog, container, false);

		Bundle args = getArguments();
		String title = args.getString("title");
		gaLabels = args.getString("gaLabels");
		isEditAd = args.getBoolean("isEditAd");
		dirtyCount = args.getInt("dirtyCount");
		listener = args.getString("listener");

		// Restored flags replace the field defaults, and the view setup below then reflects them.
		if (savedInstanceState != null) {
			showProgress = savedInstanceState.getBoolean("showProgress");
			cancelEnabled = savedInstanceState.getBoolean("cancelEnabled");
			isCancelled = savedInstanceState.getBoolean("isCancelled");
			isPostingPhoto = savedInstanceState.getBoolean("isPostingPhoto");
			statusInfo = savedInstanceState.getString("statusInfo");
			picture = savedInstanceState.getParcelable("picture");
		}

		Dialog currentDialog = getDialog();
		// getDialog is null when the fragment is hosted as an embedded view rather than shown as a
		// dialog, and the dialog settings are skipped in that case.
		if (currentDialog != null) {
			currentDialog.setCancelable(false);
			currentDialog.setCanceledOnTouchOutside(false);
			currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
					// Consumes only the search key. Other keys, back included, go to the
					// non-cancellable dialog.
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
		}

		progressView = (LinearLayout)rootView.findViewById(R.id.progress_view);
		errorView = (LinearLayout)rootView.findViewById(R.id.error_view);

		statusText = (TextView)rootView.findViewById(R.id.status_text);
		currentProgress = (ProgressBar)rootView.findViewById(R.id.current_progress);
		overallProgress = (ProgressBar)rootView.findViewById(R.id.overall_progress);

		okButton = (Button)rootView.findViewById(R.id.dialog_button_positive);
		ignoreButton = (Button)rootView.findViewById(R.id.dialog_button_neutral);
		cancelButton = (Button)rootView.findViewById(R.id.dialog_button_negative);

		TextView titleTextView = (TextView)rootView.findViewById(R.id.title);
		titleTextView.setText(title);

		if (showProgress) {
			showProgressView();
		} else {
			showErrorView();
		}
		if (statusInfo != null) {
			statusText.setText(statusInfo);
		}
		if (picture != null) {
			setErrorPicture(picture);
		}

		// Zero counted attachments means there are no uploads, so Cancel is disabled and the
		// dialog shows the same posting state as a -1 report. This runs after the restore above
		// and overrides restored text.
		if (dirtyCount == 0) {
			cancelButton.setEnabled(false);
			statusText.setText(R.string.PostingAd);
			currentProgress.setIndeterminate(true);
			overallProgress.setProgress(100);
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("showProgress", showProgress);
		// Saved from the button rather than the field, because cancelPostAd and a -1 report
		// disable the button without updating cancelEnabled.
		savedInstanceState.putBoolean("cancelEnabled", cancelButton.isEnabled());
		savedInstanceState.putBoolean("isCancelled", isCancelled);
		savedInstanceState.putBoolean("isPostingPhoto", isPostingPhoto);
		if (statusText != null && statusText.getText() != null) {
			savedInstanceState.putString("statusInfo", statusText.getText().toString());
		}
		if (picture != null) {
			savedInstanceState.putParcelable("picture", picture);
		}
	}

	@Override
	public void onSuccess(final ClassifiedsApi<?> api) {
		// Only progress requests are handled. Other successful calls on this tag are ignored.
		if (api instanceof ApiProgressRequest) {
			onProgress((ApiProgressRequest)api);
		}
	}

	@Override
	public void onError(final ClassifiedsApi<?> api) {
	}

	private void onProgress(final ApiProgressRequest api) {
		ClassifiedsApiProgress progress = api.progress;

		// Items that finished either way count toward the overall bar. For example, total 4 with 2
		// completed and 1 failed gives 3, and 3*100/4 = 75 percent. A total of 0 gives 0 instead
		// of dividing.
		int attachmentTotal = progress.completed + progress.failed;
		int intOverall = progress.total < 1 ? 0 : (attachmentTotal * 100) / progress.total;

		Logger.info(getClass().getSimpleName(), "onProgress: " + progress);

		// A non-negative value is the current item's percent. Negative values are status codes
		// handled in the else branch.
		if (progress.progress >= 0) {
			overallProgress.setProgress(intOverall);

			/*
			 * Reset the isPostingPhoto flag when the progress starts from 0
			 */
			if (progress.progress == 0) {
				isPostingPhoto = false;
			}

			// don't want to update the status if we're cancelled
			if (!isCancelled) {
				// While isPostingPhoto is true, later reports for the same item change neither the
				// text nor the current bar. A report at 0 clears the flag, so the status is set
				// once when each item starts.
				if (!isPostingPhoto) {
					if (attachmentTotal < dirtyCount) {
						// Shows the 1-based number of the item now uploading out of the non-video
						// total. For example, 2 finished of 5 with 1 video gives 3 of 4.
						statusText.setText(getString(R.string.UploadStatusImages, attachmentTotal + 1, progress.total - progress.totalVideos));
						isPostingPhoto = true;
					} else if (attachmentTotal == dirtyCount) {
						// Once the counted attachments are done, the video status uses totalVideos
						// for both numbers.
						statusText.setText(getString(R.string.UploadStatusVideos, progress.totalVideos, progress.totalVideos));
						isPostingVideo = true;
					}
					currentProgress.setProgress(progress.progress);
				}
			}
		} else {
			// -1 switches to the indeterminate posting state, -2 closes the dialog, -3 is a failed
			// media upload, and -4 marks the current item finished.
			if (progress.progress == -1) {
				cancelButton.setEnabled(false);
				statusText.setText(R.string.PostingAd);
				currentProgress.setIndeterminate(true);
				overallProgress.setProgress(100);
			} else if (progress.progress == -2) {
				dismiss();
			} else if (progress.progress == -3) {
				// retry the failed media upload until the attempts run out
				if (retryAttempts <= 0) {
					// With the attempts used up, the error message is shown, then the dialog
					// dismisses and the listener is told to abort.
					reportMediaError(api);
					abortPostAd();
				} else {
					retryAttempts--;
					// Kept so that performRetryMediaUpload can resend this exact request. A
					// callback of any other type leaves the previous value in place.
					if (api.progress.callbackObject instanceof PostAdImageRequest) {
						latestFailedMediaUpload = (PostAdImageRequest)api.progress.callbackObject;
					} else if (api.progress.callbackObject instanceof PostAdVideoRequest) {
						latestFailedMediaUpload = (PostAdVideoRequest)api.progress.callbackObject;
					}
					// The retry is requested through the listener with the shared retryRequest
					// rather than sent from here.
					retryMediaUpload();
				}
			} else if (progress.progress == -4) {
				if (!isCancelled) {
					// A video upload shows the video text and clears isPostingPhoto, so the photo
					// check below does not overwrite it.
					if (isPostingVideo) {
						statusText.setText(R.string.PostingVideo);
						isPostingPhoto = false;
					}
					if (isPostingPhoto) {
						statusText.setText(R.string.PostingPhoto);
					}
					// Left true so that the following non-negative reports do not change the
					// status until one starts at 0.
					isPostingPhoto = true;
					currentProgress.setProgress(100);
				}
			} else if (progress.progress == 5) {
				retryAttempts = MEDIA_RETRY_ATTEMPTS;
			}
		}
	}

	private void reportMediaError(final ApiProgressRequest api) {
		if (api.progress.callbackObject instanceof PostAdImageRequest) {
			latestFailedMediaUpload = (PostAdImageRequest)api.progress.callbackObject;
		} else if (api.progress.callbackObject instanceof PostAdVideoRequest) {
			latestFailedMediaUpload = (PostAdVideoRequest)api.progress.callbackObject;
		}
		// A null or empty message falls back to the generic error string.
		if (api.progress.message != null && !api.progress.message.equals("")) {
			AppHelper.dialogManager.showMessage(getActivity(), api.progress.message);
		} else {
			AppHelper.dialogManager.showMessage(getActivity(), getActivity().getResources().getString(R.string.post_ad_service_generic_error));
		}
	}

	private void setErrorPicture(final AdPicture picture) {
		ImageView view = (ImageView)rootView.findViewById(R.id.image);
		getString(R.string.app_name);
	}

	private void setupButton(final Button button, final int resId, final int visibility, final View.OnClickListener listener) {
		if (button != null) {
			button.setText(resId);
			button.setVisibility(visibility);
			// Hidden buttons are also disabled, and a null button is skipped.
			button.setEnabled(visibility == View.VISIBLE);
			button.setOnClickListener(listener);
		}
	}

	private void showProgressView() {
		showProgress = true;
		progressView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		setupButton(okButton, R.string.OK, View.GONE, null);
		setupButton(ignoreButton, R.string.Ignore, View.GONE, null);
		setupButton(cancelButton, R.string.Cancel, View.VISIBLE, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				cancelPostAd();
			}
		});

		// Replaces the enable state set by setupButton with the saved or default flag.
		cancelButton.setEnabled(cancelEnabled);
	}

	private void showErrorView() {

		showProgress = false;
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		// In the error view the positive button becomes Retry, and Cancel aborts the whole post
		// instead of cancelling.
		setupButton(okButton, R.string.Retry, View.VISIBLE, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				retryMediaUpload();
			}
		});
		setupButton(cancelButton, R.string.Cancel, View.VISIBLE, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				abortPostAd();
			}
		});

		setupButton(ignoreButton, R.string.Ignore, View.GONE, null);
	}

	private PostAdProgressListener getListener() {
		PostAdProgressListener postAdListener = null;

		// Only the fragment under the listener tag is consulted. The result is null when the tag
		// is null or the fragment is not a PostAdProgressListener.
		if (listener != null && postAdListener == null) {
			Fragment frag = getFragmentManager().findFragmentByTag(listener);
			if (frag instanceof PostAdProgressListener) {
				postAdListener = (PostAdProgressListener)frag;
			}
		}
		return postAdListener;
	}

	private void cancelPostAd() {
		// Marks the post as cancelled so later reports stop updating the status, and disables
		// Cancel so it cannot be sent twice.
		isCancelled = true;
		cancelButton.setEnabled(false);
		statusText.setText(R.string.CancelPostAd);
		PostAdProgressListener postAdListener = getListener();
		if (postAdListener != null) {
			postAdListener.onPostAdCancel();
		}
	}

	public void performRetryMediaUpload() {
		showProgressView();
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the main thread.
		Handler handler = new Handler();
		Runnable delayedTask = new Runnable() {

			@Override
			public void run() {
				Logger.info("Retrying media upload...");
				if (latestFailedMediaUpload != null) {
					retryRequest.retryMediaUpload(latestFailedMediaUpload);
				}
				// Cleared whether or not a retry was sent, so a later run with no new failure does
				// nothing.
				latestFailedMediaUpload = null;
			}
		};
		Logger.info("Media upload failed, retrying in 3s...");
		// The retry runs on that Looper after 3000 ms, matching the 3s in the log.
		handler.postDelayed(delayedTask, 3000);
	}

	private void retryMediaUpload() {
		PostAdProgressListener postAdListener = getListener();
		if (postAdListener != null) {
			postAdListener.onPostAdRetry(retryRequest);
		}
	}

	@Deprecated
	public void performIgnoreMediaUpload() {
		showProgressView();
		// As with retry, nothing is sent when no failed upload is held, and the held request is
		// cleared afterwards.
		if (latestFailedMediaUpload != null) {
			retryRequest.ignoreMediaUpload(latestFailedMediaUpload);
		}
		latestFailedMediaUpload = null;
	}

	@SuppressWarnings("unused")
	private void ignorePhotoUploadFail() {
		PostAdProgressListener postAdListener = getListener();
		if (postAdListener != null) {
			postAdListener.onPostAdIgnore(retryRequest);
		}
	}

	private void abortPostAd() {
		// The dialog is dismissed before the listener hears about the abort.
		dismiss();
		PostAdProgressListener postAdListener = getListener();
		if (postAdListener != null) {
			postAdListener.onPostAdAbort(retryRequest);
		}
	}

	public interface PostAdProgressListener {
		void onPostAdCancel();

		void onPostAdRetry(PostAdRequest request);

		void onPostAdIgnore(PostAdRequest request);

		void onPostAdAbort(PostAdRequest request);
	}
}
