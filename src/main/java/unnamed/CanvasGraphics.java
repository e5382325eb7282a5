/*
 * Implements the Painter drawing interface on an Android Canvas, first bound to a bitmap and
 * optionally rebound to another canvas with setCanvas. One shared Paint carries colour, alpha,
 * font and style between calls; methods needing another style or flag set switch it for one draw
 * and put it back. clipBounds caches the clip for the getClip methods, and a single clip-only save
 * made in the constructor and setCanvas is the base state clipRectTo returns to.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public final class CanvasGraphics implements Painter {
	private static final DashPathEffect DASH_EFFECT = new DashPathEffect(new float[] { 5.0F, 5.0F }, 0.0F);

	private static final PaintFlagsDrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0, 3);

	private Bitmap bitmap;

	private Canvas canvas;

	private boolean closed;

	private int width, height;

	private Paint paint;

	private Font font;

	private Rect clipBounds;

	public CanvasGraphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}
		if (this.canvas == null) {
			this.canvas = new Canvas(this.bitmap);
		} else {
			canvas.setBitmap(this.bitmap);
		}
		if (DeviceInfo.isLegacyMode()) {
			canvas.setDrawFilter(DRAW_FILTER);
		}
		width = this.bitmap.getWidth();
		height = this.bitmap.getHeight();
		// The clip is fixed to the bitmap bounds and cached before the clip-only save (flag 2), so
		// that save holds the full-bitmap clip.
		canvas.clipRect(0, 0, width, height);
		clipBounds = canvas.getClipBounds();
		setFont(Font.getDefault());
		canvas.save(2);
		closed = false;
	}

	@Override
	public final int getColor() {
		// Drops the alpha byte: a paint colour 0x80FF0000 reads as 0xFF0000; a closed painter
		// reports 0.
		return closed ? 0 : paint.getColor() & 16777215;
	}

	@Override
	public final Font getFont() {
		return closed ? null : font;
	}

	@Override
	public final Color getPaintColor() {
		return closed ? Color.BLACK : new Color(paint.getColor());
	}

	@Override
	public final void setMonospacedFont() {
		setFont(Font.getFont("Monospaced", 20));
	}

	@Override
	public final void drawChar(char c, int xPos, int yPos, int anchorPoint) {
		drawTextAt(String.valueOf(c), xPos, yPos, anchorPoint);
	}

	@Override
	public final void setAlpha(float a) {
		// a is the alpha itself, 0..255; callers pass 100 to 210.
		int alpha = (int) a;
		if (!closed) {
			// Only the alpha byte changes; every setColor variant writes an opaque colour, so an
			// alpha set here is lost on the next setColor and must be set after it.
			paint.setAlpha(alpha);
		}
	}

	@Override
	public final void setColor(int rgb) {
		if (!closed) {
			paint.setColor(Color.toOpaqueArgb(rgb));
		}
	}

	@Override
	public final void setColor(int r, int g, int b) {
		if (!closed) {
			paint.setColor(Color.packArgb(r, g, b));
		}
	}

	@Override
	public final void drawLine(int xPos1, int yPos1, int xPos2, int yPos2) {
		if (!closed) {
			if (DeviceInfo.isModernApi()) {
				canvas.drawLine(xPos1, yPos1, xPos2, yPos2, paint);
			} else {
				// When isModernApi is false, each endpoint with the larger coordinate is pushed
				// out one pixel on both axes, the second point on ties, so (0,0)-(10,0) is drawn
				// as (0,0)-(11,1).
				if (xPos1 > xPos2)
					++xPos1;
				else
					++xPos2;
				if (yPos1 > yPos2)
					++yPos1;
				else
					++yPos2;
				canvas.drawLine(xPos1, yPos1, xPos2, yPos2, paint);
			}
		}
	}

	@Override
	public final void drawDashedLine(int x1, int y1, int x2, int y2, int color) {
		// A fresh Paint is used, so the shared colour, alpha and stroke width do not apply, and
		// color is taken as full ARGB whose top byte sets the opacity. Dashes run 5 on, 5 off,
		// starting one pixel into the pattern.
		Paint dashPaint = new Paint();
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(color);
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 5.0F, 5.0F, 5.0F, 5.0F }, 1.0F));
		canvas.drawPath(path, dashPaint);
	}

	@Override
	public final void fillRoundRect(int left, int top, int width, int height, int rx, int ry) {
		if (!closed) {
			canvas
					.drawRoundRect(new RectF(left, top, left + width, top + height), rx, ry, paint);
		}
	}

	@Override
	public final void setCanvas(Canvas canvas1) {
		// Later drawing goes to canvas1 instead of the bitmap. The clip bounds and font are taken
		// again from it, and its state is saved once like the bitmap's, for clipRectTo to restore.
		if (!closed) {
			if (DeviceInfo.isLegacyMode()) {
				canvas1.setDrawFilter(DRAW_FILTER);
			}
			canvas = canvas1;
			clipBounds = canvas1.getClipBounds();
			canvas.save(2);
			setFont(Font.getDefault());
		}
	}

	@Override
	public final void setFont(Font newFont) {
		if (!closed) {
			Paint fontPaint = newFont.getPaint();
			// Only text size, typeface and underline are copied from the font, so the current
			// colour and alpha survive a font change.
			if (paint != null) {
				paint.setTextSize(newFont.getSize());
				paint.setTypeface(fontPaint.getTypeface());
				paint.setUnderlineText(fontPaint.isUnderlineText());
			} else {
				paint = new Paint(fontPaint);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
			}
			font = newFont;
		}
	}

	@Override
	public final void drawImage(Image image, int x, int y) {
		if (image != null) {
			Bitmap bitmap1 = image.bitmap;
			if (!closed && bitmap1 != null) {
				canvas.drawBitmap(bitmap1, x, y, paint);
			}
		}
	}

	@Override
	public final void drawImage(Image image, int xPos, int yPos, int anchorPoint) {
		if (image != null) {
			Bitmap bitmap1 = image.bitmap;
			if (!closed && bitmap1 != null) {
				// Bits 8 (right) and 1 (horizontal centre) move x, with 8 winning; bits 32
				// (bottom) and 2 (vertical centre) move y, with 32 winning; 0 becomes 20, which
				// matches none and leaves the point top-left. A 40x20 image at (100,50) with
				// anchor 3 is drawn at (80,40).
				if (anchorPoint == 0) {
					anchorPoint = 20;
				}
				if ((anchorPoint & 8) != 0) {
					xPos -= bitmap1.getWidth();
				} else if ((anchorPoint & 1) != 0) {
					xPos -= bitmap1.getWidth() / 2;
				}

				if ((anchorPoint & 32) != 0) {
					yPos -= bitmap1.getHeight();
				} else if ((anchorPoint & 2) != 0) {
					yPos -= bitmap1.getHeight() / 2;
				}
				canvas.drawBitmap(bitmap1, xPos, yPos, paint);
			}
		}
	}

	private static final Matrix MATRIX = new Matrix();
	private float[] flipMatrix = {-1, 0, 0, 0, 1, 0, 0, 0, 1};

	@Override
	public final void drawImageRegion(Image image, int xSrc, int ySrc, int width, int height,
			int cropFlags, int xCentr, int yCentr) {
		if (image != null && image.bitmap != null) {
			int genX = 0, genY = 0;
			// The region (xSrc, ySrc, width, height) is drawn with its corner at (xCentr, yCentr),
			// transformed by cropFlags 0..7; other values draw untransformed. Each transform
			// pivots on (xCentr, yCentr) and genX/genY move the drawing corner so the result lands
			// back beside the pivot: with flag 3 the region is drawn at (xCentr-width,
			// yCentr-height) and the 180-degree turn carries it onto (xCentr, yCentr). Save and
			// restore keep transform and clip to this call.
			canvas.save();
			switch (cropFlags) {
				default :
					break;

				case 0 :
					genX = 0;
					genY = 0;
					break;

				case 1 :
					canvas.scale(-1.0F, 1.0F, xCentr, yCentr);
					canvas.rotate(180, xCentr, yCentr);
					genX = 0;
					genY = height;
					break;

				case 2 :
					canvas.scale(-1.0F, 1.0F, xCentr, yCentr);
					genX = width;
					genY = 0;
					break;

				case 3 :
					canvas.rotate(180, xCentr, yCentr);
					genX = width;
					genY = height;
					break;

				case 4 :
					canvas.scale(-1.0F, 1.0F, xCentr, yCentr);
					canvas.rotate(90, xCentr, yCentr);
					genX = 0;
					genY = 0;
					break;

				case 5 :
					canvas.rotate(90, xCentr, yCentr);
					genX = 0;
					genY = height;
					break;

				case 6 :
					canvas.rotate(270, xCentr, yCentr);
					genX = width;
					genY = 0;
					break;

				case 7 :
					canvas.scale(-1.0F, 1.0F, xCentr, yCentr);
					canvas.rotate(270, xCentr, yCentr);
					genX = width;
					genY = height;
					break;
			}
			xCentr -= genX;
			yCentr -= genY;
			canvas.clipRect(xCentr, yCentr, xCentr + width, yCentr + height);
			canvas.drawBitmap(image.bitmap, xCentr - xSrc, yCentr - ySrc, paint);
			canvas.restore();
		}
	}

	@Override
	public final void setColor(Color color) {
		if (!closed) {
			paint.setColor(color.toArgb());
		}
	}

	@Override
	public final void drawText(String text, int y) {
		if (!closed) {
			int flags = paint.getFlags();
			// Flags are replaced by anti-aliasing alone for this draw, which also turns off
			// underline and bitmap filtering, then restored; text always starts at x 35.
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawText(text, 35, y, paint);
			paint.setFlags(flags);
		}
	}

	@Override
	public final void drawTextAt(String text, int x, int y, int anchor) {
		if (!closed) {
			int i = font.getHeight();
			// Unless the font height equals TextMetrics.hintCharHeight, when y grows by 1, y gets
			// the TextMetrics value chosen by TextMetrics.fontSize 0, 1 or 2, and nothing for
			// other sizes.
			if (i != TextMetrics.hintCharHeight) {
				switch (TextMetrics.fontSize) {
					default :
						break;

					case 0 :
						y += TextMetrics.largeGap;
						break;

					case 1 :
						y += TextMetrics.smallGap;
						break;

					case 2 :
						y += TextMetrics.rowHeight;
						break;
				}
			} else {
				y++;
			}
			if (anchor == 0) {
				anchor = 20;
			}
			// Anchor 0 becomes 20; bit 16 subtracts the ascent, else bit 32 the descent; bit 1
			// subtracts half the width measured by the font's own paint, else bit 8 the whole
			// width. The int x truncates: x 100 and width 45 give 77.5, stored as 77.
			if ((anchor & 16) != 0) {
				y -= font.getFontMetrics().ascent;
			} else if ((anchor & 32) != 0) {
				y -= font.getFontMetrics().descent;
			}
			if ((anchor & 1) != 0) {
				x -= font.getPaint().measureText(text) / 2.0F;
			} else if ((anchor & 8) != 0) {
				x -= font.getPaint().measureText(text);
			}
			int flags = paint.getFlags();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawText(text, x, y, paint);
			paint.setFlags(flags);
		}
	}

	@Override
	public final boolean isClosed() {
		return closed;
	}

	@Override
	public final int getClipHeight() {
		return clipBounds.bottom - clipBounds.top;
	}

	@Override
	public final void drawRect(int x, int y, int width_1, int height_1) {
		if (!closed) {
			Paint.Style style = paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(x, y, x + width_1, y + height_1, paint);
			paint.setStyle(style);
		}
	}

	@Override
	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (!closed) {
			// The stroke width stays 1 afterwards, so it also applies to later lines and stroked
			// rectangles.
			paint.setStrokeWidth(1.0F);
			Paint.Style style = paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, paint);
			paint.setStyle(style);
		}
	}

	@Override
	public final int getClipWidth() {
		return clipBounds.right - clipBounds.left;
	}

	@Override
	public final void fillRect(int xDest, int yDest, int width_1, int height_1) {
		if (!closed) {
			canvas.drawRect(xDest, yDest, xDest + width_1, yDest + height_1, paint);
		}
	}

	@Override
	public final int getClipX() {
		return clipBounds.left;
	}

	@Override
	public final void clipRect(int xDest, int yDest, int width_1, int height_1) {
		if (!closed) {
			// Canvas.clipRect intersects with the current clip, so this only narrows it: clip
			// (0,0,480,320) and clipRect(400,300,200,200) leave (400,300,480,320).
			canvas.clipRect(xDest, yDest, xDest + width_1, yDest + height_1);
			clipBounds = canvas.getClipBounds();
		}
	}

	@Override
	public final int getClipY() {
		return clipBounds.top;
	}

	@Override
	public final void clipRectTo(int xDest, int yDest, int width_1, int height_1) {
		if (!closed) {
			int x = xDest;
			int y = yDest;
			int right = xDest + width_1;
			int bottom = yDest + height_1;
			// Sets the clip to exactly the given rectangle. An equal clip is left alone; one
			// reaching past the current clip on any side first restores the base save and saves
			// again, because clipping can only narrow. On a 480x320 bitmap with clip
			// (10,10,110,110), clipRectTo(0,0,50,50) ends at (0,0,50,50). The cached bounds take
			// the requested values as given.
			if (x != clipBounds.left || right != clipBounds.right || y != clipBounds.top
					|| bottom != clipBounds.bottom) {
				if (x < clipBounds.left || right > clipBounds.right || y < clipBounds.top
						|| bottom > clipBounds.bottom) {
					canvas.restore();
					canvas.save(2);
				}
				clipBounds.left = x;
				clipBounds.top = y;
				clipBounds.right = right;
				clipBounds.bottom = bottom;
				canvas.clipRect(clipBounds);
			}
		}
	}

	@Override
	public final String toString() {
		return getClass().getSimpleName();
	}
}
