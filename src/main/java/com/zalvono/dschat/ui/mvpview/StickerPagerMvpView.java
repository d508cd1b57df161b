/*
 * Callbacks for a paged sticker view that receives sticker lists and a separate recent-sticker
 * list, plus empty and error states.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Sticker;

import java.util.List;

public interface StickerPagerMvpView extends MvpView {
    void showStickers(List<Sticker> stickers);

    void showRecent(List<Sticker> stickers);

    void showEmpty();

    void showError(Throwable e);
}
