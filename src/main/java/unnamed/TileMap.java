/*
 * Loads a tile map from a binary resource, cuts its tile sheets into one image per cell, and draws
 * the map through an off-screen buffer that wraps around in both directions. loadMap opens the
 * resource, and readMap parses it in a fixed order: sheet names, message, tile size, sheets, map
 * size, tile indices, transforms, passability, enemies, the bottom, actor and top object groups,
 * entities and scripts, exits, animations and background colour. clear drops every image and sets
 * needsReload, and reload then loads them again in the same order, pairing each with the same
 * imageIndices entry through imageCursor. On a scroll, render redraws only the buffer cells that
 * came into view. It then layers objects, pickups, exit markers, depth-merged entities and actors,
 * top objects and animations over the buffer. canOccupy, isPassable and tryExit answer per-cell
 * questions, and save and load keep the hero's cell and the entity states.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Object images go through the inherited loadImage, and clear ends by calling the inherited clear
 * after this class has dropped its own image references.
 */
public final class TileMap extends ImageCache {
    // map size in tiles
    public int cols;
    /**
     * tiles and passable are indexed with the row first, [row][col], although the stream lists
     * cells column by column.
     */
    public int rows;
    /**
     * Count of tile layers; renderTiles draws them in index order, so a higher layer paints over a
     * lower one in the same cell.
     */
    private int layers;
    /**
     * Copied from GameData.screenWidth and screenHeight in readMap; camera clamping, visible-cell
     * ranges and the buffer size are all derived from these two.
     */
    private int viewWidth;
    private int viewHeight;

    // off-screen buffer
    private Image mapImage;
    /**
     * Drawing target for mapImage; renderTiles writes each cell at its map position taken modulo
     * the buffer's grid.
     */
    private Graphics mapGraphics;

    // tile cells per layer
    private Tile[][][] tiles;

    /**
     * Static, so it is shared by every TileMap. readMap overwrites it from the map data, and pixel
     * sizes, camera cells, exit markers and entity cell lookups all multiply or divide by it.
     */
    public static int tileSize = 16;
    /**
     * cols * tileSize and rows * tileSize, set in readMap; clampCamera, centerCamera and the
     * animation wrap-around use them as the map's pixel bounds.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * GameEvent entries added through GameUtil.addTrigger while readScripts runs; runTriggers
     * fires those of type 1 once the map is built.
     */
    public Vector triggers;
    /**
     * Read one boolean per cell, column by column, but stored as [row][col]; canOccupy and
     * isPassable take their bounds from this array's dimensions.
     */
    public boolean[][] passable;

    // map properties
    private String mapName;
    private String message;

    /**
     * Supplies the game for repaints, the heroes, the path finder and the effect manager that
     * readMap and render call into.
     */
    public PlayScreen host;

    // exit markers and scene objects per level
    private SceneObject[] exitMarkers;
    /**
     * Drawn in this order by render: bottomObjects after the tiles, actors merged with entities by
     * depth, topObjects after both.
     */
    public SceneObject[] bottomObjects;
    public SceneObject[] actors;
    public SceneObject[] topObjects;
    /**
     * Linked list of Characters through head and next; render re-sorts it by posY whenever
     * needsSort is set.
     */
    public SpriteList entities;
    /**
     * Each element is cast to TreasurePickup when render draws it.
     */
    public Vector pickups;

    /**
     * Filled in readMap with Effects from the bottom and actor groups whose sprite reports a solid
     * box (collidables) or a trigger box (interactables); top objects are never added.
     */
    public Vector collidables;
    public Vector interactables;

    // map transitions
    private ExitZone[] exits;
    /**
     * Scrolling images read by readAnimations; each one is drawn either before the tiles or after
     * the top objects, depending on its belowTiles flag.
     */
    private AnimatedTile[] animations;

    private int loadStep;
    private int imageCursor;
    /**
     * Set by clear and reset by reload; while it is false, reload does nothing.
     */
    public boolean needsReload;
    /**
     * Read as the last int of the map stream; render fills the whole screen with it before
     * anything else is drawn.
     */
    private int backgroundColor;
    /**
     * imageIndices[0] holds one entry per image load and imageCursor advances once per load, so
     * readMap and reload must load images in the same order to pair each image with the same
     * entry.
     */
    private byte[][] imageIndices;
    /**
     * Sheet file names resolved under /rpg/img/; their order fixes the global tile numbering,
     * since each sheet's tiles follow the previous sheet's.
     */
    private String[] imageNames;

    // camera position
    public int cameraX;
    /**
     * Top-left corner of the view in map pixels; clampCamera keeps it within 0 and the map size
     * minus the view size.
     */
    public int cameraY;

    // first and last visible cells
    private int firstCol;
    /**
     * firstCol to lastCol and firstRow to lastRow, both inclusive, are the cells that render
     * treats as already in the buffer; it compares a new range with them to decide which strips to
     * redraw.
     */
    private int firstRow;
    /**
     * Set after the camera moves (centerCamera does so too); the next render then redraws newly
     * exposed cells and clears the flag.
     */
    public boolean scrolled;

    /**
     * The view rounded up to whole cells plus a margin (see createBuffer); drawWrapped takes the
     * camera position modulo these sizes.
     */
    private int bufferWidth;
    private int bufferHeight;
    private int lastCol;
    private int lastRow;
    /**
     * When set, render draws only entities on the background colour and returns early.
     */
    public boolean entitiesOnly;
    public boolean frozen;
    /**
     * While false, render replays drawOrder instead of sorting; addObject, removeObject, readMap
     * and invalidateSort set it.
     */
    public boolean needsSort;
    /**
     * The merged entity-and-actor order built during the last sort; drawCount entries are valid,
     * and the array has room for entities.count + actors.length.
     */
    private SceneObject[] drawOrder;
    private int drawCount;
    /**
     * Lets centerCamera run once; readMap sets it again before centering on a fresh map.
     */
    public boolean needsCenter;

    /**
     * needsSort and needsCenter start true, so the first render sorts and the first centerCamera
     * call acts.
     */
    public TileMap(PlayScreen host) {
        triggers = new Vector(10, 10);
        entities = new SpriteList();
        pickups = new Vector(4, 4);
        collidables = new Vector(8, 8);
        interactables = new Vector(8, 8);
        loadStep = 0;
        needsSort = true;
        needsCenter = true;
        this.host = host;
    }

