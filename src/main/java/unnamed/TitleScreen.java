/*
 * Holds the title screen images and cursor state; load reads the background, stretched to the full
 * screen size, and the cursor images, shrunk to 70% when the screen mode is 1.
 */
package unnamed;

public final class TitleScreen 
{
	Image titleImage;
	Image cursorImage;
	Image cursorBarImage;
	
	int titleY;
	int cursorIndex;
	
	public TitleScreen() 
	{
		this.titleY = 59;
		this.cursorIndex = 0;
	}
	
	public final void load() 
	{
		// Title background, scaled to the full screen
		titleImage = Image.load("/titlehead.png");
		titleImage = new Image(BitmapUtil.scale(titleImage.bitmap, GameView.screenWidth, GameView.screenHeight));
		
		cursorBarImage = Image.load("/cursorbar.png" );
		cursorImage = Image.load("/cursor.png"   );
		
		if (GameLogic.screenMode == 1) 
		{
			cursorBarImage = new Image( BitmapUtil.scale(cursorBarImage.bitmap, 0.7F));
			cursorImage = new Image( BitmapUtil.scale(cursorImage.bitmap, 0.7F  ));
		}
	}
}
