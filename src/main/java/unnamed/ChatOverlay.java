package unnamed;

public final class ChatOverlay {
	public static ObjectList chatQueue = new ObjectList();

	public static ObjectList whisperQueue = new ObjectList();
	public static ObjectList systemQueue = new ObjectList();

	private static short scrollOffset = 0;

	private static int tickCounter = 0;
	private static short whisperScroll = 0;

	private static byte systemTimer = 35;

	public static void clearAll() {
		chatQueue.clear();
		whisperQueue.clear();
		systemQueue.clear();
	}

	public static final void drawChat(Painter g) {
		int width = 0;
		// while a new chat line is still held in place the system message timer waits
		boolean waiting = false;
		// Only the head of each queue is shown; the others wait their turn.
		if (chatQueue.size > 0) {
			width = TextMetrics.hintFont.stringWidth((String) chatQueue
					.get(0));
			if (tickCounter == 0) {
				// On the first tick a line that fits is centred via screenWidth - scrollOffset; a
				// wider line starts at the left edge and then scrolls.
				scrollOffset = width <= GameView.screenWidth ? (short) ((GameView.screenWidth >> 1) + (width >> 1))
						: (short) GameView.screenWidth;
			}
			// A fitting line is held until tickCounter passes 30 and then removed; a wider line
			// moves 4 pixels a tick until it has left the screen.
			if (++tickCounter >= 10) {
				if (scrollOffset < GameView.screenWidth + width
						&& width > GameView.screenWidth) {
					scrollOffset = (short) (scrollOffset + 4);
				} else if (width > GameView.screenWidth
						|| tickCounter > 30) {
					// Resetting tickCounter makes the next line re-run its initial placement.
					Culler.textMetrics.top = (short) GameView.screenHeight;
					tickCounter = 0;
					chatQueue.removeAt(0);
				}
			} else {
				waiting = true;
			}
		}

		// The head whisper line moves in from the right edge 4 pixels a tick and leaves once it
		// has passed the left edge.
		if (whisperQueue.size > 0) {
			whisperScroll = (short) (whisperScroll + 4);
			if (whisperScroll > GameView.screenWidth
					+ TextMetrics.hintFont.stringWidth((String) whisperQueue.get(0))) {
				whisperScroll = 0;
				whisperQueue.removeAt(0);
			}
		}

		// The system timer runs only while no chat line is being held.
		if (!waiting && systemQueue.size > 0) {
			if (systemTimer > 0) {
				systemTimer = (byte) (byte) (systemTimer - 1);
			} else {
				// The first system message lasts 35 ticks (initial value); later ones last 100.
				systemTimer = 100;
				systemQueue.removeAt(0);
			}
		}

		if (GameView.peekAction() != 12) {
			SkillSlot.drawSlots(g);
		}

		if (!GameView.hasAction((byte) 13)) {
			// The metrics are saved here and restored after drawing, since drawing may replace
			// Culler.textMetrics.
			TextMetrics m = Culler.textMetrics;
			if (GameLogic.screenMode == 1) {
				g.clipRectTo(80, GameView.screenHeight - 200,
						GameView.screenWidth - 85 - 80,
						GameView.screenHeight);
			} else {
				g.clipRectTo(144, GameView.screenHeight - 200,
						GameView.screenWidth - 85 - 144,
						GameView.screenHeight);
			}

			if (chatQueue.size > 0) {
				if (scrollOffset < TextMetrics.hintFont
						.stringWidth((String) chatQueue.get(0))
						+ GameView.screenWidth) {

					width = GameView.screenWidth;
					int height = TextMetrics.hintCharHeight + 6;
					drawHighlight(g, 0, GameView.screenHeight - 10 - (TextMetrics.hintFont
					.getHeight() * 5 + 10), width, height);
					g.setColor(-1);

					g.setAlpha(200.0F);

					drawRichText(g, GameView.screenWidth
							- scrollOffset,
							GameView.screenHeight - 10
									- (TextMetrics.hintFont
							.getHeight() * 5 + 7),
							(String) chatQueue.get(0));

				}
			}

			if (whisperQueue.size > 0) {
				if (whisperScroll >= 0) {
					width = GameView.screenWidth;
					int height = TextMetrics.hintCharHeight + 6;
					drawHighlight(g, 0, GameView.screenHeight - 10 - (TextMetrics.hintFont
							.getHeight() * 4 + 6), width, height);

					drawRichText(g, GameView.screenWidth
							- whisperScroll,
							GameView.screenHeight - 10
									- (TextMetrics.hintFont
									.getHeight() * 4 + 3),
							(String) whisperQueue.get(0));

				}
			}

			if (systemQueue.size > 0) {

				if (systemTimer >= 0) {

					String text = (String) systemQueue.get(0);
					int wrapWidth = 108;
					int startY = 30;
					int lWidth = (GameView.screenWidth - wrapWidth) >> 1;

					String[] lines = Element2.wrapText(text, wrapWidth,
							TextMetrics.hintFont);

					int lineSpace = TextMetrics.hintFont.getHeight() + 1;
					int height = lines.length * lineSpace;

					drawHighlight(g, lWidth, startY, wrapWidth, height);

					for (int it = 0; it < lines.length; it++) {
						drawLabel(g, lWidth + 1,
								startY + it * lineSpace, lines[it], 0xFDF680,
								20);
					}
				}
			}

			// The clip is reset to the full screen so later drawing is not cut off.
			g.clipRectTo(0, 0, GameView.screenWidth,
					GameView.screenHeight);

			Culler.textMetrics = m;
		}
	}

