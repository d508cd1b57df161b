/*
 * Wraps the chat server's web APIs for per-account work and exposes each call as an RxJava
 * Observable: the file cache, channel and user preferences, snooze, admin settings, ACLs, guest
 * lookup, key exchange and reminders. Every method first asks ApiManager for the API descriptor.
 * If the server does not offer that API, the method returns an ApiException with code 102.
 * Otherwise it picks a version from the descriptor's maxVersion and calls WebApiService on the
 * descriptor's path. Each response passes through VoUtil.validate, and the useful data is mapped
 * out and often saved to PreferencesHelper or DatabaseHelper. Server times are converted to and
 * from local times using the stored time difference.
 */
package com.zalvono.dschat.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.HttpsRequiredException;
import com.zalvono.dschat.data.key.KeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.remote.api.ChatPost;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.GuestAccountVo;
import com.zalvono.dschat.data.vo.SasKeyExchangeVo;
import com.zalvono.dschat.data.vo.chat.AclRuleVo;
import com.zalvono.dschat.data.vo.chat.AclVo;
import com.zalvono.dschat.data.vo.chat.AdminSettingVo;
import com.zalvono.dschat.data.vo.chat.ChannelPreferenceVo;
import com.zalvono.dschat.data.vo.chat.ChannelViewVo;
import com.zalvono.dschat.data.vo.chat.ListEditableVo;
import com.zalvono.dschat.data.vo.chat.PreferenceVo;
import com.zalvono.dschat.data.vo.chat.PreferencesVo;
import com.zalvono.dschat.data.vo.chat.SasEncryptVo;
import com.zalvono.dschat.data.vo.chat.SettingVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.service.MySnsFlowHelper;
import com.zalvono.dschat.util.DownloadCache;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.syapi.sns.SnsException;
import com.zalvono.sylib.syapi.sns.SnsPairInstance;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import syno.chat.admin.Setting;
import syno.chat.channel.Preference;

/**
 * Scoped to the logged-in user by the injection graph, so the helpers below belong to that user's
 * session.
 */
@UserScope
public class AccountManager {

  private static final String TAG;

  /**
   * Used only to ask the App whether it is in the foreground before marking a channel viewed.
   */
  private Context context;

  /**
   * Supplies API descriptors (path, maxVersion, requestFormat) and reports whether the server
   * supports a feature; a null lookup means the API is unavailable.
   */
  private ApiManager apiManager;
  private PreferencesHelper preferencesHelper;
  private WebApiService webApiService;
  private DatabaseHelper databaseHelper;
  private MySnsFlowHelper snsFlowHelper;
  private DownloadCache downloadCache;
  /**
   * Encodes string and list parameters as JSON text before they go into requests, and decodes the
   * decrypted key payload.
   */
  private Gson gson;

