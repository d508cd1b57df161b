/*
 * Builds the view animations that slide an action sheet up from and down off the bottom edge on
 * phones, or grow and shrink a popup around a given pixel point on tablets. The public getters
 * only fix a ViewSize and pass it to one of four private builders. Each builder looks up its
 * timing in the nested Duration table, and the tablet exit also looks up its end scale in the
 * nested Ratio table. Every builder returns a new Animation or AnimationSet on each call, so one
 * caller's changes to a result never reach another's.
 */
package com.zalvono.sylib.synoactionsheet;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * Medium and Small differ only in timing, and for the tablet exit also in end scale; the
     * motion is the same, so each wrapper simply fixes the ViewSize.
     */
    public static Animation getMediumPopupShowForMobile() {
        return getPopupShowForMobile(ViewSize.MEDIUM);
    }

    public static Animation getSmallPopupShowForMobile() {
        return getPopupShowForMobile(ViewSize.SMALL);
    }

    public static Animation getMediumPopupExitForMobile() {
        return getPopupExitForMobile(ViewSize.MEDIUM);
    }

    public static Animation getSmallPopupExitForMobile() {
        return getPopupExitForMobile(ViewSize.SMALL);
    }

    public static Animation getMediumPopupShowForTablets(float pivotXPercent, float pivotYPercent) {
        return getPopupShowForTablets(pivotXPercent, pivotYPercent, ViewSize.MEDIUM);
    }

    public static Animation getSmallPopupShowForTablets(float pivotXPercent, float pivotYPercent) {
        return getPopupShowForTablets(pivotXPercent, pivotYPercent, ViewSize.SMALL);
    }

    public static AnimationSet getMediumPopupExitForTablets(float pivotXPercent, float pivotYPercent) {
        return getPopupExitForTablets(pivotXPercent, pivotYPercent, ViewSize.MEDIUM);
    }

    public static AnimationSet getSmallPopupExitForTablets(float pivotXPercent, float pivotYPercent) {
        return getPopupExitForTablets(pivotXPercent, pivotYPercent, ViewSize.SMALL);

    }

    /**
     * Only SMALL has its own case in the lookups below; MEDIUM and LARGE both fall to the default
     * branch and get the same, medium, values.
     */
    public enum ViewSize {
        SMALL, MEDIUM, LARGE
    }

    /**
     * Timing table in milliseconds; small views use shorter times, so a SMALL phone sheet enters
     * in 180 ms against 300 ms for MEDIUM or LARGE.
     */
    private static class Duration {
        static final long MOBILE_HALFSCREEN_SHOW_MS = 300;
        static final long MOBILE_HALFSCREEN_EXIT_MS = 260;

        static final long MOBILE_QUARTERSCREEN_SHOW_MS = 180;
        static final long MOBILE_QUARTERSCREEN_EXIT_MS = 155;

        static final long TABLETS_MEDIUM_SHOW_PRIMARY_MS = 180;
        static final long TABLETS_MEDIUM_SHOW_SECONDARY_MS = 120;

        static final long TABLETS_SMALL_SHOW_PRIMARY_MS = 120;
        static final long TABLETS_SMALL_SHOW_SECONDARY_MS = 90;

        static long getMobileShowDuration(ViewSize viewSize) {
            long duration;
            switch (viewSize) {
                case SMALL:
                    duration = MOBILE_QUARTERSCREEN_SHOW_MS;
                    break;
                default:
                    duration = MOBILE_HALFSCREEN_SHOW_MS;
            }
            return duration;
        }

        static long getMobileExitDuration(ViewSize viewSize) {
            long duration;
            switch (viewSize) {
                case SMALL:
                    duration = MOBILE_QUARTERSCREEN_EXIT_MS;
                    break;
                default:
                    duration = MOBILE_HALFSCREEN_EXIT_MS;
            }
            return duration;
        }

        /**
         * Primary is the scale part of a tablet animation, secondary the fade; the exit set uses
         * the primary time for its scale even though the name says show.
         */
        static long getTabletsShowPrimaryDuration(ViewSize viewSize) {
            long duration;
            switch (viewSize) {
                case SMALL:
                    duration = TABLETS_SMALL_SHOW_PRIMARY_MS;
                    break;
                default:
                    duration = TABLETS_MEDIUM_SHOW_PRIMARY_MS;
            }
            return duration;
        }

        static long getTabletsShowSecondaryDuration(ViewSize viewSize) {
            long duration;
            switch (viewSize) {
                case SMALL:
                    duration = TABLETS_SMALL_SHOW_SECONDARY_MS;
                    break;
                default:
                    duration = TABLETS_MEDIUM_SHOW_SECONDARY_MS;
            }
            return duration;
        }

    }

    /**
     * End scale of the tablet exit, as a fraction of full size: SMALL shrinks further (to 0.7)
     * than MEDIUM or LARGE (to 0.8) while fading out.
     */
    private static class Ratio {
        static final float TABLETS_MEDIUM_EXIT_SCALE_END = 0.8f;
        static final float TABLETS_SMALL_EXIT_SCALE_END = 0.7f;

        static float getTabletsExitScaleEndRatio(ViewSize viewSize) {
            float duration;
            switch (viewSize) {
                case SMALL:
                    duration = TABLETS_SMALL_EXIT_SCALE_END;
                    break;
                default:
                    duration = TABLETS_MEDIUM_EXIT_SCALE_END;
            }
            return duration;
        }
    }

    private static Animation getPopupShowForMobile(ViewSize viewSize) {
        // Y moves from one full own height down (1.0 relative to self) up to the resting place, so
        // the sheet starts just off its own bottom edge; X stays fixed.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(Duration.getMobileShowDuration(viewSize));
        // Fill-after keeps the view at the end position once the animation ends, so it does not
        // jump back to the start offset.
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        return translateAnimation;
    }

    private static Animation getPopupShowForTablets(float pivotXPercent, float pivotYPercent, ViewSize viewSize) {
        // Grows from zero to full size on both axes; the pivot arguments are read as ABSOLUTE
        // pixel coordinates in the view, not as fractions, so callers must pass pixel positions.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.ABSOLUTE, pivotXPercent, Animation.ABSOLUTE, pivotYPercent);
        scaleAnimation.setDuration(Duration.getTabletsShowPrimaryDuration(viewSize));
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        return scaleAnimation;
    }

    private static Animation getPopupExitForMobile(ViewSize viewSize) {
        // Mirror of the show slide: Y goes from the resting place to one own height down, and the
        // accelerate interpolator speeds the sheet up as it leaves.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        translateAnimation.setDuration(Duration.getMobileExitDuration(viewSize));
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        return translateAnimation;
    }

    private static AnimationSet getPopupExitForTablets(float pivotXPercent, float pivotYPercent, ViewSize viewSize) {
        float scaleEndRatio = Ratio.getTabletsExitScaleEndRatio(viewSize);
        // The scale and the fade each keep their own interpolator and duration inside the set.
        AnimationSet am = new AnimationSet(false); //false means don't share interpolators

        // Shrinks only partly, to the Ratio value, around the same pixel pivot used when showing,
        // so the popup seems to fall back into its anchor.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scaleEndRatio, 1.0f, scaleEndRatio,
                Animation.ABSOLUTE, pivotXPercent, Animation.ABSOLUTE, pivotYPercent);
        scaleAnimation.setDuration(Duration.getTabletsShowPrimaryDuration(viewSize));
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        am.addAnimation(scaleAnimation);

        // The fade is shorter than the scale (120 ms against 180 ms for MEDIUM), so the view is
        // fully transparent before the shrink ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(Duration.getTabletsShowSecondaryDuration(viewSize));
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        am.addAnimation(alphaAnimation);

        return am;
    }

}
