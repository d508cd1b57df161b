/*
 * Models one request to the SYNO.Chat.Channel API as an immutable object built through its nested
 * Builder. The caller sets channelId, then calls build with a method name such as METHOD_STAR or
 * METHOD_UNSTAR and a request format. Annotations tag which fields carry the method, version,
 * format and parameters.
 */
package syno.chat;

import com.google.gson.annotations.SerializedName;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Param;
import syno.annotation.RequestFormat;
import syno.annotation.Version;

@Api(Channel.API)
public class Channel {

    public static final String API = "SYNO.Chat.Channel";

    public static final int VERSION = 1;

    public static final String METHOD_STAR = "star";

    public static final String METHOD_UNSTAR = "unstar";

    @Method
    public final String method;

    @Version
    public final int version;

    @SerializedName("channel_id")
    @Param
    public final int channelId;

    @RequestFormat
    public final String requestFormat;

    private Channel(Builder builder) {
        method = builder.method;
        version = builder.version;
        channelId = builder.channelId;
        requestFormat = builder.requestFormat;
    }

    public static class Builder {
        private String method;
        private int version;
        private int channelId;
        private String requestFormat;

        /**
         * The field is a primitive int, so a channel id that was never set here goes out as 0.
         */
        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * Fixes the version at 1, the value of VERSION, so build(METHOD_STAR, format) equals
         * build(METHOD_STAR, 1, format).
         */
        public Channel build(String method, String requestFormat) {
            return build(method, 1, requestFormat);
        }

        public Channel build(String method, int version, String requestFormat) {
            this.method = method;
            this.version = version;
            this.requestFormat = requestFormat;
            return new Channel(this);
        }
    }

}