  /**
   * Query file from DownloadCache without download
   */
  public Observable<InputStream> queryFileFromCache(long postId, String path) {
    // Builds the same URL that storeFileToCache uses and reads the disk cache with it, so no
    // network request is made.
    Api api = apiManager.get("SYNO.Chat.Post.File");
    if (api == null) {
      return Observable.error(
          new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
    }

    // Blocks the calling thread on the local database to decide between the image and non-image
    // variants; a missing post or no emission falls back to false.
    boolean isImage = databaseHelper.queryPost(postId)
        .map(new Func1<Post, Boolean>() {
          @Override
          public Boolean call(Post post) {
            if (post == null) {
              Log.e(TAG, "queryFileFromCache post is null", null);
              return false;
            }
            FileProp file = post.file();
            return file != null && file.isImage();
          }
        })
        .toBlocking()
        .firstOrDefault(false);

    // This URL is the cache key, so it must stay identical to the one built in storeFileToCache;
    // any change to the parameters or their order would make stored files unreachable.
    HttpUrl.Builder builder = preferencesHelper.getBaseUrl().newBuilder()
        .addPathSegments("webapi/" + api.path)
        .addQueryParameter("api", "SYNO.Chat.Post.File")
        .addQueryParameter("method", isImage ? "thumbnail" : "get")
        .addQueryParameter("version", Integer.toString(1))
        .addQueryParameter("post_id", Long.toString(postId));
    // The type parameter is JSON-encoded, so a path of large becomes the quoted text "large"; it
    // is only added for images, so non-image posts share a single key per post id.
    if (isImage && !TextUtils.isEmpty(path)) {
      builder.addQueryParameter("type", gson.toJson(path));
    }
    String url = builder.build().toString();

    // Emits whatever the disk cache returns for the key; the result is not checked here.
    return Observable.just(downloadCache.getInputStreamFromDiskCache(url));
  }

  /**
   * Registers a local file under the download URL key for this post, so a later queryFileFromCache
   * with the same postId and path can find it.
   */
  public Observable<File> storeFileToCache(long postId, String path, File file) {
    Api api = apiManager.get("SYNO.Chat.Post.File");
    if (api == null) {
      return Observable.error(
          new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
    }

    // Decides between thumbnail and get exactly as queryFileFromCache does, so that both methods
    // produce the same cache key.
    boolean isImage = databaseHelper.queryPost(postId)
        .map(new Func1<Post, Boolean>() {
          @Override
          public Boolean call(Post post) {
            FileProp file = post.file();
            return file != null && file.isImage();
          }
        })
        .toBlocking()
        .firstOrDefault(false);

    // Must mirror the URL construction in queryFileFromCache field for field, because the
    // resulting string is the cache key.
    HttpUrl.Builder builder = preferencesHelper.getBaseUrl().newBuilder()
        .addPathSegments("webapi/" + api.path)
        .addQueryParameter("api", "SYNO.Chat.Post.File")
        .addQueryParameter("method", isImage ? "thumbnail" : "get")
        .addQueryParameter("version", Integer.toString(1))
        .addQueryParameter("post_id", Long.toString(postId));
    if (isImage && !TextUtils.isEmpty(path)) {
      builder.addQueryParameter("type", gson.toJson(path));
    }
    String url = builder.build().toString();

    // The entry is added synchronously, but writing the cache journal to disk happens in the
    // background on the io scheduler.
    downloadCache.addFileToCache(url, file);
    // The flush is fire-and-forget: the Observable returned below emits the file at once, without
    // waiting for the flush to finish.
    Observable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        downloadCache.flush();
        return null;
      }
    }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Void>() {
          @Override
          public void call(Void aVoid) {

          }
        });

