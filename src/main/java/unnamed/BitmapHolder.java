package unnamed;

import android.graphics.Bitmap;

/**
 * Holds a bitmap with its index and a link to the following holder.
 */
public class BitmapHolder {
	/**
	 * Null marks the last holder in the chain.
	 */
	public BitmapHolder next = null;
	public Bitmap bitmap;
	public int index;

	public BitmapHolder(Bitmap bitmap, int index) {
		this.bitmap = bitmap;
		this.index = index;
	}
}
