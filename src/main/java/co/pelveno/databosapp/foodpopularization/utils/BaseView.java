package co.pelveno.databosapp.foodpopularization.utils;

/**
 * MVP 中 View 的基接口
 */
public interface BaseView {
}
