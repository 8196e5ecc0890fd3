package com.selsavan.widget.wheel;

/**
 * 滚轮项单击监听器
 */
public interface OnWheelClickedListener {

    /**
     * 从滚轮中回点击项目
     *
     * @param wheel WheelView object
     * @param itemIndex index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
