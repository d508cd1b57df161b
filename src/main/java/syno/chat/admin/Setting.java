package syno.chat.admin;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.RequestFormat;
import syno.annotation.Version;

@Api(Setting.API)
public class Setting {
    public static final String API = "SYNO.Chat.Admin.Setting";
    /**
     * Candidate values for the method argument of Builder.build.
     */
    public static final String METHOD_GET = "get";
    public static final String METHOD_SET = "set";
    public static final int VERSION = 1;

    @Method
    public final String method;
    @Version
    public final int version;
    @RequestFormat
    public final String requestFormat;

    /**
     * Private, so instances come only from Builder.build, which copies its values into these final
     * fields.
     */
    private Setting(Setting.Builder builder) {
        method = builder.method;
        version = builder.version;
        requestFormat = builder.requestFormat;
    }

    public static class Builder {
        private String method;
        private int version;
        private String requestFormat;

        /**
         * Falls back to VERSION, so build("get", format) yields a Setting with version 1.
         */
        public Setting build(String method, String requestFormat) {
            return build(method, VERSION, requestFormat);
        }

        /**
         * Each call overwrites the builder's fields, so one Builder can be reused; Settings built
         * earlier keep their own copied values.
         */
        public Setting build(String method, int version, String requestFormat) {
            this.method = method;
            this.version = version;
            this.requestFormat = requestFormat;

            return new Setting(this);
        }
    }
}
