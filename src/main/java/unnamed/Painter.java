package unnamed;

import android.graphics.Canvas;

/**
 * Drawing surface used by layout and widgets. Coordinates are ints in the surface's current
 * translated space.
 */
public abstract interface Painter {
	void setMonospacedFont();
	
	/**
	 * Limits later drawing to the given rectangle, which replaces the clip; clipRect only narrows
	 * it.
	 */
	void clipRectTo(int i, int j, int w, int h);
   
   void setColor(Color color);
	void setFont(Font font);
	
   void setColor(int color);
   void setAlpha(float alpha);
   
   void setCanvas(Canvas canvas);
   void drawText(String text, int y);    
	void drawTextAt(String text, int x, int y, int mode);
   void setColor(int r, int g, int b);
   void drawChar(char code, int x, int y, int mode);
   void drawImage(Image image, int x, int y);
   void drawLine(int x, int y, int x1, int y1);
   void drawDashedLine(int x1, int y1, int x2, int y2, int color);
   void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH);
   /**
    * anchor is the text anchor's bits: 8 right, 1 horizontal centre, 32 bottom, 2 vertical centre.
    */
   void drawImage(Image image,int x, int y, int anchor);
   /**
    * Copies a source region of the image to x, y, after applying the transform code.
    */
   void drawImageRegion(Image image, int x1, int y1, int x2, int y2, int transform, int x, int y);
   void fillRect(int x, int y, int w, int h);
   void clipRect(int x, int y, int width, int height);       
   void drawRect(int x, int y, int w, int h);
   void drawRoundRect(int x, int y, int width, int height, int arcW, int arcH);
   
   Color getPaintColor();   
   Font getFont();
   
   int getClipHeight();
   int getColor();
   int getClipWidth();
   int getClipX();   
   int getClipY();
   
   /** True once the painter no longer draws. */
   boolean isClosed();
}
