/*
 * Wires the app's object graph with Dagger. An app-level component keeps memoized singletons such
 * as Gson, PreferencesHelper, DatabaseHelper and ApiManager. Inner component classes, created
 * through plus(), add user-, activity-, fragment-, service- and push-level objects and read the
 * outer providers directly. A caller sets an AppModule on the Builder, calls build(), then
 * inject(App). Activities, fragments and services can only be injected after plus(UserModule),
 * because their components exist only inside a UserComponentImpl. Providers wrapped in DoubleCheck
 * give one instance per component object, while the get and inject helpers build a new presenter
 * or adapter on every call.
 */
package com.zalvono.dschat.injection.component;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.App_MembersInjector;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.AccountManager_Factory;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.DatabaseHelper_Factory;
import com.zalvono.dschat.data.local.DbOpenHelper_Factory;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.NotificationHelper_Factory;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.PreferencesHelper_Factory;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.local.SpannableParser_Factory;
import com.zalvono.dschat.data.local.StickerHelper_Factory;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.SocketHelper_Factory;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.service.ConnectivityService;
import com.zalvono.dschat.data.service.ConnectivityService_MembersInjector;
import com.zalvono.dschat.data.service.PackageUpdateJobIntentService;
import com.zalvono.dschat.data.service.PackageUpdateJobIntentService_MembersInjector;
import com.zalvono.dschat.data.service.PushJobIntentService;
import com.zalvono.dschat.data.service.PushJobIntentService_MembersInjector;
import com.zalvono.dschat.data.service.SocketService;
import com.zalvono.dschat.data.service.SocketService_MembersInjector;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.data.service.SyncService_MembersInjector;
import com.zalvono.dschat.data.vo.chat.NotificationVo;
import com.zalvono.dschat.injection.module.ActivityModule;
import com.zalvono.dschat.injection.module.AppModule;
import com.zalvono.dschat.injection.module.AppModule_ProvideApiManagerFactory;
import com.zalvono.dschat.injection.module.AppModule_ProvideContextFactory;
import com.zalvono.dschat.injection.module.AppModule_ProvideDownloadCacheFactory;
import com.zalvono.dschat.injection.module.AppModule_ProvideGsonFactory;
import com.zalvono.dschat.injection.module.AppModule_ProvideJobManagerFactory;
import com.zalvono.dschat.injection.module.FragmentModule;
import com.zalvono.dschat.injection.module.FragmentModule_ProvideContextFactory;
import com.zalvono.dschat.injection.module.FragmentModule_ProvideFragmentFactory;
import com.zalvono.dschat.injection.module.PushModule;
import com.zalvono.dschat.injection.module.PushModule_ProvideNotificationHelperFactory;
import com.zalvono.dschat.injection.module.PushModule_ProvideNotificationsFactory;
import com.zalvono.dschat.injection.module.ServiceModule;
import com.zalvono.dschat.injection.module.ServiceModule_ProvideContextFactory;
import com.zalvono.dschat.injection.module.SplashActivityModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.dschat.injection.module.UserModule_ProvideHostnameVerifierFactory;
import com.zalvono.dschat.injection.module.UserModule_ProvideOkHttpClientFactory;
import com.zalvono.dschat.injection.module.UserModule_ProvideSocketFactory;
import com.zalvono.dschat.injection.module.UserModule_ProvideStreamServiceFactory;
import com.zalvono.dschat.injection.module.UserModule_ProvideTrustManagerFactory;
import com.zalvono.dschat.injection.module.UserModule_ProvideWebApiServiceFactory;
import com.zalvono.dschat.service.BaiduTaskIntentService;
import com.zalvono.dschat.service.BaiduTaskIntentService_MembersInjector;
import com.zalvono.dschat.service.ChinaPushTaskIntentService;
import com.zalvono.dschat.service.ChinaPushTaskIntentService_MembersInjector;
import com.zalvono.dschat.service.ChinaPushTaskJobIntentService;
import com.zalvono.dschat.service.ChinaPushTaskJobIntentService_MembersInjector;
import com.zalvono.dschat.service.MySnsClient;
import com.zalvono.dschat.service.MySnsClient_Factory;
import com.zalvono.dschat.service.MySnsFlowHelper;
import com.zalvono.dschat.service.MySnsFlowHelper_Factory;
import com.zalvono.dschat.ui.activity.CropActivity;
import com.zalvono.dschat.ui.activity.CropActivity_MembersInjector;
import com.zalvono.dschat.ui.activity.LoginActivity;
import com.zalvono.dschat.ui.activity.LoginActivity_MembersInjector;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.activity.MainActivity_MembersInjector;
import com.zalvono.dschat.ui.activity.ScheduleSnoozeActivity;
import com.zalvono.dschat.ui.activity.SettingActivity;
import com.zalvono.dschat.ui.activity.SettingActivity_MembersInjector;
import com.zalvono.dschat.ui.activity.ShareActivity;
import com.zalvono.dschat.ui.activity.SnoozeSettingActivity;
import com.zalvono.dschat.ui.activity.SplashActivity;
import com.zalvono.dschat.ui.activity.SplashActivity_MembersInjector;
import com.zalvono.dschat.ui.adapter.AnonymousAdapter;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.adapter.BigImagePagerAdapter;
import com.zalvono.dschat.ui.adapter.BookmarkAdapter;
import com.zalvono.dschat.ui.adapter.BookmarkAdapter_Factory;
import com.zalvono.dschat.ui.adapter.BookmarkAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.ChannelAdapter;
import com.zalvono.dschat.ui.adapter.ChannelAdapter_Factory;
import com.zalvono.dschat.ui.adapter.ChannelAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.ChannelListAdapter;
import com.zalvono.dschat.ui.adapter.ChatBotAdapter;
import com.zalvono.dschat.ui.adapter.CommentAdapter;
import com.zalvono.dschat.ui.adapter.CommentAdapter_Factory;
import com.zalvono.dschat.ui.adapter.CommentAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.CommentsAdapter;
import com.zalvono.dschat.ui.adapter.CommentsAdapter_Factory;
import com.zalvono.dschat.ui.adapter.CommentsAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.adapter.CommonViewBinder_Factory;
import com.zalvono.dschat.ui.adapter.CommonViewBinder_MembersInjector;
import com.zalvono.dschat.ui.adapter.ConversationListAdapter;
import com.zalvono.dschat.ui.adapter.DrawerAdapter;
import com.zalvono.dschat.ui.adapter.DrawerAdapter_Factory;
import com.zalvono.dschat.ui.adapter.EmojiAdapter;
import com.zalvono.dschat.ui.adapter.EmojiPagerAdapter;
import com.zalvono.dschat.ui.adapter.FileAdapter;
import com.zalvono.dschat.ui.adapter.FileAdapter_Factory;
import com.zalvono.dschat.ui.adapter.FileAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.HashtagAdapter;
import com.zalvono.dschat.ui.adapter.ImageGridAdapter;
import com.zalvono.dschat.ui.adapter.ImagePreviewAdapter;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.adapter.MentionAdapter;
import com.zalvono.dschat.ui.adapter.MentionAdapter_Factory;
import com.zalvono.dschat.ui.adapter.MentionAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.NamedAdapter;
import com.zalvono.dschat.ui.adapter.PostAdapter;
import com.zalvono.dschat.ui.adapter.PostAdapter_Factory;
import com.zalvono.dschat.ui.adapter.PostAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.PostsUrlAdapter;
import com.zalvono.dschat.ui.adapter.PostsUrlAdapter_Factory;
import com.zalvono.dschat.ui.adapter.PostsUrlAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.QueryAdapter;
import com.zalvono.dschat.ui.adapter.ReadStatusAdapter;
import com.zalvono.dschat.ui.adapter.RecipientAdapter;
import com.zalvono.dschat.ui.adapter.RecipientChipAdapter;
import com.zalvono.dschat.ui.adapter.ReminderAdapter;
import com.zalvono.dschat.ui.adapter.ReminderAdapter_Factory;
import com.zalvono.dschat.ui.adapter.ReminderAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.SchedulePostAdapter;
import com.zalvono.dschat.ui.adapter.SchedulePostAdapter_Factory;
import com.zalvono.dschat.ui.adapter.SchedulePostAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.SearchAdapter;
import com.zalvono.dschat.ui.adapter.SearchAdapter_Factory;
import com.zalvono.dschat.ui.adapter.SearchAdapter_MembersInjector;
import com.zalvono.dschat.ui.adapter.SelectedMemberAdapter;
import com.zalvono.dschat.ui.adapter.ShareChannelAdapter;
import com.zalvono.dschat.ui.adapter.ShareChannelAdapter_Factory;
import com.zalvono.dschat.ui.adapter.SimpleMembersAdapter;
import com.zalvono.dschat.ui.adapter.StickerPagerAdapter;
import com.zalvono.dschat.ui.adapter.VoteAdapter;
import com.zalvono.dschat.ui.adapter.VoteEmptyOptionAdapter;
import com.zalvono.dschat.ui.adapter.VoteResultAdapter;
import com.zalvono.dschat.ui.adapter.VoteUsersAdapter;
import com.zalvono.dschat.ui.fragment.AddVoteChoiceFragment;
import com.zalvono.dschat.ui.fragment.AddVoteChoiceFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.AdvancedSearchFragment;
import com.zalvono.dschat.ui.fragment.AdvancedSearchFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.AnonymousInviteFragment;
import com.zalvono.dschat.ui.fragment.AnonymousInviteFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.BigImageFragment;
import com.zalvono.dschat.ui.fragment.BigImageFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.BookmarkFragment;
import com.zalvono.dschat.ui.fragment.BookmarkFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ChangePasscodeFragment;
import com.zalvono.dschat.ui.fragment.ChangePasscodeFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ChannelFragment;
import com.zalvono.dschat.ui.fragment.ChannelFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ChannelManageFragment;
import com.zalvono.dschat.ui.fragment.ChannelManageFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ChannelSettingFragment;
import com.zalvono.dschat.ui.fragment.ChannelSettingFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ChatBotFragment;
import com.zalvono.dschat.ui.fragment.ChatBotFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CommentFragment;
import com.zalvono.dschat.ui.fragment.CommentFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CommentsFragment;
import com.zalvono.dschat.ui.fragment.CommentsFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CreatePassphraseFragment;
import com.zalvono.dschat.ui.fragment.CreatePassphraseFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CreatePostFragment;
import com.zalvono.dschat.ui.fragment.CreatePostFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CreateReminderFragment;
import com.zalvono.dschat.ui.fragment.CreateReminderFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CreateSchedulePostFragment;
import com.zalvono.dschat.ui.fragment.CreateSchedulePostFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.CreateVoteFragment;
import com.zalvono.dschat.ui.fragment.CreateVoteFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.DownloadFragment;
import com.zalvono.dschat.ui.fragment.DownloadFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.DrawerFragment;
import com.zalvono.dschat.ui.fragment.DrawerFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.EditPostFragment;
import com.zalvono.dschat.ui.fragment.EditPostFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.EditVoteFragment;
import com.zalvono.dschat.ui.fragment.EditVoteFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.EmojiFragment;
import com.zalvono.dschat.ui.fragment.EmojiFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.EmojiPagerFragment;
import com.zalvono.dschat.ui.fragment.EmojiPagerFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.FileFragment;
import com.zalvono.dschat.ui.fragment.FileFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ForgetPasscodeFragment;
import com.zalvono.dschat.ui.fragment.ForgetPasscodeFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ForwardChannelsFragment;
import com.zalvono.dschat.ui.fragment.ForwardChannelsFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ForwardConversationsFragment;
import com.zalvono.dschat.ui.fragment.ForwardConversationsFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.HashtagFragment;
import com.zalvono.dschat.ui.fragment.HashtagFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ImageGridFragment;
import com.zalvono.dschat.ui.fragment.ImageGridFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ImagePagerFragment;
import com.zalvono.dschat.ui.fragment.ImagePagerFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ImagePreviewFragment;
import com.zalvono.dschat.ui.fragment.ImagePreviewFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.InviteFragment;
import com.zalvono.dschat.ui.fragment.InviteFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.MemberFragment;
import com.zalvono.dschat.ui.fragment.MemberFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.MentionFragment;
import com.zalvono.dschat.ui.fragment.MentionFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.NamedChannelFragment;
import com.zalvono.dschat.ui.fragment.NamedChannelFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.NamedCreateFragment;
import com.zalvono.dschat.ui.fragment.NamedCreateFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.NamedInviteFragment;
import com.zalvono.dschat.ui.fragment.NamedInviteFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.NamedMemberFragment;
import com.zalvono.dschat.ui.fragment.NamedMemberFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.NotificationSettingFragment;
import com.zalvono.dschat.ui.fragment.NotificationSettingFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PassphraseFragment;
import com.zalvono.dschat.ui.fragment.PassphraseFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PostFragment;
import com.zalvono.dschat.ui.fragment.PostFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PostOptionFragment;
import com.zalvono.dschat.ui.fragment.PostOptionFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PrefEncryptFragment;
import com.zalvono.dschat.ui.fragment.PrefEncryptFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PrefFragment;
import com.zalvono.dschat.ui.fragment.PrefInfoFragment;
import com.zalvono.dschat.ui.fragment.PrefInfoFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PrefLocalSettingFragment;
import com.zalvono.dschat.ui.fragment.PrefLocalSettingFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PreferenceCacheFragment;
import com.zalvono.dschat.ui.fragment.PreferenceCacheFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ProfileEditFragment;
import com.zalvono.dschat.ui.fragment.ProfileEditFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ProfileFragment;
import com.zalvono.dschat.ui.fragment.ProfileFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.PromoteChannelFragment;
import com.zalvono.dschat.ui.fragment.PromoteChannelFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ReadStatusFragment;
import com.zalvono.dschat.ui.fragment.ReadStatusFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ReminderFragment;
import com.zalvono.dschat.ui.fragment.ReminderFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.RenewKeyFragment;
import com.zalvono.dschat.ui.fragment.RenewKeyFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SchedulePostFragment;
import com.zalvono.dschat.ui.fragment.SchedulePostFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ScheduleSnoozeFragment;
import com.zalvono.dschat.ui.fragment.ScheduleSnoozeFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SearchChannelFragment;
import com.zalvono.dschat.ui.fragment.SearchChannelFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SearchFragment;
import com.zalvono.dschat.ui.fragment.SearchFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SelectedMemberFragment;
import com.zalvono.dschat.ui.fragment.SelectedMemberFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ShareChannelFragment;
import com.zalvono.dschat.ui.fragment.ShareChannelFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.ShareEditFragment;
import com.zalvono.dschat.ui.fragment.ShareEditFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SimpleMemberFragment;
import com.zalvono.dschat.ui.fragment.SimpleMemberFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SnoozeFragment;
import com.zalvono.dschat.ui.fragment.SnoozeFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.SnoozeSettingFragment;
import com.zalvono.dschat.ui.fragment.SnoozeSettingFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.StickerPagerFragment;
import com.zalvono.dschat.ui.fragment.StickerPagerFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.TabBookmarkFragment;
import com.zalvono.dschat.ui.fragment.TabBookmarkFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.TabForwardFragment;
import com.zalvono.dschat.ui.fragment.TabForwardFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.TabPostFragment;
import com.zalvono.dschat.ui.fragment.TabPostFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.UploadFragment;
import com.zalvono.dschat.ui.fragment.UploadFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.UploadProgressFragment;
import com.zalvono.dschat.ui.fragment.UploadProgressFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.UrlFragment;
import com.zalvono.dschat.ui.fragment.UrlFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.VoteFragment;
import com.zalvono.dschat.ui.fragment.VoteFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.VoteResultFragment;
import com.zalvono.dschat.ui.fragment.VoteResultFragment_MembersInjector;
import com.zalvono.dschat.ui.fragment.VoteUsersFragment;
import com.zalvono.dschat.ui.fragment.VoteUsersFragment_MembersInjector;
import com.zalvono.dschat.ui.presenter.AddVoteChoicePresenter;
import com.zalvono.dschat.ui.presenter.AddVoteChoicePresenter_Factory;
import com.zalvono.dschat.ui.presenter.AdvancedSearchPresenter;
import com.zalvono.dschat.ui.presenter.AnonymousInvitePresenter;
import com.zalvono.dschat.ui.presenter.AnonymousInvitePresenter_Factory;
import com.zalvono.dschat.ui.presenter.BigImagePresenter;
import com.zalvono.dschat.ui.presenter.BigImagePresenter_Factory;
import com.zalvono.dschat.ui.presenter.BookmarkPresenter;
import com.zalvono.dschat.ui.presenter.ChangePasscodePresenter;
import com.zalvono.dschat.ui.presenter.ChannelManagePresenter;
import com.zalvono.dschat.ui.presenter.ChannelManagePresenter_Factory;
import com.zalvono.dschat.ui.presenter.ChannelPresenter;
import com.zalvono.dschat.ui.presenter.ChannelPresenter_Factory;
import com.zalvono.dschat.ui.presenter.ChannelPresenter_MembersInjector;
import com.zalvono.dschat.ui.presenter.ChannelSettingPresenter;
import com.zalvono.dschat.ui.presenter.ChannelSettingPresenter_Factory;
import com.zalvono.dschat.ui.presenter.ChatBotPresenter;
import com.zalvono.dschat.ui.presenter.ChatBotPresenter_Factory;
import com.zalvono.dschat.ui.presenter.CommentPresenter;
import com.zalvono.dschat.ui.presenter.CommentPresenter_Factory;
import com.zalvono.dschat.ui.presenter.CommentPresenter_MembersInjector;
import com.zalvono.dschat.ui.presenter.CommentsPresenter;
import com.zalvono.dschat.ui.presenter.CommentsPresenter_Factory;
import com.zalvono.dschat.ui.presenter.CreatePasscodePresenter;
import com.zalvono.dschat.ui.presenter.CreatePostPresenter;
import com.zalvono.dschat.ui.presenter.CreateReminderPresenter;
import com.zalvono.dschat.ui.presenter.CreateReminderPresenter_Factory;
import com.zalvono.dschat.ui.presenter.CreateSchedulePostPresenter;
import com.zalvono.dschat.ui.presenter.CreateVotePresenter;
import com.zalvono.dschat.ui.presenter.CreateVotePresenter_Factory;
import com.zalvono.dschat.ui.presenter.CropPresenter;
import com.zalvono.dschat.ui.presenter.DownloadPresenter;
import com.zalvono.dschat.ui.presenter.DownloadPresenter_Factory;
import com.zalvono.dschat.ui.presenter.DrawerPresenter;
import com.zalvono.dschat.ui.presenter.DrawerPresenter_Factory;
import com.zalvono.dschat.ui.presenter.EditPostPresenter;
import com.zalvono.dschat.ui.presenter.EditVotePresenter;
import com.zalvono.dschat.ui.presenter.EditVotePresenter_Factory;
import com.zalvono.dschat.ui.presenter.EmojiPagerPresenter;
import com.zalvono.dschat.ui.presenter.EmojiPagerPresenter_Factory;
import com.zalvono.dschat.ui.presenter.EmojiPresenter;
import com.zalvono.dschat.ui.presenter.FilePresenter;
import com.zalvono.dschat.ui.presenter.ForgetPasscodePresenter;
import com.zalvono.dschat.ui.presenter.ForwardChannelsPresenter;
import com.zalvono.dschat.ui.presenter.ForwardConversationsPresenter;
import com.zalvono.dschat.ui.presenter.HashtagPresenter;
import com.zalvono.dschat.ui.presenter.ImageGridPresenter;
import com.zalvono.dschat.ui.presenter.ImageGridPresenter_Factory;
import com.zalvono.dschat.ui.presenter.ImagePagerPresenter;
import com.zalvono.dschat.ui.presenter.ImagePreviewPresenter;
import com.zalvono.dschat.ui.presenter.ImagePreviewPresenter_Factory;
import com.zalvono.dschat.ui.presenter.InvitePresenter;
import com.zalvono.dschat.ui.presenter.InvitePresenter_Factory;
import com.zalvono.dschat.ui.presenter.LoginPresenter;
import com.zalvono.dschat.ui.presenter.LoginPresenter_Factory;
import com.zalvono.dschat.ui.presenter.MainPresenter;
import com.zalvono.dschat.ui.presenter.MemberPresenter;
import com.zalvono.dschat.ui.presenter.MentionPresenter;
import com.zalvono.dschat.ui.presenter.NamedChannelPresenter;
import com.zalvono.dschat.ui.presenter.NamedCreatePresenter;
import com.zalvono.dschat.ui.presenter.NamedInvitePresenter;
import com.zalvono.dschat.ui.presenter.NamedMemberPresenter;
import com.zalvono.dschat.ui.presenter.PasscodePresenter;
import com.zalvono.dschat.ui.presenter.PostOptionPresenter;
import com.zalvono.dschat.ui.presenter.PostOptionPresenter_Factory;
import com.zalvono.dschat.ui.presenter.PostPresenter;
import com.zalvono.dschat.ui.presenter.PostPresenter_Factory;
import com.zalvono.dschat.ui.presenter.PrefInfoPresenter;
import com.zalvono.dschat.ui.presenter.ProfileEditPresenter;
import com.zalvono.dschat.ui.presenter.ProfilePresenter;
import com.zalvono.dschat.ui.presenter.PromoteChannelPresenter;
import com.zalvono.dschat.ui.presenter.ReadStatusPresenter;
import com.zalvono.dschat.ui.presenter.ReminderPresenter;
import com.zalvono.dschat.ui.presenter.RenewKeyPresenter;
import com.zalvono.dschat.ui.presenter.SchedulePostPresenter;
import com.zalvono.dschat.ui.presenter.ScheduleSnoozePresenter;
import com.zalvono.dschat.ui.presenter.SearchChannelPresenter;
import com.zalvono.dschat.ui.presenter.SearchPresenter;
import com.zalvono.dschat.ui.presenter.SelectedMemberPresenter;
import com.zalvono.dschat.ui.presenter.SettingPresenter;
import com.zalvono.dschat.ui.presenter.SettingPresenter_Factory;
import com.zalvono.dschat.ui.presenter.ShareChannelPresenter;
import com.zalvono.dschat.ui.presenter.ShareChannelPresenter_Factory;
import com.zalvono.dschat.ui.presenter.ShareEditPresenter;
import com.zalvono.dschat.ui.presenter.SimpleMemberPresenter;
import com.zalvono.dschat.ui.presenter.SnoozePresenter;
import com.zalvono.dschat.ui.presenter.SnoozeSettingPresenter;
import com.zalvono.dschat.ui.presenter.StickerPagerPresenter;
import com.zalvono.dschat.ui.presenter.StickerPagerPresenter_Factory;
import com.zalvono.dschat.ui.presenter.TabBookmarkPresenter;
import com.zalvono.dschat.ui.presenter.TabForwardPresenter;
import com.zalvono.dschat.ui.presenter.TabPostPresenter;
import com.zalvono.dschat.ui.presenter.UploadPresenter;
import com.zalvono.dschat.ui.presenter.UploadPresenter_Factory;
import com.zalvono.dschat.ui.presenter.UploadProgressPresenter;
import com.zalvono.dschat.ui.presenter.UploadProgressPresenter_Factory;
import com.zalvono.dschat.ui.presenter.UrlPresenter;
import com.zalvono.dschat.ui.presenter.VotePresenter;
import com.zalvono.dschat.ui.presenter.VotePresenter_Factory;
import com.zalvono.dschat.ui.presenter.VoteResultPresenter;
import com.zalvono.dschat.ui.presenter.VoteResultPresenter_Factory;
import com.zalvono.dschat.ui.presenter.VoteUsersPresenter;
import com.zalvono.dschat.util.DownloadCache;
import com.zalvono.dschat.util.PushNotificationUtils;
import com.zalvono.dschat.util.PushNotificationUtils_MembersInjector;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.dschat.util.PushUtil_Factory;

