/*
 * Supplies sticker images to Glide as InputStreams. For each EmojiModel, getResourceFetcher
 * optionally reuses a cached model and passes it to an EmojiFetcher. The fetcher blocks on
 * AccountManager.fetchSticker to obtain the stream. Glide then reads that stream, calls cleanup to
 * close it, and uses getId (sticker id joined with type) to identify the data.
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

public class EmojiLoader implements StreamModelLoader<EmojiLoader.EmojiModel> {

    private final AccountManager mAccountManager;
    private final ModelCache<EmojiModel, EmojiModel> mModelCache;

    public EmojiLoader(AccountManager accountManager) {
        this(accountManager, null);
    }

    public EmojiLoader(AccountManager accountManager,
                       ModelCache<EmojiModel, EmojiModel> mModelCache) {
        mAccountManager = accountManager;
        this.mModelCache = mModelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(EmojiModel model, int width, int height) {
        EmojiModel resultModel = model;
        // Without a cache, or for a null model, the model passes through unchanged. Otherwise a
        // cached model is reused, and on a miss the model is stored as its own value so later
        // requests for an equal key share it.
        if (mModelCache != null && model != null) {
            resultModel = mModelCache.get(model, 0, 0);
            if (resultModel == null) {
                mModelCache.put(model, 0, 0, model);
                resultModel = model;
            }
        }
        return new EmojiFetcher(mAccountManager ,resultModel);
    }

    class EmojiFetcher implements DataFetcher<InputStream> {

        private final String TAG = EmojiFetcher.class.getSimpleName();

        private final EmojiModel mModel;
        private final AccountManager mAccountManager;
        private Subscription mSubscription;
        private InputStream mInputStream;
        private volatile boolean mIsCanceled;

        public EmojiFetcher(AccountManager accountManager, EmojiModel emojiModel) {
            mAccountManager = accountManager;
            mModel = emojiModel;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            InputStream retVal = null;
            // The cancel flag is checked only once, before the fetch starts. A cancelled load
            // returns null without calling the account manager.
            if (!mIsCanceled) {
                final int stickerId = mModel.stickerId;
                final String type = mModel.type;
                // Blocks the Glide worker thread until the observable emits. An empty observable
                // gives null rather than an exception. The stream is kept in a field so cleanup
                // can close it.
                mInputStream = mAccountManager.fetchSticker(stickerId, type)
                        .toBlocking().firstOrDefault(null);
                retVal = mInputStream;
            }
            return retVal;
        }

        @Override
        public void cleanup() {
            // This will get called after the data has been read into a BitMap.
            // We can safely close our InputStream now.
            IOUtils.closeSilently(mInputStream);
            mInputStream = null;
        }

        @Override
        public String getId() {
            // The id is the number and the type joined with no separator, so sticker 12 with type
            // "png" gives "12png".
            return Integer.toString(mModel.stickerId) + mModel.type;
        }

        @Override
        public void cancel() {
            mIsCanceled = true;
            if(mSubscription != null) {
                mSubscription.unsubscribe();
            }
        }
    }

    /**
     * Names a sticker by its numeric id and type string. Both values are passed to fetchSticker
     * and joined to form the fetcher id.
     */
    public static class EmojiModel {
        int stickerId;
        String type;

        public EmojiModel(int stickerId, String type) {
            this.stickerId = stickerId;
            this.type = type;
        }
    }

}
