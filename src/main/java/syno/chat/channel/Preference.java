/*
 * Models a get or set request for a channel's preferences in the SYNO.Chat.Channel.Preference API,
 * carrying the channel id and a mobile notification setting. The caller sets those through the
 * Builder and then calls build with METHOD_GET or METHOD_SET and a request format, which produces
 * an immutable object.
 */
package syno.chat.channel;

import com.google.gson.annotations.SerializedName;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Param;
import syno.annotation.RequestFormat;
import syno.annotation.Version;

@Api(Preference.API)
public class Preference {

    public static final String API = "SYNO.Chat.Channel.Preference";

    public static final int VERSION = 1;

    /**
     * Only reachable through the three-argument build, since the two-argument build always uses 1.
     */
    public static final int VERSION_2 = 2;

    public static final String METHOD_GET = "get";

    public static final String METHOD_SET = "set";

    @Method
    public final String method;

    @Version
    public final int version;

    @SerializedName("channel_id")
    @Param
    public final int channelId;

    /**
     * Null when the builder's setter was never called, whereas channelId defaults to 0.
     */
    @SerializedName("notification_mobile")
    @Param
    public final String notificationMobile;

    @RequestFormat
    public final String requestFormat;

    private Preference(Builder builder) {
        method = builder.method;
        version = builder.version;
        channelId = builder.channelId;
        notificationMobile = builder.notificationMobile;
        requestFormat = builder.requestFormat;
    }

    public static class Builder {
        private String method;
        private int version;
        private int channelId;
        private String notificationMobile;
        private String requestFormat;

        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder notificationMobile(String notificationMobile) {
            this.notificationMobile = notificationMobile;
            return this;
        }

        /**
         * For example, build(METHOD_SET, format) yields version 1; pass VERSION_2 to the other
         * overload to request version 2.
         */
        public Preference build(String method, String requestFormat) {
            return build(method, 1, requestFormat);
        }

        public Preference build(String method, int version, String requestFormat) {
            this.method = method;
            this.version = version;
            this.requestFormat = requestFormat;
            return new Preference(this);
        }
    }

}
