package com.cybenex.earn.util;

/**
 * 说明：  选项适配器  
 * 描述：  选择界面中的选择的适配器设计  
 */
public interface WheelAdapter {
	/**
	 * 返回指定位置需要显示的选项
	 *
	 * @param index 选项位置
	 */
	String getItem(int index);
	
	/**
	 * 返回选项总数
	 */
	int getItemsCount();
	
	/**
	 * 返回选项的最大长度
	 */
	int getMaximumLength();
}
