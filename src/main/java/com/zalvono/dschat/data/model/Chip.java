package com.zalvono.dschat.data.model;

/**
 * Implementers must supply both a hashtag and a sticker id.
 */
public interface Chip {
    String getHashtag();

    int getStickerId();
}
