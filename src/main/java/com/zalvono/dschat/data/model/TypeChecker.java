package com.zalvono.dschat.data.model;

/**
 * Lets an implementing type report whether its type is supported.
 */
public interface TypeChecker {
    boolean isSupportedType();
}
