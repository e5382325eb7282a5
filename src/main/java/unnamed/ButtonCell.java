package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;

import xc.yi.XiyouActivity;

public final class ButtonCell extends Element2 {
    public String value = null;
    public byte type = 0;
    private short scrollOffset = 0;
    public char hotKey = '\u0000';
    public String command = null;
    public String openCommand = null;
    public String onLongCommand = null;
    public String onRelease = null;
    public int picture = 0;
    public int backgroundPic = -1;
    public int shadow = -1;
    public int countdown = -36;
    public GameUnit numberAnim = null;
    public int secondaryColor = 991540;
    public int offsetY2 = 0;
    public int offsetX2 = 0;
    public int overValue = 0;
    public int startTick = 0;
    private int colorMode = 0;
    public static int count = 0;
    public int zIndex;
    static ObjectList hitRegions = new ObjectList();

    public ButtonCell(Element2 parent) {
        this.type = 0;
        this.align = 0;
        this.hotKey = '\u0000';
        this.tag = -1;
        this.command = null;
        this.openCommand = null;
        this.picture = -1;
        this.parent = parent;
        this.padX = 1;
    }

    private TextMetrics drawContent(Painter g, TextMetrics tm, boolean isFocused) {
        // 按当前字体计算单字宽高
        int foregroundWidth = (short) g.getFont().charWidth('中');
        int foregroundHeight = (short) g.getFont().getHeight();
        if (picture >= 0) {
            if (parent instanceof CellElement) {
                if (((CellElement) parent).align == 1 && title == null) {
                    // 没有标题时图标在父格中居中
                    tm.left = (short) (x + (fullWidth >> 1) - (computeWidth() >> 1));
                    if (parent.fullHeight != -32768) {
                        tm.top = (short) (y + (parent.fullHeight >> 1) - (computeHeight() >> 1));
                    }
                } else if (tm.left + computeWidth() > x + fullWidth) {
                    // 换行
                    tm.top += tm.width;
                    tm.left = x;
                }
                //添加rect框
                short[] region = new short[]{tm.left, tm.top, (short) (tm.left + parent.fullWidth), (short) (tm.top + parent.fullHeight)};
                hitRegions.add(region);
            } else {
                if (tm.left + computeWidth() > x + fullWidth) {
                    tm.top += tm.width;
                    tm.left = x;
                }
                short[] region = new short[]{tm.left, tm.top,
                        (short) (tm.left + computeWidth()), (short) (tm.top + computeHeight())};
                hitRegions.add(region);
            }
            if (tm.width < computeHeight()) {
                tm.width = (short) computeHeight();
            }

            if (tm.overlapsClip()) {
                if (this.align == 1) {
                    tm.left = (short) (tm.left + (width - computeWidth() >> 1));
                } else if (this.align == 3) {
                    tm.left += (short) (width - computeWidth());
                }
                switch (this.type) {
                    case 1:
                        if (!isFocused) {
                            WidgetPainter.drawFrame(g, tm.left, tm.top, foregroundWidth + 4, foregroundHeight + 2);
                        }
                        break;
                    case 2:
                        drawIcon(g, picture, tm.left + 1 +
                                offsetX2, tm.top + 1 + offsetY2);
                        if (isFocused) {
                            g.setColor(16776960);
                            // 选中框按帧闪烁
                            if (GameView.frameCount % 4 == 0) {
                                g.drawRect(tm.left, tm.top, computeWidth(), computeHeight());
                                g.drawRect(tm.left - 1, tm.top - 1, computeWidth() + 2, computeHeight() + 2);
                            } else {
                                g.drawRect(tm.left + 1, tm.top + 1, computeWidth() - 2, computeHeight() - 2);
                                g.drawRect(tm.left, tm.top, computeWidth(), computeHeight());
                            }
                        }
                        break;
                    case 7:
                        if (isFocused) {
                            drawIcon(g, picture, tm.left, tm.top + 15);
                        } else {
                            countdown = -36;
                        }
                        break;
                    case 9:
                        drawIcon(g, picture, tm.left - 27, tm.top);
                        break;
                    default:
                        drawIcon(g, picture, tm.left, tm.top);
                }
            }
            if (title == null) {
                short[] region = new short[]{tm.left, tm.top, (short) (tm.left + (short) (computeWidth() + 2)), (short) (tm.top + (short) (computeHeight() + 2))};
                hitRegions.add(region);
            }
            tm.left = (short) (tm.left + (short) (computeWidth() + 2));
        }
        return tm;
    }

    public static String readToken(StringBuffer buffer) {
        StringBuffer token = new StringBuffer();

        while (buffer.length() > 0) {
            char ch = buffer.charAt(0);
            buffer.deleteCharAt(0);
            if (ch == 58) {
                break;
            }

            token.append(ch);
        }

        return token.toString();
    }

