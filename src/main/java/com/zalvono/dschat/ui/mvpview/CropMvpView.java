/*
 * Declares nothing beyond MvpView, so implementers provide only dismissFragmentWhenDisjoinChannel.
 */
package com.zalvono.dschat.ui.mvpview;

public interface CropMvpView extends MvpView {
}
