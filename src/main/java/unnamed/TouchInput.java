/*
 * Forwards Android touch and key events to GameView's static handlers. Down and up pass straight
 * through. Move events reach onTouchMove only after the pointer travels past a threshold from the
 * last reported move point, which is not reset on touch down. All positions are static and shared.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

public final class TouchInput
{

	public static int touchX = 0;
	public static int touchY = 0;
	public static int lastTouchX = 0;
	public static int lastTouchY = 0;
	public static int moveStartX = 0;
	public static int moveStartY = 0;
	public static int deltaX;
	public static int deltaY;


	public static boolean onTouchEvent(MotionEvent event)
	{
		TouchInput.touchX = (int)event.getX();
		TouchInput.touchY = (int)event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				GameView.onTouchDown(TouchInput.touchX, TouchInput.touchY);
				break;
			case MotionEvent.ACTION_UP:
				GameView.onTouchUp(TouchInput.touchX, TouchInput.touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				// Repeated events at an unchanged position are ignored.
				if ((TouchInput.touchX != TouchInput.lastTouchX) || (TouchInput.touchY != TouchInput.lastTouchY))
				{
					TouchInput.deltaX = TouchInput.touchX - TouchInput.moveStartX;
					TouchInput.deltaY = TouchInput.touchY - TouchInput.moveStartY;

					// Moves report beyond 16 px on an axis, or in touch state 3 at 40 px or more.
					// A delta of (20, 5) is dropped in state 3 but reported otherwise.
					if (((Math.abs(TouchInput.deltaY) < 40) && (Math.abs(TouchInput.deltaX) < 40) && (GameView.getTouchState() == 3)) ||
							((Math.abs(TouchInput.deltaX) <= 16) && (Math.abs(TouchInput.deltaY) <= 16)))
						break;
					TouchInput.moveStartX = TouchInput.touchX;
					TouchInput.moveStartY = TouchInput.touchY;
					GameView.onTouchMove(TouchInput.touchX, TouchInput.touchY);
				}
				break;
			default:
				break;
		}
		lastTouchX = touchX;
		lastTouchY = touchY;
		return true;
	}

	public static boolean onKeyDown(final GameView gameView, int keyCode,final KeyEvent event)
	{
		// Returning false leaves the event unhandled.
		if (gameView == null)
		{
			return false;
		}
		if (event.getAction() == 0)
		{
			GameView.pressKey(keyCode);
		}
		return true;
	}

	public static boolean onKeyUp(final GameView gameView,int keyCode,final KeyEvent event)
	{
		if (gameView == null)
		{
			return false;
		}
		if (event.getAction() == 1)
		{
			GameView.releaseKey(keyCode);
		}
		return true;
	}


}
