package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AnimatedSprite;
import unnamed.AnimatedTile;
import unnamed.Character;
import unnamed.Effect;
import unnamed.ExitZone;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.PlayScreen;
import unnamed.GameUtil;
import unnamed.Hero;
import unnamed.TileMap;

/** Walking, exits, map events and what the map draws: a new game in the tutorial village (Map01). */
public class WorldTest {
	static PlayScreen play;
	static Hero hero;

	@BeforeClass
	public static void newGame() {
		Phone.toMainMenu();
		Phone.newGame();
		play = GameScreen.instance.playScreen;
		hero = GameData.hero;
		ready();
	}

	/** Waits until the map is loaded, no transition or blocking notice runs, and the hero stands free. */
	static void ready() {
		Phone.waitFor("the hero free", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.loadProgress >= 100 && !(GameData.panelShowing && GameData.currentPanel.modal)
						&& !Phone.transition() && GameData.scriptsIdle && hero.isStationary();
			}
		});
	}

	static void place(int col, int row) {
		ready();
		hero.setPosition(col * 16 + 8, row * 16 + 8);
		play.world.needsCenter = true;
		Phone.frames(2);
	}

	static boolean on(String map) {
		return GameScreen.loadProgress >= 100 && (map + ".map").equals(Phone.field(play.world, "mapName"));
	}

	/** Holds the key until the hero reaches the tile, and on: a blocked hero stays there. */
	static void walk(int key, final int col, final int row) {
		Phone.canvas.keyPressed(key);
		Phone.waitFor("the hero at " + col + "," + row, new Phone.Condition() {
			public boolean holds() {
				return hero.posX / 16 == col && hero.posY / 16 == row;
			}
		});
		Phone.frames(12);
		int x = hero.posX, y = hero.posY;
		Phone.frames(4);
		Phone.canvas.keyReleased(key);
		assertEquals(x, hero.posX);
		assertEquals(y, hero.posY);
		assertEquals(col, hero.posX / 16);
		assertEquals(row, hero.posY / 16);
		assertEquals("the camera centres the hero within the map", Math.min(Math.max(hero.posX - 120, 0), 80),
				play.world.cameraX);
		assertEquals(Math.min(Math.max(hero.posY - 160, 0), 80), play.world.cameraY);
	}

	@Test
	public void theHeroWalksTheCameraFollowsWallsAndActorsBlock() {
		place(4, 4);
		walk('6', 7, 4); // the chief stands on (8,4)
		walk(Phone.LEFT, 1, 4); // column 0 is wall
		walk('8', 1, 23);
		walk(Phone.UP, 1, 1);
		int[] keys = { Phone.RIGHT, '4', '2', Phone.DOWN };
		for (int i = 0; i < 4; i++) {
			Phone.press(keys[i]);
			assertEquals("faces as the key says", 3 - i, hero.getDirection());
		}
	}

	@Test
	public void blockedMovesFollowTheMapAndTheActors() {
		TileMap map = play.world;
		Character chief = map.entities.findById(1);
		assertFalse("a wall", map.canOccupy(hero, 0, 5));
		assertFalse("water", map.canOccupy(hero, 13, 4));
		assertFalse("the chest", map.canOccupy(hero, 6, 7));
		assertFalse("off the map", map.canOccupy(hero, 20, 5));
		assertFalse("an actor", map.canOccupy(hero, chief.tileX, chief.tileY));
		assertTrue("the actor's own tile", map.canOccupy(chief, chief.tileX, chief.tileY));
		chief.setActive(false);
		assertTrue("an inactive actor blocks nothing", map.canOccupy(hero, chief.tileX, chief.tileY));
		chief.setActive(true);
		assertFalse("lunges stop at row 0", map.isPassable(5, 0));
		// blocked ahead left of the tile's middle, the hero slides round the chest on its left
		place(6, 6);
		hero.posX -= 4;
		Phone.canvas.keyPressed('8');
		Phone.waitFor("the hero past the chest", new Phone.Condition() {
			public boolean holds() {
				return hero.tileX == 5 && hero.tileY == 8;
			}
		});
		Phone.canvas.keyReleased('8');
	}

	@Test
	public void exitsLeadToTheNextMap() {
		assertEquals("the tutorial", 2, play.state);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("the exit prompt", 3, play.state);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("no closes it", 2, play.state);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("Map08", new Phone.Condition() {
			public boolean holds() {
				return on("Map08");
			}
		});
		assertEquals(0, play.state);
		assertEquals(3 * 16 + 8, hero.posX);
		assertEquals(20 * 16 + 8, hero.posY);
		place(17, 20);
		exitRightTo("Map01");
		assertEquals("Map01's hero record places him", 4 * 16 + 8, hero.posX);
		assertEquals(4 * 16 + 8, hero.posY);

		// Map01's exit led to a map smaller than the screen (the tests' Small, 10 x 8 tiles)
		ExitZone exit = ((ExitZone[]) Phone.field(play.world, "exits"))[0];
		exit.targetMap = "Small";
		exit.targetX = exit.targetY = 2;
		place(exit.x - 1, exit.y);
		exitRightTo("Small");
		assertEquals("the camera stays at the map's corner", 0, play.world.cameraX);
		assertEquals(0, play.world.cameraY);
		place(2, 2);
		exitRightTo("Map01");
	}

	/** Holds right into the exit beside the hero until the map it leads to is loaded. */
	static void exitRightTo(final String map) {
		Phone.canvas.keyPressed(Phone.RIGHT);
		Phone.waitFor(map + " through the exit", new Phone.Condition() {
			public boolean holds() {
				return on(map);
			}
		});
		Phone.canvas.keyReleased(Phone.RIGHT);
	}

	@Test
	public void spritePartsDrawWhereTheFramePlacesThem() {
		// the tests' Shapes: a line part at (20,30), 10 px to the right, and a triangle outline
		// part at (50,60) with corners 10 px right and 10 px down of it
		int[] rgb = new int[100 * 100];
		Image image = Image.createImage(100, 100);
		new AnimatedSprite("/rpg/sprite/Shapes").draw(image.getGraphics(), 0, 0);
		image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
		assertEquals("the line", 0xffff0000, rgb[30 * 100 + 25]);
		assertEquals("the triangle's first edge", 0xff00ff00, rgb[60 * 100 + 55]);
		assertEquals("its closing edge", 0xff00ff00, rgb[65 * 100 + 50]);
	}

	@Test
	public void entryStepOnAndExamineEventsStartTheirScripts() {
		assertEquals("the entry event's script (its dialog closed at the start)", 1,
				GameUtil.findGlobal("intro").getValue());
		place(4, 11);
		Phone.canvas.keyPressed(Phone.DOWN);
		Phone.waitFor("the sign's notice", new Phone.Condition() {
			public boolean holds() {
				return GameData.panelShowing && "前方有怪物出没，小心！".equals(GameData.currentPanel.lines[0]);
			}
		});
		Phone.canvas.keyReleased(Phone.DOWN);
		place(6, 6);
		Phone.press(Phone.DOWN); // faces the chest on (6,7)
		Phone.press(Phone.FIRE);
		Phone.waitFor("the chest's potions", new Phone.Condition() {
			public boolean holds() {
				return GameData.consumables[0].getAmount() == 2;
			}
		});
	}

	/** The colour at a map pixel in a frame of the play screen drawn as the game draws it. */
	static int pixel(final int x, final int y) {
		final int[] rgb = new int[1];
		Phone.serially(new Runnable() {
			public void run() {
				Image image = Image.createImage(240, 320);
				play.draw(image.getGraphics());
				image.getRGB(rgb, 0, 1, x - play.world.cameraX, y - play.world.cameraY, 1, 1);
			}
		});
		return rgb[0];
	}

	static void weather(final int type, final int level, final int speed) {
		Phone.serially(new Runnable() {
			public void run() {
				play.initEffect(type, level, speed);
			}
		});
	}

	@Test
	public void sceneryDriftingImagesAndWeatherAnimate() {
		final AnimatedTile cloud = ((AnimatedTile[]) Phone.field(play.world, "animations"))[0];
		final int x = cloud.scrollX;
		Phone.waitFor("the cloud drifts", new Phone.Condition() {
			public boolean holds() {
				return cloud.scrollX != x;
			}
		});
		final Effect grass = (Effect) play.world.collidables.elementAt(0);
		place(10, 4);
		Phone.canvas.keyPressed(Phone.RIGHT);
		Phone.waitFor("the grass stirs", new Phone.Condition() {
			public boolean holds() {
				return grass.playingOnce;
			}
		});
		Phone.canvas.keyReleased(Phone.RIGHT);
		final Effect pot = (Effect) play.world.interactables.elementAt(0);
		place(12, 6);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pot breaks", new Phone.Condition() {
			public boolean holds() {
				return pot.playingOnce;
			}
		});
		assertEquals("the chest's picture", 0xff785028, pixel(6 * 16 + 8, 7 * 16 + 12));

		// weather as script op 50 turns it on: snow drifts down, rain splashes at new places
		weather(2, 1, 1);
		int[] snowY = (int[]) ((int[]) Phone.field(play, "snowY")).clone();
		assertEquals(64, snowY.length);
		Phone.frames(2);
		assertFalse(Arrays.equals(snowY, (int[]) Phone.field(play, "snowY")));
		weather(1, 2, 2);
		int[] dropX = (int[]) ((int[]) Phone.field(play, "dropX")).clone();
		assertEquals(20, dropX.length);
		Phone.frames(6);
		assertFalse(Arrays.equals(dropX, (int[]) Phone.field(play, "dropX")));
		weather(0, 0, 0);
		final int x2 = cloud.scrollX;
		Phone.waitFor("frames still drawn", new Phone.Condition() {
			public boolean holds() {
				return cloud.scrollX != x2;
			}
		});
	}
}
