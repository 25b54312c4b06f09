/*
 * Runs each frame of the game. update handles input for the dialog, message and banner boxes and
 * for the yes/no soft keys, runs the script, and then lets handleInput tick the active view.
 * paintContent draws the shake, then either the loading screen or the view, curtain, text overlay,
 * pictures, queued panels, flash and transition. setMode swaps the active view among the title,
 * play, shop and menu screens, calls their exit and enter hooks, starts transitions and restarts
 * music. Much of the state is static and shared with GameData and GameUtil: shake, flash,
 * portrait, load progress and the typewriter counter are set elsewhere and used up here frame by
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Top-level screen. It owns the sub-screens, switches between them with setMode, and draws the
 * loading bar, curtain, text boxes, queued panels, flash and transitions every frame.
 */
public final class GameScreen extends InputScreen {

	/**
	 * shakeFrames and flashFrames count down by one per painted frame while positive. portraitSide
	 * 1 draws the portrait at x = screenWidth and 0 at x = 0; other values draw no portrait.
	 * flashColor fills the flash on even counts.
	 */
	public static int shakeFrames, portraitSide, flashFrames, flashColor;
	/**
	 * Only value 1 updates shakeShiftX, so with any other value the horizontal shift keeps its
	 * last value (0 unless an earlier direction-1 shake set it) and the shake is vertical only.
	 */
	public static byte shakeDirection;
	public PlayScreen playScreen;
	public MenuScreen menuScreen;
	public SaveManager saveManager;
	public ScriptEngine scriptEngine;
	public TitleScreen titleScreen;
	/**
	 * Receives draw every frame unless viewHidden is set, and tick from handleInput; setMode
	 * replaces it and keeps the old one in previousView.
	 */
	private Renderable activeView;
	private Renderable previousView;
	public ShopScreen shopScreen;
	public MidiPlayer music;
	public static AnimatedSprite portrait;
	/**
	 * Targets for the curtain edges. drawCurtain moves each current edge one pixel per frame
	 * toward its target, so a 20-pixel change takes 20 frames.
	 */
	public int curtainLeftTarget;
	public int curtainTopTarget;
	public int curtainRightTarget;
	public int curtainBottomTarget;
	/**
	 * When true only the active view is skipped; the curtain, text boxes, panels, flash and
	 * transitions still draw.
	 */
	private boolean viewHidden;
	/**
	 * The open rectangle runs from curtainLeft to curtainRight and from curtainTop to
	 * curtainBottom, and everything outside it is painted black; starting at the full screen
	 * covers nothing.
	 */
	public int curtainLeft;
	public int curtainTop;
	public int curtainRight;
	public int curtainBottom;
	/**
	 * shakeOffset is the vertical offset, moving 2 pixels per frame and turning around at 0;
	 * shakeGoingOut picks its direction, and shakeFlip, toggled whenever the offset drops below 0,
	 * mirrors the horizontal shift.
	 */
	private int shakeOffset;
	private int shakeShiftX;
	private boolean shakeGoingOut;
	private boolean shakeFlip;
	/**
	 * While loadProgress is below 100 only the loading screen is drawn, and it advances one step
	 * per frame until it reaches loadTarget; starting at 100 means no loading screen.
	 */
	public static int loadProgress;
	public static int loadTarget;
	private AnimatedSprite loadSpriteA;
	private AnimatedSprite loadSpriteB;
	/**
	 * Snapshot and tile grid used only by transition type 3; both are dropped when it ends.
	 */
	private Image transitionImage;
	private Rect[][] tiles;
	private static int bottomBarHeight;
	private boolean paused;
	private int previousMode;
	public int mode;
	private boolean transitionActive;
	/**
	 * zoomSize is the square size for transition 0, and spinSweep the sector angle in degrees for
	 * transitions 1 and 100.
	 */
	private int zoomSize;
	private int spinSweep;
	private int transitionType;
	/**
	 * The banner rises scrollSpeed pixels once every scrollPeriod frames, counted by scrollTick.
	 */
	private int scrollSpeed;
	private int scrollTick;
	private int scrollPeriod;
	public AnimatedSprite bannerSprite;
	private int textStart;
	/**
	 * Number of characters drawText reveals on the current page; it grows by one each time the
	 * text is drawn.
	 */
	public static int charsShown;
	/**
	 * Index into GameData.textLines of the first line on the current dialog page; pages advance by
	 * linesPerPage.
	 */
	private int firstLine;
	private static int marginSize;
	private int tileSize;
	/**
	 * Lines per dialog page, normally 3; drawMessage raises it to the whole text while it draws
	 * and then restores 3.
	 */
	private static int linesPerPage;
	public static int textMarginX;
	private GameHost host;

