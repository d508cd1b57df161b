package com.zalvono.dschat.injection.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope for bindings that share one instance per push component.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PushScope {
}
