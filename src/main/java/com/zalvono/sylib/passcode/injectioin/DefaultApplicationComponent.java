/*
 * Dagger component over AndroidSupportInjectionModule. Its only method is AndroidInjector's inject
 * for PasscodeApplication.
 */
package com.zalvono.sylib.passcode.injectioin;

import com.zalvono.sylib.passcode.PasscodeApplication;

import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

@Component(modules = AndroidSupportInjectionModule.class)
public interface DefaultApplicationComponent extends AndroidInjector<PasscodeApplication> {
}
