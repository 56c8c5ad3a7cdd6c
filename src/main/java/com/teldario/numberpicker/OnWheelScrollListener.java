package com.teldario.numberpicker;

import kankan.wheel.widget.WheelView;

/**
 * Receives a call when a WheelView starts scrolling and another when it finishes.
 */
public interface OnWheelScrollListener {
    /**
	 * 滚动开始时调用
	 * @param wheel 滚轮视图谁的滚动开始
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
	 * 当滚动完成时调用
	 * @param wheel 滚轮视图谁的滚动完成
	 */
    void onScrollingFinished(WheelView wheel);
}
