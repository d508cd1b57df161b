/*
 * Builds the dependency-injection graph for one screen and flags launches of other apps. The
 * screen's graph is a child of a per-user component that App holds. createActivityComponent always
 * builds a fresh user component from the module it is given. getActivityComponent reuses the
 * cached graph or rebuilds it, falling back to the account saved in preferences, and returns null
 * when no account exists.
 */
package com.zalvono.dschat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.ActivityComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.ActivityModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.sylib.passcode.PasscodeApplication;

public class BaseActivity extends AppCompatActivity {
    /**
     * Cached screen graph; null until one of the two methods below builds it.
     */
    private ActivityComponent mActivityComponent;

    /**
     * Replaces any cached graph. App builds a new user component from userModule, and an
     * ActivityModule bound to this activity is added on top. LoginActivity calls this once it has
     * built a MyAccount.
     */
    public ActivityComponent createActivityComponent(UserModule userModule) {
        mActivityComponent = App.getInstance(this)
                .createUserComponent(userModule)
                .plus(new ActivityModule(this));
        return mActivityComponent;
    }

    public ActivityComponent getActivityComponent() {
        if (mActivityComponent == null) {
            App app = App.getInstance(this);
            UserComponent userComponent = app.getUserComponent();

            // App holds no user component, so it is rebuilt from the account stored in
            // preferences. If none is stored, both stay null and the method returns null.
            if ((userComponent == null)) {
                MyAccount myAccount = new PreferencesHelper(getBaseContext(), new Gson()).getAccount();
                if (myAccount != null) {
                    userComponent = app.createUserComponent(new UserModule(this, myAccount));
                }
            }

            if (userComponent != null) {
                mActivityComponent = userComponent.plus(new ActivityModule(this));
            }
        }

        return mActivityComponent;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // For these actions (viewing, photo or video capture, document or content picking,
        // choosers, sharing) the skip-passcode flag on the PasscodeApplication instance is set
        // before launching. Other actions and null intents go straight to super.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null &&
                (action.equals(Intent.ACTION_VIEW) ||
                    action.equals(MediaStore.ACTION_IMAGE_CAPTURE) ||
                    action.equals(MediaStore.ACTION_VIDEO_CAPTURE) ||
                    action.equals(Intent.ACTION_OPEN_DOCUMENT) ||
                    action.equals(Intent.ACTION_GET_CONTENT) ||
                    action.equals(Intent.ACTION_CHOOSER) ||
                    action.equals(Intent.ACTION_SEND) ||
                    action.equals(Intent.ACTION_SEND_MULTIPLE))) {
                PasscodeApplication.getInstance().setSkipPasscode(true);
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public void dismissFragmentWhenDisjoinChannel() {
        // optional, override in derived classes
    }
}
