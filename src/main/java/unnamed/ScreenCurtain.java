/*
 * Two black full-screen transitions share four static fields and advance one step per draw call;
 * resetCurtain puts curtain back to 16 and must run before each transition.
 */
package unnamed;

public final class ScreenCurtain {

	static int halfScreenWidth = GameView.screenWidth >> 1;
	static int phase = 0;
	static int curtain = 16;
	static int delay = 0;

	public static void resetCurtain() {
		ScreenCurtain.halfScreenWidth = GameView.screenWidth >> 1;
		ScreenCurtain.phase = 0;
		ScreenCurtain.curtain = 16;
		ScreenCurtain.delay = 0;
	}

	/**
	 * Draws black stripes every 20 pixels, each curtain wide, narrowing from 14 to 0 over eight
	 * calls and then drawing nothing.
	 */
	public static void drawCurtainOpen(final Painter painter) {
		if (ScreenCurtain.curtain > 0) {
			ScreenCurtain.curtain -= 2;
			painter.setColor(0);
			for (int i = 0; i < (GameView.screenWidth >> 4) + 1; ++i) {
				painter.fillRect(i * 20, 0, ScreenCurtain.curtain, GameView.screenHeight);
			}
		}
	}

	public static boolean isCurtainDone() {
		return ScreenCurtain.curtain < 0;
	}

	/**
	 * Draws black squares centred on a 16-pixel grid, shrinking by 2 per call; from 16 the ninth
	 * call leaves curtain at -2 and the tenth returns true.
	 */
	public static boolean drawCurtainClose(Painter painter) {
		if (ScreenCurtain.curtain >= 0) {
			ScreenCurtain.curtain -= 2;
			painter.setColor(0);
			for (int i = 0; i < (GameView.screenHeight >> 4) + 1; ++i) {
				for (int j = 0; j < (GameView.screenWidth >> 4) + 1; ++j) {
					painter.fillRect(j * 16 - (ScreenCurtain.curtain >> 1), i * 16 - (ScreenCurtain.curtain >> 1), ScreenCurtain.curtain, ScreenCurtain.curtain);
				}
			}
			return false;
		}
		return true;
	}
}
