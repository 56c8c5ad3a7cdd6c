/*
 * Small replacement for the wheel widget library's WheelView: shows setVisibleItems rows from the
 * adapter around the current item, over the wheel background, with the foreground marking the
 * centre row. A vertical drag moves the current item one row per row height.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private Drawable foreground;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foreground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps an out-of-range index to the first or last item, whereas the library's non-cyclic
		// wheel ignores such an index and keeps its current item.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View row = adapter.getItem(i, null, this);
			if (row == null) {
				// Above the first or below the last item: an empty row of the same height.
				row = adapter.getItem(currentItem, null, this);
				row.setVisibility(INVISIBLE);
			}
			addView(row);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View centre = getChildAt(visibleItems / 2);
		if (foreground != null && centre != null) {
			foreground.setBounds(0, centre.getTop(), getWidth(), centre.getBottom());
			foreground.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View row = getChildAt(0);
		int rowHeight = row == null || row.getHeight() == 0 ? 1 : row.getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int rows = (int) ((lastY - event.getY()) / rowHeight);
			if (rows != 0) {
				lastY -= rows * rowHeight;
				setCurrentItem(currentItem + rows);
			}
			break;
		}
		return true;
	}
}
