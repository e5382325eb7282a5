/*
 * Drawing cursor: x and y hold the pen, while setBounds sets left and top and derives right from a
 * width.
 */
package unnamed;

public final class Region {
   public int x;
   public int y;
   int left;
   int right;
   int top;
   private int bottom;

   public final void setBounds(int left, int top, int width) {
      this.left = left;
      this.top = top;
      this.right = this.left + width;
      this.bottom = this.top + 0;
   }
}
