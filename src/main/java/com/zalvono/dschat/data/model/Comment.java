package com.zalvono.dschat.data.model;

public interface Comment {
    /**
     * View type codes run from 100 to 117 and must stay distinct, since viewType() returns one of
     * them.
     */
    int VIEW_TYPE_NORMAL = 100; // Post
    int VIEW_TYPE_STICKER = 101; // Sticker
    int VIEW_TYPE_FILE = 102; // File
    int VIEW_TYPE_FILE_IMAGE = 103; // File_image
    int VIEW_TYPE_SYSTEM = 104; // System
    int VIEW_TYPE_MORE_COMMENT = 105; // LOAD MORE COMMENTS
    int VIEW_TYPE_THREAD_NORMAL = 106; // Thread(comment)
    int VIEW_TYPE_THREAD_STICKER = 107; // Thread(comment)
    int VIEW_TYPE_THREAD_FILE = 108; // Thread(comment)
    int VIEW_TYPE_THREAD_FILE_IMAGE = 109; // Thread(comment)
    int VIEW_TYPE_REMINDER = 110;
    int VIEW_TYPE_VOTE = 111;
    int VIEW_TYPE_WELCOME_MESSAGE = 112;

    /**
     * The reply variants continue the sequence at 113 to 117.
     */
    int VIEW_TYPE_REPLAY_NORMAL = 113;
    int VIEW_TYPE_REPLAY_STICKER = 114;
    int VIEW_TYPE_REPLAY_FILE = 115;
    int VIEW_TYPE_REPLAY_FILE_IMAGE = 116;
    int VIEW_TYPE_REPLAY_VOTE = 117;

    int viewType();
}
