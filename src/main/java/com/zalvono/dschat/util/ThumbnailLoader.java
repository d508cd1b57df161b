/*
 * Glide stream model loader that turns a post id and thumbnail type into an InputStream.
 * getResourceFetcher builds one ThumbnailFetcher per request. Glide then calls loadData on a
 * worker thread, which blocks on the account manager's thumbnail observable and keeps the stream
 * so that cleanup can close it after decoding.
 */
package com.zalvono.dschat.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.sylib.util.IOUtils;

import java.io.InputStream;

import rx.Subscription;

public class ThumbnailLoader implements StreamModelLoader<ThumbnailLoader.ThumbnailModel> {
    private final AccountManager mAccountManager;
    private final ModelCache<ThumbnailModel, ThumbnailModel> mModelCache;

    public ThumbnailLoader(AccountManager accountManager) {
        // The public constructor leaves the model cache null, so getResourceFetcher passes the
        // given model straight to the fetcher.
        this(accountManager, null);
    }

    private ThumbnailLoader(AccountManager accountManager, ModelCache<ThumbnailModel, ThumbnailModel> modelCache) {
        mAccountManager = accountManager;
        mModelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ThumbnailModel model, int width, int height) {
        ThumbnailModel thumbnail = model;
        if (mModelCache != null) {
            ThumbnailModel cached = mModelCache.get(model, 0, 0);
            if (thumbnail == null) {
                mModelCache.put(cached, 0, 0, cached);
                thumbnail = cached;
            }
        }

        return new ThumbnailFetcher(mAccountManager, thumbnail);
    }

    private class ThumbnailFetcher implements DataFetcher<InputStream> {
        private final String TAG = ThumbnailFetcher.class.getSimpleName();
        private final AccountManager mAccountManager;
        private final ThumbnailModel mModel;

        private Subscription mSubscription;
        private InputStream mInputStream;
        private volatile boolean mIsCanceled;

        ThumbnailFetcher(AccountManager accountManager, ThumbnailModel model) {
            mAccountManager = accountManager;
            mModel = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The cancel flag is checked only here, before the fetch starts, and a cancel that
            // arrives after this check does not interrupt the blocking wait.
            if (!mIsCanceled) {
                long postId = mModel.postId;
                String type = mModel.type;
                // Blocks until the observable emits its first stream, and returns null if it
                // completes without emitting one.
                mInputStream = mAccountManager.fetchThumbnail(postId, type).toBlocking().firstOrDefault(null);
                return mInputStream;
            }
            return null;
        }

        @Override
        public void cleanup() {
            // The field is cleared so that a repeated cleanup has nothing left to close.
            IOUtils.closeSilently(mInputStream);
            mInputStream = null;
        }

        @Override
        public String getId() {
            // Glide keys its caches on this plain concatenation, so post 42 with type "small"
            // gives "42small".
            return Long.toString(mModel.postId) + mModel.type;
        }

        @Override
        public void cancel() {
            // The flag is volatile because Glide may cancel from a different thread than the one
            // running loadData.
            mIsCanceled = true;
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }
        }
    }

    public static class ThumbnailModel {
        long postId;
        String type;

        public ThumbnailModel (long postId, String type) {
            this.postId = postId;
            this.type = type;
        }
    }
}
