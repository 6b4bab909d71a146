/*
 * Drives the enemy waves for one map. It reads per-wave stats from a data file and finds the
 * entrance and exit cells among the map's event values. It spawns enemies at the entrance and
 * removes those that reach the exit, at a cost in player hit points. create must run createRes
 * before init, because init sets sprite actions and setState compares against numOfWaves. Wave
 * numbers are 1-based: currentWave - 1 indexes the parallel data arrays, and each wave moves from
 * a cooldown phase to a generate phase.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.DatasDefWaves;
import com.tools.StaticFunctions;
import com.tools.XmlData;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/* 
** 传送门类
*/
public class Teleporter
{
  
  public static final int WIDTH_GAME = 480;
  public static final int HEIGHT_GAME = 320;
  /**
   * Pixel size of one map cell; it converts event cell indices to world coordinates and sets the
   * distance at which the exit catches an enemy.
   */
  public static final int CELL_SIZE = 32;
  
  public static final byte TELEPORTER_OPEN = 0;
  public static final byte TELEPORTER_CLOSE = 1;
  /**
   * teleporterCount keeps a sprite in the open action while its counter climbs from 0 to this
   * value, then closes it on the next tick.
   */
  public static final byte OPEN_FRAMES = 3;
  
  public static final byte STATE_COOLDOWN = 0;
  public static final byte STATE_GENERATE = 1;
  
  GameLogic gameLogic;
  
  /**
   * Either STATE_COOLDOWN or STATE_GENERATE; change it only through setState, so the counters and
   * the wave number move with it.
   */
  public byte state;
  
  public int startLocationX, startLocationY;
  public byte startDirection;
  public int endLocationX, endLocationY;

  public byte startOpenCount;
  public byte endOpenCount;
  
  public int count;
  public int currentEnemyNum;
  /**
   * 1-based number of the wave in progress or about to start; it stays 0 until init makes the
   * first setState call.
   */
  public int currentWave;
  public boolean isOver;
  
  public SpriteX sxStart, sxEnd;
  
  public int numOfWaves;
  public XmlData waveData = null;
  
  /**
   * Parallel columns of the wave table: index w holds the settings for wave w + 1.
   */
  public int[] datasKindOfEnemy = null;
  public int[] datasHp = null;
  public int[] datasDefence = null;
  public int[] datasSpeed = null;
  public int[] datasMoneyReward = null;
  public int[] datasScoreReward = null;
  public int[] datasNumOfEnemies = null;
  /**
   * Must be positive, because logicGenerate takes count modulo this value and a zero would throw
   * ArithmeticException.
   */
  public int[] datasCoolDownFrames = null;
  
  Teleporter(GameLogic _gameLogic)
  {
    gameLogic = _gameLogic;
  }
  
  public static Teleporter create(GameLogic _gameLogic)
  {
    Teleporter __result = new Teleporter(_gameLogic);
    __result.createRes();
    __result.init();
    return __result;
  }
  
  public void createRes()
  {
    // Reuses sprite data already held by gameLogic when there is some; otherwise it loads the data
    // from the bundled image and sprite files.
    SpriteData __sdTeleporter = gameLogic.sdTeleporter;
    if (__sdTeleporter == null)
    {
      __sdTeleporter = SpriteData.create("res/drawable/game_enemygenerator.png", "res/raw/game_enemygenerator.sprite");
    }
    sxStart = new SpriteX(__sdTeleporter);
    sxEnd = new SpriteX(__sdTeleporter);
    
    String __dataPath;
    // Challenge mode has a single wave table; otherwise the stage number picks the file, e.g.
    // stage 2 reads res/raw/datas_wavestage2.dat.
    if (gameLogic.isChallengeMode)
    {
      __dataPath = "res/raw/datas_challengemode.dat";
    }
    else
    {
      __dataPath = "res/raw/datas_wavestage" + gameLogic.mainFSM.playerInfo.currentStage + ".dat";
    }
    waveData = XmlData.loadData(__dataPath);
    datasKindOfEnemy = waveData.getIntDataArray(DatasDefWaves.COL_INT_KIND_OF_ENEMY);
    datasHp = waveData.getIntDataArray(DatasDefWaves.COL_INT_HP);
    datasDefence = waveData.getIntDataArray(DatasDefWaves.COL_INT_DEFENCE);
    datasSpeed = waveData.getIntDataArray(DatasDefWaves.COL_INT_SPEED);
    datasMoneyReward = waveData.getIntDataArray(DatasDefWaves.COL_INT_MONEY_REWARD);
    datasScoreReward = waveData.getIntDataArray(DatasDefWaves.COL_INT_SCORE_REWARD);
    datasNumOfEnemies = waveData.getIntDataArray(DatasDefWaves.COL_INT_NUM_OF_ENEMIES);
    datasCoolDownFrames = waveData.getIntDataArray(DatasDefWaves.COL_INT_COOLDOWN_FRAMES);
    // The wave count comes from the HP column, so every other column needs at least as many
    // entries.
    numOfWaves = datasHp.length;
  }
  
