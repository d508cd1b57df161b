/*
 * Builds alert dialogs hosted in a DialogFragment and reports their clicks, cancels and dismissals
 * back to the host. Builder gathers texts, a request code, a cancel flag, a data map and one
 * fragment manager. build packs the scalar settings into an argument Bundle and returns either the
 * support-library fragment or the framework fragment, and show then adds it through that manager.
 * On attach, each fragment looks for Callbacks and an optional DialogProvider in its parent
 * fragment first, then in the host. onCreateDialog uses a provided dialog or builds a standard
 * one, and the request code and data are forwarded to whichever callback interfaces the host
 * implements.
 */
package com.zalvono.dschat.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zalvono.dschat.ui.fragment.BaseDialogFragment;

import java.util.HashMap;

/**
 * Make dialog handling easier.
 */
public class AlertDialogHelper {

	private static final String TAG = AlertDialogHelper.class.getSimpleName();

	/**
	 * Bundle keys written in build and read back in onCreateDialog and buildAlertDialog.
	 */
	private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

	private static final String ARG_IS_CANCELLABLE = "ARG_IS_CANCELLABLE";
	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_POSITIVE_BUTTON_TEXT = "ARG_POSITIVE_BUTTON_TEXT";
	private static final String ARG_NEGATIVE_BUTTON_TEXT = "ARG_NEGATIVE_BUTTON_TEXT";
	private static final String ARG_NEUTRAL_BUTTON_TEXT = "ARG_NEUTRAL_BUTTON_TEXT";

	/**
	 * Base interface that the host of a dialog has to implement.
	 */
	public interface Callbacks {
	}

	/**
	 * Callback when there is a dialog item clicked.
	 */
	public interface ClickCallbacks extends Callbacks {
		/**
		 * type is TYPE_POSITIVE, TYPE_NEGATIVE or TYPE_NEUTRAL; data is the map given to
		 * Builder.setData, or null if setData was never called.
		 */
		void onDialogButtonClicked(int requestCode, int type, @Nullable HashMap<String, Object> data);
	}

	/**
	 * Callback when a dialog is dismissed.
	 */
	public interface DismissCallbacks extends Callbacks {
		void onDialogDismiss(int requestCode, @Nullable HashMap<String, Object> data);
	}

	/**
	 * Callback when a dialog is canceled.
	 */
	public interface CancelCallbacks extends Callbacks {
		void onDialogCanceled(int requestCode, @Nullable HashMap<String, Object> data);
	}

	/**
	 * A host implementing this gets clicks, dismissals and cancels. A host implementing only the
	 * bare Callbacks passes the attach check but receives no events.
	 */
	public interface FullCallbacks extends ClickCallbacks, DismissCallbacks, CancelCallbacks {
	}

	/**
	 * Callback for customizing AlertDialog
	 */
	public interface DialogProvider {
		/**
		 * Returning null falls back to the standard dialog built from the Builder's settings. A
		 * returned dialog is used as is, so the Builder's texts and button handlers are not
		 * applied to it.
		 */
		AlertDialog getDialog(int requestCode, @Nullable HashMap<String, Object> data);
	}

	/**
	 * Values passed as type to onDialogButtonClicked, one for each button.
	 */
	public static final int TYPE_POSITIVE = 0;
	public static final int TYPE_NEGATIVE = 1;
	public static final int TYPE_NEUTRAL = 2;

	/**
	 * Default request code. A dialog carrying it clears its callbacks in onCreateDialog and so
	 * reports no clicks, cancels or dismissals.
	 */
	public static final int REQUEST_CODE_NONE = -1;

	public static class Builder {

		private String mPositiveButton;
		private String mNegativeButton;
		private String mNeutralButton;
		private String mTitle;
		private String mMessage;
		private Context mContext;
		private FragmentManager mAppFragmentManager;
		private android.support.v4.app.FragmentManager mSupportFragmentManager;
		private int mRequestCode;
		private HashMap<String, Object> mData;
		/**
		 * When false, onCreateDialog turns off both Back-button cancel and touch-outside cancel.
		 */
		private boolean mCancellable = true;

		/**
		 * Build a alert dialog and you have to specify what type of fragment manager you want.
		 * Activity's fragment manager or support fragment manager
		 *
		 * @param context The context
		 */
		public Builder(@NonNull Context context) {
			this(context, REQUEST_CODE_NONE);
		}

