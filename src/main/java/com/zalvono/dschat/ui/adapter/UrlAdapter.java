/*
 * Renders link previews for one post as list rows: title, domain, optional description, favicon
 * and preview image, plus a starter view that can be hidden. Each row's preview width comes from
 * the parent's width, so getView sizes the row at once, or through a one-shot pre-draw listener
 * when the parent has no width yet. setupLayoutSize works out the widths, setupImageSize picks
 * image dimensions by aspect ratio for large thumbs, and loadImage fetches through Glide with
 * OGLoader, keyed by the post id. Two view types keep large- and small-thumb layouts from being
 * recycled into each other.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.util.OGLoader;
import com.zalvono.dschat.util.UrlUtil;

public class UrlAdapter extends ArrayAdapter<Url> {
    /**
     * Values 0 and 1 fall within the 2 returned by getViewTypeCount.
     */
    private static final int VIEW_TYPE_LARGE_THUMB = 0;
    private static final int VIEW_TYPE_SMALL_THUMB = 1;

    private AccountManager mAccountManager;
    private RequestManager mRequestManager;
    /**
     * Sent with every image and favicon URL in each OGModel.
     */
    private long mPostId;
    private boolean mHideStarter;
    /**
     * When set, every row uses the small-thumb layout.
     */
    private boolean mForceSmallThumb;

    public UrlAdapter(Context context,
                      AccountManager accountManager,
                      RequestManager requestManager,
                      long postId,
                      boolean hideStarter,
                      boolean forceSmallThumb) {
        // The resource id is 0 because getView inflates its own layouts.
        super(context, 0);
        mAccountManager = accountManager;
        mRequestManager = requestManager;
        mPostId = postId;
        mHideStarter = hideStarter;
        mForceSmallThumb = forceSmallThumb;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Url url = getItem(position);
        if (url != null) {
            return hasLargeThumb(url) ? VIEW_TYPE_LARGE_THUMB : VIEW_TYPE_SMALL_THUMB;
        }

        // A null item falls back to the base type, which is 0.
        return super.getItemViewType(position);
    }

    private boolean hasLargeThumb(Url url) {
        // Both sides must exceed 64 and small thumbs must not be forced; e.g. 100×50 is small
        // because 50 ≤ 64, and unknown 0×0 sizes are small.
        return url.imageHeight() > 64 && url.imageWidth() > 64 && !mForceSmallThumb;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull final ViewGroup parent) {
        final int viewType = getItemViewType(position);
        final Url url = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == VIEW_TYPE_SMALL_THUMB) {
                convertView = inflater.inflate(R.layout.item_url_small_thumb, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_url_large_thumb, parent, false);
            }

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (parent.getWidth() == 0) {
            // Parent is not measured yet; size the layout right before it is drawn
            parent.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        setupLayoutSize(viewHolder, url, parent, viewType);

                        // The listener removes itself after the first call, so sizing runs once;
                        // returning true lets the frame draw.
                        parent.getViewTreeObserver().removeOnPreDrawListener(this);

                        return true;
                    }
                });
        } else {
            setupLayoutSize(viewHolder, url, parent, viewType);
        }

        // Falls back to the raw URL when there is no title.
        String title = !TextUtils.isEmpty(url.title()) ? url.title() : url.url();
        viewHolder.titleView.setText(title);

        viewHolder.urlView.setText(UrlUtil.getDomainFromUrl(url.url()));

        // Visibility is set on both branches because rows are recycled.
        if (!TextUtils.isEmpty(url.description())) {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setText(url.description());
        } else {
            viewHolder.descriptionView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(url.favIcon())) {
            viewHolder.favImageView.setVisibility(View.VISIBLE);
            OGLoader.OGModel model = new OGLoader.OGModel(mPostId, url.favIcon());
            // DiskCacheStrategy.SOURCE keeps the original download on disk.
            mRequestManager.using(new OGLoader(mAccountManager))
                .from(OGLoader.OGModel.class)
                .load(model)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.favImageView);
        } else {
            viewHolder.favImageView.setVisibility(View.GONE);
        }

        // Set every time for the same reason as the visibility fields above.
        viewHolder.starterView.setVisibility(!mHideStarter ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private void setupLayoutSize(ViewHolder viewHolder, Url url, View parent, int viewType) {
        Resources resources = getContext().getResources();
        // E.g. a parent of 1080px, starter width 100 and margin 20 give ogWidth 960; with a
        // padding of 16 the image width is 928.
        int ogWidth = parent.getWidth() - resources.getDimensionPixelOffset(R.dimen.og_starter_width)
            - resources.getDimensionPixelOffset(R.dimen.og_starter_margin_end);
        int imageWidth = ogWidth
            - resources.getDimensionPixelOffset(R.dimen.og_layout_padding) * 2;
        setupOGLayoutSize(viewHolder, ogWidth);
        setupImageSize(viewHolder, url, imageWidth, viewType);
    }

    private void setupOGLayoutSize(ViewHolder viewHolder, int width) {
        viewHolder.ogLayout.getLayoutParams().width = width;
        viewHolder.ogLayout.requestLayout();
    }

    private void setupImageSize(ViewHolder viewHolder, Url url, int targetWidth, int viewType) {
        // Starts from the layout's current params. Small thumbs keep them, and large thumbs keep
        // them when the URL has a zero dimension.
        int width = viewHolder.imageView.getLayoutParams().width;
        int height = viewHolder.imageView.getLayoutParams().height;
        if (viewType == VIEW_TYPE_LARGE_THUMB) {
            if (url.imageWidth() != 0 && url.imageHeight() != 0) {
                // With a target of 928: a wide image is 928×556, a square one is 649×649 (0.7
                // rounded down), and a tall one is 649×811.
                if (url.imageWidth() > url.imageHeight()) {
                    height = (int) (targetWidth * 0.6);
                    width = targetWidth;
                } else if (url.imageWidth() >= url.imageHeight()) {
                    width = (int) (targetWidth * 0.7);
                    height = width;
                } else {
                    width = (int) (targetWidth * 0.7);
                    height = (int) (width * 1.25);
                }
            }

            viewHolder.imageView.getLayoutParams().width = width;
            viewHolder.imageView.getLayoutParams().height = height;
            viewHolder.imageView.requestLayout();
        }

        // match_parent and wrap_content are negative params, so loadImage then leaves sizing to
        // Glide.
        loadImage(viewHolder, url, width, height);
    }

    private void loadImage(ViewHolder viewHolder, Url url, int width, int height) {
        OGLoader.OGModel model = new OGLoader.OGModel(mPostId, url.image());
        // The same drawable serves as placeholder and error image, so a failed load looks like a
        // pending one.
        DrawableRequestBuilder builder = mRequestManager.using(new OGLoader(mAccountManager))
            .from(OGLoader.OGModel.class)
            .load(model)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .placeholder(R.drawable.loading_url)
            .error(R.drawable.loading_url)
            .fitCenter();
        // A size is forced only when both sides are positive.
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }

        builder.into(viewHolder.imageView);
    }

    class ViewHolder {
        @Bind(R.id.og_layout) View ogLayout;
        @Bind(R.id.title) TextView titleView;
        @Bind(R.id.url) TextView urlView;
        @Bind(R.id.description) TextView descriptionView;
        @Bind(R.id.fav_icon) ImageView favImageView;
        @Bind(R.id.image) ImageView imageView;
        @Bind(R.id.starter) View starterView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