	public GameScreen() {
		scrollSpeed = 1;
		curtainRightTarget = GameData.screenWidth;
		curtainBottomTarget = GameData.screenHeight;
		curtainRight = GameData.screenWidth;
		curtainBottom = GameData.screenHeight;
		shakeFlip = true;
		shakeGoingOut = true;
		tileSize = 24;
		textStart = 0;
		scrollPeriod = 2;
		titleScreen = new TitleScreen(this);
		playScreen = new PlayScreen(this);
		saveManager = new SaveManager(this);
		shopScreen = new ShopScreen(this);
		scriptEngine = new ScriptEngine(this);
		// previousView is still null here, so no onExit runs, and the title screen gets onEnter.
		setMode(1, -1);

		instance = this;
	}

	public final void paintContent(Graphics g) {
		g.setFont(GameData.font);
		// The whole screen is cleared to black before anything else each frame; the loading screen
		// and the banner rely on this background.
		g.setColor(-16777216);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		// With direction 1 the vertical offset runs -2, 0, -2, 0; with any other direction it runs
		// -2, 0, 2, 0, -2. It takes one step per frame until shakeFrames reaches 0.
		if (shakeFrames > 0) {
			shakeFrames--;
			if (shakeGoingOut) {
				shakeOffset -= 2;
				if (shakeOffset < 0) {
					shakeGoingOut = false;
					shakeFlip = !shakeFlip;
				}
			} else {
				shakeOffset += 2;
				if (shakeDirection == 1) {
					if (shakeOffset >= 0) {
						shakeGoingOut = true;
					}
				} else if (shakeOffset > 0) {
					shakeGoingOut = true;
				}
			}
			// For direction 1 the horizontal shift is the offset, negated or not according to
			// shakeFlip and shakeGoingOut, so the screen jumps diagonally: (-2, -2), (0, 0), (2,
			// -2), (0, 0).
			if (shakeDirection == 1) {
				if (shakeFlip) {
					shakeShiftX = (shakeGoingOut ? shakeOffset : -shakeOffset);
				} else {
					shakeShiftX = (shakeGoingOut ? -shakeOffset : shakeOffset);
				}
			}
			// The translation applies to everything drawn after it in this frame, including the
			// loading screen.
			g.translate(shakeShiftX, shakeOffset);
		}

		// During loading the frame ends here. If loadTarget is not above loadProgress nothing
		// advances and the frame stays black. The sprites move with progress: on a 240-pixel
		// screen, 50 gives x = 120.
		if (loadProgress < 100) {
			if (loadProgress < loadTarget) {
				loadProgress++;
				if (loadSpriteA == null) {
					// The loading sprites are created on the first loading frame that advances.
					loadSpriteA = new AnimatedSprite("/rpg/sprite/N00");
					loadSpriteB = new AnimatedSprite("/rpg/sprite/Arm00");
				}
				loadSpriteA.play(7, -1);
				loadSpriteB.play(7, -1);
				loadSpriteA.draw(g, loadProgress * GameData.screenWidth / 100, GameData.screenHeight - 50);
				loadSpriteB.draw(g, loadProgress * GameData.screenWidth / 100, GameData.screenHeight - 50);
				g.setColor(-1);
				UiDraw.drawText(g, "载入中" + loadProgress + "%", GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);

				// Reaching 100 resets loadTarget and frees both sprites; the normal view draws
				// from the next frame.
				if (loadProgress == 100) {
					loadTarget = 0;
					loadSpriteA.releaseData();
					loadSpriteA = null;
					loadSpriteB.releaseData();
					loadSpriteB = null;
				}
			}
			return;
		}

		// Draw order is the view, the curtain, then at most one text overlay, chosen in the
		// priority dialog, choice, message, banner.
		if (!viewHidden) {
			activeView.draw(g);
		}
		drawCurtain(g);
		if (GameData.dialogShowing) {
			// The dialog box spans the bottom bottomBarHeight pixels. Text starts marginSize below
			// its top, and the portrait is drawn at the box top.
			int boxTop = GameData.screenHeight - bottomBarHeight;
			UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, 0, boxTop, GameData.screenWidth, bottomBarHeight,
					3740945);
			drawText(g, textMarginX, boxTop + marginSize);
			if (portrait != null) {
				if (portraitSide == 1) {
					portrait.draw(g, GameData.screenWidth, GameData.screenHeight - bottomBarHeight);
				} else if (portraitSide == 0) {
					portrait.draw(g, 0, GameData.screenHeight - bottomBarHeight);
				}
			}
		} else if (GameData.choiceShowing) {
			// The choice box holds the prompt text and the two soft-key labels in its bottom
			// corners, inset by textMarginX and marginSize.
			UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, 0, GameData.screenHeight - 60, GameData.screenWidth, bottomBarHeight, 3740945);
			drawText(g, textMarginX, GameData.screenHeight - bottomBarHeight + marginSize);
			UiDraw.drawText(g, GameData.leftChoiceLabel, textMarginX, GameData.screenHeight - marginSize, Graphics.BOTTOM | Graphics.LEFT);
			UiDraw.drawText(g, GameData.rightChoiceLabel, GameData.screenWidth - textMarginX, GameData.screenHeight - marginSize, Graphics.RIGHT | Graphics.BOTTOM);
		} else if (GameData.messageShowing) {
			drawMessage(g);
		} else if (GameData.bannerShowing) {
			// The banner blanks the screen again, which hides the view and curtain beneath it.
			g.setColor(-16777216);
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			drawBanner(g);
		}

		// GameData.pictures are rendered over the title screen only while the play world's
		// needsReload flag is set.
		if (activeView instanceof TitleScreen) {
			if (playScreen.world.needsReload) {
				for (int i = 0; i < GameData.pictures.size(); i++) {
					Widget entity = (Widget) GameData.pictures.elementAt(i);
					entity.render(g, 0, 0);
				}
			}
		}

		// When no panel is showing, any queued panel is shown. A shown panel stays up until
		// GameData.panelDuration milliseconds have passed since GameData.panelShownAt.
		if (!GameData.panelShowing) {
			if (GameData.panelQueue.size() > 0) {
				showNextPanel();
			}
		} else {
			if (System.currentTimeMillis() - GameData.panelShownAt > GameData.panelDuration) {
				showNextPanel();
			} else {
				GameData.currentPanel.paint(g);
			}
		}

		// The flash alternates each frame, with flashColor on even counts and white on odd ones,
		// so a count of 4 gives colour, white, colour, white.
		if (flashFrames > 0) {
			if (flashFrames % 2 == 0) {
				g.setColor(flashColor);
			}
			else {
				g.setColor(-1);
			}
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			flashFrames--;
		}
		// Transitions draw last, over every other layer.
		if (transitionActive)
			drawTransition(g);
	}

	/**
	 * Steps each curtain edge one pixel toward its target, then fills the bands outside the open
	 * rectangle in black: full-width top and bottom bands, then left and right bands between them.
	 * Each fill is skipped when its size is zero or less.
	 */
	private void drawCurtain(Graphics g) {
		if (curtainLeft < curtainLeftTarget) {
			curtainLeft++;
		} else if (curtainLeft > curtainLeftTarget) {
			curtainLeft--;
		}
		if (curtainRight > curtainRightTarget) {
			curtainRight--;
		} else if (curtainRight < curtainRightTarget) {
			curtainRight++;
		}
		if (curtainTop < curtainTopTarget) {
			curtainTop++;
		} else if (curtainTop > curtainTopTarget) {
			curtainTop--;
		}
		if (curtainBottom > curtainBottomTarget) {
			curtainBottom--;
		} else if (curtainBottom < curtainBottomTarget) {
			curtainBottom++;
		}
		g.setColor(-16777216);
		if (curtainTop > 0) {
			g.fillRect(0, 0, GameData.screenWidth, curtainTop);
		}
		if (GameData.screenHeight - curtainBottom > 0) {
			g.fillRect(0, curtainBottom, GameData.screenWidth, GameData.screenHeight - curtainBottom);
		}
		if (curtainBottom - curtainTop > 0) {
			g.fillRect(0, curtainTop, curtainLeft, curtainBottom - curtainTop);
		}
		if ((curtainBottom - curtainTop > 0) && (GameData.screenWidth - curtainRight > 0)) {
			g.fillRect(curtainRight, curtainTop, GameData.screenWidth - curtainRight, curtainBottom - curtainTop);
		}
	}

	/**
	 * Shows and dequeues the first TextPanel and stamps its start time. With an empty queue it
	 * clears GameData.panelShowing, so no panel is treated as active.
	 */
	public static void showNextPanel() {
		TextPanel item;
		if (GameData.panelQueue.size() != 0) {
			GameData.panelShowing = true;
			item = (TextPanel) GameData.panelQueue.elementAt(0);
			item.show();
			GameData.panelQueue.removeElement(item);
			// paintContent compares this timestamp against GameData.panelDuration to decide when
			// to advance.
			GameData.panelShownAt = System.currentTimeMillis();
		} else {
			GameData.panelShowing = false;
		}
	}

	/**
	 * Records the previous mode and view for returnToPreviousMode. A mode not listed keeps the current view,
	 * but that view still receives onExit and then onEnter.
	 */
	public final void setMode(int mode, int transitionType) {
		// The previous mode and view are recorded on every call, even when the mode is unchanged,
		// and returnToPreviousMode then returns to that same mode.
		previousMode = this.mode;
		previousView = activeView;
		this.mode = mode;
		boolean invokePreviousExit = true;
		boolean invokeCurrentEnter = true;
		boolean restartMusic = true;
		// Modes 1, 2, 5 and 6 each pick a view; any other mode leaves activeView as it was.
		switch (mode) {
		case 1:
			activeView = titleScreen;
			break;
		case 2:
			activeView = playScreen;
			// Re-entering mode 2 from the play screen itself resets its state to 0 and skips both
			// hooks.
			if (previousView.equals(playScreen)) {
				playScreen.state = 0;
			}
			if (previousView.equals(playScreen)) {
				invokePreviousExit = false;
				invokeCurrentEnter = false;
			}
			break;
		// Modes 5 and 6 open over the previous view: it gets no onExit, and the music keeps
		// playing.
		case 5:
			activeView = shopScreen;
			invokeCurrentEnter = true;
			restartMusic = false;
			invokePreviousExit = false;
			break;
		case 6:
			activeView = menuScreen;
			restartMusic = false;
			invokePreviousExit = false;
			break;
		}

		// The old view's onExit runs before the new view's onEnter.
		if ((previousView != null) && (invokePreviousExit)) {
			previousView.onExit();
		}
		if ((activeView != null) && (invokeCurrentEnter)) {
			activeView.onEnter();
		}
		// A transitionType of -1 starts no transition. Types 0, 1 and 100 only reset their
		// counter, while type 3 also builds its tiles and snapshot.
		if (transitionType != -1) {
			this.transitionType = transitionType;
			switch (transitionType) {
			case 0:
				zoomSize = 40;
				break;
			case 1:
				spinSweep = 72;
				break;
			case 100:
				spinSweep = 0;
				break;
			case 3:
				// Type 3 cuts the screen into tileSize squares: 240 by 320 with 24-pixel tiles
				// gives 10 by 13, and any remainder at the right or bottom is outside the grid.
				// Each tile's width and height hold its random per-frame drift, from -5 to 4
				// pixels.
				tiles = new Rect[GameData.screenWidth / tileSize][GameData.screenHeight / tileSize];
				for (int m = 0; m < tiles.length; m++) {
					for (int n = 0; n < tiles[m].length; n++) {
						tiles[m][n] = new Rect();
						tiles[m][n].x = (tileSize * m);
						tiles[m][n].y = (tileSize * n);
						tiles[m][n].width = (GameUtil.nextPositiveInt() % 10 - 5);
						tiles[m][n].height = (GameUtil.nextPositiveInt() % 10 - 5);
					}
				}
				// The snapshot comes from a full paintContent pass with the new view already
				// active, made before this call sets transitionActive. That pass also moves
				// per-frame counters such as shake, flash and charsShown forward one step.
				transitionImage = Image.createImage(GameData.screenWidth, GameData.screenHeight);
				paintContent(transitionImage.getGraphics());
			}
			transitionActive = true;
		}

		// While the music is on, every mode change except 5 and 6 restarts it.
		if (restartMusic && GameData.musicOn) {
			playMusic();
		}
		GameScreen.clearPressed();
	}

	/**
	 * Returns to the previous mode without a transition, whatever the key.
	 */
	public final void returnToPreviousMode(int key) {
		// setMode records the mode being left, so two calls in a row switch back and forth between
		// the same two modes.
		setMode(previousMode, -1);
	}
	
	public final void stopMusic() {
		// Clearing musicOn also keeps setMode from restarting the music on later mode changes.
		GameData.musicOn = false;
		if (music != null) {
			music.stop();
			music.close();
			music = null;
		}
	}
	
	public final void pressKey(int key) {
		super.pressKey(key);
	}
	
	public final void playMusic() {
		// Any current player is stopped and closed first, so each call starts a fresh MidiPlayer
		// from the beginning rather than adding a second one.
		GameData.musicOn = true;
		if (music != null) {
			music.stop();
			music.close();
			music = null;
		}
		music = new MidiPlayer("1");
		if (music != null) {
			music.play();
		}
	}
	
	private void drawTransition(Graphics g) {
		switch (transitionType) {
		// Transition 1 opens from black. Five sectors of a 640-pixel circle centred on the screen,
		// 72 degrees apart and each ending at 162 + 72k degrees, shrink by 3 degrees per frame
		// from 72. That takes 24 frames, and the frame after ends it.
		case 1:
			if (spinSweep > 0) {
				spinSweep -= 3;
			} else {
				transitionActive = false;
			}
			g.setColor(-16777216);
			int left = GameData.screenWidth - 640 >> 1;
			int top = GameData.screenHeight - 640 >> 1;
			for (int sector = 0; sector < 5; sector++) {
				g.fillArc(left, top, 640, 640, 162 - spinSweep + sector * 72, spinSweep);
			}
			break;
		// Transition 100 closes to black. The sectors start at 90 + 72k degrees and grow 3 degrees
		// per frame until the five 72-degree sectors meet and cover the circle.
		case 100:
			if (spinSweep < 72) {
				spinSweep += 3;
			} else {
				transitionActive = false;
			}
			g.setColor(-16777216);
			left = GameData.screenWidth - 640 >> 1;
			top = GameData.screenHeight - 640 >> 1;
			for (int sector = 0; sector < 5; sector++) {
				g.fillArc(left, top, 640, 640, 90 + sector * 72, spinSweep);
			}
			break;
		// Transition 0 shows a 40-pixel grid of black squares, centred in their cells and
		// shrinking by 2 per frame. At a zoomSize of 30 each square is inset 5 pixels, and from 40
		// the transition takes 20 frames.
		case 0:
			if (zoomSize > 0) {
				zoomSize -= 2;
			} else {
				transitionActive = false;
			}
			g.setColor(-16777216);
			for (int x = 0; x < GameData.screenWidth / 40 + 1; x++) {
				for (int y = 0; y < GameData.screenHeight / 40 + 1; y++) {
					g.fillRect(x * 40 + (40 - zoomSize >> 1), y * 40 + (40 - zoomSize >> 1), zoomSize, zoomSize);
				}
			}
			break;
		case 3:
			// Each tile is clipped to its moved square and draws its own part of the snapshot. It
			// then drifts by its width and height, and its height grows by 1 each frame, so the
			// tiles fall faster and faster.
			int minTop = Integer.MAX_VALUE;
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[i].length; j++) {
					Rect rect = tiles[i][j];
					g.setClip(rect.x, rect.y, tileSize, tileSize);
					// Subtracting the tile's grid origin keeps its own part of the image under the
					// moved clip.
					g.drawImage(transitionImage, tiles[i][j].x - tileSize * i, tiles[i][j].y - tileSize * j, Graphics.TOP | Graphics.LEFT);
					rect.x += rect.width;
					rect.y += rect.height;
					rect.height += 1;
					minTop = Math.min(rect.y, minTop);
				}
			}
			// The transition ends only once every tile's top is below the screen; the snapshot and
			// tiles are then freed.
			if (minTop > GameData.screenHeight) {
				transitionActive = false;
				transitionImage = null;
				for (int i2 = 0; i2 < tiles.length; i2++) {
					for (int j2 = 0; j2 < tiles[i2].length; j2++) {
						tiles[i2][j2] = null;
					}
				}
			}
			break;
		}
	}

	private void drawMessage(Graphics g) {
		// The box fits every textLines line, every option and one spare line.
		int boxHeight = (GameData.textLines.length + GameData.messageOptions.length + 1) * GameData.fontHeight;
		// With 2 text lines, 3 options and a 16-pixel font the box is (2 + 3 + 1) * 16 = 96 pixels
		// high, centred vertically, starting one eighth of the way across and three quarters wide.
		UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, GameData.screenWidth >> 3, GameData.screenHeight - boxHeight >> 1, (GameData.screenWidth >> 2) * 3, boxHeight, 3740945);
		// linesPerPage is raised so drawText shows the whole message as one page, then put back to
		// its default of 3.
		linesPerPage = GameData.textLines.length;
		drawText(g, (GameData.screenWidth >> 3) + textMarginX, (GameData.screenHeight - boxHeight >> 1) + marginSize);
		linesPerPage = 3;
		for (int option = 0; option < GameData.messageOptions.length; option++) {
			// The highlighted option is read from the global Stat named by EVENT_KEYS[2], the same
			// value update moves with the up and down keys. It is drawn in red and the others in
			// white.
			int selected = GameUtil.findGlobal(EventTypes.EVENT_KEYS[2]).getValue();
			if (selected == option) {
				g.setColor(-65536);
			} else {
				g.setColor(-1);
			}
			UiDraw.drawText(g, GameData.messageOptions[option], GameData.screenWidth >> 2, (GameData.screenHeight - boxHeight >> 1)
					+ GameData.fontHeight / 2 + (GameData.textLines.length + option) * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Lines start at y = bannerY and x = bannerX, and only lines whose top is strictly on
	 * screen are drawn. The scroll ends once the last line passes the top.
	 */
	private void drawBanner(Graphics g) {
		g.setColor(-1);
		for (int line = 0; line < GameData.textLines.length; line++) {
			if (GameData.bannerY + line * g.getFont().getHeight() > 0 && GameData.bannerY + line * g.getFont().getHeight() < GameData.screenHeight) {
				UiDraw.drawText(g, GameData.textLines[line], GameData.bannerX, GameData.bannerY + line * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		if (bannerSprite != null) {
			bannerSprite.play(0, -1);
			bannerSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
		}
		// With scrollPeriod 2 the banner rises scrollSpeed pixels every second frame; update sets
		// scrollSpeed to 2 on each update while the banner shows and the right soft key is not
		// pressed.
		scrollTick = (scrollTick + 1) % scrollPeriod;
		if (scrollTick == 0) {
			GameData.bannerY -= scrollSpeed;
		}
		if (GameData.bannerY + GameData.textLines.length * g.getFont().getHeight() < 0) {
			hideBanner();
		}
		g.setColor(-1);
		UiDraw.drawText(g, "跳过", GameData.screenWidth, GameData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	private void hideBanner() {
		GameData.bannerShowing = false;
		if (bannerSprite != null) {
			bannerSprite.releaseData();
			bannerSprite = null;
		}
	}
	
	/**
	 * Typewriter text: each call reveals one more character of the page from firstLine. colorOffsets
	 * holds ascending character positions in the whole text where the colour switches to the
	 * matching textColors entry.
	 */
	private void drawText(Graphics g, int x, int y) {
		// charsShown grows by one per call, so the page types out one character per frame; update
		// resets it to 0 on each page turn.
		charsShown++;
		g.setColor(-1);
		int chX = x;
		int chY = y;
		int lineHeight = g.getFont().getHeight();
		int drawnPos = 0;
		int drawnCount = 0;
		// drawnPos starts at the number of characters before the page, because colorOffsets count
		// from the start of the whole text.
		for (int line = 0; line < firstLine; line++) {
			drawnPos += GameData.textLines[line].length();
		}
		// The starting colour is the one in force at drawnPos, and past the last offset the last
		// colour applies; at least one offset is needed. With offsets {0, 5}, position 3 uses
		// textColors[0] and position 8 uses textColors[1].
		if (drawnPos <= GameData.colorOffsets[GameData.colorOffsets.length - 1]) {
			for (int k = 0; k < GameData.colorOffsets.length; k++) {
				if (drawnPos < GameData.colorOffsets[k]) {
					g.setColor(GameData.textColors[k - 1]);
					break;
				}
			}
		} else
			g.setColor(GameData.textColors[GameData.colorOffsets.length - 1]);
		for (int line = firstLine; (line < GameData.textLines.length) && (line < firstLine + linesPerPage); line++) {
			for (int ci = 0; ci < GameData.textLines[line].length(); ci++) {
				// A switch also happens exactly at each offset, so the colour can change in the
				// middle of a line.
				for (int k = 0; k < GameData.colorOffsets.length; k++) {
					if (drawnPos == GameData.colorOffsets[k]){
						g.setColor(GameData.textColors[k]);
						break;
					}
				}
				char ch = GameData.textLines[line].charAt(ci);
				g.drawChar(ch, chX, chY, Graphics.TOP | Graphics.LEFT);
				chX += g.getFont().charWidth(ch);
				drawnPos++;
				drawnCount++;
				// Drawing stops after charsShown characters; a larger charsShown draws the whole
				// page.
				if (drawnCount == charsShown) {
					return;
				}
			}
			chX = x;
			chY += lineHeight;
		}
	}
		
	public final void update() {
		// While onHide has paused the screen nothing is updated or ticked, but paintContent keeps
		// drawing.
		if (paused) {
			return;
		}
		// The dialog, message and banner take all input, and the script does not run meanwhile;
		// pressed keys are cleared before handleInput runs.
		if (GameData.dialogShowing || GameData.messageShowing || GameData.bannerShowing) {
			if (GameData.dialogShowing) {
				if (GameData.isFireKey()) {					
					// The first confirm reveals at least firstLine and the next line. Later
					// confirms either turn the page or, at the end, close the panel and free the
					// portrait.
					int count = GameData.textLines[firstLine].length();
					if (GameData.textLines.length > firstLine + 1) {
						count += GameData.textLines[firstLine + 1].length();
					}
					// Lines of 10 and 8 characters with charsShown at 5 jump straight to 18. With
					// 5 lines and 3 per page, the next confirm turns to firstLine 3, and the one
					// after that closes the dialog because 3 + 3 >= 5.
					if (charsShown < count) {
						charsShown = count;
					} else if (firstLine + linesPerPage >= GameData.textLines.length) {
						firstLine = 0;
						if (portrait != null) {
							portrait.releaseData();
							portrait = null;
						}
						GameData.dialogShowing = false;
					} else {
						charsShown = 0;
						firstLine += linesPerPage;
					}
				}
			}
			else if (GameData.bannerShowing) {
				// The right soft key skips the banner; otherwise scrollSpeed is set to 2 on this
				// update, whatever key is pressed.
				if (GameData.isRightSoftKey())
					hideBanner();
				else {
					scrollSpeed = 2;
				}
			} else if (GameData.messageShowing) {
				Stat selected = GameUtil.findGlobal(EventTypes.EVENT_KEYS[2]);
				if (GameData.isUpKey()) {
					// Adding the option count before the modulo keeps the index non-negative: with
					// 3 options, up from 0 gives (0 + 3 - 1) % 3 = 2, and down from 2 gives 0.
					selected.setValue((selected.getValue() + GameData.messageOptions.length - 1) % GameData.messageOptions.length);
				} else if (GameData.isDownKey()) {
					selected.setValue((selected.getValue() + GameData.messageOptions.length + 1) % GameData.messageOptions.length);
				} else if (GameData.isFireKey()) {
					GameData.messageShowing = false;
					// Answers script op 19 with the chosen line, counted from 1.
					GameData.choiceResult = selected.getValue() + 1;
				}
			}
			clearPressed();
		}
		else {
			// The yes/no prompt (script ops 17/19) is answered by the soft keys: left 1, right 2.
			if (GameData.choiceShowing && (GameData.isLeftSoftKey() || GameData.isRightSoftKey())) {
				GameData.choiceResult = GameData.isLeftSoftKey() ? 1 : 2;
				clearPressed();
			}
			// The script runs unless a modal panel is showing.
			if (!GameData.panelShowing || !GameData.currentPanel.modal)
				scriptEngine.runAll();
		}
		// handleInput runs in both branches, after the keys above have been handled.
		handleInput();
	}
	
	/**
	 * Nothing is ticked during loading or a transition. A modal panel consumes input until the
	 * fire key or the left soft key shows the next one.
	 */
	public final void handleInput() {
		if (loadProgress >= 100 && !transitionActive) {
			if (GameData.panelShowing && GameData.currentPanel.modal) {
				if (GameData.isFireKey() || GameData.isAcceptKey()) {
					showNextPanel();
					clearPressed();
				}
				return;
			}
			if (!transitionActive)
				activeView.tick();
		}
	}
	
	public final void quit() {
		host.stopLoop();
	}

	public final void setHost(GameHost host) {
		this.host = host;
	}
	
	public final void repaintNow() {
		host.repaint();
		host.serviceRepaints();
	}
	
	public final void onHide() {
		paused = true;
	}

	public final void onShow() {
		paused = false;
	}
	
	public final void setViewHidden(boolean hidden)
	{
		viewHidden = hidden;
	}

	static {
		shakeFrames = 0;
		portraitSide = 0;
		flashFrames = 0;
		loadProgress = 100;
		marginSize = 5;
		linesPerPage = 3;
		textMarginX = 25;
		// Computed once at class load from GameData.fontHeight, so that must be set first; a
		// fontHeight of 16 gives 16 * 3 + 10 = 58.
		bottomBarHeight = GameData.fontHeight * linesPerPage + (marginSize << 1);
	}
	
	/**
	 * Assigned at the end of the constructor, after setMode has already run, so it refers to the
	 * most recently constructed screen.
	 */
	public static GameScreen instance;
}
