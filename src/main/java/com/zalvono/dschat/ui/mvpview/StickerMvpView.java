/*
 * Callbacks for a view that receives a sticker list, or an empty or error state.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Sticker;

import java.util.List;

public interface StickerMvpView extends MvpView {
    void showStickers(List<Sticker> stickers);

    void showEmpty();

    void showError(Throwable e);
}
