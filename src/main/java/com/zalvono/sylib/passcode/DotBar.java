package com.zalvono.sylib.passcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Dot bar is a user interface element that displays a row of dots,
 * filled according to the current dot value.
 */
public class DotBar extends LinearLayout
{
    /**
     * The event listener for dot value changed
     *
     */
    public interface OnDotChangeListener
    {
        /**
         * This method is invoked when the dot value has changed.
         *
         * @param dotBar the dot bar
         * @param rating new dot value
         * @param fromUser true, if from user input.
         * false, if the value changed programmatically via {@link DotBar#setDot}.
         */
        void onDotChanged(DotBar dotBar, float rating, boolean fromUser);
    }

    private static int LEVEL_PER_DOT = 10;

    private int mMaxDots = 4;
    private int mDotResId;

    private List<ImageView> mDotViewList = new ArrayList<>();

    private OnDotChangeListener mOnDotChangeListener;

    private float mCurrentDots = 0;

    public DotBar(Context context)
    {
        super(context);
        init(context, null);
    }

    public DotBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DotBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        for ( int i = 1; i <= mMaxDots; i++ )
        {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(mDotResId);

            int size  = getResources().getDimensionPixelOffset(R.dimen.dotbar_box_size);
            int padding  = getResources().getDimensionPixelOffset(R.dimen.dotbar_padding);

            LayoutParams layoutParams = new LayoutParams(size, size);

            mDotViewList.add(imageView);

            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(padding, padding, padding, padding);
            addView(imageView);
        }
    }

    private void init(Context context, AttributeSet attrs)
    {

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotBar, 0, 0);

        try {
            mDotResId = a.getResourceId(R.styleable.DotBar_dot, R.drawable.level_dot_l);
        } finally {
            a.recycle();
        }
    }

    /**
     * Set the dot change listener
     *
     * @param listener dot changed listener
     */
    public void setOnDotChangeListener(OnDotChangeListener listener)
    {
        mOnDotChangeListener = listener;
    }

    private void performClickDot(int ratingStart)
    {
        float rating = ratingStart;

        setDot(rating, true);
    }

    private void notifyDotChanged(float rating, boolean fromUser)
    {
        if (mOnDotChangeListener != null)
        {
            mOnDotChangeListener.onDotChanged(this, rating, fromUser);
        }
    }

    /**
     * Set the dot value
     *
     * @param dotNumber new dot value
     */
    public void setDot(float dotNumber)
    {
        if (mCurrentDots != dotNumber)
        {
            setDot(dotNumber, false);
        }
    }

    /**
     * Set the dot value
     *
     * @param rating new dot value
     * @param fromUser true, if from user input.
     * false, if the value changed programmatically via {@link DotBar#setDot}.
     */
    public void setDot(float rating, boolean fromUser)
    {
        if (mCurrentDots != rating)
        {
            mCurrentDots = rating;
            changeDot(rating);

            notifyDotChanged(rating, fromUser);
        }
    }

    private void changeDot(float rating)
    {
        int ratingInt = (int) (rating * 10);
        int count = mDotViewList.size();

        int tempRatingInt = 0;

        for (int i = 0; i < count; i++)
        {
            int level;

            int tempDotRating = ratingInt - tempRatingInt;

            // image level: 0 empty, 5 half, 10 full
            if (tempDotRating <= 0)
            {
                level = 0;
            }
            else if (tempDotRating >= LEVEL_PER_DOT)
            {
                level = 10;
            }
            else
            {
                level = 5;
            }

            ImageView dotView = mDotViewList.get(i);
            dotView.setImageLevel(level);

            tempRatingInt +=LEVEL_PER_DOT;

        }
    }
}
