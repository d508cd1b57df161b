/*
 * Runtime-retained qualifier that keeps its bindings apart from unqualified ones of that type.
 */
package com.zalvono.dschat.injection.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {
}
