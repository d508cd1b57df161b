/*
 * Shows a popup of sticker emoji buttons beside an anchor view and reports which sticker was
 * picked. The constructor inflates and binds the layout and fills the first button; only with six
 * or more stickers does it fill the other five and show the candidate row. show measures the
 * popup, picks its position from the anchor's window location and the screen size, chooses an
 * animation and displays it. A click swaps the picked sticker with the head in both the buttons
 * and the list, and the list is the one passed in, so the caller's list is reordered in place.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Sticker;

import java.util.Collections;
import java.util.List;

public class EmojiQuickAction implements PopupWindow.OnDismissListener {

  public static final int ANIM_GROW_FROM_LEFT = 1;
  public static final int ANIM_GROW_FROM_RIGHT = 2;
  public static final int ANIM_GROW_FROM_CENTER = 3;
  public static final int ANIM_REFLECT = 4;
  /**
   * ANIM_AUTO picks left, center or right from where the anchor's center falls across the screen
   * width.
   */
  public static final int ANIM_AUTO = 5;

  private int mAnimStyle;
  private Context mContext;
  private View mRootView;
  private WindowManager mWindowManager;
  private PopupWindow mPopupWindow;
  private List<Sticker> mStickers;
  /**
   * One slot per button from index0 to index5; with fewer than six stickers only slot 0 is filled.
   */
  private ImageButton[] mImageButtons = new ImageButton[6];
  private OnItemClickListener mItemClickListener;
  private PopupWindow.OnDismissListener mDismissListener;
  /**
   * Reset to false on each show; onDismiss forwards to the dismiss listener only while it is
   * false.
   */
  private boolean mDidAction;
  /**
   * Outside touches reach this listener because the popup is outside-touchable; other events
   * return false and are handled normally.
   */
  private View.OnTouchListener mTouchInterceptor = new View.OnTouchListener() {
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
      if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
        mPopupWindow.dismiss();
        return true;
      }
      return false;
    }
  };

  public EmojiQuickAction(Context context, List<Sticker> stickers) {
    mContext = context;
    mStickers = stickers;
    mRootView = View.inflate(mContext, R.layout.quickaction_emoji, null);
    ButterKnife.bind(this, mRootView);

    // With one to five stickers only the head button gets an image, and the candidate row keeps
    // the visibility the layout gives it.
    if (stickers.size() >= 1) {
      mImageButtons[0] = (ImageButton) mRootView.findViewById(R.id.index0);
      mImageButtons[0].setImageResource(EmojiOne.emojiResId(mStickers.get(0).name()));
    }

    // Stickers beyond the sixth are never shown.
    if (stickers.size() >= 6) {
      LinearLayout group = (LinearLayout) mRootView.findViewById(R.id.candidate);
      group.setVisibility(View.VISIBLE);

      mImageButtons[1] = (ImageButton) mRootView.findViewById(R.id.index1);
      mImageButtons[1].setImageResource(EmojiOne.emojiResId(mStickers.get(1).name()));

      mImageButtons[2] = (ImageButton) mRootView.findViewById(R.id.index2);
      mImageButtons[2].setImageResource(EmojiOne.emojiResId(mStickers.get(2).name()));

      mImageButtons[3] = (ImageButton) mRootView.findViewById(R.id.index3);
      mImageButtons[3].setImageResource(EmojiOne.emojiResId(mStickers.get(3).name()));

      mImageButtons[4] = (ImageButton) mRootView.findViewById(R.id.index4);
      mImageButtons[4].setImageResource(EmojiOne.emojiResId(mStickers.get(4).name()));

      mImageButtons[5] = (ImageButton) mRootView.findViewById(R.id.index5);
      mImageButtons[5].setImageResource(EmojiOne.emojiResId(mStickers.get(5).name()));
    }

    mPopupWindow = new PopupWindow(mRootView, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    mPopupWindow.setTouchInterceptor(mTouchInterceptor);
    mPopupWindow.setTouchable(true);
    mPopupWindow.setFocusable(true);
    mPopupWindow.setOutsideTouchable(true);
    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    mAnimStyle = ANIM_AUTO;
  }

  public void setAnimStyle(int mAnimStyle) {
    this.mAnimStyle = mAnimStyle;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    mItemClickListener = listener;
  }

  public void show(View anchor) {
    mDidAction = false;

    int[] location = new int[2];

    // where the anchor is placed in window.
    anchor.getLocationInWindow(location);

    // The anchor's bounds in window coordinates, used for both axes below.
    Rect anchorRect =
        new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
            + anchor.getHeight());

    mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    int rootWidth = mRootView.getMeasuredWidth();
    int rootHeight = mRootView.getMeasuredHeight();

    DisplayMetrics dm = new DisplayMetrics();
    mWindowManager.getDefaultDisplay().getMetrics(dm);
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;

    int xPos, yPos;

    // If the popup would overflow the right edge, it is right-aligned with the anchor and clamped
    // at 0: screen 1080, anchor left 900 and 100 wide, popup 300 wide gives xPos 700, ending at
    // 1000.
    if (anchorRect.left + rootWidth > screenWidth) {
      xPos = anchorRect.left - (rootWidth - anchor.getWidth());
      xPos = (xPos < 0) ? 0 : xPos;
    } else {
      // avoid going past the left side
      xPos = anchorRect.centerX() - rootWidth / 2;
      if (xPos < 0) {
        xPos = anchorRect.left;
      }
    }

    boolean onTop;

    int dyTop = anchorRect.top;
    int dyBottom = screenHeight - anchorRect.bottom;

    // The popup goes on whichever side of the anchor has more room; a tie puts it below.
    onTop = dyTop > dyBottom;

    if (onTop) {
      // When the popup is taller than the room above, y is set to its height and the root's layout
      // height is cut to the room above minus the anchor's height.
      if (rootHeight > dyTop) {
        yPos = rootHeight;
        ViewGroup.LayoutParams l = mRootView.getLayoutParams();
        l.height = dyTop - anchor.getHeight();
      } else {
        // Places the popup's bottom edge on the anchor's top edge.
        yPos = anchorRect.top - rootHeight;
      }
    } else {
      // Below the anchor the top edge sits on the anchor's bottom, and the height is capped at the
      // room left below.
      yPos = anchorRect.bottom;

      if (rootHeight > dyBottom) {
        ViewGroup.LayoutParams l = mRootView.getLayoutParams();
        l.height = dyBottom;
      }
    }

    setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
    // NO_GRAVITY makes xPos and yPos offsets from the window's top-left.
    mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
  }

  /**
   * Example: with stickers [A,B,C,D,E,F], tapping index3 reports (3, D), button 0 shows D and
   * button 3 shows A, and the list becomes [D,B,C,A,E,F]; tapping index0 swaps the head with
   * itself and changes nothing.
   */
  @OnClick({ R.id.index0, R.id.index1, R.id.index2, R.id.index3, R.id.index4, R.id.index5 })
  public void onClickIndex(View v) {

    int index = -1;
    switch (v.getId()) {
      case R.id.index0:
        index = 0;
        break;
      case R.id.index1:
        index = 1;
        break;
      case R.id.index2:
        index = 2;
        break;
      case R.id.index3:
        index = 3;
        break;
      case R.id.index4:
        index = 4;
        break;
      case R.id.index5:
        index = 5;
        break;
      default:
        break;
    }

    // Read before the swap so the head's image can move to the tapped slot.
    Sticker head = mStickers.get(0);
    Sticker selected = mStickers.get(index);
    
    if (index > -1 && mItemClickListener != null) {
      mItemClickListener.onItemClick(this, index, selected);
    }

    mImageButtons[0].setImageResource(EmojiOne.emojiResId(selected.name()));
    mImageButtons[index].setImageResource(EmojiOne.emojiResId(head.name()));
    Collections.swap(mStickers, 0, index);
  }

  /**
   * requestedX is the anchor's center; at width 1080 the quarter is 270, so a center up to 270
   * grows from the left, 271 to 809 from the center, and 810 or more from the right. Any other
   * style value leaves the animation unchanged.
   */
  private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
    int arrowPos = requestedX;
    switch (mAnimStyle) {
      case ANIM_GROW_FROM_LEFT:
        mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
            : R.style.Animations_PopDownMenu_Left);
        break;

      case ANIM_GROW_FROM_RIGHT:
        mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
            : R.style.Animations_PopDownMenu_Right);
        break;

      case ANIM_GROW_FROM_CENTER:
        mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
            : R.style.Animations_PopDownMenu_Center);
        break;

      case ANIM_REFLECT:
        mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
            : R.style.Animations_PopDownMenu_Reflect);
        break;

      case ANIM_AUTO:
        if (arrowPos <= screenWidth / 4) {
          mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
              : R.style.Animations_PopDownMenu_Left);
        } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
          mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
              : R.style.Animations_PopDownMenu_Center);
        } else {
          mPopupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
              : R.style.Animations_PopDownMenu_Right);
        }
        break;
    }
  }

  public void dismiss() {
    mPopupWindow.dismiss();
  }

  public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
    // The popup calls this listener itself on dismissal; the field keeps it for onDismiss.
    mPopupWindow.setOnDismissListener(listener);
    mDismissListener = listener;
  }

  @Override public void onDismiss() {
    if (!mDidAction && mDismissListener != null) {
      mDismissListener.onDismiss();
    }
  }

  public interface OnDismissListener {
    void onDismiss();
  }

  /**
   * pos is the slot index 0 to 5 before the swap, and selected is the sticker that was in that
   * slot.
   */
  public interface OnItemClickListener {
    void onItemClick(EmojiQuickAction source, int pos, Sticker selected);
  }

}
