/*
 * Runs the pre-battle screen where the player fills a limited set of slots with tower kinds from a
 * 12-button grid. choosedTowers holds one tower index per slot, with TOWER_CHOOSED_NULL marking a
 * free slot, and btnChoosedTowers mirrors it with one button per slot. Both arrays are sized by
 * the same rule: the stage's allowed count, or 6 in challenge mode or with isPaiedMaxLevel.
 * Presses change the selection at once, while Back and OK act on release, and OK copies the chosen
 * kinds into gameLogic and starts the game. create copies art from mainFSM's existing chooser
 * before createRes builds buttons from it.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.Button;
import com.tools.StaticFunctions;
import com.altarex.base.Render;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class TowerChooser
{
  
  public static int WIDTH_GAME = 480;
  public static int HEIGHT_GAME = 320;
  
  public static int NUM_OF_TOWERS = 12;
  /**
   * Free-slot marker; at 127 it is above every tower index, so the checks against NUM_OF_TOWERS
   * and Tower.NUM_OF_KINDS skip it.
   */
  public static byte TOWER_CHOOSED_NULL = 127;
  
  public MainFSM mainFSM;
  
  public byte[] choosedTowers = null;
  /**
   * Tower whose description scrolls under the grid; it starts as the free-slot marker.
   */
  public byte currentChoosedTower;
  
  public LImage imgBackGround = null;
  
  public LImage[] imgButtonTower = null;
  public LImage[] imgButtonTowerChoosed = null;
  public LImage imgButtonLock = null;
  public LImage imgButtonQuestionMark = null;
  
  public Button[] btnTowers = null;
  public Button[] btnChoosedTowers = null;

  public LImage imgSelectorBlue = null;
  public LImage imgSelectorYellow = null;
  public LImage imgSelectorRed = null;
  
  public Button btnChoose = null;
  public Button btnOk = null;
  public Button btnBack = null;
  
  public int mainCount;
  
  /**
   * Scroll position of that description; every selection press resets it to 0, and each paint call
   * advances it by one.
   */
  public int rollingStringCount;
  
  public TowerChooser(MainFSM _mainFSM)
  {
    mainFSM = _mainFSM;
    init();
  }
  
  public void init()
  {
    if (!mainFSM.gameLogic.isChallengeMode &&
        !mainFSM.playerInfo.isPaiedMaxLevel)
    {
      choosedTowers = new byte[Properties.AVALIABLE_SPACES[mainFSM.playerInfo.currentStage]];
    }
    else
    {
      choosedTowers = new byte[6];
    }
    for (int i = 0; i < choosedTowers.length; ++i)
    {
      choosedTowers[i] = TOWER_CHOOSED_NULL;
    }
    currentChoosedTower = TOWER_CHOOSED_NULL;
  }
  
  public static TowerChooser create(MainFSM _mainFSM)
  {
    // The constructor runs init, so the new chooser starts with every slot free.
    TowerChooser __result = new TowerChooser(_mainFSM);
    // The loading screen loads the art once, onto mainFSM's own chooser; a chooser made here
    // shares it.
    TowerChooser __loaded = _mainFSM.towerChooser;
    __result.imgBackGround = __loaded.imgBackGround;
    __result.imgButtonTower = __loaded.imgButtonTower;
    __result.imgButtonTowerChoosed = __loaded.imgButtonTowerChoosed;
    __result.imgButtonLock = __loaded.imgButtonLock;
    __result.imgButtonQuestionMark = __loaded.imgButtonQuestionMark;
    __result.imgSelectorBlue = __loaded.imgSelectorBlue;
    __result.imgSelectorRed = __loaded.imgSelectorRed;
    __result.imgSelectorYellow = __loaded.imgSelectorYellow;
    __result.btnOk = __loaded.btnOk;
    __result.btnBack = __loaded.btnBack;
    // createRes builds its buttons from the tower, chosen and lock images copied above, so this
    // order matters.
    __result.createRes();
    return __result;
  }
  
  public void createRes()
  {
    if (!mainFSM.gameLogic.isChallengeMode &&
        !mainFSM.playerInfo.isPaiedMaxLevel)
    {
      btnChoosedTowers = new Button[Properties.AVALIABLE_SPACES[mainFSM.playerInfo.currentStage]];
    }
    else
    {
      btnChoosedTowers = new Button[6];
    }
    for (int i = 0; i < btnChoosedTowers.length; ++i)
    {
      // Slot buttons form a column at x 403, spaced 38 pixels apart, so slot 2 sits at y 123.
      btnChoosedTowers[i] = Button.create(403, 47 + i * 38, 20);
    }
    
    btnTowers = new Button[NUM_OF_TOWERS];
    // The grid is two rows of six: tower i sits at x 35 + 50i, y 75, and tower i + 6 sits below it
    // at y 135, so tower 8 is at (135, 135).
    if (mainFSM.gameLogic.isChallengeMode ||
        mainFSM.playerInfo.isPaiedMaxLevel)
    {
      for (int i = 0; i < 6; ++i)
      {
        btnTowers[i] = Button.create(imgButtonTower[i], imgButtonTower[i], 35 + i * 50, 75, 20);
        btnTowers[i + 6] = Button.create(imgButtonTower[i + 6], imgButtonTower[i + 6], 35 + i * 50, 135, 20);
      }
    }
    else
    {
      for (int i = 0; i < 6; ++i)
      {
        if (Properties.TOWERS_CHOOSABLE[mainFSM.playerInfo.currentStage][i] == true)
        {
          btnTowers[i] = Button.create(imgButtonTower[i], imgButtonTower[i], 35 + i * 50, 75, 20);
        }
        else
        {
          // Towers not choosable on this stage are built from their chosen-state image plus the
          // lock image.
          btnTowers[i] = Button.create(imgButtonTowerChoosed[i], imgButtonTowerChoosed[i], imgButtonLock, 35 + i * 50, 75, 20);
        }
        if (Properties.TOWERS_CHOOSABLE[mainFSM.playerInfo.currentStage][i + 6] == true)
        {
          btnTowers[i + 6] = Button.create(imgButtonTower[i + 6], imgButtonTower[i + 6], 35 + i * 50, 135, 20);
        }
        else
        {
          btnTowers[i + 6] = Button.create(imgButtonTowerChoosed[i + 6], imgButtonTowerChoosed[i + 6], imgButtonLock, 35 + i * 50, 135, 20);
        }
      }
    }
    // Music starts only when a sound manager exists; releaseRes pauses and releases it.
    if (mainFSM.commonSoundManager != null)
    {
      mainFSM.commonSoundManager.createMusic(R.raw.sound_worldmapbackgroundmusic, true);
      mainFSM.commonSoundManager.startMusic();
    }
  }
  
  public void releaseRes()
  {
    btnChoosedTowers = null;
    btnTowers = null;
    if (mainFSM.commonSoundManager != null)
    {
      mainFSM.commonSoundManager.pauseMusic();
      mainFSM.commonSoundManager.releaseMusic();
    }
  }

  public void pointPressed(int _pointX, int _pointY)
  {
    // Pressing a filled slot makes its tower current, restores that tower's grid button to its
    // normal image and frees the slot; pressing an empty slot only frees it again.
    for (int i = 0; i < btnChoosedTowers.length; ++i)
    {
      if (btnChoosedTowers[i].pressDetected(_pointX, _pointY))
      {
        if (choosedTowers[i] < NUM_OF_TOWERS)
        {
          currentChoosedTower = choosedTowers[i];
          btnTowers[currentChoosedTower].imgButtonUp = imgButtonTower[currentChoosedTower];
          btnTowers[currentChoosedTower].imgButtonDown = imgButtonTower[currentChoosedTower];
        }
        removeTowerFromChoosed((byte)i);
        rollingStringCount = 0;
      }
    }
    for (int i = 0; i < btnTowers.length; ++i)
    {
      if (btnTowers[i].pressDetected(_pointX, _pointY))
      {
        // A grid tower is added only if it is not yet chosen and a free slot remains. On normal
        // stages it must also be choosable, so pressing a locked tower changes nothing but the
        // scroll reset.
        if (!StaticFunctions.isByteArrayContains(choosedTowers, (byte)i) &&
            StaticFunctions.isByteArrayContains(choosedTowers, TOWER_CHOOSED_NULL) &&
            StaticFunctions.getSizeOfChoosedTowers(choosedTowers) <= btnChoosedTowers.length)
        {
          if (!mainFSM.gameLogic.isChallengeMode &&
              !mainFSM.playerInfo.isPaiedMaxLevel)
          {
            if (Properties.TOWERS_CHOOSABLE[mainFSM.playerInfo.currentStage][i] == true)
            {
              addTowerToChoosed((byte)i);
              currentChoosedTower = (byte)i;
              btnTowers[currentChoosedTower].imgButtonUp = imgButtonTowerChoosed[currentChoosedTower];
              btnTowers[currentChoosedTower].imgButtonDown = imgButtonTowerChoosed[currentChoosedTower];
            }
          }
          else
          {
            addTowerToChoosed((byte)i);
            currentChoosedTower = (byte)i;
            btnTowers[currentChoosedTower].imgButtonUp = imgButtonTowerChoosed[currentChoosedTower];
            btnTowers[currentChoosedTower].imgButtonDown = imgButtonTowerChoosed[currentChoosedTower];
          }
        }
        else if (StaticFunctions.isByteArrayContains(choosedTowers, (byte)i))
        {
          int __place = StaticFunctions.indexOfByteInArray(choosedTowers, (byte)i);
          if (choosedTowers[__place] < NUM_OF_TOWERS)
          {
            currentChoosedTower = choosedTowers[__place];
            btnTowers[currentChoosedTower].imgButtonUp = imgButtonTower[currentChoosedTower];
            btnTowers[currentChoosedTower].imgButtonDown = imgButtonTower[currentChoosedTower];
          }
          removeTowerFromChoosed((byte)__place); 
        }
        rollingStringCount = 0;
      }
    }
    // Back and OK only record the press here; their actions happen in pointReleased.
    btnBack.pressDetected(_pointX, _pointY);
    btnOk.pressDetected(_pointX, _pointY);
  }
  
  public void pointReleased(int _pointX, int _pointY)
  {
    for (int i = 0; i < btnChoosedTowers.length; ++i)
    {
      btnChoosedTowers[i].releaseDetected();
    }
		for (int i = 0; i < btnTowers.length; ++i)
    {
      btnTowers[i].releaseDetected();
    }
    // OK does nothing while no tower is chosen.
    if (btnOk.releaseDetected() &&
        !StaticFunctions.isTowerArrayEmpty(choosedTowers))
    {
      ArrayList<Byte> choosedTowersList = new ArrayList<Byte>();
      for (int i = 0; i < choosedTowers.length; ++i)
      {
        // Keeps only real kinds, so free-slot markers are dropped; slots {3, 7, 127} give
        // gameLogic {3, 7}.
        if (choosedTowers[i] < Tower.NUM_OF_KINDS)
        {
          choosedTowersList.add(choosedTowers[i]);
        }
      }
      mainFSM.gameLogic.choosedTowers = new byte[choosedTowersList.size()];
      Object[] __tempArray = choosedTowersList.toArray();
      for (int i = 0; i < choosedTowersList.size(); ++i)
      {
        mainFSM.gameLogic.choosedTowers[i] = ((Byte)__tempArray[i]).byteValue();
      }
      mainFSM.setStateAndFadeOn(MainFSM.STATE_GAME_LOGIC);
      // Returning here keeps Back from also being checked on the same release.
      return;
    }
		if (btnBack.releaseDetected())
    {
      mainFSM.setStateAndFadeOn(MainFSM.STATE_MAIN_MENU);
    }
  }

	public void logic()
  {
    
  }
  
  public void paint(LGraphics _g)
  {
    // Draws six slot frames: a question mark for each slot this stage allows and a lock for the
    // rest, so with 4 slots, frames 4 and 5 are locked.
    Render.drawImage(_g, imgBackGround, 0, 0, 20);
		for (int i = 0; i < 6; ++ i)
    {
			if (i < btnChoosedTowers.length)
      {
				Render.drawImage(_g, imgButtonQuestionMark,403, 47 + i * 38, 20);
			}
      else
      {
				Render.drawImage(_g, imgButtonLock, 403, 47 + i * 38, 20);
			}
		}
		// Rearranges the slots before their buttons are drawn in each frame.
		choosedTowers = StaticFunctions.arrangeChoosedArray(choosedTowers);
    for (int i = 0; i < btnChoosedTowers.length; ++i)
    {
      btnChoosedTowers[i].paint(_g);
    }
    for (int i = 0; i < btnTowers.length; ++i)
    {
      btnTowers[i].paint(_g);
    }
		StaticFunctions.drawRollingString(_g, Tower.getInformation(currentChoosedTower), 30, 215, 300, 60, rollingStringCount ++, 0xFFFF);
		btnOk.paint(_g);
		btnBack.paint(_g);
  }
  
  public void addTowerToChoosed(byte _towerIndex)
  {
    // Rearranges first, then fills the first free slot found; with no free slot, nothing changes.
    choosedTowers = StaticFunctions.arrangeChoosedArray(choosedTowers);
    for (int i = 0; i < choosedTowers.length; ++i)
    {
      if (choosedTowers[i] == TOWER_CHOOSED_NULL)
      {
        choosedTowers[i] = _towerIndex;
        choosedTowers = StaticFunctions.arrangeChoosedArray(choosedTowers);
        updateTowerButtons();
        break;
      }
    }
  }
  
  public void removeTowerFromChoosed(byte _index)
  {
    // An out-of-range index leaves the slots as they are but still rearranges and refreshes.
    if (_index < choosedTowers.length)
    {
      choosedTowers[_index] = TOWER_CHOOSED_NULL;
    }
    choosedTowers = StaticFunctions.arrangeChoosedArray(choosedTowers);
    updateTowerButtons();
  }
  
  /**
   * Disables the button of each free slot and gives each filled slot its tower's normal image, so
   * slot buttons match choosedTowers index by index; btnChoosedTowers must be at least as long as
   * choosedTowers.
   */
  public void updateTowerButtons()
  {
    for (int i = 0; i < choosedTowers.length; ++i)
    {
      if (choosedTowers[i] == TOWER_CHOOSED_NULL)
      {
        btnChoosedTowers[i].avaliable = false;
      }
      else
      {
        btnChoosedTowers[i].setImageButtonUp(imgButtonTower[choosedTowers[i]]);
        btnChoosedTowers[i].setImageButtonDown(imgButtonTower[choosedTowers[i]]);
        btnChoosedTowers[i].avaliable = true;
      }
    }
  }
  
}
// END
