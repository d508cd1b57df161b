/*
 * View callbacks for a sticker picker with recent and full lists, plus attaching a Reaction to a
 * post.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.Sticker;

import java.util.List;

public interface EmojiMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showRecent(List<Sticker> stickers);

    void showStickers(List<Sticker> stickers);

    /**
     * Targets the post by its long id.
     */
    void setPostEmoji(long postId, Reaction reaction);
}
