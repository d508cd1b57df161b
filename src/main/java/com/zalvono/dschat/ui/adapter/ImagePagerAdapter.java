/*
 * Each page is a new PhotoView built in instantiateItem, added to the pager's container and
 * returned as the page's key object. Because of that, isViewFromObject compares by identity and
 * destroyItem removes that same view. The list is read by position on each build, so it must hold
 * at least position+1 posts whenever the pager asks for a page.
 */
package com.zalvono.dschat.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.util.ThumbnailLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable page per image post, loaded at the largest thumbnail size. The list is the
 * fragment's own, so the fragment edits it and then calls notifyDataSetChanged. A tap on a page
 * goes to Callback.onImageClick.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public interface Callback {
        void onImageClick();
    }

    private final List<Post> mPosts;
    private final AccountManager mAccountManager;
    private final Activity mActivity;
    /**
     * Set by bind and may stay null. The tap listener reads it at tap time, so a later bind still
     * takes effect on pages that are already built.
     */
    private Callback mCallback;

    public ImagePagerAdapter(List<Post> posts, AccountManager accountManager, Activity activity) {
        mPosts = posts;
        mAccountManager = accountManager;
        mActivity = activity;
    }

    public void bind(Callback callback) {
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(mActivity);
        view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View v, float x, float y) {
                if (mCallback != null) mCallback.onImageClick();
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each page makes its own request. SOURCE disk caching keeps the fetched data rather than
        // the fitted result, and the placeholder drawable also stands in when the load fails.
        Glide.with(mActivity)
                .using(new ThumbnailLoader(mAccountManager))
                .from(ThumbnailLoader.ThumbnailModel.class)
                .load(new ThumbnailLoader.ThumbnailModel(mPosts.get(position).postId(), "XL"))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .placeholder(R.drawable.loading_photo)
                .error(R.drawable.loading_photo)
                .into(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing by the object works because instantiateItem returned the view itself as that
        // object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Posts are added at the head as well, so every page is rebuilt on a change.
        return POSITION_NONE;
    }
}
