/*
 * Describes a chat-bot action on an attachment of a post, identified by post id, the Attachment
 * and its index. A trigger event also records which action index was chosen, while a
 * trigger_finish event carries only the post and attachment data.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.Attachment;

public class ChatBotEvent {

    public static final String ACTION_TRIGGER = "trigger";
    public static final String ACTION_TRIGGER_FINISH = "trigger_finish";

    private String action;
    private long postId;
    private Attachment attachment;
    private int indexOfAttachment;
    private int indexOfAction;

    public String action() { return action; }
    public long postId() {return postId; }
    public Attachment attachment() { return attachment; }
    public int indexOfAttachment() { return indexOfAttachment; }
    public int indexOfAction() { return indexOfAction; }

    private ChatBotEvent(String action, long postId, Attachment attachment, int indexOfAttachment, int indexOfAction) {
        this.action = action;
        this.postId = postId;
        this.attachment = attachment;
        this.indexOfAttachment = indexOfAttachment;
        this.indexOfAction = indexOfAction;
    }

    /**
     * Used only by triggerFinish; indexOfAction keeps its default 0, so on a finish event
     * indexOfAction() reads the same as a trigger on the first action, and callers must check
     * action() first.
     */
    private ChatBotEvent(String action, long postId, Attachment attachment, int indexOfAttachment) {
        this.action = action;
        this.postId = postId;
        this.attachment = attachment;
        this.indexOfAttachment = indexOfAttachment;
    }

    public static ChatBotEvent trigger(long postId, Attachment attachment, int indexOfAttachment, int indexOfAction) {
        return new ChatBotEvent(ACTION_TRIGGER, postId, attachment, indexOfAttachment, indexOfAction);
    }

    public static ChatBotEvent triggerFinish(long postId, Attachment attachment, int indexOfAttachment) {
        return new ChatBotEvent(ACTION_TRIGGER_FINISH, postId, attachment, indexOfAttachment);
    }

}
