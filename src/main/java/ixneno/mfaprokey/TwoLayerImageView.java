package ixneno.mfaprokey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a second picture drawn over it. The overlay (white artwork) is multiplied by the
 * overlay colour, so white parts take that colour; it is placed exactly over the image.
 */
public class TwoLayerImageView extends ImageView {

	private Drawable overlay = null;
	private int overlayColor = Color.WHITE;

	public TwoLayerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// null removes the overlay
	public void setOverlayDrawable(Drawable drawable) {
		// mutate, so the tint does not reach other users of the same resource
		overlay = (drawable == null) ? null : drawable.mutate();
		invalidate();
	}

	public void setOverlayColor(int r, int g, int b) {
		overlayColor = Color.rgb(r, g, b);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable image = getDrawable();
		if (overlay == null || image == null) {
			return;
		}
		// the same placement ImageView gives the image: padding, then the image matrix
		int saved = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.concat(getImageMatrix());
		overlay.setBounds(image.getBounds());
		overlay.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY));
		overlay.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
