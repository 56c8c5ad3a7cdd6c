package com.teldario.numberpicker;

import kankan.wheel.widget.WheelView;

/**
 * 轮改变事件接口
 */
public interface OnWheelChangedListener {
    /**
	 * 当前项目改变时被调用
	 * @param wheel 滚轮视图，其中当前项目改变
	 * @param oldValue 前一个值
	 * @param newValue 当前值
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
