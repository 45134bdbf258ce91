/*
 * Keeps one home-grid entry: a public int field tb and a title reached through its getter and
 * setter.
 */
package co.pelveno.databosapp.foodpopularization.utils;

/**
 * 首页九宫格的一项：图标（字符串资源id）和标题
 */
public class GridItem {

    public int tb;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
