/*
 * Builds an intro screen by inflating a fixed layout into this LinearLayout and keeping references
 * to its title, content, link, two images, bottom spacer and two guidelines. Each constructor runs
 * initView, which wires the link click, then applies XML attributes through four init helpers in a
 * fixed order, then waits for a layout pass to pin the image guideline to the viewport guideline's
 * top. The public setters can change text, images, link visibility and action afterwards, and the
 * click handler reads the action and listener only at click time, so later changes take effect on
 * the next click.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

public class IntroView extends LinearLayout {

    private Guideline mImageGuideline;
    private Guideline mViewPortGuideline;
    private Space mBottomSpace;
    private TextView mTitle;
    private TextView mContent;
    private TextView mLink;
    private ImageView mMainBg;
    private ImageView mSubIcon;
    /**
     * Passed as-is to the listener on each link click; it can be null, because initTextView
     * assigns whatever the attribute holds, including nothing.
     */
    private String mAction;

    /**
     * While null, link clicks are ignored.
     */
    private LinkActionListener mListener;

    public IntroView(Context context) {
        super(context);
        initView(null);
    }

    public IntroView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public IntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public void setMainImage(@DrawableRes int imageRes) {
        mMainBg.setImageResource(imageRes);
    }

    public void setSubIcon(@DrawableRes int imageRes) {
        mSubIcon.setImageResource(imageRes);
    }

    public void setTitle(@StringRes int title) {
        mTitle.setText(title);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(@StringRes int content) {
        mContent.setText(content);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setLink(@StringRes int text) {
        mLink.setText(text);
    }

    public void setLink(String text) {
        mLink.setText(text);
    }

    public void setLinkVisible(boolean visible) {
        mLink.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLinkAction(String action) {
        mAction = action;
    }

    /**
     * Returns the listener being replaced, or null if none was set, so a caller can restore it
     * later; passing null stops click delivery.
     */
    public LinkActionListener setLinkClickListener(@Nullable LinkActionListener listener) {
        LinkActionListener old = mListener;
        mListener = listener;

        return old;
    }

    private void initView(AttributeSet attrs) {
        // The inflater comes from the application context, so the inflated children are created
        // with that context rather than with this view's own context.
        LayoutInflater inflater = LayoutInflater.from(this.getContext().getApplicationContext());
        // Passing this as the root attaches the layout's views directly as children, which is why
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.syno_introduce_view, this);

        mTitle = (TextView) findViewById(R.id.intro_title);
        mContent = (TextView) findViewById(R.id.intro_content);
        mLink = (TextView) findViewById(R.id.intro_link);
        mMainBg = (ImageView) findViewById(R.id.intro_main_bg);
        mSubIcon = (ImageView) findViewById(R.id.intro_sub_icon);
        mBottomSpace = (Space) findViewById(R.id.intro_bottom_space);
        mImageGuideline = (Guideline) findViewById(R.id.intro_guideline);
        mViewPortGuideline = (Guideline) findViewById(R.id.intro_viewport_guideline);
        mLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, mAction);
                }
            }
        });

        // Without attrs none of the init steps run. Text, styles, images and spacing stay as the
        // layout file sets them.
        if (attrs != null) {
            TypedArray typedArray = null;
            // Any exception from a helper is caught here, and the helpers after it are skipped: an
            // exception in initTextStyle leaves initImages and initSpace unrun. The finally block
            // still recycles the array.
            try {
                typedArray = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);

                initTextView(typedArray);
                initTextStyle(typedArray);
                initImages(typedArray);
                initSpace(typedArray);
            } catch (Exception ignored) {
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        // The viewport guideline's position is only known after layout, so this listener runs on
        // every layout pass until that guideline's top is positive, applies it once, and then
        // removes itself; while the top is 0 it stays registered.
        mViewPortGuideline.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int top = mViewPortGuideline.getTop();

                        if (top > 0){
                            ConstraintLayout.LayoutParams lp =
                                (ConstraintLayout.LayoutParams) mImageGuideline.getLayoutParams();

                            // Setting guidePercent to -1 unsets the percentage so that guideBegin
                            // is used instead; a top of 480 px places the image guideline 480 px
                            // from the start.
                            lp.guidePercent = -1;
                            lp.guideBegin = top;
                            mImageGuideline.setLayoutParams(lp);

                            // Before API 16 the removal method had the older name, so the call is
                            // chosen by SDK level.
                            if (Build.VERSION.SDK_INT >= 16) {
                                mViewPortGuideline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            else {
                                mViewPortGuideline.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });

    }

    /**
     * Title, content and link text replace the layout's text only when the attribute is present.
     * Link visibility defaults to true, so the link shows unless the attribute says false.
     */
    private void initTextView(TypedArray ta) {
        String s = ta.getString(R.styleable.Syno_intro_title);
        if (s != null) {
            mTitle.setText(s);
        }

        s = ta.getString(R.styleable.Syno_intro_content);
        if (s != null) {
            mContent.setText(s);
        }

        s = ta.getString(R.styleable.Syno_intro_link);
        if (s != null) {
            mLink.setText(s);
        }

        boolean hasLink = ta.getBoolean(R.styleable.Syno_intro_has_link, true);
        setLinkVisible(hasLink);

        mAction = ta.getString(R.styleable.Syno_intro_link_action);
    }

    /**
     * Each appearance falls back to a library style, so a style is applied even when the attribute
     * is absent; the zero check only skips a resolved id of 0.
     */
    private void initTextStyle(TypedArray ta) {
        int style = ta.getResourceId(
                R.styleable.Syno_intro_title_appearance, R.style.TextAppearanceIntroTitle);
        if (style != 0) {
            setTextAppearance(mTitle, style);
        }

        style = ta.getResourceId(
                R.styleable.Syno_intro_content_appearance, R.style.TextAppearanceIntroContent);
        if (style != 0) {
            setTextAppearance(mContent, style);
        }

        style = ta.getResourceId(
                R.styleable.Syno_intro_link_appearance, R.style.TextAppearanceIntroLink);
        if (style != 0) {
            setTextAppearance(mLink, style);
        }
    }

    /**
     * An id of 0 means the attribute is missing, and the image from the layout is kept.
     */
    private void initImages(TypedArray ta) {
        int imageResId = ta.getResourceId(R.styleable.Syno_intro_main_image, 0);
        if (imageResId != 0) {
            mMainBg.setImageResource(imageResId);
        }

        imageResId = ta.getResourceId(R.styleable.Syno_intro_sub_icon, 0);
        if (imageResId != 0) {
            mSubIcon.setImageResource(imageResId);
        }
    }

    /**
     * The spacer height changes only when the attribute differs from the default dimension: if the
     * default resolves to 32 px and the attribute gives 48 px, the height becomes 48. An absent
     * attribute, or one equal to the default, leaves the layout's height untouched.
     */
    private void initSpace(TypedArray ta) {
        int defVal = getResources().getDimensionPixelSize(R.dimen.intro_link_bottom_margin);
        int v = ta.getDimensionPixelSize(R.styleable.Syno_intro_link_bottom_margin, defVal);
        if (v != defVal) {
            ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) mBottomSpace.getLayoutParams();
            lp.height = v;
            mBottomSpace.setLayoutParams(lp);
        }
    }

    /**
     * The single-argument setTextAppearance exists from API 23 (M); older levels use the
     * context-taking form.
     */
    private void setTextAppearance(TextView textView, @StyleRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        }
        else {
            //noinspection deprecation
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }

    /**
     * Receives the clicked link view and the current action, which may be null.
     */
    public interface LinkActionListener {
        void onClick(View view, @Nullable String action);
    }
}
