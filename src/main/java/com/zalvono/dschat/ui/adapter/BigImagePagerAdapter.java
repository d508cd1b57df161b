/*
 * Shows a list of media-store images as full-screen zoomable pages in a ViewPager, each page with
 * a check toggle, and keeps the set of selected image ids. setImages and setSelectedImageIds
 * replace the adapter's own copies and trigger a refresh. Because getItemPosition always returns
 * POSITION_NONE, every refresh makes the pager rebuild its pages, which is how the check marks get
 * redrawn. Tapping a page's toggle runs onCheckImageClick, which updates the selection by single-
 * or multi-select rules and posts the new selection on the default EventBus.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.event.ImageEvent;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.widget.ToggleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;

public class BigImagePagerAdapter extends PagerAdapter {
    private static final String TAG = BigImagePagerAdapter.class.getSimpleName();
    private RequestManager mRequestManager;
    private Callbacks mCallbacks;
    private Context mContext;
    private List<MediaStoreImage> mMediaStoreImages;
    /**
     * Ids of the selected images. The field is assigned only in the constructor and is otherwise
     * only cleared and refilled, so the same set object is shared with getSelectedImages and with
     * each posted event.
     */
    private Set<Long> mSelectedImageIds;
    /**
     * Chooses the toggle rule in onCheckImageClick. It starts as false, which means single choice
     * until setMultiSelect(true) is called.
     */
    private boolean mMultiSelect;

    @Inject
    public BigImagePagerAdapter(Context context, Fragment fragment) {
        mContext = context;
        // Glide requests are tied to the fragment's lifecycle, so image loads stop along with it.
        mRequestManager = Glide.with(fragment);
        mMediaStoreImages = new ArrayList<>();
        mSelectedImageIds = new HashSet<>();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setMultiSelect(boolean multiSelect) {
        mMultiSelect = multiSelect;
    }

    public void setImages(List<MediaStoreImage> mediaStoreImages) {
        mMediaStoreImages.clear();
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not reach the pager until setImages is called again.
        mMediaStoreImages.addAll(mediaStoreImages);
        notifyDataSetChanged();
    }

    public void setSelectedImageIds(Set<Long> selectedImageIds) {
        // Skips the rebuild when the incoming set equals the current one, since every notify
        // recreates all pages. For example, replacing {3,5} with {5,3} does nothing.
        if (!mSelectedImageIds.equals(selectedImageIds)) {
            mSelectedImageIds.clear();
            mSelectedImageIds.addAll(selectedImageIds);
            notifyDataSetChanged();
        }
    }

    public Set<Long> getSelectedImages() {
        // Returns the live internal set, not a copy, so changes made by the caller alter the
        // selection without any refresh.
        return mSelectedImageIds;
    }

    @Override
    public int getCount() {
        return mMediaStoreImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_big_image, container, false);
        final MediaStoreImage thumb = mMediaStoreImages.get(position);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.thumb);
        ToggleImageView toggleImageView = (ToggleImageView) view.findViewById(R.id.check);
        // The toggle state is read from the selection only when the page is created, so later
        // changes appear only after a notify rebuilds the page.
        toggleImageView.setChecked(mSelectedImageIds.contains(thumb.getImageId()));

        // fitCenter scales the whole image to fit inside the PhotoView without cropping.
        mRequestManager.load(thumb.getImageUri()).fitCenter().into(imageView);
        toggleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckImageClick(thumb);
            }
        });

        container.addView(view);
        return view;
    }

    /**
     * In multi-select a tap toggles the id: {3} with a tap on 5 gives {3,5}, and tapping 3 again
     * gives {5}. In single choice at most one id is kept: {3} with a tap on 5 gives {5}, and
     * tapping 5 again gives {}. Both branches notify so the pager redraws the check marks, and the
     * event then carries the same live set.
     */
    private void onCheckImageClick(MediaStoreImage thumb) {
        long id = thumb.getImageId();
        if (mMultiSelect) {
            if (mSelectedImageIds.contains(id)) {
                mSelectedImageIds.remove(id);
            } else {
                mSelectedImageIds.add(id);
            }
            notifyDataSetChanged();
        } else {
            // single choice
            if (mSelectedImageIds.contains(id)) {
                // if currently select, then deselect
                mSelectedImageIds.clear();
            } else {
                // select
                mSelectedImageIds.clear();
                mSelectedImageIds.add(id);
            }
            notifyDataSetChanged();
        }
        EventBus.getDefault().post(ImageEvent.upadateSelect(mSelectedImageIds));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged destroys and recreates all pages
        // instead of keeping stale toggle states.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the inflated view itself, because instantiateItem returns that view.
        return view == object;
    }

    public interface Callbacks {
    }
}
