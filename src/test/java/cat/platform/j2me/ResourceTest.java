package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.TileMap;

/** The data that ships, read by the game's own loaders from the start through every map. */
public class ResourceTest {
	static void assertMapLoaded(String name) {
		TileMap world = GameScreen.instance.playScreen.world;
		assertEquals(name + ".map", Phone.field(world, "mapName"));
		assertTrue(name + " has its actors", world.entities.head != null);
	}

	@Test
	public void everyDefinitionAndEveryMapThatShipsLoads() {
		Phone.toMainMenu();
		// The loaders swallow a read error and leave the rest of a table null.
		assertEquals("player0", GameData.heroFiles[0]);
		assertTrue(GameData.skills.length >= 5 && GameData.skills[GameData.skills.length - 1] != null);
		assertNotNull(GameData.goods[GameData.goods.length - 1]);
		assertNotNull(GameData.quests[GameData.quests.length - 1]);
		assertNotNull(GameData.looks[GameData.looks.length - 1]);
		for (int i = 0; i < 3; i++) {
			assertNotNull("enemy " + i, GameData.loadEnemy(i));
		}
		Phone.newGame();
		assertMapLoaded("Map01");
		Phone.leaveTutorial();
		assertMapLoaded("Map08");
	}
}
