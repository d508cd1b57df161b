/*
 * Glide stream loader that turns an AvatarModel (a user plus a type string) into an avatar
 * InputStream obtained from AccountManager. For each request, getResourceFetcher creates an
 * AvatarFetcher. Its loadData checks the user, then blocks on the fetchAvatar observable and keeps
 * the stream. cleanup closes that stream, and getId supplies the cache key built from the same
 * user fields.
 */
package com.zalvono.dschat.util;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.UserDisabledException;
import com.zalvono.dschat.data.model.User;
import com.zalvono.sylib.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import rx.Subscription;

public class AvatarLoader implements StreamModelLoader<AvatarLoader.AvatarModel> {
    private final AccountManager mAccountManager;

    public AvatarLoader(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(AvatarModel model, int width, int height) {
        // Each request gets its own fetcher, so cancel flags and streams are never shared between
        // loads.
        return new AvatarFetcher(mAccountManager, model);
    }

    /**
     * The type is passed to fetchAvatar and also forms part of the cache key.
     */
    public static class AvatarModel {
        User user;
        String type;

        public AvatarModel(User user, String type) {
            this.user = user;
            this.type = type;
        }
    }

    private class AvatarFetcher implements DataFetcher<InputStream> {
        private final String TAG = AvatarFetcher.class.getSimpleName();
        private final AccountManager mAccountManager;
        private final AvatarModel mModel;
        private Subscription mSubscription;
        private InputStream mInputStream;
        /**
         * Volatile because cancel may run on a different thread than loadData.
         */
        private volatile boolean mIsCanceled;

        public AvatarFetcher(AccountManager accountManager, AvatarModel model) {
            mAccountManager = accountManager;
            mModel = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            InputStream result = null;
            // A fetcher cancelled before loading returns null and does no fetch.
            if (!mIsCanceled) {
                User user = mModel.user;
                String type = mModel.type;
                int userId = user.userId();
                long version = user.avatarVersion();

                // Disabled users fail before any network work.
                if (user.isDisabled()) {
                    throw new UserDisabledException(user);
                }
                // A bot needs a nonzero appId or version: appId 5 with version 0 passes, while
                // appId 0 with version 0 throws.
                if (TextUtils.equals(user.type(), "bot") && user.appId() == 0 && version == 0) {
                    throw new IOException("invalid bot version: " + version);
                }

                if (TextUtils.equals(user.type(), "human") && user.avatarVersion() <= 0) {
                    throw new IOException("invalid human version: " + version);
                }

                // Blocks until the first emission, and an empty observable yields null; the stream
                // is kept so cleanup can close it.
                mInputStream = mAccountManager
                        .fetchAvatar(userId, type, version)
                        .toBlocking()
                        .firstOrDefault(null);
                result = mInputStream;
            }
            return result;
        }

        @Override
        public void cleanup() {
            IOUtils.closeSilently(mInputStream);
            mInputStream = null;
        }

        /**
         * Cache key, for example "12:0:3:S". A new avatar version gives a new key, so a stale avatar
         * is not served from cache, and each type (size) has its own key.
         */
        @Override
        public String getId() {
            User user = mModel.user;
            return user.userId() + ":" + user.appId() + ":" + user.avatarVersion() + ":" + mModel.type;
        }

        @Override
        public void cancel() {
            // The flag is set first so a loadData that has not yet started returns null.
            mIsCanceled = true;
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }
        }
    }
}
