package com.selsavan.widget.wheel;

/**
 * 滚轮项更改的监听器
 */
public interface OnWheelChangedListener {
    /**
     * 一个滚轮的改变的回调。
     *
     * @param wheelview wheel View
     * @param oldValue  旧值
     * @param newValue  新值
     */
    void onChanged(WheelView wheelview, int oldValue, int newValue);
}
