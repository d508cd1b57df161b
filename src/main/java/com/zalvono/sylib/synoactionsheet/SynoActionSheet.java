/*
 * Shows a list of actions as a full-screen popup window: on phones as an expanding bottom sheet,
 * on tablets as a card placed beside an anchor view or in the center. Callers build it with a
 * context, fill it through setHeader, setImageButtonGroups and setTextButtonGroups, then call one
 * of the show methods. Each of those adds views to the inflated action_sheet layout, so filling
 * twice appends a second copy of the buttons. On tablets, showing computes the card's pixel
 * position from the anchor's screen location and the measured card size, then builds the grow and
 * shrink animations around that point. A configuration-change receiver dismisses a tablet popup
 * when the orientation changes; it is registered on show and unregistered in onDismiss.
 */
package com.zalvono.sylib.synoactionsheet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvono.sylib.util.DeviceUtil;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class SynoActionSheet extends BasePopupWindow {

    private Context mContext;

    /**
     * Gap in pixels between the anchor and the card, converted once in init from
     * OFFSET_TO_ANCHOR_DP.
     */
    private float mOffsetToAnchor;
    private float OFFSET_TO_ANCHOR_DP = 8;

    private float POPUP_WINDOW_ELEVATION_DP = 8;
    /**
     * Card elevation in pixels; it also serves as the minimum margin kept from the screen's right
     * and bottom edges when placing the card.
     */
    private float mRestingElevation;

    /**
     * Non-null only while a receiver is registered; the show methods use null to decide whether to
     * register again after an earlier dismiss.
     */
    private BroadcastReceiver mOrientationChangedReceiver = null;

    public SynoActionSheet(Context context) {
        // The window fills the whole screen; the visible card is positioned inside it with setX
        // and setY instead of by window offsets.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContext = context;
        this.init();
    }

    /**
     * Runs after the superclass constructor, so the layout views it looks up come from
     * onCreatePopupView.
     */
    private void init() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mOffsetToAnchor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFSET_TO_ANCHOR_DP, dm);
        mRestingElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_WINDOW_ELEVATION_DP, dm);
        if(DeviceUtil.isMobile(getContext())) {
            setScrollViewCallBackOnPhone();
        } else {
            setupOrientationChangedReceiverOnTablet();
        }
    }

    /**
     * If the layout has no action_container, no callback is set and the sheet can still be
     * dismissed through the click-to-dismiss view.
     */
    private void setScrollViewCallBackOnPhone() {
        NestedScrollView actionContainer = (NestedScrollView) findViewById(R.id.action_container);
        if(actionContainer == null) {
            return;
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) actionContainer.getLayoutParams();
        BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Once the user drags the sheet fully away it is already off screen, so the window
                // is closed without playing the exit slide again.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissWithOutAnima();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

        });
    }

    /**
     * Captures the orientation at registration time; each later configuration broadcast compares
     * against that value, so changes that keep the orientation (such as locale) leave the popup
     * open.
     */
    private void setupOrientationChangedReceiverOnTablet() {
        final int orientation = getContext().getResources().getConfiguration().orientation;
        mOrientationChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final int newOrientation = getContext().getResources().getConfiguration().orientation;
                if(orientation != newOrientation)
                    dismiss();
            }
        };
        getContext().registerReceiver(mOrientationChangedReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    @Override
    public View getClickToDismissView() {
        // The whole full-screen view is returned, so taps outside the card are handled by the base
        // class's click-to-dismiss handling.
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.action_sheet, null);
    }

    @Override
    public View initAnimaView() {
        return DeviceUtil.isMobile(getContext()) ? findViewById(R.id.action_container) : findViewById(R.id.popup_content);
    }

    @Override
    protected Animation initShowAnimation() {
        // Tablets get no animation here; their animations depend on the anchor position and are
        // set later by setAnimationForTablet or showPopupWindowInCenterForTablet.
        return DeviceUtil.isMobile(getContext()) ? AnimationUtil.getMediumPopupShowForMobile() : null;
    }

    @Override
    protected Animation initExitAnimation() {
        return DeviceUtil.isMobile(getContext()) ? AnimationUtil.getMediumPopupExitForMobile() : null;
    }

    @Override
    public void showPopupWindow(View view) {
        // The one-argument form aligns the card to the right by default.
        showPopupWindow(view, true);
    }

    /**
     * Prepares the layout for the device type, shows the window over the anchor's root view, then
     * starts either the show Animation or, if there is none, the show Animator.
     */
    public void showPopupWindow(View view, boolean isAlignRight) {
        if(DeviceUtil.isMobile(getContext())) {
            NestedScrollView actionContainer = (NestedScrollView) findViewById(R.id.action_container);
            if(actionContainer != null) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) actionContainer.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                if(behavior != null) {
                    // Forces the bottom sheet open each time, because after a swipe away its
                    // behavior is left in the hidden state.
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }else {
            // A receiver from an earlier showing was removed in onDismiss, so it is registered
            // again here before placing the card.
            if(mOrientationChangedReceiver == null) {
                setupOrientationChangedReceiverOnTablet();
            }
            setupDisplayConfigForTablets(view, isAlignRight);
        }
        View anchor = view.getRootView();
        getPopupWindow().showAtLocation(anchor, getPopupGravity(), getOffsetX(), getOffsetY());

        if (getShowAnimation() != null && mAnimaView != null) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(getShowAnimation());
        }

        if (getShowAnimation() == null && getShowAnimator() != null && mAnimaView != null) {
            getShowAnimator().start();
        }
    }

    /**
     * Does nothing on phones. Centering comes from a layout rule rather than computed coordinates,
     * so the pivot is the card's own top-left corner (0, 0) and the card grows from there.
     */
    public void showPopupWindowInCenterForTablet(View view) {
        if(!DeviceUtil.isMobile(getContext())) {
            if(mOrientationChangedReceiver == null) {
                setupOrientationChangedReceiverOnTablet();
            }
            LinearLayout popup_content = (LinearLayout) findViewById(R.id.popup_content);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popup_content.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            popup_content.setLayoutParams(layoutParams);

            // With ABSOLUTE pivots these are pixel coordinates, so 0,0 is the card's own top-left
            // corner.
            float pivotXPercent = 0.0f;
            float pivotYPercent = 0.0f;

            setShowAnimation(AnimationUtil.getMediumPopupShowForTablets(pivotXPercent, pivotYPercent));
            setExitAnimation(AnimationUtil.getMediumPopupExitForTablets(pivotXPercent, pivotYPercent));

            // Here the animation is started before the window is shown, the reverse of
            // showPopupWindow.
            if (getShowAnimation() != null && mAnimaView != null) {
                mAnimaView.clearAnimation();
                mAnimaView.startAnimation(getShowAnimation());
            }

            if (getShowAnimation() == null && getShowAnimator() != null && mAnimaView != null) {
                getShowAnimator().start();
            }

            View anchor = view.getRootView();
            getPopupWindow().showAtLocation(anchor, getPopupGravity(), getOffsetX(), getOffsetY());
        }
    }

    @Override
    public void onDismiss() {
        // Unregistering before the base dismiss logic keeps the context from holding the receiver
        // after the popup is gone; clearing the field lets the next show register again.
        if(mOrientationChangedReceiver != null) {
            getContext().unregisterReceiver(mOrientationChangedReceiver);
            mOrientationChangedReceiver = null;
        }
        super.onDismiss();
    }

    public void setBackgroundColorForTablet(@ColorInt int color) {
        // Only applies on tablets; on phones the color is left as it is even when a background
        // view exists.
        if (DeviceUtil.isTablet(getContext())) {
            RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
            if (background != null) {
                background.setBackgroundColor(color);
            }
        }
    }

    /**
     * Places the card next to the anchor and records the pivot for its animations. Example with a
     * 16 px offset, anchor at x=1000 with width 200 and a 300 px card: the pivot is 1216 and x is
     * 916, so the card's right edge sits 16 px past the anchor's right edge. With isAlignRight on
     * a 1200 px screen, isOverWidth is true (1000-16+16+300=1300>1200), so x becomes
     * 1200-16-300=884 and the pivot stays 1216; on a wider screen x and the pivot become 984 and
     * the card opens rightwards from there.
     */
    private void setupDisplayConfigForTablets(View anchorView, boolean isAlignRight) {
        if(!DeviceUtil.isMobile(getContext())){
            View popup_content = findViewById(R.id.popup_content);
            int[] locationOnScreen = new int[2];
            anchorView.getLocationOnScreen(locationOnScreen);
            // The card must be measured before its size can be used; its measured width and height
            // drive every position computed below.
            popup_content.measure(getScreenWidth(), getScreenHeight());
            int popupResViewWidth = popup_content.getMeasuredWidth();
            int popupResViewHeight = popup_content.getMeasuredHeight();

            // Calculate X in pixels
            float x, pivotXPercent;
            pivotXPercent = locationOnScreen[0] + anchorView.getWidth() + mOffsetToAnchor;
            x = pivotXPercent - popupResViewWidth;

            // Calculate Y in pixels
            float y, pivotYPercent;
            y = calculateOffsetY(locationOnScreen[1], anchorView.getHeight(), popupResViewHeight);
            // When the card is pushed up to fit on screen, the pivot moves to its bottom edge so
            // it grows upward; otherwise it grows from its top edge.
            pivotYPercent = isShowFromBottom(locationOnScreen[1], popupResViewHeight) ? y + popupResViewHeight : y;

            if(isAlignRight) {
                if (isOverWidth(locationOnScreen[0])) {
                    x = getScreenWidth() - mRestingElevation - popupResViewWidth;
                } else {
                    pivotXPercent = locationOnScreen[0] - mOffsetToAnchor;
                    x = pivotXPercent;
                }
            }
            popup_content.setX(x);
            popup_content.setY(y);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                popup_content.setElevation(mRestingElevation);
            }
            // Animations are rebuilt on every show because the pivot depends on the anchor's
            // current position.
            setAnimationForTablet(pivotXPercent, pivotYPercent);
        }
    }

    protected void setAnimationForTablet(float pivotXPercent, float pivotYPercent) {
        if (DeviceUtil.isTablet(getContext())) {
            setShowAnimation(AnimationUtil.getMediumPopupShowForTablets(pivotXPercent, pivotYPercent));
            setExitAnimation(AnimationUtil.getMediumPopupExitForTablets(pivotXPercent, pivotYPercent));
        }
    }

    /**
     * Returns the card's top in window pixels. Example with a 16 px offset and elevation, screen
     * height 2000, anchor at y=1800 with height 100 and a 400 px card: the card would overflow,
     * and 1800+100+32=1932 is not past 2000, so the top is 1800+100+16-400=1516, which lines the
     * card's bottom up 16 px below the anchor. If even the anchor's bottom is too low, the card is
     * pinned 16 px above the screen bottom.
     */
    private float calculateOffsetY(int y, int height, int popupResViewHeight) {
        float resultY;
        int screenHeight = getScreenHeight();

        resultY = y - mOffsetToAnchor;
        if (isShowFromBottom(y, popupResViewHeight)) {
            if (y + height + mOffsetToAnchor + mRestingElevation > screenHeight) {
                resultY = screenHeight - mRestingElevation - popupResViewHeight;
            } else {
                resultY = y + height + mOffsetToAnchor - popupResViewHeight;
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // On newer SDKs the status bar height is taken off, so the screen-based coordinates
            // match the window's own coordinate system.
            resultY -= ViewUtil.getStatusBarHeight(getContext());
        }
        return resultY;
    }

    private boolean isShowFromBottom(int y, int popupResViewHeight) {
        // True when placing the card just above the anchor's top would push it, plus the elevation
        // margin, past the screen bottom.
        return getScreenHeight() < y - mOffsetToAnchor + popupResViewHeight + mRestingElevation;
    }

    private boolean isOverWidth(int x) {
        // Reads the width set by the earlier measure call, so it is only valid after
        // setupDisplayConfigForTablets has measured popup_content.
        return (x - mOffsetToAnchor + mRestingElevation + findViewById(R.id.popup_content).getMeasuredWidth() > getScreenWidth());
    }

    /**
     * Only the drawables and texts of the given views are copied into the layout's own header
     * views; a null part hides the matching header view, and a null header leaves the header
     * hidden.
     */
    public void setHeader(Header sheet_header) {
        if (sheet_header != null) {
            LinearLayout header_parent = (LinearLayout) findViewById(R.id.header);
            ImageView icon = (ImageView) findViewById(R.id.header_icon);
            TextView title = (TextView) findViewById(R.id.header_title);
            TextView description = (TextView) findViewById(R.id.header_description);
            ImageView accessory = (ImageView) findViewById(R.id.header_accessory);
            header_parent.setVisibility(View.VISIBLE);

            if (sheet_header.icon == null || sheet_header.icon.getDrawable() == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(sheet_header.icon.getDrawable());
            }

            if (sheet_header.title == null) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(sheet_header.title.getText());
            }

            if (sheet_header.description == null) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(sheet_header.description.getText());
            }

            if (sheet_header.accessory == null || sheet_header.accessory.getDrawable() == null) {
                accessory.setVisibility(View.GONE);
            } else {
                // The click listener is attached only when an accessory image exists, so a
                // listener without an accessory is ignored.
                if(sheet_header.accessoryOnClickListener != null)
                    accessory.setOnClickListener(sheet_header.accessoryOnClickListener);
                accessory.setVisibility(View.VISIBLE);
                accessory.setImageDrawable(sheet_header.accessory.getDrawable());
            }
        }
    }

    /**
     * Each call appends one block per button to the group, so calling it twice doubles the
     * buttons; an empty list still makes the empty group visible.
     */
    public void setImageButtonGroups(List<ImageButton> imageButtons) {
        if (imageButtons != null) {
            ((LinearLayout) findViewById(R.id.image_button_group_parent)).setVisibility(View.VISIBLE);
            for (int idx = 0; idx < imageButtons.size(); idx++) {
                addImageButtonBlock(imageButtons.get(idx));
            }
        }
    }

    private void addImageButtonBlock(ImageButton imageButton) {
        LinearLayout imageButtonLayout = (LinearLayout) this.findViewById(R.id.image_button_group_parent);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives every button an equal share of the row, so four buttons each
        // take a quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        ll.setLayoutParams(params);

        if(imageButton.onClickListener != null)
            ll.setOnClickListener(imageButton.onClickListener);

        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(convertDpToPixel(40), convertDpToPixel(40));
        llps.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(llps);
        if (imageButton.imageView.getDrawable() != null)
            imageView.setImageDrawable(imageButton.imageView.getDrawable());
        // The disable flag only changes the icon's enabled state; the click listener on the block
        // is still attached.
        imageView.setEnabled(!imageButton.isDisable);
        ll.addView(imageView);

        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, convertDpToPixel(4), 0, 0);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setMaxLines(3);
        // Text longer than three lines is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setLayoutParams(llp);
        textView.setText(imageButton.text);
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Below SDK 23 the context-taking setTextAppearance must be used; the one-argument form
        // only exists from SDK 23 on.
        if(Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(mContext, R.style.fontBlueSecondary);
        } else {
            textView.setTextAppearance(R.style.fontBlueSecondary);
        }
        ll.addView(textView);

        imageButtonLayout.addView(ll);
    }

    /**
     * Buttons of each inner list are added in order, and a divider follows every group, including
     * the last.
     */
    public void setTextButtonGroups(List<List<TextButton>> textButtons) {
        if (textButtons != null) {
            ((LinearLayout) findViewById(R.id.text_button_group_parent)).setVisibility(View.VISIBLE);
            for (int idx = 0; idx < textButtons.size(); idx++) {
                List<TextButton> textButtonsGroup = textButtons.get(idx);
                for (int count = 0; count < textButtonsGroup.size(); count++) {
                    addTextButtonBlock(textButtonsGroup.get(count));
                }
                addDividerInTextButton();
            }
        }
    }

    private void addTextButtonBlock(TextButton textButton) {
        LinearLayout textButtonLayout = (LinearLayout) this.findViewById(R.id.text_button_group_parent);

        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,convertDpToPixel(50));
        llp.setMargins(convertDpToPixel(16), 0, convertDpToPixel(16), 0);
        textView.setLayoutParams(llp);
        textView.setText(textButton.text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if(textButton.onClickListener != null)
            textView.setOnClickListener(textButton.onClickListener);

        if(Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(mContext, textButton.textAppearanceStyleId);
        } else {
            textView.setTextAppearance(textButton.textAppearanceStyleId);
        }

        // Disabling changes the view's enabled state but leaves any click listener in place.
        textView.setEnabled(!textButton.isDisable);
        textButtonLayout.addView(textView);
    }

    private void addDividerInTextButton() {
        LinearLayout textButtonLayout = (LinearLayout) this.findViewById(R.id.text_button_group_parent);
        // Inflating with the container as root appends the divider directly to the text button
        // group.
        LayoutInflater.from(mContext).inflate(R.layout.item_divider_over_light, textButtonLayout);
    }

    private int convertDpToPixel(float dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The cast drops the fraction, so 40 dp at a density of 1.5 gives 60 px, but 4 dp at 1.33
        // gives 5 px, not 5.32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Holds the caller's views only as a source of text and drawables for setHeader; the fields
     * are private and set only through the constructors.
     */
    public static class Header {
        private TextView title;
        private TextView description;
        private ImageView icon, accessory;
        private View.OnClickListener accessoryOnClickListener;

        public Header(ImageView icon, TextView title, TextView description, ImageView accessory, View.OnClickListener accessoryOnClickListener) {
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.accessory = accessory;
            this.accessoryOnClickListener = accessoryOnClickListener;
        }

        public Header(TextView title) { this.title = title; }

        public Header(TextView title, TextView description) {
            this.title = title;
            this.description = description;
        }

        public Header(ImageView icon, TextView title, TextView description) {
            this.icon = icon;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * A disabled button is created enabled and turned off through setDisable before it is passed
     * to setImageButtonGroups.
     */
    public static class ImageButton {
        private ImageView imageView;
        private String text;
        private boolean isDisable = false;
        private View.OnClickListener onClickListener;

        public ImageButton(ImageView imageView, String text, View.OnClickListener onClickListener) {
            this.imageView = imageView;
            this.text = text;
            this.onClickListener = onClickListener;
        }

        public void setDisable(boolean isDisable) { this.isDisable = isDisable; }
    }

    /**
     * textAppearanceStyleId is applied with setTextAppearance when the button is added; the
     * two-argument constructor uses fontBluePrimary.
     */
    public static class TextButton {
        private String text;
        private boolean isDisable = false;
        @StyleRes
        private int textAppearanceStyleId;
        private View.OnClickListener onClickListener;

        public TextButton(String text, int textAppearanceStyleId, View.OnClickListener onClickListener) {
            this.text = text;
            this.textAppearanceStyleId = textAppearanceStyleId;
            this.onClickListener = onClickListener;
        }

        public TextButton(String text, View.OnClickListener onClickListener) {
            this.text = text;
            this.textAppearanceStyleId = R.style.fontBluePrimary;       // set Default textAppearance to fontBluePrimary
            this.onClickListener = onClickListener;
        }

        public void setDisable(boolean isDisable) { this.isDisable = isDisable; }
    }
}