		/**
		 * Build a alert dialog and you have to specify what type of fragment manager you want.
		 * Activity's fragment manager or support fragment manager
		 *
		 * @param context     The context
		 * @param requestCode The unique code to identify which dialog triggered this action
		 */
		public Builder(@NonNull Context context, int requestCode) {
			mContext = context;
			mRequestCode = requestCode;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * The resource-id overloads resolve the string at once through the builder's context, so
		 * the Bundle stores the text, not the id.
		 */
		public Builder setTitle(int titleId) {
			mTitle = mContext.getString(titleId);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getString(messageId);
			return this;
		}

		public Builder setPositiveButton(String text) {
			mPositiveButton = text;
			return this;
		}

		public Builder setPositiveButton(int id) {
			mPositiveButton = mContext.getString(id);
			return this;
		}

		public Builder setNegativeButton(String text) {
			mNegativeButton = text;
			return this;
		}

		public Builder setNegativeButton(int id) {
			mNegativeButton = mContext.getString(id);
			return this;
		}

		public Builder setNeutralButton(String text) {
			mNeutralButton = text;
			return this;
		}

		public Builder setNeutralButton(int id) {
			mNeutralButton = mContext.getString(id);
			return this;
		}

		public Builder setCancelable(boolean cancel) {
			mCancellable = cancel;
			return this;
		}

		/**
		 * The map is not put in the Bundle. It is handed to the fragment's field and passed
		 * unchanged to every callback and to DialogProvider.getDialog.
		 */
		public Builder setData(@NonNull HashMap<String, Object> data) {
			mData = data;
			return this;
		}

		/**
		 * Each overload clears the other manager, so the last call decides which fragment class
		 * build creates.
		 */
		public Builder setFragmentManger(android.support.v4.app.FragmentManager manager) {
			mSupportFragmentManager = manager;
			mAppFragmentManager = null;
			return this;
		}

		public Builder setFragmentManger(FragmentManager manager) {
			mAppFragmentManager = manager;
			mSupportFragmentManager = null;
			return this;
		}

		/**
		 * Throws if no manager was set. For example, after setFragmentManger is given a support
		 * manager, build returns an AlertSupportFragment whose arguments hold the request code,
		 * the cancel flag and the five texts, any of which may be null.
		 */
		public IAlertFragment build() {
			if (mSupportFragmentManager == null && mAppFragmentManager == null) {
				throw new RuntimeException("need to set FragmentManager before build");
			}

			if (mSupportFragmentManager != null && mAppFragmentManager != null) {
				throw new RuntimeException("FragmentManager is ambiguous");
			}

			IAlertFragment fragment;
			boolean isSupport = mSupportFragmentManager != null;

			Bundle args = new Bundle();
			args.putInt(ARG_REQUEST_CODE, mRequestCode);
			args.putBoolean(ARG_IS_CANCELLABLE, mCancellable);
			args.putString(ARG_TITLE, mTitle);
			args.putString(ARG_MESSAGE, mMessage);
			args.putString(ARG_POSITIVE_BUTTON_TEXT, mPositiveButton);
			args.putString(ARG_NEGATIVE_BUTTON_TEXT, mNegativeButton);
			args.putString(ARG_NEUTRAL_BUTTON_TEXT, mNeutralButton);

			if (isSupport) {
				AlertSupportFragment supportFragment = new AlertSupportFragment();
				supportFragment.setArguments(args);
				supportFragment.setFragmentManager(mSupportFragmentManager);
				supportFragment.setData(mData);
				fragment = supportFragment;
			} else {
				AlertFragment appFragment = new AlertFragment();
				appFragment.setArguments(args);
				appFragment.setFragmentManager(mAppFragmentManager);
				appFragment.setData(mData);
				fragment = appFragment;
			}

			return fragment;
		}
	}

	/**
	 * Both fragment variants share this interface so callers can show either one without knowing
	 * which manager was used. Each variant accepts only its own manager type and throws on the
	 * other.
	 */
	public interface IAlertFragment {
		void setData(@Nullable HashMap<String, Object> data);

		void show();

		void setFragmentManager(@NonNull android.support.v4.app.FragmentManager manager);

		void setFragmentManager(@NonNull FragmentManager manager);
	}

	public static class AlertSupportFragment extends BaseDialogFragment implements IAlertFragment {

		private Callbacks mCallbacks;
		private DialogProvider mProvider;

		private int mRequestCode = REQUEST_CODE_NONE;
		private android.support.v4.app.FragmentManager mFragmentManager;
		private HashMap<String, Object> mData;
		private AlertDialog mDialog;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);

			// The fields are reset on every attach, so a retained instance finds its new host
			// after activity recreation and builds a fresh dialog instead of reusing the old one.
			mDialog = null;
			mCallbacks = null;
			mProvider = null;
			// The parent fragment takes priority over the host context. If neither implements
			// Callbacks, attaching fails with ClassCastException.
			if (getParentFragment() instanceof Callbacks) {
				mCallbacks = (Callbacks) getParentFragment();
			} else if (context instanceof Callbacks) {
				mCallbacks = (Callbacks) context;
			}

