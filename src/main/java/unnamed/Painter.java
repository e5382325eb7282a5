package unnamed;

import android.graphics.Canvas;

/**
 * Drawing surface used by layout and widgets. Coordinates are ints in the surface's current
 * translated space.
 */
public abstract interface Painter {
	void save();
	
	/**
	 * Limits later drawing to the given rectangle; isClipEmpty reports whether any drawable area
	 * remains.
	 */
	void clipRectTo(int i, int j, int w, int h);
   
   void setShader(Color color);
	void setPaint(Font font);
	
   void setColor(int color);
   void setAlpha(float alpha);
   
   void drawCanvas(Canvas canvas);
   void drawText(String text, int mode);    
	void drawTextAt(String text, int x, int y, int mode);
   void drawPoint(int x, int y, int style);
   void drawChar(char code, int x, int y, int mode);
   void drawImage(Image image, int x, int y);
   void drawLine(int x, int y, int x1, int y1);
   void drawRoundRect(int x1, int y1, int x2, int y2, int color);
   void drawArc(int x, int y, int x1, int y1, int x2, int y2);
   /**
    * scaleFactor is an integer multiplier, matching getScale.
    */
   void drawImageScaled(Image image,int x, int y, int scaleFactor);
   /**
    * Copies a source region of the image to x, y, after applying the transform code.
    */
   void drawImageRegion(Image image, int x1, int y1, int x2, int y2, int transform, int x, int y);
   void strokeRect(int x, int y, int w, int h);
   void strokeRoundRect(int x, int y, int width, int height);       
   void fillRect(int x, int y, int w, int h);
   void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH);
   
   Color getShader();   
   Font getPaint();
   
   int getHeight();
   int getWidth();
   int getTranslateX();
   int getTranslateY();   
   int getScale();
   
   boolean isClipEmpty();
}
