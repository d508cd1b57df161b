/*
 * Checked exception for the SNS flow, tagged with a Type that says which step failed. The
 * constructors are private, so instances come only from the static factories. Only the web-API
 * factory keeps the underlying exception.
 */
package com.zalvono.sylib.syapi.sns;

public class SnsException extends Exception {
    private Type mType;
    /**
     * Holds the wrapped failure from doWebApiRequest. It is stored in its own field and not passed
     * to Exception, so getCause() returns null.
     */
    private Exception mException;

    private SnsException() {
        this(Type.Unknown);
    }

    private SnsException(Type type) {
        this.mType = type;
    }

    private SnsException(Type type, Exception ex) {
        this.mType = type;
        this.mException = ex;
    }

    public static SnsException generateInstance_NoToken() {
        return new SnsException(Type.NoToken);
    }

    public static SnsException generateInstance_NoTargetId() {
        return new SnsException(Type.NoTargetId);
    }

    public static SnsException generateInstance_NoSnsClient() {
        return new SnsException(Type.NoSnsClient);
    }

    public static SnsException generateInstance_ErrorInDoWebApi(Exception e) {
        return new SnsException(Type.ErrorInDoWebApi, e);
    }

    public static SnsException generateInstance_ErrorInResult() {
        return new SnsException(Type.ErrorInResult);
    }

    enum Type {
        Unknown,
        NoToken,
        NoTargetId,
        NoSnsClient,
        ErrorInDoWebApi,
        ErrorInResult,
    }
}
