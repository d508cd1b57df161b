/*
 * Same sticker-list callbacks as EmojiMvpView, without the per-post reaction callback.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Sticker;

import java.util.List;

public interface EmojiPagerMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showRecent(List<Sticker> stickers);

    void showStickers(List<Sticker> stickers);
}
