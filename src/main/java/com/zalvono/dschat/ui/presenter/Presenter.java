package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.ui.mvpview.MvpView;

/**
 * Interface representing a Presenter in a model view presenter (MVP) pattern.
 */
public interface Presenter<V extends MvpView> {

    /**
     * Binds the view that receives results.
     */
    void attachView(V mvpView);

    /**
     * Unbinds the view set by attachView.
     */
    void detachView();

}
