/*
 * Any implementing type supplies its name through one accessor method.
 */
package com.zalvono.dschat.data.model;

public interface Recipient {
    String recipientName();
}
