/*
 * Keeps a bitmap, a rotation angle and the size of the axis-aligned box the rotated bitmap fills.
 * setBitmap and setRotation recompute that box, and getMatrix gives the transform that draws the
 * rotated bitmap inside it.
 */
package app.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class RotatedBitmap {
	public Bitmap bitmap;
	public int rotatedWidth;
	public int rotatedHeight;
	public int width;
	public int height;
	public int rotation;

	public RotatedBitmap(Bitmap bitmap, int rotation) {
		// Rotation is stored before setBitmap because its bounds update reads it.
		this.rotation = rotation % 360;
		this.setBitmap(bitmap);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getRotatedHeight() {
		return rotatedHeight;
	}
	
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		if (rotation != 0) {
			// Moves the bitmap's centre to the origin, rotates, then centres it in the rotated
			// box; integer halves truncate odd sizes.
			m.preTranslate(-(width / 2), -(height / 2));
			m.postRotate(rotation);
			m.postTranslate(rotatedWidth / 2, rotatedHeight /2);
		}
		return m;
	}

	public int getRotation() {
		return rotation % 360;
	}
	
	public int getRotatedWidth() {
		return rotatedWidth;
	}

	public final void updateBounds() {
		Matrix m = new Matrix();
		m.preTranslate(-(width / 2), -(height / 2));
		m.postRotate(rotation);
		m.postTranslate(width / 2, width / 2);
		RectF bounds = new RectF(0, 0, width, height);
		// Only the mapped rectangle's size is kept, so the final translation does not change it.
		// Example: 100x50 at 90 degrees gives 50x100; at 45 degrees about 106x106.
		m.mapRect(bounds);
		rotatedWidth = (int)bounds.width();
		rotatedHeight = (int)bounds.height();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			updateBounds();
		}
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		updateBounds();
	}
}
