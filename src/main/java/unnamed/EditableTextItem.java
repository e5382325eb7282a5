/*
 * A text-input widget that draws its own box with a Painter and hands the actual editing to native
 * Android views. read fills the mode, size, color and text from an XML element. layout then flows
 * the box into the parent's rows, draws the visible text (masked in password mode, with ^NN icons)
 * and a blinking cursor when focused, and records the box position that hitTest uses. A resize
 * goes through onChange, which posts message 1 with this item to the activity. buildViews creates
 * the EditText and buttons, and their listeners write the typed text back into value and content.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;

import xc.yi.XiyouActivity;

public final class EditableTextItem extends Widget {
    private Button okButton;

	private Button backButton;

	public boolean dirty2 = false;

	/**
	 * Character code of the first letter of the t attribute, so 112 means 'p' (masked) and 110
	 * means 'n' (digits); 101, 115, 116, 97 and 99 select the other text variants.
	 */
	public byte inputMode = 0;

	public boolean visible = false;

	public int color = 0;

	public StringBuffer inputBuffer = null;

	/**
	 * Masked copy used in password mode; content mirrors it.
	 */
	public StringBuffer maskedBuffer = null;

	private int blinkCounter = 0;

	int maxLength = 0;

	private int lastKeyCode = 0;

	private int repeatCount = 0;

	private long keyTimeout = 0L;

	private long lastKeyTime = 0L;

	/**
	 * Layout passes left before the last masked character is hidden; see layout.
	 */
	private byte maskCountdown = 0;

	public long timeoutTicks = 0L;

	private long startTime = 0L;

	public TextView titleView = null;

	public String value = null;

	public String content = null;

	/**
	 * Top-left of the box after row wrapping, kept from the last layout for hitTest.
	 */
	private int posX = 0;

	private int posY = 0;

	public String label3 = null;

	public String hint = null;

	public boolean isNo = false;

	public boolean touched = false;

	public boolean clicked = false;

	public boolean ic = false;

	public static final String[] t9Letters = { "", "1,.+_)(*&^%$#@", "abc2",
			"def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "0" };

	public static final String[] numericKeys = { "", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "0" };

	private static char maskChar = '*';

	public static String digitChars = "01234567890";

	private TableLayout rootLayout;

	public short boxHeight;

	private LinearLayout buttonRow;

	private TextView hintView;

	private Context context;

	/**
	 * Defaults to mode 99 ('c') and a 200 character limit. The context comes from the activity
	 * singleton, so the activity must exist before any item is built.
	 */
	public EditableTextItem(Widget parent) {
		this.inputMode = 99;
		this.dirty2 = false;
		this.visible = true;
		this.color = 0;
		this.inputBuffer = null;
		this.maskedBuffer = null;
		this.blinkCounter = 0;
		this.maxLength = 200;
		this.lastKeyCode = -1;
		this.repeatCount = 0;
		this.keyTimeout = 1000L;
		this.lastKeyTime = 0L;
		this.maskCountdown = 0;
		this.timeoutTicks = -1L;
		this.startTime = 0L;
		this.titleView = null;
		this.value = "";
		this.content = "";
		this.posX = 0;
		this.posY = 0;
		this.label3 = null;
		this.hint = null;
		this.isNo = false;
		this.touched = false;
		this.clicked = false;
		ic = false;
		this.parent = parent;
		this.context = XiyouActivity.getInstance();
	}

	/**
	 * Sums glyph widths like measureDisplay but treats ^ as an ordinary character; code points 255
	 * and above get the fixed wide-character width.
	 */
	private static int measureText(String s) {
		int total = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 255) {
				total += TextMetrics.mainFont.charWidth(c);
			} else
				total += TextMetrics.charWidth;
		}
		return total;
	}

	/**
	 * Returns one maskChar per input character, e.g. "abc" becomes "***".
	 */
	public static String maskText(String s) {
		StringBuffer buf = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			buf.append(maskChar);
		}
		return buf.toString();
	}

	private void drawCursor(Painter g, int x, int y) {
		g.setColor(0);
		// Over six calls the counter runs 1,2,3,4,5,0 and the line shows for 1, 2 and 0, so the
		// cursor is visible on three frames out of six.
		this.blinkCounter += 1;
		if (this.blinkCounter > 5) {
			this.blinkCounter = 0;
		}

		if (this.blinkCounter < 3) {
			g.drawLine(x, y + 3, x, y + TextMetrics.charHeight - 3);
		}
	}

	private static int measureDisplay(String s) {
		int total = 0;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// "^" followed by two digits below 9 stands for a 30 pixel wide icon
			if (c == '^') {
				boolean valid = true;
				int val = 0;
				for (int j = 1; j <= 2; j++) {
					if ((i + j >= s.length())
							|| ((s.charAt(i + j) < '0') || (s.charAt(i + j) > '9'))) {
						valid = false;
						break;
					}

					// The two digits form a decimal value, e.g. "^07" gives 0*10+7 = 7. "^09"
					// fails the check below and is measured as three ordinary characters.
					val += (s.charAt(i + j) - '0') * (j == 1 ? 10 : 1);
				}

				if ((valid) && (val >= 0) && (val < 9)) {
					total += 30;
					i += 2;
					continue;
				}
			}

			if (c < 255) {
				total += TextMetrics.mainFont.charWidth(c);
			} else {
				total += TextMetrics.charWidth;
			}
		}
		return total;
	}

	/**
	 * Creates the hint label once and appends it to rootLayout, so buildViews must have made the
	 * layout first; later calls only replace the text.
	 */
	private void showHint(String text) {
		if (this.hintView == null) {
			this.hintView = new TextView(context);

			this.hintView
					.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			this.hintView.setText(text);

			this.rootLayout.addView(this.hintView);
		} else {
			this.hintView.setText(text);
		}
	}

	public final View getRootLayout() {
		return this.rootLayout;
	}

	/**
	 * Treats tm as a flow cursor: left and top are the next free spot, and width is the height of
	 * the current row.
	 */
	@Override
	public final TextMetrics layout(Painter g, TextMetrics tm) {
		if (this.enabled) {
			// -32768 marks an unset width. It then defaults to 160 pixels and is never wider than
			// the parent.
			if (this.width == -32768) {
				this.width = 160;
			}
			if (this.width > this.parent.fullWidth) {
				this.width = this.parent.fullWidth;
			}

			// baseX and baseY keep the spot before any wrap, while posX and posY below keep the
			// spot actually drawn at.
			this.baseX = tm.left;
			this.baseY = tm.top;

			// Wraps when the box would reach the parent's right edge, moving down by the current
			// row height. For example, left 100 and width 160 in a 240 wide parent at x 0 wraps.
			if (tm.left + this.width >= this.parent.x + this.parent.fullWidth) {
				tm.top = (short) (tm.top + tm.width);
				tm.left = this.parent.x;
			}

			this.posY = tm.top;
			this.posX = tm.left;

			if (this.boxHeight < TextMetrics.charHeight - 1) {
				this.boxHeight = (short) (TextMetrics.charHeight - 1);
			}

			boolean focused = getRoot().focus == this;

			// Drawing is skipped when the row is outside the visible band, but the cursor still
			// advances at the end.
			if (tm.overlapsClip()) {
				g.setColor(-1);
				g.fillRoundRect(tm.left, tm.top, this.width, this.boxHeight, 10, 10);

				if (focused) {
					g.setColor(16177726);
					g
							.drawRoundRect(tm.left + 2, tm.top + 2,
									this.width - 4, this.boxHeight - 4, 10, 10);
					g
							.drawRoundRect(tm.left + 3, tm.top + 3,
									this.width - 6, this.boxHeight - 6, 10, 10);
				}

				// The caller's clip is saved here and restored after drawing, so the narrower clip
				// for this box does not carry over to later widgets.
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();

				int startX = tm.left;
				int startY = tm.top;
				int endX = this.width;
				int endY = this.boxHeight;

				// Keeps the text clip from reaching above the root widget's top edge.
				if (startY < getRoot().y)
					startY = getRoot().y;

				if (tm.top + TextMetrics.charHeight + 1 > getRoot().y
						+ getRoot().fullHeight) {
					endY = getRoot().y + getRoot().fullHeight - tm.top;
				}

				g.clipRect(startX, startY, endX, endY);
				g.setColor(0);

				if (this.content != null) {
					int x = tm.left + 6;
					int y = (short) (tm.top + TextMetrics.textOffset);

					// In password mode a positive countdown drops by one per layout pass. When it
					// reaches zero, the last character of maskedBuffer turns into maskChar and
					// content is rebuilt from it.
					if ((this.inputMode == 112) && (this.maskCountdown > 0)) {
						this.maskCountdown = (byte) (this.maskCountdown - 1);

						if ((this.maskCountdown == 0)
								&& (this.maskedBuffer.length() > 0)) {
							this.maskedBuffer.setCharAt(
									this.maskedBuffer.length() - 1, maskChar);
							this.content = this.maskedBuffer.toString();

							if (this.inputMode != 112) {
								this.inputBuffer = new StringBuffer(this.content);
							} else {
								this.maskedBuffer = new StringBuffer(this.content);
							}

						}

					}

					// Focused 's', 'e' or 'p' text wider than the box minus 24 pixels is drawn as
					// one string from a point 30 pixels inside the right edge, through drawTextAt
					// with anchor 24.
					if (((this.inputMode == 115) || (this.inputMode == 101) || (this.inputMode == 112))
							&& (getRoot().focus == this)
							&& (measureText(this.content) > this.width - 24)) {
						x += this.width - 30;
						g.drawTextAt(this.content, x, y + 2, 24);
					} else {
						int offset = 0;

						// Those three modes reserve 24 pixels, and overflowing text is shifted
						// left so its end stays visible. For example, width 160 and a 170 pixel
						// string give inputWidth 136 and offset 34.
						int inputWidth = this.width
								- ((this.inputMode == 115)
										|| (this.inputMode == 101) || (this.inputMode == 112) ? 24
										: 0);

						if (measureDisplay(this.content) > inputWidth) {
							offset = measureDisplay(this.content) - inputWidth;
						}

						for (int i = 0; i < this.content.length(); i++) {
							char c = this.content.charAt(i);

							if (c == '^') {
								boolean valid = true;
								int val = 0;
								for (int j = 1; j <= 2; j++) {
									if ((i + j >= this.content.length())
											|| ((this.content.charAt(i + j) < '0') || (this.content
													.charAt(i + j) > '9'))) {
										valid = false;
										break;
									}

									val += (this.content.charAt(i + j) - '0')
											* (j == 1 ? 10 : 1);
								}

								if ((valid) && (val >= 0) && (val < 9)) {
									// Draws a 30 by 28 region of image 10 whose source x is
									// val*30, e.g. "^03" takes the strip starting at x 90, then
									// skips the two digits.
									TileMapRenderer.drawTileRegion(g, Culler.getImage(10),
											x - offset, y + 2, val * 30, 0, 30,
											28, 0);
									x += 30;
									i += 2;

									continue;
								}

							}

							g.drawChar(c, x - offset, y + 2, 20);

							if (c < 255)
								x += TextMetrics.mainFont.charWidth(c);
							else {
								x += TextMetrics.charWidth;
							}
						}
					}

					// Modes 't' and 'a' never show a cursor; otherwise it sits 2 pixels after the
					// last drawn character.
					if ((getRoot().focus == this)
							&& (this.inputMode != 116)
							&& (this.inputMode != 97)) {
						x += 2;
						drawCursor(g, x, tm.top);
					}
				} else if ((getRoot().focus == this)
						&& (this.inputMode != 116) && (this.inputMode != 97)) {
					drawCursor(g, tm.left + 2, tm.top);
				}

				// Raises the row height to this box so that a later wrap moves below it.
				if (tm.width < this.boxHeight) {
					tm.width = this.boxHeight;
				}

				g.clipRectTo(clipX, clipY, clipWidth, clipHeight);
			}

			this.height = tm.width;
			// Advances the cursor past the box plus a 3 pixel gap.
			tm.left = (short) (tm.left + (short) (this.width + 3));
		}
		return tm;
	}

	/**
	 * A resize marks the item as clicked and touched, then posts the same message as onChange.
	 */
	@Override
	public final void onResize(int w, int h) {
		if (!this.clicked) {
			this.clicked = true;
		}
		this.touched = true;
		onChange(-1);
	}

	@Override
	public final void read(Element xml) throws IOException {
		String s = xml.attr("t");
		if (s != null) {
			// Only the first character is kept, stored as a byte.
			this.inputMode = (byte) s.charAt(0);
		}

		readName(xml);

		// isno and ic act as flags: their presence sets them, whatever their value.
		s = xml.attr("isno");
		if (s != null) {
			this.isNo = true;
		}

		s = xml.attr("ic");
		if (s != null) {
			ic = true;
		}

		s = xml.attr("w");
		if (s != null)
			this.width = Short.parseShort(s);
		s = xml.attr("v");
		if (s != null) {
			this.value = s;
		}

		s = xml.attr("s");
		if (s != null) {
			this.content = s;
		}

		s = xml.attr("c");
		if (s != null) {
			// c holds a hexadecimal color, e.g. "ff0000" parses to 16711680.
			this.color = Integer.parseInt(s, 16);
		}

		s = xml.attr("h");
		if (s != null) {
			this.boxHeight = Short.parseShort(s);
		}

		// For 'p' the buffer is rebuilt from v, and content becomes one maskChar per character of
		// it; with an empty v, content keeps its s text.
		this.inputBuffer = new StringBuffer(this.content);

		if (this.inputMode == 112) {
			this.inputBuffer = new StringBuffer(this.value);
			this.maskedBuffer = new StringBuffer();
			int len = this.inputBuffer.length();
			for (int i = 0; i < len; i++) {
				this.maskedBuffer.append(maskChar);
				this.content = this.maskedBuffer.toString();
			}

		} else if (this.inputMode == 110) {
			// For 'n', multiplies nine by a number made of maxLength ones in long arithmetic, e.g.
			// a maxLength of 3 gives 111*9 = 999.
			long ticks = 0L;
			for (int i = 0; i < this.maxLength; i++) {
				ticks = ticks * 10L + 1L;
			}
			this.timeoutTicks = (ticks * 9L);
		}

		// Skips to the closing i tag so the parser resumes after this element.
		seekEnd(xml, "i");
	}

	public final void buildViews(Context context) {
		// Drops the references to a previous view tree so the new one fully replaces them.
		if (this.rootLayout != null) {
			this.editText = null;
			this.okButton = null;
			this.backButton = null;
			this.buttonRow = null;
			this.hintView = null;
			this.rootLayout = null;
		}

		this.rootLayout = new TableLayout(context);
		this.rootLayout
				.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		this.editText = new EditText(context);
		this.editText
				.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		this.editText.setFocusable(true);
		this.rootLayout.addView(this.editText);

		this.buttonRow = new LinearLayout(context);
		this.buttonRow
				.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		this.okButton = new Button(context);
		this.okButton
				.setLayoutParams(new AbsListView.LayoutParams(100,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		this.okButton.setText("确定");

		// Both listeners end by posting message 0; only OkClickListener copies the EditText text
		// into value and content.
		this.okButton.setOnClickListener(new OkClickListener(this));

		this.backButton = new Button(context);
		this.backButton
				.setLayoutParams(new AbsListView.LayoutParams(100,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		this.backButton.setText("返回");

		this.backButton.setOnClickListener(new BackClickListener(this));

		this.buttonRow.addView(this.okButton);
		this.buttonRow.addView(this.backButton);

		TextView t = new TextView(context);
		t.setText("点击输入框进行输入");
		this.buttonRow.addView(t);
		this.rootLayout.addView(this.buttonRow);

		// The EditText starts from value, the unmasked text, so a confirm reads back the real
		// characters even in password mode.
		this.editText.setText(this.value);

		if (this.editText != null) {
			// Android input type 1 is plain text and 2 is numeric. Only 'n' switches to the number
			// keypad, and hints are added only for 'e', 'p' and 'n'.
			this.editText.setInputType(1);

			switch (this.inputMode) {
			case 101:
			case 112:
				this.editText.setInputType(1);
				showHint("请输入数字和字母.");
				break;
			case 116:
				this.editText.setInputType(1);
				break;
			case 110:
				this.editText.setInputType(2);
				showHint("请输入0-9数字.");
				break;
			case 97:
				this.editText.setInputType(1);
				break;
			case 99:
				this.editText.setInputType(1);
			}
		}
	}

	@Override
	public final boolean hitTest(int vx, int vy) {
		// The strict comparisons leave out the border, e.g. posX 10 and width 160 accept x from 11
		// to 169 only.
		return (vx > this.posX) && (vy > this.posY)
				&& (vx < this.posX + this.width)
				&& (vy < this.posY + this.boxHeight);
	}

	/**
	 * Needs inputBuffer from read, or the call throws. content is not updated, so the drawn text
	 * stays as it was.
	 */
	public final void setValue(String s) {
		this.value = s;
		if (!this.inputBuffer.toString().equals(s))
			this.inputBuffer = new StringBuffer(s);
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}

	@Override
	public final void onChange(int op) {
		// Posts message 1 with this item to the activity's handler; a press on either button later
		// posts message 0.
		XiyouActivity.getInstance().sendHandlerMessage(1, this);
	}

	/**
	 * Package visible so OkClickListener can read the typed text; null until buildViews runs.
	 */
	EditText editText;

	public final boolean isEmpty() {
		// Checks the displayed content, which in password mode is the mask rather than value.
		return (this.content == null) || (this.content.length() == 0);
	}
}
