/*
 * Plays an animated sprite from a SpriteData that holds a tile image, tile rectangles, frames and
 * actions: each action is a list of frame indices, and each frame lists tile placements, then
 * collision rectangles, then reference points. Painting draws the current frame and then steps the
 * action's sequence forward or backward, so the paint rate drives the animation unless it is
 * paused. A sprite position is used for drawing and collision, and a separate offset is added only
 * when drawing. The whole-sprite transform code is combined with each tile's own transform in
 * drawFrame, and it is applied to collision rectangles and reference points through
 * Util.getRectTransfromValue.
 */
package com.altarex.sprite;

import com.altarex.base.Render;
import com.altarex.base.Util;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class SpriteX {
    /**
     * Shared by every instance: when set, paint still draws but no sprite advances its sequence.
     */
    public static boolean isPause = false;
    /**
     * frameIndex indexes data.frameData, actionIndex indexes data.actionData, and sequenceIndex is
     * the position inside the current action's frame list; frameIndex is normally derived from the
     * other two through setFrame.
     */
    private int frameIndex;
    private int actionIndex;
    private int sequenceIndex;
    private boolean isActionPlayOver;
    /**
     * When true, paint steps the sequence backward with prevFrame instead of nextFrame.
     */
    private boolean isActionPlayPrevious;
    private boolean isActionPlayPause;
    private boolean isVisible;
    public LImage img;
    /**
     * xOffset and yOffset are added only by the paint and debug-draw methods; collision and
     * reference-point data ignore them.
     */
    private int xSprite, ySprite, xOffset, yOffset;
    /**
     * A value of 0 means no whole-sprite transform, which lets drawFrame use tile offsets as they
     * are.
     */
    private byte transfrom;
    /**
     * One {x, y, w, h} rectangle per action, relative to the sprite position; each row is all
     * zeros until setActionCollides replaces it.
     */
    private int[][] actionCollides;
    private SpriteData data;

    public SpriteX(SpriteData data) {
        this.data = data;
        isVisible = true;
        actionCollides = new int[this.data.actionNumber][4];
    }

    public static SpriteX create(String tilePath, String dataPath) {
        // Loads the tile image and hands it to SpriteData, which parses the data file against it.
        LImage img = Util.loadImage(tilePath);
        SpriteData data = new SpriteData(dataPath, img);
        return new SpriteX(data);
    }

    // ----------------------------------------------------API--------------------------------------------
    public void move(int xStep, int yStep) {
        xSprite += xStep;
        ySprite += yStep;
    }

    public void nextFrame() {
        // Wraps around, so with 4 frames in the sequence, 3 steps to 0; an action with zero frames
        // makes the modulo throw ArithmeticException.
        sequenceIndex = (sequenceIndex + 1) % getSequenceFrameNumber();
        setFrame(getSequenceFrameIndex(sequenceIndex));
        // isActionPlayOver turns true on the step that wraps to index 0, and the following step
        // clears it, so it reads true for exactly one step per loop.
        if (!isActionPlayOver) {
            if (sequenceIndex == 0) {
                isActionPlayOver = true;
            }
        } else {
            isActionPlayOver = false;
        }
    }

    public void prevFrame() {
        // Backward wrap: with 4 frames, index 0 steps to 3.
        if (sequenceIndex == 0) {
            sequenceIndex = (getSequenceFrameNumber() - 1);
        } else {
            sequenceIndex--;
        }
        setFrame(getSequenceFrameIndex(sequenceIndex));
        if (!isActionPlayOver) {
            // In reverse play, the loop counts as finished when it wraps to the last index.
            if (sequenceIndex == getSequenceFrameNumber() - 1) {
                isActionPlayOver = true;
            }
        } else {
            isActionPlayOver = false;
        }
    }

    // ----------------------------------------------------API--------------------------------------------
    // -----------------------------------------------Paint--------------------------------------------
    public void paint(LGraphics g) {
        // The drawing offset is added here, but not in the explicit-coordinate overload.
        paint(g, xSprite + xOffset, ySprite + yOffset);
    }

    public void paintArgb(LGraphics g, float value) {
        // The alpha is saved and restored so that later drawing on the same graphics keeps its old
        // alpha.
        float oldValue = g.getAlpha();
        g.setAlpha(value);
        paint(g);
        g.setAlpha(oldValue);
    }

    /**
     * Draws at the given point without advancing the sequence and without adding the offset.
     */
    public void paintManual(LGraphics g, int xSprite, int ySprite) {
        if (isVisible) {
            drawFrame(g, xSprite, ySprite, frameIndex, transfrom);
        }
    }

    public void paintManualArgb(LGraphics g, int xSprite, int ySprite, float value) {
        float oldValue = g.getAlpha();
        g.setAlpha(value);
        paintManual(g, xSprite, ySprite);
        g.setAlpha(oldValue);
    }

    public void paint(LGraphics g, int xSprite, int ySprite) {
        if (isVisible) {
            // The current frame is drawn before stepping, so a frame chosen by this call first
            // appears on the next paint.
            drawFrame(g, xSprite, ySprite, frameIndex, transfrom);
            // Either pause flag stops the stepping but not the drawing.
            if (isActionPlayPause || isPause)
                return;
            if (isActionPlayPrevious) {
                prevFrame();
            } else {
                nextFrame();
            }
        }
    }

    public void paintArgb(LGraphics g, int xSprite, int ySprite, float value) {
        float oldValue = g.getAlpha();
        g.setAlpha(value);
        paint(g, xSprite, ySprite);
        g.setAlpha(oldValue);
    }

    public void drawTile(LGraphics g, int x, int y, int indexTile, byte transfromTile) {
        // Draws a single tile region of the sprite image, passing the transform code straight to
        // Render without the editor-code mapping that drawFrame applies.
        int tileRegionX = data.tileData[indexTile][SpriteData.TILE_TAG_X];
        int tileRegionY = data.tileData[indexTile][SpriteData.TILE_TAG_Y];
        int tileRegionW = data.tileData[indexTile][SpriteData.TILE_TAG_W];
        int tileRegionH = data.tileData[indexTile][SpriteData.TILE_TAG_H];
        Render.drawImageTransformClip(
                g,
                data.imgSprite,
                x, y,
                tileRegionX, tileRegionY,
                tileRegionW, tileRegionH,
                transfromTile,
                20);
    }

    public void drawFrame(LGraphics g, int xSprite, int ySprite, int indexFrame, byte transfromFrame) {
        // After the frame header, each tile takes SIZE_TILE_DATA ints: tile index, x offset, y
        // offset and the editor transform code.
        int index = SpriteData.FRAME_HEADER_SIZE;
        for (int i = 0; i < data.frameData[indexFrame][SpriteData.FRAME_TAG_TILE_NUMBER]; i++) {
            int indexTile = data.frameData[indexFrame][index + 0];
            int offsetX = data.frameData[indexFrame][index + 1];
            int offsetY = data.frameData[indexFrame][index + 2];
            byte transfromTile = getTransformValueForTile(data.frameData[indexFrame][index + 3]);
            int tileRegionX = data.tileData[indexTile][SpriteData.TILE_TAG_X];
            int tileRegionY = data.tileData[indexTile][SpriteData.TILE_TAG_Y];
            int tileRegionW = data.tileData[indexTile][SpriteData.TILE_TAG_W];
            int tileRegionH = data.tileData[indexTile][SpriteData.TILE_TAG_H];

            int xFinal, yFinal;
            // With no sprite transform, the tile keeps its own offset and its mapped transform.
            if (transfromFrame == 0) {
                xFinal = offsetX;
                yFinal = offsetY;
            } else {
                int width, height;
                width = tileRegionW;
                height = tileRegionH;
                // odd transforms swap the tile's width and height
                switch (transfromTile) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        width = tileRegionH;
                        height = tileRegionW;
                        break;
                }
                // Combines the tile's transform with the sprite's transform through the table,
                // indexed as [tile][sprite]; the width and height were chosen from the tile's
                // transform before this line replaces it.
                transfromTile = Render.TRANSFORM_TABLE[transfromTile][transfromFrame];
                int[] offset = {offsetX, offsetY, width, height};
                // Transforms the tile's rectangle by the sprite transform to get the new top-left
                // corner relative to the sprite position.
                int[] valueFinal = Util.getRectTransfromValue(offset, transfromFrame);
                xFinal = valueFinal[0];
                yFinal = valueFinal[1];
            }

            Render.drawImageTransformClip(
                    g,
                    data.imgSprite,
                    xSprite + xFinal, ySprite + yFinal,
                    tileRegionX,
                    tileRegionY,
                    tileRegionW, tileRegionH,
                    transfromTile,
                    20);
            // Steps to the next tile entry; the collision data begins right after the last one.
            index = index + SpriteData.SIZE_TILE_DATA;
        }
    }

    public void drawActionCollideRect(LGraphics g, int color) {
        // The action rectangle is transformed, then shifted by both the position and the drawing
        // offset.
        int[] collide = Util.getRectTransfromValue(actionCollides[actionIndex], transfrom);
        Render.drawRect(g, collide[0] + xSprite + xOffset, collide[1] + ySprite + yOffset, collide[2], collide[3], color);
    }

    public void drawFrameCollideRect(LGraphics g, int indexCollide, int color) {
        if (indexCollide >= getFrameCollidesNumber()) {
            System.out.println("帧碰撞索引越界");
        } else {
            int[] collide = getFrameCollidesData(indexCollide);
            // getFrameCollidesData already includes the sprite position, so only the offset is
            // added here.
            Render.drawRect(g, collide[0] + xOffset, collide[1] + yOffset, collide[2], collide[3], color);
        }
    }

    public void drawReferencePoint(LGraphics g, int indexRef, int color) {
        if (indexRef >= getFrameReferencePointNumber()) {
            System.out.println("帧参考点索引越界");
        } else {
            int[] ref = getFrameReferencePointData(indexRef);
            // Draws from the offset-shifted point back to the unshifted point, so the segment
            // shows the drawing offset.
            Render.drawLine(g, ref[0] + xOffset, ref[1] + yOffset, ref[0], ref[1], color);
        }
    }

    // -----------------------------------------------Paint--------------------------------------------
    // -----------------------------------------------逻辑--------------------------------------------
    public boolean isFrameCollidesWith(SpriteX spx, int targetCollideIndex, int oneselfCollideIndex, boolean isCheckVisble) {
        boolean isCollide = false;
        // With visibility checking on, a hidden sprite on either side gives false.
        if (isCheckVisble && (!spx.isVisible || !isVisible)) {
            return isCollide;
        }
        // A bad target index throws; the printed frame number belongs to this sprite, not to spx.
        if (targetCollideIndex < 0 || targetCollideIndex >= spx.getFrameCollidesNumber()) {
            System.out.println("帧碰撞索引越界，帧：" + frameIndex);
            throw new ArrayIndexOutOfBoundsException();
        }
        int[] collide = spx.getFrameCollidesData(targetCollideIndex);
        // Both rectangles come from getFrameCollidesData, so each already includes its own
        // sprite's position and transform.
        isCollide = isFrameCollidesWith(collide[0], collide[1], collide[2], collide[3], oneselfCollideIndex, isCheckVisble);
        return isCollide;
    }

    public boolean isFrameCollidesWith(int x, int y, int width, int height, int collideIndex, boolean isCheckVisble) {
        boolean isCollide = false;
        if (isCheckVisble && !isVisible) {
            return isCollide;
        }
        if (collideIndex < 0 || collideIndex >= getFrameCollidesNumber()) {
            System.out.println("帧碰撞索引越界，帧：" + frameIndex);
            throw new ArrayIndexOutOfBoundsException();
        }
        // Own rectangle in position coordinates; the drawing offset plays no part in collision.
        int selfRect[] = getFrameCollidesData(collideIndex);
        isCollide = Util.isRectIntersectRect(
                x, y, width, height,
                selfRect[0], selfRect[1], selfRect[2], selfRect[3]);
        return isCollide;
    }

    public void setVisible(boolean isOn) {
        isVisible = isOn;
    }

    public boolean getVisible() {
        return isVisible;
    }

    public void setPosition(int x, int y) {
        xSprite = x;
        ySprite = y;
    }

    public void setOffset(int x, int y) {
        xOffset = x;
        yOffset = y;
    }

    public int getX() {
        return xSprite;
    }

    public int getY() {
        return ySprite;
    }

    public int getOffsetX() {
        return xOffset;
    }

    public int getOffsetY() {
        return yOffset;
    }

    public int getAction() {
        return actionIndex;
    }

    public int getActionNumber() {
        return data.actionNumber;
    }

    public void setAction(int action) {
        // Asking for the current action returns at once, so calling this every tick keeps the
        // animation going instead of restarting it.
        if (getAction() == action) {
            return;
        }
        if (action < 0 || action >= data.actionNumber) {
            System.out.println("设置动作索引越界");
            throw new IllegalArgumentException();
        }
        actionIndex = action;
        // The start point depends on the play direction, so the direction must be set before the
        // action for reverse play to start at the last frame.
        if (isActionPlayPrevious) {
            sequenceIndex = getSequenceFrameNumber() - 1;
        } else {
            sequenceIndex = 0;
        }
        setFrame(getSequenceFrameIndex(sequenceIndex));
        isActionPlayOver = false;
    }

    public void setFrame(int indexFrame) {
        // Throws on an index outside the data's frame count; paths through the sequence reach this
        // check too.
        if (indexFrame < 0 || indexFrame >= data.frameNumber) {
            System.out.println("设置单帧索引越界");
            throw new IllegalArgumentException();
        }
        frameIndex = indexFrame;
    }

    public int getFrame() {
        return frameIndex;
    }

    public int getFrameNumber() {
        return data.frameNumber;
    }

    public int getFrameRight() {
        // A frame with no tiles reports 0 for each bound; getFrameTop, getFrameBottom and
        // getFrameLeft follow the same rule.
        return (data.frameData[frameIndex][SpriteData.FRAME_TAG_TILE_NUMBER] == 0) ? 0 : data.frameData[frameIndex][SpriteData.FRAME_TAG_AREA_RIGHT];
    }

    public int getFrameWidth() {
        return getFrameRight() - getFrameLeft();
    }

    public int getFrameHeight() {
        return getFrameBottom() - getFrameTop();
    }

    public void setSequence(int sequenceIndex) {
        // Moves within the current action without touching isActionPlayOver.
        if (sequenceIndex < 0 || sequenceIndex >= getSequenceFrameNumber()) {
            System.out.println("设置序列索引越界");
            throw new ArrayIndexOutOfBoundsException();
        }
        this.sequenceIndex = sequenceIndex;
        setFrame(getSequenceFrameIndex(sequenceIndex));
    }

    public int getSequence() {
        return sequenceIndex;
    }

    public int getSequenceFrameIndex(int sequenceIndex) {
        // Each action row holds a header, then the frame index for each sequence step;
        // sequenceIndex is not checked here.
        return data.actionData[actionIndex][sequenceIndex + SpriteData.ACTION_HEADER_SIZE];
    }

    public int getSequenceFrameNumber() {
        return data.actionData[actionIndex][SpriteData.ACTION_TAG_FRAME_NUMBER];
    }

    public boolean getActionPlayOver() {
        return isActionPlayOver;
    }

    public void setActionPlayPrevious(boolean isPrev) {
        isActionPlayPrevious = isPrev;
    }

    public void setActionPlayPause(boolean isPause) {
        isActionPlayPause = isPause;
    }

    public boolean getActionPlayPause() {
        return isActionPlayPause;
    }

    public int getFrameTop() {
        return (data.frameData[frameIndex][SpriteData.FRAME_TAG_TILE_NUMBER] == 0) ? 0 : data.frameData[frameIndex][SpriteData.FRAME_TAG_AREA_TOP];
    }

    public int getFrameBottom() {
        return (data.frameData[frameIndex][SpriteData.FRAME_TAG_TILE_NUMBER] == 0) ? 0 : data.frameData[frameIndex][SpriteData.FRAME_TAG_AREA_BOTTOM];
    }

    public int getFrameLeft() {
        return (data.frameData[frameIndex][SpriteData.FRAME_TAG_TILE_NUMBER] == 0) ? 0 : data.frameData[frameIndex][SpriteData.FRAME_TAG_AREA_LEFT];
    }

    public void setActionCollides(int index, int[] collides) {
        // An out-of-range index is only printed, not thrown. The caller's array is stored as
        // given, so later changes to that array change the action's rectangle.
        if (index >= 0 && index < data.actionNumber) {
            actionCollides[index] = collides;
        } else {
            System.out.println("动作索引越界");
        }
    }

    public int getActionCollidesX() {
        // Each getter runs the transform again on the stored rectangle, so changes to transfrom
        // take effect at once.
        return Util.getRectTransfromValue(actionCollides[actionIndex], transfrom)[0];
    }

    public int getActionCollidesY() {
        return Util.getRectTransfromValue(actionCollides[actionIndex], transfrom)[1];
    }

    public int getActionCollidesWidth() {
        return Util.getRectTransfromValue(actionCollides[actionIndex], transfrom)[2];
    }

    public int getActionCollidesHeight() {
        return Util.getRectTransfromValue(actionCollides[actionIndex], transfrom)[3];
    }

    public int getActionCollidesSideTop() {
        // The side values add the position but not the drawing offset. For example, with ySprite
        // 100, a collide y of -20 and a height of 40, the top is 80 and the bottom is 120.
        return ySprite + getActionCollidesY();
    }

    public int getActionCollidesSideBottom() {
        return ySprite + getActionCollidesY() + getActionCollidesHeight();
    }

    public int getActionCollidesSideLeft() {
        return xSprite + getActionCollidesX();
    }

    public int getActionCollidesSideRight() {
        return xSprite + getActionCollidesX() + getActionCollidesWidth();
    }

    private int[] getFrameCollidesData(int indexCollide) {
        // Collision rectangles follow the tile entries; for a frame with 2 tiles, rectangle 1
        // starts at FRAME_HEADER_SIZE + 2 * SIZE_TILE_DATA + 1 * SIZE_COLLISION_DATA. Nothing is
        // bounds-checked here, so callers check indexCollide first.
        int index = data.frameData[frameIndex][SpriteData.FRAME_TAG_TILE_NUMBER] * SpriteData.SIZE_TILE_DATA + SpriteData.FRAME_HEADER_SIZE + (indexCollide * SpriteData.SIZE_COLLISION_DATA);
        int x = data.frameData[frameIndex][index + 0];
        int y = data.frameData[frameIndex][index + 1];
        int w = data.frameData[frameIndex][index + 2];
        int h = data.frameData[frameIndex][index + 3];
        int[] collide = {x, y, w, h};
        // The rectangle is transformed about the sprite origin first and then moved to the sprite
        // position.
        int[] finalCollide = Util.getRectTransfromValue(collide, transfrom);
        finalCollide[0] = xSprite + finalCollide[0];
        finalCollide[1] = ySprite + finalCollide[1];
        return finalCollide;
    }

    public int getFrameCollidesX(int indexCollide) {
        return getFrameCollidesData(indexCollide)[0];
    }

    public int getFrameCollidesY(int indexCollide) {
        return getFrameCollidesData(indexCollide)[1];
    }

    public int getFrameCollidesWidth(int indexCollide) {
        return getFrameCollidesData(indexCollide)[2];
    }

    public int getFrameCollidesHeight(int indexCollide) {
        return getFrameCollidesData(indexCollide)[3];
    }

    public int getFrameCollidesNumber() {
        // The count is read from the shown frame, the one the collide data comes from.
        return data.frameData[frameIndex][SpriteData.FRAME_TAG_COLLIDES_NUMBER];
    }

    private int[] getFrameReferencePointData(int indexRef) {
        int tileNumber = data.frameData[frameIndex][SpriteData.FRAME_TAG_TILE_NUMBER];
        int collideNumber = data.frameData[frameIndex][SpriteData.FRAME_TAG_COLLIDES_NUMBER];
        // Reference points follow the collision rectangles, so both counts are needed to find
        // them.
        int index = tileNumber * SpriteData.SIZE_TILE_DATA + SpriteData.FRAME_HEADER_SIZE + (collideNumber * SpriteData.SIZE_COLLISION_DATA) + (indexRef * SpriteData.SIZE_REFERENCE_POINT_DATA);
        int x = data.frameData[frameIndex][index + 0];
        int y = data.frameData[frameIndex][index + 1];
        // Width and height are zero, so the transform moves the point without a size to account
        // for.
        int[] refPoint = {x, y, 0, 0};
        int[] finalRef = Util.getRectTransfromValue(refPoint, transfrom);
        finalRef[0] = xSprite + finalRef[0];
        finalRef[1] = ySprite + finalRef[1];
        return finalRef;
    }

    public int getFrameReferencePointX(int indexRef) {
        if (indexRef < 0 || indexRef >= getFrameReferencePointNumber()) {
            System.out.println("帧参考点索引越界，帧：" + frameIndex);
            throw new ArrayIndexOutOfBoundsException();
        }
        return getFrameReferencePointData(indexRef)[0];
    }

    public int getFrameReferencePointY(int indexRef) {
        if (indexRef < 0 || indexRef >= getFrameReferencePointNumber()) {
            System.out.println("帧参考点索引越界，帧：" + frameIndex);
            throw new ArrayIndexOutOfBoundsException();
        }
        return getFrameReferencePointData(indexRef)[1];
    }

    public int getFrameReferencePointNumber() {
        return data.frameData[frameIndex][SpriteData.FRAME_TAG_REFERENCE_POINT_NUMBER];
    }

    // maps the editor's tile transform code to the renderer's transform value
    private byte getTransformValueForTile(int transfrom) {
        byte trans = 0;
        // Codes outside 1 to 7, including 0, map to 0.
        switch (transfrom) {
            case 0x01:
                trans = 6;
                break;
            case 0x02:
                trans = 4;
                break;
            case 0x03:
                trans = 2;
                break;
            case 0x04:
                trans = 7;
                break;
            case 0x05:
                trans = 1;
                break;
            case 0x06:
                trans = 3;
                break;
            case 0x07:
                trans = 5;
                break;
        }
        return trans;
    }

    public void setTransform(byte trans) {
        // Changes drawing, action collision, frame collision and reference points alike; the value
        // is not range-checked.
        transfrom = trans;
    }

    public int getTransfrom() {
        return transfrom;
    }

    // -----------------------------------------------逻辑--------------------------------------------

}