import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.socket.client.Socket;

import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Implements AppComponent with app-scoped providers held as fields. All of them are assigned once
 * in initialize, so the constructor finishes before any inner component can exist. Inner
 * components are built only through this instance's plus methods and can safely read these fields.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Memoized with DoubleCheck: the first get() asks AppModule for the JobManager, and every later
   * get() on this component returns that same object. MainActivity, SettingActivity and
   * ChannelFragment all receive it.
   */
  private Provider<JobManager> provideJobManagerProvider;

  /**
   * One DownloadCache per app component, shared by AccountManager and the preference fragments
   * that clear or show cache state (PrefInfoFragment, PrefFragment, PrefLocalSettingFragment,
   * PreferenceCacheFragment).
   */
  private Provider<DownloadCache> provideDownloadCacheProvider;

  /**
   * Kept so applicationContext() and the presenter getters can call the module's context method
   * directly, without going through a provider.
   */
  private AppModule appModule;

  /**
   * Held as the plain factory type with no DoubleCheck wrapper, so nothing here caches what it
   * returns. It is built from the shared Gson provider and passed to both the DbOpenHelper and
   * DatabaseHelper factories.
   */
  private StickerHelper_Factory stickerHelperProvider;

  /**
   * Memoized ApiManager built by AppModule from PreferencesHelper. Activities, fragments,
   * adapters, MySnsClient, SocketHelper, AccountManager and SyncService all receive this one
   * instance.
   */
  private Provider<ApiManager> provideApiManagerProvider;

  /**
   * App-level NotificationHelper used by ChannelPresenter and CommentPresenter. PushComponentImpl
   * builds its own helper from PushModule, so push services and these presenters can hold
   * different NotificationHelper objects.
   */
  private Provider<NotificationHelper> notificationHelperProvider;

  /**
   * The single DatabaseHelper for this component. SpannableParser, SocketHelper, AccountManager,
   * CommonViewBinder, CommentAdapter and PostsUrlAdapter all share it.
   */
  private Provider<DatabaseHelper> databaseHelperProvider;

  /**
   * Not memoized here. It is built from the app context and the StickerHelper factory, and its
   * only consumer in this class is the DatabaseHelper factory.
   */
  private DbOpenHelper_Factory dbOpenHelperProvider;

  /**
   * Memoized; the only member it is injected into is App.
   */
  private Provider<PushUtil> pushUtilProvider;

  /**
   * One Gson for the whole app component. It sits at the root of PreferencesHelper, StickerHelper,
   * DatabaseHelper, MySnsClient, SocketHelper, AccountManager and the push services.
   */
  private Provider<Gson> provideGsonProvider;

  /**
   * The most widely injected dependency. It is memoized, built from the context and Gson
   * providers, and shared by App, every activity and most fragments, adapters and services.
   */
  private Provider<PreferencesHelper> preferencesHelperProvider;

  /**
   * Not memoized: each get() calls AppModule's context method again. Inside FragmentComponentImpl
   * a field with the same name hides this one, so the name means something different there.
   */
  private AppModule_ProvideContextFactory provideContextProvider;

  /**
   * Private, so the Builder is the only way in; by the time this runs, build() has already checked
   * that appModule is set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Starting point for callers: set the AppModule on the returned Builder, then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new DispatchingAndroidInjector over an empty ImmutableMap, so it holds no injector
   * factories for any Activity subclass. Activities are instead injected through
   * ActivityComponentImpl's explicit inject methods. The sibling methods below follow the same
   * pattern for other Android types.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  /**
   * Same empty-map construction for broadcast receivers. Each call creates a new injector object,
   * and injectApp calls it once per App injection.
   */
  private DispatchingAndroidInjector<BroadcastReceiver>
      getDispatchingAndroidInjectorOfBroadcastReceiver() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  /**
   * Covers the framework android.app.Fragment type; the support-library Fragment has its own
   * method further down.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  /**
   * Empty-map injector for services. The services in this class get their members through
   * ServiceComponentImpl and PushComponentImpl instead.
   */
  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  /**
   * Empty-map injector for content providers, handed to App alongside the others.
   */
  private DispatchingAndroidInjector<ContentProvider>
      getDispatchingAndroidInjectorOfContentProvider() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  /**
   * Support-library Fragment variant. It needs a different method name because Java cannot
   * overload on return type alone, and the parameter lists are identical.
   */
  private DispatchingAndroidInjector<android.support.v4.app.Fragment>
      getDispatchingAndroidInjectorOfFragment2() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  /**
   * Assigns the app-scoped providers in dependency order. Each factory's create call captures the
   * provider objects passed to it, so a provider must be assigned before any factory that takes
   * it, or that factory would capture null. Example: PreferencesHelper needs the context and Gson
   * providers, so both are set first, and ApiManager, which needs PreferencesHelper, comes after
   * it.
   */
  private void initialize(final Builder builder) {
    // Set first because nearly every other factory below takes the context provider.
    this.provideContextProvider = AppModule_ProvideContextFactory.create(builder.appModule);
    // Gson comes next, since PreferencesHelper, StickerHelper and DatabaseHelper all take it.
    this.provideGsonProvider =
        DoubleCheck.provider(AppModule_ProvideGsonFactory.create(builder.appModule));
    // The first memoized object built from other providers. ApiManager, DatabaseHelper and
    // NotificationHelper all depend on it.
    this.preferencesHelperProvider =
        DoubleCheck.provider(
            PreferencesHelper_Factory.create(provideContextProvider, provideGsonProvider));
    // PushUtil needs only the context, so it can follow anywhere after the context provider.
    this.pushUtilProvider =
        DoubleCheck.provider(PushUtil_Factory.create(provideContextProvider));
    // The module reference is stored here for the direct proxyProvideContext calls. Those calls
    // bypass the provider and hit the module each time.
    this.appModule = builder.appModule;
    // Must follow the PreferencesHelper assignment, which this factory captures.
    this.provideApiManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideApiManagerFactory.create(builder.appModule, preferencesHelperProvider));
    // Created before the DbOpenHelper and DatabaseHelper factories because both capture it.
    this.stickerHelperProvider = StickerHelper_Factory.create(provideGsonProvider);
    // DbOpenHelper depends on the StickerHelper factory just created, and DatabaseHelper below
    // depends on this one.
    this.dbOpenHelperProvider =
        DbOpenHelper_Factory.create(provideContextProvider, stickerHelperProvider);
    // Takes five providers, all already assigned. Wrapping in DoubleCheck makes the whole app
    // component share one DatabaseHelper, even though its DbOpenHelper and StickerHelper inputs
    // are not memoized here.
    this.databaseHelperProvider =
        DoubleCheck.provider(
            DatabaseHelper_Factory.create(
                provideContextProvider,
                dbOpenHelperProvider,
                preferencesHelperProvider,
                provideGsonProvider,
                stickerHelperProvider));
    // DownloadCache and JobManager need only the module, so their relative order does not matter.
    this.provideDownloadCacheProvider =
        DoubleCheck.provider(AppModule_ProvideDownloadCacheFactory.create(builder.appModule));
    this.provideJobManagerProvider =
        DoubleCheck.provider(AppModule_ProvideJobManagerFactory.create(builder.appModule));
    // Assigned last. It needs the context and PreferencesHelper, which are both already set.
    this.notificationHelperProvider =
        DoubleCheck.provider(
            NotificationHelper_Factory.create(provideContextProvider, preferencesHelperProvider));
  }

  /**
   * Entry point the application calls to fill its own fields; it delegates to injectApp.
   */
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  /**
   * Calls the module's context method directly on every call instead of reading
   * provideContextProvider. The two paths return whatever AppModule provides at that moment.
   */
  @Override
  public Context applicationContext() {
    return AppModule_ProvideContextFactory.proxyProvideContext(appModule);
  }

  /**
   * Each call returns a new splash component, whose only injection reads this component's
   * PreferencesHelper provider.
   */
  @Override
  public SplashActivityComponent plus(SplashActivityModule splashActivityModule) {
    return new SplashActivityComponentImpl(splashActivityModule);
  }

  /**
   * Each call builds a new UserComponentImpl with its own memoized network, socket and account
   * objects. Two calls therefore yield two separate OkHttpClient and AccountManager instances,
   * while both still share this component's DatabaseHelper, PreferencesHelper, Gson and
   * ApiManager.
   */
  @Override
  public UserComponent plus(UserModule userModule) {
    return new UserComponentImpl(userModule);
  }

  /**
   * Returns a new push component. It hangs directly off the app component, so push injection does
   * not need a user component to exist.
   */
  @Override
  public PushComponent plus(PushModule pushModule) {
    return new PushComponentImpl(pushModule);
  }

  /**
   * Fills App in two phases. First come the dagger.android base-class fields: five framework
   * dispatching injectors, the injected flag, then the support fragment injector. After that come
   * App's own PreferencesHelper and PushUtil.
   */
  private App injectApp(App instance) {
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance, getDispatchingAndroidInjectorOfContentProvider());
    // Sets the base class's injected flag through dagger.android, after the five framework
    // injectors have been assigned.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    // Fully qualified because the support-library DaggerApplication_MembersInjector has the same
    // simple name as the framework one imported above.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment2());
    // App receives the memoized PreferencesHelper, the same object later handed to activities and
    // fragments.
    App_MembersInjector.injectMPreferencesHelper(instance, preferencesHelperProvider.get());
    App_MembersInjector.injectMPushUtil(instance, pushUtilProvider.get());
    return instance;
  }

  /**
   * Collects the one required module before the component can be built.
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called; build() checks it.
     */
    private AppModule appModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming AppModule if appModule(...) was never called. Otherwise
     * it passes the builder to the constructor, whose initialize reads builder.appModule.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null through Preconditions.checkNotNull, so a null module fails here with
     * NullPointerException rather than in build(). Calling it twice keeps the last module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }

  /**
   * Non-static inner class, so it reads the enclosing component's memoized providers; it keeps no
   * state of its own.
   */
  private final class SplashActivityComponentImpl implements SplashActivityComponent {
    private SplashActivityComponentImpl(SplashActivityModule splashActivityModule) {}

    @Override
    public void inject(SplashActivity splashActivity) {
      injectSplashActivity(splashActivity);
    }

    /**
     * SplashActivity gets the same PreferencesHelper instance as App and every other consumer of
     * this app component.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector.injectMPreferencesHelper(
          instance, preferencesHelperProvider.get());
      return instance;
    }
  }

  /**
   * Holds providers that live as long as one UserComponentImpl object. All are memoized with
   * DoubleCheck except the SpannableParser factory, so injections through the same user component
   * share one OkHttpClient, Socket, SocketHelper and AccountManager. The activity, fragment and
   * service components nested inside read these fields and the outer app fields directly.
   */
  private final class UserComponentImpl implements UserComponent {
    /**
     * Only consumed by the OkHttpClient factory.
     */
    private Provider<X509TrustManager> provideTrustManagerProvider;

    /**
     * One client per user component. WebApiService, StreamService, the Socket, MySnsClient,
     * SocketHelper, AccountManager and ConnectivityService are all built from or handed this same
     * instance.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * StreamService's only consumer here is AccountManager.
     */
    private Provider<StreamService> provideStreamServiceProvider;

    /**
     * Like the trust manager, consumed only when the OkHttpClient is built.
     */
    private Provider<HostnameVerifier> provideHostnameVerifierProvider;

    /**
     * Not memoized. SocketHelper and AccountManager each receive it as a provider, while
     * getSpannableParser builds separate instances without going through it.
     */
    private SpannableParser_Factory spannableParserProvider;

    /**
     * The Socket is built from the user-level OkHttpClient; its only consumer here is
     * SocketHelper.
     */
    private Provider<Socket> provideSocketProvider;

    /**
     * Shared by AccountManager and ConnectivityService within one user component.
     */
    private Provider<SocketHelper> socketHelperProvider;

    /**
     * The AccountManager that almost every presenter, adapter, activity, fragment and service
     * below receives. It is memoized, so all of them see the same instance for a given user
     * component.
     */
    private Provider<AccountManager> accountManagerProvider;

    /**
     * Stored after its null check in initialize.
     */
    private UserModule userModule;

    /**
     * Shared by SocketHelper, AccountManager and CropActivity; built over the same OkHttpClient as
     * StreamService.
     */
    private Provider<WebApiService> provideWebApiServiceProvider;

    /**
     * Its only consumer in this class is AccountManager.
     */
    private Provider<MySnsFlowHelper> mySnsFlowHelperProvider;

    /**
     * Its only consumer in this class is MySnsFlowHelper.
     */
    private Provider<MySnsClient> mySnsClientProvider;

    /**
     * Runs during the outer plus(UserModule) call, so the outer app providers are already assigned
     * when this initialize reads them.
     */
    private UserComponentImpl(UserModule userModule) {
      initialize(userModule);
    }

    /**
     * Builds a new SpannableParser on every call from the app's single DatabaseHelper, bypassing
     * spannableParserProvider. CreateSchedulePostFragment is its only caller.
     */
    private SpannableParser getSpannableParser() {
      return new SpannableParser(databaseHelperProvider.get());
    }

    /**
     * Order follows the dependency chain. The trust manager and hostname verifier come before
     * OkHttpClient, and the client before everything that uses it. MySnsClient precedes
     * MySnsFlowHelper, and the Socket and SpannableParser precede SocketHelper. AccountManager
     * comes last because it captures twelve providers, including SocketHelper and MySnsFlowHelper.
     */
    private void initialize(final UserModule userModule) {
      // A null module fails here with NullPointerException, at plus() time, before any provider is
      // created.
      this.userModule = Preconditions.checkNotNull(userModule);
      this.provideTrustManagerProvider =
          DoubleCheck.provider(UserModule_ProvideTrustManagerFactory.create(userModule));
      this.provideHostnameVerifierProvider =
          DoubleCheck.provider(UserModule_ProvideHostnameVerifierFactory.create(userModule));
      // The memoized client captures the two providers above, so both must already be assigned.
      this.provideOkHttpClientProvider =
          DoubleCheck.provider(
              UserModule_ProvideOkHttpClientFactory.create(
                  userModule, provideTrustManagerProvider, provideHostnameVerifierProvider));
      // WebApiService and StreamService are both built from the same client provider.
      this.provideWebApiServiceProvider =
          DoubleCheck.provider(
              UserModule_ProvideWebApiServiceFactory.create(userModule, provideOkHttpClientProvider));
      this.provideStreamServiceProvider =
          DoubleCheck.provider(
              UserModule_ProvideStreamServiceFactory.create(userModule, provideOkHttpClientProvider));
      // Mixes app-level providers (context, PreferencesHelper, ApiManager, Gson) with the
      // user-level client. Inner classes can reach the outer fields without qualification.
      this.mySnsClientProvider =
          DoubleCheck.provider(
              MySnsClient_Factory.create(
                  provideContextProvider,
                  provideOkHttpClientProvider,
                  preferencesHelperProvider,
                  provideApiManagerProvider,
                  provideGsonProvider));
      // Needs MySnsClient, which is why that assignment comes first.
      this.mySnsFlowHelperProvider =
          DoubleCheck.provider(
              MySnsFlowHelper_Factory.create(mySnsClientProvider, provideContextProvider));
      // The socket is memoized per user component and created from the same OkHttpClient.
      this.provideSocketProvider =
          DoubleCheck.provider(
              UserModule_ProvideSocketFactory.create(userModule, provideOkHttpClientProvider));
      // Not wrapped in DoubleCheck, so it does no caching of its own. It captures the app-level
      // DatabaseHelper provider.
      this.spannableParserProvider = SpannableParser_Factory.create(databaseHelperProvider);
      // Takes nine providers, from both app and user level; every one of them is already assigned
      // by this point.
      this.socketHelperProvider =
          DoubleCheck.provider(
              SocketHelper_Factory.create(
                  provideContextProvider,
                  provideSocketProvider,
                  databaseHelperProvider,
                  preferencesHelperProvider,
                  provideGsonProvider,
                  provideWebApiServiceProvider,
                  provideApiManagerProvider,
                  spannableParserProvider,
                  provideOkHttpClientProvider));
      // Final assignment. It depends on nearly everything above, including DownloadCache from the
      // app level and SocketHelper from this level.
      this.accountManagerProvider =
          DoubleCheck.provider(
              AccountManager_Factory.create(
                  provideContextProvider,
                  provideOkHttpClientProvider,
                  provideWebApiServiceProvider,
                  provideStreamServiceProvider,
                  provideApiManagerProvider,
                  databaseHelperProvider,
                  preferencesHelperProvider,
                  mySnsFlowHelperProvider,
                  provideGsonProvider,
                  provideDownloadCacheProvider,
                  socketHelperProvider,
                  spannableParserProvider));
    }

    /**
     * Each call builds a new activity component that reads this user component's AccountManager
     * and WebApiService plus the app-level providers.
     */
    @Override
    public ActivityComponent plus(ActivityModule activityModule) {
      return new ActivityComponentImpl(activityModule);
    }

    /**
     * Each call builds a new fragment component that memoizes the Fragment and Context from the
     * given module. Fragments injected through one component therefore share those two objects.
     */
    @Override
    public FragmentComponent plus(FragmentModule fragmentModule) {
      return new FragmentComponentImpl(fragmentModule);
    }

    /**
     * Each call builds a new service component tied to this user component's AccountManager,
     * SocketHelper and OkHttpClient.
     */
    @Override
    public ServiceComponent plus(ServiceModule serviceModule) {
      return new ServiceComponentImpl(serviceModule);
    }

    /**
     * Has no providers of its own; each inject builds a fresh presenter through the getters and
     * pulls shared objects from the enclosing user and app components.
     */
    private final class ActivityComponentImpl implements ActivityComponent {
      private ActivityComponentImpl(ActivityModule activityModule) {}

      @Override
      public void inject(LoginActivity loginActivity) {
        injectLoginActivity(loginActivity);
      }

      @Override
      public void inject(MainActivity mainActivity) {
        injectMainActivity(mainActivity);
      }

      @Override
      public void inject(ScheduleSnoozeActivity scheduleSnoozeActivity) {}

      @Override
      public void inject(SettingActivity settingActivity) {
        injectSettingActivity(settingActivity);
      }

      @Override
      public void inject(ShareActivity shareActivity) {}

      @Override
      public void inject(SnoozeSettingActivity snoozeSettingActivity) {}

      @Override
      public void inject(CropActivity cropActivity) {
        injectCropActivity(cropActivity);
      }

      /**
       * Builds a new presenter on every call. It gets the application context straight from
       * AppModule, the user-scoped AccountManager, and the app-scoped PreferencesHelper and
       * ApiManager; the DaggerAppComponent.this qualifier names the outer fields.
       */
      private LoginPresenter getLoginPresenter() {
        return LoginPresenter_Factory.newLoginPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get(),
            DaggerAppComponent.this.preferencesHelperProvider.get(),
            DaggerAppComponent.this.provideApiManagerProvider.get());
      }

      /**
       * The presenter is set first, then the same memoized ApiManager the presenter already holds.
       */
      private LoginActivity injectLoginActivity(LoginActivity instance) {
        LoginActivity_MembersInjector.injectMPresenter(instance, getLoginPresenter());
        LoginActivity_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Constructed directly with new rather than through a factory method, from AccountManager
       * and PreferencesHelper.
       */
      private MainPresenter getMainPresenter() {
        return new MainPresenter(
            accountManagerProvider.get(), DaggerAppComponent.this.preferencesHelperProvider.get());
      }

      /**
       * The activity and its presenter share one AccountManager and one PreferencesHelper, because
       * both get() calls hit memoized providers.
       */
      private MainActivity injectMainActivity(MainActivity instance) {
        MainActivity_MembersInjector.injectMPresenter(instance, getMainPresenter());
        MainActivity_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        MainActivity_MembersInjector.injectMPreferencesHelper(
            instance, DaggerAppComponent.this.preferencesHelperProvider.get());
        MainActivity_MembersInjector.injectMJobManager(
            instance, DaggerAppComponent.this.provideJobManagerProvider.get());
        return instance;
      }

      /**
       * Same two inputs as MainPresenter, but created through its factory's static method.
       */
      private SettingPresenter getSettingPresenter() {
        return SettingPresenter_Factory.newSettingPresenter(
            accountManagerProvider.get(), DaggerAppComponent.this.preferencesHelperProvider.get());
      }

      /**
       * Same four-field shape as MainActivity: presenter, AccountManager, PreferencesHelper and
       * JobManager.
       */
      private SettingActivity injectSettingActivity(SettingActivity instance) {
        SettingActivity_MembersInjector.injectMPresenter(instance, getSettingPresenter());
        SettingActivity_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        SettingActivity_MembersInjector.injectMPreferencesHelper(
            instance, DaggerAppComponent.this.preferencesHelperProvider.get());
        SettingActivity_MembersInjector.injectMJobManager(
            instance, DaggerAppComponent.this.provideJobManagerProvider.get());
        return instance;
      }

      /**
       * A fresh presenter per CropActivity injection.
       */
      private CropPresenter getCropPresenter() {
        return new CropPresenter(
            accountManagerProvider.get(), DaggerAppComponent.this.preferencesHelperProvider.get());
      }

      /**
       * The WebApiService is the user-scoped one, reached through the UserComponentImpl.this
       * qualifier. It is built over the same OkHttpClient as the rest of that user component.
       */
      private CropActivity injectCropActivity(CropActivity instance) {
        CropActivity_MembersInjector.injectMPresenter(instance, getCropPresenter());
        CropActivity_MembersInjector.injectAccountManager(instance, accountManagerProvider.get());
        CropActivity_MembersInjector.injectWebApiService(
            instance, UserComponentImpl.this.provideWebApiServiceProvider.get());
        CropActivity_MembersInjector.injectPreferencesHelper(
            instance, DaggerAppComponent.this.preferencesHelperProvider.get());
        return instance;
      }
    }

    /**
     * Adds two memoized providers from FragmentModule: the support Fragment and a Context. Its
     * provideContextProvider field hides the app-level field of the same name, so inside this
     * class that name means the fragment module's context. Presenters that need the application
     * context call AppModule through appModule instead.
     */
    private final class FragmentComponentImpl implements FragmentComponent {
      private FragmentModule fragmentModule;

      /**
       * Memoized per FragmentComponentImpl, so every adapter built through one component receives
       * the same Fragment object.
       */
      private Provider<android.support.v4.app.Fragment> provideFragmentProvider;

      /**
       * The fragment module's context. RecipientAdapter, EmojiAdapter, StickerPagerAdapter,
       * EmojiPagerAdapter, DownloadPresenter and BigImagePagerAdapter use it.
       */
      private Provider<Context> provideContextProvider;

      private FragmentComponentImpl(FragmentModule fragmentModule) {
        initialize(fragmentModule);
      }

      /**
       * The module is null-checked before the two providers are created; neither provider depends
       * on the other.
       */
      private void initialize(final FragmentModule fragmentModule) {
        this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
        this.provideFragmentProvider =
            DoubleCheck.provider(FragmentModule_ProvideFragmentFactory.create(fragmentModule));
        this.provideContextProvider =
            DoubleCheck.provider(FragmentModule_ProvideContextFactory.create(fragmentModule));
      }

      /**
       * The unqualified preferencesHelperProvider resolves to the outer app field, because neither
       * this class nor UserComponentImpl declares one. accountManagerProvider resolves to the
       * user-level field.
       */
      private DrawerPresenter getDrawerPresenter() {
        return DrawerPresenter_Factory.newDrawerPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * The adapter receives the memoized Fragment of this component plus the shared
       * AccountManager and PreferencesHelper.
       */
      private DrawerAdapter getDrawerAdapter() {
        return DrawerAdapter_Factory.newDrawerAdapter(
            provideFragmentProvider.get(),
            accountManagerProvider.get(),
            preferencesHelperProvider.get());
      }

      /**
       * Four fields; the presenter and adapter are new objects each time, the other two are
       * shared.
       */
      private DrawerFragment injectDrawerFragment(DrawerFragment instance) {
        DrawerFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        DrawerFragment_MembersInjector.injectMDrawerPresenter(instance, getDrawerPresenter());
        DrawerFragment_MembersInjector.injectMDrawerAdapter(instance, getDrawerAdapter());
        DrawerFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Two steps: the constructor receives the application context, AccountManager and
       * PreferencesHelper, and then the NotificationHelper is set as a field. Because the helper
       * arrives only after the constructor returns, the constructor itself cannot use it.
       */
      private ChannelPresenter getChannelPresenter() {
        return injectChannelPresenter(
            ChannelPresenter_Factory.newChannelPresenter(
                AppModule_ProvideContextFactory.proxyProvideContext(appModule),
                accountManagerProvider.get(),
                preferencesHelperProvider.get()));
      }

      /**
       * Uses the app-level NotificationHelper, not the one PushComponentImpl builds from
       * PushModule.
       */
      private ChannelPresenter injectChannelPresenter(ChannelPresenter instance) {
        ChannelPresenter_MembersInjector.injectNotificationHelper(
            instance, DaggerAppComponent.this.notificationHelperProvider.get());
        return instance;
      }

      /**
       * Builds a new CommonViewBinder on each call: the constructor takes the Fragment,
       * AccountManager and PreferencesHelper, and DatabaseHelper is then set by field. Nothing
       * caches the result, so separate callers get separate binders.
       */
      private CommonViewBinder getCommonViewBinder() {
        return injectCommonViewBinder(
            CommonViewBinder_Factory.newCommonViewBinder(
                provideFragmentProvider.get(),
                accountManagerProvider.get(),
                preferencesHelperProvider.get()));
      }

      /**
       * Supplies the shared DatabaseHelper after construction.
       */
      private CommonViewBinder injectCommonViewBinder(CommonViewBinder instance) {
        CommonViewBinder_MembersInjector.injectMDatabaseHelper(
            instance, DaggerAppComponent.this.databaseHelperProvider.get());
        return instance;
      }

      /**
       * The adapter's constructor receives one CommonViewBinder, then injectChannelAdapter sets
       * AccountManager again and a second, newly built binder as a field. The constructor argument
       * and the field therefore refer to different binder objects.
       */
      private ChannelAdapter getChannelAdapter() {
        return injectChannelAdapter(
            ChannelAdapter_Factory.newChannelAdapter(
                provideFragmentProvider.get(),
                accountManagerProvider.get(),
                preferencesHelperProvider.get(),
                DaggerAppComponent.this.databaseHelperProvider.get(),
                getCommonViewBinder()));
      }

      /**
       * Runs after the constructor, so these field values replace anything the constructor
       * assigned to the same fields.
       */
      private ChannelAdapter injectChannelAdapter(ChannelAdapter instance) {
        ChannelAdapter_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        ChannelAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Built new on each call. Seven fragments take one: Channel, Upload, Comment, CreatePost,
       * EditPost, ShareEdit and CreateSchedulePost, and each gets its own.
       */
      private AutocompleteAdapter getAutocompleteAdapter() {
        return new AutocompleteAdapter(
            provideFragmentProvider.get(),
            accountManagerProvider.get(),
            preferencesHelperProvider.get());
      }

      /**
       * Tracing the binders: getChannelAdapter builds two, and the direct getCommonViewBinder call
       * builds a third. One ChannelFragment injection therefore creates three CommonViewBinder
       * objects, while AccountManager, PreferencesHelper, ApiManager and JobManager are each a
       * single shared instance.
       */
      private ChannelFragment injectChannelFragment(ChannelFragment instance) {
        ChannelFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        ChannelFragment_MembersInjector.injectMPresenter(instance, getChannelPresenter());
        ChannelFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        ChannelFragment_MembersInjector.injectMAdapter(instance, getChannelAdapter());
        ChannelFragment_MembersInjector.injectMAutocompleteAdapter(instance, getAutocompleteAdapter());
        ChannelFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        ChannelFragment_MembersInjector.injectCommonViewBinder(instance, getCommonViewBinder());
        ChannelFragment_MembersInjector.injectMJobManager(
            instance, DaggerAppComponent.this.provideJobManagerProvider.get());
        return instance;
      }

      /**
       * Needs only the user-scoped AccountManager.
       */
      private SearchPresenter getSearchPresenter() {
        return new SearchPresenter(accountManagerProvider.get());
      }

      /**
       * The constructor takes only the Fragment; AccountManager and a new binder are set
       * afterwards by field.
       */
      private SearchAdapter getSearchAdapter() {
        return injectSearchAdapter(
            SearchAdapter_Factory.newSearchAdapter(provideFragmentProvider.get()));
      }

      private SearchAdapter injectSearchAdapter(SearchAdapter instance) {
        SearchAdapter_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        SearchAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Built from this component's memoized Fragment alone.
       */
      private QueryAdapter getQueryAdapter() {
        return new QueryAdapter(provideFragmentProvider.get());
      }

      /**
       * Presenter, adapter and query adapter are new; PreferencesHelper is shared.
       */
      private SearchFragment injectSearchFragment(SearchFragment instance) {
        SearchFragment_MembersInjector.injectMPresenter(instance, getSearchPresenter());
        SearchFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        SearchFragment_MembersInjector.injectMAdapter(instance, getSearchAdapter());
        SearchFragment_MembersInjector.injectMQueryAdapter(instance, getQueryAdapter());
        return instance;
      }

      /**
       * A new presenter per injection, holding the shared AccountManager.
       */
      private AdvancedSearchPresenter getAdvancedSearchPresenter() {
        return new AdvancedSearchPresenter(accountManagerProvider.get());
      }

      /**
       * Uses the fragment module's context, since the unqualified name resolves to this class's
       * own provider.
       */
      private RecipientAdapter getRecipientAdapter() {
        return new RecipientAdapter(provideContextProvider.get());
      }

      /**
       * The three adapter fields come from three separate getRecipientAdapter calls, so the
       * channel, user and mention lists each get their own RecipientAdapter object.
       */
      private AdvancedSearchFragment injectAdvancedSearchFragment(AdvancedSearchFragment instance) {
        AdvancedSearchFragment_MembersInjector.injectMPresenter(
            instance, getAdvancedSearchPresenter());
        AdvancedSearchFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        AdvancedSearchFragment_MembersInjector.injectMChannelAdapter(
            instance, getRecipientAdapter());
        AdvancedSearchFragment_MembersInjector.injectMUserAdapter(instance, getRecipientAdapter());
        AdvancedSearchFragment_MembersInjector.injectMMentionAdapter(
            instance, getRecipientAdapter());
        AdvancedSearchFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Built through its factory from AccountManager and PreferencesHelper.
       */
      private ChannelSettingPresenter getChannelSettingPresenter() {
        return ChannelSettingPresenter_Factory.newChannelSettingPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * ApiManager is set first; field order here has no dependency between the values.
       */
      private ChannelSettingFragment injectChannelSettingFragment(ChannelSettingFragment instance) {
        ChannelSettingFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        ChannelSettingFragment_MembersInjector.injectMPresenter(
            instance, getChannelSettingPresenter());
        ChannelSettingFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        ChannelSettingFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * Constructed directly from AccountManager and PreferencesHelper.
       */
      private MemberPresenter getMemberPresenter() {
        return new MemberPresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * A new adapter per call. MemberFragment, InviteFragment, NamedMemberFragment and
       * NamedInviteFragment each take one.
       */
      private MembersAdapter getMembersAdapter() {
        return new MembersAdapter(
            provideFragmentProvider.get(),
            accountManagerProvider.get(),
            preferencesHelperProvider.get());
      }

      /**
       * Presenter and adapter are both new objects for this fragment.
       */
      private MemberFragment injectMemberFragment(MemberFragment instance) {
        MemberFragment_MembersInjector.injectMPresenter(instance, getMemberPresenter());
        MemberFragment_MembersInjector.injectMAdapter(instance, getMembersAdapter());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private SelectedMemberPresenter getSelectedMemberPresenter() {
        return new SelectedMemberPresenter(accountManagerProvider.get());
      }

      /**
       * Built from the Fragment and AccountManager, without PreferencesHelper.
       */
      private SelectedMemberAdapter getSelectedMemberAdapter() {
        return new SelectedMemberAdapter(provideFragmentProvider.get(), accountManagerProvider.get());
      }

      /**
       * Two fields, both filled with new objects.
       */
      private SelectedMemberFragment injectSelectedMemberFragment(SelectedMemberFragment instance) {
        SelectedMemberFragment_MembersInjector.injectMPresenter(
            instance, getSelectedMemberPresenter());
        SelectedMemberFragment_MembersInjector.injectMAdapter(instance, getSelectedMemberAdapter());
        return instance;
      }

      /**
       * Created through its factory from the two shared helpers.
       */
      private InvitePresenter getInvitePresenter() {
        return InvitePresenter_Factory.newInvitePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * New per call; InviteFragment, NamedInviteFragment and AnonymousInviteFragment use it as
       * their selected-items adapter.
       */
      private InviteAdapter getInviteAdapter() {
        return new InviteAdapter(
            provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * mAdapter receives a MembersAdapter and mSelectedAdapter an InviteAdapter; the ApiManager
       * is the shared app-level one.
       */
      private InviteFragment injectInviteFragment(InviteFragment instance) {
        InviteFragment_MembersInjector.injectMPresenter(instance, getInvitePresenter());
        InviteFragment_MembersInjector.injectMAdapter(instance, getMembersAdapter());
        InviteFragment_MembersInjector.injectMSelectedAdapter(instance, getInviteAdapter());
        InviteFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Constructed directly with both shared helpers.
       */
      private NamedChannelPresenter getNamedChannelPresenter() {
        return new NamedChannelPresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * NamedAdapter is built with its no-argument constructor and nothing is injected into it.
       */
      private NamedChannelFragment injectNamedChannelFragment(NamedChannelFragment instance) {
        NamedChannelFragment_MembersInjector.injectMPresenter(instance, getNamedChannelPresenter());
        NamedChannelFragment_MembersInjector.injectMAdapter(instance, new NamedAdapter());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private NamedMemberPresenter getNamedMemberPresenter() {
        return new NamedMemberPresenter(accountManagerProvider.get());
      }

      /**
       * Reuses getMembersAdapter, so its list adapter is the same type as MemberFragment's.
       */
      private NamedMemberFragment injectNamedMemberFragment(NamedMemberFragment instance) {
        NamedMemberFragment_MembersInjector.injectMPresenter(instance, getNamedMemberPresenter());
        NamedMemberFragment_MembersInjector.injectMAdapter(instance, getMembersAdapter());
        return instance;
      }

      /**
       * A new presenter per injection.
       */
      private NamedInvitePresenter getNamedInvitePresenter() {
        return new NamedInvitePresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Same adapter pair as InviteFragment, plus PreferencesHelper and without ApiManager.
       */
      private NamedInviteFragment injectNamedInviteFragment(NamedInviteFragment instance) {
        NamedInviteFragment_MembersInjector.injectMPresenter(instance, getNamedInvitePresenter());
        NamedInviteFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        NamedInviteFragment_MembersInjector.injectMAdapter(instance, getMembersAdapter());
        NamedInviteFragment_MembersInjector.injectMSelectedAdapter(instance, getInviteAdapter());
        return instance;
      }

      /**
       * Built from the two shared helpers.
       */
      private NamedCreatePresenter getNamedCreatePresenter() {
        return new NamedCreatePresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Only a presenter and PreferencesHelper; no adapter is injected.
       */
      private NamedCreateFragment injectNamedCreateFragment(NamedCreateFragment instance) {
        NamedCreateFragment_MembersInjector.injectMPresenter(instance, getNamedCreatePresenter());
        NamedCreateFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Created through its factory method.
       */
      private AnonymousInvitePresenter getAnonymousInvitePresenter() {
        return AnonymousInvitePresenter_Factory.newAnonymousInvitePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * New per call, from the memoized Fragment and the shared helpers.
       */
      private AnonymousAdapter getAnonymousAdapter() {
        return new AnonymousAdapter(
            provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Its list adapter is an AnonymousAdapter, and its selected adapter is the same
       * InviteAdapter type the other invite fragments use.
       */
      private AnonymousInviteFragment injectAnonymousInviteFragment(
          AnonymousInviteFragment instance) {
        AnonymousInviteFragment_MembersInjector.injectMPresenter(
            instance, getAnonymousInvitePresenter());
        AnonymousInviteFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        AnonymousInviteFragment_MembersInjector.injectMAdapter(instance, getAnonymousAdapter());
        AnonymousInviteFragment_MembersInjector.injectMSelectedAdapter(instance, getInviteAdapter());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private EmojiPresenter getEmojiPresenter() {
        return new EmojiPresenter(accountManagerProvider.get());
      }

      /**
       * Takes both the fragment module's context and its Fragment, so it does not use the
       * application context.
       */
      private EmojiAdapter getEmojiAdapter() {
        return new EmojiAdapter(
            provideContextProvider.get(),
            provideFragmentProvider.get(),
            accountManagerProvider.get());
      }

      /**
       * Presenter, shared PreferencesHelper, then a new EmojiAdapter.
       */
      private EmojiFragment injectEmojiFragment(EmojiFragment instance) {
        EmojiFragment_MembersInjector.injectMPresenter(instance, getEmojiPresenter());
        EmojiFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        EmojiFragment_MembersInjector.injectMAdapter(instance, getEmojiAdapter());
        return instance;
      }

      /**
       * A new presenter per injection.
       */
      private HashtagPresenter getHashtagPresenter() {
        return new HashtagPresenter(accountManagerProvider.get());
      }

      /**
       * HashtagAdapter is built with no arguments and receives no injected fields.
       */
      private HashtagFragment injectHashtagFragment(HashtagFragment instance) {
        HashtagFragment_MembersInjector.injectMPresenter(instance, getHashtagPresenter());
        HashtagFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        HashtagFragment_MembersInjector.injectMAdapter(instance, new HashtagAdapter());
        return instance;
      }

      /**
       * Built from AccountManager only.
       */
      private ProfilePresenter getProfilePresenter() {
        return new ProfilePresenter(accountManagerProvider.get());
      }

      /**
       * The fragment and its presenter hold the same AccountManager instance.
       */
      private ProfileFragment injectProfileFragment(ProfileFragment instance) {
        ProfileFragment_MembersInjector.injectMPresenter(instance, getProfilePresenter());
        ProfileFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        ProfileFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * A new presenter holding the shared AccountManager.
       */
      private ProfileEditPresenter getProfileEditPresenter() {
        return new ProfileEditPresenter(accountManagerProvider.get());
      }

      /**
       * Two fields; no PreferencesHelper here.
       */
      private ProfileEditFragment injectProfileEditFragment(ProfileEditFragment instance) {
        ProfileEditFragment_MembersInjector.injectMPresenter(instance, getProfileEditPresenter());
        ProfileEditFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * Created through its factory from AccountManager.
       */
      private StickerPagerPresenter getStickerPagerPresenter() {
        return StickerPagerPresenter_Factory.newStickerPagerPresenter(accountManagerProvider.get());
      }

      /**
       * Like EmojiAdapter, it receives the fragment module's context and Fragment.
       */
      private StickerPagerAdapter getStickerPagerAdapter() {
        return new StickerPagerAdapter(
            provideContextProvider.get(),
            provideFragmentProvider.get(),
            accountManagerProvider.get());
      }

      /**
       * Pager adapter and presenter are new; PreferencesHelper is shared.
       */
      private StickerPagerFragment injectStickerPagerFragment(StickerPagerFragment instance) {
        StickerPagerFragment_MembersInjector.injectMPresenter(instance, getStickerPagerPresenter());
        StickerPagerFragment_MembersInjector.injectMPagerAdapter(instance, getStickerPagerAdapter());
        StickerPagerFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private EmojiPagerPresenter getEmojiPagerPresenter() {
        return EmojiPagerPresenter_Factory.newEmojiPagerPresenter(accountManagerProvider.get());
      }

      /**
       * Same three inputs as the sticker pager adapter.
       */
      private EmojiPagerAdapter getEmojiPagerAdapter() {
        return new EmojiPagerAdapter(
            provideContextProvider.get(),
            provideFragmentProvider.get(),
            accountManagerProvider.get());
      }

      /**
       * Mirrors the sticker pager injection field for field.
       */
      private EmojiPagerFragment injectEmojiPagerFragment(EmojiPagerFragment instance) {
        EmojiPagerFragment_MembersInjector.injectMPresenter(instance, getEmojiPagerPresenter());
        EmojiPagerFragment_MembersInjector.injectMPagerAdapter(instance, getEmojiPagerAdapter());
        EmojiPagerFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Uses the application context from AppModule, not the fragment module's context.
       */
      private UploadPresenter getUploadPresenter() {
        return UploadPresenter_Factory.newUploadPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get());
      }

      /**
       * The autocomplete adapter is a new instance; AccountManager and ApiManager are the shared
       * ones.
       */
      private UploadFragment injectUploadFragment(UploadFragment instance) {
        UploadFragment_MembersInjector.injectMPresenter(instance, getUploadPresenter());
        UploadFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        UploadFragment_MembersInjector.injectMAutocompleteAdapter(
            instance, getAutocompleteAdapter());
        UploadFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        UploadFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private TabPostPresenter getTabPostPresenter() {
        return new TabPostPresenter(accountManagerProvider.get());
      }

      /**
       * ApiManager is set before the presenter; neither value depends on the other.
       */
      private TabPostFragment injectTabPostFragment(TabPostFragment instance) {
        TabPostFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        TabPostFragment_MembersInjector.injectMPresenter(instance, getTabPostPresenter());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private PostPresenter getPostPresenter() {
        return PostPresenter_Factory.newPostPresenter(accountManagerProvider.get());
      }

      /**
       * The constructor takes only the Fragment; ApiManager and a new binder follow through
       * injectPostAdapter.
       */
      private PostAdapter getPostAdapter() {
        return injectPostAdapter(PostAdapter_Factory.newPostAdapter(provideFragmentProvider.get()));
      }

      private PostAdapter injectPostAdapter(PostAdapter instance) {
        PostAdapter_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        PostAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * The adapter carries one binder of its own; the fragment itself gets no binder field.
       */
      private PostFragment injectPostFragment(PostFragment instance) {
        PostFragment_MembersInjector.injectMPresenter(instance, getPostPresenter());
        PostFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        PostFragment_MembersInjector.injectMAdapter(instance, getPostAdapter());
        PostFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        PostFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * A new presenter holding the shared AccountManager.
       */
      private FilePresenter getFilePresenter() {
        return new FilePresenter(accountManagerProvider.get());
      }

      /**
       * Same pattern as PostAdapter: Fragment in the constructor, the rest by field.
       */
      private FileAdapter getFileAdapter() {
        return injectFileAdapter(FileAdapter_Factory.newFileAdapter(provideFragmentProvider.get()));
      }

      private FileAdapter injectFileAdapter(FileAdapter instance) {
        FileAdapter_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        FileAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Presenter, PreferencesHelper, a new FileAdapter with its own binder, then AccountManager.
       */
      private FileFragment injectFileFragment(FileFragment instance) {
        FileFragment_MembersInjector.injectMPresenter(instance, getFilePresenter());
        FileFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        FileFragment_MembersInjector.injectMAdapter(instance, getFileAdapter());
        FileFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private ImagePagerPresenter getImagePagerPresenter() {
        return new ImagePagerPresenter(accountManagerProvider.get());
      }

      /**
       * AccountManager is set on the fragment and also held by its presenter; both are the same
       * object.
       */
      private ImagePagerFragment injectImagePagerFragment(ImagePagerFragment instance) {
        ImagePagerFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        ImagePagerFragment_MembersInjector.injectMPresenter(instance, getImagePagerPresenter());
        return instance;
      }

      /**
       * A new presenter per injection.
       */
      private UrlPresenter getUrlPresenter() {
        return new UrlPresenter(accountManagerProvider.get());
      }

      /**
       * Fragment-only constructor; the binder and DatabaseHelper are set afterwards.
       */
      private PostsUrlAdapter getPostsUrlAdapter() {
        return injectPostsUrlAdapter(
            PostsUrlAdapter_Factory.newPostsUrlAdapter(provideFragmentProvider.get()));
      }

      /**
       * The DatabaseHelper is the single app-wide one; the binder is freshly built.
       */
      private PostsUrlAdapter injectPostsUrlAdapter(PostsUrlAdapter instance) {
        PostsUrlAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        PostsUrlAdapter_MembersInjector.injectMDatabaseHelper(
            instance, DaggerAppComponent.this.databaseHelperProvider.get());
        return instance;
      }

      /**
       * Presenter plus adapter; no shared helpers set directly on this fragment.
       */
      private UrlFragment injectUrlFragment(UrlFragment instance) {
        UrlFragment_MembersInjector.injectMPresenter(instance, getUrlPresenter());
        UrlFragment_MembersInjector.injectMAdapter(instance, getPostsUrlAdapter());
        return instance;
      }

      /**
       * Built from AccountManager.
       */
      private TabBookmarkPresenter getTabBookmarkPresenter() {
        return new TabBookmarkPresenter(accountManagerProvider.get());
      }

      /**
       * The presenter is new; ApiManager is shared.
       */
      private TabBookmarkFragment injectTabBookmarkFragment(TabBookmarkFragment instance) {
        TabBookmarkFragment_MembersInjector.injectMPresenter(instance, getTabBookmarkPresenter());
        TabBookmarkFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * A new presenter holding the shared AccountManager.
       */
      private BookmarkPresenter getBookmarkPresenter() {
        return new BookmarkPresenter(accountManagerProvider.get());
      }

      /**
       * Fragment-only constructor, then the binder through injectBookmarkAdapter.
       */
      private BookmarkAdapter getBookmarkAdapter() {
        return injectBookmarkAdapter(
            BookmarkAdapter_Factory.newBookmarkAdapter(provideFragmentProvider.get()));
      }

      /**
       * Sets only the binder; this adapter receives no AccountManager.
       */
      private BookmarkAdapter injectBookmarkAdapter(BookmarkAdapter instance) {
        BookmarkAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * The adapter's binder is the only CommonViewBinder built for this fragment.
       */
      private BookmarkFragment injectBookmarkFragment(BookmarkFragment instance) {
        BookmarkFragment_MembersInjector.injectMPresenter(instance, getBookmarkPresenter());
        BookmarkFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        BookmarkFragment_MembersInjector.injectMAdapter(instance, getBookmarkAdapter());
        BookmarkFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * Constructed directly from both shared helpers.
       */
      private MentionPresenter getMentionPresenter() {
        return new MentionPresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Same construction pattern as the other list adapters: Fragment first, fields next.
       */
      private MentionAdapter getMentionAdapter() {
        return injectMentionAdapter(
            MentionAdapter_Factory.newMentionAdapter(provideFragmentProvider.get()));
      }

      /**
       * AccountManager and a fresh binder.
       */
      private MentionAdapter injectMentionAdapter(MentionAdapter instance) {
        MentionAdapter_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        MentionAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Three fields; the adapter carries its own binder.
       */
      private MentionFragment injectMentionFragment(MentionFragment instance) {
        MentionFragment_MembersInjector.injectMPresenter(instance, getMentionPresenter());
        MentionFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        MentionFragment_MembersInjector.injectMAdapter(instance, getMentionAdapter());
        return instance;
      }

      /**
       * Uses the fragment module's context, unlike UploadPresenter, which takes the application
       * context from AppModule.
       */
      private DownloadPresenter getDownloadPresenter() {
        return DownloadPresenter_Factory.newDownloadPresenter(
            provideContextProvider.get(),
            accountManagerProvider.get(),
            preferencesHelperProvider.get());
      }

      /**
       * Presenter and shared PreferencesHelper only.
       */
      private DownloadFragment injectDownloadFragment(DownloadFragment instance) {
        DownloadFragment_MembersInjector.injectMPresenter(instance, getDownloadPresenter());
        DownloadFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Same two-step build as ChannelPresenter: constructor arguments first, then the
       * NotificationHelper field.
       */
      private CommentPresenter getCommentPresenter() {
        return injectCommentPresenter(
            CommentPresenter_Factory.newCommentPresenter(
                AppModule_ProvideContextFactory.proxyProvideContext(appModule),
                accountManagerProvider.get(),
                preferencesHelperProvider.get()));
      }

      /**
       * The app-level NotificationHelper, the same object ChannelPresenter receives.
       */
      private CommentPresenter injectCommentPresenter(CommentPresenter instance) {
        CommentPresenter_MembersInjector.injectNotificationHelper(
            instance, DaggerAppComponent.this.notificationHelperProvider.get());
        return instance;
      }

      /**
       * Fragment-only constructor; four fields are filled in injectCommentAdapter.
       */
      private CommentAdapter getCommentAdapter() {
        return injectCommentAdapter(
            CommentAdapter_Factory.newCommentAdapter(provideFragmentProvider.get()));
      }

      /**
       * AccountManager, PreferencesHelper and DatabaseHelper are shared; the binder is new.
       */
      private CommentAdapter injectCommentAdapter(CommentAdapter instance) {
        CommentAdapter_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        CommentAdapter_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CommentAdapter_MembersInjector.injectMDatabaseHelper(
            instance, DaggerAppComponent.this.databaseHelperProvider.get());
        CommentAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Builds two binders in total: one inside the adapter and one set directly on the fragment.
       * All other helpers are shared instances.
       */
      private CommentFragment injectCommentFragment(CommentFragment instance) {
        CommentFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        CommentFragment_MembersInjector.injectMPresenter(instance, getCommentPresenter());
        CommentFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        CommentFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CommentFragment_MembersInjector.injectMAdapter(instance, getCommentAdapter());
        CommentFragment_MembersInjector.injectMAutocompleteAdapter(
            instance, getAutocompleteAdapter());
        CommentFragment_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Takes the application context from AppModule and the shared AccountManager.
       */
      private CreatePostPresenter getCreatePostPresenter() {
        return new CreatePostPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get());
      }

      /**
       * Builds a new MediaDatabaseHelper from the application context on every call; no provider
       * caches it.
       */
      private MediaDatabaseHelper getMediaDatabaseHelper() {
        return new MediaDatabaseHelper(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule));
      }

      /**
       * The media helper is a fresh instance for this fragment only.
       */
      private CreatePostFragment injectCreatePostFragment(CreatePostFragment instance) {
        CreatePostFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        CreatePostFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CreatePostFragment_MembersInjector.injectMPresenter(instance, getCreatePostPresenter());
        CreatePostFragment_MembersInjector.injectMAutocompleteAdapter(
            instance, getAutocompleteAdapter());
        CreatePostFragment_MembersInjector.injectMMediaDatabaseHelper(
            instance, getMediaDatabaseHelper());
        CreatePostFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Same inputs as CreatePostPresenter.
       */
      private EditPostPresenter getEditPostPresenter() {
        return new EditPostPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get());
      }

      /**
       * Same field set as CreatePostFragment except for the media helper.
       */
      private EditPostFragment injectEditPostFragment(EditPostFragment instance) {
        EditPostFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        EditPostFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        EditPostFragment_MembersInjector.injectMPresenter(instance, getEditPostPresenter());
        EditPostFragment_MembersInjector.injectMAutocompleteAdapter(
            instance, getAutocompleteAdapter());
        EditPostFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private SearchChannelPresenter getSearchChannelPresenter() {
        return new SearchChannelPresenter(accountManagerProvider.get());
      }

      /**
       * Reuses getChannelAdapter, so the adapter again holds two separately built binders.
       */
      private SearchChannelFragment injectSearchChannelFragment(SearchChannelFragment instance) {
        SearchChannelFragment_MembersInjector.injectMPresenter(
            instance, getSearchChannelPresenter());
        SearchChannelFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        SearchChannelFragment_MembersInjector.injectMAdapter(instance, getChannelAdapter());
        SearchChannelFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * Supplies the presenter for PassphraseFragment.
       */
      private PasscodePresenter getPasscodePresenter() {
        return new PasscodePresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter, PreferencesHelper and ApiManager.
       */
      private PassphraseFragment injectPassphraseFragment(PassphraseFragment instance) {
        PassphraseFragment_MembersInjector.injectMPresenter(instance, getPasscodePresenter());
        PassphraseFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        PassphraseFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Built from AccountManager and PreferencesHelper.
       */
      private CreatePasscodePresenter getCreatePasscodePresenter() {
        return new CreatePasscodePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Gets a CreatePasscodePresenter and the shared PreferencesHelper.
       */
      private CreatePassphraseFragment injectCreatePassphraseFragment(
          CreatePassphraseFragment instance) {
        CreatePassphraseFragment_MembersInjector.injectMPresenter(
            instance, getCreatePasscodePresenter());
        CreatePassphraseFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * A new presenter from the two shared helpers.
       */
      private ChangePasscodePresenter getChangePasscodePresenter() {
        return new ChangePasscodePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Two fields; both helper references are shared.
       */
      private ChangePasscodeFragment injectChangePasscodeFragment(ChangePasscodeFragment instance) {
        ChangePasscodeFragment_MembersInjector.injectMPresenter(
            instance, getChangePasscodePresenter());
        ChangePasscodeFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Built from AccountManager and PreferencesHelper.
       */
      private ForgetPasscodePresenter getForgetPasscodePresenter() {
        return new ForgetPasscodePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Same two-field shape as the other passcode fragments.
       */
      private ForgetPasscodeFragment injectForgetPasscodeFragment(ForgetPasscodeFragment instance) {
        ForgetPasscodeFragment_MembersInjector.injectMPresenter(
            instance, getForgetPasscodePresenter());
        ForgetPasscodeFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Constructed directly from both shared helpers.
       */
      private RenewKeyPresenter getRenewKeyPresenter() {
        return new RenewKeyPresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and PreferencesHelper.
       */
      private RenewKeyFragment injectRenewKeyFragment(RenewKeyFragment instance) {
        RenewKeyFragment_MembersInjector.injectMPresenter(instance, getRenewKeyPresenter());
        RenewKeyFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private PostOptionPresenter getPostOptionPresenter() {
        return PostOptionPresenter_Factory.newPostOptionPresenter(accountManagerProvider.get());
      }

      /**
       * Presenter, then the shared PreferencesHelper and ApiManager.
       */
      private PostOptionFragment injectPostOptionFragment(PostOptionFragment instance) {
        PostOptionFragment_MembersInjector.injectMPresenter(instance, getPostOptionPresenter());
        PostOptionFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        PostOptionFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * A new presenter per injection.
       */
      private SnoozePresenter getSnoozePresenter() {
        return new SnoozePresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and shared PreferencesHelper.
       */
      private SnoozeFragment injectSnoozeFragment(SnoozeFragment instance) {
        SnoozeFragment_MembersInjector.injectMPresenter(instance, getSnoozePresenter());
        SnoozeFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Takes the application context from AppModule, not the fragment's.
       */
      private ShareEditPresenter getShareEditPresenter() {
        return new ShareEditPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get(),
            preferencesHelperProvider.get());
      }

      /**
       * The autocomplete adapter is new; the other fields are shared or fresh presenters.
       */
      private ShareEditFragment injectShareEditFragment(ShareEditFragment instance) {
        ShareEditFragment_MembersInjector.injectMPresenter(instance, getShareEditPresenter());
        ShareEditFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        ShareEditFragment_MembersInjector.injectMAutocompleteAdapter(
            instance, getAutocompleteAdapter());
        ShareEditFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Factory-built from the two shared helpers.
       */
      private ShareChannelPresenter getShareChannelPresenter() {
        return ShareChannelPresenter_Factory.newShareChannelPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Takes the Fragment and PreferencesHelper, without AccountManager.
       */
      private ShareChannelAdapter getShareChannelAdapter() {
        return ShareChannelAdapter_Factory.newShareChannelAdapter(
            provideFragmentProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and adapter only.
       */
      private ShareChannelFragment injectShareChannelFragment(ShareChannelFragment instance) {
        ShareChannelFragment_MembersInjector.injectMPresenter(instance, getShareChannelPresenter());
        ShareChannelFragment_MembersInjector.injectMAdapter(instance, getShareChannelAdapter());
        return instance;
      }

      /**
       * Built on every call, so PrefInfoFragment and PrefFragment each get their own presenter.
       */
      private PrefInfoPresenter getPrefInfoPresenter() {
        return new PrefInfoPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get(),
            preferencesHelperProvider.get());
      }

      /**
       * Five fields, including the app-level DownloadCache.
       */
      private PrefInfoFragment injectPrefInfoFragment(PrefInfoFragment instance) {
        PrefInfoFragment_MembersInjector.injectMPresenter(instance, getPrefInfoPresenter());
        PrefInfoFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        PrefInfoFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        PrefInfoFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        PrefInfoFragment_MembersInjector.injectMDownloadCache(
            instance, DaggerAppComponent.this.provideDownloadCacheProvider.get());
        return instance;
      }

      /**
       * Passes a PrefFragment to PrefInfoFragment_MembersInjector's methods, so PrefFragment must
       * be assignable to the parameter type those methods declare. It sets the same five fields as
       * injectPrefInfoFragment.
       */
      private PrefFragment injectPrefFragment(PrefFragment instance) {
        PrefInfoFragment_MembersInjector.injectMPresenter(instance, getPrefInfoPresenter());
        PrefInfoFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        PrefInfoFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        PrefInfoFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        PrefInfoFragment_MembersInjector.injectMDownloadCache(
            instance, DaggerAppComponent.this.provideDownloadCacheProvider.get());
        return instance;
      }

      /**
       * Only the shared ApiManager is set.
       */
      private PrefEncryptFragment injectPrefEncryptFragment(PrefEncryptFragment instance) {
        PrefEncryptFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private PromoteChannelPresenter getPromoteChannelPresenter() {
        return new PromoteChannelPresenter(accountManagerProvider.get());
      }

      /**
       * Presenter and PreferencesHelper.
       */
      private PromoteChannelFragment injectPromoteChannelFragment(PromoteChannelFragment instance) {
        PromoteChannelFragment_MembersInjector.injectMPresenter(
            instance, getPromoteChannelPresenter());
        PromoteChannelFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * The only presenter here built from PreferencesHelper alone, without AccountManager.
       */
      private SnoozeSettingPresenter getSnoozeSettingPresenter() {
        return new SnoozeSettingPresenter(preferencesHelperProvider.get());
      }

      /**
       * Built from AccountManager only.
       */
      private ScheduleSnoozePresenter getScheduleSnoozePresenter() {
        return new ScheduleSnoozePresenter(accountManagerProvider.get());
      }

      /**
       * Presenter, PreferencesHelper and ApiManager.
       */
      private SnoozeSettingFragment injectSnoozeSettingFragment(SnoozeSettingFragment instance) {
        SnoozeSettingFragment_MembersInjector.injectMPresenter(
            instance, getSnoozeSettingPresenter());
        SnoozeSettingFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        SnoozeSettingFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Presenter and PreferencesHelper.
       */
      private ScheduleSnoozeFragment injectScheduleSnoozeFragment(ScheduleSnoozeFragment instance) {
        ScheduleSnoozeFragment_MembersInjector.injectMPresenter(
            instance, getScheduleSnoozePresenter());
        ScheduleSnoozeFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Gets its own new MediaDatabaseHelper through getMediaDatabaseHelper.
       */
      private ImagePreviewPresenter getImagePreviewPresenter() {
        return ImagePreviewPresenter_Factory.newImagePreviewPresenter(getMediaDatabaseHelper());
      }

      /**
       * Calls getMediaDatabaseHelper again, so this adapter and the presenter above hold two
       * separate MediaDatabaseHelper objects.
       */
      private ImagePreviewAdapter getImagePreviewAdapter() {
        return new ImagePreviewAdapter(provideFragmentProvider.get(), getMediaDatabaseHelper());
      }

      /**
       * Presenter, adapter, then shared PreferencesHelper.
       */
      private ImagePreviewFragment injectImagePreviewFragment(ImagePreviewFragment instance) {
        ImagePreviewFragment_MembersInjector.injectMPresenter(instance, getImagePreviewPresenter());
        ImagePreviewFragment_MembersInjector.injectMAdapter(instance, getImagePreviewAdapter());
        ImagePreviewFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Another fresh MediaDatabaseHelper for this presenter.
       */
      private ImageGridPresenter getImageGridPresenter() {
        return ImageGridPresenter_Factory.newImageGridPresenter(getMediaDatabaseHelper());
      }

      /**
       * Its MediaDatabaseHelper is distinct from the presenter's.
       */
      private ImageGridAdapter getImageGridAdapter() {
        return new ImageGridAdapter(provideFragmentProvider.get(), getMediaDatabaseHelper());
      }

      /**
       * Two fields, both new objects.
       */
      private ImageGridFragment injectImageGridFragment(ImageGridFragment instance) {
        ImageGridFragment_MembersInjector.injectMPresenter(instance, getImageGridPresenter());
        ImageGridFragment_MembersInjector.injectMAdapter(instance, getImageGridAdapter());
        return instance;
      }

      /**
       * Factory-built with a new MediaDatabaseHelper.
       */
      private BigImagePresenter getBigImagePresenter() {
        return BigImagePresenter_Factory.newBigImagePresenter(getMediaDatabaseHelper());
      }

      /**
       * Takes the fragment module's context and Fragment.
       */
      private BigImagePagerAdapter getBigImagePagerAdapter() {
        return new BigImagePagerAdapter(provideContextProvider.get(), provideFragmentProvider.get());
      }

      /**
       * Presenter and pager adapter.
       */
      private BigImageFragment injectBigImageFragment(BigImageFragment instance) {
        BigImageFragment_MembersInjector.injectMPresenter(instance, getBigImagePresenter());
        BigImageFragment_MembersInjector.injectMPagerAdapter(instance, getBigImagePagerAdapter());
        return instance;
      }

      /**
       * Built from AccountManager and PreferencesHelper.
       */
      private UploadProgressPresenter getUploadProgressPresenter() {
        return UploadProgressPresenter_Factory.newUploadProgressPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * The fragment and its presenter share the same AccountManager.
       */
      private UploadProgressFragment injectUploadProgressFragment(UploadProgressFragment instance) {
        UploadProgressFragment_MembersInjector.injectMPresenter(
            instance, getUploadProgressPresenter());
        UploadProgressFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * No presenter; the shared PreferencesHelper and the app-level DownloadCache.
       */
      private PrefLocalSettingFragment injectPrefLocalSettingFragment(
          PrefLocalSettingFragment instance) {
        PrefLocalSettingFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        PrefLocalSettingFragment_MembersInjector.injectMDownloadCache(
            instance, DaggerAppComponent.this.provideDownloadCacheProvider.get());
        return instance;
      }

      /**
       * Only the app-level DownloadCache is injected.
       */
      private PreferenceCacheFragment injectPreferenceCacheFragment(
          PreferenceCacheFragment instance) {
        PreferenceCacheFragment_MembersInjector.injectMDownloadCache(
            instance, DaggerAppComponent.this.provideDownloadCacheProvider.get());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private CreateReminderPresenter getCreateReminderPresenter() {
        return CreateReminderPresenter_Factory.newCreateReminderPresenter(
            accountManagerProvider.get());
      }

      /**
       * Presenter, then PreferencesHelper through the injector's injectMPreferenceHelper method.
       */
      private CreateReminderFragment injectCreateReminderFragment(
          CreateReminderFragment instance) {
        CreateReminderFragment_MembersInjector.injectMPresenter(
            instance, getCreateReminderPresenter());
        CreateReminderFragment_MembersInjector.injectMPreferenceHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private ReminderPresenter getReminderPresenter() {
        return new ReminderPresenter(accountManagerProvider.get());
      }

      /**
       * Fragment-only constructor, binder by field.
       */
      private ReminderAdapter getReminderAdapter() {
        return injectReminderAdapter(
            ReminderAdapter_Factory.newReminderAdapter(provideFragmentProvider.get()));
      }

      /**
       * Sets only a fresh binder.
       */
      private ReminderAdapter injectReminderAdapter(ReminderAdapter instance) {
        ReminderAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Four fields; the binder lives inside the adapter.
       */
      private ReminderFragment injectReminderFragment(ReminderFragment instance) {
        ReminderFragment_MembersInjector.injectMPresenter(instance, getReminderPresenter());
        ReminderFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        ReminderFragment_MembersInjector.injectMAdapter(instance, getReminderAdapter());
        ReminderFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * A new presenter per injection.
       */
      private SchedulePostPresenter getSchedulePostPresenter() {
        return new SchedulePostPresenter(accountManagerProvider.get());
      }

      /**
       * Fragment-only constructor; three fields follow.
       */
      private SchedulePostAdapter getSchedulePostAdapter() {
        return injectSchedulePostAdapter(
            SchedulePostAdapter_Factory.newSchedulePostAdapter(provideFragmentProvider.get()));
      }

      /**
       * AccountManager, PreferencesHelper and a fresh binder.
       */
      private SchedulePostAdapter injectSchedulePostAdapter(SchedulePostAdapter instance) {
        SchedulePostAdapter_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        SchedulePostAdapter_MembersInjector.injectMPreferenceHelper(
            instance, preferencesHelperProvider.get());
        SchedulePostAdapter_MembersInjector.injectMCommonViewBinder(
            instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Presenter, PreferencesHelper and adapter.
       */
      private SchedulePostFragment injectSchedulePostFragment(SchedulePostFragment instance) {
        SchedulePostFragment_MembersInjector.injectMPresenter(instance, getSchedulePostPresenter());
        SchedulePostFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        SchedulePostFragment_MembersInjector.injectMAdapter(instance, getSchedulePostAdapter());
        return instance;
      }

      /**
       * Application context from AppModule plus AccountManager.
       */
      private CreateSchedulePostPresenter getCreateSchedulePostPresenter() {
        return new CreateSchedulePostPresenter(
            AppModule_ProvideContextFactory.proxyProvideContext(appModule),
            accountManagerProvider.get());
      }

      /**
       * The only injection that uses getSpannableParser, so this fragment gets its own new parser.
       * SocketHelper and AccountManager instead get theirs through spannableParserProvider.
       */
      private CreateSchedulePostFragment injectCreateSchedulePostFragment(
          CreateSchedulePostFragment instance) {
        CreateSchedulePostFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        CreateSchedulePostFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CreateSchedulePostFragment_MembersInjector.injectMPresenter(
            instance, getCreateSchedulePostPresenter());
        CreateSchedulePostFragment_MembersInjector.injectMAutocompleteAdapter(
            instance, getAutocompleteAdapter());
        CreateSchedulePostFragment_MembersInjector.injectMSpannableParser(
            instance, getSpannableParser());
        CreateSchedulePostFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Built from AccountManager.
       */
      private TabForwardPresenter getTabForwardPresenter() {
        return new TabForwardPresenter(accountManagerProvider.get());
      }

      /**
       * RecipientChipAdapter is built with no arguments and receives nothing else.
       */
      private TabForwardFragment injectTabForwardFragment(TabForwardFragment instance) {
        TabForwardFragment_MembersInjector.injectMPresenter(instance, getTabForwardPresenter());
        TabForwardFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        TabForwardFragment_MembersInjector.injectMSelectAdapter(
            instance, new RecipientChipAdapter());
        return instance;
      }

      /**
       * A new presenter holding the shared AccountManager.
       */
      private ForwardChannelsPresenter getForwardChannelsPresenter() {
        return new ForwardChannelsPresenter(accountManagerProvider.get());
      }

      /**
       * ChannelListAdapter is built with no arguments.
       */
      private ForwardChannelsFragment injectForwardChannelsFragment(
          ForwardChannelsFragment instance) {
        ForwardChannelsFragment_MembersInjector.injectMPresenter(
            instance, getForwardChannelsPresenter());
        ForwardChannelsFragment_MembersInjector.injectMAdapter(instance, new ChannelListAdapter());
        return instance;
      }

      /**
       * Built from both shared helpers.
       */
      private ForwardConversationsPresenter getForwardConversationsPresenter() {
        return new ForwardConversationsPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * New per call from the Fragment and shared helpers.
       */
      private ConversationListAdapter getConversationListAdapter() {
        return new ConversationListAdapter(
            provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and adapter, both fresh.
       */
      private ForwardConversationsFragment injectForwardConversationsFragment(
          ForwardConversationsFragment instance) {
        ForwardConversationsFragment_MembersInjector.injectMPresenter(
            instance, getForwardConversationsPresenter());
        ForwardConversationsFragment_MembersInjector.injectMAdapter(
            instance, getConversationListAdapter());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private SimpleMemberPresenter getSimpleMemberPresenter() {
        return new SimpleMemberPresenter(accountManagerProvider.get());
      }

      /**
       * New per call; same three inputs as MembersAdapter.
       */
      private SimpleMembersAdapter getSimpleMembersAdapter() {
        return new SimpleMembersAdapter(
            provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and adapter only.
       */
      private SimpleMemberFragment injectSimpleMemberFragment(SimpleMemberFragment instance) {
        SimpleMemberFragment_MembersInjector.injectMPresenter(instance, getSimpleMemberPresenter());
        SimpleMemberFragment_MembersInjector.injectMAdapter(instance, getSimpleMembersAdapter());
        return instance;
      }

      /**
       * Factory-built from both shared helpers.
       */
      private CreateVotePresenter getCreateVotePresenter() {
        return CreateVotePresenter_Factory.newCreateVotePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Gets its own new VoteEmptyOptionAdapter; EditVoteFragment builds a separate one.
       */
      private CreateVoteFragment injectCreateVoteFragment(CreateVoteFragment instance) {
        CreateVoteFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        CreateVoteFragment_MembersInjector.injectMPresenter(instance, getCreateVotePresenter());
        CreateVoteFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CreateVoteFragment_MembersInjector.injectMAdapter(
            instance, new VoteEmptyOptionAdapter());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private VotePresenter getVotePresenter() {
        return VotePresenter_Factory.newVotePresenter(accountManagerProvider.get());
      }

      /**
       * New per call from the Fragment and shared helpers.
       */
      private VoteAdapter getVoteAdapter() {
        return new VoteAdapter(provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * One binder, set directly on the fragment; the VoteAdapter does not take one here.
       */
      private VoteFragment injectVoteFragment(VoteFragment instance) {
        VoteFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        VoteFragment_MembersInjector.injectMPresenter(instance, getVotePresenter());
        VoteFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        VoteFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        VoteFragment_MembersInjector.injectMAdapter(instance, getVoteAdapter());
        VoteFragment_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private AddVoteChoicePresenter getAddVoteChoicePresenter() {
        return AddVoteChoicePresenter_Factory.newAddVoteChoicePresenter(accountManagerProvider.get());
      }

      /**
       * Only the presenter is set.
       */
      private AddVoteChoiceFragment injectAddVoteChoiceFragment(AddVoteChoiceFragment instance) {
        AddVoteChoiceFragment_MembersInjector.injectMPresenter(
            instance, getAddVoteChoicePresenter());
        return instance;
      }

      /**
       * Only PreferencesHelper is injected.
       */
      private NotificationSettingFragment injectNotificationSettingFragment(
          NotificationSettingFragment instance) {
        NotificationSettingFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        return instance;
      }

      /**
       * Factory-built from both shared helpers.
       */
      private CommentsPresenter getCommentsPresenter() {
        return CommentsPresenter_Factory.newCommentsPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Fragment-only constructor; four fields are set in injectCommentsAdapter.
       */
      private CommentsAdapter getCommentsAdapter() {
        return injectCommentsAdapter(
            CommentsAdapter_Factory.newCommentsAdapter(provideFragmentProvider.get()));
      }

      /**
       * ApiManager, a fresh binder, PreferencesHelper and AccountManager, in that order.
       */
      private CommentsAdapter injectCommentsAdapter(CommentsAdapter instance) {
        CommentsAdapter_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        CommentsAdapter_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        CommentsAdapter_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CommentsAdapter_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * The adapter's binder is the only one built for this fragment.
       */
      private CommentsFragment injectCommentsFragment(CommentsFragment instance) {
        CommentsFragment_MembersInjector.injectMPresenter(instance, getCommentsPresenter());
        CommentsFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        CommentsFragment_MembersInjector.injectMAdapter(instance, getCommentsAdapter());
        CommentsFragment_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        CommentsFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private VoteResultPresenter getVoteResultPresenter() {
        return VoteResultPresenter_Factory.newVoteResultPresenter(accountManagerProvider.get());
      }

      /**
       * New per call from the Fragment and shared helpers.
       */
      private VoteResultAdapter getVoteResultAdapter() {
        return new VoteResultAdapter(provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Same field shape as VoteFragment: ApiManager, presenter, helpers, adapter and a fresh
       * binder.
       */
      private VoteResultFragment injectVoteResultFragment(VoteResultFragment instance) {
        VoteResultFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        VoteResultFragment_MembersInjector.injectMPresenter(instance, getVoteResultPresenter());
        VoteResultFragment_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        VoteResultFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        VoteResultFragment_MembersInjector.injectMAdapter(instance, getVoteResultAdapter());
        VoteResultFragment_MembersInjector.injectMCommonViewBinder(instance, getCommonViewBinder());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private VoteUsersPresenter getVoteUsersPresenter() {
        return new VoteUsersPresenter(accountManagerProvider.get());
      }

      /**
       * New per call.
       */
      private VoteUsersAdapter getVoteUsersAdapter() {
        return new VoteUsersAdapter(provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and adapter only.
       */
      private VoteUsersFragment injectVoteUsersFragment(VoteUsersFragment instance) {
        VoteUsersFragment_MembersInjector.injectMPresenter(instance, getVoteUsersPresenter());
        VoteUsersFragment_MembersInjector.injectMAdapter(instance, getVoteUsersAdapter());
        return instance;
      }

      /**
       * Factory-built from AccountManager.
       */
      private EditVotePresenter getEditVotePresenter() {
        return EditVotePresenter_Factory.newEditVotePresenter(accountManagerProvider.get());
      }

      /**
       * Its VoteEmptyOptionAdapter is a new instance, separate from CreateVoteFragment's.
       */
      private EditVoteFragment injectEditVoteFragment(EditVoteFragment instance) {
        EditVoteFragment_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        EditVoteFragment_MembersInjector.injectMPresenter(instance, getEditVotePresenter());
        EditVoteFragment_MembersInjector.injectMPreferencesHelper(
            instance, preferencesHelperProvider.get());
        EditVoteFragment_MembersInjector.injectMAdapter(instance, new VoteEmptyOptionAdapter());
        return instance;
      }

      /**
       * Factory-built from both shared helpers.
       */
      private ChatBotPresenter getChatBotPresenter() {
        return ChatBotPresenter_Factory.newChatBotPresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * New per call from the Fragment and shared helpers.
       */
      private ChatBotAdapter getChatBotAdapter() {
        return new ChatBotAdapter(provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter, PreferencesHelper and adapter.
       */
      private ChatBotFragment injectChatBotFragment(ChatBotFragment instance) {
        ChatBotFragment_MembersInjector.injectMPresenter(instance, getChatBotPresenter());
        ChatBotFragment_MembersInjector.injectMPreferencesHelper(instance, preferencesHelperProvider.get());
        ChatBotFragment_MembersInjector.injectMAdapter(instance, getChatBotAdapter());
        return instance;
      }

      /**
       * Factory-built from both shared helpers.
       */
      private ChannelManagePresenter getChannelManagePresenter() {
        return ChannelManagePresenter_Factory.newChannelManagePresenter(accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and shared ApiManager.
       */
      private ChannelManageFragment injectChannelManageFragment(ChannelManageFragment instance) {
        ChannelManageFragment_MembersInjector.injectMPresenter(instance, getChannelManagePresenter());
        ChannelManageFragment_MembersInjector.injectMApiManager(instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * Needs only AccountManager.
       */
      private ReadStatusPresenter getReadStatusPresenter() {
        return new ReadStatusPresenter(accountManagerProvider.get());
      }

      /**
       * New per call.
       */
      private ReadStatusAdapter getReadStatusAdapter() {
        return new ReadStatusAdapter(provideFragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
      }

      /**
       * Presenter and adapter.
       */
      private ReadStatusFragment injectReadStatusFragment(ReadStatusFragment instance) {
        ReadStatusFragment_MembersInjector.injectMPresenter(instance, getReadStatusPresenter());
        ReadStatusFragment_MembersInjector.injectMAdapter(instance, getReadStatusAdapter());
        return instance;
      }

      /**
       * Each public inject override below only forwards to its private helper. The helper fills
       * the argument in place, and its return value is discarded.
       */
      @Override
      public void inject(DrawerFragment drawerFragment) {
        injectDrawerFragment(drawerFragment);
      }

      @Override
      public void inject(ChannelFragment channelFragment) {
        injectChannelFragment(channelFragment);
      }

      @Override
      public void inject(SearchFragment searchFragment) {
        injectSearchFragment(searchFragment);
      }

      @Override
      public void inject(AdvancedSearchFragment advancedSearchFragment) {
        injectAdvancedSearchFragment(advancedSearchFragment);
      }

      @Override
      public void inject(ChannelSettingFragment channelSettingFragment) {
        injectChannelSettingFragment(channelSettingFragment);
      }

      @Override
      public void inject(MemberFragment memberFragment) {
        injectMemberFragment(memberFragment);
      }

      @Override
      public void inject(SelectedMemberFragment selectedMemberFragment) {
        injectSelectedMemberFragment(selectedMemberFragment);
      }

      @Override
      public void inject(InviteFragment inviteFragment) {
        injectInviteFragment(inviteFragment);
      }

      @Override
      public void inject(NamedChannelFragment namedChannelFragment) {
        injectNamedChannelFragment(namedChannelFragment);
      }

      @Override
      public void inject(NamedMemberFragment namedMemberFragment) {
        injectNamedMemberFragment(namedMemberFragment);
      }

      @Override
      public void inject(NamedInviteFragment namedInviteFragment) {
        injectNamedInviteFragment(namedInviteFragment);
      }

      @Override
      public void inject(NamedCreateFragment namedCreateFragment) {
        injectNamedCreateFragment(namedCreateFragment);
      }

      @Override
      public void inject(AnonymousInviteFragment anonymousInviteFragment) {
        injectAnonymousInviteFragment(anonymousInviteFragment);
      }

      @Override
      public void inject(EmojiFragment emojiFragment) {
        injectEmojiFragment(emojiFragment);
      }

      @Override
      public void inject(HashtagFragment hashtagFragment) {
        injectHashtagFragment(hashtagFragment);
      }

      @Override
      public void inject(ProfileFragment profileFragment) {
        injectProfileFragment(profileFragment);
      }

      @Override
      public void inject(ProfileEditFragment profileEditFragment) {
        injectProfileEditFragment(profileEditFragment);
      }

      @Override
      public void inject(StickerPagerFragment stickerPagerFragment) {
        injectStickerPagerFragment(stickerPagerFragment);
      }

      @Override
      public void inject(EmojiPagerFragment emojiPagerFragment) {
        injectEmojiPagerFragment(emojiPagerFragment);
      }

      @Override
      public void inject(UploadFragment uploadFragment) {
        injectUploadFragment(uploadFragment);
      }

      @Override
      public void inject(TabPostFragment tabPostFragment) {
        injectTabPostFragment(tabPostFragment);
      }

      @Override
      public void inject(PostFragment postFragment) {
        injectPostFragment(postFragment);
      }

      @Override
      public void inject(FileFragment fileFragment) {
        injectFileFragment(fileFragment);
      }

      @Override
      public void inject(ImagePagerFragment imagePagerFragment) {
        injectImagePagerFragment(imagePagerFragment);
      }

      @Override
      public void inject(UrlFragment urlFragment) {
        injectUrlFragment(urlFragment);
      }

      @Override
      public void inject(TabBookmarkFragment tabBookmarkFragment) {
        injectTabBookmarkFragment(tabBookmarkFragment);
      }

      @Override
      public void inject(BookmarkFragment bookmarkFragment) {
        injectBookmarkFragment(bookmarkFragment);
      }

      @Override
      public void inject(MentionFragment mentionFragment) {
        injectMentionFragment(mentionFragment);
      }

      @Override
      public void inject(DownloadFragment downloadFragment) {
        injectDownloadFragment(downloadFragment);
      }

      @Override
      public void inject(CommentFragment commentFragment) {
        injectCommentFragment(commentFragment);
      }

      @Override
      public void inject(CreatePostFragment createPostFragment) {
        injectCreatePostFragment(createPostFragment);
      }

      @Override
      public void inject(EditPostFragment editPostFragment) {
        injectEditPostFragment(editPostFragment);
      }

      @Override
      public void inject(SearchChannelFragment searchChannelFragment) {
        injectSearchChannelFragment(searchChannelFragment);
      }

      @Override
      public void inject(PassphraseFragment passcodeFragment) {
        injectPassphraseFragment(passcodeFragment);
      }

      @Override
      public void inject(CreatePassphraseFragment createPasscodeFragment) {
        injectCreatePassphraseFragment(createPasscodeFragment);
      }

      @Override
      public void inject(ChangePasscodeFragment changePasscodeFragment) {
        injectChangePasscodeFragment(changePasscodeFragment);
      }

      @Override
      public void inject(ForgetPasscodeFragment forgetPasscodeFragment) {
        injectForgetPasscodeFragment(forgetPasscodeFragment);
      }

      @Override
      public void inject(RenewKeyFragment renewKeyFragment) {
        injectRenewKeyFragment(renewKeyFragment);
      }

      @Override
      public void inject(PostOptionFragment postOptionFragment) {
        injectPostOptionFragment(postOptionFragment);
      }

      @Override
      public void inject(SnoozeFragment snoozeFragment) {
        injectSnoozeFragment(snoozeFragment);
      }

      @Override
      public void inject(ShareEditFragment shareEditFragment) {
        injectShareEditFragment(shareEditFragment);
      }

      @Override
      public void inject(ShareChannelFragment shareChannelFragment) {
        injectShareChannelFragment(shareChannelFragment);
      }

      @Override
      public void inject(PrefInfoFragment prefInfoFragment) {
        injectPrefInfoFragment(prefInfoFragment);
      }

      /**
       * Routes PrefFragment to injectPrefFragment, which fills it through PrefInfoFragment's
       * member injector.
       */
      @Override
      public void inject(PrefFragment prefInfoFragment) {
        injectPrefFragment(prefInfoFragment);
      }

      @Override
      public void inject(PrefEncryptFragment prefEncryptFragment) {
        injectPrefEncryptFragment(prefEncryptFragment);
      }

      @Override
      public void inject(PromoteChannelFragment promoteChannelFragment) {
        injectPromoteChannelFragment(promoteChannelFragment);
      }

      @Override
      public void inject(SnoozeSettingFragment snoozeSettingFragment) {
        injectSnoozeSettingFragment(snoozeSettingFragment);
      }

      @Override
      public void inject(ScheduleSnoozeFragment scheduleSnoozeFragment) {
        injectScheduleSnoozeFragment(scheduleSnoozeFragment);
      }

      @Override
      public void inject(ImagePreviewFragment imagePreviewFragment) {
        injectImagePreviewFragment(imagePreviewFragment);
      }

      @Override
      public void inject(ImageGridFragment imageGridFragment) {
        injectImageGridFragment(imageGridFragment);
      }

      @Override
      public void inject(BigImageFragment bigImageFragment) {
        injectBigImageFragment(bigImageFragment);
      }

      @Override
      public void inject(UploadProgressFragment uploadProgressFragment) {
        injectUploadProgressFragment(uploadProgressFragment);
      }

      @Override
      public void inject(PrefLocalSettingFragment prefLocalSettingFragment) {
        injectPrefLocalSettingFragment(prefLocalSettingFragment);
      }

      @Override
      public void inject(PreferenceCacheFragment preferenceCacheFragment) {
        injectPreferenceCacheFragment(preferenceCacheFragment);
      }

      @Override
      public void inject(CreateReminderFragment createReminderFragment) {
        injectCreateReminderFragment(createReminderFragment);
      }

      @Override
      public void inject(ReminderFragment reminderFragment) {
        injectReminderFragment(reminderFragment);
      }

      @Override
      public void inject(SchedulePostFragment schedulePostFragment) {
        injectSchedulePostFragment(schedulePostFragment);
      }

      @Override
      public void inject(CreateSchedulePostFragment createSchedulePostFragment) {
        injectCreateSchedulePostFragment(createSchedulePostFragment);
      }

      @Override
      public void inject(TabForwardFragment tabForwardFragment) {
        injectTabForwardFragment(tabForwardFragment);
      }

      @Override
      public void inject(ForwardChannelsFragment forwardChannelsFragment) {
        injectForwardChannelsFragment(forwardChannelsFragment);
      }

      @Override
      public void inject(ForwardConversationsFragment forwardConversationsFragment) {
        injectForwardConversationsFragment(forwardConversationsFragment);
      }

      @Override
      public void inject(SimpleMemberFragment simpleMembersFragment) {
        injectSimpleMemberFragment(simpleMembersFragment);
      }

      @Override
      public void inject(CreateVoteFragment createVoteFragment) {
        injectCreateVoteFragment(createVoteFragment);
      }

      @Override
      public void inject(VoteFragment voteFragment) {
        injectVoteFragment(voteFragment);
      }

      @Override
      public void inject(AddVoteChoiceFragment addVoteChoiceFragment) {
        injectAddVoteChoiceFragment(addVoteChoiceFragment);
      }

      @Override
      public void inject(NotificationSettingFragment notificationSettingFragment) {
        injectNotificationSettingFragment(notificationSettingFragment);
      }

      @Override
      public void inject(CommentsFragment commentsFragment) {
        injectCommentsFragment(commentsFragment);
      }

      @Override
      public void inject(VoteResultFragment voteResultFragment) {
        injectVoteResultFragment(voteResultFragment);
      }

      @Override
      public void inject(VoteUsersFragment voteUsersFragment) {
        injectVoteUsersFragment(voteUsersFragment);
      }

      @Override
      public void inject(EditVoteFragment editVoteFragment) {
        injectEditVoteFragment(editVoteFragment);
      }

      @Override
      public void inject(ChatBotFragment chatBotFragment) {
        injectChatBotFragment(chatBotFragment);
      }

      @Override
      public void inject(ChannelManageFragment instance) {
        injectChannelManageFragment(instance);
      }

      /**
       * The last fragment entry point. Like the others, it builds every per-fragment object anew
       * on each call.
       */
      @Override
      public void inject(ReadStatusFragment instance) {
        injectReadStatusFragment(instance);
      }
    }

    /**
     * Has no providers of its own. It keeps the ServiceModule for SyncService's context and
     * otherwise reads user- and app-level providers.
     */
    private final class ServiceComponentImpl implements ServiceComponent {
      private ServiceModule serviceModule;

      private ServiceComponentImpl(ServiceModule serviceModule) {
        initialize(serviceModule);
      }

      /**
       * A null module fails here with NullPointerException, during the enclosing
       * plus(ServiceModule) call.
       */
      private void initialize(final ServiceModule serviceModule) {
        this.serviceModule = Preconditions.checkNotNull(serviceModule);
      }

      @Override
      public void inject(SyncService syncService) {
        injectSyncService(syncService);
      }

      @Override
      public void inject(SocketService socketService) {
        injectSocketService(socketService);
      }

      @Override
      public void inject(ConnectivityService connectivityService) {
        injectConnectivityService(connectivityService);
      }

      @Override
      public void inject(PackageUpdateJobIntentService packageUpdateJobIntentService) {
        injectPackageUpdateJobIntentService(packageUpdateJobIntentService);
      }

      /**
       * The context comes from ServiceModule through a direct module call each time, not through a
       * memoized provider.
       */
      private SyncService injectSyncService(SyncService instance) {
        SyncService_MembersInjector.injectMContext(
            instance, ServiceModule_ProvideContextFactory.proxyProvideContext(serviceModule));
        SyncService_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        SyncService_MembersInjector.injectMPreferencesHelper(
            instance, DaggerAppComponent.this.preferencesHelperProvider.get());
        SyncService_MembersInjector.injectMApiManager(
            instance, DaggerAppComponent.this.provideApiManagerProvider.get());
        return instance;
      }

      /**
       * SocketService receives only the user-scoped AccountManager.
       */
      private SocketService injectSocketService(SocketService instance) {
        SocketService_MembersInjector.injectMAccountManager(instance, accountManagerProvider.get());
        return instance;
      }

      /**
       * The unqualified socketHelperProvider and provideOkHttpClientProvider resolve to the
       * enclosing UserComponentImpl. This service therefore shares the client and SocketHelper
       * with that user component's AccountManager.
       */
      private ConnectivityService injectConnectivityService(ConnectivityService instance) {
        ConnectivityService_MembersInjector.injectMSocketHelper(instance, socketHelperProvider.get());
        ConnectivityService_MembersInjector.injectOkHttpClient(
            instance, provideOkHttpClientProvider.get());
        return instance;
      }

      /**
       * PreferencesHelper comes from the app level and AccountManager from the enclosing user
       * component.
       */
      private PackageUpdateJobIntentService injectPackageUpdateJobIntentService(
          PackageUpdateJobIntentService instance) {
        PackageUpdateJobIntentService_MembersInjector.injectMPreferencesHelper(
            instance, DaggerAppComponent.this.preferencesHelperProvider.get());
        PackageUpdateJobIntentService_MembersInjector.injectMAccountManager(
            instance, accountManagerProvider.get());
        return instance;
      }
    }
  }

  /**
   * A direct inner class of the app component, not of UserComponentImpl, so it can be built and
   * used without any user component. It adds a memoized notification list and a NotificationHelper
   * built from PushModule.
   */
  private final class PushComponentImpl implements PushComponent {
    private PushModule pushModule;

    /**
     * Memoized per PushComponentImpl, so every object injected through one push component receives
     * the same List object.
     */
    private Provider<List<NotificationVo>> provideNotificationsProvider;

    /**
     * Separate from the app-level notificationHelperProvider; it is built through PushModule
     * instead of the NotificationHelper factory.
     */
    private Provider<NotificationHelper> provideNotificationHelperProvider;

    private PushComponentImpl(PushModule pushModule) {
      initialize(pushModule);
    }

    /**
     * The list comes first, then the helper, which captures the outer app context and
     * PreferencesHelper providers.
     */
    private void initialize(final PushModule pushModule) {
      this.pushModule = Preconditions.checkNotNull(pushModule);
      this.provideNotificationsProvider =
          DoubleCheck.provider(PushModule_ProvideNotificationsFactory.create(pushModule));
      this.provideNotificationHelperProvider =
          DoubleCheck.provider(
              PushModule_ProvideNotificationHelperFactory.create(
                  pushModule, provideContextProvider, preferencesHelperProvider));
    }

    @Override
    public void inject(PushNotificationUtils pushNotificationUtils) {
      injectPushNotificationUtils(pushNotificationUtils);
    }

    /**
     * Four fields. PreferencesHelper and Gson are app-wide, while the notification list and helper
     * belong to this push component.
     */
    private PushNotificationUtils injectPushNotificationUtils(PushNotificationUtils instance) {
      PushNotificationUtils_MembersInjector.injectPreferencesHelper(
          instance, DaggerAppComponent.this.preferencesHelperProvider.get());
      PushNotificationUtils_MembersInjector.injectGson(
          instance, DaggerAppComponent.this.provideGsonProvider.get());
      PushNotificationUtils_MembersInjector.injectNotifications(
          instance, provideNotificationsProvider.get());
      PushNotificationUtils_MembersInjector.injectNotificationHelper(
          instance, provideNotificationHelperProvider.get());
      return instance;
    }

    @Override
    public void inject(PushJobIntentService pushJobIntentService) {
      injectPushJobIntentService(pushJobIntentService);
    }

    /**
     * Sets three fields inline with no helper method: PreferencesHelper, Gson and the shared
     * notification list. This service receives no NotificationHelper.
     */
    @Override
    public void inject(BaiduTaskIntentService baiduTaskIntentService) {
      BaiduTaskIntentService_MembersInjector.injectPreferencesHelper(
          baiduTaskIntentService, preferencesHelperProvider.get());
      BaiduTaskIntentService_MembersInjector.injectGson(
          baiduTaskIntentService, provideGsonProvider.get());
      BaiduTaskIntentService_MembersInjector.injectNotifications(
          baiduTaskIntentService, provideNotificationsProvider.get());
    }

    /**
     * Same three fields as the previous service, using the same shared list object.
     */
    @Override
    public void inject(ChinaPushTaskIntentService chinaPushTaskIntentService) {
      ChinaPushTaskIntentService_MembersInjector.injectPreferencesHelper(
          chinaPushTaskIntentService, preferencesHelperProvider.get());
      ChinaPushTaskIntentService_MembersInjector.injectGson(
          chinaPushTaskIntentService, provideGsonProvider.get());
      ChinaPushTaskIntentService_MembersInjector.injectNotifications(
          chinaPushTaskIntentService, provideNotificationsProvider.get());
    }

    /**
     * Runs injectPushJobIntentService first, which accepts this instance as a
     * PushJobIntentService. Its own injector then sets PreferencesHelper and Gson again with the
     * same memoized objects.
     */
    @Override
    public void inject(ChinaPushTaskJobIntentService chinaPushTaskJobIntentService) {
      injectPushJobIntentService(chinaPushTaskJobIntentService);
      ChinaPushTaskJobIntentService_MembersInjector.injectPreferencesHelper(
          chinaPushTaskJobIntentService, preferencesHelperProvider.get());
      ChinaPushTaskJobIntentService_MembersInjector.injectGson(
          chinaPushTaskJobIntentService, provideGsonProvider.get());
    }

    /**
     * Four fields. The notification list and helper are this push component's memoized instances,
     * shared with PushNotificationUtils injected through the same component.
     */
    private PushJobIntentService injectPushJobIntentService(PushJobIntentService instance) {
      PushJobIntentService_MembersInjector.injectPreferencesHelper(
          instance, preferencesHelperProvider.get());
      PushJobIntentService_MembersInjector.injectGson(instance, provideGsonProvider.get());
      PushJobIntentService_MembersInjector.injectNotifications(
          instance, provideNotificationsProvider.get());
      PushJobIntentService_MembersInjector.injectNotificationHelper(
          instance, provideNotificationHelperProvider.get());
      return instance;
    }
  }
}
