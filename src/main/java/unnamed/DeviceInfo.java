/*
 * Static device facts read from Build once at class load, with shared defaults for screen size,
 * scale and separators and a shared Random. The release string picks a version level, which
 * together with an emulator check decides legacy mode; drawing code reads isLegacyMode and
 * isModernApi.
 */
package unnamed;

import android.os.Build;

import java.util.Random;

public final class DeviceInfo {

	public static int screenWidth = 480;
	public static int screenHeight = 320;

	public static final String LINE_SEPARATOR = System.getProperty(
			"line.separator", "\n");
	public static final String FILE_SEPARATOR = System.getProperty(
			"file.separator", "\\");
	public static final Random RANDOM = new Random();
	public static float scaleX = 1.0F;
	public static float scaleY = 1.0F;

	private static final String brand;
	private static final String model;
	private static final String product;
	private static final String release;
	private static final String sdk;
	private static int versionLevel = 0;
	private static boolean emulator;
	private static boolean legacyMode;

	public static String getProduct() {
		return product;
	}

	static {
		brand = Build.BRAND.toLowerCase();
		model = Build.MODEL.toLowerCase();
		product = Build.PRODUCT.toLowerCase();
		release = Build.VERSION.RELEASE;
		sdk = Build.VERSION.SDK;
		// Releases are matched by substring in this order: "2.0.1" gives 3, while an unmatched
		// release such as "4.4" falls to level 1, which makes legacyMode true on any non-emulator
		// device.
		if (release.indexOf("1.1") != -1) {
			versionLevel = 0;
		} else if (release.indexOf("1.5") != -1) {
			versionLevel = 1;
		} else if (release.indexOf("1.6") != -1) {
			versionLevel = 2;
		} else if (release.indexOf("2.0") != -1) {
			versionLevel = 3;
		} else if (release.indexOf("2.1") != -1) {
			versionLevel = 4;
		} else if (release.indexOf("2.2") != -1) {
			versionLevel = 5;
		} else if (release.indexOf("2.3") != -1) {
			versionLevel = 6;
		} else if (release.indexOf("3.0") != -1) {
			versionLevel = 7;
		} else {
			versionLevel = 1;
		}
		// Needs both a brand containing "generic" and a model containing "sdk".
		emulator = (brand.indexOf("generic") != -1) && (model.indexOf("sdk") != -1);
		legacyMode = (versionLevel < 2) && !emulator;
	}

	public static final void collectGarbage() {
		System.gc();
	}

	public static boolean isLegacyMode() {
		return legacyMode;
	}

	public static String getRelease() {
		return release;
	}

	public static boolean isModernApi() {
		return versionLevel > 0;
	}

}