    /**
     * Releases images but keeps the Tile objects and the groups, so reload can refill the same
     * structures. The object loops run only while tiles exists, since readMap builds tiles before
     * the groups.
     */
    public final void clear() {
        mapImage = null;

        // cells is tiles, indexed [layer][row][col].
        Tile[][][] cells;
        int j, k;
        if ((cells = tiles) != null) {
            for (int i = 0; i < layers; i++) {
                for (j = 0; j < cols; j++) {
                    for (k = 0; k < rows; k++) {
                        if (cells[i][k][j] != null) {
                            cells[i][k][j].image = null;
                        }
                    }
                }
            }

            for (j = 0; j < bottomObjects.length; j++) {
                bottomObjects[j].release();
            }

            for (j = 0; j < actors.length; j++) {
                actors[j].release();
            }

            for (j = 0; j < topObjects.length; j++) {
                topObjects[j].release();
            }

            Character a;
            for (a = entities.head; a != null; a = a.next) {
                a.release();
            }
        }

        // Runs after this class's own references are dropped, so the inherited cache is emptied
        // last.
        super.clear();
        // Marks that reload must restore images before the map is drawn again.
        needsReload = true;
    }

    /**
     * Rebuilds every image that clear dropped, using the same slicing and numbering as readMap.
     * The tiles then get their slices back through their stored tileIndex.
     */
    public final void reload() {
        Image[] tileImages;
        int total;
        int count;
        Image[] sheets;
        int[] limits;
        int sheetCols;
        int first;
        int sourceX;
        int sourceY;
        
        imageCursor = 0;
        // Runs only after clear(). Images come back in the order readMap loaded them: sheets, then
        // image objects of the bottom, actor and top groups. That way imageCursor hands each one
        // the same index entry.
        if (needsReload) {
            sheets = new Image[imageNames.length];
            limits = new int[imageNames.length];

            // limits holds running tile totals. Sheets of 8 and 6 tiles give limits [8, 14], so
            // global tile 10 is local tile 2 of sheet 1.
            for (int i = total = 0; i < sheets.length; i++) {
                sheets[i] = GameUtil.loadImageWithIndex(new StringBuffer("/rpg/img/").
                    append(imageNames[i]).toString(),
                    imageIndices[0][imageCursor++]);
                
                // compute number of tiles in this sheet
                count = sheets[i].getWidth() / tileSize *
                    (sheets[i].getHeight() / tileSize);
                // A 64x32 sheet with 16-pixel tiles holds 4 * 2 = 8 tiles.
                limits[i] = i == 0 ? count : limits[i - 1] + count;
                total += count;
            }

            tileImages = new Image[total];
            for (int i = 0; i < limits.length; i++) {
                // slice tiles from source sheet
                sheetCols = sheets[i].getWidth() / tileSize;
                first = i == 0 ? 0 : limits[i - 1];
                for (int j = first; j < limits[i]; j++) {
                    // Local tiles are numbered row by row across the sheet. With 4 columns, local
                    // tile 5 is cut from x 16, y 16.
                    sourceX = (j - first) % sheetCols * tileSize;
                    sourceY = (j - first) / sheetCols * tileSize;
                    tileImages[j] = Image.createImage(sheets[i], sourceX, sourceY,
                        tileSize, tileSize, Sprite.TRANS_NONE);
                }
            }

            for (int i = 0; i < layers; i++) {
                for (int j = 0; j < cols; j++) {
                    for (int k = 0; k < rows; k++) {
                        // Only non-negative indices were ever given a Tile in readMap, so every
                        // existing cell gets its slice back.
                        if (tiles[i][k][j] != null &&
                            tiles[i][k][j].tileIndex >= 0) {
                            tiles[i][k][j].image = tileImages[tiles[i][k][j].
                                tileIndex];
                        }
                    }
                }
            }

            // mapImage is null after clear, so this allocates a new buffer and fills it black;
            // updateVisibleCells below paints the cells.
            createBuffer();
            // release temporary tile images
            for (int i = 0; i < total; i++) {
                tileImages[i] = null;
            }

            ImageEntity im;
            // ImageEntity objects take the next index entry, exactly as in readMap. Other objects
            // reload themselves and consume none, which keeps the cursor in step with the parse
            // order.
            for (int i = 0; i < bottomObjects.length; i++) {
                if (bottomObjects[i] instanceof ImageEntity) {
                    im = (ImageEntity) bottomObjects[i];
                    im.image = loadImage(im.imageName, imageIndices[0][imageCursor++]);
                } else {
                    bottomObjects[i].reload();
                }
            }

            for (int i = 0; i < actors.length; i++) {
                if (actors[i] instanceof ImageEntity) {
                    im = (ImageEntity) actors[i];
                    im.image = loadImage(im.imageName, imageIndices[0][imageCursor++]);
                } else {
                    actors[i].reload();
                }
            }

            for (int i = 0; i < topObjects.length; i++) {
                if (topObjects[i] instanceof ImageEntity) {
                    im = (ImageEntity) topObjects[i];
                    im.image = loadImage(im.imageName, imageIndices[0][imageCursor++]);
                } else {
                    topObjects[i].reload();
                }
            }

            Character a;
            for (a = entities.head; a != null; a = a.next) {
                a.reload();
            }

            // Repaints every visible cell into the fresh buffer, after clamping the camera.
            updateVisibleCells();
            needsReload = false;
        }
    }

    /**
     * Adds the .map suffix when missing, resets the progress counters to 0 of 5 and repaints, then
     * parses the file from /rpg/map/ and closes it.
     */
    public final void loadMap(String mapFilename, int startX, int startY,
                              boolean loadFromSave) {
        GameScreen.loadProgress = 0;
        GameScreen.loadTarget = 5;
        host.game.repaintNow();
        imageCursor = 0;
        if (!mapFilename.endsWith(".map")) {
            mapFilename = new StringBuffer(String.valueOf(mapFilename))
                .append(".map")
                .toString();
        }

        mapName = mapFilename;
        DataInputStream input = GameUtil.openResource(new StringBuffer(
            "/rpg/map/").append(mapFilename).toString());
        // One entry per indexed image load. A map needing more than 512 of them makes imageCursor
        // run past the array and throw ArrayIndexOutOfBoundsException.
        imageIndices = new byte[1][512];
        readMap(input, startX, startY, false);
        // A failure while closing is ignored; parsing has already finished by then.
        try {
            input.close();
        } catch (IOException e) {
        }
    }

