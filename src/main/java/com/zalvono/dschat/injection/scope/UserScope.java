/*
 * Runtime-retained javax.inject scope; a component declaring it reuses each binding so marked.
 */
package com.zalvono.dschat.injection.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface UserScope {
}
