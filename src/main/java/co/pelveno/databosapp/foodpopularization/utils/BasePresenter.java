/*
 * Keeps the view given to onAttach in mView until onDetach sets it to null; onCreate and onDestory
 * do nothing here.
 */
package co.pelveno.databosapp.foodpopularization.utils;

/**
 * MVP 中 Presenter 的基类，持有所绑定的 View
 */
public abstract class BasePresenter<V extends BaseView> {

    protected V mView;

    public void onCreate() {
    }

    public void onAttach(V view) {
        mView = view;
    }

    public void onDetach() {
        mView = null;
    }

    public void onDestory() {
    }
}
