package ixneno.mfaprokey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The sky picture with the weather painted over it: darker as daylight goes (0 to 100 percent),
 * one cloud per 20 percent of cloud cover, a wind streak per 5 MPH (at most 6), and a band of ice
 * along the bottom when ice fishing.
 */
public class WeatherImage extends ImageView {

	private int daylightPercent = 100;
	private int cloudCover = 0;
	private int wind = 0;
	private boolean iceFishing = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WeatherImage(Context context) {
		super(context);
	}

	public WeatherImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDaylightPercent(int percent) {
		daylightPercent = Math.min(Math.max(percent, 0), 100);
		invalidate();
	}

	// Percent; values below 0 (no data) draw no clouds
	public void setCloudCover(int cover) {
		cloudCover = Math.min(Math.max(cover, 0), 100);
		invalidate();
	}

	// MPH; values below 0 (no data) draw no streaks
	public void setWind(int speed) {
		wind = Math.max(speed, 0);
		invalidate();
	}

	public void setIceFishing(boolean ice) {
		iceFishing = ice;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		// Night: up to 70% black over the sky
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb((100 - daylightPercent) * 178 / 100, 0, 0, 20));
		canvas.drawRect(0, 0, w, h, paint);

		// Clouds, spread across the upper half
		int clouds = (cloudCover + 19) / 20;
		paint.setColor(Color.argb(220, 230, 230, 235));
		for (int i = 0; i < clouds; i++) {
			float left = w * i / 5f;
			float top = h * ((i % 2 == 0) ? 0.08f : 0.22f);
			canvas.drawOval(new RectF(left, top, left + w * 0.3f, top + h * 0.22f), paint);
		}

		// Wind streaks: longer and more of them as the wind rises
		int streaks = Math.min(wind / 5, 6);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Math.max(h / 40f, 1f));
		float length = w * Math.min(0.2f + wind / 60f, 0.7f);
		for (int i = 0; i < streaks; i++) {
			float y = h * (0.5f + i * 0.06f);
			float x = w * 0.1f + (i % 2) * w * 0.15f;
			canvas.drawLine(x, y, x + length, y, paint);
		}

		// Ice along the bottom
		if (iceFishing) {
			paint.setColor(Color.rgb(225, 240, 250));
			canvas.drawRect(0, h * 0.8f, w, h, paint);
		}
	}
}