  public void init()
  {
    int __mapColNumber = gameLogic.map.getMapColNumber();
    int __mapRowNumber = gameLogic.map.getMapRowNumber();
    
    // Scans columns, then rows, so if several cells carry an entrance or exit value the last one
    // scanned wins; the cell at column 3, row 2 becomes pixel (96, 64).
    for (int i = 0; i < __mapColNumber; ++i)
    {
      for (int j = 0; j < __mapRowNumber; ++j)
      {
        // 事件值 5~8 为入口及敌人初始方向, 9 为出口
        switch (gameLogic.map.getEventValue(i, j))
        {
          case 5:
            startLocationX = i * CELL_SIZE;
            startLocationY = j * CELL_SIZE;
            startDirection = 1;
          break;
          case 6:
            startLocationX = i * CELL_SIZE;
            startLocationY = j * CELL_SIZE;
            startDirection = 2;
          break;
          case 7:
            startLocationX = i * CELL_SIZE;
            startLocationY = j * CELL_SIZE;
            startDirection = 3;
          break;
          case 8:
            startLocationX = i * CELL_SIZE;
            startLocationY = j * CELL_SIZE;
            startDirection = 4;
          break;
          case 9:
            endLocationX = i * CELL_SIZE;
            endLocationY = j * CELL_SIZE;
          default:
        }
      }
    }
    
    sxStart.setAction(TELEPORTER_CLOSE);
    sxEnd.setAction(TELEPORTER_CLOSE);
    
    // Entering cooldown here moves currentWave from 0 to 1, so the first wave begins after one
    // cooldown.
    setState(STATE_COOLDOWN);
    isOver = false;
  }
  
  public void setState(byte _state)
  {
    state = _state;
    switch (state)
    {
      case(STATE_COOLDOWN):
        count = 0;
        currentEnemyNum = 0;
        // Entering cooldown either moves on to the next wave number or, once the last wave has
        // ended, sets isOver and leaves currentWave at numOfWaves.
        if (currentWave >= numOfWaves)
        {
          isOver = true;
        }
        else
        {
          ++currentWave;
        }
      break;
      case(STATE_GENERATE):
        if (currentWave < numOfWaves)
        {
          currentEnemyNum = 0;
          count = 0;
        }
      break;
      default:
    }
    // count and both open timers are zeroed whatever the target state.
    count = 0;
    startOpenCount = 0;
    endOpenCount = 0;
  }
  
  public void paint(LGraphics _g)
  {
    // World coordinates minus the viewport give screen positions, and a sprite is drawn only
    // within 64 pixels outside the screen; a start at x 600 with viewport x 100 lands at 500,
    // which is below 544, so it is drawn.
    int __screenStartX = startLocationX - gameLogic.map.getViewPortX();
    int __screenStartY = startLocationY - gameLogic.map.getViewPortY();
    int __screenEndX = endLocationX - gameLogic.map.getViewPortX();
    int __screenEndY = endLocationY - gameLogic.map.getViewPortY();
    if (__screenStartX > -64 && __screenStartX < WIDTH_GAME + 64 &&
        __screenStartY > -64 && __screenStartY < HEIGHT_GAME + 64)
    {
      sxStart.paint(_g, __screenStartX, __screenStartY);
    }
    if (__screenEndX > -64 && __screenEndX < WIDTH_GAME + 64 &&
        __screenEndY > -64 && __screenEndY < HEIGHT_GAME + 64)
    {
      sxEnd.paint(_g, __screenEndX, __screenEndY);
    }
  }
  
  public void logic()
  {
    switch (state)
    {
      case(STATE_COOLDOWN):
        logicCoolDown();
      break;
      case(STATE_GENERATE):
        logicGenerate();
      break;
      default:
    }
    // The exit check and sprite timers run in both phases, so enemies still walking during
    // cooldown are caught.
    recycleEnemy();
    teleporterCount();
  }
  