	public static void drawChar(Painter graphics, char ch, int y, int x) {
	

			graphics.drawChar( (char) ch, (y), (TextMetrics.textOffset + x), 20);

		 
	}

	public static void drawLevelIcon(Painter painter, int x, int y) {
		switch (GameView.frameCount % 10) {
			case 0 :
			case 1 :
			case 2 :
				TileMapRenderer.drawTileRegion(painter, Culler.getImage(7), x, y,
						 67,  0,  21,  21, 0);
				return;
			case 3 :
			case 4 :
			case 5 :
				TileMapRenderer.drawTileRegion(painter, Culler.getImage(7), x, y,
						 67 + 21,  0,  21,  21, 0);
				return;
			case 6 :
			case 7 :
				TileMapRenderer.drawTileRegion(painter, Culler.getImage(7), x, y,
						 67 + 42,  0,  21,  21, 0);
				return;
			case 8 :
			case 9 :
				TileMapRenderer.drawTileRegion(painter, Culler.getImage(7), x, y,
						 67 + 42,  0,  21,  21, 2);
				return;
		}
	}

	private static void drawHighlight(Painter g, int x, int y,
			int width, int height) {
		g.setColor(0);

		g.setAlpha(200.0F);
		g.fillRect(x, y, width, height);
	}

	private static void drawRichText(Painter g, int x, int y,
			String s) {

		int baseline = TextMetrics.textOffset + y;

		int lastColor = 0xFDF680;
		int oldX = 0;

		g.setColor(lastColor);

		int len = s.length();
		boolean isColorRead = true;
		boolean currentMode = false;
		// Plain characters advance x by their own width; markup characters are consumed without
		// being drawn.
		chars: for (int it = -1; ++it < len;) {
			char color = s.charAt(it);
			if (color == '^') {
				// "^" with two digits draws icon number NN
				oldX = 0;
				boolean isMatch = true;

				for (int startIndex = 1; startIndex <= 2; startIndex++) {
					char digit;
					if (it + startIndex >= len
							|| (digit = s.charAt(it + startIndex)) < '0'
							|| digit > '9') {
						isMatch = false;
						break;
					}
					oldX += (digit - 48)
							* (startIndex == 1 ? 10 : 1);
				}

				// Only icons 00..08 are drawn; any other "^" is printed as text.
				if (isMatch && oldX >= 0 && oldX < 9) {
					TileMapRenderer.drawTileRegion(g, Culler.getImage(10),
							x, baseline, oldX * (10 + 20), 0, 10 + 20,
							28, 0);
					it += 2;

					x += 10 + 20;

					continue;
				}
			} else if (color == '#') {
				// "#" with six colour digits switches the colour, a later bare "#" restores the default
				Culler.hexBuffer.setLength(0);
				isColorRead = true;

				for (int startIndex = 1; startIndex < 7; startIndex++) {
					// If the string ends inside a colour code, the default colour is restored and
					// that character is skipped.
					if (it + startIndex >= len) {

						g.setColor(lastColor);

						continue chars;
					}
					char hex = s.charAt(it + startIndex);
					// Characters outside '0'..'f' end a colour code; while a colour is active this
					// makes "#" a reset to the default.
					if (hex < '0' || hex > 'f') {
						if (currentMode) {
							currentMode = currentMode ? false : true;

							g.setColor(lastColor);
							continue chars;
						}

						isColorRead = false;
						if (it + 6 >= len) {
							break;
						}
					}

					Culler.hexBuffer.append(hex);
				}

				if (isColorRead) {
					// Skipping 6 jumps over the six colour digits just read.
					it += 6;

					g.setColor(Culler.parseColor(
							Culler.hexBuffer.toString(), lastColor));

				 
					Culler.hexBuffer.delete(0, Culler.hexBuffer.length());
					currentMode = true;
					continue;
				}
			}


			g.drawChar( color, x, baseline, 0);
			x += g.getFont().charWidth(color);

		}
	}

