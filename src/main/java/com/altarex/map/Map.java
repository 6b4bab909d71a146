/*
 * Loads tile maps from a packed scene resource and draws the part seen through a movable viewport.
 * loadSceneData reads a scene index holding each map's name and byte offset. loadMapData then
 * seeks to one map and fills the layer matrix, the per-cell event bytes, the static cell records
 * and the animation frame lists. setImage must then slice the tile sheets into cells before
 * anything is drawn. paint draws either every static layer straight from the matrix or, once
 * bufferCreate has run, a ring-buffered image that setViewPortScroll keeps current, then draws
 * animated cells over it. The viewport fields and the visible cell range derived from them are
 * shared by every drawing path, and updateAnimation advances the frames that drawTileAnimation
 * reads.
 */
package com.altarex.map;

import com.altarex.base.Render;
import com.altarex.base.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.loon.framework.android.game.core.resource.Resources;

/**
 * Holds one loaded map at a time; the scene index stays valid across loadMap calls while the
 * per-map data is replaced.
 */
public class Map {

    /**
     * Compared against the first int of the scene resource; if it differs, loadSceneData reads
     * nothing more and the index fields keep their previous values.
     */
    public static final int SCE_HEADER = 1396917574;
    /**
     * Byte length of that magic int, used as the start of the offset sum in loadSceneData.
     */
    public static final int SCE_FILE_HEADER_SIZE = 4;
    public static final byte PROPERTIES_NULL = 0;
    /**
     * Bit flags for CellDataStatic.propertiesNormal, combined with OR and tested with AND in
     * isCellPropertiesNormalEntryOn; PROPERTIES_NULL means no flag is set.
     */
    public static final byte PROPERTIES_COLLIDES_COMPLETE = 1;
    public static final byte PROPERTIES_COLLIDES_UP = 2;
    public static final byte PROPERTIES_COLLIDES_DOWN = 4;
    public static final byte PROPERTIES_COLLIDES_LEFT = 8;
    public static final byte PROPERTIES_COLLIDES_RIGHT = 16;
    public static final byte PROPERTIES_STAND = 32;
    public static final byte PROPERTIES_SPEEL = 64;
    /**
     * 128 does not fit a signed byte, so the cast stores -128; its bit pattern is still just the
     * top bit, so AND tests still work.
     */
    public static final byte PROPERTIES_KEEP = (byte) 128;
    /**
     * Bit flags for CellDataStatic.propertiesCustom, one per bit from lowest to highest; they
     * share values with the standard flags but are tested against a different field.
     */
    public static final byte PROPERTIES_CUSTOM_1 = 1;
    public static final byte PROPERTIES_CUSTOM_2 = 2;
    public static final byte PROPERTIES_CUSTOM_3 = 4;
    public static final byte PROPERTIES_CUSTOM_4 = 8;
    public static final byte PROPERTIES_CUSTOM_5 = 16;
    public static final byte PROPERTIES_CUSTOM_6 = 32;
    public static final byte PROPERTIES_CUSTOM_7 = 64;
    public static final byte PROPERTIES_CUSTOM_8 = (byte) 128;
    /**
     * Selects which property byte drawPropertiesRect tests.
     */
    public static final byte PROPERTIES_TYPE_STANDARD = 1;
    public static final byte PROPERTIES_TYPE_CUSTOM = 2;
    /**
     * Count, then per-map name, data size and absolute byte offset from the scene index; the three
     * arrays share one index per map.
     */
    private byte mapNumber;
    private String scePath;
    private boolean isMapOn;
    private boolean isBackgroundColorOn;
    private boolean isBufferOn;
    private String[] mapName;
    private long[] mapDataOffset;
    private long[] mapDataSize;
    private byte mapId;
    private String[] imageFileName;
    private byte imageNumber;
    /**
     * First index is the sheet, second is the cell number within that sheet in row-major order, as
     * produced by setImage.
     */
    private LImage[][] imgMap;
    private byte cellWidth;
    private byte cellHeight;
    private short mapColNumber;
    private short mapRowNumber;
    private byte layerNumber;
    /**
     * Tile ids indexed [layer][row][col]: 0 is empty, 1 to cellStaticNumber select
     * cellDataStatic[id - 1], and larger values select animation id - cellStaticNumber - 1.
     */
    private short[][][] matrix;
    /**
     * One byte per cell indexed [row][col], read from the map data and otherwise only stored and
     * returned.
     */
    private byte[][] event;
    private short cellStaticNumber;
    private CellDataStatic[] cellDataStatic;
    private short cellAnimationNumber;
    private CellDataAnimation[] cellDataAnimation;
    private int backgroundColor;
    private int xDraw;
    private int yDraw;
    private int wDraw;
    private int hDraw;
    /**
     * Visible cell range from drawAreaUpdata; the start values are inclusive and the end values
     * exclusive in the direct drawing loops.
     */
    private int colStart;
    private int rowStart;
    private int colEnd;
    private int rowEnd;
    /**
     * Set to 1 by setViewPortSize when the viewport size is not a whole number of cells, which
     * adds one more column or row to the visible range.
     */
    private int colOffset;
    private int rowOffset;
    /**
     * Off-screen image holding the static layers around the viewport with one spare cell on each
     * side, plus its graphics context.
     */
    private LImage imgBufferFast;
    private LGraphics gFast;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Map cell range currently held in the buffer.
     */
    private int bufferColStart;
    private int bufferColEnd;
    private int bufferRowStart;
    private int bufferRowEnd;
    /**
     * The buffer is a ring split at (bufferOffX, bufferOffY): the part from the split to the right
     * and bottom edges holds the first columns and rows, and the part before the split holds the
     * rest; bufferOffX + bufferOffW equals bufferWidth and bufferOffY + bufferOffH equals
     * bufferHeight after every buffer operation.
     */
    private int bufferOffX;
    private int bufferOffY;
    private int bufferOffW;
    private int bufferOffH;
    /**
     * Sub-cell scroll amount built up since the buffer was last shifted; setViewPortScroll shifts
     * a row or column once it leaves the allowed range.
     */
    private int bufferDrawOffX;
    private int bufferDrawOffY;
    /**
     * Highest layer drawn into the buffer, inclusive.
     */
    private byte bufferLayerIndex;
    /**
     * Shift request passed from setViewPortScroll to bufferUpdata, reset to DIRECTION_NULL
     * afterwards.
     */
    private byte direction;

