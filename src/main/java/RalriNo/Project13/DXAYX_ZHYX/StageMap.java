/*
 * Draws the world map shown between stages and runs the story dialog that plays over it. The map's
 * art is loaded once and shared with each new map through create, which then calls createRes to
 * pick the player's stage, build its dialog and start the map music; releaseRes drops the dialog
 * and stops the music. paint draws the markers, the current speaker's portrait, the text frame and
 * the dialog, and it needs createRes to have run first. When the dialog's talker is 3, the screen
 * shakes and touches are ignored until the shake ends. Otherwise a touch either returns to the
 * main menu or moves the dialog on, going to tower choice after its last line.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.Button;
import com.tools.Dialog;
import com.tools.StaticTables;
import com.altarex.base.Render;
import com.altarex.sprite.SpriteX;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class StageMap {
    public static final int HEIGHT_GAME = 320;
    public static final int TEXT_HEIGHT = 60;
    public static final int TEXT_WIDTH = 400;
    public static final int TEXT_X = 20;
    public static final int TEXT_Y = 250;
    public static final int WIDTH_GAME = 480;
    public Button btnBack;
    public int count;
    public int currentMap;
    public int currentStage;
    public Dialog dialog;
    public LImage imgBackGround = null;
    public LImage imgHero;
    public LImage imgNpc0;
    public LImage imgNpc1;
    public LImage imgTextFrame = null;
    public boolean isShaking;
    public MainFSM mainFSM;
    public int shakeCount;
    public int shakeScreenX;
    public int shakeScreenY;
    public SpriteX sxCurrentPlace;
    public SpriteX sxPlace;
    public SpriteX sxPlaceRed;
    // Screen position of each map marker
    public static final int[][] MAP_COOR = {new int[]{259, 84}, new int[]{229, 92}, new int[]{193, 106}, new int[]{165, 162}, new int[]{184, 189}, new int[]{217, 206}, new int[]{250, 193}, new int[]{291, 186}};

    /**
     * Only resets the counter and shake offsets, so the images and buttons stay null until create
     * copies them in.
     */
    public StageMap(MainFSM mainFSM) {
        this.mainFSM = mainFSM;
        init();
    }

    public void init() {
        this.count = 0;
        this.shakeScreenY = 0;
        this.shakeScreenX = 0;
    }

    /**
     * Needs mainFSM.stageMap to hold the loaded art, because the fields are copied from it before
     * createRes runs.
     */
    public static StageMap create(MainFSM mainFSM) {
        StageMap result = new StageMap(mainFSM);
        // The loading screen loads the art once, onto mainFSM's own map; a map made here shares it.
        StageMap loaded = mainFSM.stageMap;
        result.btnBack = loaded.btnBack;
        result.imgBackGround = loaded.imgBackGround;
        result.imgTextFrame = loaded.imgTextFrame;
        result.sxCurrentPlace = loaded.sxCurrentPlace;
        result.sxPlace = loaded.sxPlace;
        result.sxPlaceRed = loaded.sxPlaceRed;
        result.imgHero = loaded.imgHero;
        result.imgNpc0 = loaded.imgNpc0;
        result.imgNpc1 = loaded.imgNpc1;
        result.createRes();
        return result;
    }

    public void createRes() {
        this.currentStage = this.mainFSM.playerInfo.currentStage;
        // currentMap indexes MAP_COOR in paint, so the table must map every stage to a value from
        // 0 to 7.
        this.currentMap = StaticTables.STAGE_MAP_RELATION[this.currentStage];
        // The dialog key is built from the stage number, so stage 3 reads "dialog_3".
        this.dialog = Dialog.createDialog("res/raw/dialog.bmt", "dialog_" + this.currentStage, 443, 74, MainScreen.font);
        // With no sound manager the map runs silently.
        if (this.mainFSM.commonSoundManager != null) {
            this.mainFSM.commonSoundManager.createMusic(R.raw.sound_worldmapbackgroundmusic, true);
            this.mainFSM.commonSoundManager.startMusic();
        }
    }

    public void releaseRes() {
        this.dialog = null;
        if (this.mainFSM.commonSoundManager != null) {
            this.mainFSM.commonSoundManager.pauseMusic();
            this.mainFSM.commonSoundManager.releaseMusic();
        }
    }

    public void pointPressed(int x, int y) {
        // Every touch is ignored while shaking, including a press on the back button.
        if (!this.isShaking) {
            if (this.btnBack.pressDetected(x, y)) {
                this.mainFSM.setStateAndFadeOn(MainFSM.STATE_MAIN_MENU);
            } else if (this.dialog != null) {
                // A false return from next() means the dialog has no more lines. Only then does
                // the map hand over to STATE_CHOOSE_TOWER with challenge mode cleared.
                if (!this.dialog.next()) {
                    this.mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
                    this.mainFSM.gameLogic.isChallengeMode = false;
                }
            } else {
                this.mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
                this.mainFSM.gameLogic.isChallengeMode = false;
            }
        }
    }

    public void paint(LGraphics g) {
        Render.drawImage(g, this.imgBackGround, this.shakeScreenX, this.shakeScreenY, 20);
        // Markers before currentMap are drawn red and the marker at currentMap is drawn normally;
        // later ones are not drawn. With currentMap 2, markers 0 and 1 are red, 2 is normal and 3
        // to 7 are hidden.
        for (int i = 0; i < MAP_COOR.length; i++) {
            if (i < this.currentMap) {
                this.sxPlaceRed.paint(g, MAP_COOR[i][0] + this.shakeScreenX, MAP_COOR[i][1] + this.shakeScreenY);
            } else if (i == this.currentMap) {
                this.sxPlace.paint(g, MAP_COOR[i][0] + this.shakeScreenX, MAP_COOR[i][1] + this.shakeScreenY);
            }
        }
        this.sxCurrentPlace.paint(g, MAP_COOR[this.currentMap][0] + this.shakeScreenX, MAP_COOR[this.currentMap][1] + this.shakeScreenY);
        // Talker 0 puts the hero at the bottom-right corner (480, 320), talkers 1 and 2 put an NPC
        // at the bottom-left corner (0, 320), and talker 3 starts a shake.
        switch (this.dialog.getCurrentTalkerIndex()) {
            case 0:
                Render.drawImage(g, this.imgHero, this.shakeScreenX + WIDTH_GAME, this.shakeScreenY + HEIGHT_GAME, 40);
                break;
            case 1:
                Render.drawImage(g, this.imgNpc0, this.shakeScreenX, this.shakeScreenY + HEIGHT_GAME, 36);
                break;
            case 2:
                Render.drawImage(g, this.imgNpc1, this.shakeScreenX, this.shakeScreenY + HEIGHT_GAME, 36);
                break;
            case 3:
                shakeScreen();
                break;
        }
        Render.drawImage(g, this.imgTextFrame, this.shakeScreenX, this.shakeScreenY + HEIGHT_GAME, 36);
        // Every draw adds the shake offset, so the whole screen moves together.
        this.dialog.paintDialog(g, this.shakeScreenX + 29, this.shakeScreenY + 230, 65535);
        this.btnBack.paint(g);
        if (this.isShaking) {
            // Alternate the screen offset each frame, then advance the dialog once shaking ends
            this.shakeCount++;
            // New offsets take effect on the next frame. Counts 1, 3, … 9 give -5 and counts 2, 4,
            // … 10 give +5. At count 11 the offsets reset and the dialog advances.
            if (this.shakeCount <= 10) {
                if (this.shakeCount % 2 == 0) {
                    this.shakeScreenX = 5;
                    this.shakeScreenY = 5;
                    return;
                }
                this.shakeScreenX = -5;
                this.shakeScreenY = -5;
                return;
            }
            this.shakeScreenY = 0;
            this.shakeScreenX = 0;
            this.isShaking = false;
            this.shakeCount = 0;
            this.dialog.next();
        }
    }

    /**
     * Does nothing while a shake is running. This keeps paint, which calls it on every frame where
     * the talker is 3, from restarting the count.
     */
    public void shakeScreen() {
        if (!this.isShaking) {
            this.isShaking = true;
            this.shakeCount = 0;
            this.shakeScreenX = 0;
            this.shakeScreenY = 0;
        }
    }
}