			if (mCallbacks == null) {
				throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
			}

			if (getParentFragment() instanceof DialogProvider) {
				mProvider = (DialogProvider) getParentFragment();
			} else if (context instanceof DialogProvider) {
				mProvider = (DialogProvider) context;
			}

			// Retaining the instance keeps mData across activity recreation. Because mData is not
			// stored in the arguments Bundle, a recreated instance would otherwise start with it
			// null.
			setRetainInstance(true);
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			mRequestCode = args.getInt(ARG_REQUEST_CODE, REQUEST_CODE_NONE);

			// Clearing the callbacks here means buildAlertDialog receives null, and onDismiss and
			// onCancel skip their calls.
			if (mRequestCode == REQUEST_CODE_NONE) {
				mCallbacks = null;
			}

			if (mProvider != null) {
				mDialog = mProvider.getDialog(mRequestCode, mData);
			}

			if (mDialog == null) {
				mDialog = buildAlertDialog(getContext(), args, mData, mRequestCode, mCallbacks);
			}
			// When the dialog is not cancellable, touch-outside cancel is turned off on the
			// dialog, and Back-button cancel is turned off through the fragment.
			if (!args.getBoolean(ARG_IS_CANCELLABLE, true)) {
				mDialog.setCanceledOnTouchOutside(false);
			}
			setCancelable(args.getBoolean(ARG_IS_CANCELLABLE, true));

			// Any listeners already on the dialog, such as ones a provider set, are removed.
			// Cancel and dismiss reach the host only through this fragment's onCancel and
			// onDismiss.
			mDialog.setOnCancelListener(null);
			mDialog.setOnDismissListener(null);

			return mDialog;
		}

		@Override
		public void onDestroyView() {
			Dialog dialog = getDialog();

			// Keep a retained dialog from sending its dismiss message when the view is destroyed.
			if (dialog != null && getRetainInstance()) {
				dialog.setDismissMessage(null);
			}

			super.onDestroyView();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// Runs on every dismissal, including after a button click or a cancel, so a
			// FullCallbacks host may receive both a cancel call and a dismiss call for one dialog.
			if (mCallbacks instanceof DismissCallbacks) {
				((DismissCallbacks) mCallbacks).onDialogDismiss(mRequestCode, mData);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (mCallbacks instanceof CancelCallbacks) {
				((CancelCallbacks) mCallbacks).onDialogCanceled(mRequestCode, mData);
			}
		}

		@Override
		public void setFragmentManager(@NonNull android.support.v4.app.FragmentManager manager) {
			mFragmentManager = manager;
		}

		@Override
		public void setFragmentManager(@NonNull FragmentManager manager) {
			throw new RuntimeException("Require support version of FragmentManager");
		}

		@Override
		public void setData(@Nullable HashMap<String, Object> data) {
			mData = data;
		}

		@Override
		public void show() {
			// A fragment made by Builder.build already has its manager set, so this check only
			// trips for fragments created some other way.
			if (mFragmentManager == null) {
				throw new RuntimeException("FragmentManager is not set yet");
			}

			// An IllegalStateException from show, such as one raised after the host has saved its
			// state, is logged, and the dialog is simply not shown.
			try {
				show(mFragmentManager, AlertSupportFragment.class.getSimpleName());
			} catch (IllegalStateException e) {
				Log.e(TAG, "show AlertSupportFragment fail");
			}
		}
	}

	/**
	 * Framework-fragment twin of AlertSupportFragment with the same lifecycle logic. It differs
	 * only in its Activity-based onAttach, its use of getActivity as the dialog context, and the
	 * framework FragmentManager it accepts.
	 */
	public static class AlertFragment extends DialogFragment implements IAlertFragment {

		private Callbacks mCallbacks;
		private DialogProvider mProvider;

		private int mRequestCode = REQUEST_CODE_NONE;
		private FragmentManager mFragmentManager;
		private HashMap<String, Object> mData;
		private AlertDialog mDialog;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mDialog = null;
			mCallbacks = null;
			mProvider = null;
			if (getParentFragment() instanceof Callbacks) {
				mCallbacks = (Callbacks) getParentFragment();
			} else if (activity instanceof Callbacks) {
				mCallbacks = (Callbacks) activity;
			}

			if (mCallbacks == null) {
				throw new ClassCastException(activity.toString() + " must implement " + TAG + ".Callbacks");
			}

