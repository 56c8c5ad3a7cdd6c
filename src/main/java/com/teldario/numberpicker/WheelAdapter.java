package com.teldario.numberpicker;

/**
 * 数数轮适配器接口
 */
public interface WheelAdapter {
	/**
	 * 接口项目计数
	 * @return 项目计数
	 */
    public int getItemsCount();
    
    /**
	 * Returns wheel item by index.
	 * @param index 项目索引
	 * @return 所需指标的项目
	 */
    public String getItem(int index);
    
    /**
	 * 项目的最大长度
	 */
	public int getMaximumLength();
}
