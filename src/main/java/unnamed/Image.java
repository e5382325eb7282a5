package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import xc.yi.XiyouActivity;

/**
 * Wraps one Bitmap and lazily creates a Painter for drawing into it.
 */
public final class Image {

	private Image(int width, int height) {
		// The allocation is tried a second time on failure. If both fail, bitmap stays null.
		try {
			this.width = width;
			this.height = height;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (Exception e) {
			try {
				this.width = width;
				this.height = height;
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public Image(Bitmap bitmap1) {
		width = bitmap1.getWidth();
		height = bitmap1.getHeight();
		bitmap = bitmap1;
	}

	public static Image create(int width, int height) {
		return new Image(width, height);
	}

	public static Image load(String path) {
		Image wximage = null;
		try {
			String name;
			// A leading "/" is dropped because asset names are relative. Returns null if the asset
			// cannot be opened.
			if (path.startsWith("/")) {
				name = path.substring(1);
			} else {
				name = path;
			}
			InputStream in = XiyouActivity.getInstance().getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// An asset that does not decode gives null, like one that cannot be opened.
			wximage = bitmap == null ? null : new Image(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return wximage;
	}

	public static final Image fromPixels(int[] pixels, int width, int height) {
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			// After a failed allocation the code asks for garbage collection and tries once more;
			// a second failure propagates.
			DeviceInfo.collectGarbage();
			bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
		}
		return new Image(bitmap);
	}

	private Painter graphics;

	public final Painter getGraphics() {
		// A closed painter is replaced, so callers always receive one that still draws.
		if (graphics == null || graphics.isClosed()) {
			graphics = new CanvasGraphics(bitmap);
		}
		return graphics;
	}

	private int width;

	private int height;

	public Bitmap bitmap;

	@Override
	public final Object clone() {
		return new Image(bitmap);
	}

	@Override
	public final int hashCode() {
		// Equal-looking bitmaps share a hash because it is computed from pixel content.
		return BitmapUtil.computeHash(bitmap);
	}

}
