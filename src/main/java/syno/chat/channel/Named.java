/*
 * Models a request to the SYNO.Chat.Channel.Named API, holding optional details of a named channel
 * such as its name, purpose, type, encryption flag, encrypted channel keys and member ids. A
 * caller chains any of the Builder setters, then calls build with a method name and a request
 * format. build writes those onto the builder, and the private constructor copies every builder
 * field into the final fields. No method-name constants are defined here, so the method string
 * comes wholly from the caller.
 */
package syno.chat.channel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Param;
import syno.annotation.RequestFormat;
import syno.annotation.Version;

@Api(Named.API)
public class Named {

    public static final String API = "SYNO.Chat.Channel.Named";

    public static final int VERSION = 1;

    @Method
    public final String method;

    @Version
    public final int version;

    @RequestFormat
    public final String requestFormat;

    /**
     * Parameter fields use boxed types and start null in the builder, so a value the caller never
     * set stays null rather than becoming 0 or false.
     */
    @SerializedName("channel_id")
    @Param
    public final Integer channelId;

    @SerializedName("user_id")
    @Param
    public final Integer userId;

    @Param
    public final String name;

    @Param
    public final String purpose;

    @Param
    public final String type;

    @Param
    public final Boolean encrypted;

    @SerializedName("channel_key_enc")
    @Param
    public final String channelKeyEnc;

    @SerializedName("user_ids")
    @Param
    public final List<Integer> userIds;

    @SerializedName("channel_key_encs")
    @Param
    public final List<String> channelKeyEncs;

    private Named(Builder builder) {
        method = builder.method;
        version = builder.version;
        requestFormat = builder.requestFormat;
        channelId = builder.channelId;
        userId = builder.userId;
        name = builder.name;
        purpose = builder.purpose;
        type = builder.type;
        encrypted = builder.encrypted;
        channelKeyEnc = builder.channelKeyEnc;
        userIds = builder.userIds;
        channelKeyEncs = builder.channelKeyEncs;
    }

    public static class Builder {
        private String method;
        private int version;
        private String requestFormat;
        private Integer channelId;
        private Integer userId;
        private String name;
        private String purpose;
        private String type;
        private Boolean encrypted;
        private String channelKeyEnc;
        private List<Integer> userIds;
        private List<String> channelKeyEncs;

        /**
         * Takes a primitive and autoboxes it, so once this is called the field cannot be set back
         * to null through this builder.
         */
        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder purpose(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder encrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder channelKeyEnc(String channelKeyEnc) {
            this.channelKeyEnc = channelKeyEnc;
            return this;
        }

        /**
         * Keeps the caller's list reference as given, so changes made to that list after building
         * also show in the built request.
         */
        public Builder userIds(List<Integer> userIds) {
            this.userIds = userIds;
            return this;
        }

        public Builder channelKeyEncs(List<String> channelKeyEncs) {
            this.channelKeyEncs = channelKeyEncs;
            return this;
        }

        public Named build(String method, String requestFormat) {
            return build(method, 1, requestFormat);
        }

        /**
         * The builder keeps method, version and format after building, so reusing it for a second
         * request carries over every value set earlier unless it is overwritten.
         */
        public Named build(String method, int version, String requestFormat) {
            this.method = method;
            this.version = version;
            this.requestFormat = requestFormat;
            return new Named(this);
        }

    }

}
