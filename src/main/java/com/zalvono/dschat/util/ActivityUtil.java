/*
 * Static helpers that run fragment transactions on a given FragmentManager. Each one first checks
 * its manager and fragments for null with Guava's checkNotNull. They differ in whether the
 * fragment is added or replaces what the container holds, whether the change goes on the back
 * stack, and whether slide animations run. setupStackedFragments commits a whole sequence so that
 * Back presses unwind through it.
 */
package com.zalvono.dschat.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalvono.dschat.R;

import static com.google.common.base.Preconditions.checkNotNull;

public class ActivityUtil {

	/**
	 * The {@code fragment} is added to the container view then call {@link FragmentTransaction#commit()}
	 */
	public static void addFragment(
			@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId, @Nullable String tag) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(frameId, fragment);
		// The tag only names the back-stack entry; the fragment itself is added without a tag.
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	public static void replaceFragment(
			@NonNull FragmentManager fragmentManager,
			@NonNull Fragment fragment,
			int frameId) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// No back-stack entry is made, so Back cannot return to the fragment that was replaced.
		transaction.replace(frameId, fragment);
		transaction.commit();
	}

	public static void replaceFragmentWithBackStackAndAnimation(
			@NonNull FragmentManager fragmentManager,
			@NonNull Fragment fragment,
			int frameId,
			@Nullable String tag) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.frag_slide_in_from_bottom, R.anim.frag_slide_out_to_bottom);
		// The same tag names both the fragment, so it can be found by tag later, and the
		// back-stack entry.
		transaction.replace(frameId, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	public static void setupStackedFragments(@NonNull FragmentManager fragmentManager,
											 int frameId,
											 @NonNull Fragment... fragments) {
		checkNotNull(fragmentManager);
		checkNotNull(fragments);
		if (fragments.length == 0) {
			throw new IllegalArgumentException("At least one fragment is required");
		}
		// Only the first fragment is added without a back-stack entry, so it stays as the base.
		// Each later entry is a separate committed transaction. For [A, null, C], A is added, the
		// null is skipped, and C replaces A under an entry named after C's class, so one Back
		// press returns to A.
		fragmentManager.beginTransaction().add(frameId, fragments[0]).commit();
		for (int i = 1; i < fragments.length; i++) {
			if (fragments[i] != null) {
				fragmentManager.beginTransaction()
							   .replace(frameId, fragments[i])
							   .addToBackStack(fragments[i].getClass().getSimpleName())
							   .commit();
			}
		}
	}
}