  public void logicGenerate()
  {
    // Spawns one enemy whenever count is a multiple of the wave's interval, starting on the first
    // generate frame; with interval 30 and 5 enemies, spawns come at counts 0, 30, 60, 90 and 120.
    if (currentEnemyNum < datasNumOfEnemies[currentWave - 1])
    {
      if (count % datasCoolDownFrames[currentWave - 1] == 0)
      {
        generateEnemy(currentWave - 1);
      }
    }
    else
    {
      // The wave ends only once the enemy container is empty, leftovers included.
      if (gameLogic.enemyContainer.isEmpty())
      {
        setState(STATE_COOLDOWN);
      }
    }
    ++count;
  }
  
  public void logicCoolDown()
  {
    // Cooldown lasts Properties.WAVE_COOLDOWN frames between waves.
    if (count >= Properties.WAVE_COOLDOWN)
    {
      count = 0;
      setState(STATE_GENERATE);
    }
    else
    {
      ++count;
    }
  }
  
  public void generateEnemy(int _waveIndex)
  {
    byte __kindOfEnemy = (byte)datasKindOfEnemy[_waveIndex];
    Enemy __newEnemy = Enemy.create(gameLogic, __kindOfEnemy, startLocationX, startLocationY, startDirection);
    
    __newEnemy.hp = datasHp[_waveIndex];
    __newEnemy.maxHp = __newEnemy.hp;
    __newEnemy.defence = datasDefence[_waveIndex];
    // Speed is stored in hundredths, so a table value of 150 becomes 1.5.
    __newEnemy.speed = datasSpeed[_waveIndex] / 100.0f;
    __newEnemy.moneyReward = datasMoneyReward[_waveIndex];
    __newEnemy.scoreReward = datasScoreReward[_waveIndex];
    
    gameLogic.buildEnemy(__newEnemy);
    
    ++currentEnemyNum;
  }
  
  /**
   * During cooldown setState has already advanced currentWave, so this reads the upcoming wave's
   * kind. It returns false when the wave or the kind lies outside the tables.
   */
  public boolean isNextWaveInAir()
  {
    boolean __isInAir = false;
    if (currentWave - 1 < datasKindOfEnemy.length)
    {
      byte __nextKindOfEnemy = (byte)datasKindOfEnemy[currentWave - 1];
      if (__nextKindOfEnemy < Enemy.IS_IN_AIR.length)
      {
        __isInAir = Enemy.IS_IN_AIR[__nextKindOfEnemy];
      }
    }
    return __isInAir;
  }
  
  /**
   * An enemy arrives when it is under one cell from the exit on both axes; at (250, 100) against
   * an exit at (224, 96), the gaps of 26 and 4 are both below 32.
   */
  public void recycleEnemy()
  {
    if (gameLogic.enemyContainer.isEmpty())
    {
      return;
    }
    for (int i = 0; i < gameLogic.enemyContainer.size(); ++i)
    {
      Enemy __theEnemy = gameLogic.enemyContainer.get(i);
      if (__theEnemy != null)
      {
        if (StaticFunctions.abs((int)__theEnemy.locationX - endLocationX) < CELL_SIZE &&
            StaticFunctions.abs((int)__theEnemy.locationY - endLocationY) < CELL_SIZE)
        {
          // Damage depends on the enemy's kind; the hurt flag and its counter are set only when
          // not already active, so a second hit does not restart them.
          gameLogic.userHp -= Enemy.DAMAGE[__theEnemy.kindOfEnemy];
          if (!gameLogic.isHurtByEnemy)
          {
            gameLogic.isHurtByEnemy = true;
            gameLogic.hurtByEnemyCount = 0;
          }
          gameLogic.destoryEnemy(__theEnemy);
          if (sxEnd.getAction() != TELEPORTER_OPEN)
          {
            sxEnd.setAction(TELEPORTER_OPEN);
          }
        }
      }
    }
  }
  
  /**
   * Runs once per tick for each sprite: any action other than open resets the counter and forces
   * close, while an open sprite counts up each tick and closes on the tick after reaching
   * OPEN_FRAMES.
   */
  public void teleporterCount()
  {
    if (sxStart.getAction() != TELEPORTER_OPEN || startOpenCount >= OPEN_FRAMES)
    {
      startOpenCount = 0;
      if (sxStart.getAction() != TELEPORTER_CLOSE)
      {
        sxStart.setAction(TELEPORTER_CLOSE);
      }
    }
    else
    {
      ++startOpenCount;
    }
    if (sxEnd.getAction() != TELEPORTER_OPEN || endOpenCount >= OPEN_FRAMES)
    {
      endOpenCount = 0;
      if (sxEnd.getAction() != TELEPORTER_CLOSE)
      {
        sxEnd.setAction(TELEPORTER_CLOSE);
      }
    }
    else
    {
      ++endOpenCount;
    }
  }
}
// END
