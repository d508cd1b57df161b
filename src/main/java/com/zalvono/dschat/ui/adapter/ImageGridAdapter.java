/*
 * Shows a grid of MediaStore images in a RecyclerView, with a check toggle on each cell. Each cell
 * loads a rotated thumbnail on a scheduler and then asks Glide for the full image. The item list
 * and the set of selected image ids are the shared state: binding reads both, while the check
 * click and setSelectedImageIds change the selection. Those changes reach the rows either as a
 * payload-only notify or through a DiffUtil pass over ImageDiffCallback. Each ViewHolder keeps its
 * current load subscription so that a rebind can cancel the previous load, and selection changes
 * made by tapping are posted on the default EventBus.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.common.collect.Sets;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.event.ImageEvent;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.data.scheduler.MySchedulers;
import com.zalvono.dschat.util.ImageDiffCallback;
import com.zalvono.dschat.widget.ToggleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    private static final String TAG = "ImageGridAdapter";

    /**
     * Receives taps on a thumbnail; it is set through bind(), and taps made while it is unset are
     * ignored.
     */
    public interface Callbacks {
        void showBigImage(final MediaStoreImage mediaStoreImage);
    }

    private Callbacks mCallbacks;

    private MediaDatabaseHelper mMediaDatabaseHelper;

    private Fragment mFragment;
    private Scheduler mScheduler;
    private RequestManager mRequestManager;
    /**
     * Backing list for the grid; adapter positions index straight into it, and clear() and
     * addAll() are the only methods that change it.
     */
    private List<MediaStoreImage> mMediaStoreImages;
    /**
     * Ids of checked images, keyed by image id rather than position so a check state follows its
     * image when rows move; every bind reads it.
     */
    private Set<Long> mSelectedImageIds;
    /**
     * When true a check tap toggles one id; when false a tap leaves at most one id selected.
     */
    private boolean mMultiSelect;

    @Inject
    public ImageGridAdapter(final Fragment fragment,
                            final MediaDatabaseHelper mediaDatabaseHelper) {
        mFragment = fragment;
        mMediaDatabaseHelper = mediaDatabaseHelper;
        mRequestManager = Glide.with(mFragment);
        // Thumbnail reading and rotation in onBindViewHolder are subscribed on this scheduler;
        // only the final result is moved to the main thread.
        mScheduler = MySchedulers.FixSizeEventLoopScheduler();
        mMediaStoreImages = new ArrayList<>();
        mSelectedImageIds = new HashSet<>();
    }

    public void bind(final Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setMultiSelect(final boolean multiSelect) {
        mMultiSelect = multiSelect;
    }

    /**
     * Empties the list but not mSelectedImageIds, so ids checked before a clear stay selected if
     * the same images are added again.
     */
    public void clear() {
        mMediaStoreImages.clear();
        notifyDataSetChanged();
    }

    /**
     * The passed collection is read into a list when subscribe runs, and the append and notify are
     * delivered through the main-thread scheduler, so they happen on the main thread even when
     * this is called from another one.
     */
    public void addAll(final Collection<MediaStoreImage> mediaStoreImages) {
        Observable.from(mediaStoreImages)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaStoreImage>>() {
                    @Override
                    public void call(final List<MediaStoreImage> mediaStoreImages) {
                        // The new items are appended to the current list in one step, then a
                        // single full refresh is sent.
                        mMediaStoreImages.addAll(mediaStoreImages);
                        notifyDataSetChanged();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mMediaStoreImages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, /* attachToRoot= */false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(position);

        holder.checkImageView.setChecked(mSelectedImageIds.contains(mediaStoreImage.getImageId()));

        // A recycled holder may still have the previous item's load running; unsubscribing stops
        // that result from being written into this view now that it shows another image.
        if (holder.getSubscription() != null) {
            holder.getSubscription().unsubscribe();
        }

        // Reset UI to default state
        holder.thumbView.setImageBitmap(null);

        // Reads the thumbnail and its rotation on mScheduler and rotates it if needed, then shows
        // it on the main thread and starts the full-size load; a missing thumbnail goes to the
        // error action, which leaves the view empty but still starts the full-size load.
        holder.setSubscription(
        Observable.just(mediaStoreImage)
                .subscribeOn(mScheduler)
                .map(new Func1<MediaStoreImage, Pair<Bitmap, Integer>>() {
                    @Override
                    public Pair<Bitmap, Integer> call(final MediaStoreImage mediaStoreImage) {
                        Bitmap thumb = mMediaDatabaseHelper.getThumbnail(mediaStoreImage.getImageId());
                        if (thumb != null) {
                            // Rotation is cached on the model after the first lookup, so later
                            // binds of the same image skip getImageRotation.
                            if (mediaStoreImage.isSetThumbRotation()) {
                                return new Pair<>(thumb, mediaStoreImage.getThumbRotation());
                            }

                            int rotation = mMediaDatabaseHelper.getImageRotation(mediaStoreImage.getImageId());
                            mediaStoreImage.setThumbRotation(rotation);
                            return new Pair<>(thumb, rotation);
                        }

                        // Throwing routes a null thumbnail to the onError action rather than
                        // passing null into the rotate step.
                        throw new RuntimeException("cannot retrieve thumbnail");
                    }
                })
                .map(new Func1<Pair<Bitmap, Integer>, Bitmap>() {
                    @Override
                    public Bitmap call(final Pair<Bitmap, Integer> p) {
                        Bitmap src = p.first;

                        final int rotation = p.second;
                        // Example: a 96x64 thumbnail with rotation 90 comes out as a new 64x96
                        // bitmap; with rotation 0 the source bitmap itself is returned, with no
                        // copy.
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                        }

                        return src;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap bm) {
                        holder.thumbView.setImageBitmap(bm);
                        // The full image is requested into the same view only after the thumbnail
                        // has been set, so the thumbnail is shown first.
                        loadBigImage(mediaStoreImage, holder.thumbView);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        holder.thumbView.setImageBitmap(null);
                        loadBigImage(mediaStoreImage, holder.thumbView);
                    }
                }));
    }

    /**
     * This runs asynchronously after binding, when the fragment may no longer be added; in that
     * case the Glide request is skipped.
     */
    private void loadBigImage(final MediaStoreImage mediaStoreImage, final ImageView imageView) {
        if (!mFragment.isAdded()) {
            return;
        }

        Glide.with(mFragment)
                .load(mediaStoreImage.getImageUri())
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, final List<Object> payloads) {
        // With no payload this falls back to the full two-argument bind, which also restarts the
        // image load.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Partial update: refresh only the check state
        final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(position);
        holder.checkImageView.setChecked(mSelectedImageIds.contains(mediaStoreImage.getImageId()));
    }

    /**
     * Returns the adapter's own set, the same instance every bind reads, rather than a copy.
     */
    public Set<Long> getSelectedImageIds() {
        return mSelectedImageIds;
    }

    /**
     * Example: current {1, 2} and new {2, 3} give differences {1, 3}, so only ids 1 and 3 are
     * passed on; equal sets do nothing. The Guava result is a live view of both sets, so it is
     * copied before mSelectedImageIds is cleared.
     */
    public void setSelectedImageIds(final Set<Long> imageIds) {
        final Set<Long> differenceIds =
                new HashSet<>(Sets.symmetricDifference(imageIds, mSelectedImageIds));

        if (differenceIds.size() > 0) {
            mSelectedImageIds.clear();
            mSelectedImageIds.addAll(imageIds);

            applyDiff(differenceIds);
        }
    }

    /**
     * The diff is computed on the calling thread from the current list and the given ids, and its
     * update calls are dispatched straight to this adapter.
     */
    private void applyDiff(final Set<Long> imageIds) {
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(
                        new ImageDiffCallback(mMediaStoreImages, imageIds));
        diffResult.dispatchUpdatesTo(this);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.thumb) ImageView thumbView;
        @Bind(R.id.check) ToggleImageView checkImageView;

        /**
         * The load started by the latest bind of this holder, kept so that the next bind can
         * unsubscribe it.
         */
        Subscription subscription;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.check)
        void onImageCheck() {
            // The adapter position indexes the list; there is none while updates are pending.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(pos);
            long imageId = mediaStoreImage.getImageId();

            // Multi-select toggles only the tapped id; notifyItemChanged passes the position as a
            // payload, so the rebind takes the payload path and redraws only the check, with no
            // image reload.
            if (mMultiSelect) {
                if (mSelectedImageIds.contains(imageId)) {
                    mSelectedImageIds.remove(imageId);
                } else {
                    mSelectedImageIds.add(imageId);
                }

                notifyItemChanged(pos, pos);
            } else {
                // Single select: imageIds starts as the old selection so the old row gets
                // unchecked. Example: with {5} selected, tapping 7 leaves {7} and diffs {5, 7};
                // tapping 5 again clears the selection and diffs {5}.
                Set<Long> imageIds = new HashSet<>(mSelectedImageIds);
                if (mSelectedImageIds.contains(imageId)) {
                    mSelectedImageIds.clear();
                } else {
                    mSelectedImageIds.clear();
                    mSelectedImageIds.add(imageId);
                    imageIds.add(imageId);
                }
                applyDiff(imageIds);
            }
            // Posted in both modes after the selection is updated, passing the adapter's own set.
            EventBus.getDefault().post(ImageEvent.upadateSelect(mSelectedImageIds));
        }

        @OnClick(R.id.thumb)
        void onImageClick() {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(pos);
            if (mCallbacks != null) {
                mCallbacks.showBigImage(mediaStoreImage);
            }
        }

        public void setSubscription(final Subscription subscription) {
            this.subscription = subscription;
        }

        public Subscription getSubscription() {
            return subscription;
        }
    }
}
