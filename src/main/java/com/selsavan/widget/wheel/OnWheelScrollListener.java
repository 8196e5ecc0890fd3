package com.selsavan.widget.wheel;

/**
 * 滚轮滚动监听器接口
 */
public interface OnWheelScrollListener {
    /**
     * 回调在滚动开始之前被调用
     * @param wheelview WheelView滚动更改
     */
    void onScrollingStarted(WheelView wheelview);
    
    /**
     * 回调触发滚动完成
     * @param wheelview  WheelView滚动更改
     */
    void onScrollingFinished(WheelView wheelview);
}
