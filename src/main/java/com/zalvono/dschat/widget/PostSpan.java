/*
 * Link span inside post-related text that, when clicked, chooses a PostEvent from its event string
 * and posts it on the default EventBus. Vote events jump to the post, pin and thread-create events
 * open it, comment events open it with its thread, and channel jumps carry the channel id as well.
 * Other event strings do nothing.
 */
package com.zalvono.dschat.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zalvono.dschat.data.event.PostEvent;

import org.greenrobot.eventbus.EventBus;

public class PostSpan extends URLSpan {

    private static final String TAG = "PostSpan";

    /**
     * Must be non-null, because switching on a null String throws NullPointerException.
     */
    private final String event;
    private final long postId;
    private final long threadId;
    private final int triggerUserId;
    private final int channelId;

    public PostSpan(String url, String event, long postId, long threadId, int triggerUserId, int channelId) {
        super(url);
        this.event = event;
        this.postId = postId;
        this.threadId = threadId;
        this.triggerUserId = triggerUserId;
        this.channelId = channelId;
    }

    public String getEvent() {
        return event;
    }

    public long getPostId() {
        return postId;
    }

    public long getThreadId() {
        return threadId;
    }

    /**
     * The stored int is widened to long on return.
     */
    public long getTriggerUserId() {
        return triggerUserId;
    }

    @Override
    public void onClick(View widget) {
        switch (event) {
            // Vote updates and closes both jump to the post by id.
            case "post.vote.update":
            case "post.vote.close":
                EventBus.getDefault().post(PostEvent.jump(postId));
                break;
            // A pin falls through, so it is handled exactly like thread creation.
            case "post.pin":
                // no break
            case "thread.create":
                // Opens with -1 as the first argument and the post id as the second.
                EventBus.getDefault().post(PostEvent.open(-1L, postId));
                break;
            case "comment.create":
                // Passes the post id and the thread id.
                EventBus.getDefault().post(PostEvent.open(postId, threadId));
                break;
            case "jump_channel":
                // The channel id is passed along with the post and thread ids.
                EventBus.getDefault().post(PostEvent.jumpChannel(channelId, postId, threadId));
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(0xFF0087FF);
        ds.setUnderlineText(false);
    }
}
