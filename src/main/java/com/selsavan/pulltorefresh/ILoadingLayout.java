/*
 * Contract for a pull-to-refresh indicator: callers set and read its State, report pull distance
 * through onPull, and ask its content height.
 */
package com.selsavan.pulltorefresh;

public interface ILoadingLayout {

    /** 滑动状态 */
    public enum State {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
        LOADING, NO_MORE_DATA
    }
    /** 设置当前状态 **/
    public void setState(State state);

    /** 获得当前状态 **/
    public State getState();

    /** 拉动进度， offset为从开始拉动算起的偏移量 **/
    public void onPull(float offset);

    /** 获得内容高度 **/
    public int getContentSize();
}
