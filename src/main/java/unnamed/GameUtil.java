/*
 * Static helpers for the game: random numbers, string splitting and pixel-width line wrapping,
 * image and resource loading, rectangle overlap and integer square roots. It also looks up items,
 * quests and script variables, prepares text for the boxes GameScreen draws, and runs whole-game
 * steps such as entering a map, loading and saving slots, resetting NPC routes and spawning NPCs.
 * The lookups and loaders read and write the tables held in GameData. applyText fills
 * GameData.textLines, textColors and colorOffsets, which GameScreen.drawText then walks. loadSave
 * has to read in exactly the order the save writer used.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameUtil {

	public static int nextPositiveInt() {
		return Math.abs(GameUtil.random.nextInt());
	}
	
	public static int nextBit(int bound) {
		return GameUtil.random.nextInt(2);
	}

	/**
	 * The range includes both ends: nextInRange(3, 5) takes the value mod 3 and adds 3, giving 3,
	 * 4 or 5.
	 */
	public static int nextInRange(int min, int max) {
		return nextPositiveInt() % (max - min + 1) + min;
	}
	
	/**
	 * Splits on every occurrence of separator and keeps empty pieces. "a,,b" gives a, an empty
	 * piece and b; "a," ends with an empty piece; text without the separator comes back as one
	 * piece.
	 */
	public static String[] split(String source, String separator) {
		int found = 0;
		int start =0;
		Vector vector = new Vector();
		String[] entries = null;
		found = source.indexOf(separator);
		while (found < source.length() && found != -1) {
			vector.addElement(source.substring(start, found));
			start = found + separator.length();
			found = source.indexOf(separator, found + separator.length());
		}
		vector.addElement(source.substring(start));
		
		entries = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			entries[i] = (String) vector.elementAt(i);
		}
		return entries;
	}

		
	/**
	 * Greedy wrap by pixel width: characters go on the current line until the next one would make
	 * it wider than maxWidth, and that character starts a new line. Every character is kept in
	 * order, which applyText's colour offsets rely on; empty input gives one empty line.
	 */
	public static String[] wrapText(Font font, String str, int maxWidth)
    {
		String[] array = null;
    	StringBuffer chars = new StringBuffer();
    	Vector vector = new Vector();
    	for (int i = 0; i < str.length(); i++)
    	{
    		char c = str.charAt(i);
    		if(font.stringWidth(chars.toString() + str.charAt(i)) > maxWidth) {
    			vector.addElement(chars.toString());
    			chars.delete(0, chars.toString().length());
    			chars.append(c);
    		}
    		else {
    			chars.append(c);
    		}
	    }
    	vector.addElement(chars.toString());
    	array = new String[vector.size()];
    	vector.copyInto(array);
    	return array;
    }
	
	//加载png文件
	public static Image loadImage(String path)
    {
        // Paths ending in .png load directly and give null on IOException; any other path goes to
        // PngResourceLoader.
        if (path.endsWith(".png"))
        	try {
        		return Image.createImage(path);
        	} catch (IOException e) {
        		e.printStackTrace();
        		return null;
        	}
        else
            return PngResourceLoader.loadImage(path);
    }
	
	public static Image loadImageWithIndex(String path, int index)
    {
        // The .png suffix, cut at its first occurrence, is removed before PngResourceLoader is
        // asked for the indexed image.
        if (path.endsWith(".png"))
        	path = path.substring(0, path.indexOf(".png"));
        return PngResourceLoader.loadImage(path, index);
    }
	
	//打开资源文件
	public static DataInputStream openResource(String name) {
		return new DataInputStream(GameUtil.class.getResourceAsStream(name));
	}
	
	public static boolean rectsIntersect(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
		// Compares the distance between centres with half the summed sizes on each axis, so
		// touching edges count as overlap. (0, 0, 10, 10) and (10, 0, 10, 10) have centres 10
		// apart, which equals (10 + 10) >> 1.
		return Math.abs(x0 + (w0 >> 1) - (x1 + (w1 >> 1))) <= w0 + w1 >> 1 && Math.abs(y0 + (h0 >> 1) - (y1 + (h1 >> 1))) <= h0 + h1 >> 1;
	}
	
	public static boolean rollOneIn(int value) {
    	// True with a chance of about 1 in value; a value of 0 throws ArithmeticException.
    	return nextPositiveInt() % value == 0;
    }
	
	public static boolean rollRare(int chance, int outOf) {
    	return nextInRange(0, 100) < 1;
    }
	
	public static final long integerSqrt(long x) {
	    // Digit-by-digit square root in base 4, starting from 2^62, the highest power of four in a
	    // long. It returns the floor, so 10 gives 3, and any negative x gives 0.
	    long root = 0L;
	    for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
	        if (x >= root + bit) {
	            x -= root + bit;
	            root = (root >> 1) + bit;
	        } else {
	            root >>= 1;
	        }
	    }
	    return root;
	}
	
	/**
	 * One generator shared by every random helper here and by GameScreen's tile transition.
	 */
	public static Random random = new Random();

    /**
     * Searches the four item tables in a fixed order: equipment, consumables, goods, then
     * questItems. The first match wins, so a name that appears in two tables resolves to the
     * earlier table. Null slots are skipped. Returns null when no table holds the name.
     */
    public static Item findItemByName(String name) {
        for (int i = 0; i < GameData.equipment.length; i++) {
            if (GameData.equipment[i] != null && GameData.equipment[i].name.equals(name)) {
                return GameData.equipment[i];
            }
        }
        for (int i = 0; i < GameData.consumables.length; i++) {
            if (GameData.consumables[i] != null && GameData.consumables[i].name.equals(name)) {
                return GameData.consumables[i];
            }
        }
        for (int i = 0; i < GameData.goods.length; i++) {
            if (GameData.goods[i] != null && GameData.goods[i].name.equals(name)) {
                return GameData.goods[i];
            }
        }
        for (int i = 0; i < GameData.questItems.length; i++) {
            if (GameData.questItems[i] != null && GameData.questItems[i].name.equals(name)) {
                return GameData.questItems[i];
            }
        }
        return null;
    }

    /**
     * Entries of quests are not null-checked here, so every slot must be filled before lookups run.
     */
    public static Quest findQuestByName(String name) {
        for (int i = 0; i < GameData.quests.length; i++) {
            if (GameData.quests[i].name.equals(name)) {
                return GameData.quests[i];
            }
        }
        return null;
    }

    public static Quest getQuest(int index) {
        // Indices at or past the end of the quest table give null.
        return index < GameData.quests.length ? GameData.quests[index] : null;
    }

    public static Stat findGlobal(String key) {
        // Gives null for a key that has no global.
        return (Stat) GameData.globals.get(key);
    }

    /**
     * The global table is checked first, so a global key shadows a script variable or local with
     * the same name.
     */
    protected static Stat findVariable(ScriptContext context, String key) {
        Stat stat = findGlobal(key);
        if (stat == null) {
            stat = findScriptVariable(context, key);
        }
        return stat;
    }

    /**
     * Variables are searched before locals, and the first matching key wins.
     */
    protected static Stat findScriptVariable(ScriptContext context, String key) {
        for (int i = 0; i < context.variables.size(); ++i) {
            if (((Stat) context.variables.elementAt(i)).key.equals(key)) {
                return (Stat) context.variables.elementAt(i);
            }
        }
        for (int i = 0; i < context.locals.size(); ++i) {
            if (((Stat) context.locals.elementAt(i)).key.equals(key)) {
                return (Stat) context.locals.elementAt(i);
            }
        }
        return null;
    }

    public static Entity findVariableOrItem(ScriptContext context, String key) {
        // Variables are tried first and items by name second, so a variable named like an item
        // hides that item.
        Entity entity = findVariable(context, key);
        if (entity == null) {
            entity = findItemByName(key);
        }
        return entity;
    }

    // 展开变量后提取颜色控制符，记录颜色及其在纯文本中的位置，再对纯文本换行。
    public static void applyText(ScriptContext context, String rawText, int maxWidth) {
        String text = expandBrackets(context, rawText);
        // The first pass only counts colour codes, so both arrays are sized exactly.
        int colorCount = 0;
        for (int i = 0; i < text.length(); i++) {
            int colorIdx = ColorCode.indexOf(text.charAt(i));
            if (colorIdx != -1) {
                colorCount++;
            }
        }
        GameData.textColors = new int[colorCount];
        GameData.colorOffsets = new int[colorCount];
        int index = 0;
        StringBuffer plainBuf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char curChar = text.charAt(i);
            int colorIdx = ColorCode.indexOf(curChar);
            if (colorIdx != -1) {
                GameData.textColors[index] = ColorCode.colors[colorIdx];
                // Subtracting index turns the raw position into a position in the plain text. In
                // aXbYc with colour codes X and Y, X at 1 records 1 and Y at 3 records 2, so the
                // colours begin before b and before c.
                GameData.colorOffsets[index] = i - index;
                index++;
            } else {
                plainBuf.append(curChar);
            }
        }
        // Wrapping keeps every character, so colorOffsets still line up with the joined textLines
        // that drawText walks.
        GameData.textLines = GameUtil.wrapText(GameData.font, plainBuf.toString(),
                maxWidth);

    }

    // 将文本中的 [名称] 替换为对应变量的值。
    public static String expandBrackets(ScriptContext context, String input) {

        String var = null;
        // Text without '[' is returned unchanged.
        if (input.indexOf('[') == -1) {
            return input;
        }
        StringBuffer result = new StringBuffer();
        int startBracket = input.indexOf('[');
        int endBracket = 0;
        result.append(input.substring(0, startBracket));
        // Each ']' appends the named variable's value, and each '[' appends the text since the
        // last ']'. "Hi [a] and [b]!" gives "Hi ", the value of a, " and ", the value of b, and
        // finally the "!" appended after the loop.
        for (int i = startBracket + 1; i < input.length(); i++) {
            char current = input.charAt(i);
            if (current == ']') {
                endBracket = i;
                var = input.substring(startBracket + 1, endBracket);
                var = String.valueOf(findVariable(context, var).getValue());
                result.append(var);
            }
            if (current == '[') {
                startBracket = i;
                var = input.substring(endBracket + 1, startBracket);
                result.append(var);
            }
        }
        // The text after the last closing bracket is appended once here.
        result.append(input.substring(input.lastIndexOf(']') + 1));
        return result.toString();
    }

    public static void addTrigger(TileMap map, int x, int y, int w, int h,
            int type, boolean active, String scriptName, int npcId,
            boolean parallel) {

        // The NPC is looked up by id and its script loaded before the trigger, covering the given
        // rectangle, is added to map.triggers.
        Character npc = map.entities.findById(npcId);
        ScriptEngine.loadScript(scriptName, npc, parallel);
        GameEvent trigger = new GameEvent(active, npc);
        trigger.script = scriptName;
        trigger.rect = new Rect(x, y, w, h);
        trigger.setParallel(parallel);
        trigger.type = type;
        map.triggers.addElement(trigger);
    }

    public static void enterMap(GameScreen game, String map, int startX, int startY) {
        // Effects and pictures are cleared and heroes reset before the map loads at the start
        // position. setMode(2, 0) then shows the play screen with transition 0; coming from the
        // play screen itself, it resets the screen's state and skips the hooks.
        game.playScreen.effectManager.clearAll();
        // Drains the list from the front. Each entity is released before it is removed.
        while (GameData.pictures.size() > 0) {
            SpriteEntity entity = (SpriteEntity) GameData.pictures.elementAt(0);
            entity.release();
            GameData.pictures.removeElement(entity);
        }
        game.playScreen.resetHeroes();
        game.playScreen.world.loadMap(map, startX, startY, false);
        game.setMode(2, 0);
    }

    public static void loadSave(GameScreen game, int slot) {
        SaveStore store = new SaveStore(
                new StringBuffer(String.valueOf(GameData.saveStorePrefix)).append(slot).toString());
        DataInputStream input = new DataInputStream(
                new ByteArrayInputStream(store.load()));

        // The read order defines the save layout, so it must match the writer exactly. The layout
        // is two skipped UTF strings, the hero, then four blocks of count plus (index,
        // amount) pairs in table order. Next come gold and one quest state per quest, then a count
        // plus key/value globals, then menu data.
        try {
            game.playScreen.resetLevelData();
            input.readUTF();
            input.readUTF();
            GameData.hero.load(input);
            int count = input.readInt();
            // Each pair restores one table entry's amount by its index; entries not listed keep
            // whatever amount they had after resetLevelData.
            for (int i = 0; i < count; i++) {
                int index = input.readInt();
                Item item = GameData.equipment[index];
                item.setAmount(input.readInt());
            }
            count = input.readInt();
            for (int i = 0; i < count; i++) {
                int index = input.readInt();
                Item item = GameData.consumables[index];
                item.setAmount(input.readInt());
            }
            count = input.readInt();
            for (int i = 0; i < count; i++) {
                int index = input.readInt();
                Item item = GameData.goods[index];
                item.setAmount(input.readInt());
            }
            count = input.readInt();
            for (int i = 0; i < count; i++) {
                int index = input.readInt();
                Item item = GameData.questItems[index];
                item.setAmount(input.readInt());
            }
            GameData.gold = input.readInt();
            // There is no count for quest states, so quests.length must equal the number written.
            for (int i = 0; i < GameData.quests.length; i++) {
                GameData.quests[i].state = input.readInt();
            }
            count = input.readInt();
            // Globals are cleared first, so only saved keys exist after loading.
            GameData.globals.clear();
            for (int i = 0; i < count; i++) {
                String key = input.readUTF();
                int value = input.readInt();
                Stat global = new Stat(key, value);
                GameData.globals.put(key, global);
            }
            game.playScreen.load(input);
            input.close();
        } catch (IOException e) {
        }
        // The mode still switches to play when an IOException stopped the reading early.
        game.setMode(2, 0);
    }

    public static void saveGame(GameScreen game, int slot) {

        // -1 means save to every slot whose slotUsed flag is false.
        if (slot == -1) {
            for (int i = 0; i < GameData.slotUsed.length; i++) {
                if (!GameData.slotUsed[i]) {
                    game.saveManager.save(i, game);
                }
            }
            return;

        }
        // Any other slot value saves only to that slot.
        game.saveManager.save(slot, game);
    }

    public static void resetRoute(GameScreen game) {
        Character cursor = game.playScreen.world.entities.head;
        // Walks the entity chain through next links. Every Npc restarts its route at 0, and all
        // except ArrowTower are hidden.
        while (cursor != null) {
            if (cursor instanceof Npc) {
                ((Npc) cursor).pathIndex = 0;
                if (!(cursor instanceof ArrowTower)) {
                    cursor.setVisible(false);
                }
            }
            cursor = cursor.next;
        }
    }

    public static Npc spawnNpc(PlayScreen host, int enemyId, int tileX,
            int tileY) {
        CharacterData def = GameData.loadEnemy(enemyId);
        PathFinder pathFinder = host.pathFinder;
        Npc npc = null;
        // Id 53 or kind 4 gives an ArrowTower, kinds 0 and 1 a plain Npc and kind 2 a Shooter; any
        // other kind leaves npc null.
        if (def.id == 53 || def.kind == 4) {
            npc = new ArrowTower(GameData.hero, pathFinder, def);
        } else {
            switch (def.kind) {
            case 0: {
                npc = new Npc(GameData.hero, pathFinder, def);
                break;
            }
            case 1: {
                npc = new Npc(GameData.hero, pathFinder, def);
                break;
            }
            case 2: {
                npc = new Shooter(GameData.hero, pathFinder, def);
                break;
            }
            case 3:
                break;
            }
        }
        // Kind 3 makes no NPC, and nothing joins the map.
        if (npc == null) {
            return null;
        }
        host.world.entities.add(npc);
        host.world.needsSort = true;
        // The NPC is centred on its tile: with a tileSize of 16, tile (2, 3) gives (40, 56).
        npc.setPosition(
                tileX * TileMap.tileSize + (TileMap.tileSize >> 1),
                tileY * TileMap.tileSize + (TileMap.tileSize >> 1));
        return npc;
    }

    public static void startFlash(int flashFrames, int flashColor) {
        // GameScreen fills flashColor on even counts and white on odd ones, one count per frame,
        // so the last flash frame, at count 1, is always white.
        GameScreen.flashFrames = flashFrames;
        GameScreen.flashColor = flashColor;
    }

}