    return Observable.just(file);
  }

  /**
   * Reads a channel's notification settings from the server without storing them locally.
   */
  public Observable<ChannelPreference> fetchChannelPreference(int channelId) {
    Api api = apiManager.get("SYNO.Chat.Channel.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Channel.Preference",
          102, "no api: SYNO.Chat.Channel.Preference"));
    }

    // Uses version 2 whenever the server offers it: maxVersion 1 gives 1, while 2 or 5 both give
    // 2.
    int version = api.maxVersion < 2 ? 1 : 2;
    Preference preference = new Preference.Builder()
        .channelId(channelId)
        .build("get", version, api.requestFormat);
    return
        webApiService.getChannelPreference(api.path, preference)
            .map(new Func1<ChannelPreferenceVo, ChannelPreference>() {
              @Override
              public ChannelPreference call(ChannelPreferenceVo channelPreferenceVo) {
                try {
                  // VoUtil.validate throws an unchecked ApiException for a failed response;
                  // rethrowing it inside map turns it into the Observable's error.
                  VoUtil.validate("SYNO.Chat.Channel.Preference", channelPreferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchChannelPreference() failed: ", e);
                  throw e;
                }

                ChannelPreferenceVo.PreferenceDataVo data = channelPreferenceVo.data;
                // Emits null instead of an error when the response lacks data or a preferences
                // block.
                if (data != null) {
                  ChannelPreferenceVo.NotificationPreferenceVo notification = data.preferences;
                  if (notification != null) {
                    return new ChannelPreference.Builder()
                        .notificationDesktop(notification.notificationDesktop)
                        .notificationMobile(notification.notificationMobile)
                        .notificationMute(notification.notificationMute)
                        .build();
                  }
                }
                return null;
              }
            });
  }

  /**
   * Sends only the mobile notification setting for the channel and emits the server's success
   * flag.
   */
  public Observable<Boolean> setChannelPreference(int channelId, String notificationMobile) {
    Api api = apiManager.get("SYNO.Chat.Channel.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Channel.Preference",
          102, "no api: SYNO.Chat.Channel.Preference"));
    }

    // Takes the highest version supported, capped at 3: maxVersion 5 gives 3, 2 gives 2, and 1
    // gives 1.
    int version = api.maxVersion >= 3 ? 3 : (api.maxVersion >= 2 ? 2 : 1);
    Preference preference = new Preference.Builder()
        .channelId(channelId)
        .notificationMobile(notificationMobile)
        .build("set", version, api.requestFormat);
    return webApiService.setChannelPreference(api.path, preference)
        .map(new Func1<BasicVo, Boolean>() {
          @Override
          public Boolean call(BasicVo setPreferenceVo) {
            try {
              VoUtil.validate("SYNO.Chat.Channel.Preference", setPreferenceVo);
            } catch (ApiException e) {
              Log.e(TAG, "setChannelPreference() failed: ", e);
              throw e;
            }
            return setPreferenceVo.success;
          }
        });
  }

  /**
   * Marks a channel as read up to the given post and stores the resulting last-view time locally.
   */
  public Observable<Channel> viewChannel(final int channelId, final String encLastPostId) {
    // While the app is in the background, no view call is sent and the channel is only read from
    // the local store, so backgrounding does not mark messages as read.
    if (!App.getInstance(context).isForeground()) {
      return queryChannel(channelId);
    }

    Api api = apiManager.get("SYNO.Chat.Channel");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Channel",
          102, "no api: SYNO.Chat.Channel"));
    }

    int version = api.maxVersion >= 2 ? 2 : 1;
    // The encoded last post id is sent as a JSON string, so it arrives quoted.
    return webApiService.viewChannel(api.path, "SYNO.Chat.Channel", "view",
        version, channelId, gson.toJson(encLastPostId))
        .flatMap(new Func1<ChannelViewVo, Observable<Channel>>() {
          @Override
          public Observable<Channel> call(ChannelViewVo channelViewVo) {
            try {
              VoUtil.validate("SYNO.Chat.Channel", channelViewVo);
            } catch (ApiException e) {
              Log.e(TAG, "viewChannel() failed: ", e);
              return Observable.error(e);
            }

            long serverLastViewAt;
            // Prefers the server's lastViewAt value. When that is absent or zero, it estimates
            // server time as local time plus the stored difference; for example, local 1000 with a
            // difference of 500 gives 1500.
            if (channelViewVo.data != null && channelViewVo.data.lastViewAt != 0L) {
              serverLastViewAt = channelViewVo.data.lastViewAt;
            } else {
              serverLastViewAt = System.currentTimeMillis() + preferencesHelper.getTimeDiff();
            }
            // flatMap passes through the Observable from the local update, so callers receive the
            // updated Channel rather than the raw response.
            return databaseHelper.updateLastViewAt(channelId, serverLastViewAt);
          }
        });
  }

  /**
   * Loads the server-wide chat settings and copies them into PreferencesHelper. The baseUrl
   * argument is needed only to check the HTTPS requirement.
   */
  public Observable<Boolean> fetchAdminSetting(final HttpUrl baseUrl) {
    Api api = apiManager.get("SYNO.Chat.Admin.Setting");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Admin.Setting", 102,
          "no api: SYNO.Chat.Admin.Setting"));
    }

    Setting setting = new Setting.Builder()
        .build("get", api.requestFormat);
    return
        webApiService.getAdminSetting(api.path, setting)
            .map(new Func1<AdminSettingVo, Boolean>() {
              @Override
              public Boolean call(AdminSettingVo adminSettingVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Admin.Setting", adminSettingVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchAdminSetting() failed: ", e);
                  throw e;
                }

                SettingVo data = adminSettingVo.data;
                if (data != null) {
                  // The server value is scaled by 1024 × 1024 before being stored, so 10 is saved
                  // as 10485760.
                  long fileSizeLimit = 1024 * 1024 * data.fileSizeLimit;
                  preferencesHelper.setFileSizeLimit(fileSizeLimit);

                  boolean allowEncryption = data.allowEncryption;
                  // The file size limit has already been saved at this point, but the encryption
                  // flag has not; if encryption is allowed over a non-HTTPS URL, the error leaves
                  // the previous encryption setting in place.
                  if (allowEncryption && !baseUrl.isHttps()) {
                    throw new HttpsRequiredException();
                  }
                  preferencesHelper.allowEncryption(allowEncryption);

                  String notificationType = data.defaultNotificationType;
                  // An empty notification type leaves the stored default unchanged.
                  if (!TextUtils.isEmpty(notificationType)) {
                    preferencesHelper.setDefaultNotificationType(notificationType);
                  }

                  // Read status is on only when the client's Post API supports it and the server
                  // allows it, so a permissive server is ignored on older APIs.
                  boolean allowReadStatus =
                      ChatPost.isSupportReadStatus(apiManager) && data.allowReadStatus;
                  preferencesHelper.allowReadStatus(allowReadStatus);
                }

                return adminSettingVo.success;
              }
            });
  }

  /**
   * Asks the server which post in the channel can be edited and emits that post's id; this always
   * uses version 1 of list_editable.
   */
  public Observable<Long> fetchEditable(int channelId) {
    Api api = apiManager.get("SYNO.Chat.Post");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Post", 102,
          "no api: SYNO.Chat.Post"));
    }

    return
        webApiService.listEditable(api.path, "SYNO.Chat.Post", "list_editable", 1, channelId)
            .map(new Func1<ListEditableVo, Long>() {
              @Override
              public Long call(ListEditableVo listEditableVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", listEditableVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchEditable() failed: ", e);
                  throw e;
                }
                // Assumes data is present once validation passes.
                return listEditableVo.data.postId;
              }
            });
  }

  /**
   * Does the same as fetchEditable but limits the query to one thread of the channel.
   */
  public Observable<Long> fetchThreadEditable(int channelId, long threadId) {
    Api api = apiManager.get("SYNO.Chat.Post");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Post", 102,
          "no api: SYNO.Chat.Post"));
    }

    return
        webApiService.listThreadEditable(api.path, "SYNO.Chat.Post", "list_editable", 1, channelId, threadId)
            .map(new Func1<ListEditableVo, Long>() {
              @Override
              public Long call(ListEditableVo listEditableVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", listEditableVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchEditable() failed: ", e);
                  throw e;
                }
                return listEditableVo.data.postId;
              }
            });
  }

  /**
   * Duration is a length of time; the server expects an absolute end time on its own clock.
   */
  public Observable<Long> setSnooze(long duration) {
    Api api = apiManager.get("SYNO.Chat.User.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 102,
          "no api: SYNO.Chat.User.Preference"));
    }

    // Converts to server time. For example, duration 3600000, local time 1000 and a difference of
    // 500 give 3601500 on the wire.
    final long snooze = duration + System.currentTimeMillis() + preferencesHelper.getTimeDiff();
    return
        webApiService.setUserPreference(api.path, "SYNO.Chat.User.Preference",
            "set", 1, snooze)
            .map(new Func1<BasicVo, Long>() {
              @Override
              public Long call(BasicVo preferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User.Preference", preferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "setSnooze() failed: ", e);
                  throw e;
                }
                // Emits the end time back on the local clock by removing the difference again:
                // 3601500 − 500 = 3601000.
                return snooze - preferencesHelper.getTimeDiff();
              }
            });
  }

  /**
   * Always emits 0. The real results reach the app through PreferencesHelper and SnoozeEvent posts
   * on the default EventBus.
   */
  public Observable<Long> getSnooze() {
    Api api = apiManager.get("SYNO.Chat.User.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 102,
          "no api: SYNO.Chat.User.Preference"));
    }

    // Versions 2 and above but below 3 fall back to 1, because only version 3 carries the schedule
    // fields read below.
    final int version = api.maxVersion >= 3 ? 3 : 1;
    return
        webApiService.getUserPreference(api.path, "SYNO.Chat.User.Preference",
            "get", version)
            .map(new Func1<PreferencesVo, Long>() {
              @Override
              public Long call(PreferencesVo preferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User.Preference", preferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "getSnooze() failed: ", e);
                  throw e;
                }

                PreferencesVo.DataVo data = preferenceVo.data;
                if (data != null) {
                  PreferenceVo preferences = data.preferences;
                  if (preferences != null) {
                    // A snooze of zero or less is not stored and no event is posted, so a stale
                    // local snooze stays until it is overwritten elsewhere.
                    if (preferences.snooze > 0) {
                      // Converts the server end time to the local clock before storing it, which
                      // mirrors the shift in setSnooze.
                      long snooze = preferences.snooze - preferencesHelper.getTimeDiff();
                      preferencesHelper.setSnooze(snooze);
                      EventBus.getDefault().post(SnoozeEvent.update(snooze));
                    }
                    // The schedule is updated only for version 3. The start and end values are
                    // saved only when the schedule is enabled, so turning it off keeps the old
                    // hours in preferences.
                    if (version >= 3) {
                      preferencesHelper.setScheduleSnoozeEnable(preferences.snoozeScheduleEnable);
                      if (preferences.snoozeScheduleEnable) {
                        preferencesHelper.setScheduleSnoozeStart(preferences.snoozeScheduleStart);
                        preferencesHelper.setScheduleSnoozeEnd(preferences.snoozeScheduleEnd);
                      }
                      EventBus.getDefault().post(SnoozeEvent.updateSchedule());
                    }
                  }
                }
                return 0L;
              }
            });
  }

  /**
   * Requires version 3 of the user preference API, and always sends version 3.
   */
  public Observable<Boolean> setScheduleSnooze(boolean enable, int start, int end) {
    Api api = apiManager.get("SYNO.Chat.User.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 102,
          "no api: SYNO.Chat.User.Preference"));
    } else if (api.maxVersion < 3) {
      // Servers below version 3 get error code 104 instead of 102, so callers can tell "missing
      // API" apart from "feature not supported".
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 104,
          "no support schedule snooze:"));
    }

    return
        webApiService.setScheduleSnooze(api.path, "SYNO.Chat.User.Preference",
            "set", 3, enable, start, end)
            .map(new Func1<BasicVo, Boolean>() {
              @Override
              public Boolean call(BasicVo preferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User.Preference", preferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "setSnooze() failed: ", e);
                  throw e;
                }
                return preferenceVo.success;
              }
            });
  }

  /**
   * Sends the list of user ids as one JSON array parameter, so [3, 7] goes out as the text [3,7].
   */
  public Observable<Boolean> notifyEncrypt(List<Integer> userIds) {
    Api api = apiManager.get("SYNO.Chat.User");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User", 102,
          "no api: SYNO.Chat.User"));
    }

    return
        webApiService.notifyEncrypt(api.path, "SYNO.Chat.User",
            "notify_encrypt", 1, gson.toJson(userIds))
            .map(new Func1<BasicVo, Boolean>() {
              @Override
              public Boolean call(BasicVo setPreferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User", setPreferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "notifyEncrypt() failed: ", e);
                  throw e;
                }
                return setPreferenceVo.success;
              }
            });
  }

  /**
   * Fetches the current user's permission rules as a map from ACL name to allow flag, and also
   * saves them on the local user record.
   */
  public Observable<HashMap<String, Boolean>> fetchAcl() {
    Api api = apiManager.get("SYNO.Chat.Misc");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Misc", 102,
          "no api: SYNO.Chat.Misc"));
    }

    return
        webApiService.fetchAcl(api.path, "SYNO.Chat.Misc", "acl", 1)
            .flatMap(new Func1<AclVo, Observable<HashMap<String, Boolean>>>() {
              @Override
              public Observable<HashMap<String, Boolean>> call(AclVo aclVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Misc", aclVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchAcl() failed: ", e);
                  throw e;
                }

                List<AclRuleVo> aclRuleVos = aclVo.data.acls;
                HashMap<String, Boolean> aclRules = new HashMap<>();
                if (aclRuleVos != null) {
                  // When two rules share the same name, the later one in the list overwrites the
                  // earlier one.
                  for (AclRuleVo aclRuleVo : aclRuleVos) {
                    aclRules.put(aclRuleVo.aclName, aclRuleVo.allow);
                  }

                  // Blocks to read the logged-in user's stored record, then writes a copy that
                  // carries the new rules.
                  int myUserId = preferencesHelper.getMyUserId();
                  User user = databaseHelper.queryUser(myUserId).toBlocking().firstOrDefault(null);
                  User.Builder newUser = user.newBuilder().aclRules(aclRules);
                  databaseHelper.setUser(newUser.build());
                }
                // When the server sends no rule list, this emits an empty map and leaves the local
                // user unchanged.
                return Observable.just(aclRules);
              }
            });
  }

  /**
   * Looks up a guest account by its encoded name, sent as a JSON string, and emits the account's
   * username.
   */
  public Observable<String> queryGuestAccount(String encGuestName) {
    Api api = apiManager.get("SYNO.SAS.Guest");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.SAS.Guest", 102,
          "no api: SYNO.SAS.Guest"));
    }

    return
        webApiService.queryGuestAccount(api.path, "SYNO.SAS.Guest", "stat", 1,
            gson.toJson(encGuestName))
            .flatMap(new Func1<GuestAccountVo, Observable<String>>() {
              @Override
              public Observable<String> call(GuestAccountVo guestAccountVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", guestAccountVo);
                } catch (ApiException e) {
                  Log.e(TAG, "queryGuestAccount() failed: ", e);
                  return Observable.error(e);
                }

                return Observable.just(guestAccountVo.data.username);
              }
            });
  }

  /**
   * Gets a shared secret from the server through a public-key exchange and saves it with
   * setSasShareKey.
   */
  public Observable<Boolean> sasKeyExchange() {
    Api api = apiManager.get("SYNO.SAS.Encryption");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.SAS.Encryption", 102,
          "no api: SYNO.SAS.Encryption"));
    }

    SnsPairInstance snsPairInstance;
    try {
      // The push pairing supplies the target id and package name sent with the exchange; if it
      // cannot be obtained, this returns an error before any request is made.
      snsPairInstance = snsFlowHelper.getSnsPairInstance();
    } catch (SnsException e) {
      return Observable.error(e);
    }

    final SodiumHelper sodiumHelper = new SodiumHelper();
    // A new key pair is generated on every call, so each exchange derives its own shared key.
    final KeyPair keyPair = sodiumHelper.generateKeyPair();
    // NO_WRAP keeps the Base64 text on one line so it can be embedded in the JSON parameter.
    String encodePublicKey = Base64.encodeToString(keyPair.publicKey(), Base64.NO_WRAP);
    return
        webApiService.sasKeyExchange(api.path, "SYNO.SAS.Encryption", "exchange", 1,
            gson.toJson(encodePublicKey), snsPairInstance.getTargetId(), snsPairInstance.getPackageName())
            .flatMap(new Func1<SasKeyExchangeVo, Observable<Boolean>>() {
              @Override
              public Observable<Boolean> call(SasKeyExchangeVo sasKeyExchangeVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", sasKeyExchangeVo);

                  // Combines this side's key pair with the server's public key from the response
                  // to derive the key that decrypts the payload.
                  String sharedKey = sodiumHelper.computeSasShareKey(keyPair.publicKey(),
                      keyPair.privateKey(), sasKeyExchangeVo.data.publicKey);
                  String encryptedData = sasKeyExchangeVo.data.encryptedData;
                  // The payload is Base64 text of a JSON object holding function, ciphertext and
                  // nonce. If it is missing, nothing is stored, but the success flag is still
                  // emitted.
                  if (encryptedData != null) {
                    byte[] decodeEncryptedData = Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP);
                    String jsonEncrypted = new String(decodeEncryptedData, StandardCharsets.UTF_8);
                    SasEncryptVo sasEncryptedVo = gson.fromJson(jsonEncrypted, SasEncryptVo.class);

                    String decryptedSasKey = new SodiumHelper().decryptSasSecretKey(
                        sasEncryptedVo.function, sasEncryptedVo.ciphertext,
                        sasEncryptedVo.nonce, sharedKey);

                    preferencesHelper.setSasShareKey(decryptedSasKey);
                  }
                } catch (ApiException e) {
                  Log.e(TAG, "sasKeyExchange() failed: ", e);
                  return Observable.error(e);
                }
                // Failures are passed on as error Observables instead of being thrown, unlike in
                // the map-based methods above.
                return Observable.just(sasKeyExchangeVo.success);
              }
            });
  }

  /**
   * Sets a reminder on a post. Both postId and remindTime are sent unchanged, with no
   * time-difference shift, and the server's success flag is emitted.
   */
  public Observable<Boolean> setReminder(long postId, long remindTime) {
    Api api = apiManager.get("SYNO.Chat.Post.Reminder");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Post.Reminder", 102,
          "no api: SYNO.Chat.Post.Reminder"));
    }

    return webApiService.setReminder(api.path, "SYNO.Chat.Post.Reminder", "set", 1, postId, remindTime)
        .map(new Func1<BasicVo, Boolean>() {
          @Override
          public Boolean call(BasicVo basicVo) {
            try {
              VoUtil.validate("SYNO.Chat.Post.Reminder", basicVo);
            } catch (ApiException e) {
              Log.e(TAG, "setReminder() failed: ", e);
              throw e;
            }
            return basicVo.success;
          }
        });
  }
}
