/*
 * Empty marker interface with no methods, serving only as a type.
 */
package com.zalvono.dschat.data.model;

public interface Autocomplete {
}
