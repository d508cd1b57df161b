/*
 * Serves Glide image loads keyed by a post id and a URL. getResourceFetcher can dedupe the model
 * through an optional ModelCache and then returns an OGFetcher. Glide calls loadData, which blocks
 * on AccountManager.fetchOG for the first emitted stream; cleanup then closes that stream. getId
 * gives Glide the URL as its cache key.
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

public class OGLoader implements StreamModelLoader<OGLoader.OGModel> {
    private final AccountManager mAccountManager;
    /**
     * Null when built with the one-argument constructor, and then no model dedupe happens.
     */
    private final ModelCache<OGModel, OGModel> mModelCache;

    public OGLoader(AccountManager accountManager) {
        this(accountManager, null);
    }

    public OGLoader(AccountManager accountManager, ModelCache<OGModel, OGModel> modelCache) {
        mAccountManager = accountManager;
        mModelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(OGModel model, int width, int height) {
        OGModel retModel = model;
        if (mModelCache != null) {
            // Width and height are ignored and the cache is keyed at 0,0, so every requested size
            // maps to the same entry; the first model stored for an equal key is reused.
            OGModel cachedModel = mModelCache.get(model, 0, 0);
            if (cachedModel == null) {
                mModelCache.put(model, 0, 0, model);
            } else {
                retModel = cachedModel;
            }
        }
        return new OGFetcher(mAccountManager, retModel);
    }

    class OGFetcher implements DataFetcher<InputStream> {
        private final String TAG = OGFetcher.class.getSimpleName();
        private final AccountManager mAccountManager;
        private final OGModel mModel;
        private InputStream mInputStream;
        private Subscription mSubscription;
        /**
         * Volatile because cancel can run on a different thread from loadData.
         */
        private volatile boolean mIsCanceled;

        public OGFetcher(AccountManager accountManager, OGModel model) {
            mAccountManager = accountManager;
            mModel = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            InputStream stream = null;
            // A cancel before loading returns null without making a request.
            if (!mIsCanceled) {
                final long postId = mModel.postId;
                final String url = mModel.url;
                // Blocks the calling thread until the observable emits; an empty completion yields
                // null. The stream is kept in the field so cleanup can close it.
                mInputStream = mAccountManager.fetchOG(postId, url).toBlocking().firstOrDefault(null);
                stream = mInputStream;
            }
            return stream;
        }

        @Override
        public void cleanup() {
            IOUtils.closeSilently(mInputStream);
            // Clearing the field drops the reference to the finished stream.
            mInputStream = null;
        }

        @Override
        public String getId() {
            // postId is not part of the key, so one URL seen in two posts shares a cache entry.
            return mModel.url;
        }

        @Override
        public void cancel() {
            mIsCanceled = true;
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }
        }
    }

    /**
     * Plain holder; its package-private fields are read directly by OGFetcher.
     */
    public static class OGModel {
        long postId;
        String url;

        public OGModel(long postId, String url) {
            this.postId = postId;
            this.url = url;
        }
    }
}
