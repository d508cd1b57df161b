/*
 * An immutable request carrying only a method and version, so its form body holds just the api,
 * version and method fields.
 */
package syno.api;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Version;

/**
 * Request for SYNO.API.Encryption, which gives the cipher parameters for the login.
 */
@Api(Encryption.API)
public class Encryption {

    public static final String API = "SYNO.API.Encryption";

    @Method
    public final String method;

    @Version
    public final int version;

    private Encryption(Builder builder) {
        method = builder.method;
        version = builder.version;
    }

    public static class Builder {
        private String method;
        private int version;

        public Encryption build(String method) {
            this.method = method;
            // The version is always 1; the builder has no way to choose another.
            this.version = 1;
            return new Encryption(this);
        }
    }
}
