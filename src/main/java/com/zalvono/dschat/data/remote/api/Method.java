/*
 * Runtime-retained marker for constants that name API methods.
 */
package com.zalvono.dschat.data.remote.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Method {
}
