package com.selsavan.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器
 */
public interface WheelViewAdapter {

	/**
	 * 获取条目数
	 * 
	 * @return 条目数
	 */
	public int getItemsCount();

	/**
	 * 获取一个将用作项查看的View对象
	 * 
	 * @param index View的索引
	 * @param convertView 旧的view ，可以重复使用
	 * @param parent 包装它的父视图
	 * @return 新的，以前创建的，甚至空的一个
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 获取一个将用作用作为“未指定”项目的View对象
	 * 
	 * @param convertView 旧的view，可以重复使用
	 * @param parent 容器view.
	 * @return 新的，以前创建的，甚至空的一个.
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册DataSetObserver更改数据时通知。
	 * @param observer DataSetObserver实现类
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	
	/**
	 * 取消注册
	 * 
	 * @param observer the DataSetObserver.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