    // 按图片索引绘制图标
    private void drawIcon(Painter g, int picIndex, int drawX, int drawY) {
        if (picIndex != -1) {
            if (picIndex >= 0 && picIndex < 11) {
                TileMapRenderer.drawTileRegion(g, Culler.getImage(9), drawX, drawY + 4, picIndex * 11, 0, 11, 11, 0);
            } else if (picIndex > 19 && picIndex < 50) {
                TileMapRenderer.drawTileRegion(g, Culler.getImage(10), drawX, drawY, (picIndex - 20) * 15 * 2, 0, 30, 28, 0);
            } else if (picIndex >= 50 && picIndex < 100) {
                if (order >= 0) {
                    AutoPlayer.drawLevel(g, drawX + 2, drawY + 2, picIndex - 50);
                    AutoPlayer.drawDigits(g, Culler.getImage(3), this.order, drawX + Metrics.scale * 17, drawY + 7, this.offsetX2);
                } else {
                    AutoPlayer.drawLevel(g, drawX + 2, drawY + 2, picIndex - 50);
                }
            } else if (picIndex >= 100 && picIndex < 256) {
                g.setColor(9147026);
                // 每行7个36*36的头像
                TileMapRenderer.drawTileRegion(g, Culler.getImage(11), drawX, drawY, (picIndex - 100) % 7 * 36, (picIndex - 100) / 7 * 36, 36, 36, 0);
            } else if (picIndex >= 256 && picIndex < 500) {
                TileMapRenderer.drawTileRegion(g, Culler.getImage(4), drawX, drawY + 2, (picIndex - 256) % 7 * 18 * 2, (picIndex - 256) / 7 * 18 * 2, 36, 36, 0);
            } else if (picIndex >= 500 && picIndex < 510) {
                if (GameView.screenWidth > 176) {
                    int y = drawY + 70;
                    if (getRoot().focus == this) {
                        y -= 5;
                    }
                    if (GameView.screenWidth > 240) {
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(34), drawX + 8, y, (picIndex - 500) * 124, 0, 124, 80, 0);
                    } else {
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(34), drawX, y, (picIndex - 500) * 124, 0, 124, 80, 0);

                    }
                }
            } else if (picIndex >= 510 && picIndex < 550) {
                int iconY;
                int frame;
                int frameWidth;
                int frameHeight;
                int offset;
                switch (picIndex) {
                    case 510:
                        if (order >= 0) {
                            AutoPlayer.drawCursor(g, drawX - 7, drawY);
                            AutoPlayer.drawDigits(g, Culler.getImage(3), this.order, drawX + Metrics.scale * 7, drawY, 6);
                        } else {
                            AutoPlayer.drawCursor(g, drawX, drawY);
                        }
                        break;
                    case 511:
                        if (order >= 0) {
                            AutoPlayer.drawLevel(g, drawX + 10, drawY, 3);
                            AutoPlayer.drawDigits(g, Culler.getImage(3), order, drawX + 20 + 20, drawY + 8, 5);
                            int digitCount = order < 10 ? 1 : (order < 100 ? 2 : (order < 1000 ? 3 : 4));
                            AutoPlayer.drawBadge(g, drawX + 35 + 20 + digitCount * 6, drawY + 8);
                        } else {
                            AutoPlayer.drawLevel(g, drawX, drawY, 3);
                        }
                        break;
                    case 512:
                        AutoPlayer.drawBadge(g, drawX, drawY);
                        if (order >= 0) {
                            AutoPlayer.drawDigits(g, Culler.getImage(3), order, drawX, drawY, 6);
                        }
                        break;
                    case 513:
                        AutoPlayer.drawStatusIcon(g, drawX - 2, drawY + 6, 2);
                        break;
                    case 514:
                    case 515:
                    case 516:
                    case 517:
                        offset = 3;
                        iconY = drawY + offset;
                        frame = picIndex - 514;
                        frameWidth = 18;
                        frameHeight = 12;
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(0), drawX, iconY, frame * frameWidth + 48, 0, frameWidth, frameHeight, 0);
                        break;
                    case 518:
                    case 519:
                    case 520:
                    case 521:
                    case 522:
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(0), drawX, drawY, (picIndex - 518) * 10 + 120, 0, 10, 11, 0);
                        break;
                    case 523:
                    case 524:
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(0), drawX, drawY, (picIndex - 523) * 16, 0, 16, 20, 0);
                        break;
                    case 525:
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(0), drawX, drawY, 38, 0, 10, 20, 0);
                }
            } else if (picIndex >= 999 && picIndex < 2000) {
                if (this.numberAnim != null) {
                    if (this.type == 10) {
                        int frameX;
                        int frameY;
                        if (GameView.screenHeight >= 240) {
                            switch (picIndex - 1000) {
                                case 0:
                                    frameX = 30 + 0;
                                    frameY = 60 - 2;
                                    break;
                                case 1:
                                    frameX = 30 + 6;
                                    frameY = 60 + 0;
                                    break;
                                case 2:
                                    frameX = 30 + 4;
                                    frameY = 60 + 0;
                                    break;
                                case 3:
                                    frameX = 30 + 4;
                                    frameY = 60 - 4;
                                    break;
                                default:
                                    frameX = 30;
                                    frameY = 60;
                            }

                            TileMapRenderer.drawTileRegion(g, Culler.getImage(34), drawX - frameX + this.offsetX2, this.offsetY2 + (frameY + drawY), (picIndex - 1000) * 124, 0, 124, 80, 0);
                        }
                        this.numberAnim.animation.draw(g, drawX + 30, drawY + 100, this.numberAnim.stateBytes);
                        this.numberAnim.animation.step();
                        if (Clock.currentTime - getRoot().focusTime >= 2000L) {
                            getRoot().focusTime = Clock.currentTime;
                            this.numberAnim.computeVelocity(13, 1, 0);
                        }
                    } else if (this.type == 4) {
                        this.numberAnim.animation.draw(g, drawX + 40, drawY + 90, this.numberAnim.stateBytes);
                        this.numberAnim.animation.step();
                        if (Clock.currentTime - getRoot().focusTime >= 2000L) {
                            getRoot().focusTime = Clock.currentTime;
                            this.numberAnim.computeVelocity(3, 1, 0);
                        }
                    } else if (this.type == 7) {
                        int animY;
                        int animX;
                        int markerX;
                        switch (picIndex - 1000) {
                            case 0:
                                animY = 85;
                                animX = (30 + 5) + 30;
                                markerX = 30;
                                break;
                            case 1:
                                animY = 85;
                                animX = (30 + 5) + 35;
                                markerX = 35;
                                break;
                            case 2:
                                animY = 85;
                                animX = (30 + 5) + 32;
                                markerX = 30;
                                break;
                            case 3:
                                animY = 85 + 4;
                                animX = (30 + 5) + 32;
                                markerX = 40;
                                break;
                            default:
                                animY = 85;
                                animX = 30 + 5;
                                markerX = 30;
                        }
                        TileMapRenderer.drawTileRegion(g, Culler.getImage(33), markerX + drawX + 15, drawY + this.countdown * 2, (picIndex - 1000) * 45, 0, 45, 36, 0);
                        this.numberAnim.animation.draw(g, drawX + animX, drawY + animY, this.numberAnim.stateBytes);
                        this.numberAnim.animation.step();
                        if (this.countdown <= 0) {
                            this.countdown = (int) ((long) this.countdown + (Clock.currentTime - getRoot().focusTime) / 4L);
                            if (this.countdown >= 0) {
                                this.countdown = -20;
                            }
                        }

                        if (Clock.currentTime - getRoot().focusTime >= 2000L) {
                            getRoot().focusTime = Clock.currentTime;
                            this.numberAnim.computeVelocity(13, 1, 0);
                        }
                    } else {
                        this.numberAnim.animation.draw(g, drawX + 25, drawY + 40, this.numberAnim.stateBytes);
                        this.numberAnim.computeVelocity(0, 1, 0);
                    }
                }
            } else if (picIndex >= 2011 && picIndex < 2015) {
                if (getRoot().focus != this) {
                    int frameX;
                    int frameY;
                    switch (picIndex - 2011) {
                        case 0:
                            frameX = 20 + 10;
                            frameY = 35;
                            break;
                        case 1:
                            frameX = 20 + 40;
                            frameY = 35;
                            break;
                        case 2:
                            frameX = 20 + 14;
                            frameY = 35;
                            break;
                        case 3:
                            frameX = 20 + 16;
                            frameY = 35 + 4;
                            break;
                        default:
                            frameX = 20;
                            frameY = 35;
                    }

                    TileMapRenderer.drawTileRegion(g, Culler.getImage(30), frameX + drawX, drawY + frameY, (picIndex - 2011) * 60, 0, 60, 78, 0);
                }
            } else if (picIndex >= 2100 && picIndex < 2200) {
                if (getRoot().focus == this) {
                    drawX += 10;
                }
                // 50*50图标
                TileMapRenderer.drawTileRegion(g, Culler.portraitSheet, drawX + 28, drawY, 0, 0, 50, 50, 0);
                AutoPlayer.drawLevel(g, drawX + 20 + 20, drawY + 12, picIndex - 2100 + 5);
            } else if (picIndex == 2200) {
                int iconX = getRoot().focus == this ? drawX + 10 : drawX;
                TileMapRenderer.drawTileRegion(g, Culler.getImage(55), iconX + 28, drawY, 0, 0, 50, 50, 0);
            } else if (picIndex >= 3000 && picIndex < 3050) {
                // 小字体用小星图，否则用大图
                if (g.getFont().getHeight() == TextMetrics.hintFont.getHeight()) {
                    TileMapRenderer.drawTileRegion(g, Culler.starImage, drawX, drawY, (picIndex - 3000) * 15, 0, 15, 14, 0);
                } else {
                    TileMapRenderer.drawTileRegion(g, Culler.getImage(10), drawX, drawY, (picIndex - 3000) * 15 * 2, 0, 30, 28, 0);
                }
            }
        }
    }



    private int computeWidth() {
        // -1不绘制
        return this.picture == -1 ? 0 : (this.picture >= 999 && this.picture < 2000 ? 100 :
                (this.picture >= 50 && this.picture < 100 ? 26 :
                        (this.picture >= 100 && this.picture < 256 ? 46 :
                                (this.picture >= 256 && this.picture < 500 ? 36 :
                                        (this.picture != 11 && this.picture < 50 || this.picture >= 500 ? (this.picture >= 0 && this.picture < 11 ? 11 :
                                                (this.picture > 19 && this.picture < 50 ? 36 :
                                                        (this.picture >= 500 && this.picture < 510 ? 46 :
                                                                (this.picture == 513 ? 1 :
                                                                        (this.picture == 510 ? 20 :
                                                                                (this.picture != 514 && this.picture != 515 ? (this.picture >= 523 && this.picture <= 524 ? 16 :
                                                                                                (this.picture == 525 ? 10 : (this.picture >= 3000 && this.picture <= 3050 ? 32 : 12)))
                                                                                        : 32))))))
                                                : 20)))));
    }

    private TextMetrics drawText(Painter g, TextMetrics tm, boolean isFocused) {
        if (this.title != null) {
            short foregroundWidth = (short) g.getFont().charWidth('中');
            short foregroundHeight = (short) g.getFont().getHeight();
            if (tm.width < foregroundHeight) {
                tm.width = foregroundHeight;
            }

            int length = this.title.length();
            int color;
            if (this.tag != -1) {
                color = this.tag;
            } else if (this.type == 5 && this.command != null) {
                color = 16777215;
            } else if (this.type == 5 && this.command == null) {
                color = 16761897;
            } else {
                color = -1;
            }
            g.setColor(color);

            if (this.align == 3) {
                if (this.type == 3) {
                    short boxWidth = this.fullWidth;
                    if (isFocused) {
                        WidgetPainter.paintWidget(g, null, 18, 6003415, tm.left + this.width - boxWidth, tm.top, boxWidth, foregroundHeight + 2);
                    } else {
                        WidgetPainter.paintWidget(g, null, 18, -1, tm.left + this.width - boxWidth, tm.top, boxWidth, foregroundHeight + 2);
                    }
                }

                int textWidth = g.getFont().stringWidth(this.title);
                short regionLeft = (short) (tm.left + this.width - textWidth);
                short regionTop = tm.top;
                short regionRight = (short) (tm.left + this.width);
                short regionBottom = (short) (tm.top + foregroundHeight);
                short[] region = new short[]{regionLeft, regionTop, regionRight, regionBottom};
                hitRegions.add(region);
                if (tm.overlapsClip()) {
                    if (this.type == 5) {
                        int textX = tm.left + this.width - 4;
                        ChatOverlay.drawOutlinedText(g, textX, tm.top, this.title, color, this.secondaryColor, 24);
                    } else {
                        if (isFocused) {
                            // 四向偏移描黑边
                            int oldColor = g.getColor();
                            g.setColor(0);
                            g.drawTextAt(this.title, tm.left + this.width - 4 + 1, tm.top, 24);
                            g.drawTextAt(this.title, tm.left + this.width - 4 - 1, tm.top, 24);
                            g.drawTextAt(this.title, tm.left + this.width - 4, tm.top + 1, 24);
                            g.drawTextAt(this.title, tm.left + this.width - 4, tm.top - 1, 24);
                            g.setColor(oldColor);
                        }

                        g.drawTextAt(this.title, tm.left + this.width - 4, tm.top, 24);
                    }

                    tm.left = (short) (tm.left + this.width);
                }
            } else if (this.align == 2) {
                // 滚动文字
                this.scrollOffset = (short) (scrollOffset - 1);
                if (this.scrollOffset < -g.getFont().stringWidth(this.title)) {
                    this.scrollOffset = 0;
                }

                if (tm.overlapsClip()) {
                    if (this.type == 5) {
                        int textX = tm.left + this.scrollOffset;
                        ChatOverlay.drawOutlinedText(g, textX, tm.top, this.title, color, this.secondaryColor, 0);
                    } else {
                        g.drawTextAt(this.title, tm.left + this.scrollOffset, tm.top, 17);
                    }
                }
            } else if (this.align == 1) {
                if (this.type == 3) {
                    short boxWidth = this.width;
                    if (isFocused) {
                        WidgetPainter.paintWidget(g, null, 18, 6003415, tm.left, tm.top, boxWidth, foregroundHeight + 2);
                    } else {
                        WidgetPainter.paintWidget(g, null, 18, -1, tm.left, tm.top, boxWidth, foregroundHeight + 2);
                    }
                }

                // 按宽度折行
                String[] strings = wrapText(title, width, g.getFont());
                // 每行记录一个点击区域
                short[] lineRegion = new short[]{tm.left, tm.top, (short) (tm.left + this.width), (short) (tm.top + foregroundHeight)};
                hitRegions.add(lineRegion);
                int lastProgressTick = 0;
                int progressValue;

                for (int i = 0; i < strings.length; ++i) {
                    if (tm.overlapsClip()) {
                        switch (this.type) {
                            case 1:
                                strings[i].length();
                                if (isFocused) {
                                    WidgetPainter.paintWidget(g, this, 22, 0, tm.left - 2, tm.top, this.width, foregroundHeight + 2);
                                } else {
                                    WidgetPainter.paintWidget(g, this, 21, 0, tm.left - 2, tm.top, this.width, foregroundHeight + 2);
                                }

                                ChatOverlay.drawLabel(g, tm.left + (this.width >> 1), tm.top, strings[i], 16761897, 17);
                                break;
                            case 3:
                                int textColor;
                                if (isFocused) {
                                    textColor = color;
                                } else {
                                    textColor = 16777215;
                                }

                                if (isFocused) {
                                    ChatOverlay.drawOutlinedText(g, tm.left + (this.width >> 1), tm.top, strings[i], textColor, 0, 17);
                                } else {
                                    ChatOverlay.drawLabel(g, tm.left + (this.width >> 1), tm.top, strings[i], textColor, 17);
                                }

                                if (this.colorMode == 0 && this.command != null) {
                                    if (this.command.indexOf("greener") != -1) {
                                        this.colorMode = 1;
                                    } else {
                                        this.colorMode = 2;
                                    }
                                }

                                if (this.colorMode == 1 && GameView.frameCount % 5 != 0) {
                                    g.setColor(Color.RED);
                                    g.drawRoundRect(tm.left - 2, tm.top, this.width, foregroundHeight + 2, 10, 10);
                                }
                                break;
                            case 5:
                                if (isFocused) {
                                    WidgetPainter.paintWidget(g, this, 50, Color.YELLOW.toArgb(), tm.left - 2, tm.top, this.width, foregroundHeight + 2);
                                }

                                ChatOverlay.drawOutlinedText(g, tm.left + (this.width >> 1), tm.top, strings[i], color, this.secondaryColor, 17);
                                if (this.colorMode == 0 && this.command != null) {
                                    if (this.command.indexOf("1010001") != -1 || this.command.indexOf("1010007") != -1) {
                                        this.colorMode = 1;
                                    } else {
                                        this.colorMode = 2;
                                    }
                                }

                                if (this.colorMode == 1 && GameView.frameCount % 5 != 0) {
                                    g.setColor(Color.RED);
                                    int frameX = (GameView.screenWidth - 800) / 2;
                                    g.drawRect(frameX + 102, tm.top, 595, foregroundHeight + 2);
                                    g.drawRect(frameX + 102 - 1, tm.top - 1, 597, foregroundHeight + 4);
                                }
                                break;
                            case 6:
                                char[] digits = strings[i].toCharArray();

                                for (progressValue = -1; ++progressValue < digits.length; tm.left = (short) (tm.left + Metrics.scale * 6)) {
                                    if (digits[progressValue] == 47) {
                                        AutoPlayer.drawStatusIcon(g, tm.left + (this.width >> 1) - 30, tm.top + this.offsetY2, this.offsetX2);
                                    } else {
                                        try {
                                            Image digitImage = Culler.getImage(3);
                                            int digit = digits[progressValue] - 48;
                                            int digitX = tm.left + (this.width >> 1) - 30;
                                            AutoPlayer.drawDigits(g, digitImage, digit, digitX, this.offsetY2 + tm.top, this.offsetX2);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                                break;
                            case 8:
                                // 前30帧数字滚动到目标值
                                progressValue = GameView.frameCount - this.startTick;
                                if (progressValue < 30) {
                                    if (progressValue != lastProgressTick) {
                                        int value;
                                        if (this.overValue == -1) {
                                            value = AutoPlayer.randomBetween(0, Integer.parseInt(this.title));
                                        } else {
                                            value = this.overValue + (Integer.parseInt(strings[i]) - this.overValue) * progressValue / 30;
                                        }

                                        Image digitImage = Culler.getImage(3);
                                        int digitX = tm.left + (this.width >> 1) - strings[i].length() * 6;
                                        AutoPlayer.drawDigits(g, digitImage, value, digitX, this.offsetY2 + tm.top, this.offsetX2);
                                        lastProgressTick = progressValue;
                                    }
                                } else {
                                    char[] chars = strings[i].toCharArray();

                                    for (int k = -1; ++k < chars.length; tm.left = (short) (tm.left + 6)) {
                                        Image digitImage = Culler.getImage(3);
                                        int digit = chars[k] - 48;
                                        int digitX = tm.left + (this.width >> 1) - strings[i].length() * 6;
                                        AutoPlayer.drawDigits(g, digitImage, digit, digitX, this.offsetY2 + tm.top, this.offsetX2);
                                    }
                                }
                                break;
                            default:
                                int lineColor;
                                if (isFocused) {
                                    lineColor = this.secondaryColor;
                                } else {
                                    lineColor = this.tag;
                                }
                                if (isFocused) {
                                    WidgetPainter.paintWidget(g, this, 51, -1, tm.left - 2, tm.top, this.width, foregroundHeight + 2);
                                }
                                g.setColor(lineColor);
                                ChatOverlay.drawLabel(g, tm.left + (this.width >> 1), tm.top, strings[i], lineColor, 17);
                        }

                        if (i < strings.length - 1) {
                            tm.top += tm.width;
                            tm.width = foregroundHeight;
                            short[] nextRegion = new short[]{tm.left, tm.top, (short) (tm.left + this.width), (short) (tm.top + foregroundHeight)};
                            hitRegions.add(nextRegion);
                        }
                    }
                }
            } else {
                if (this.type != 9) {
                    if (this.type == 3) {
                        short boxWidth = this.width;
                        if (isFocused) {
                            WidgetPainter.paintWidget(g, null, 18, 6003415, tm.left, tm.top, boxWidth, foregroundHeight + 2);
                        } else {
                            WidgetPainter.paintWidget(g, null, 18, -1, tm.left, tm.top, boxWidth, foregroundHeight + 2);
                        }
                    }
                    if (isFocused) {
                        WidgetPainter.paintWidget(g, this, 50, -1, tm.left - 2, tm.top, this.width, foregroundHeight + 2);
                    }

                    if (tm.left == x) {
                        tm.left = (short) (tm.left + 4);
                    }

                    boolean colorActive = false;
                    char current;
                    // 当前连续文字段的点击区域
                    short[] runRegion = null;
                    int lastProgressTick = 0;

                    outer:
                    for (int i = 0; i < length; ++i) {
                        current = this.title.charAt(i);
                        if (current == 35) {
                            // #后跟6位颜色值，已在着色段中时遇到非法字符则恢复原色
                            Culler.hexBuffer.setLength(0);
                            boolean validColor = true;

                            for (int k = 1; k < 7; ++k) {
                                if (i + k >= length) {
                                    g.setColor(color);
                                    continue outer;
                                }

                                char next = this.title.charAt(i + k);
                                if (next < 48 || next > 102) {
                                    if (colorActive) {
                                        colorActive = colorActive ? false : true;
                                        g.setColor(color);
                                        continue outer;
                                    }
                                    validColor = false;
                                }
                                Culler.hexBuffer.append(next);
                            }

                            if (validColor) {
                                i += 6;
                                colorActive = true;
                                g.setColor(Culler.parseColor(Culler.hexBuffer.toString(), color));
                                Culler.hexBuffer.delete(0, Culler.hexBuffer.length());
                                continue;
                            }
                        } else if (current == 94) {
                            // ^后跟两位数字表示图标
                            boolean validIcon = false;
                            int iconIndex = 0;

                            for (int k = 1; k <= 2; ++k) {
                                if (i + k >= length) {
                                    break;
                                }

                                char digit = this.title.charAt(i + k);
                                if (digit < 48 || digit > 57) {
                                    break;
                                }

                                iconIndex += (digit - 48) * (k == 1 ? 10 : 1);
                                if (k == 2) {
                                    validIcon = true;
                                }
                            }

                            if (validIcon && iconIndex >= 0 && iconIndex < 9) {
                                if (tm.left + 30 > x + width) {
                                    tm.top += tm.width;
                                    tm.left = x;
                                    tm.left = (short) (tm.left + 4);
                                }

                                if (g.getFont().getHeight() == TextMetrics.hintFont.getHeight()) {
                                    TileMapRenderer.drawTileRegion(g, Culler.starImage, tm.left, tm.top, iconIndex * 15, 0, 15, 14, 0);
                                    tm.left = (short) (tm.left + 15);
                                } else {
                                    TileMapRenderer.drawTileRegion(g, Culler.getImage(10), tm.left, tm.top, iconIndex * 15 * 2, 0, 30, 28, 0);
                                    tm.left = (short) (tm.left + 15 * 2);
                                }

                                i += 2;
                                continue;
                            }
                        }

                        if (this.type == 6) {
                            // 到达最大宽度或遇到`时换行
                            if (tm.left + 6 + 1 > x + width || current == '`') {
                                tm.top += tm.width;
                                if (runRegion != null) {
                                    runRegion[2] = (short) tm.left;
                                    runRegion[3] = (short) tm.top;
                                    hitRegions.add(runRegion);
                                    runRegion = null;
                                }

                                tm.left = x;
                                tm.left = (short) (tm.left + 4);
                                tm.width = (short) foregroundHeight;
                                if (current == '`') {
                                    continue;
                                }
                            }
                        } else if (tm.left + foregroundWidth > x + width || current == '`') {
                            tm.top += tm.width;
                            if (runRegion != null) {
                                runRegion[2] = (short) tm.left;
                                runRegion[3] = (short) tm.top;
                                hitRegions.add(runRegion);
                                runRegion = null;
                            }

                            tm.left = x;
                            tm.left = (short) (tm.left + 4);
                            tm.width = (short) foregroundHeight;
                            if (current == '`') {
                                continue;
                            }
                        }

                        if (current == '~') {
                            tm.left = (short) (tm.left + 2);
                        } else {
                            if (runRegion == null) {
                                runRegion = new short[4];
                                runRegion[0] = (short) tm.left;
                                runRegion[1] = (short) tm.top;
                            }

                            if (tm.overlapsClip()) {
                                switch (this.type) {
                                    case 5:
                                        if (isFocused) {
                                            WidgetPainter.paintWidget(g, null, 18, -1, tm.left - 2, tm.top, this.width, foregroundHeight + 2);
                                        }

                                        ChatOverlay.drawOutlinedText(g, tm.left, tm.top, String.valueOf(current), color, this.secondaryColor, 17);
                                        break;
                                    case 6:
                                        if (current == 47) {
                                            AutoPlayer.drawStatusIcon(g, tm.left, tm.top + this.offsetY2, this.offsetX2);
                                        } else {
                                            try {
                                                Image digitImage = Culler.getImage(3);
                                                short digitX = tm.left;
                                                int digitY = this.offsetY2 + tm.top;
                                                AutoPlayer.drawDigits(g, digitImage, current - 48, digitX, digitY, this.offsetX2);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        break;
                                    case 8:
                                        int elapsed = GameView.frameCount - this.startTick;
                                        if (elapsed < 30) {
                                            if (elapsed != lastProgressTick) {
                                                int shownValue;
                                                if (this.overValue == -1) {
                                                    shownValue = AutoPlayer.randomBetween(0, Integer.parseInt(this.title));
                                                } else {
                                                    shownValue = this.overValue + (Integer.parseInt(this.title) - this.overValue) * elapsed / 30;
                                                }

                                                Image digitImage = Culler.getImage(3);
                                                short digitX = tm.left;
                                                int digitY = this.offsetY2 + tm.top;
                                                AutoPlayer.drawDigits(g, digitImage, shownValue, digitX, digitY, this.offsetX2);
                                                lastProgressTick = elapsed;
                                            }
                                        } else {
                                            Image digitImage = Culler.getImage(3);
                                            short digitX = tm.left;
                                            int digitY = this.offsetY2 + tm.top;
                                            AutoPlayer.drawDigits(g, digitImage, current - 48, digitX, digitY, this.offsetX2);
                                        }
                                        break;
                                    default:
                                        if (isFocused) {
                                            int oldColor = g.getColor();
                                            g.setColor(Color.BLACK);
                                            ChatOverlay.drawChar(g, current, tm.left + 1, tm.top);
                                            ChatOverlay.drawChar(g, current, tm.left - 1, tm.top);
                                            ChatOverlay.drawChar(g, current, tm.left, tm.top + 1);
                                            ChatOverlay.drawChar(g, current, tm.left, tm.top - 1);
                                            g.setColor(oldColor);
                                        }

                                        ChatOverlay.drawChar(g, current, tm.left, tm.top);
                                }
                            }

                            if (this.type != 6 && this.type != 8) {
                                if (current < 255) {
                                    tm.left = (short) (tm.left + g.getFont().charWidth(current));
                                } else {
                                    tm.left = (short) (tm.left + (short) foregroundWidth);
                                }
                            } else {
                                tm.left = (short) (tm.left + 6 * Metrics.scale);
                            }
                        }
                    }

                    if (runRegion != null) {
                        runRegion[2] = (short) (tm.left + (short) this.width);
                        runRegion[3] = (short) (tm.top + tm.width);
                        hitRegions.add(runRegion);
                    }
                } else {
                    int labelWidth = foregroundWidth * 6;
                    int tmpX;
                    if (isFocused) {
                        tmpX = tm.left + 28 + 20;
                        labelWidth += 4;
                        WidgetPainter.paintWidget(g, null, 27, 0, tmpX, tm.top, labelWidth, 50);
                    } else {
                        tmpX = tm.left + 28 + 10;
                        labelWidth += 4;
                        WidgetPainter.paintWidget(g, null, 28, 0, tmpX, tm.top, labelWidth, 50);
                    }

                    int oldColor = g.getColor();
                    if (isFocused) {
                        ChatOverlay.drawLabel(g, tmpX + 10,
                                tm.top, this.title, 16630828, 20);
                    } else {
                        ChatOverlay.drawLabel(g, tmpX + 10,
                                tm.top, this.title, 9276813, 20);
                    }

                    g.setColor(oldColor);
                }
            }
        }

        return tm;
    }

    private int computeHeight() {
        return this.picture == -1 ? 0 : (this.picture >= 999 && this.picture < 2000 ? 80 :
                (this.picture >= 50 && this.picture < 100 ? 24 :
                        (this.picture >= 100 && this.picture < 256 ? 48 :
                                (this.picture >= 256 && this.picture < 500 ? 36 :
                                        (this.picture != 11 && this.picture < 50 || this.picture >= 500 ? (this.picture >= 0 && this.picture < 11 ? 11 :
                                                (this.picture > 19 && this.picture < 50 ? 36 :
                                                        (this.picture >= 500 && this.picture < 510 ? 77 :
                                                                (this.picture == 513 ? 1 :
                                                                        (this.picture != 514 && this.picture != 515 ? (this.picture >= 523 && this.picture <= 525 ? 20 :
                                                                                (this.picture >= 3000 && this.picture <= 3050 ? 32 : 12))
                                                                                : 20))))
                                        ) : 20)))));
    }

    @Override
    public final char getSeparator() {
        return this.hotKey;
    }

    @Override
    public final int getIndex() {
        return this.picture;
    }

    @Override
    public final TextMetrics layout(Painter g, TextMetrics format) {
        if (!this.enabled) {
            return format;
        } else {
            this.pushOffsets();
            this.baseX = this.x = (short) this.parent.x;
            this.baseY = this.y = (short) this.parent.y;
            this.fullWidth = this.width = (short) this.parent.fullWidth;
            hitRegions.clear();
            this.gridSpans = (short[][]) null;
            this.baseY = format.top;
            boolean isFocused;
            if (this.getRoot().focus == this) {
                isFocused = true;
            } else {
                isFocused = false;
            }

            if (this.backgroundPic >= 0) {
                this.drawIcon(g, this.backgroundPic, format.left, format.top);
            }

            if (this.shadow >= 0) {
                this.drawIcon(g, this.shadow, format.left, format.top);
            }

            format = this.drawContent(g, format, isFocused);
            format = this.drawText(g, format, isFocused);
            if (this.gridSpans == null && hitRegions.size > 0) {
                short[][] spans = (short[][]) Array.newInstance(short.class, new int[]{hitRegions.size, 4});
                hitRegions.copyInto(spans);
                this.gridSpans = spans;
                this.baseX = spans[0][0];
                this.baseY = spans[0][1];
            }

            this.popOffsets();
            hitRegions.clear();
            return format;
        }
    }

    @Override
    public final short getBorder() {
        int iconWidth = this.computeWidth();
        int textWidth;
        if (this.title != null) {
            int length = this.title.length();
            if (this.type != 6) {
                boolean colorActive = false;
                textWidth = 0;

                outer:
                for (int i = 0; i < length; ++i) {
                    char current = this.title.charAt(i);
                    if (current == 35) {
                        // #颜色代码不占宽度
                        Culler.hexBuffer.setLength(0);
                        boolean validColor = true;

                        for (int k = 1; k < 7; ++k) {
                            if (i + k >= length) {
                                continue outer;
                            }

                            char next = this.title.charAt(i + k);
                            if (next < 48 || next > 102) {
                                if (colorActive) {
                                    colorActive = false;
                                    continue outer;
                                }

                                if (i + 6 >= length) {
                                    validColor = false;
                                    break;
                                }
                                validColor = false;
                            }

                            Culler.hexBuffer.append(next);
                        }

                        if (validColor) {
                            i += 6;
                            colorActive = true;
                            continue;
                        }
                    } else if (current == 94) {
                        boolean validIcon = false;
                        int iconIndex = 0;

                        for (int k = 1; k <= 2; ++k) {
                            if (i + k >= length) {
                                break;
                            }

                            char digit = this.title.charAt(i + k);
                            if (digit < 48 || digit > 57) {
                                break;
                            }

                            iconIndex += (digit - 48) * (k == 1 ? 10 : 1);
                            if (k == 2) {
                                validIcon = true;
                            }
                        }

                        if (validIcon && iconIndex >= 0 && iconIndex < 9) {
                            textWidth += 30;
                            i += 2;
                            continue;
                        }
                    }

                    if (current == 126) {
                        textWidth += TextMetrics.hintCharWidth;
                    } else if (this.type == 6 || this.type == 8) {
                        textWidth += 7;
                    } else if (current < 255) {
                        textWidth += TextMetrics.hintFont.charWidth(current);
                    } else {
                        textWidth += TextMetrics.hintCharWidth;
                    }
                }
            } else {
                textWidth = length * 7;
            }
        } else {
            textWidth = 0;
        }

        return (short) (iconWidth + textWidth);
    }

    @Override
    public final void onReady() {
        if (this.picture != 11) {
            Form root = this.getRoot();
            if (this.command != null) {
                StringBuffer buffer = new StringBuffer(this.command);
                String token = readToken(buffer);
                if (!token.equals("g") && !token.equals("c") && !token.equals("s") && !token.equals("send")) {
                    if (token.equals("b")) {
                        XiyouActivity.openUrl(buffer.toString());
                    } else if (token.endsWith("exp")) {
                        ((Expander) this.parent).toggle();
                    } else if (token.equals("o")) {
                        root.getStatusBar().show(buffer.toString());
                    } else if (token.equals("k")) {
                        Integer.parseInt(buffer.toString());
                    }
                } else {
                    buffer.insert(0, ':');
                    buffer.insert(0, token);
                    root.notifyListener(buffer.toString());
                }
            }

            if (this.openCommand != null) {
                root.getStatusBar().show(this.openCommand);
            }
        }
    }

    public final void isCjk(int order) {
        this.order = order;
        if (this.numberAnim != null) {
            this.numberAnim.setAttributes(order);
        }

    }

    @Override
    public final void onResize(int touchX, int touchY) {
        this.onReady();
    }

    @Override
    public final void read(Element element) throws IOException {
        this.readName(element);
        int attrCount = element.attrCount;

        for (int i = 0; i < attrCount; ++i) {
            String attrName = element.attrName(i);
            String attrValue = element.attrValue(i);
            if ("type".equals(attrName)) {
                if (attrValue.equals("menu")) {
                    this.type = 1;
                } else if (attrValue.equals("cell")) {
                    this.type = 2;
                    if (element.attr("fy") != null) {
                        this.offsetY2 = Integer.parseInt(element.attr("fy"));
                    }

                    if (element.attr("fx") != null) {
                        this.offsetX2 = Integer.parseInt(element.attr("fx"));
                    }
                } else if (attrValue.equals("but")) {
                    this.type = 3;
                } else if (attrValue.equals("show")) {
                    this.type = 4;
                } else if (attrValue.equals("double")) {
                    this.type = 5;
                } else if (attrValue.equals("num")) {
                    this.type = 6;
                    if (element.attr("fy") != null) {
                        this.offsetY2 = Integer.parseInt(element.attr("fy"));
                    } else {
                        this.offsetY2 = 6;
                    }

                    if (element.attr("sy") != null) {
                        this.offsetX2 = Integer.parseInt(element.attr("sy"));
                    } else {
                        this.offsetX2 = 2;
                    }
                } else if (attrValue.equals("cr")) {
                    this.type = 7;
                    this.offsetY2 = Integer.parseInt(element.attr("sy"));
                } else if (attrValue.equals("ran")) {
                    this.type = 8;
                    if (element.attr("fy") != null) {
                        this.offsetY2 = Integer.parseInt(element.attr("fy"));
                    } else {
                        this.offsetY2 = 6;
                    }

                    if (element.attr("sy") != null) {
                        this.offsetX2 = Integer.parseInt(element.attr("sy"));
                    } else {
                        this.offsetX2 = 2;
                    }

                    if (element.attr("ov") != null) {
                        this.overValue = Integer.parseInt(element.attr("ov"));
                    } else {
                        this.overValue = -1;
                    }

                    this.startTick = GameView.frameCount;
                } else if (attrValue.equals("move")) {
                    this.type = 9;
                } else if (attrValue.equals("showl")) {
                    this.type = 10;
                }
            } else if ("pic".equals(attrName)) {
                this.onTap(Integer.parseInt(attrValue));
            } else if ("bg".equals(attrName)) {
                this.backgroundPic = Integer.parseInt(attrValue);
            } else if ("shadow".equals(attrName)) {
                this.shadow = Integer.parseInt(attrValue);
            } else if ("c".equals(attrName)) {
                if (!attrValue.equals("")) {
                    this.tag = Integer.parseInt(attrValue, 16);
                }
            } else if ("cc".equals(attrName)) {
                if (!attrValue.equals("")) {
                    this.secondaryColor = Integer.parseInt(attrValue, 16);
                }
            } else if ("pl".equals(attrName)) {
                if (attrValue.equals("min")) {
                    this.align = 1;
                } else if (attrValue.equals("s")) {
                    this.align = 2;
                } else if (attrValue.equals("r")) {
                    this.align = 3;
                }
            } else if ("cmd".equals(attrName)) {
                this.command = attrValue;
            } else if ("tip".equals(attrName)) {
                this.tooltip = attrValue;
            } else if ("hk".equals(attrName) && attrValue.length() > 0) {
                this.hotKey = attrValue.charAt(0);
            } else if ("oc".equals(attrName)) {
                this.openCommand = attrValue;
            } else if ("of".equals(attrName)) {
                this.label = attrValue;
            } else if ("val".equals(attrName)) {
                this.value = attrValue;
            } else if ("ol".equals(attrName)) {
                this.onLongCommand = attrValue;
            } else if ("or".equals(attrName)) {
                this.onRelease = attrValue;
            } else if ("isa".equals(attrName)) {
                if (attrValue != null) {
                    this.dirty = true;
                }
            } else if ("num".equals(attrName)) {
                if (attrValue != null && !attrValue.equals("")) {
                    this.isCjk(Integer.parseInt(attrValue));
                }
            } else if ("zi".equals(attrName)) {
                zIndex = Integer.parseInt(attrValue);
            }
        }

        String text = element.nextText();
        if (text.trim().length() != 0) {
            this.title = text;
        }

        seekEnd(element, "a");
    }

    @Override
    public final boolean isSelectable() {
        return this.command != null;
    }

    public final boolean isInsideHitRegion(int touchX, int touchY) {
        if (this.gridSpans != null) {
            for (int k = 0; k < this.gridSpans.length; ++k) {
                if (touchX > this.gridSpans[k][0]
                        && touchY > this.gridSpans[k][1]
                        && touchX < this.gridSpans[k][2]
                        && touchY < this.gridSpans[k][3]
                        && this.gridSpans[k][2] <= this.width) {
                    return true;
                }
            }
        }

        return false;
    }

    public final TextMetrics render(Painter g, TextMetrics format) {
        if (!this.enabled) {
            return format;
        } else {
            this.pushOffsets();
            if (this.picture >= 0 || this.title != null && !"".equals(this.title)) {
                this.baseX = this.x = (short) this.parent.x;
                this.baseY = this.y = (short) this.parent.y;
                this.fullWidth = this.width = (short) this.parent.fullWidth;
                hitRegions.clear();
                this.gridSpans = (short[][]) null;
                this.baseY = format.top;
                if (this.backgroundPic >= 0) {
                    this.drawIcon(g, this.backgroundPic, format.left, format.top);
                }

                if (this.shadow >= 0) {
                    this.drawIcon(g, this.shadow, format.left, format.top);
                }

                format = this.drawContent(g, format, false);
                format = this.drawText(g, format, false);
                if (this.gridSpans == null && hitRegions.size > 0) {
                    short[][] spans = (short[][]) Array.newInstance(short.class, new int[]{hitRegions.size, 4});
                    hitRegions.copyInto(spans);
                    this.gridSpans = spans;
                    this.baseX = spans[0][0];
                    this.baseY = spans[0][1];
                }

                this.popOffsets();
                hitRegions.clear();
                return format;
            } else {
                this.popOffsets();
                return format;
            }
        }
    }

    @Override
    public final void onChange(int keyCode) {
        Form root = this.getRoot();
        if (root.screen != null) {
            if (keyCode == 23) {
                this.onReady();
            } else if (keyCode == 21 && this.onLongCommand != null) {
                root.getStatusBar().show(this.onLongCommand);
            } else if (keyCode == 22 && this.onRelease != null) {
                root.getStatusBar().show(this.onRelease);
            }

            Clock.markDirty();
        }
    }

    @Override
    public final boolean isInteractive() {
        return this.command != null || this.openCommand != null;
    }

    @Override
    public final boolean hitTest(int touchX, int touchY) {
        if (this.gridSpans != null) {
            for (int i = 0; i < this.gridSpans.length; ++i) {
                if (touchX > this.gridSpans[i][0] && touchY > this.gridSpans[i][1] && touchX < this.gridSpans[i][2] && touchY < this.gridSpans[i][3]) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void onTap(int picture) {
        this.picture = picture;
        if (picture >= 999 && picture < 2000) {
            this.numberAnim = new GameUnit();
            if (picture == 999) {
                if (Culler.player != null) {
                    this.numberAnim.setType(Culler.player.sideIndex);
                } else {
                    this.numberAnim.setType(0);
                }

                this.numberAnim.sideIndex = Culler.player != null ? Culler.player.sideIndex : 0;
            } else {
                this.numberAnim.setType(picture - 1000);
                this.numberAnim.sideIndex = picture - 1000;
            }

            this.numberAnim.setAttributes(this.offsetY2);
        } else if (this.numberAnim != null) {
            this.numberAnim = null;
        }

    }
}
