/*
 * Runtime-retained javax.inject qualifier, separating one binding from others of its type.
 */
package com.zalvono.dschat.injection.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityContext {
}
