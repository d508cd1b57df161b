/*
 * Serves Glide sticker image loads, looked up either by numeric id or by name plus a size string.
 * getResourceFetcher can dedupe the model through an optional ModelCache and returns a
 * StickerFetcher. In loadData the fetcher picks the AccountManager.fetchSticker overload from the
 * model's type and blocks for its first stream. cleanup closes that stream, and getId builds
 * Glide's cache key from the same fields.
 */
package com.zalvono.dschat.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.sylib.util.IOUtils;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;

public class StickerLoader implements StreamModelLoader<StickerLoader.StickerModel> {
    private final AccountManager mAccountManager;
    /**
     * Null with the one-argument constructor, and then models are used as passed.
     */
    private final ModelCache<StickerModel, StickerModel> mModelCache;

    public StickerLoader(AccountManager accountManager) {
        this(accountManager, null);
    }

    public StickerLoader(AccountManager accountManager, ModelCache<StickerModel, StickerModel> modelCache) {
        mAccountManager = accountManager;
        mModelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(StickerModel model, int width, int height) {
        StickerModel retModel = model;
        if (mModelCache != null) {
            // Lookups use fixed 0,0 dimensions, so the requested width and height never split
            // entries; a cached equal model replaces the one passed in.
            StickerModel cachedModel = mModelCache.get(model, 0, 0);
            if (cachedModel == null) {
                mModelCache.put(model, 0, 0, model);
            } else {
                retModel = cachedModel;
            }
        }
        return new StickerFetcher(mAccountManager, retModel);
    }

    class StickerFetcher implements DataFetcher<InputStream> {
        private final String TAG = StickerFetcher.class.getSimpleName();
        private final AccountManager mAccountManager;
        private final StickerModel mModel;
        private InputStream mInputStream;
        private Subscription mSubscription;
        /**
         * Volatile so a cancel on another thread is seen by loadData.
         */
        private volatile boolean mIsCanceled;

        public StickerFetcher(AccountManager accountManager, StickerModel model) {
            mAccountManager = accountManager;
            mModel = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            InputStream stream = null;
            // If cancelled first, no request is made and null is returned.
            if (!mIsCanceled) {
                final int type = mModel.type;
                final int stickerId = mModel.stickerId;
                final String name = mModel.name;
                final String size = mModel.size;
                switch (type) {
                    case StickerModel.BY_NAME:
                        // Takes the text between the first pair of colons with no whitespace
                        // inside, so ":smile:" becomes "smile". Without such a pair, as in "smile"
                        // or ":a b:", the whole name is sent.
                        Pattern pattern = Pattern.compile(":(\\S+?):");
                        Matcher matcher = pattern.matcher(name);
                        String stickerName = name;
                        if (matcher.find()) {
                            stickerName = matcher.group(1);
                        }
                        // Blocks until the first emission; an empty result leaves both the field
                        // and the return value null.
                        mInputStream = mAccountManager.fetchSticker(stickerName, size).toBlocking().firstOrDefault(null);
                        stream = mInputStream;
                        break;
                    case StickerModel.BY_ID:
                    // Any type value other than BY_NAME is fetched by id.
                    default:
                        mInputStream = mAccountManager.fetchSticker(stickerId, size).toBlocking().firstOrDefault(null);
                        stream = mInputStream;
                }
            }
            return stream;
        }

        @Override
        public void cleanup() {
            IOUtils.closeSilently(mInputStream);
            // Clearing the field drops the reference to the closed stream.
            mInputStream = null;
        }

        /**
         * Cache key for Glide: the raw name with colons kept, or the id as text, followed by the
         * size, so one sticker at two sizes gets two keys.
         */
        @Override
        public String getId() {
            switch (mModel.type) {
                case StickerModel.BY_NAME:
                    return mModel.name + "|" + mModel.size;
                case StickerModel.BY_ID:
                default:
                    return Integer.toString(mModel.stickerId) + "|" + mModel.size;
            }
        }

        @Override
        public void cancel() {
            mIsCanceled = true;
            if (mSubscription != null) {
                // Only acts when a subscription is present.
                mSubscription.unsubscribe();
            }
        }
    }

    public static class StickerModel {
        /**
         * Type tags set by the constructors: BY_ID leaves name null, and BY_NAME leaves stickerId
         * at 0.
         */
        static final int BY_ID = 0;
        static final int BY_NAME = 1;
        int type;
        int stickerId;
        String name;
        String size;

        public StickerModel(int stickerId, String size) {
            this.stickerId = stickerId;
            this.size = size;
            this.type = BY_ID;
        }

        /**
         * The name may carry surrounding colons; loadData strips them and getId keeps them.
         */
        public StickerModel(String stickerName, String size) {
            this.name = stickerName;
            this.size = size;
            this.type = BY_NAME;
        }
    }
}