			if (getParentFragment() instanceof DialogProvider) {
				mProvider = (DialogProvider) getParentFragment();
			} else if (activity instanceof DialogProvider) {
				mProvider = (DialogProvider) activity;
			}

			setRetainInstance(true);
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			mRequestCode = args.getInt(ARG_REQUEST_CODE, REQUEST_CODE_NONE);

			if (mRequestCode == REQUEST_CODE_NONE) {
				mCallbacks = null;
			}

			if (mProvider != null) {
				mDialog = mProvider.getDialog(mRequestCode, mData);
			}

			if (mDialog == null) {
				mDialog = buildAlertDialog(getActivity(), args, mData, mRequestCode, mCallbacks);
			}

			if (!args.getBoolean(ARG_IS_CANCELLABLE, true)) {
				mDialog.setCanceledOnTouchOutside(false);
			}
			setCancelable(args.getBoolean(ARG_IS_CANCELLABLE, true));

			mDialog.setOnCancelListener(null);
			mDialog.setOnDismissListener(null);

			return mDialog;
		}

		@Override
		public void onDestroyView() {
			Dialog dialog = getDialog();

			// Keep a retained dialog from sending its dismiss message when the view is destroyed.
			if (dialog != null && getRetainInstance()) {
				dialog.setDismissMessage(null);
			}

			super.onDestroyView();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (mCallbacks instanceof DismissCallbacks) {
				((DismissCallbacks) mCallbacks).onDialogDismiss(mRequestCode, mData);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (mCallbacks instanceof CancelCallbacks) {
				((CancelCallbacks) mCallbacks).onDialogCanceled(mRequestCode, mData);
			}
		}

		@Override
		public void setFragmentManager(@NonNull android.support.v4.app.FragmentManager manager) {
			throw new RuntimeException("Require app version of FragmentManager");
		}

		@Override
		public void setFragmentManager(@NonNull FragmentManager manager) {
			mFragmentManager = manager;
		}

		@Override
		public void setData(@Nullable HashMap<String, Object> data) {
			mData = data;
		}

		@Override
		public void show() {
			if (mFragmentManager == null) {
				throw new RuntimeException("FragmentManager is not set yet");
			}

			try {
				show(mFragmentManager, AlertFragment.class.getSimpleName());
			} catch (IllegalStateException e) {
				Log.e(TAG, "show AlertSupportFragment fail");
			}
		}
	}

	/**
	 * Builds the standard dialog from the arguments Bundle. A button is added only when its text
	 * is non-null, so a Builder with no button texts gives a dialog without buttons. Each click
	 * handler captures requestCode, data and callbacks, and reports its TYPE constant when
	 * callbacks is a ClickCallbacks. With null callbacks, the button closes the dialog and nothing
	 * is reported.
	 */
	private static AlertDialog buildAlertDialog(Context context,
												Bundle args,
												final HashMap<String, Object> data,
												final int requestCode,
												final Callbacks callbacks) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getString(ARG_MESSAGE));
		builder.setCancelable(args.getBoolean(ARG_IS_CANCELLABLE, true));
		if (args.getString(ARG_POSITIVE_BUTTON_TEXT) != null) {
			builder.setPositiveButton(args.getString(ARG_POSITIVE_BUTTON_TEXT),
									  new DialogInterface.OnClickListener() {
										  @Override
										  public void onClick(DialogInterface dialog, int which) {
											  if (callbacks instanceof ClickCallbacks) {
												  ((ClickCallbacks) callbacks).onDialogButtonClicked(requestCode, TYPE_POSITIVE, data);
											  }
										  }
									  });
		}
		if (args.getString(ARG_NEGATIVE_BUTTON_TEXT) != null) {
			builder.setNegativeButton(args.getString(ARG_NEGATIVE_BUTTON_TEXT),
									  new DialogInterface.OnClickListener() {
										  @Override
										  public void onClick(DialogInterface dialog, int which) {
											  if (callbacks instanceof ClickCallbacks) {
												  ((ClickCallbacks) callbacks).onDialogButtonClicked(requestCode, TYPE_NEGATIVE, data);
											  }
										  }
									  });
		}
		if (args.getString(ARG_NEUTRAL_BUTTON_TEXT) != null) {
			builder.setNeutralButton(args.getString(ARG_NEUTRAL_BUTTON_TEXT),
									 new DialogInterface.OnClickListener() {
										 @Override
										 public void onClick(DialogInterface dialog, int which) {
											 if (callbacks instanceof ClickCallbacks) {
												 ((ClickCallbacks) callbacks).onDialogButtonClicked(requestCode, TYPE_NEUTRAL, data);
											 }
										 }
									 });
		}

		return builder.create();
	}
}
