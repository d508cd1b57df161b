/*
 * Integer codes for push providers, used as an annotation on getServiceProvider's result.
 */
package com.zalvono.sylib.syapi.sns;

public @interface ServiceProvider {
    int GCM = 0;
    int BAIDU = 1;
    int XIAOMI = 2;
    int XINGE = 3;
}