    /**
     * Calls repaintNow once for each step from loadProgress up to loadTarget, sleeping 10 ms each.
     * With progress 0 and target 20 that is 20 refreshes, about 200 ms.
     */
    private void pumpLoading() {
        for (int i = GameScreen.loadProgress; i < GameScreen.loadTarget; i++) {
            host.game.repaintNow();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ie) {
            }
        }

    }

    /**
     * The stream is read strictly in sequence, so every section must be consumed in full, even
     * when its contents are skipped, or all later reads misalign. pumpLoading between stages
     * repaints the loading screen.
     */
    private void readMap(DataInputStream input, int startCol, int startRow,
                         boolean loadFromSave) {
        // Old state is discarded before parsing: cached scripts, pickups and the collision lists,
        // then all images through clear, then triggers.
        ScriptEngine.clearCache();
        pumpLoading();
        pickups.removeAllElements();
        collidables.removeAllElements();
        interactables.removeAllElements();
        clear();
        pumpLoading();
        triggers.removeAllElements();
        
        SpriteList entities;
        // Empties the entity list by cutting head; readEntities rebuilds it through
        // host.rebuildSpriteList.
        if ((entities = this.entities).head != null) {
            entities.head.next = null;
            entities.head = null;
            entities.count = 0;
        }

        pumpLoading();

        try {
            int j, k, n;
            // A single signed byte gives the number of sheet names.
            n = input.readByte();
            imageNames = new String[n];
            for (j = 0; j < imageNames.length; j++) {
                imageNames[j] = input.readUTF();
            }
            
            // load map information
            message = input.readUTF();
            int tileWidth = input.readInt();
            int tileHeight = input.readInt();
            tileSize = tileWidth;
            tileSize = tileHeight;
            Image sheets[] = new Image[imageNames.length];
            int limits[] = new int[imageNames.length];
            int total;
            
            // count the tiles of every sheet
            for (n = total = 0; n < sheets.length; n++) {
                sheets[n] = GameUtil.loadImageWithIndex(
                    new StringBuffer(
                    "/rpg/img/").
                    append(imageNames[n]).toString(),
                    imageIndices[0][imageCursor++]);
                total += sheets[n].getWidth() / tileWidth * 
                        (sheets[n].getHeight() / tileHeight);
                limits[n] = total;
            }

            cols = input.readInt();
            rows = input.readInt();
            layers = input.readByte();
            pixelWidth = tileSize * cols;
            pixelHeight = tileSize * rows;
            viewWidth = GameData.screenWidth;
            viewHeight = GameData.screenHeight;
            // Layer first, then row, then column, matching the [row][col] convention of passable.
            tiles = new Tile[layers][rows][cols];
            Image tileImages[] = new Image[total];
            n = 0;
            
            // cut the sheets into tiles
            for (; n < limits.length; n++) {
                int sheetCols = sheets[n].getWidth() / tileSize;
                k = n == 0 ? 0 : limits[n - 1];
                for (int i = k; i < limits[n]; i++) {
                    int sourceX = (i - k) % sheetCols * tileSize;
                    int sourceY = (i - k) / sheetCols * tileSize;
                    tileImages[i] = Image.createImage(sheets[n], sourceX, sourceY,
                        tileSize, tileSize, Sprite.TRANS_NONE);
                }

            }

            // read tiles
            for (n = 0; n < layers; n++) {
                for (int i = 0; i < cols; i++) {
                    for (j = 0; j < rows; j++) {
                        k = input.readInt();
                        if (k >= 0) {
                            // The Tile keeps its global index so that reload can give it the right
                            // slice again after clear.
                            tiles[n][j][i] = new Tile(tileImages[k], k);
                        }
                    }
                }
            }

            // release temporary tile images
            for (k = 0; k < total; k++) {
                tileImages[k] = null;
            }

            // read tile transforms
            for (n = 0; n < layers; n++) {
                for (k = 0; k < cols; k++) {
                    for (int i = 0; i < rows; i++) {
                        // One transform byte is read for every cell, empty or not, so the stream
                        // stays aligned.
                        byte transform = input.readByte();
                        if (tiles[n][i][k] != null) {
                            tiles[n][i][k].setTransform(transform);
                        }
                    }
                }
            }

            // read passability grid
            passable = new boolean[rows][cols];
            
            for (k = 0; k < cols; k++) {
                for (int i = 0; i < rows; i++) {
                    passable[i][k] = input.readBoolean();
                }
            }
            
            // place enemies (if present)
            if (input.readBoolean()) {
                n = input.readInt();
                for (k = 0; k < n; k++) {
                    int enemyId = input.readInt();
                    int tileX = input.readInt();
                    int tileY = input.readInt();
                    GameUtil.spawnNpc(host, enemyId, tileX, tileY);
                }
            }
            
            // read bottom objects
            n = input.readInt();
            bottomObjects = new SceneObject[n];
            SceneObject object;
            for (k = 0; k < n; k++) {
                if (input.readBoolean()) {
                    int spriteType = input.readInt();
                    Effect fx = new Effect();
                    fx.load(input.readUTF(), spriteType);
                    if (fx.sprite.hasSolidBox(spriteType)) {
                        collidables.addElement(fx);
                    }

                    if (fx.sprite.hasTriggerBox(spriteType)) {
                        interactables.addElement(fx);
                    }

                    object = fx;
                } else {
                    ImageEntity im = new ImageEntity();
                    im.setTransform(input.readByte());
                    im.imageName = input.readUTF();
                    im.image = loadImage(im.imageName,
                        imageIndices[0][imageCursor++]);
                    object = im;
                }

                object.id = k;
                object.posX = input.readInt();
                object.posY = input.readInt();
                object.width = input.readInt();
                object.height = input.readInt();
                object.level = input.readInt();
                bottomObjects[k] = object;
                // A non-zero level is cast to Effect, so only Effect records may carry one; an
                // ImageEntity with a level throws ClassCastException.
                if (object.level != 0) {
                    addShot((Effect) object, 0);
                }
            }

            // read actor objects
            n = input.readInt();
            actors = new SceneObject[n];
            for (k = 0; k < n; k++) {
                if (input.readBoolean()) {
                    int spriteType = input.readInt();
                    Effect fx = new Effect();
                    fx.load(input.readUTF(), spriteType);
                    if (fx.sprite.hasSolidBox(spriteType)) {
                        collidables.addElement(fx);
                    }

                    if (fx.sprite.hasTriggerBox(spriteType)) {
                        interactables.addElement(fx);
                    }

                    object = fx;
                } else {
                    ImageEntity im = new ImageEntity();
                    im.setTransform(input.readByte());
                    im.imageName = input.readUTF();
                    im.image = loadImage(im.imageName, imageIndices[0][imageCursor++]);
                    object = im;
                }

                object.id = k;
                object.posX = input.readInt();
                object.posY = input.readInt();
                object.width = input.readInt();
                object.height = input.readInt();
                object.level = input.readInt();
                actors[k] = object;
                if (object.level != 0) {
                    addShot((Effect) object, 1);
                }
            }

            // read top objects
            n = input.readInt();
            topObjects = new SceneObject[n];
            for (k = 0; k < n; k++) {
                if (input.readBoolean()) {
                    int spriteType = input.readInt();
                    Effect fx = new Effect();
                    fx.load(input.readUTF(), spriteType);
                    object = fx;

                }
                else {
                    ImageEntity im = new ImageEntity();
                    im.setTransform(input.readByte());
                    im.imageName = input.readUTF();
                    im.image = loadImage(im.imageName, imageIndices[0][imageCursor++]);
                    object = im;
                }

                object.id = k;
                object.posX = input.readInt();
                object.posY = input.readInt();
                object.width = input.readInt();
                object.height = input.readInt();
                object.level = input.readInt();
                topObjects[k] = object;
                if (object.level != 0) {
                    addShot((Effect) object, 2);
                }
            }

            // read entities and scripts, or skip them when loading from a save
            GameScreen.loadTarget = 20;
            boolean foundPlayer;
            pumpLoading();
            // When loading from a save, foundPlayer is forced true so the start cell is not used.
            // The 14 bytes per record match readEntities: three ints plus two bytes.
            if (loadFromSave) {
                foundPlayer = true;
                // each entity record is 14 bytes
                input.skip(input.readInt() * 14);
                skipEntries(input);
            }
            else {
                foundPlayer = readEntities(input);
                readScripts(input);
            }

            pumpLoading();
            GameScreen.loadTarget = 40;
            pumpLoading();
            // read map exits
            n = input.readByte();
            exits = new ExitZone[n];
            exitMarkers = new SceneObject[n];
            for (k = 0; k < n; k++) {
                exits[k] = new ExitZone(input.readUTF(), input.readInt(), input.readInt(),
                    input.readInt(), input.readInt());
                Effect fx = new Effect();
                // The marker sits at the cell centre: cell (3, 5) with 16-pixel tiles gives (56,
                // 88).
                fx.posX = exits[k].x * tileSize +
                    tileSize / 2;
                fx.posY = exits[k].y * tileSize +
                    tileSize / 2;
                fx.setSprite(new AnimatedSprite(new StringBuffer(
                    "/rpg/sprite/").append(GameConfig.mapLinkSprite).toString()),
                                    0);
                exitMarkers[k] = fx;
            }
            pumpLoading();

            // read animated tiles
            readAnimations(input);
            GameScreen.loadTarget = 80;
            // place the player on the start cell unless the map data placed it
            if (!foundPlayer) {
                // Start cell 7 with 16-pixel tiles becomes pixel 7 * 16 + 8 = 120.
                host.placeHeroes(startCol * tileSize + tileSize / 2,
                    startRow * tileSize + tileSize / 2);
            }

            pumpLoading();
            host.clearHeroPaths();
            pumpLoading();
            // rebuild draw order array
            drawOrder = new SceneObject[this.entities.count + actors.length];
            needsSort = true;
            pumpLoading();

            // clear nulled the buffer, so a new one is created here.
            if (mapImage == null) {
                // create off-screen buffer
                createBuffer();
            }

            pumpLoading();
            // A map loaded from a save does not center here.
            if (!loadFromSave) {
                // center camera on the player character
                needsCenter = true;
                centerCamera();
            }

            pumpLoading();
            GameScreen.loadTarget = 90;
            // render map
            updateVisibleCells();
            pumpLoading();
            // Enter-map events fire only after the map, entities and camera are all ready.
            runTriggers();
        } catch (IOException e) {
        }

        GameScreen.loadTarget = 100;
        // show map message, if any
        if (message != null && !message.equals("")) {
            GameData.panelQueue.addElement(new ColoredTextPanel(message, true));
        }

    }

    /**
     * Only events of type 1 fire on entering the map; the rest stay in triggers.
     */
    private void runTriggers() {
        GameEvent event;
        for (int i = 0; i < triggers.size(); i++) {
            if ((event = (GameEvent) triggers.elementAt(i)).type == 1) {
                event.trigger(host);
            }
        }

    }

    /**
     * Animation images go through GameUtil.loadImage without an index entry, so they do not move
     * imageCursor. The background colour int follows the last record.
     */
    private void readAnimations(DataInputStream input) throws IOException {
        byte n = input.readByte();
        animations = new AnimatedTile[n];

        for (int i = 0; i < n; i++) {
            animations[i] = new AnimatedTile(this);
            AnimatedTile ani = animations[i];
            ani.imageName = input.readUTF();
            ani.image = GameUtil.loadImage(new StringBuffer("/rpg/img/").
                append(ani.imageName).toString());
            // Start position as shorts and steps as bytes; a step of 0 disables motion on that
            // axis in updateAnimations.
            ani.scrollX = input.readShort();
            ani.scrollY = input.readShort();
            ani.stepX = input.readByte();
            ani.stepY = input.readByte();
            ani.belowTiles = input.readBoolean();
        }

        backgroundColor = input.readInt();
    }

    /**
     * Each record is consumed as 12 bytes, a boolean, a UTF string, 4 bytes and another boolean,
     * with none of the values kept.
     */
    private static void skipEntries(DataInputStream input) throws IOException {
        int n = input.readInt();
        for (int i = 0; i < n; i++) {
            input.skip(12L);
            input.readBoolean();
            input.readUTF();
            input.skip(4L);
            input.readBoolean();
        }

    }

    /**
     * Java evaluates arguments left to right, so the stream order is four shorts, a byte, a
     * boolean, the script name, a short and a boolean.
     */
    private void readScripts(DataInputStream input) throws IOException {
        int n = input.readInt();
        for (int i = 0; i < n; i++) {
            GameUtil.addTrigger(this, input.readShort(), input.readShort(),
                input.readShort(), input.readShort(),
                input.readByte(), input.readBoolean(),
                new StringBuffer("/rpg/script/").append(input.readUTF())
                .toString(), input.readShort(),
                input.readBoolean());
        }

    }

    /**
     * When a record's id equals the current hero's id, the heroes are placed there instead of a
     * new entity being created. The return value says whether that happened.
     */
    private boolean readEntities(DataInputStream input) throws IOException {
        // Each record is x, y and id ints, then AI mode and direction bytes, 14 bytes in all.
        boolean foundPlayer = false;
        host.rebuildSpriteList(entities);
        int n = input.readInt();

        for (int i = 0; i < n; i++) {
            int x = input.readInt();
            int y = input.readInt();
            int id = input.readInt();
            byte aiMode = input.readByte();
            byte dir = input.readByte();
            Character ch = null;
            // A record carrying the current hero's id moves the heroes instead of creating a
            // Character; any other id adds a new entity to the list.
            if (id == host.currentHero().id) {
                ch = host.currentHero();
                host.placeHeroes(x, y);
                foundPlayer = true;
            } else {
                ch = new Character(id, host.currentHero(), host.pathFinder);
                entities.add(ch);
            }

            // Both branches set position, AI mode and facing on the chosen character.
            ch.setPosition(x, y);
            ch.setAiMode(aiMode);
            ch.turn(dir);
        }

        return foundPlayer;
    }

    /**
     * For an object with a non-zero level, queues a MoveSprite at the object's x and bottom edge,
     * carrying its sprite, animation, level and the group number (0 bottom, 1 actors, 2 top).
     */
    private void addShot(Effect effect, int group) {
        if (effect.level != 0) {
            host.effectManager.addShot(new MoveSprite(effect.getX(),
                effect.getBottom(), 0, 0, 0, 0, effect.level, 3, group,
                true, false, effect.sprite, effect.animation), false);
        }
    }

    /**
     * Exchange sort into ascending getBottom order, O(n^2). Only strictly greater bottoms swap.
     * Bottoms [30, 10, 20] become [10, 30, 20], then [10, 20, 30].
     */
    private static void sortByDepth(SceneObject[] objects) {
        for (int i = 0; i < objects.length; i++) {
            for (int j = i + 1; j < objects.length; j++) {
                SceneObject a;
                SceneObject b;
                if ((a = objects[i]).getBottom() > (b = objects[j]).getBottom()) {
                    objects[i] = b;
                    objects[j] = a;
                }
            }

        }

    }

    /**
     * index 0, 1 or 2 selects bottom, actors or top; any other value leaves group null and throws
     * NullPointerException.
     */
    public final void addObject(SceneObject object, int index) {
        SceneObject[] group = null;
        switch (index) {
        case 0:
            group = bottomObjects;
            break;

        case 1:
            group = actors;
            break;

        case 2:
            group = topObjects;
            break;
        }
        Vector vector;
        // Copies the group and appends the object, then turns the list into a fresh array one
        // element longer.
        vector = new Vector(group.length + 1);

        for (int i = 0; i < group.length; i++) {
            vector.addElement(group[i]);
        }

        vector.addElement(object);
        group = new SceneObject[vector.size()];
        vector.copyInto(group);
        switch (index) {
        case 0:
            bottomObjects = group;
            break;

        case 1:
            // Adding an actor grows the merged draw order, so drawOrder is resized and a re-sort
            // is requested.
            actors = group;
            drawOrder = new SceneObject[entities.count + actors.length];
            needsSort = true;
            break;

        case 2:
            topObjects = group;
            break;
        }
        // group is the array just stored in the field, so this orders the live group by depth.
        sortByDepth(group);
    }

    /**
     * Drops every entry equal to object and calls release on object, even if it was not in the
     * group. The index rules of addObject apply. On an empty group, new Vector(-1) throws
     * IllegalArgumentException.
     */
    public final void removeObject(SceneObject object, int index) {
        SceneObject[] group = null;
        switch (index) {
        case 0:
            group = bottomObjects;
            break;

        case 1:
            group = actors;
            break;

        case 2:
            group = topObjects;
            break;
        }
        Vector vector;
        vector = new Vector(group.length - 1);
        for (int i = 0; i < group.length; i++) {
            SceneObject a;
            if (!(a = group[i]).equals(object)) {
                vector.addElement(a);
            }
        }

        object.release();
        group = new SceneObject[vector.size()];
        vector.copyInto(group);
        switch (index) {
        case 0:
            bottomObjects = group;
            break;

        case 1:
            actors = group;
            // Shrinking the actors shrinks the merged order, so drawOrder is resized and a re-sort
            // requested.
            drawOrder = new SceneObject[entities.count + actors.length];
            needsSort = true;
            break;

        case 2:
            topObjects = group;
            break;
        }
        sortByDepth(group);
    }

    /**
     * The buffer acts as a torus: cell (c, r) lives at slot (c mod bufferCols, r mod bufferRows).
     * If the view's span crosses the buffer edge, it is copied in two or four pieces. Buffer 192,
     * view 176, cameraX 100: sx1 100, sx2 276 % 192 = 84. Buffer x 100 to 192 lands at screen 0
     * and x 0 to 84 at screen 92, which covers 92 + 84 = 176.
     */
    private void drawWrapped(Graphics g) {
        int targetWidth = bufferWidth;
        int targetHeight = bufferHeight;

        int sx1 = cameraX % targetWidth;
        int sy1 = cameraY % targetHeight;
        int sx2 = (cameraX + viewWidth) % targetWidth;
        int sy2 = (cameraY + viewHeight) % targetHeight;

        boolean horizontalFit = sx1 <= sx2;
        boolean verticalFit = sy1 <= sy2;

        // single blit if the view does not wrap around the buffer
        if (horizontalFit && verticalFit) {
            drawTileImage(g, sx1, sy1, viewWidth, viewHeight, 0, 0);
        } else if (verticalFit) {
            int firstWidth = targetWidth - sx1;
            drawTileImage(g, sx1, sy1, firstWidth, viewHeight, 0, 0);
            drawTileImage(g, 0, sy1, sx2, viewHeight, firstWidth, 0);
        } else if (horizontalFit) {
            int firstHeight = targetHeight - sy1;
            drawTileImage(g, sx1, sy1, viewWidth, firstHeight, 0, 0);
            drawTileImage(g, sx1, 0, viewWidth, sy2, 0, firstHeight);
        } else {
            int firstWidth = targetWidth - sx1;
            int firstHeight = targetHeight - sy1;
            drawTileImage(g, sx1, sy1, firstWidth, firstHeight, 0, 0);
            drawTileImage(g, 0, sy1, sx2, firstHeight, firstWidth, 0);
            drawTileImage(g, sx1, 0, firstWidth, sy2, 0, firstHeight);
            drawTileImage(g, 0, 0, sx2, sy2, firstWidth, firstHeight);
        }
    }

    /**
     * Limits drawing to the destination rectangle and draws the whole buffer shifted so that
     * buffer point (sx, sy) lands on (dx, dy), then restores the caller's clip. clipRect
     * intersects with the current clip.
     */
    private final void drawTileImage(Graphics g, int sx, int sy, int width,
                                     int height, int dx, int dy) {
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();

        g.clipRect(dx, dy, width, height);
        g.drawImage(mapImage, dx - sx, dy - sy, 0);
        g.setClip(savedX, savedY, savedW, savedH);
    }

    /**
     * The margin leaves a slot for a partly visible cell at each edge. A 176-pixel view with
     * 16-pixel tiles gets 176 + 16 = 192; a 180-pixel view gets 176 + 32 = 208. The image is
     * allocated only while mapImage is null; otherwise it is reused and just cleared.
     */
    private final void createBuffer() {
        bufferWidth = viewWidth;
        bufferHeight = viewHeight;

        // expand buffer to fully contain camera position
        if (viewWidth % tileSize != 0)
            bufferWidth = (viewWidth / tileSize * tileSize) + (tileSize << 1);
        else
            bufferWidth += tileSize;

        if (viewHeight % tileSize != 0)
            bufferHeight = (viewHeight / tileSize * tileSize) + (tileSize << 1);
        else
            bufferHeight += tileSize;

        // create image buffer, if not already present
        if (mapImage == null) {
            mapImage = Image.createImage(bufferWidth, bufferHeight);
            mapGraphics = mapImage.getGraphics();
        }

        // clear buffer
        mapGraphics.setColor(0xFF000000);
        mapGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    /**
     * lastCol is inclusive: a 176-pixel view at cameraX 0 spans columns 0 to 11, twelve cells.
     */
    private final void updateVisibleCells() {
        clampCamera();

        firstCol = cameraX / tileSize;
        firstRow = cameraY / tileSize;
        lastCol = (cameraX + viewWidth) / tileSize;
        lastRow = (cameraY + viewHeight) / tileSize;

        // Paints every layer of the whole visible range into the buffer.
        renderTiles(firstCol, firstRow, lastCol, lastRow);
    }

    /**
     * Keeps the camera inside the map. Clamping to 0 last means a map smaller than the view keeps
     * the camera at 0.
     */
    private void clampCamera() {
        if (cameraX > pixelWidth - viewWidth)
            cameraX = pixelWidth - viewWidth;
        if (cameraY > pixelHeight - viewHeight)
            cameraY = pixelHeight - viewHeight;
        if (cameraX < 0)
            cameraX = 0;
        if (cameraY < 0)
            cameraY = 0;
    }

    /**
     * Writes each cell to its torus slot. With 12 buffer columns, column 13 goes to slot 1 at x
     * 16. The row and column loops stop at the map's edge even if the range runs past it.
     */
    private final void renderTiles(int startCol, int startRow, int endCol,
                                   int endRow) {
        int bufferCols = bufferWidth / tileSize;
        int bufferRows = bufferHeight / tileSize;
        
        for (int l = 0; l < layers; l++) {
            for (int j = startRow; j <= endRow && j < rows; j++) {
                for (int i = startCol; i <= endCol && i < cols; i++) {
                    int dx = i % bufferCols * tileSize;
                    int dy = j % bufferRows * tileSize;

                    if (tiles[l][j][i] != null) {
                        tiles[l][j][i].draw(mapGraphics, dx, dy);
                    }
                } 
            }
        }
    }

    /**
     * Drawing order runs back to front: background, animations below the tiles, the map buffer,
     * bottom objects, pickups, exit markers, entities and actors, top objects, and finally the
     * remaining animations.
     */
    public final void render(Graphics g, int cx, int cy, boolean moving) {
        // clear screen
        g.setColor(backgroundColor);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.translate(0, 0);

        // entitiesOnly draws only entities on the background colour, with no tiles, objects or
        // animations.
        if (entitiesOnly) {
            for (Character a = entities.head; a != null; a = a.next) {
                if (overlapsView(a.posX, a.posY, a.width, a.height)) {
                    a.paint(g, cameraX, cameraY);
                }
            }

            g.translate(0, 0);
            return;
        }
        
        // animations drawn below the tiles
        updateAnimations(g, true);
        // Only newly exposed strips are painted, into the slots of the strip that scrolled out.
        // View 176 moving from cameraX 0 to 16 changes the columns from 0..11 to 1..12, so only
        // column 12 is drawn, into slot 12 % 12 = 0.
        if (scrolled) {
            clampCamera();

            int newFirstCol = cameraX / tileSize;
            int newFirstRow = cameraY / tileSize;
            int newLastCol = (cameraX + viewWidth) / tileSize;
            int newLastRow = (cameraY + viewHeight) / tileSize;

            // draw only the newly exposed columns and rows into the buffer
            if (newFirstCol != firstCol || newLastCol != lastCol) {
                if (newLastCol > lastCol)
                    renderTiles(lastCol + 1, newFirstRow, newLastCol,
                                newLastRow);
                else if (newFirstCol < firstCol)
                    renderTiles(newFirstCol, newFirstRow, firstCol - 1,
                                newLastRow);
                firstCol = newFirstCol;
                lastCol = newLastCol;
            }

            if (newFirstRow != firstRow || newLastRow != lastRow) {
                if (newLastRow > lastRow)
                    renderTiles(newFirstCol, lastRow + 1, newLastCol,
                                newLastRow);
                else if (newFirstRow < firstRow)
                    renderTiles(newFirstCol, newFirstRow, newLastCol,
                                firstRow - 1);
                firstRow = newFirstRow;
                lastRow = newLastRow;
            }

            drawWrapped(g);
            scrolled = false;
        } else {
            drawWrapped(g);
        }

        // render objects
        drawAll(bottomObjects, g, cameraX, cameraY);

        // render pickups
        for (int j = 0; j < pickups.size(); j++) {
            ((TreasurePickup) pickups.elementAt(j)).draw(g, cameraX, cameraY);
        }        
        drawAll(exitMarkers, g, cameraX, cameraY);
        
        // render scene actors
        SceneObject actors[] = this.actors;
        int viewX = cameraX;
        int viewY = cameraY;
        SpriteList list = entities;
        // Reuses the last merged order. Characters that moved keep their old place until needsSort
        // is set again.
        if (!needsSort) {
            for (int i = 0; i < drawCount; i++) {
                SceneObject obj;
                if ((obj = drawOrder[i]) instanceof Character) {
                    // Characters are tested with overlapsView, which treats posY as the bottom
                    // edge; other objects use isInView, which treats posY as the top.
                    if (overlapsView(obj.posX, obj.posY, obj.width,
                        obj.height)) {
                        obj.paint(g, viewX, viewY);
                    }
                } else if (isInView(obj.posX, obj.posY, obj.width,
                    obj.height)) {
                    obj.paint(g, viewX, viewY);
                }
            }
        } else {
            // Entities or actors may have changed count since drawOrder was sized.
            if (drawOrder.length != entities.count + actors.length) {
                drawOrder = new SceneObject[entities.count + actors.length];
            }

            // sort the entity list by vertical position
            if (list.head != null) {
                Character prev = null;
                Character beforeBest = null;
                Character best;
                for (Character c = list.head; c.next != null; c = best.next) {
                    best = c;

                    for (Character a = c; a.next != null; a = a.next) {
                        if (best.posY > a.next.posY) {
                            beforeBest = a;
                            best = a.next;
                        }
                    }

                    // beforeBest is only used when best is at least two links past c, and in that
                    // case this pass has set it.
                    if (c != best) {
                        if (c == list.head) {
                            list.head = best;
                        } else {
                            prev.next = best;
                        }

                        Character after = best.next;
                        // Adjacent nodes simply swap. Otherwise c and best trade places, and the
                        // nodes between them stay put.
                        if (c.next == best) {
                            best.next = c;
                            c.next = after;
                        } else {
                            best.next = c.next;
                            beforeBest.next = c;
                            c.next = after;
                        }
                    }

                    prev = best;
                }
            }

            // Merges the sorted entities into the actors by depth, painting each object as it is
            // placed. A character goes before an actor whose bottom is larger than the character's
            // posY; ties favour the actor.
            needsSort = false;
            drawCount = 0;
            Character c = list.head;
            if (actors != null && actors.length != 0) {
                // merge entities and actors by depth
                for (int i = 0; i < actors.length; i++) {
                    SceneObject a = actors[i];
                    if (true) {
                        if (c != null) {
                            if (a.getBottom() > c.posY) {
                                drawOrder[drawCount] = c;
                                drawCount++;
                                if (overlapsView(c.posX, c.posY, c.width,
                                    c.height)) {
                                    c.paint(g, viewX, viewY);
                                }

                                c = c.next;
                                // Decrementing i makes the loop retry the same actor against the
                                // next character. Actor bottoms [30, 80] and characters [20, 50,
                                // 90] give 20, actor 30, 50, actor 80, 90.
                                i--;
                            }
                            else {
                                drawOrder[drawCount] = a;
                                drawCount++;
                                if (isInView(a.posX, a.posY, a.width,
                                    a.height)) {
                                    a.paint(g, viewX, viewY);
                                }
                            }
                        } else {
                            drawOrder[drawCount] = a;
                            drawCount++;
                            if (isInView(a.posX, a.posY, a.width, a.height)) {
                                a.paint(g, viewX, viewY);
                            }
                        }

                    }
                    else {
                        drawOrder[drawCount] = a;
                        drawCount++;
                        if (isInView(a.posX, a.posY, a.width, a.height)) {
                            a.paint(g, viewX, viewY);
                        }
                    }
                }

                // Characters left over after the last actor are appended in list order.
                if ((true) && c != null) {
                    drawOrder[drawCount] = c;
                    drawCount++;
                    if (overlapsView(c.posX, c.posY, c.width, c.height)) {
                        c.paint(g, viewX, viewY);
                    }

                    while (c.next != null) {
                        c = c.next;
                        drawOrder[drawCount] = c;
                        drawCount++;
                        if (overlapsView(c.posX, c.posY, c.width,
                            c.height)) {
                            c.paint(g, viewX, viewY);
                        }
                    }
                }
            } else {
                // no actors in scene
                if (true) {
                    // Without actors, the order is just the sorted entity list.
                    drawOrder[drawCount] = c;
                    drawCount++;
                    if (overlapsView(c.posX, c.posY, c.width, c.height)) {
                        c.paint(g, viewX, viewY);
                    }

                    while (c.next != null) {
                        c = c.next;
                        drawOrder[drawCount] = c;
                        drawCount++;
                        if (overlapsView(c.posX, c.posY, c.width,
                            c.height)) {
                            c.paint(g, viewX, viewY);
                        }
                    }
                }
            }
        }

        drawAll(topObjects, g, cameraX, cameraY);
        updateAnimations(g, false);
        g.translate(0, 0);
    }

    /**
     * Entries with belowTiles set are drawn before the tiles, the others after top objects.
     */
    private void updateAnimations(Graphics g, boolean belowTiles) {
        // The image is drawn at its scroll position relative to the camera when any part lies on
        // screen. Then the tick counters advance, and every stepX-th call moves scrollX one pixel
        // (likewise for Y). With stepX 3, scrollX grows by 1 on every third render.
        for (int i = 0; i < animations.length; i++) {
            if (animations[i].belowTiles == belowTiles) {
                AnimatedTile t = animations[i];

                // draw current frame
                int destX = t.scrollX - t.owner.cameraX;
                int destY = t.scrollY - t.owner.cameraY;
                
                if (destX + t.image.getWidth() >= 0 &&
                    destX <= GameData.screenWidth &&
                    destY + t.image.getHeight() >= 0 &&
                    destY <= GameData.screenHeight) {
                    g.drawImage(t.image, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                t.tickX++;
                t.tickY++;

                if (t.stepX != 0 && t.tickX == t.stepX) {
                    t.tickX = 0;
                    t.scrollX++;
                }

                if (t.stepY != 0 && t.tickY == t.stepY) {
                    t.tickY = 0;
                    t.scrollY++;
                }

                // Past the map's far edge the position returns to 0. Going fully off the near side
                // sends it to the far edge.
                if (t.scrollX + t.image.getWidth() < 0)
                    t.scrollX = t.owner.pixelWidth;
                else if (t.scrollX > t.owner.pixelWidth)
                    t.scrollX = 0;
                if (t.scrollY + t.image.getHeight() < 0)
                    t.scrollY = t.owner.pixelHeight;
                else if (t.scrollY > t.owner.pixelHeight)
                    t.scrollY = 0;
            }
        }
    }

    /**
     * Paints every entry without a visibility test.
     */
    private static void drawAll(SceneObject[] objects, Graphics g, int cx,
                                int cy) {
        for (int i = 0; i < objects.length; i++) {
            objects[i].paint(g, cx, cy);
        }
    }

    /**
     * posY is the bottom edge here, so the object spans y - height to y. A character at posY 100
     * with height 32 counts as visible in a view with cameraY 0 and viewHeight 80, because 68 <=
     * 80.
     */
    private boolean overlapsView(int x, int y, int width, int height) {
        if (x + width >= cameraX && x <= cameraX + viewWidth
            && y >= cameraY && y - height <= cameraY + viewHeight) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * posY is the top edge here, so the object spans y to y + height.
     */
    private boolean isInView(int x, int y, int width, int height) {
        if (x + width >= cameraX && x <= cameraX + viewWidth
            && y + height >= cameraY && y <= cameraY + viewHeight) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Outside the grid is never free. The caller's own cell is always free for it. A cell is
     * blocked by any other active entity whose pixel position falls in it: posX 40 with 16-pixel
     * tiles is column 2. Otherwise the passability grid decides.
     */
    public final boolean canOccupy(Character obj, int col, int row) {
        if (col >= 0 && row >= 0 && col < passable[0].length &&
            row < passable.length) {
            if (obj != null && obj.tileX == col && obj.tileY == row) {
                return true;
            }

            Character a = entities.head;
            for (; a != null; a = a.next) {
                if ((a.isActive() && !a.equals(obj) &&
                    a.posX / tileSize == col) &&
                    a.posY / tileSize == row) {
                    return false;
                }
            }

            return passable[row][col];
        }

        return false;
    }

    public final boolean isPassable(int col, int row) {
        // Column 0 and row 0 report false here, like cells outside the grid.
        if (col >= 1 && row >= 1 && col < passable[0].length &&
            row < passable.length) {
            return passable[row][col];
        }
        else {
            return false;
        }
    }

    public static int getTileSize() {
        return tileSize;
    }

    public static int getTileSizeCopy() {
        return tileSize;
    }

    public final int getRows() {
        return rows;
    }

    public final int getCols() {
        return cols;
    }

    /**
     * Runs once per needsCenter, and the entity with GameData.playerId must be in entities. The
     * final clamp to zero wins, so a map narrower than the view keeps the camera at 0. scrolled
     * makes the next render refresh the buffer.
     */
    public final void centerCamera() {
        // Player at posX 50 with a 176-pixel view gives 50 - 88 = -38, which is clamped to 0.
        if (needsCenter) {
            Character player = entities.findById(GameData.playerId);
            int targetCameraX = (player.posX - (viewWidth >> 1));
            int targetCameraY = (player.posY - (viewHeight >> 1));
            
            if (targetCameraX <= 0) {
                targetCameraX = 0;
            }
            
            if (targetCameraY <= 0) {
                targetCameraY = 0;
            }
            
            if (targetCameraX >= pixelWidth - viewWidth) {
                targetCameraX = pixelWidth - viewWidth;
            }
            
            if (targetCameraY >= pixelHeight - viewHeight) {
                targetCameraY = pixelHeight - viewHeight;
            }

            targetCameraX = targetCameraX <= 0 ? 0 : targetCameraX;
            targetCameraY = targetCameraY <= 0 ? 0 : targetCameraY;
            
            cameraX = targetCameraX;
            cameraY = targetCameraY;
            scrolled = true;
            needsCenter = false;
        }
    }

    /**
     * Reads the map name and start cell, rebuilds the map with loadMap, then applies each saved
     * entity record. Every saved id must exist in the rebuilt list, or findById's result is
     * dereferenced as null.
     */
    public final void load(DataInputStream dat) throws IOException {
        loadMap(dat.readUTF(), dat.readInt(), dat.readInt(), false);
        int n = dat.readInt();

        for (int i = 0; i < n; i++) {
            // Five ints per record, in the order save writes them: id, x, y, direction, task mark.
            int aID = dat.readInt();
            int aX = dat.readInt();
            int aY = dat.readInt();
            int aDir = dat.readInt();
            int aTaskMark = dat.readInt();
            Character a = entities.findById(aID);
            a.posX = aX;
            a.posY = aY;
            a.turn(aDir);
            a.taskMark = aTaskMark;
        }

    }

    /**
     * Positions are stored as cells. posX 120 with 16-pixel tiles is cell 7, which readMap turns
     * back into 7 * 16 + 8 = 120 when the map data does not place the player. Entities with
     * negative id are skipped, and the count excludes them so load reads the right number of
     * records.
     */
    public final void save(SaveStore store) {
        store.writeUTF(host.world.mapName);
        store.writeInt(host.currentHero().posX / tileSize);
        store.writeInt(host.currentHero().posY / tileSize);
        int waypoints = 0;
        
        Character a = entities.head;
        while (a != null) {
            if (a.id < 0) {
                waypoints++;
            }
            a = a.next;
        }
        
        store.writeInt(entities.count - waypoints);
        a = entities.head;
        while (a != null) {
            if (a.id > -1) {
                store.writeInt(a.id);
                store.writeInt(a.posX);
                store.writeInt(a.posY);
                store.writeInt(a.getDirection());
                store.writeInt(a.taskMark);
            }
            a = a.next;
        }

    }

    /**
     * The first exit whose cell matches wins and starts the map change through GameUtil.enterMap;
     * a false return means no exit is on that cell.
     */
    public final boolean tryExit(int col, int row) {
        // look for an exit on this cell
        for (int i = 0; i < exits.length; i++) {
            ExitZone zone;
            if ((zone = exits[i]).x == col && zone.y == row) {
                GameUtil.enterMap(host.game,
                                   zone.targetMap, zone.targetX, zone.targetY);

                return true;
            }
        }

        return false;
    }

    /**
     * Callers use this after entities move, so the next render re-sorts them and rebuilds
     * drawOrder.
     */
    public final void invalidateSort() {
        needsSort = true;
    }
       
}
