/*
 * An immutable request whose optional query is the one parameter it sends besides api, version and
 * method.
 */
package syno.api;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Param;
import syno.annotation.Version;

/**
 * Request for SYNO.API.Info, which lists the APIs the server offers.
 */
@Api(Info.API)
public class Info {

    public static final String API = "SYNO.API.Info";

    @Method
    public final String method;

    @Version
    public final int version;

    /**
     * When no query is set, the field is null and is left out of the form.
     */
    @Param
    public final String query;

    private Info(Builder builder) {
        method = builder.method;
        version = builder.version;
        query = builder.query;
    }

    public static class Builder {
        private String method;
        private int version;
        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Info build(String method) {
            this.method = method;
            // The version is always 1, whatever the method.
            this.version = 1;
            return new Info(this);
        }
    }
}
