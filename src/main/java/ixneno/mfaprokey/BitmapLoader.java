package ixneno.mfaprokey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a drawable resource into a Bitmap, scaled for the screen like the drawable itself. */
final class BitmapLoader {

	static Bitmap load(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
}
