/*
 * Backs a RecyclerView of MediaStore thumbnails with check toggles. Each bind loads the thumbnail
 * and its rotation on a scheduler, rotates it, shows it on the main thread and then asks Glide for
 * the full image. The item list and the set of selected image ids are shared by binding, the two
 * click handlers and setSelectedImageIds; selection changes reach the rows either as payload-only
 * notifies or through a DiffUtil pass over ImageDiffCallback. Every load is recorded both on its
 * ViewHolder and in mSubscriptions, so a rebind cancels one holder's load and detachView() cancels
 * all of them.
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

public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder> {

    private static final String TAG = "ImagePreviewAdapter";

    public interface Callbacks {
        void showBigImage(final MediaStoreImage mediaStoreImage);
    }

    private Callbacks mCallbacks;

    private MediaDatabaseHelper mMediaDatabaseHelper;

    private Fragment mFragment;
    private Scheduler mScheduler;
    /**
     * Backing list; adapter positions index directly into it.
     */
    private List<MediaStoreImage> mMediaStoreImages;
    /**
     * Checked image ids, keyed by id rather than position; every bind reads it for the check
     * state.
     */
    private Set<Long> mSelectedImageIds;
    /**
     * Load subscriptions started by onBindViewHolder; a rebind removes its holder's old entry, and
     * detachView() unsubscribes whatever is listed.
     */
    private List<Subscription> mSubscriptions;
    /**
     * Chooses between toggling one id per tap and keeping at most one id selected.
     */
    private boolean mMultiSelect;

    @Inject
    public ImagePreviewAdapter(final Fragment fragment,
                               final MediaDatabaseHelper mediaDatabaseHelper) {
        mFragment = fragment;
        mMediaDatabaseHelper = mediaDatabaseHelper;
        // Thumbnail reading and rotation are subscribed on this scheduler; results are moved to
        // the main thread before touching views.
        mScheduler = MySchedulers.FixSizeEventLoopScheduler();
        mMediaStoreImages = new ArrayList<>();
        mSelectedImageIds = new HashSet<>();
        mSubscriptions = new ArrayList<>();
    }

    public void bind(final Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setMultiSelect(final boolean multiSelect) {
        mMultiSelect = multiSelect;
    }

    public void clear() {
        mMediaStoreImages.clear();
        notifyDataSetChanged();
    }

    /**
     * The collection is read into a list when subscribe runs; the append and notify are delivered
     * on the main thread whatever thread calls this.
     */
    public void addAll(final Collection<MediaStoreImage> mediaStoreImages) {
        Observable.from(mediaStoreImages)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaStoreImage>>() {
                    @Override
                    public void call(final List<MediaStoreImage> mediaStoreImages) {
                        mMediaStoreImages.addAll(mediaStoreImages);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Call when the owning view is torn down, so that pending thumbnail results stop reaching
     * views; entries are unsubscribed but stay in the list.
     */
    public void detachView() {
        for (Subscription subscription : mSubscriptions) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMediaStoreImages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_store_thumb, parent, /* attachToRoot= */false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(position);

        holder.checkImageView.setChecked(mSelectedImageIds.contains(mediaStoreImage.getImageId()));

        // The holder's previous load is cancelled so its bitmap cannot land in a view that now
        // shows another item, and removed from mSubscriptions so the list does not grow by one
        // entry per rebind.
        if (holder.getSubscription() != null) {
            holder.getSubscription().unsubscribe();
            mSubscriptions.remove(holder.getSubscription());
        }

        // The same pipeline as the grid: read the thumbnail and its rotation, rotate, then on the
        // main thread show it and start the full-size load. A null thumbnail goes to the error
        // action, which empties the view but still starts the full-size load.
        Subscription subscription =
        Observable.just(mediaStoreImage)
                .subscribeOn(mScheduler)
                .map(new Func1<MediaStoreImage, Pair<Bitmap, Integer>>() {
                    @Override
                    public Pair<Bitmap, Integer> call(final MediaStoreImage mediaStoreImage) {
                        Bitmap thumb = mMediaDatabaseHelper.getThumbnail(mediaStoreImage.getImageId());
                        if (thumb != null) {
                            // The rotation is cached on the model after the first lookup, so
                            // rebinding the same image skips getImageRotation.
                            if (mediaStoreImage.isSetThumbRotation()) {
                                return new Pair<>(thumb, mediaStoreImage.getThumbRotation());
                            }

                            int rotation = mMediaDatabaseHelper.getImageRotation(mediaStoreImage.getImageId());
                            mediaStoreImage.setThumbRotation(rotation);
                            return new Pair<>(thumb, rotation);
                        }

                        // Sends a null thumbnail to the onError action instead of into the rotate
                        // step.
                        throw new RuntimeException("cannot retrieve thumbnail");
                    }
                })
                .map(new Func1<Pair<Bitmap, Integer>, Bitmap>() {
                    @Override
                    public Bitmap call(final Pair<Bitmap, Integer> p) {
                        Bitmap src = p.first;

                        final int rotation = p.second;
                        // Example: rotation 270 turns a 96x64 thumbnail into a new 64x96 bitmap;
                        // with rotation 0 the source is returned as is.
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
                        loadBigImage(mediaStoreImage, holder.thumbView);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        holder.thumbView.setImageBitmap(null);
                        loadBigImage(mediaStoreImage, holder.thumbView);
                    }
                });

        // Recorded in two places: on the holder for its next rebind, and in the list for
        // detachView().
        holder.setSubscription(subscription);
        mSubscriptions.add(subscription);
    }

    private void loadBigImage(final MediaStoreImage mediaStoreImage, final ImageView imageView) {

        // This runs asynchronously after binding, so the fragment may have lost its activity by
        // then; the request is skipped in that case.
        if (mFragment != null &&  mFragment.getActivity() != null) {
            Glide.with(mFragment)
                    .load(mediaStoreImage.getImageUri())
                    .fitCenter()
                    .dontAnimate()
                    .into(imageView);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, final List<Object> payloads) {
        // No payload means a full bind through the two-argument method, which restarts the image
        // load.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Partial update: refresh only the check state
        final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(position);
        holder.checkImageView.setChecked(mSelectedImageIds.contains(mediaStoreImage.getImageId()));
    }

    /**
     * True when at least one image id is checked.
     */
    public boolean hasItemSelected() {
        return !mSelectedImageIds.isEmpty();
    }

    /**
     * Returns the adapter's own set, the same instance binding reads, not a copy.
     */
    public Set<Long> getSelectedImageIds() {
        return mSelectedImageIds;
    }

    /**
     * Example: current {1, 2} and new {2, 3} give {1, 3}; only those ids go to applyDiff, and
     * equal sets do nothing. The Guava difference is a live view, so it is copied before the clear
     * below changes one of its sets.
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
     * Computes the diff on the calling thread from the current list and the changed ids, then
     * dispatches the notify calls to this adapter.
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
         * The load from this holder's latest bind, unsubscribed on the next one.
         */
        Subscription subscription;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.check)
        public void onImageCheck() {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(pos);
            long imageId = mediaStoreImage.getImageId();

            // Toggles only the tapped id; the position is sent as a payload, so onBindViewHolder
            // redraws just the check state.
            if (mMultiSelect) {
                if (mSelectedImageIds.contains(imageId)) {
                    mSelectedImageIds.remove(imageId);
                } else {
                    mSelectedImageIds.add(imageId);
                }

                notifyItemChanged(pos, pos);
            } else {
                // imageIds keeps the old selection so its rows are refreshed too. Example: {5}
                // selected, tap 7 leaves {7} and diffs {5, 7}; tapping 5 again clears the
                // selection and diffs {5}.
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
            // Posted after every tap that reaches here, in either mode, passing the adapter's own
            // set.
            EventBus.getDefault().post(ImageEvent.upadateSelect(mSelectedImageIds));
        }

        @OnClick(R.id.thumb)
        public void onImageClick() {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            final MediaStoreImage mediaStoreImage = mMediaStoreImages.get(pos);
            // Taps made before bind() are ignored.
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
