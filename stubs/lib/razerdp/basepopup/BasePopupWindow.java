// Stands in for the BasePopupWindow library: a PopupWindow around a subclass-built view, with show and exit animations.
package razerdp.basepopup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {

    private final Context mContext;
    private final View mPopupView;
    private final PopupWindow mPopupWindow;
    protected View mAnimaView;
    private Animation mShowAnimation;
    private Animation mExitAnimation;
    private boolean mExiting;

    public BasePopupWindow(Context context, int width, int height) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mAnimaView = initAnimaView();
        mPopupWindow = new PopupWindow(mPopupView, width, height, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOnDismissListener(this);
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            if (mAnimaView != null && mAnimaView != dismissView) {
                mAnimaView.setClickable(true);
            }
        }
        mShowAnimation = initShowAnimation();
        mExitAnimation = initExitAnimation();
    }

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    public abstract View getClickToDismissView();

    protected abstract Animation initShowAnimation();

    protected abstract Animation initExitAnimation();

    public void showPopupWindow(View anchor) {
        mPopupWindow.showAtLocation(anchor.getRootView(), getPopupGravity(), getOffsetX(), getOffsetY());
        if (mShowAnimation != null && mAnimaView != null) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(mShowAnimation);
        }
    }

    public void dismiss() {
        if (mExitAnimation == null || mAnimaView == null || !isShowing()) {
            dismissWithOutAnima();
            return;
        }
        if (mExiting) {
            return;
        }
        mExiting = true;
        mExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPopupView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWithOutAnima();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnimaView.clearAnimation();
        mAnimaView.startAnimation(mExitAnimation);
    }

    public void dismissWithOutAnima() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        mExiting = false;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    public int getPopupGravity() {
        return Gravity.CENTER;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** Width the popup's content wants, measured without limits. */
    public int getWidth() {
        mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return mPopupView.getMeasuredWidth();
    }

    public Animation getShowAnimation() {
        return mShowAnimation;
    }

    public void setShowAnimation(Animation animation) {
        mShowAnimation = animation;
    }

    public void setExitAnimation(Animation animation) {
        mExitAnimation = animation;
    }

    /** No subclass supplies an Animator; the show Animation is used instead. */
    public Animator getShowAnimator() {
        return null;
    }
}
