/*
 * Opens packaged assets by path through the running activity's asset manager, dropping one leading
 * slash so "/img/a.png" is looked up as "img/a.png". Any failure is printed and null is returned,
 * so callers must check the stream. A shared map is emptied when an instance is finalized.
 */
package unnamed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import xc.yi.XiyouActivity;

public abstract class AssetLoader {

	public static InputStream openAsset(String path) {
		String name = path;
		InputStream inputStream = null;
		try {
			if (name.startsWith("/")) {
				name = name.substring(1);
			}
			inputStream = XiyouActivity.getInstance().getAssets().open(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	private static final Map cache;

	private static ClassLoader classLoader;

	private static final Object lock;

	static {
		lock = new Object();
		cache = new HashMap(30);

		try {
			classLoader = AssetLoader.class.getClassLoader();
		} catch (Throwable e) {
			classLoader = null;
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void finalize() {
		cache.clear();
	}

}
