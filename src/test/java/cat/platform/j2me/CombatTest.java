/*
 * Drives the running game through the Phone helper to test combat on Map08. The first setup boots
 * to the main menu, closes the intro and leaves the tutorial. Later setups, when play is still on,
 * only refill the hero's HP and reset the archer. Each test then writes the hero's stats or a
 * foe's def fields directly. ready() gates every input, foe() restores a foe from its def, and
 * strike() presses FIRE beside a foe until one hit lands.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.ArrowTower;
import unnamed.Character;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.PlayScreen;
import unnamed.Hero;
import unnamed.HudPanel;
import unnamed.Npc;
import unnamed.Shooter;
import unnamed.StatBlock;
import unnamed.TreasurePickup;

/** Fights on Map08, the field after the tutorial: a slime (Npc), an archer (Shooter), an arrow tower. */
public class CombatTest {
	/**
	 * Set only on the full route through setup and reused afterwards, because static fields
	 * outlive each test method. Every helper reads them.
	 */
	static PlayScreen play;
	static Hero hero;

	/** A new game from the main menu, the intro closed, the tutorial left by its exit; again after a death. */
	@Before
	public void inTheField() {
		if (Phone.canvas == null) {
			Phone.toMainMenu();
		}
		// Play state 1 is game over (see the death test). FIRE leaves it so that setup can start a
		// new game.
		if (GameScreen.instance.mode == 2 && play.state == 1) {
			Phone.press(Phone.FIRE); // a hero fallen in an earlier test
		}
		// Play is still on, so a quick reset is enough. Reloading the archer clears the held flag
		// that the no-drop test sets on it.
		if (GameScreen.instance.mode == 2) {
			hero.hp = hero.stat(1);
			ready();
			foe(Shooter.class);
			return;
		}
		Phone.waitFor("the main menu", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.titleScreen.state == 2 && !transition();
			}
		});
		// FIRE on the main menu starts the game; the intro dialog then opens.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the intro dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData.dialogShowing;
			}
		});
		// Each FIRE turns one dialog page, until none is left.
		while (GameData.dialogShowing) {
			Phone.press(Phone.FIRE);
		}
		play = GameScreen.instance.playScreen;
		hero = GameData.hero;
		ready();
		// Right then left soft key leave the tutorial by its exit; the wait below holds until
		// Map08 is loaded and play is in state 0.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("Map08", new Phone.Condition() {
			public boolean holds() {
				return play.state == 0 && "Map08.map".equals(Phone.field(play.world, "mapName"));
			}
		});
		ready();
	}

	/**
	 * Blocks until loading reaches 100, no modal panel shows, no transition runs, scripts are idle
	 * and the hero stands still. A non-modal panel does not block.
	 */
	static void ready() {
		Phone.waitFor("the hero free", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.loadProgress >= 100 && !(GameData.panelShowing && GameData.currentPanel.modal)
						&& !transition() && GameData.scriptsIdle && hero.isStationary();
			}
		});
	}

	/**
	 * Reads the flag by field name and unboxes it, so the field must hold a Boolean.
	 */
	static boolean transition() {
		return ((Boolean) Phone.field(GameScreen.instance, "transitionActive")).booleanValue();
	}

	/** The map's foe of that kind, as its def made it and alive again. */
	static Npc foe(Class kind) {
		Character c = play.world.entities.head;
		while (c.getClass() != kind) {
			c = c.next;
		}
		Npc foe = (Npc) c;
		foe.info = GameData.loadEnemy(foe.info.id);
		foe.hp = foe.stat(1);
		foe.setVisible(true);
		foe.held = false;
		return foe;
	}

	/**
	 * Tests write into this array to set the hero's attack, critical chance and bonus.
	 */
	static int[] heroStats() {
		return ((StatBlock) Phone.field(hero, "stats")).stats;
	}

	/**
	 * Stands the hero beside the foe and swings once with 5, until a swing lands. The other foes stand
	 * aside meanwhile, as the hero turns to the first foe in reach.
	 */
	static void strike(final Npc foe) {
		// The starting HP is how a landed hit is told from a miss.
		final int hp = foe.hp;
		// Only side-3 entities are switched, and only the target stays active. The closing loop
		// turns every side-3 entity back on, including any that were inactive before.
		for (Character c = play.world.entities.head; c != null; c = c.next) {
			if (c.side == 3) {
				c.setActive(c == foe);
			}
		}
		// (dx, dy) pairs for the tiles above, left of, right of and below the foe. The first free
		// one is taken.
		int[] side = { 0, -1, 0, 1, -1, 0, 1, 0 };
		// At most 20 swings. The loop ends as soon as the foe's HP changes. If all 20 miss,
		// nothing fails here; the caller's assertion catches it.
		for (int n = 0; n < 20 && foe.hp == hp; n++) {
			ready();
			for (int i = 0; i < 8; i += 2) {
				if (play.world.canOccupy(hero, foe.tileX + side[i], foe.tileY + side[i + 1])) {
					// tile * 16 + 8 is the pixel centre of a tile; tile 3, for example, gives 56.
					hero.setPosition((foe.tileX + side[i]) * 16 + 8, (foe.tileY + side[i + 1]) * 16 + 8);
					break;
				}
			}
			// FIRE is held until the swing starts (state 1), then released. Waiting for the swing
			// to end keeps the next swing from starting mid-animation.
			Phone.canvas.keyPressed(Phone.FIRE);
			Phone.waitFor("a swing", new Phone.Condition() {
				public boolean holds() {
					return hero.state == 1;
				}
			});
			Phone.canvas.keyReleased(Phone.FIRE);
			Phone.waitFor("the swing's end", new Phone.Condition() {
				public boolean holds() {
					return hero.state != 1;
				}
			});
		}
		for (Character c = play.world.entities.head; c != null; c = c.next) {
			if (c.side == 3) {
				c.setActive(true);
			}
		}
	}

	/**
	 * Waits until the hero's HP falls below its value at the time of the call.
	 */
	static void hurtBy(String what) {
		final int hp = hero.hp;
		Phone.waitFor(what + " hits back", new Phone.Condition() {
			public boolean holds() {
				return hero.hp < hp;
			}
		});
	}

	@Test
	public void eachKindOfEnemyTakesTheHerosDamageAndFightsBack() {
		// Attack stats 3 and 4 are set to 5 and critical chance stat 9 to 0, so each hit is
		// exactly 5 minus the foe's defence. A foe at 20 HP with defence 1, for example, ends at
		// 16.
		hero.hp = hero.stat(1);
		int[] stats = heroStats();
		stats[3] = stats[4] = 5;
		stats[9] = 0;
		Npc[] foes = { foe(Npc.class), foe(Shooter.class), foe(ArrowTower.class) };
		foes[2].reach = 0; // the tower looks away while the others fight
		for (int i = 0; i < 3; i++) {
			int hp = foes[i].hp;
			strike(foes[i]);
			assertEquals("attack 5 less defence", hp - 5 + foes[i].stat(11), foes[i].hp);
			if (i == 2) {
				foes[2].reach = 240;
				// Tile (17,7) is pixel (280,120), a spot the tower's arrows can reach once its
				// reach is back at 240.
				hero.setPosition(17 * 16 + 8, 7 * 16 + 8); // arrows fly at 32 px and more
			}
			hurtBy(foes[i].name);
		}
	}

	@Test
	public void critsAddTheirBonusAndAHitDoesAtLeastOne() {
		int[] stats = heroStats();
		stats[3] = stats[4] = 5;
		stats[9] = 1001; // per mille: always
		// A 1001 per-mille chance makes every hit a critical. Bonus 4 on top of attack 5 makes 9,
		// so 30 HP drops to 21.
		stats[10] = 4;
		Npc slime = foe(Npc.class);
		slime.info.stats[1] = 30;
		slime.hp = 30;
		strike(slime);
		assertEquals(30 - 9, slime.hp);
		// Defence 20 exceeds the 9-point hit, yet the hit still takes 1: 21 becomes 20.
		slime.info.stats[11] = 20;
		strike(slime);
		assertEquals(30 - 9 - 1, slime.hp);
	}

	@Test
	public void aKillGivesExpGoldDropsAndTheBannerAndALevelUpRaisesTheStats() {
		final Npc slime = foe(Npc.class);
		slime.info.drops[0].chance = 101; // a potion (table 0) always
		slime.info.drops[1].kind = 2; // a quest item (table 2) always
		slime.info.drops[1].chance = 101;
		slime.info.drops[2].chance = 0; // the goods never
		// One HP, so the first landed swing kills.
		slime.hp = 1;
		slime.held = true; // held still
		// The kill's 5 exp takes 9 to 14. That passes level 1's next mark of 10, giving level 2,
		// 25 max HP, a full heal and a next mark of 30.
		hero.exp = 9;
		// Zeroed so that each drop shows as exactly 1.
		GameData.consumables[0].setAmount(0);
		GameData.questItems[0].setAmount(0);
		GameData.goods[0].setAmount(0);
		int gold = GameData.gold;
		final int kills = PlayScreen.killCount;
		strike(slime);
		Phone.waitFor("the kill and its banner", new Phone.Condition() {
			public boolean holds() {
				return !slime.isVisible() && PlayScreen.killCount > kills && PlayScreen.killFrame > 0;
			}
		});
		assertTrue("gold 2 to 5, not " + (GameData.gold - gold), GameData.gold >= gold + 2 && GameData.gold <= gold + 5);
		assertEquals(14, hero.exp);
		assertEquals("level 2", 2, hero.stat(0));
		assertEquals(25, hero.stat(1));
		assertEquals("healed to the new most", 25, hero.hp);
		assertEquals(30, hero.nextExp);
		// The newest pickup is the slime's drop. Standing on its tile collects it.
		if (!play.world.pickups.isEmpty()) { // none when the slime fell on the hero's own tile
			TreasurePickup drop = (TreasurePickup) play.world.pickups.lastElement();
			hero.setPosition(drop.tileX * 16 + 8, drop.tileY * 16 + 8); // onto the drop
		}
		Phone.waitFor("the drop picked up", new Phone.Condition() {
			public boolean holds() {
				return GameData.consumables[0].getAmount() == 1 && GameData.questItems[0].getAmount() == 1;
			}
		});
		// The goods drop had chance 0, so none arrives.
		assertEquals(0, GameData.goods[0].getAmount());
	}

	@Test
	public void aKillWithNothingDroppedLeavesNoPickup() {
		Npc slime = foe(Npc.class);
		for (int i = 0; i < slime.info.drops.length; i++) {
			slime.info.drops[i].chance = 0;
		}
		slime.hp = 1;
		slime.held = true;
		Npc tower = foe(ArrowTower.class);
		// The chained assignment holds both the tower and the archer. Setup's foe(Shooter.class)
		// later clears the archer's flag.
		tower.held = foe(Shooter.class).held = true; // none hurts the hero, which gains rage too
		hero.rage = 0;
		int pickups = play.world.pickups.size();
		final int kills = PlayScreen.killCount;
		strike(slime);
		Phone.waitFor("the kill", new Phone.Condition() {
			public boolean holds() {
				return PlayScreen.killCount == kills + 1;
			}
		});
		tower.held = false;
		assertEquals(pickups, play.world.pickups.size());
		// Any hurt from another foe would also add rage, so 5 comes from the landed swing alone.
		assertEquals("the swing that landed gains rage", 5, hero.rage);
	}

	@Test
	public void levelsRiseOnlyPastTheNextExpUpToTheLastLevel() {
		// A detached hero with no map. addExp returns whether a level was gained.
		Hero h = new Hero(0, null, play.pathFinder, true);
		assertFalse("exp equal to the next level's does not level", h.addExp(10));
		// The total 61 is past several marks at once and lands on level 4, where max HP and
		// current HP are both 36.
		assertTrue(h.addExp(51));
		assertEquals("one gain climbs several levels", 4, h.stat(0));
		assertEquals(36, h.stat(1));
		assertEquals(36, h.hp);
		// Exp keeps growing to 1061, but the level stops at 5.
		h.addExp(1000);
		assertEquals("the def's last level", 5, h.stat(0));
		assertEquals(1061, h.exp);
	}

	@Test
	public void rageSkillOnOneAndHpBarsOnZero() {
		final Npc slime = foe(Npc.class), archer = foe(Shooter.class);
		// 48 px is three tiles north of the slime.
		hero.setPosition(slime.posX, slime.posY - 48);
		ready();
		// Key 1 costs 100 rage. 150 leaves 50, too little for the second press.
		hero.rage = 150;
		Phone.press('1');
		assertTrue("a hundred rage spent", hero.rage < 100 && hero.casting);
		Phone.waitFor("the skill hits one of them", new Phone.Condition() {
			public boolean holds() {
				return (slime.hp < slime.stat(1) || archer.hp < archer.stat(1)) && !hero.casting;
			}
		});
		ready();
		Phone.press('1');
		assertFalse("under 100 rage nothing", hero.casting);

		slime.hp = slime.stat(1);
		slime.held = true; // holds it still for the picture
		hero.setPosition(slime.posX, slime.posY + 40);
		boolean bars = GameConfig.showHealthBars;
		// Key 0 toggles the bars. Two presses check both states and leave the setting as it was.
		for (int i = 0; i < 2; i++) {
			Phone.press('0');
			assertEquals(bars = !bars, GameConfig.showHealthBars);
			assertEquals("the bar over the slime", bars, redAbove(slime) > 25);
		}
		slime.held = false;
	}

	/** Draws the play screen as the game does and counts the red pixels along the HP bar's place above the foe. */
	static int redAbove(final Npc foe) {
		// A 40-pixel row centred on the foe, 59 px above its position, in screen coordinates found
		// by subtracting the camera.
		final int[] rgb = new int[40];
		Phone.serially(new Runnable() {
			public void run() {
				Image image = Image.createImage(240, 320);
				play.draw(image.getGraphics());
				image.getRGB(rgb, 0, 40, foe.posX - play.world.cameraX - 20, foe.posY - play.world.cameraY - 59, 40, 1);
			}
		});
		int red = 0;
		for (int i = 0; i < 40; i++) {
			// Only opaque pure red counts. More than 25 of the 40 pixels means a bar is drawn.
			red += rgb[i] == 0xffff0000 ? 1 : 0;
		}
		return red;
	}

	@Test
	public void theHudShowsHpRageExpAndTheQuickSlots() {
		// One of each consumable puts a potion in both quick slots.
		for (int i = 0; i < GameData.consumables.length; i++) {
			GameData.consumables[i].setAmount(1);
		}
		hero.hp = hero.stat(1) / 2;
		hero.rage = 50;
		// Exp midway between the previous level's mark (0 at level 1, where oldStats is null) and
		// the next one, so the exp bar is half full.
		hero.exp = (hero.nextExp + (hero.oldStats == null ? 0 : hero.oldStats.nextExp)) / 2;
		Phone.frames(2); // the HUD's tick fills the quick slots
		final HudPanel hud = (HudPanel) Phone.field(play, "hud");
		final int[] rgb = new int[240 * 320];
		Phone.serially(new Runnable() {
			public void run() {
				Image image = Image.createImage(240, 320);
				Graphics g = image.getGraphics();
				// Magenta background: a pixel still reading 0xffff00ff has not been drawn on.
				g.setColor(0xff00ff);
				g.fillRect(0, 0, 240, 320);
				hud.draw(g);
				image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
			}
		});
		// Bar columns start after two character widths. The pixel at +55 must carry the bar colour
		// and the one at +65 must not, which brackets the half mark of 120 px.
		int left = 70 - (GameData.charWidth << 1);
		int[] rows = { 298, 306, 314 }, colours = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int i = 0; i < 3; i++) {
			assertEquals("bar " + i + " filled to half of 120 px", colours[i], rgb[rows[i] * 240 + left + 55]);
			assertNotEquals(colours[i], rgb[rows[i] * 240 + left + 65]);
		}
		assertNotEquals("the * slot shows the potion", 0xffff00ff, rgb[308 * 240 + left + 128]);
		assertNotEquals("the # slot shows the rage potion", 0xffff00ff, rgb[308 * 240 + left + 150]);
	}

	@Test
	public void deathLeadsToGameOverAndBackToTheTitle() {
		hero.hp = 1;
		// The tower's spot from the first test, so arrows finish the one-HP hero.
		hero.setPosition(17 * 16 + 8, 7 * 16 + 8);
		Phone.waitFor("game over", new Phone.Condition() {
			public boolean holds() {
				return play.state == 1;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitFor("the title", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 1;
			}
		});
		// Returning to the title resets play state to 0.
		assertEquals(0, play.state);
	}
}
