package ixneno.mfaprokey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Bar chart of the activity levels (0 to 100): one activity_bar wide bar per value, left to right,
 * standing on the bottom edge, full height at 100.
 */
public class TableViewGraph extends View {

	private final ArrayList<Integer> values = new ArrayList<Integer>();
	private final Bitmap bar;

	public TableViewGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar = BitmapLoader.load(context, R.drawable.activity_bar);
	}

	public void clear() {
		values.clear();
		invalidate();
	}

	public void addValue(int value) {
		values.add(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = bar.getWidth();
		int height = getHeight();
		Rect dst = new Rect();
		for (int i = 0; i < values.size(); i++) {
			int level = Math.min(Math.max(values.get(i), 0), 100);
			dst.set(i * width, height - height * level / 100, (i + 1) * width, height);
			canvas.drawBitmap(bar, null, dst, null);
		}
	}
}
