/*
 * An immutable login or logout request that RequestConverterFactory turns into form fields. The
 * builder sets the optional fields, and build fixes method and version; fields left null are not
 * sent.
 */
package syno.api;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Param;
import syno.annotation.Version;

/**
 * Request for SYNO.API.Auth login and logout. The entries of params (e.g. the cipher field and the
 * device fields) are sent as parameters of their own.
 */
@Api(Auth.API)
public class Auth {

    public static final String API = "SYNO.API.Auth";

    @Method
    public final String method;

    @Version
    public final int version;

    @Param
    public final String session;

    /**
     * Sent under the name client_time rather than the field name.
     */
    @SerializedName("client_time")
    @Param
    public final String clientTime;

    /**
     * Each entry becomes a form field named by its key, so a key equal to another field's name,
     * such as "session", sends that name twice.
     */
    @Param
    public final Map<String, String> params;

    private Auth(Builder builder) {
        method = builder.method;
        version = builder.version;
        session = builder.session;
        clientTime = builder.clientTime;
        params = builder.params;
    }

    public static class Builder {
        private String method;
        private int version;
        private String session;
        private String clientTime;
        private Map<String, String> params;

        public Builder session(String session) {
            this.session = session;
            return this;
        }

        public Builder clientTime(String clientTime) {
            this.clientTime = clientTime;
            return this;
        }

        /**
         * The map is kept by reference, not copied, so later changes to it show up in the built
         * request.
         */
        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * The builder stays usable, and each call makes a new request from its current values.
         */
        public Auth build(String method, int version) {
            this.method = method;
            this.version = version;
            return new Auth(this);
        }
    }
}