	public static void drawWrappedBox(Painter g, int x, int y,
			String text, int maxWidth) {
		String[] lines = Element2.wrapText(text, maxWidth,
				TextMetrics.hintFont);

		int alpha = TextMetrics.hintCharHeight;
		int lineHeight = lines.length * alpha;

		g.setColor(0x726963);
		g.fillRect(x, y - 1, maxWidth, lineHeight);

		g.setColor(0);

		g.drawRect(x - 1, y - 2, maxWidth, lineHeight);

		int baseline = TextMetrics.textOffset + y;

		g.setColor(-1);

		for (int it = 0; it < lines.length; it++) {
			String line = lines[it];

			g.drawTextAt( line, x
			+ (maxWidth - TextMetrics.hintFont.stringWidth(line) >> 1),
					( baseline + alpha * it), 20);
		}

	}

	public static void drawLabel(Painter g, int x, int y,
			String text, int color, int anchor) {
		int baseline = TextMetrics.textOffset + y;

		g.setColor(color);

		g.drawTextAt(text, x, baseline, anchor);
	}

	public static void drawOutlinedText(Painter g, int x, int y,
			String text, int color1, int color2, int anchor) {

		// 外边框

		g.setColor(color2);

		// 计算偏移量

		int innerOffset = TextMetrics.textOffset;

		int baseline = innerOffset + y;

		g.drawTextAt( text, x + 1, baseline, anchor);

		g.drawTextAt(  text, x - 1, baseline, anchor);

		g.drawTextAt(  text, x, baseline + 1, anchor);

		g.drawTextAt( text, x, baseline - 1, anchor);

		// 内部文本
		g.setColor(color1); /* 里面颜色 */

		g.drawTextAt(  text, x, baseline, anchor);

	}

	public static void addMessage(String s, int type) {

		if (s != null) {
			int len = s.length();
			if (len > 0) {
				
				// Types 5 and 6 go to chat, 1 to whisper, 7 to system; each queue keeps only the
				// newest 10, dropping the oldest.
				if (type == 5 || type == 6) {
					chatQueue.add( s);
					if (chatQueue.size > 10) {
						chatQueue.removeAt(0);
					}
					// A line that arrives in an empty queue restarts the hold timer, so it is
					// placed freshly.
					if (chatQueue.size == 1) {
						tickCounter = 0;
					}
				 
				}

				if (type == 1) {
					whisperQueue.add( s);

					if (whisperQueue.size > 10) {
						whisperQueue.removeAt(0);
					}
				} else if (type == 7) {
					systemQueue.add( s);
					if (systemQueue.size > 10) {
						systemQueue.removeAt(0);
					}
				}
			}
		}
	}

	public static void drawPauseNotice(Painter g) {

		if (Culler.player.dead) {
			int noticeWidth = TextMetrics.mainFont.getHeight() * 6
					+ 2;
			String noticeText = "一键挂机中";
			String[] lines = Element2.wrapText(noticeText, noticeWidth,
					TextMetrics.mainFont);

			int pauseBoxHeight = lines.length * (TextMetrics.mainFont.getHeight() + 1);
			int noticeX = (GameView.screenWidth - noticeWidth) >> 1;
			int noticeY = (GameView.screenHeight - pauseBoxHeight) >> 1;

			int savedLeft = g.getClipX();
			int savedTop = g.getClipY();
			int savedWidth = g.getClipWidth();
			int savedHeight = g.getClipHeight();
			g.clipRectTo(noticeX, noticeY, noticeWidth, pauseBoxHeight);

			g.setColor(0);

			g.setAlpha(200.0F);
			g.fillRect(noticeX, noticeY, noticeWidth, pauseBoxHeight);
			g.clipRectTo(savedLeft, savedTop, savedWidth, savedHeight);

			g.setFont(  TextMetrics.mainFont);
			for (int it = 0; it < lines.length; it++) {
				drawLabel(g, noticeX + 2, noticeY
						+ (TextMetrics.mainFont.getHeight() + 1) * it, lines[it], 0xFDF680,
						20);

			}
			g.setFont(TextMetrics.hintFont);
		}
	}

}
