/*
 * Holds the size and placement of an ad as mutable fields. Width and height default to 500, the
 * horizontal and vertical alignment strings default to "none", the offsets default to 0, unit
 * defaults to 1, and x and y start at 0. Every setter returns this, so a value can be built in one
 * chained expression such as new AdPlaceInfo().setWidth(300).setHeight(200).setX(10).
 */
package com.galtetec.lradsdk.bean;

public class AdPlaceInfo {
    //广告宽
    private int width = 500;
    //广告高
    private int height = 500;
    //广告水平方向位置
    private String horizontal = "none";
    //广告垂直方向位置
    private String vertical = "none";
    //广告水平方向偏移距离
    private int offsetX = 0;
    //广告垂直方向偏移距离
    private int offsetY = 0;
    //广告X位置
    private int x;
    //广告Y位置
    private int y;
    //单位
    private int unit = 1;

    public int getWidth() {
        return width;
    }

    /**
     * No range check is made, so zero or negative sizes are stored unchanged; the same holds for
     * height, x, y and the offsets.
     */
    public AdPlaceInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public AdPlaceInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getX() {
        return x;
    }

    public AdPlaceInfo setX(int x) {
        this.x = x;
        return this;
    }

    public int getY() {
        return y;
    }

    public AdPlaceInfo setY(int y) {
        this.y = y;
        return this;
    }

    public int getUnit() {
        return unit;
    }

    public AdPlaceInfo setUnit(int unit) {
        this.unit = unit;
        return this;
    }

    public String getHorizontal() {
        return horizontal;
    }

    /**
     * Stored exactly as given: nothing checks the string, so any value, null included, replaces
     * the default "none".
     */
    public AdPlaceInfo setHorizontal(String horizontal) {
        this.horizontal = horizontal;
        return this;
    }

    public String getVertical() {
        return vertical;
    }

    public AdPlaceInfo setVertical(String vertical) {
        this.vertical = vertical;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public AdPlaceInfo setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public AdPlaceInfo setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
