package com.selsavan.widget.wheel;

/**
 * 适配器对于可滚动轮。
 */
public interface WheelAdapter {
    
    /**
     * 获取适配器项目的数目
     * @return the count of wheel items
     */
	int getItemsCount();

	/**
	 * 获取轮项目。
	 * 
	 * @param index 项目索引
	 * @return 正文项目的部分
	 */
	String getItem(int index);
    	
	/**
	 * 以字符为单位获取最大长度
	 * @return 最大长度
	 */
	int getMaximumLength();
}
