/*
 * Wraps fragment manager calls so dialogs and fragment swaps behave predictably around saved
 * state. showDialogFragment drops the dialog silently once the manager has saved its state.
 * replaceFragmentToActivityWithBackStack builds one slide-from-bottom replace transaction and
 * commits it either strictly or allowing state loss.
 */
package com.zalvono.dschat.util;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Preconditions;
import com.zalvono.dschat.R;

public class NavigationController {

  public static void showDialogFragment(@NonNull FragmentManager fm, @NonNull DialogFragment dialogFragment) {
    // After state is saved, show() would commit a transaction that throws IllegalStateException,
    // so the dialog is skipped; the class simple name is the tag, so two dialogs of one class
    // share it.
    if (!fm.isStateSaved()) {
      dialogFragment.show(fm, dialogFragment.getClass().getSimpleName());
    }
  }

  public static void replaceFragmentToActivityWithBackStack(@NonNull final FragmentManager fragmentManager,
                                                            @NonNull final Fragment fragment,
                                                            int frameId, boolean allowingStateLoss, boolean addToBackStack) {
    Preconditions.checkNotNull(fragmentManager);
    Preconditions.checkNotNull(fragment);

    FragmentTransaction transaction = fragmentManager
        .beginTransaction();
    // Custom animations apply only to operations added after this call, so it has to come before
    // replace.
    transaction.setCustomAnimations(R.anim.frag_slide_in_from_bottom, R.anim.frag_slide_out_to_bottom);
    transaction.replace(frameId, fragment);

    if (addToBackStack) {
      // The entry has no name, so a back press simply reverses this replace, slide animations
      // included.
      transaction.addToBackStack(null);
    }

    if (allowingStateLoss) {
      // Unlike commit(), this does not throw when state is already saved, but the change can be
      // lost if the activity is later restored.
      transaction.commitAllowingStateLoss();
    } else {
      transaction.commit();
    }
  }
}