    /**
     * Loads map id 0 of the scene and uses a single image as its only tile sheet. The order
     * matters: setImage and setViewPortSize divide by the cell size, which is set by the map load,
     * and setViewPortLocation then computes the first visible range.
     */
    public static Map createMap(String _mapPath, LImage _mapImage, int _viewPortWidth, int _viewPortHeight) {
        LImage[] __mapImages = {_mapImage};
        Map __map = new Map(_mapPath, (byte) 0);
        __map.setImage(__mapImages);
        __map.setViewPortSize(_viewPortWidth, _viewPortHeight);
        __map.setViewPortLocation(0, 0);
        return __map;
    }

    /**
     * Loads the tile sheet through Util.loadImage and hands it to the image overload.
     */
    public static Map createMap(String _mapPath, String _mapImagePath, int _viewPortWidth, int _viewPortHeight) {
        LImage __mapImage = Util.loadImage(_mapImagePath);
        return createMap(_mapPath, __mapImage, _viewPortWidth, _viewPortHeight);
    }

    /**
     * Reads only the scene index; no map is loaded, so loadMap and setImage must follow before
     * drawing. Load errors are printed and the map is still switched on.
     */
    public Map(String path) {
        scePath = path;
        try {
            loadSceneData(scePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isMapOn = true;
    }

    /**
     * A name missing from the index gives index -1, which loadMapData reports and skips.
     */
    public Map(String path, String name) {
        scePath = path;
        try {
            loadSceneData(scePath);
            loadMap(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isMapOn = true;
    }

    public Map(String path, byte id) {
        scePath = path;
        try {
            loadSceneData(scePath);
            loadMap(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isMapOn = true;
    }

    /**
     * Linear search of the scene index; with duplicate names the first match wins, and -1 means
     * absent.
     */
    private byte getMapIndex(String name) {
        byte index = -1;
        for (byte i = 0; i < mapNumber; i++) {
            if (mapName[i].equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Replaces the scene index without touching the map data currently loaded.
     */
    public void loadScene(String path) {
        scePath = path;
        try {
            loadSceneData(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the index in two passes: the first reads every name and size, the second turns sizes
     * into absolute offsets, because map records follow the index back to back.
     */
    private void loadSceneData(String path) {
        InputStream stream = Resources.getResourceAsStream(path);
        try (DataInputStream dis = new DataInputStream(stream)) {
            if (dis.readInt() == SCE_HEADER) {
                mapNumber = dis.readByte();
                mapName = new String[mapNumber];
                mapDataSize = new long[mapNumber];
                mapDataOffset = new long[mapNumber];
                for (int i = 0; i < mapNumber; i++) {
                    mapName[i] = dis.readUTF();
                    mapDataSize[i] = dis.readLong();
                }
                // Header: magic number and map count; each entry: UTF length prefix, name bytes and
                // 8-byte data size
                long readDataStart = 1 + SCE_FILE_HEADER_SIZE;
                // Adds each entry's 2-byte UTF length, 8-byte size and encoded name length to the
                // 5 header bytes; this matches readUTF's byte count for names without NUL or
                // characters outside the Basic Multilingual Plane. Example: maps "a" (size 100)
                // and "bc" (size 50) give 5 + 11 + 12 = 28, so their offsets are 28 and 128.
                for (int i = 0; i < mapNumber; i++) {
                    readDataStart += 2 + 8;
                    readDataStart += mapName[i].getBytes(StandardCharsets.UTF_8).length;
                }
                for (int i = 0; i < mapNumber; i++) {
                    mapDataOffset[i] = readDataStart;
                    readDataStart += mapDataSize[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMap(String name) {
        try {
            // mapId is stored even when the name is missing, leaving it at -1.
            mapId = getMapIndex(name);
            loadMapData(scePath, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMap(int id) {
        try {
            // The id is narrowed to a byte, so 200 becomes -56 and loadMapData treats it as not
            // found.
            mapId = (byte) id;
            loadMapData(scePath, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the resource and reads one map record at its offset. release runs first, so tile
     * images and the buffer are dropped; setImage, and bufferCreate if used, must be called again
     * after every load.
     */
    private void loadMapData(String path, byte index) throws IOException {
        if (index >= 0) {
            release();
            InputStream stream = Resources.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(stream);
            // Skips to the record by reading and discarding mapDataOffset bytes; readFully throws
            // EOFException if the resource is shorter.
            dis.readFully(new byte[(int) mapDataOffset[index]]);
            byte cellW = dis.readByte();
            byte cellH = dis.readByte();
            short mapW = dis.readShort();
            short mapH = dis.readShort();
            // A color of -1 means no background fill; this is handled after the whole record is
            // read.
            int color = dis.readInt();
            imageNumber = dis.readByte();
            imageFileName = new String[imageNumber];
            for (int i = 0; i < imageNumber; i++) {
                imageFileName[i] = dis.readUTF();
            }
            layerNumber = dis.readByte();
            // Tiles are stored layer by layer and each layer row by row, so the innermost loop
            // reads columns.
            int[] matrixDims = {layerNumber, mapH, mapW};
            short[][][] matrix = (short[][][]) Array.newInstance(short.class, matrixDims);
            for (int i = 0; i < layerNumber; i++) {
                for (int j = 0; j < mapH; j++) {
                    for (int k = 0; k < mapW; k++) {
                        matrix[i][j][k] = dis.readShort();
                    }
                }
            }
            int[] eventDims = {mapH, mapW};
            byte[][] event = (byte[][]) Array.newInstance(byte.class, eventDims);
            for (int i = 0; i < mapH; i++) {
                for (int j = 0; j < mapW; j++) {
                    event[i][j] = dis.readByte();
                }
            }
            cellStaticNumber = dis.readShort();
            CellDataStatic[] cellData = new CellDataStatic[cellStaticNumber];
            for (int i = 0; i < cellStaticNumber; i++) {
                cellData[i] = new CellDataStatic();
                cellData[i].imageId = dis.readByte();
                cellData[i].cellId = dis.readShort();
                cellData[i].tileX = dis.readInt();
                cellData[i].tileY = dis.readInt();
                cellData[i].transformType = dis.readByte();
                cellData[i].propertiesNormal = dis.readByte();
                cellData[i].propertiesCustom = dis.readByte();
            }
            // Each animation lists frameNumber pairs, each a frame id and a duration in the units
            // updateAnimation compares against milliseconds.
            cellAnimationNumber = dis.readShort();
            CellDataAnimation[] cellAniData = new CellDataAnimation[cellAnimationNumber];
            for (int i = 0; i < cellAnimationNumber; i++) {
                cellAniData[i] = new CellDataAnimation();
                cellAniData[i].frameNumber = dis.readShort();
                cellAniData[i].frameId = new short[cellAniData[i].frameNumber];
                cellAniData[i].frameTimeOver = new short[cellAniData[i].frameNumber];
                for (int j = 0; j < cellAniData[i].frameNumber; j++) {
                    cellAniData[i].frameId[j] = dis.readShort();
                    cellAniData[i].frameTimeOver[j] = dis.readShort();
                }
            }
            // Fields are assigned only after the whole record is read, so a read failure leaves
            // the previous sizes and matrix in place, although release has already run.
            setMap(mapName[index], cellW, cellH, mapW, mapH);
            setMatrix(matrix);
            setEvent(event);
            setCellDataStatic(cellData);
            setCellAnimationData(cellAniData);
            if (color == -1) {
                setBackgroundColorOn(false);
            } else {
                setBackgroundColorOn(true);
                setBackgroundColor(color);
            }
            dis.close();
        } else {
            // Reached for a failed name lookup or a negative id; no map data is read.
            System.out.println("未找到地图");
        }
    }

    public final byte getMapId() {
        return mapId;
    }

    public final String getMapName(int id) {
        return mapName[id];
    }

    private void setMap(String name, byte cellW, byte cellH, short mapCol, short mapRow) {
        cellWidth = cellW;
        cellHeight = cellH;
        mapColNumber = mapCol;
        mapRowNumber = mapRow;
    }

    /**
     * Allocates new outer arrays, but System.arraycopy copies row references, so each layer's rows
     * stay shared with the array passed in.
     */
    private void setMatrix(short[][][] layers) {
        matrix = new short[layers.length][][];
        for (int i = 0; i < layers.length; i++) {
            int[] dims = {layers[i].length, layers[i][0].length};
            matrix[i] = (short[][]) Array.newInstance(short.class, dims);
            System.arraycopy(layers[i], 0, this.matrix[i], 0, layers[i].length);
        }
    }

    private void setEvent(byte[][] e) {
        event = e;
    }

    /**
     * Cuts each sheet into cells of the current cell size, left to right then top to bottom.
     * Example: a 64x32 sheet with 16x16 cells gives 4 columns and 2 rows, and the cell at x 32, y
     * 16 gets index 1*4 + 2 = 6, the cellId a static cell record stores. The loops fill the
     * numRow*numCol array exactly when the sheet sizes are whole multiples of the cell size.
     * imageNumber is replaced by the array length.
     */
    public void setImage(LImage[] img) {
        imageNumber = (byte) img.length;
        imgMap = new LImage[imageNumber][];
        for (int i = 0; i < imageNumber; i++) {
            int imgW = img[i].getWidth();
            int imgH = img[i].getHeight();
            int numRow = imgH / cellHeight;
            int numCol = imgW / cellWidth;
            int nCell = 0;
            imgMap[i] = new LImage[numRow * numCol];
            for (int y = 0; y < imgH; y += cellHeight) {
                for (int x = 0; x < imgW; x += cellWidth) {
                    imgMap[i][nCell] = LImage.createImage(img[i], x, y, cellWidth, cellHeight, 0);
                    nCell++;
                }
            }
        }
    }

    /**
     * Uses the names from the loaded map. A file that fails to load throws, naming the file.
     */
    public void setImage(String folder) {
        LImage[] img = new LImage[imageNumber];
        for (int i = 0; i < imageNumber; i++) {
            try {
                img[i] = LImage.createImage(folder + "/" + imageFileName[i]);
            } catch (Exception e) {
                throw new IllegalArgumentException("未找到地图所需资源文件 " + imageFileName[i], e);
            }
        }
        setImage(img);
    }

    private void setCellDataStatic(CellDataStatic[] cell) {
        cellDataStatic = cell;
    }

    private void setCellAnimationData(CellDataAnimation[] cell) {
        cellDataAnimation = cell;
    }

    /**
     * Takes the column before the row but indexes [row][col]; the value is narrowed to a short.
     */
    public void setMatrixValue(int layerId, int col, int row, int value) {
        matrix[layerId][row][col] = (short) value;
    }

    /**
     * Same column-then-row order; the value is narrowed to a byte.
     */
    public void setEventValue(int col, int row, int value) {
        event[row][col] = (byte) value;
    }

    public final String[] getImageFileName() {
        return imageFileName;
    }

    public final byte getCellWidth() {
        return cellWidth;
    }

    public final byte getCellHeight() {
        return cellHeight;
    }

    /**
     * Map size in pixels; for example, 40 columns of 16-pixel cells give 640.
     */
    public final int getMapWidth() {
        return mapColNumber * cellWidth;
    }

    public final int getMapHeight() {
        return mapRowNumber * cellHeight;
    }

    public final short getMapColNumber() {
        return mapColNumber;
    }

    public final short getMapRowNumber() {
        return mapRowNumber;
    }

    public final byte getLayerNumber() {
        return layerNumber;
    }

    public final short getMatrixValue(int layerId, int col, int row) {
        return matrix[layerId][row][col];
    }

    public final byte getEventValue(int col, int row) {
        return event[row][col];
    }

    /**
     * Drops cell data, tile images and the buffer; the matrix, events and scene index are kept.
     */
    public void release() {
        int i;
        if (cellDataStatic != null) {
            for (i = 0; i < cellDataStatic.length; i++) {
                cellDataStatic[i] = null;
            }
            cellDataStatic = null;
        }
        if (cellDataAnimation != null) {
            for (i = 0; i < cellDataAnimation.length; i++) {
                cellDataAnimation[i] = null;
            }
            cellDataAnimation = null;
        }
        if (imgMap != null) {
            for (i = 0; i < imgMap.length; i++) {
                imgMap[i] = null;
            }
            imgMap = null;
        }
        if (isBufferOn) {
            bufferRelease();
        }
    }

    /**
     * id is a 1-based static tile id from the matrix. Example: propertiesNormal 34 (COLLIDES_UP |
     * STAND) tested with PROPERTIES_STAND gives 34 & 32 = 32, so the result is true. If entry
     * holds several flags, the result is true when any one of them is set.
     */
    public boolean isCellPropertiesNormalEntryOn(int id, byte entry) {
        boolean result = false;
        if (id <= cellDataStatic.length) {
            if ((cellDataStatic[id - 1].propertiesNormal & entry) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same test against propertiesCustom.
     */
    public boolean isCellPropertiesCustomEntryOn(int id, byte entry) {
        boolean result = false;
        if (id <= cellDataStatic.length) {
            if ((cellDataStatic[id - 1].propertiesCustom & entry) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Converts the viewport into a cell range; a partly shown first cell needs one more column at
     * the end. Example with 16-pixel cells, xDraw 20 and wDraw 100: colOff is 1, colOffset is 1,
     * colStart is 1 and colEnd is 1 + 6 + 1 + 1 = 9. Columns 1 to 8 then cover pixels 16 to 143,
     * which spans the view from 20 to 119.
     */
    private void drawAreaUpdata() {
        int colOff = 0;
        if (xDraw % cellWidth != 0) {
            colOff = 1;
        }
        int rowOff = 0;
        if (yDraw % cellHeight != 0) {
            rowOff = 1;
        }
        colStart = xDraw / cellWidth;
        colEnd = (colStart + (wDraw / cellWidth)) + colOffset + colOff;
        rowStart = yDraw / cellHeight;
        rowEnd = (rowStart + (hDraw / cellHeight)) + rowOffset + rowOff;
    }

    /**
     * Moves the viewport by a delta and keeps the buffer in step. Each call shifts the buffer by
     * at most one row and one column, and after each shift the sub-cell offset is moved back by
     * one cell.
     */
    public void setViewPortScroll(int x, int y) {
        xDraw += x;
        yDraw += y;
        drawAreaUpdata();
        if (isBufferOn) {
            bufferDrawOffX += x;
            bufferDrawOffY += y;
            // Up: once the view has moved a full cell past the buffer's spare top row, a new row
            // is drawn at the top.
            if (bufferDrawOffY <= (-cellHeight)) {
                direction = Util.DIRECTION_UP;
                bufferUpdata();
                bufferDrawOffY += cellHeight;
            } else if (bufferDrawOffY > 0) {
                // Down: shifts when the buffer rows below the view's top edge no longer cover
                // hDraw. Example: bufferHeight 128, cellHeight 16, hDraw 100 and bufferDrawOffY 13
                // give 128 - 29 = 99 < 100, so a row is added and the offset becomes -3.
                if ((bufferHeight - (cellHeight + bufferDrawOffY)) < hDraw) {
                    direction = Util.DIRECTION_DOWN;
                    bufferUpdata();
                    bufferDrawOffY -= cellHeight;
                }
            }
            // Left and right mirror the vertical case; the return after a left shift ends the
            // call, since the offset is then at most 0 and the right test cannot also hold.
            if (bufferDrawOffX <= (-cellWidth)) {
                direction = Util.DIRECTION_LEFT;
                bufferUpdata();
                bufferDrawOffX += cellWidth;
                return;
            }
            if (bufferDrawOffX > 0) {
                if ((bufferWidth - (cellWidth + bufferDrawOffX)) < wDraw) {
                    direction = Util.DIRECTION_RIGHT;
                    bufferUpdata();
                    bufferDrawOffX -= cellWidth;
                }
            }
        }
    }

    /**
     * A jump can be any distance, so the buffer is redrawn from scratch instead of shifted.
     */
    public void setViewPortLocation(int x, int y) {
        xDraw = x;
        yDraw = y;
        drawAreaUpdata();
        if (isBufferOn) {
            bufferInit();
        }
    }

    /**
     * Must be called after a map is loaded, since it divides by the cell size.
     */
    public void setViewPortSize(int w, int h) {
        wDraw = w;
        hDraw = h;
        if (wDraw % cellWidth != 0) {
            colOffset = 1;
        }
        if (hDraw % cellHeight != 0) {
            rowOffset = 1;
        }
        drawAreaUpdata();
    }

    public void setViewPortX(int x) {
        xDraw = x;
        drawAreaUpdata();
        if (isBufferOn) {
            bufferInit();
        }
    }

    public void setViewPortY(int y) {
        yDraw = y;
        drawAreaUpdata();
        if (isBufferOn) {
            bufferInit();
        }
    }

    public final int getViewPortX() {
        return xDraw;
    }

    public final int getViewPortY() {
        return yDraw;
    }

    public final int getViewPortWidth() {
        return wDraw;
    }

    public final int getViewPortHeight() {
        return hDraw;
    }

    /**
     * Sizes the buffer to the viewport's whole cells plus one spare cell on each side. Example:
     * cellWidth 16 and wDraw 100 give 16 * 6 + 32 = 128 pixels, eight columns. The viewport size
     * and the tile images must be set first, because bufferInit draws tiles at once.
     */
    public void bufferCreate(int layer) {
        bufferLayerIndex = (byte) layer;
        bufferWidth = (cellWidth * (wDraw / cellWidth)) + (cellWidth * 2);
        bufferHeight = (cellHeight * (hDraw / cellHeight)) + (cellHeight * 2);
        imgBufferFast = LImage.createImage(bufferWidth, bufferHeight);
        gFast = imgBufferFast.getLGraphics();
        isBufferOn = true;
        drawAreaUpdata();
        bufferInit();
    }

    /**
     * Zeroing every offset keeps the split invariant and lets bufferCreate start fresh.
     */
    public void bufferRelease() {
        bufferWidth = 0;
        bufferHeight = 0;
        bufferColStart = 0;
        bufferColEnd = 0;
        bufferRowStart = 0;
        bufferRowEnd = 0;
        bufferOffX = 0;
        bufferOffY = 0;
        bufferOffW = 0;
        bufferOffH = 0;
        bufferDrawOffX = 0;
        bufferDrawOffY = 0;
        imgBufferFast = null;
        gFast = null;
        isBufferOn = false;
    }

    /**
     * Redraws the whole buffer for the current viewport. The held range starts one cell left of
     * and above the first visible cell, the split is reset to the origin, and the sub-cell offsets
     * are taken from the viewport position. Cells outside the map and empty or animated ids are
     * left as background.
     */
    private void bufferInit() {
        bufferColStart = (xDraw / cellWidth) - 1;
        bufferColEnd = bufferColStart + (bufferWidth / cellWidth);
        bufferRowStart = (yDraw / cellHeight) - 1;
        bufferRowEnd = bufferRowStart + (bufferHeight / cellHeight);
        Render.drawFill(gFast, 0, 0, bufferWidth, bufferHeight, backgroundColor);
        // Only layers up to bufferLayerIndex go into the buffer, and paint draws no other static
        // layer while the buffer is on.
        for (int i = 0; i <= bufferLayerIndex; i++) {
            for (int row = bufferRowStart; row <= bufferRowEnd; row++) {
                for (int col = bufferColStart; col <= bufferColEnd; col++) {
                    if (row >= 0) {
                        if (col >= 0 && row < mapRowNumber && col < mapColNumber) {
                            int id = matrix[i][row][col];
                            if (id > 0 && id <= cellStaticNumber) {
                                drawTileStatic(gFast, (col - bufferColStart) * cellWidth, (row - bufferRowStart) * cellHeight, id);
                            }
                        }
                    }
                }
            }
        }
        bufferOffX = 0;
        bufferOffY = 0;
        bufferOffW = bufferWidth;
        bufferOffH = bufferHeight;
        bufferDrawOffX = xDraw % cellWidth;
        bufferDrawOffY = yDraw % cellHeight;
        direction = Util.DIRECTION_NULL;
    }

    /**
     * The held range moves first, so the change routines read the new edge row or column from the
     * start value or from the end value minus one.
     */
    private void bufferUpdata() {
        switch (direction) {
            case Util.DIRECTION_UP:
                bufferRowStart--;
                bufferRowEnd--;
                bufferChangeVertical(Util.DIRECTION_UP);
                break;
            case Util.DIRECTION_DOWN:
                bufferRowStart++;
                bufferRowEnd++;
                bufferChangeVertical(Util.DIRECTION_DOWN);
                break;
            case Util.DIRECTION_LEFT:
                bufferColStart--;
                bufferColEnd--;
                bufferChangeHorizontal(Util.DIRECTION_LEFT);
                break;
            case Util.DIRECTION_RIGHT:
                bufferColStart++;
                bufferColEnd++;
                bufferChangeHorizontal(Util.DIRECTION_RIGHT);
                break;
            default:
                break;
        }
        direction = Util.DIRECTION_NULL;
    }

    // The buffer is used as a ring: the new row is drawn into the wrapped part and the split offsets are moved
    private void bufferChangeVertical(byte direct) {
        int drawOffY = 0;
        int rowId = 0;
        if (direct == Util.DIRECTION_UP) {
            drawOffY = cellHeight;
            rowId = bufferRowStart;
            // Up: when the split sits at the top edge, it is moved to the bottom, so the last cell
            // row of the image receives the new top row. The split then moves up one cell so that
            // row is shown first.
            if (bufferOffH == bufferHeight) {
                bufferOffY = bufferHeight;
                bufferOffH = 0;
            }
        } else if (direct == Util.DIRECTION_DOWN) {
            drawOffY = 0;
            rowId = bufferRowEnd - 1;
            // Down: the row at the split, which is the one scrolled out at the top, is overwritten
            // with the new bottom row, and then the split moves down one cell. A split at the
            // bottom edge first wraps to the top.
            if (bufferOffY == bufferHeight) {
                bufferOffY = 0;
                bufferOffH = bufferHeight;
            }
        }
        // Clears the target strip in both horizontal parts, so cells with no tile show the
        // background.
        Render.drawFill(gFast, 0, bufferOffY - drawOffY, bufferOffX, cellHeight, backgroundColor);
        Render.drawFill(gFast, bufferOffX, bufferOffY - drawOffY, bufferOffW, cellHeight, backgroundColor);
        // Columns in the row follow the horizontal split: pixels from bufferOffX onward hold the
        // first lengthW columns, and pixels before it hold the next lengthX. Example: 8 columns,
        // bufferOffX 32 and 16-pixel cells give lengthX 2 and lengthW 6, so columns start+6 and
        // start+7 go to x 0 and 16.
        int lengthX = bufferOffX / cellWidth;
        int lengthW = bufferOffW / cellWidth;
        int i;
        int j;
        int id;
        for (i = 0; i < lengthX; i++) {
            if (bufferColStart + lengthW + i >= 0 && bufferColStart + lengthW + i < mapColNumber && rowId >= 0
                    && rowId < mapRowNumber) {
                for (j = 0; j <= bufferLayerIndex; j++) {
                    id = matrix[j][rowId][bufferColStart + lengthW + i];
                    if (id > 0 && id <= cellStaticNumber) {
                        drawTileStatic(gFast, cellWidth * i, bufferOffY - drawOffY, id);
                    }
                }
            }
        }
        for (i = 0; i < lengthW; i++) {
            if (bufferColStart + i >= 0 && bufferColStart + i < mapColNumber && rowId >= 0 && rowId < mapRowNumber) {
                for (j = 0; j <= bufferLayerIndex; j++) {
                    id = matrix[j][rowId][bufferColStart + i];
                    if (id > 0 && id <= cellStaticNumber) {
                        drawTileStatic(gFast, bufferOffX + (cellWidth * i), bufferOffY - drawOffY, id);
                    }
                }
            }
        }
        if (direct == Util.DIRECTION_UP) {
            bufferOffY -= cellHeight;
            bufferOffH += cellHeight;
            return;
        }
        if (direct == Util.DIRECTION_DOWN) {
            bufferOffY += cellHeight;
            bufferOffH -= cellHeight;
        }
    }

    /**
     * Mirror of bufferChangeVertical for one column: the new column goes at the split, and its
     * rows follow the vertical split in the same way columns follow the horizontal one.
     */
    private void bufferChangeHorizontal(byte direct) {
        int drawOffX = 0;
        int colId = 0;
        if (direct == Util.DIRECTION_LEFT) {
            drawOffX = cellWidth;
            colId = bufferColStart;
            if (bufferOffW == bufferWidth) {
                bufferOffX = bufferWidth;
                bufferOffW = 0;
            }
        } else if (direct == Util.DIRECTION_RIGHT) {
            drawOffX = 0;
            colId = bufferColEnd - 1;
            if (bufferOffX == bufferWidth) {
                bufferOffX = 0;
                bufferOffW = bufferWidth;
            }
        }
        Render.drawFill(gFast, bufferOffX - drawOffX, 0, cellWidth, bufferOffY, backgroundColor);
        Render.drawFill(gFast, bufferOffX - drawOffX, bufferOffY, cellWidth, bufferOffH, backgroundColor);
        int lengthY = bufferOffY / cellHeight;
        int lengthH = bufferOffH / cellHeight;
        int i;
        int j;
        int id;
        for (i = 0; i < lengthY; i++) {
            if (bufferRowStart + lengthH + i >= 0 && bufferRowStart + lengthH + i < mapRowNumber && colId < mapColNumber
                    && colId >= 0) {
                for (j = 0; j <= bufferLayerIndex; j++) {
                    id = matrix[j][bufferRowStart + lengthH + i][colId];
                    if (id > 0 && id <= cellStaticNumber) {
                        drawTileStatic(gFast, bufferOffX - drawOffX, cellHeight * i, id);
                    }
                }
            }
        }
        for (i = 0; i < lengthH; i++) {
            if (bufferRowStart + i >= 0 && bufferRowStart + i < mapRowNumber && colId < mapColNumber && colId >= 0) {
                for (j = 0; j <= bufferLayerIndex; j++) {
                    id = matrix[j][bufferRowStart + i][colId];
                    if (id > 0 && id <= cellStaticNumber) {
                        drawTileStatic(gFast, bufferOffX - drawOffX, bufferOffY + (cellHeight * i), id);
                    }
                }
            }
        }
        if (direct == Util.DIRECTION_LEFT) {
            bufferOffX -= cellWidth;
            bufferOffW += cellWidth;
            return;
        }
        if (direct == Util.DIRECTION_RIGHT) {
            bufferOffX += cellWidth;
            bufferOffW -= cellWidth;
        }
    }

    public void setMapOn(boolean on) {
        isMapOn = on;
    }

    public void setBackgroundColorOn(boolean on) {
        isBackgroundColorOn = on;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * id is 1-based into cellDataStatic. The stored transform codes 5 and 7 are exchanged before
     * being passed to Render, and every other code passes unchanged.
     */
    private final void drawTileStatic(LGraphics g, int x, int y, int id) {
        byte transType = cellDataStatic[id - 1].transformType;
        if (transType == 5) {
            transType = 7;
        } else if (transType == 7) {
            transType = 5;
        }
        Render.drawImageTransform(g, imgMap[cellDataStatic[id - 1].imageId][cellDataStatic[id - 1].cellId], x, y, transType, 20);
    }

    /**
     * Animated ids follow the static ones: with 10 static cells, id 12 selects animation 1. Unlike
     * matrix ids, the current frame's frameId is used directly as a 0-based index into
     * cellDataStatic, and the same 5/7 exchange applies.
     */
    private final void drawTileAnimation(LGraphics g, int x, int y, int id) {
        int aniId = (id - cellStaticNumber) - 1;
        int imgIndex = cellDataStatic[cellDataAnimation[aniId].frameId[cellDataAnimation[aniId].frameIndex]].imageId;
        int cellIndex = cellDataStatic[cellDataAnimation[aniId].frameId[cellDataAnimation[aniId].frameIndex]].cellId;
        byte transType = cellDataStatic[cellDataAnimation[aniId].frameId[cellDataAnimation[aniId].frameIndex]].transformType;
        if (transType == 5) {
            transType = 7;
        } else if (transType == 7) {
            transType = 5;
        }
        Render.drawImageTransform(g, imgMap[imgIndex][cellIndex], x, y, transType, 20);
    }

    /**
     * Direct path without the buffer: draws every layer over the visible range, converting each
     * cell to a screen position. Example: column 3 with 16-pixel cells and xDraw 20 is drawn at x
     * 28.
     */
    private final void drawLayerStatic(LGraphics g) {
        for (int i = 0; i < layerNumber; i++) {
            for (int row = rowStart; row < rowEnd; row++) {
                for (int col = colStart; col < colEnd; col++) {
                    if (row >= 0) {
                        if (col >= 0 && row < mapRowNumber && col < mapColNumber) {
                            int id = matrix[i][row][col];
                            if (id > 0 && id <= cellStaticNumber) {
                                drawTileStatic(g, (cellWidth * col) - xDraw, (cellHeight * row) - yDraw, id);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws every animated id on every layer over the visible range; it runs with and without the
     * buffer, so animations come from the live frame state.
     */
    private final void drawLayerAnimation(LGraphics g) {
        if (cellDataAnimation != null) {
            for (int i = 0; i < layerNumber; i++) {
                for (int row = rowStart; row < rowEnd; row++) {
                    for (int col = colStart; col < colEnd; col++) {
                        if (row >= 0) {
                            if (col >= 0 && row < mapRowNumber && col < mapColNumber) {
                                int id = matrix[i][row][col];
                                if (id > cellStaticNumber) {
                                    drawTileAnimation(g, (cellWidth * col) - xDraw, (cellHeight * row) - yDraw, id);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the ring buffer as four pieces so it appears unwrapped. The part from the split to the
     * right and bottom edges goes to the top-left, and the parts before the split follow it to the
     * right and below. The origin is one cell up and left, for the spare row and column, minus the
     * sub-cell offset.
     */
    private final void drawMapFast(LGraphics g) {
        int x = (-cellWidth) - bufferDrawOffX;
        int y = (-cellHeight) - bufferDrawOffY;
        Render.drawImageTransformClip(g, imgBufferFast, x, y, bufferOffX, bufferOffY, bufferOffW, bufferOffH, Render.TRANSFORM_NONE, 20);
        Render.drawImageTransformClip(g, imgBufferFast, x + bufferOffW, y, 0, bufferOffY, bufferOffX, bufferOffH, Render.TRANSFORM_NONE, 20);
        Render.drawImageTransformClip(g, imgBufferFast, x, y + bufferOffH, bufferOffX, 0, bufferOffW, bufferOffY, Render.TRANSFORM_NONE, 20);
        Render.drawImageTransformClip(g, imgBufferFast, x + bufferOffW, y + bufferOffH, 0, 0, bufferOffX, bufferOffY, Render.TRANSFORM_NONE, 20);
    }

    /**
     * Draws the background first, then static tiles, then animated tiles on top; nothing is drawn
     * while the map is off.
     */
    public void paint(LGraphics g) {
        if (isMapOn) {
            if (isBackgroundColorOn) {
                Render.drawFill(g, 0, 0, wDraw, hDraw, backgroundColor);
            }
            if (isBufferOn) {
                drawMapFast(g);
            } else {
                drawLayerStatic(g);
            }
            drawLayerAnimation(g);
        }
    }

    /**
     * PROPERTIES_TYPE_STANDARD tests propertiesNormal and PROPERTIES_TYPE_CUSTOM tests
     * propertiesCustom. The rectangle is inset one pixel on each side of the cell.
     */
    public void drawPropertiesRect(LGraphics g, byte layer, byte type, byte entry, int color) {
        // Checks only the given layer over the visible range, and only static ids.
        for (int row = rowStart; row < rowEnd; row++) {
            for (int col = colStart; col < colEnd; col++) {
                if (row >= 0) {
                    if (col >= 0 && row < mapRowNumber && col < mapColNumber) {
                        int id = matrix[layer][row][col];
                        if (id > 0 && id <= cellStaticNumber) {
                            switch (type) {
                                case PROPERTIES_TYPE_STANDARD:
                                    if (isCellPropertiesNormalEntryOn(id, entry)) {
                                        Render.drawRect(g, (col * cellWidth) - xDraw + 1, (row * cellHeight) - yDraw + 1, cellWidth - 2, cellHeight - 2, color);
                                        break;
                                    }
                                    break;
                                case PROPERTIES_TYPE_CUSTOM:
                                    if (isCellPropertiesCustomEntryOn(id, entry)) {
                                        Render.drawRect(g, (col * cellWidth) - xDraw + 1, (row * cellHeight) - yDraw + 1, cellWidth - 2, cellHeight - 2, color);
                                        break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * frameTimeAlread holds the time the current frame started, and 0 means not yet started. A
     * frame advances when timeSleep alone reaches its duration or when the elapsed time does, and
     * it wraps to frame 0 after the last. Example: duration 100, started at 1000 and called at
     * 1120 with timeSleep 16: 120 >= 100, so the frame advances and the start is cleared, to be
     * set again on the next call.
     */
    public void updateAnimation(long timeSleep) {
        if (cellDataAnimation != null) {
            long time = System.currentTimeMillis();
            for (int i = 0; i < cellAnimationNumber; i++) {
                if (cellDataAnimation[i].frameTimeAlread == 0) {
                    cellDataAnimation[i].frameTimeAlread = time;
                }
                if (timeSleep >= cellDataAnimation[i].frameTimeOver[cellDataAnimation[i].frameIndex] || time - cellDataAnimation[i].frameTimeAlread >= cellDataAnimation[i].frameTimeOver[cellDataAnimation[i].frameIndex]) {
                    if (cellDataAnimation[i].frameIndex < cellDataAnimation[i].frameNumber - 1) {
                        cellDataAnimation[i].frameIndex++;
                    } else {
                        cellDataAnimation[i].frameIndex = 0;
                    }
                    cellDataAnimation[i].frameTimeAlread = 0;
                }
            }
        }
    }
}
