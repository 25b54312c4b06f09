/*
 * Runs the game's title flow: a logo sequence, a music prompt, a six-entry main menu with its
 * sub-screens (load slot, sound toggle, paged help, scrolling about text, quit confirm) and two
 * game-over style screens. Everything hangs on the int field state: tick reads keys and moves
 * between states, and draw paints whatever state is current. The logo sequence is the exception
 * and advances inside draw rather than tick. Help and about text are wrapped once, in the
 * constructor, into static line arrays. onEnter loads the images paintMenuBar needs and onExit
 * drops them, so menu drawing depends on onEnter having run since the last onExit.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TitleScreen implements Renderable {

	/**
	 * Counts draws of the current logo frame, from 0 up to logoFrameDelay.
	 */
	private int logoDelay;
	
	/**
	 * Ticks spent in state 17; reset to 0 when that state ends.
	 */
	private int timer = 0;
	/**
	 * Selected save slot, kept in 0..2 by the modulo-3 stepping in state 8.
	 */
	private int slotIndex;
	
	/**
	 * Colors are given as ARGB; the alpha byte is ignored by setColor, which uses only the low 24
	 * bits.
	 */
	private int textColor = 0xff06446b;
	private int highlightColor = 0xffffee12;
	
	private GameScreen game;
	
	private Image entryImage;
	private Image arrowImage;
	
	/**
	 * Cycles 0..23 once per paintMenuBar call and drives the arrow pulse.
	 */
	private int animFrame;
	
	private Image[] logoFrames;
	private int logoIndex;
	/**
	 * Screen state: 0 logos, 2–7 menu entries, 8–12 the opened entries, 13 and 16 end screens, 14
	 * music prompt, 17 empty-slot notice.
	 */
	public int state;
	
	/**
	 * Set as a side effect of loadHelpLines, so it is valid only after a TitleScreen has been
	 * constructed.
	 */
	public static int pageCount;
	
	private static int logoCount = 1;

	private static int logoFrameDelay = 20;

	/**
	 * Left inset of help and about lines; wrapping subtracts it twice, leaving equal room on the
	 * right.
	 */
	private static int textMargin = 25;
	
	private int scrollSpeed = 4;
	/**
	 * Starts the about text one line above the bottom padding; state 11's exit restores this
	 * value.
	 */
	private int scrollY = GameData.screenHeight - padding - GameData.fontHeight;

	private Image titleImage;
	private int[] xPositions;
	private int[] yPositions;
	private boolean[] facingLeft;
	private int[] frameIndexes;
	private int[] speeds;
	private boolean[] blinking;
	
	/**
	 * Zero-based help page, clamped to 0..pageCount-1 in state 10.
	 */
	public int page;
	
	private static int padding = 10;
	
	private int spriteCount;
	
	private static String[] helpLines;
	private static String[] aboutLines;
	
	public TitleScreen(GameScreen game) {
		this.game = game;

		// Both arrays are static but rebuilt on every construction, which also recomputes
		// pageCount.
		helpLines = loadHelpLines();
		aboutLines = loadAboutLines();
	}

	private static String[] loadHelpLines() {
		String text = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1：释放技能|数字键0：开启或关闭敌人血条|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
		String[] paragraphs = GameUtil.split(text, "|");
		Vector allLines = new Vector();
		for (int i = 0; i < paragraphs.length; i++) {
			// Each paragraph is wrapped separately, so a paragraph always starts on a new line.
			String[] lines = GameUtil.wrapText(GameData.font, paragraphs[i], GameData.screenWidth - (textMargin << 1));
			for (int j = 0; j < lines.length; j++) {
				String line = lines[j];
				allLines.addElement(line);
				System.err.println(line);
			}
		}
		String[] strings = new String[allLines.size()];
		allLines.copyInto(strings);

		// Lines per page: the screen height minus top and bottom padding and the title line,
		// divided by the line height. With height 320, padding 10 and font 16 this is
		// (320-20-16)/16 = 17.
		int pageSize = (GameData.screenHeight - (padding << 1) - GameData.fontHeight)
				/ GameData.fontHeight;
		// Ceiling division: 40 lines at 17 per page give 2 full pages plus a remainder of 6, so 3
		// pages.
		pageCount = strings.length / pageSize + ((strings.length % pageSize) == 0 ? 0 : 1);

		return strings;
	}

	private static String[] loadAboutLines() {
		String[] paragraphs = GameUtil.split(
				"游戏版本：|V1.0|服务提供商：|示例游戏公司|客服电话：|000-00000000|客服EMAIL：|service@company.example|示例游戏公司是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。", "|");
		Vector allLines = new Vector();
		for (int i = 0; i < paragraphs.length; i++) {
			String[] lines = GameUtil.wrapText(GameData.font, paragraphs[i], GameData.screenWidth - (textMargin << 1));
			for (int j = 0; j < lines.length; j++) {
				allLines.addElement(lines[j]);
			}
		}
		String[] strings = new String[allLines.size()];
		allLines.copyInto(strings);
		return strings;
	}

	public final void onEnter() {
		entryImage = GameUtil.loadImage("/rpg/add/U34.png");
		arrowImage = GameUtil.loadImage("/rpg/add/U22.png");
		titleImage = GameUtil.loadImage("/rpg/sprite/title.png");

		GameUtil.loadImage("/rpg/sprite/firestar_01.png");
		GameUtil.loadImage("/rpg/sprite/firestar_02.png");
		// Every sprite array is sized from this count and filled in the loop below.
		spriteCount = 32;
		xPositions = new int[spriteCount];
		yPositions = new int[spriteCount];
		facingLeft = new boolean[spriteCount];
		frameIndexes = new int[spriteCount];
		speeds = new int[spriteCount];
		blinking = new boolean[spriteCount];
		for (int i = 0; i < xPositions.length; i++) {
			xPositions[i] = GameUtil.nextPositiveInt() % GameData.screenWidth;
			// Starting y lies between one and two screen heights, so every entry begins below the
			// visible area.
			yPositions[i] = GameUtil.nextPositiveInt() % GameData.screenHeight + GameData.screenHeight;
			facingLeft[i] = GameUtil.random.nextInt() % 2 == 0;
			frameIndexes[i] = GameUtil.nextPositiveInt() % 2;
			// Speed is 1 or 2, since the positive remainder is 0 or 1.
			speeds[i] = 1 + GameUtil.nextPositiveInt() % 2;
			blinking[i] = GameUtil.random.nextInt() % 4 == 0;
		}
	}

	private void loadLogoImages() {
		Vector images = new Vector();
		// Probes /logo0.png through /logo98.png; a load failure leaves image null.
		for (int i = 0; i < 99; i++) {
			Image image = null;
			try {
				image = Image.createImage("/logo" + i + ".png");
			} catch (IOException e) {
			}
			if (image == null) {
				// After index 0, the first missing file ends the scan. A missing logo0 sets state
				// 14 but does not stop the loop.
				if (i != 0) {
					break;
				}
				state = 14;
			} else {
				images.addElement(image);
			}
		}
		// logoCount follows the files actually found, replacing its static default of 1.
		logoCount = images.size();
		logoFrames = new Image[logoCount];
		images.copyInto(logoFrames);
		images.removeAllElements();
	}

	/**
	 * Handles one key press per call: clearPressed at the end discards the input, so a press is
	 * not seen again on the next tick.
	 */
	public final void tick() {
		switch (state) {
			case 0:
				break;
			case 1:
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Up and left step backwards and down and right step forwards through states 2–7,
				// wrapping at both ends.
				if (GameData.isLeftKey() || GameData.isUpKey()) {
					state--;
					if (state < 2) {
						state = 7;
					}
				} else if (GameData.isRightKey() || GameData.isDownKey()) {
					state++;
					if (state > 7) {
						state = 2;
					}
				} else if (GameData.isFireKey()) {
				    // Confirming entry 3–7 opens state 8–12, which is the entry plus five.
				    // paintMenuBar maps each pair to the same entry frame.
				    switch (state) {
						case 2:
							// Starting a new game releases the menu images before the play screen
							// is reset and placed on its first map.
							onExit();
							game.playScreen.reset();
							game.playScreen.enterFirstMap();
							game.playScreen.state = 2;
							break;
						case 3:
							state = 8;
							break;
						case 4:
							state = 9;
							break;
						case 5:
							state = 10;
							break;
						case 6:
							state = 11;
							break;
						case 7:
							state = 12;
							break;
					}
				}
				break;
			case 8:
				if (GameData.isLeftKey() || GameData.isUpKey()) {
					// Adding 2 modulo 3 steps back one slot with wrap, so slot 0 goes to slot 2.
					slotIndex = (slotIndex + 2) % 3;
				} else if (GameData.isRightKey() || GameData.isDownKey()) {
					slotIndex = (slotIndex + 1) % 3;
				} else if (GameData.isFireKey() || GameData.isAcceptKey()) {
					// Only a used slot loads; an empty one shows the notice in state 17, which
					// returns here on its own.
					if (GameData.slotUsed[slotIndex]) {
						onExit();
						GameUtil.loadSave(game, slotIndex);
					} else {
						state = 17;
					}
				} else if (GameData.isRightSoftKey()) {
					state = 3;
				}
				break;
			case 9:
				if (GameData.isFireKey() || GameData.isAcceptKey()) {
					GameData.musicOn = !GameData.musicOn;
					if (GameData.musicOn) {
						game.playMusic();
					} else {
						game.stopMusic();
					}
				} else if (GameData.isRightSoftKey()) {
					state = 4;
				}
				break;
			case 10:
				if (GameData.isUpKey() || GameData.isLeftKey()) {
					if (page > 0) {
						page--;
					}
				} else if (GameData.isDownKey() || GameData.isRightKey()) {
					if (page < pageCount - 1) {
						page++;
					}
				} else if (GameData.isFireKey() || GameData.isAcceptKey() || GameData.isRightSoftKey()) {
					page = 0;
					state = 5;
				}
				break;
			case 11:
				if (GameData.isRightSoftKey()) {
					state = 6;
					// Leaving the about screen rewinds the scroll to the bottom and sets the speed
					// to 2, which replaces the initial 4 for every later visit.
					scrollY = GameData.screenHeight - padding - GameData.fontHeight;
					scrollSpeed = 2;
				}
				break;
			case 12:
				if (GameData.isAcceptKey()) {
					GameScreen.instance.quit();
				} else if (GameData.isRightSoftKey()) {
					state = 7;
				}
				break;
			case 13:
				// Game over: accept returns to the first menu entry and the right soft key quits.
				if (GameData.isAcceptKey()) {
					state = 2;
				} else if (GameData.isRightSoftKey()) {
					GameScreen.instance.quit();
				}
				break;
			case 14:
				if (GameData.isFireKey() || GameData.isAcceptKey()) {
					// The music prompt only starts or stops music; both answers lead to the first
					// menu entry.
					game.playMusic();
					state = 2;
				} else if (GameData.isRightSoftKey()) {
					game.stopMusic();
					state = 2;
				}
				break;
			case 16:
				if (GameData.isAcceptKey()) {
					state = 2;
				} else if (GameData.isRightSoftKey()) {
					GameScreen.instance.quit();
				}
				break;
			case 17:
				timer++;
				// Increments before the test, so the notice lasts 21 ticks before the slot list
				// returns.
				if(timer > 20){
					state = 8;
					timer = 0;
				}
				break;
		}
		/*
		 * 清空按钮状态
		 */
		InputScreen.clearPressed();
	}

	public final void draw(Graphics g) {
		switch (state) {
			case 0:
				// Logos are loaded lazily on the first draw and set to null after the last one, so
				// they are not kept in memory.
				if (logoFrames == null) {
					loadLogoImages();
				}
				// A missing logo0 has moved on to the music prompt, with no logo to draw.
				if (state != 0) {
					break;
				}

				g.setColor(0xFFFFFFFF);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
				g.drawImage(logoFrames[logoIndex], GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// logoDelay runs from 0 to logoFrameDelay, so each logo stays for logoFrameDelay +
				// 1 draws, 21 with the default.
				if (logoDelay < logoFrameDelay) {
					logoDelay++;
				} else {
					logoDelay = 0;
					if (logoIndex < logoCount - 1) {
						// The shown frame's slot is cleared as soon as the next one takes over, so
						// images are freed one by one.
						logoFrames[logoIndex] = null;
						logoIndex++;
					} else {
						logoFrames = null;
						state = 14;
					}
				}
				break;
			case 2:
				paintMenuBar(g);
				break;
			case 3:
				paintMenuBar(g);
				break;
			case 4:
				paintMenuBar(g);
				break;
			case 5:
				paintMenuBar(g);
				break;
			case 6:
				paintMenuBar(g);
				break;
			case 7:
				paintMenuBar(g);
				break;
			case 8:
				paintMenuBar(g);

				// The dialog is six lines tall and centered vertically. One line is the prompt,
				// the slot titles follow, and the bottom line holds the yes and no labels.
				int top = (GameData.screenHeight - (GameData.fontHeight * 6)) >> 1;
				int height = GameData.fontHeight * 6;
				String prompt = "是否读取存档？";
				int width = GameData.font.stringWidth(prompt)
						+ 10;
				// Shift binds looser than minus, so this is (screenWidth - width) / 2, which
				// centers the box.
				int left = GameData.screenWidth - width >> 1;
				UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage,
						UiDraw.borderEdgeImage, left, top, width, height,
						0x391511);

				g.setColor(textColor);
				int y = top + (GameData.fontHeight >> 1);
				g.drawString(prompt, GameData.screenWidth >> 1, y,
						Graphics.TOP | Graphics.HCENTER);
				// Each slot title goes one line lower, and the selected one takes the highlight
				// color.
				for (int i = 0; i < GameData.slotTitles.length; i++) {
					y += GameData.fontHeight;
					if (i == slotIndex) {
						g.setColor(highlightColor);
					} else {
						g.setColor(textColor);
					}
					g.drawString(GameData.slotTitles[i],
							GameData.screenWidth >> 1, y, Graphics.TOP
									| Graphics.HCENTER);
				}
				g.setColor(textColor);
				g.drawString("是", left + 10, top + height - (GameData.fontHeight >> 1),
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("否", left + width - 10, top + height - (GameData.fontHeight >> 1),
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 9:
				paintMenuBar(g);
				int top2 = (GameData.screenHeight - (GameData.fontHeight * 6)) >> 1;
				int height2 = GameData.fontHeight * 6;
				// width2 is half the screen, so using it as the x of the label below centers that
				// label.
				int width2 = GameData.screenWidth >> 1;
				int left2 = GameData.screenWidth >> 2;
				UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, left2, top2, width2, height2, 0x391511);

				int y2 = top2 + (GameData.fontHeight << 1);
				g.setColor(textColor);
				g.drawString(GameData.musicOn ? "声音开启" : "声音关闭", width2, y2, Graphics.TOP | Graphics.HCENTER);
				g.setColor(textColor);
				g.drawString("按5切换", GameData.screenWidth >> 1, top2 + height2 - (GameData.fontHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 10:
				paintHelp(g);
				break;
			case 11:
				UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage,
						UiDraw.borderEdgeImage, 0, 0, GameData.screenWidth,
						GameData.screenHeight, 0x391511);

				scrollY -= scrollSpeed;
				// The text restarts at the bottom once its full height, line count times font
				// height, has moved above y = 0.
				if (scrollY < -GameData.fontHeight * aboutLines.length) {
					scrollY = GameData.screenHeight;
				}

				g.setColor(0xFF01F0F7);
				g.drawString("关于", GameData.screenWidth >> 1, padding, Graphics.TOP | Graphics.HCENTER);

				// The clip starts under the title line, so scrolled text never covers the heading.
				g.setClip(0, padding + GameData.fontHeight, GameData.screenWidth, GameData
						.screenHeight);
				int lineY = scrollY;
				for (int i = 0; i < aboutLines.length; i++) {
					// Lines outside 0..screenHeight - fontHeight are skipped, and the loop stops
					// at the first line past the bottom.
					if (lineY > 0 && lineY < GameData.screenHeight - GameData.fontHeight) {
						g.drawString(aboutLines[i], textMargin, lineY, Graphics.LEFT | Graphics.TOP);
					} else if (lineY > GameData.screenHeight - GameData.fontHeight) {
						break;
					}
					lineY += GameData.fontHeight;
				}

				// The clip is restored to the full screen for later drawing.
				g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
				break;
			case 12:
				paintMenuBar(g);
				// The quit dialog uses the same box size as the load dialog and puts its question
				// on the second line.
				int top3 = (GameData.screenHeight - (GameData.fontHeight * 6)) >> 1;
				int height3 = GameData.fontHeight * 6;
				String prompt3 = "是否读取存档？";
				int width3 = GameData.font.stringWidth(prompt3)
						+ 10;
				int left3 = GameData.screenWidth - width3 >> 1;
				UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage,
						UiDraw.borderEdgeImage, left3, top3, width3, height3,
						0x391511);

				g.setColor(textColor);
				int y3 = top3 + (GameData.fontHeight << 1);
				g.drawString("是否退出游戏？", GameData.screenWidth >> 1, y3, Graphics.TOP | Graphics.HCENTER);

				g.setColor(textColor);
				g.drawString("是", left3 + 10, top3 + height3 - (GameData.fontHeight >> 1),
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("否", left3 + width3 - 10, top3 + height3 - (GameData.fontHeight >> 1),
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 13:
				g.setColor(0xFF000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

				g.setColor(0xFFFFFFFF);
				UiDraw.drawText(g, "游戏结束！", GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
				UiDraw.drawText(g, "返回菜单", 0, GameData.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				UiDraw.drawText(g, "退出游戏", GameData.screenWidth, GameData.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 14:
				g.setColor(0xFF000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
				g.setColor(0xFFFFFFFF);

				// The left soft key answers yes and the right soft key answers no, as tick's state
				// 14 handles them.
				g.drawString("是否开启音乐？", GameData.screenWidth >> 1, GameData.screenHeight >> 1,
						Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("是", 0, GameData.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("否", GameData.screenWidth, GameData.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 16:
				g.setColor(0xFF000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

				g.setColor(0xFFFFFFFF);
				UiDraw.drawText(g, "返回菜单", 0, GameData.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				UiDraw.drawText(g, "退出游戏", GameData.screenWidth, GameData.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 17:
				paintMenuBar(g);

				int top4 = (GameData.screenHeight - (GameData.fontHeight * 6)) >> 1;
				int height4 = GameData.fontHeight * 6;
				String prompt4 = "是否读取存档？";
				int width4 = GameData.font.stringWidth(prompt4)
						+ 10;
				int left4 = GameData.screenWidth - width4 >> 1;
				UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage,
						UiDraw.borderEdgeImage, left4, top4, width4, height4,
						0x391511);

				g.setColor(textColor);
				g.drawString("您记录为空", left4 + 10
						, top4 + height4 - GameData.fontHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
				break;
		}
	}

	public final void paintHelp(Graphics g) {
		UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, 0, 0, GameData.screenWidth, GameData.screenHeight, 0x391511);
		g.setFont(GameData.font);

		g.setColor(0xFF01F0F7);
		g.drawString("帮助", GameData.screenWidth >> 1, padding, Graphics.TOP | Graphics.HCENTER);

		// Same page size as in loadHelpLines, so the lines drawn here match pageCount.
		int pageSize = (GameData.screenHeight - (padding << 1) - GameData.fontHeight)
				/ GameData.fontHeight;
		// Draws lines page*pageSize up to but not including (page+1)*pageSize. The last page may
		// be shorter and stops at the array end.
		for (int i = (page * pageSize); i < helpLines.length
				&& i < ((page + 1) * pageSize); i++) {
			g.drawString(helpLines[i], textMargin, padding
					+ ((i - (page * pageSize) + 1) * GameData.fontHeight), Graphics.LEFT
					| Graphics.TOP);
		}

		// The page indicator is one-based, such as 2/3.
		UiDraw.drawNumber(g, (page + 1) + "/" + pageCount, GameData.screenWidth >> 1, GameData.screenHeight - 13, 0, Graphics.HCENTER, Graphics.VCENTER);
	}

	private void paintMenuBar(Graphics g) {
		g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// Lifts all following menu drawing by 38 px; the matching translate at the end restores
		// the origin.
		g.translate(0, -38);
		int entryIndex;

		// entryImage holds six frames side by side, one per menu entry.
		int width = entryImage.getWidth() / 6;
		// Shift binds looser than minus, so this centers one entry frame horizontally.
		int x = GameData.screenWidth - width >> 1;
		int y = GameData.screenHeight + 15 - entryImage.getHeight();
		// The caller's clip is saved here and restored at the end, since this method changes it
		// twice.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Limits the arrows to a 100 by 30 band centered near the bottom edge.
		g.setClip(GameData.screenWidth - 100 >> 1, GameData.screenHeight - 10, 100,
				30);
		// Arrows sit 4 px from the entry frame for 12 draws and 8 px for the next 12, giving a
		// pulsing effect.
		animFrame = (animFrame + 1) % 24;
		int spacing = animFrame < 12 ? 4 : 8;
		g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage
				.getHeight(), Sprite.TRANS_MIRROR, x - arrowImage.getWidth() - spacing, y, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(arrowImage, x + width + spacing, y, Graphics.TOP | Graphics.LEFT);

		// Each opened state (8–12) shows the same frame as the entry it came from, and any other
		// state shows frame 0.
		switch (state) {
			case 2:
				entryIndex = 0;
				break;
			case 3:
				entryIndex = 1;
				break;
			case 8:
				entryIndex = 1;
				break;
			case 4:
				entryIndex = 2;
				break;
			case 9:
				entryIndex = 2;
				break;
			case 5:
				entryIndex = 3;
				break;
			case 10:
				entryIndex = 3;
				break;
			case 6:
				entryIndex = 4;
				break;
			case 11:
				entryIndex = 4;
				break;
			case 7:
				entryIndex = 5;
				break;
			case 12:
				entryIndex = 5;
				break;
			default:
				entryIndex = 0;
		}
		// The clip is one frame wide. Shifting the strip left by entryIndex frame widths shows
		// that frame.
		g.setClip(x, GameData.screenHeight + 15 - entryImage
				.getHeight(), width, entryImage.getHeight());
		// With six 60 px frames, entryIndex 3 draws the strip at x - 180, so columns 180 to 239
		// fall inside the clip.
		g.drawImage(entryImage, x - entryIndex * width, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.translate(0, 38);
	}

	/**
	 * Releases the images and sprite arrays. paintMenuBar needs the images again, so onEnter
	 * must run before drawing another menu state.
	 */
	public final void onExit() {
		// Only references are cleared here; onEnter loads the images again and rebuilds the
		// arrays.
		entryImage = null;
		arrowImage = null;
		titleImage = null;

		xPositions = null;
		yPositions = null;
		frameIndexes = null;
		facingLeft = null;
		speeds = null;
		blinking = null;
	}
}
