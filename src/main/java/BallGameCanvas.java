/*
 * Runs a brick-and-paddle game on a fixed 240x320 canvas. A thread started by start repaints
 * roughly every frameDelay plus repaintDelayBoost milliseconds. paint hands each frame to the draw
 * method that screenState selects, and that method both draws and advances its own screen's logic.
 * Key events add bit masks to heldKeys and heldKeysNext, and each screen reads them through
 * pressedKeys or takeHeldKeys. Play state lives in static fields shared with Level, Ball, Paddle
 * and SpriteSheet, so a new game rebuilds it through startGame, prepareLevel, startNewLevel and
 * resetState in that order. Progress, difficulty and high scores are kept in record stores, and
 * sounds in an eight-slot Player array.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class BallGameCanvas extends FullCanvas implements Runnable {
   /**
    * The midlet passed to the constructor. It is used to read application properties, to exit
    * through exitGame, and, in start and openSubMenu, to destroy the application.
    */
   public static SmileVille app = null;
   /**
    * Handle shared by saveDifficulty, saveProgress and saveHighScores. Each of them opens a store
    * into it, writes, and closes it in the same call, so no store stays open here between calls.
    */
   public static RecordStore recordStore;
   /**
    * Names the thread that may run the frame loop. run keeps going only while this equals its own
    * thread, so stop ends the loop by clearing it. volatile makes that write visible to the loop
    * thread.
    */
   private volatile Thread gameThread = null;
   private boolean fpsVisible;
   /**
    * Counts frames within the current wall-clock second while fpsVisible is on. drawPlaying resets
    * it whenever the second changes.
    */
   private int frameCount;
   private long lastFpsSecond;
   public static int screenHeight = 0;
   public static int screenWidth = 0;
   public static final Font fontProportional;
   public static final Font fontProportionalLarge;
   private Font fontLarge;
   private Font fontMedium;
   private Font fontTitle;
   public static Image splashImage;
   /**
    * Keys of the on-screen keyboard in reading order, nine per row: 26 letters, ten digits, then
    * 'ü' at index 36 and 'ö' at index 37. drawNameEntry treats those last two as delete and finish
    * rather than as letters, and drawKeyboard lays out exactly these 38 entries.
    */
   public char[] keyChars = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'ü', 'ö'};
   /**
    * Index into keyChars of the highlighted key. drawNameEntry keeps it within 0..37.
    */
   public int cursorIndex;
   public char typedChar;
   /**
    * Bitmap font strip used by drawText. Java runs static initializers and static blocks in
    * textual order, so this one, placed above the static block, has loaded before that block reads
    * its height into fontHeight. Moved below the block, it would still be null there.
    */
   private static final Image fontImage = loadImage("/font_image.png");
   public static Image adamImage;
   public static Image targetImage;
   public static Image giftImage;
   public static Image carpmaImage;
   public static Image atesImage;
   public static Image kollarImage;
   public static Image gozlerImage;
   public static Image heroBodyImage;
   public static Image ballImage;
   public static Image levelOkImage;
   public static Image degirmen1Image;
   public static Image degirmen2Image;
   public static Image yarasalarImage;
   public static Image villageImage;
   public static Image forestImage;
   public static Image castleImage;
   public static Image missionImage;
   public static Image panelImage;
   /**
    * Sprite sheets for the animated figures on the mission and results screens. loadMissionSprites
    * builds them and then drops the source images.
    */
   public static SpriteSheet kollarSprite;
   public static SpriteSheet gozlerSprite;
   public static SpriteSheet degirmen1Sprite;
   public static SpriteSheet degirmen2Sprite;
   public static SpriteSheet yarasalarSprite;
   /**
    * The current level. startNewLevel replaces it with a new Level built from one row of
    * levelPatterns.
    */
   public static Level level;
   public static Ball ball;
   /**
    * Second ball, used only while twoBallsActive is set. When it is not in play it is parked at
    * (200, 0).
    */
   public static Ball secondBall;
   /**
    * The two gun shots. An x of -5 marks a shot as idle: drawPlaying fires only when both shots
    * sit at -5, moves and tests only shots whose x is different, and parks them back at (-5, -5)
    * once they climb to y 20 or less.
    */
   public static Ball sparkLeft;
   public static Ball sparkRight;
   public static Paddle paddle;
   public static boolean paddleHit;
   /**
    * Paddle powers. endPowers clears all four together, so picking up one bonus ends the others.
    */
   public static boolean magneticActive;
   public static boolean growthActive;
   public static boolean lifeLost;
   public static boolean gunActive;
   /**
    * Set after a lost life has been reset. It shortens the next banner timer to 10 frames.
    */
   public static boolean levelDone;
   public static boolean fastBallActive;
   public static boolean twoBallsActive;
   public static boolean reverseActive;
   /**
    * While true, drawPlaying counts messageTimer up to a limit that depends on the situation. It
    * also holds back the bottom-of-screen life check and paddle moves during a lost-life pause.
    */
   public static boolean showMessage;
   public static boolean hitFlash;
   public static boolean gunFired;
   public static boolean startPrompt;
   /**
    * Ball layout code, read digit by digit. The hundreds digit is the number of live balls (1 or
    * 2). A tens digit of 1 pauses brick tests for the first ball, and a units digit of 1 pauses
    * them for the second. drawPlaying moves it between values such as 100, 200, 201, 110 and 120,
    * and 211 pauses both balls.
    */
   public static int ballMode;
   /**
    * Difficulty level, 0 Easy, 1 Normal or 2 Hard, as labelled on the mission screen. It is kept
    * in the "difficulty" store, and on each cleared level it decides whether an extra life is
    * given.
    */
   public int difficulty;
   /**
    * Selects the draw method in paint: 0 menu, 1 play, 2 sub-menu, 3 splash or pending screen, 4
    * level intro, 5 name entry, 6 results, 7 title slide, 10 mission screen, 12 short counter, 100
    * wait after a clear.
    */
   public static int screenState;
   /**
    * Play phase tested across the class. 1 is normal play. 2 means the game has ended, either
    * because lives ran out or because every level was cleared. 3 steers the paddle automatically.
    * 0 skips the play logic in drawPlaying.
    */
   private int gameState;
   /**
    * Score and lives as of the last cleared level or the last new game. saveProgress writes these
    * rather than the live values, so CONTINUE resumes with the totals from the last cleared level.
    */
   private int savedScore;
   private int savedLives;
   public static int currentLevel;
   /**
    * Set by resetState and cleared by consumePending. Both access it under the object's lock.
    */
   private boolean repaintPending;
   /**
    * True while the ball rides on the paddle, waiting for a launch. Magnetic catches and
    * resetState in normal play set it.
    */
   private boolean ballOnPaddle;
   /**
    * prepareLevel reads these two flags. startFlag wipes saved progress for a fresh game, and
    * resumeFlag restores saved totals.
    */
   private boolean startFlag;
   private boolean resumeFlag;
   /**
    * Frame counter that wraps to 0 at 270. drawScoreBar uses its value modulo 15 to blink the
    * countdown.
    */
   public static int tickCounter;
   /**
    * Target milliseconds per frame, before repaintDelayBoost is added. setFrameDelay lowers it as
    * more levels are cleared, down to a floor of 23.
    */
   public static int frameDelay;
   /**
    * Level clock. elapsedSeconds is the whole seconds since levelStartTime plus timeOffset. A
    * pause or a lost life copies the current count into timeOffset, so restarting from a new
    * levelStartTime continues from where it stopped.
    */
   public long levelStartTime;
   public long timeOffset;
   public long elapsedSeconds;
   /**
    * Seconds left on timed levels. It starts at 120, and drawScoreBar takes a life when it reaches
    * 0.
    */
   public long countdownSeconds;
   /**
    * Extra milliseconds added to each frame's wait. The mission and results screens set it to 40
    * and the title slide to 65. resetState and the end of the title slide set it back to 0.
    */
   private int repaintDelayBoost;
   private int score;
   private int bestScore;
   /**
    * Table row (1..5) that insertHighScore gave the new score. drawNameEntry stores the typed name
    * at index rankIndex - 1.
    */
   private int rankIndex;
   /**
    * The high score table, highest first. insertHighScore keeps the order by shifting lower
    * entries down.
    */
   private int highScore1;
   private int highScore2;
   private int highScore3;
   private int highScore4;
   private int highScore5;
   /**
    * Remaining lives. The game ends when this drops below 0, so starting from 3 a player gets four
    * balls before game over.
    */
   private int lives;
   /**
    * Indices into levelPatterns of the levels already cleared, as Integer objects. Its size picks
    * the background, the mission title, the level tier and frameDelay.
    */
   public Vector clearedLevels;
   public RecordStore levelStore;
   /**
    * Replaced with a new time-seeded Random on every pickNextLevel call.
    */
   public static Random random;
   /**
    * Last key from keyPressed while playing. It holds the digit key code for 2, 4, 6 and 8, and
    * the game action for other keys. Any key release resets it to 0, so the paddle moves only
    * while a key is held.
    */
   private int lastKey;
   /**
    * Where drawLevelIntro draws the paddle during the intro. The y starts at 312 and rises to 290.
    */
   private int paddleStartX;
   private int paddleStartY;
   /**
    * Countdown from 10 that drives the growing flash box of the start prompt in mode 3.
    */
   public static int pressBlink;
   /**
    * Vertical offset of sliding screens. Callers set it to 320, and the screen subtracts 8 per
    * frame until it reaches 0, so a slide takes 40 frames.
    */
   public static int slideOffset;
   /**
    * Horizontal scroll of the ticker text, in pixels. It grows by 4 per frame.
    */
   public static int scrollOffset;
   /**
    * Frames to wait on the level intro before the paddle starts to rise.
    */
   public static int introTimer;
   public static int blinkCounter;
   /**
    * Frames the current banner has been shown. drawPlaying resets it when the banner times out.
    */
   public static int messageTimer;
   /**
    * Frames spent with a skip digit set in ballMode, one counter per ball. At 5 the digit steps
    * from 1 to 2.
    */
   public static int ballSkipFrames;
   public static int secondBallSkipFrames;
   public static int paddleHitCount;
   public static int paddleHitTimer;
   /**
    * Paddle hits since magnetic or growth was picked up. More than 5 ends those powers.
    */
   public static int powerHits;
   /**
    * Gun shots fired since the gun was picked up. The fifth shot ends the gun.
    */
   public static int gunShots;
   /**
    * Frame counters that switch hitFlash and gunFired off after 12 frames.
    */
   public static int hitTimer;
   public static int sparkTimer;
   /**
    * Animation clock for the mission and results screens. It cycles from 0 to 39.
    */
   public static int animTimer;
   public static int lastBallX;
   public static int lastGunX;
   public static int fontLineHeight;
   /**
    * Frame indexes into Paddle.paddleSheet for each paddle look and direction. drawPlaying picks
    * one every frame from the active power and the move direction.
    */
   public static int sprIdle;
   public static int sprLeft;
   public static int sprRight;
   public static int sprSpare;
   public static int sprMagnetic;
   public static int sprMagneticLeft;
   public static int sprMagneticRight;
   public static int sprSpare2;
   public static int sprGun;
   public static int sprGunLeft;
   public static int sprGunRight;
   public static int sprSpare3;
   public static int sprGrowth;
   public static int sprGrowthLeft;
   public static int sprGrowthRight;
   public static int sprReverse;
   public static int sprReverseLeft;
   public static int sprReverseRight;
   public static int sprSpare4;
   public static int sprTwoBalls;
   public static int sprTwoBallsLeft;
   public static int sprTwoBallsRight;
   public static int sprTypeB;
   public static int sprTypeC;
   public static int sprSoundA;
   public static int sprSoundB;
   public static int sprSoundC;
   public static int sprSoundD;
   public static int sprSoundE;
   public static int sprNone;
   public static int sprWallA;
   public static int sprWallB;
   public static int sprWallC;
   public static int sprWallD;
   /**
    * Positions of the main menu entries in mainMenuItems, from NEW GAME at 0 to EXIT at 7.
    */
   public static int menuNew;
   public static int menuContinue;
   public static int menuScores;
   public static int menuSound;
   public static int menuRules;
   public static int menuAbout;
   public static int menuDownload;
   public static int menuExit;
   public static int menuBack;
   /**
    * Brick layouts, one per level, each with 32 or 40 entries. Level receives one row along with
    * the constant 8. The table has 15 rows, which is the number of levels a full game clears, and
    * pickNextLevel draws from it in tiers of five.
    */
   private static final int[][] levelPatterns;
   /**
    * Pixels the logo still has to drop on the mission and results screens. It goes from 36 to 0 in
    * steps of 4, which takes nine frames.
    */
   private int logoDropOffset;
   /**
    * Time the level was cleared. drawClearWait waits two seconds from it.
    */
   public long endTime;
   /**
    * Text of the sliding banner in drawPlaying. Empty means no banner. The msg fields below hold
    * its position, step and phase.
    */
   public String message;
   private int msgX;
   private int msgY;
   private int msgStep;
   private int msgTargetX;
   private int msgHold;
   private int msgPhase;
   /**
    * Asks drawPlaying to fold the second ball into the first. This happens on a frame where
    * ballMode is exactly 200.
    */
   private boolean ballMergePending;
   /**
    * drawSplash shows pendingScreen while screenState is 3. For codes below 20 it moves on by
    * itself pendingDelay milliseconds after pendingStart, and a pendingStart of 0 means the timer
    * has not started yet.
    */
   public static int pendingScreen;
   public static long pendingDelay;
   public static long pendingStart;
   /**
    * "<OK>" or "<CLEAR>" on the high score screen. It is only ever assigned string literals, which
    * Java interns, so the identity test in drawSplash finds a match.
    */
   public String highScoreStatus;
   /**
    * 0 shows the main menu and 1 the pause menu. setMenuMode switches menuItems to match.
    */
   public static int menuMode;
   public static final String[] mainMenuItems;
   public static final String[] pauseMenuItems;
   public static String[] menuItems;
   /**
    * Highlighted entry of menuItems.
    */
   public static int menuIndex;
   /**
    * Sub-menu state. subMenuId picks the title and the exit path (10 level bar, 11 rules, 12
    * about, 13 download list). subMenuScroll is the page number, and pageSize and rowHeight set
    * the layout.
    */
   public static int subMenuId;
   public static int subMenuScroll;
   public static int subMenuPageSize;
   public static int subMenuRowHeight;
   public static final String[] ruleLines;
   public static final String[] aboutLines;
   public static final String[] blankLines;
   public static String[] subMenuItems;
   /**
    * Makes paint clear the whole screen to black only on its first call.
    */
   public static boolean backgroundDrawn;
   public static int introFrames;
   /**
    * heldKeys collects presses since the last read, and heldKeysNext tracks keys still held down.
    * keyPressed adds a key's bit to both, but keyReleased removes it only from heldKeysNext, so a
    * quick tap still appears once in heldKeys. Bits: 512 for key code -6, 256 for -5, 1024 for -7
    * or -8, and otherwise 1 << getGameAction, which with MIDP's constants gives 2 UP, 4 LEFT, 32
    * RIGHT, 64 DOWN and 256 FIRE.
    */
   public static int heldKeys;
   public static int heldKeysNext;
   /**
    * Snapshot of the key bits that paint takes before calling each screen's draw method.
    */
   public static int pressedKeys;
   public int lastDigitKey;
   /**
    * Code of a digit key 1..9 pressed since the last name-entry frame, or 0. drawNameEntry reads
    * it and clears it.
    */
   public int digitKey;
   /**
    * Names shown next to the five high scores, in the same order.
    */
   public String[] highNames;
   /**
    * Presses of the same digit in a row. drawNameEntry uses it to step through that digit's
    * letters.
    */
   private int repeatCount;
   /**
    * Characters of the name being typed. nameInput is the same text as a String, and the name is
    * limited to seven characters.
    */
   private char[] nameChars;
   public String nameInput;
   private int nameLength;
   /**
    * Height of fontImage, read in the static block. drawText uses it for the clip height and for
    * vertical anchoring.
    */
   private static final int fontHeight;
   /**
    * sliderStartX and sliderStartY hold each title figure's resting position. sliderX and sliderY
    * hold its moving position during the title slide, and drawMenu draws the figures at rest.
    */
   private int[] sliderStartX;
   private int[] sliderStartY;
   private int[] sliderX;
   private int[] sliderY;
   public static Image[] sliderImages;
   public static Image smileoImage;
   public static Image smileyImage;
   public static Image smilocopImage;
   public static Image smulkImage;
   public static Image spileyImage;
   public static Image backgroundImage;
   public static Image logoImage;
   /**
    * Progress counter for the title slide. Its thresholds start each figure and then the logo.
    */
   private int slideStep;
   private int logoX;
   private int logoTargetY;
   /**
    * Moving logo position during the title slide. logoTargetY is where it stops, and drawMenu also
    * draws the logo at logoX and logoTargetY.
    */
   private int logoSlideX;
   private int logoSlideY;
   /**
    * Result of checkKey. -1 means not yet checked, 0 means no match, and 1 or 2 names the matching
    * type. drawMenu skips the download entry when it is 1, and openSubMenu shuts the application
    * down unless it is 2.
    */
   private static int keyAuthState;
   public static String[] subMenuTexts;
   /**
    * Scratch list of the OYUN-n property values, used while openSubMenu builds the download page.
    */
   private static Vector appProperties;
   /**
    * 1 plays sounds and 0 silences them. The sound menu entries flip it with (value + 1) % 2.
    */
   public static int soundEnabled;
   /**
    * Sound slots filled by loadSounds. 0 is menu music, 1 the start jingle, 3 the bonus sound, 5
    * the life-loss sound and 7 the mission music. Slot 7, and sometimes slot 0, is stopped and
    * recreated when the music changes.
    */
   private Player[] players;

   static {
      fontProportional = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      fontProportionalLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      paddleHit = false;
      magneticActive = false;
      growthActive = false;
      lifeLost = false;
      gunActive = false;
      levelDone = false;
      fastBallActive = false;
      twoBallsActive = false;
      reverseActive = false;
      showMessage = false;
      hitFlash = false;
      gunFired = false;
      startPrompt = false;
      // 100 means one ball and no skip digits, the start layout that resetState also restores.
      ballMode = 100;
      screenState = 0;
      tickCounter = 0;
      frameDelay = 23;
      pressBlink = 0;
      slideOffset = 0;
      scrollOffset = 0;
      introTimer = 40;
      blinkCounter = 0;
      messageTimer = 0;
      ballSkipFrames = 0;
      secondBallSkipFrames = 0;
      paddleHitCount = 0;
      paddleHitTimer = 0;
      powerHits = 0;
      gunShots = 0;
      hitTimer = 0;
      sparkTimer = 0;
      animTimer = 0;
      lastBallX = 0;
      lastGunX = 0;
      fontLineHeight = 36;
      sprIdle = 0;
      sprLeft = 1;
      sprRight = 2;
      sprSpare = 3;
      sprMagnetic = 5;
      sprMagneticLeft = 6;
      sprMagneticRight = 7;
      sprSpare2 = 8;
      sprGun = 10;
      sprGunLeft = 11;
      sprGunRight = 12;
      sprSpare3 = 13;
      sprGrowth = 17;
      sprGrowthLeft = 19;
      sprGrowthRight = 21;
      sprReverse = 40;
      sprReverseLeft = 41;
      sprReverseRight = 42;
      sprSpare4 = 23;
      sprTwoBalls = 25;
      sprTwoBallsLeft = 26;
      sprTwoBallsRight = 27;
      sprTypeB = 28;
      sprTypeC = 31;
      sprSoundA = 2;
      sprSoundB = 5;
      sprSoundC = 12;
      sprSoundD = 19;
      sprSoundE = 26;
      sprNone = 0;
      sprWallA = 10;
      sprWallB = 17;
      sprWallC = 24;
      sprWallD = 31;
      menuNew = 0;
      menuContinue = 1;
      menuScores = 2;
      menuSound = 3;
      menuRules = 4;
      menuAbout = 5;
      menuDownload = 6;
      menuExit = 7;
      menuBack = 8;
      levelPatterns = new int[][]{
         {0, 0, 0, 5, 9, 0, 0, 0, 0, 0, 1, 13, 12, 1, 0, 0, 0, 16, 3, 0, 0, 3, 2, 0, 1, 0, 0, 1, 1, 0, 0, 9},
         {18, 0, 0, 0, 0, 0, 11, 1, 0, 0, 0, 21, 14, 8, 0, 0, 0, 0, 13, 13, 21, 0, 0, 0, 1, 9, 0, 0, 0, 0, 0, 18},
         {0, 0, 0, 9, 9, 0, 0, 0, 0, 0, 11, 0, 0, 3, 0, 0, 0, 8, 0, 0, 0, 0, 13, 0, 12, 0, 0, 5, 2, 0, 0, 14, 1, 0, 0, 0, 0, 0, 0, 1},
         {0, 0, 0, 0, 0, 0, 0, 0, 9, 13, 12, 0, 0, 16, 2, 8, 0, 0, 13, 11, 14, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
         {18, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 0, 0, 8, 17, 13, 13, 9, 14, 0, 0, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 18},
         {0, 9, 0, 18, 0, 0, 12, 18, 0, 0, 13, 0, 0, 2, 0, 0, 0, 17, 0, 0, 0, 0, 3, 0, 0, 0, 11, 0, 0, 8, 0, 0, 18, 9, 0, 0, 18, 0, 14, 0},
         {0, 1, 9, 0, 0, 4, 2, 0, 0, 0, 0, 13, 13, 0, 0, 0, 0, 0, 0, 8, 7, 0, 0, 0, 0, 17, 14, 0, 0, 9, 1, 0},
         {0, 0, 4, 3, 3, 9, 0, 0, 0, 12, 9, 0, 0, 4, 2, 0, 13, 2, 0, 0, 0, 0, 8, 1, 1, 0, 0, 13, 5, 0, 11, 17},
         {0, 0, 1, 1, 1, 1, 0, 0, 0, 3, 0, 18, 18, 0, 2, 0, 3, 0, 0, 0, 0, 0, 0, 17, 9, 0, 0, 0, 0, 0, 0, 9, 1, 11, 1, 1, 1, 11, 1, 1},
         {0, 0, 1, 0, 0, 2, 0, 0, 1, 3, 0, 0, 0, 0, 1, 9, 13, 0, 2, 0, 0, 11, 0, 1, 8, 2, 14, 17, 2, 1, 1, 1},
         {18, 0, 0, 0, 0, 0, 0, 18, 0, 4, 3, 2, 1, 1, 11, 0, 0, 7, 9, 1, 13, 9, 8, 0, 21, 14, 13, 1, 1, 2, 17, 21, 5, 2, 2, 0, 0, 1, 1, 5},
         {1, 1, 1, 1, 1, 1, 1, 1, 0, 9, 0, 0, 0, 0, 9, 0, 2, 0, 1, 0, 0, 1, 0, 2, 0, 1, 0, 5, 5, 0, 3, 0, 0, 0, 1, 0, 0, 1, 0, 0},
         {18, 0, 18, 0, 18, 0, 18, 0, 0, 0, 21, 0, 21, 0, 21, 18, 18, 21, 9, 13, 7, 8, 0, 0, 0, 0, 21, 0, 21, 0, 21, 18, 18, 0, 18, 0, 18, 0, 18, 0},
         {18, 0, 18, 0, 21, 0, 21, 0, 0, 4, 17, 18, 0, 13, 9, 21, 18, 8, 13, 0, 21, 14, 11, 0, 0, 18, 0, 18, 0, 21, 0, 21},
         {0, 17, 21, 0, 0, 0, 13, 0, 0, 2, 0, 0, 0, 18, 3, 0, 0, 12, 18, 0, 0, 0, 9, 0, 0, 2, 0, 0, 0, 21, 8, 0}};
      // The splash and other pending screens wait three seconds before moving on by themselves.
      pendingDelay = 3000L;
      pendingStart = 0L;
      menuMode = 0;
      mainMenuItems = new String[]{"NEW GAME", "CONTINUE", "HIGH SCORES", "Sound", "RULES", "ABOUT", "DOWNLOAD GAME", "EXIT"};
      pauseMenuItems = new String[]{"CONTINUE", "Sound", "MAIN MENU", "EXIT"};
      menuItems = null;
      // Reset to 0 by setMenuMode before the menu is first shown.
      menuIndex = 1;
      subMenuPageSize = 12;
      subMenuRowHeight = 16;
      ruleLines = new String[]{"", "4- MOVE LEFT", "6- MOVE RIGHT", "2- HIT THE BALL", "5- FIRE"};
      aboutLines = new String[]{"", "SMILEVILLE", "IS AN OKAPI GAME", "ALL RIGHTS RESERVED", "FOR MORE GAMES:", "OKAPI.EXAMPLE"};
      blankLines = new String[]{" "};
      subMenuItems = null;
      backgroundDrawn = false;
      introFrames = 0;
      // Reads fontImage, so that field must already be loaded. It is, because its initializer sits
      // above this block.
      fontHeight = fontImage.getHeight();
      sliderImages = new Image[5];
      keyAuthState = -1;
      appProperties = new Vector();
      soundEnabled = 1;
   }

   /**
    * Screen size is fixed at 240x320, and many coordinates below assume it. loadPlayImages must run
    * before any paddle is built, because it creates Paddle.paddleSheet.
    */
   public BallGameCanvas(SmileVille midlet) {
      // Field defaults come first. The loads below then fill the static image, sprite and sound
      // fields that every screen draws from.
      this.cursorIndex = 0;
      this.typedChar = 0;
      this.difficulty = 0;
      this.startFlag = false;
      this.resumeFlag = false;
      this.levelStartTime = 0L;
      this.timeOffset = 0L;
      this.countdownSeconds = 120L;
      this.repaintDelayBoost = 0;
      this.rankIndex = 7;
      this.logoDropOffset = 36;
      this.endTime = 0L;
      this.message = "";
      this.ballMergePending = false;
      this.highScoreStatus = "<OK>";
      this.lastDigitKey = 0;
      this.highNames = new String[5];
      this.repeatCount = 0;
      this.nameChars = new char[5];
      this.nameInput = new String();
      this.nameLength = 0;
      this.sliderStartX = new int[5];
      this.sliderStartY = new int[5];
      this.sliderX = new int[5];
      this.sliderY = new int[5];
      this.slideStep = 0;
      this.players = new Player[8];
      app = midlet;
      screenHeight = 320;
      screenWidth = 240;
      this.fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      this.fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      this.fontTitle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      // loadImage returns null for a file it cannot read. A missing image therefore fails only
      // when it is drawn or wrapped in a sheet, not here.
      loadMissionImages();
      loadPlayImages();
      loadTitleImages();
      loadMissionSprites();
      // All eight sound slots are prefetched here, so the first screen can play slot 0 at once.
      this.loadSounds();
      // Screen 3 with pending code 16 shows the splash image. drawSplash then moves to the title
      // slide, state 7, once pendingDelay has passed.
      pendingScreen = 16;
      screenState = 3;
      this.clearedLevels = new Vector();
   }

   /**
    * Resets the whole game: new paddle, balls and sparks, then prepareLevel picks and builds the
    * level. startFlag and resumeFlag must be set before the call.
    */
   private void startGame(Graphics g) {
      // Blanks a 50 px strip at the top in black, then leaves the colour white for the text drawn
      // next.
      g.setColor(0);
      g.fillRect(0, 0, 240, 50);
      g.setColor(16777215);
      this.fpsVisible = false;
      startPrompt = false;
      this.ballOnPaddle = false;
      ballMode = 100;
      this.gameState = 1;
      introTimer = 40;
      this.paddleStartX = 104;
      this.paddleStartY = 312;
      // The width and height set right after this give the new paddle the base paddle width and a
      // height of 16 px.
      paddle = new Paddle(null, 104, 290, -1, 2);
      paddle.width = Paddle.paddleWidth;
      paddle.height = 16;
      // This launch velocity is 16 * max(1, 240 / 80) = 48 on each axis. prepareLevel ends in
      // resetState, though, which sets (3, 3) before the first frame of play.
      ball = new Ball(screenWidth / 2 - Paddle.paddleWidth / 4, paddle.y - 2 * Ball.size, 16 * Math.max(1, screenWidth / 80), 16 * -Math.max(1, screenWidth / 80));
      secondBall = new Ball(screenWidth / 2 - Paddle.paddleWidth / 4, paddle.y - 2 * Ball.size, 16 * Math.max(1, screenWidth / 80), 16 * -Math.max(1, screenWidth / 80));
      // Both shots start at (-5, -5), the idle marker.
      sparkLeft = new Ball(-5, -5, 1, 1);
      sparkRight = new Ball(-5, -5, 1, 1);
      this.prepareLevel();
   }

   private void prepareLevel() {
      // Normal play. A new game clears progress and saves it at once, so a later CONTINUE starts
      // from zero. A resumed game restores the score and lives saved at the last cleared level.
      if(this.gameState == 1) {
         if(this.startFlag) {
            this.clearedLevels.removeAllElements();
            this.lives = 3;
            this.score = 0;
            this.savedLives = this.lives;
            this.savedScore = this.score;
            this.saveProgress();
         }

         if(this.resumeFlag) {
            // loadScores also reloads clearedLevels, which pickNextLevel needs in order to choose
            // the tier and skip levels already done.
            this.loadScores();
            this.lives = this.savedLives;
            this.score = this.savedScore;
         }

         this.pickNextLevel();
         // A new or resumed game starts its clock from zero.
         this.timeOffset = 0L;
         this.elapsedSeconds = 0L;
      }

      if(this.gameState == 3) {
         // Mode 3 always plays the first pattern with fresh totals.
         currentLevel = 0;
         this.lives = 3;
         this.score = 0;
      }

      this.startNewLevel();
   }

   private void resetState() {
      // Only normal play parks the ball on the paddle. Mode 3 leaves it free.
      if(this.gameState == 1) {
         this.ballOnPaddle = true;
      }

      synchronized (this) {
         this.repaintPending = true;
      }

      paddle.width = Paddle.paddleWidth;
      paddle.height = 16;
      // Centres the paddle on x 120. A paddle of width w starts at 120 - w/2, for example 104 when
      // w is 32.
      paddle.setPosition(120 - paddle.width / 2, 290);
      // The second setVelocity replaces the first, so every new life and level starts with the
      // ball moving at (3, 3).
      ball.setVelocity(4 * Math.max(1, screenWidth / 80), -4 * Math.max(1, screenWidth / 80));
      ball.setVelocity(3, 3);
      // The ball sits centred on the paddle, two ball sizes above it.
      ball.setPosition(paddle.x + paddle.width / 2, paddle.y - 2 * Ball.size);
      secondBall.setVelocity(3, 3);
      // Parks the second ball at (200, 0), the same place it goes whenever it is dropped.
      secondBall.setPosition(200, 0);
      sparkLeft.setVelocity(0, -5);
      sparkLeft.setPosition(-5, -5);
      sparkRight.setVelocity(0, -5);
      sparkRight.setPosition(-5, -5);
      ballMode = 100;
      messageTimer = 0;
      hitTimer = 0;
      sparkTimer = 0;
      paddleHitCount = 0;
      paddleHitTimer = 0;
      powerHits = 0;
      gunShots = 0;
      animTimer = 0;
      this.repaintDelayBoost = 0;
      // Start of the level clock that drawPlaying turns into elapsedSeconds.
      this.levelStartTime = System.currentTimeMillis();
      this.countdownSeconds = 120L;
      paddleHit = false;
      showMessage = false;
      twoBallsActive = false;
      growthActive = false;
      magneticActive = false;
      reverseActive = false;
      lifeLost = false;
      gunActive = false;
      levelDone = false;
      fastBallActive = false;
      Level.stateFlag = false;
      hitFlash = false;
      gunFired = false;
      this.ballMergePending = false;
      // Paddle.paddleSheet must already exist. loadPlayImages in the constructor creates it.
      Paddle.paddleSheet.frame = sprIdle;
   }

   private void startNewLevel() {
      // Builds a fresh Level from the pattern at currentLevel. currentLevel must therefore be a
      // valid row, 0..14, when this runs.
      level = new Level(levelPatterns[currentLevel], 8, currentLevel);
      this.resetState();
   }

   private void goToNextLevel() {
      this.startFlag = false;
      this.resumeFlag = false;
      // Chooses the next pattern before the intro starts. pickNextLevel also sets frameDelay from
      // how many levels are cleared.
      this.pickNextLevel();
      introTimer = 40;
      // The intro draws the paddle at y 312 and raises it to the play row at 290, so it enters
      // from below.
      this.paddleStartX = 120 - paddle.width / 2;
      this.paddleStartY = 312;
      // State 4 is the level intro, drawLevelIntro.
      screenState = 4;
      this.timeOffset = 0L;
      this.elapsedSeconds = 0L;
      this.startNewLevel();
   }

   private synchronized boolean consumePending() {
      // Reads and clears the flag under the same lock resetState uses to set it.
      boolean pending = this.repaintPending;
      this.repaintPending = false;
      return pending;
   }

   private void drawPaddle(Graphics g) {
      // Draws at the intro position, not at the paddle's play position.
      paddle.setPosition(this.paddleStartX, this.paddleStartY);
      paddle.draw(g);
      // Once introTimer reaches 0 the paddle climbs 1 px per frame. From 312 it takes 22 frames to
      // reach 290, where drawLevelIntro starts play, after the 40-frame wait.
      if(introTimer == 0) {
         --this.paddleStartY;
      }

   }

   private void drawPlayfield(Graphics g) {
      Image background;
      // The background follows progress: village for the first five cleared levels, forest for the
      // next five, castle after ten.
      if(this.clearedLevels.size() < 5) {
         background = villageImage;
      } else if(this.clearedLevels.size() < 10) {
         background = forestImage;
      } else {
         background = castleImage;
      }

      // The background goes below the panel and the panel across the top, then the level's bricks
      // are drawn over both.
      g.drawImage(background, 0, panelImage.getHeight(), Graphics.LEFT|Graphics.TOP);
      g.drawImage(panelImage, 0, 0, Graphics.LEFT|Graphics.TOP);
      level.draw(g);
   }

   private void drawGameOver(Graphics g) {
      this.drawPlayfield(g);
      g.drawString("GAME", screenWidth / 2, 30, Graphics.HCENTER|Graphics.TOP);
      g.drawString("OVER", screenWidth / 2, 55, Graphics.HCENTER|Graphics.TOP);
      g.drawString("Points: " + this.score, screenWidth / 2, 80, Graphics.HCENTER|Graphics.TOP);
      // Soft key 512 leaves the game-over view and returns to the main menu with key state
      // cleared.
      if((takeHeldKeys() & 512) != 0) {
         pressedKeys = 0;
         heldKeysNext = 0;
         heldKeys = 0;
         screenState = 0;
         setMenuMode(0);
      }

   }

   private void drawLevelIntro(Graphics g) {
      g.setFont(this.fontLarge);
      Image background;
      if(this.clearedLevels.size() < 5) {
         background = villageImage;
      } else if(this.clearedLevels.size() < 10) {
         background = forestImage;
      } else {
         background = castleImage;
      }

      g.drawImage(background, 0, panelImage.getHeight(), Graphics.LEFT|Graphics.TOP);
      level.draw(g);
      g.drawImage(panelImage, 0, 0, Graphics.LEFT|Graphics.TOP);
      // Counts down the 40-frame pause before the paddle starts to rise.
      if(introTimer > 0) {
         --introTimer;
      }

      this.drawPaddle(g);
      // Shows cleared count plus one out of the table size, for example "LEVEL 3/15" after two
      // clears.
      drawText(g, "LEVEL " + (this.clearedLevels.size() + 1) + "/" + levelPatterns.length, screenWidth / 2, 150, Graphics.HCENTER|Graphics.TOP);
      // The intro ends on the first frame the paddle reaches the play row.
      if(this.paddleStartY <= 290) {
         screenState = 1;
         if(this.gameState == 3) {
            this.prepareLevel();
         }

         // startNewLevel runs again here, so the level and ball state are rebuilt at the moment
         // play begins.
         if(this.gameState == 1) {
            this.startNewLevel();
         }

         // Restores the full-screen clip for the first play frame.
         g.setClip(0, 0, screenWidth, screenHeight);
         // Discards keys pressed during the intro so they do not act on the first play frame.
         pressedKeys = 0;
         heldKeysNext = 0;
         heldKeys = 0;
      }

   }

   private void drawMissionScreen(Graphics g) {
      this.repaintDelayBoost = 40;
      // Input is ignored until both the slide-in (slideOffset) and the logo drop (logoDropOffset)
      // finish. Then key 512 or fire starts the game. Each takeHeldKeys call reloads heldKeys, so
      // the two tests read different snapshots.
      if((takeHeldKeys() & 512) == 0 && (takeHeldKeys() & 256) == 0 || slideOffset != 0 || this.logoDropOffset != 0) {
         // LEFT (bit 4) and RIGHT (bit 32) step the difficulty within 0..2. This only works while
         // the screen is still waiting.
         if(pressedKeys != 0 && (pressedKeys & 4) != 0 && this.difficulty > 0) {
            --this.difficulty;
         }

         if(pressedKeys != 0 && (pressedKeys & 32) != 0 && this.difficulty < 2) {
            ++this.difficulty;
         }

         // The animation clock cycles through 40 frames. 40 is a multiple of the 20-, 10-, 8-, 5-
         // and 4-frame cycles below, so each of them loops evenly.
         ++animTimer;
         if(animTimer >= 40) {
            animTimer = 0;
         }

         g.drawImage(missionImage, 0, slideOffset, Graphics.LEFT|Graphics.TOP);
         g.drawImage(heroBodyImage, 143, 133 + slideOffset - 12 + 56, Graphics.LEFT|Graphics.TOP);
         // Eye blink on a 20-frame cycle. Frames 0 to 7 show 0, then 8 to 12 step through 1, 2, 3,
         // 2, 1, and 13 to 19 show 0 again.
         if(animTimer % 20 >= 8) {
            if(animTimer % 20 < 9) {
               drawFrame(gozlerSprite, g, 1, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 10) {
               drawFrame(gozlerSprite, g, 2, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 11) {
               drawFrame(gozlerSprite, g, 3, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 12) {
               drawFrame(gozlerSprite, g, 2, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 13) {
               drawFrame(gozlerSprite, g, 1, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 20) {
               drawFrame(gozlerSprite, g, 0, 143, 155 + slideOffset - 12 + 56);
            }
         } else {
            drawFrame(gozlerSprite, g, 0, 143, 155 + slideOffset - 12 + 56);
         }

         // Arm wave on a 10-frame cycle. Position 0 shows frame 0, positions 1 to 6 show frames 1
         // to 6, and 7 to 9 return to frame 0.
         if(animTimer % 10 >= 1) {
            if(animTimer % 10 < 2) {
               drawFrame(kollarSprite, g, 1, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 3) {
               drawFrame(kollarSprite, g, 2, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 4) {
               drawFrame(kollarSprite, g, 3, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 5) {
               drawFrame(kollarSprite, g, 4, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 6) {
               drawFrame(kollarSprite, g, 5, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 7) {
               drawFrame(kollarSprite, g, 6, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 10) {
               drawFrame(kollarSprite, g, 0, 90, 133 + slideOffset - 12 + 56);
            }
         } else {
            drawFrame(kollarSprite, g, 0, 90, 133 + slideOffset - 12 + 56);
         }

         // Two mills turn through four frames, one per frame. The fourth frame is drawn 5 px
         // higher than the other three.
         if(animTimer % 4 < 1) {
            drawFrame(degirmen1Sprite, g, 0, 63, 115 + slideOffset + 51);
            drawFrame(degirmen2Sprite, g, 0, 37, 114 + slideOffset + 51);
         } else if(animTimer % 4 < 2) {
            drawFrame(degirmen1Sprite, g, 1, 63, 115 + slideOffset + 51);
            drawFrame(degirmen2Sprite, g, 1, 37, 114 + slideOffset + 51);
         } else if(animTimer % 4 < 3) {
            drawFrame(degirmen1Sprite, g, 2, 63, 115 + slideOffset + 51);
            drawFrame(degirmen2Sprite, g, 2, 37, 114 + slideOffset + 51);
         } else if(animTimer % 4 < 4) {
            drawFrame(degirmen1Sprite, g, 3, 63, 115 + slideOffset + 46);
            drawFrame(degirmen2Sprite, g, 3, 37, 114 + slideOffset + 46);
         }

         // Bats cycle through five frames, one per frame.
         if(animTimer % 5 < 1) {
            drawFrame(yarasalarSprite, g, 0, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 2) {
            drawFrame(yarasalarSprite, g, 1, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 3) {
            drawFrame(yarasalarSprite, g, 2, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 4) {
            drawFrame(yarasalarSprite, g, 3, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 5) {
            drawFrame(yarasalarSprite, g, 4, 114, 55 + slideOffset + 46);
         }

         // The level-ok image bobs on an 8-frame cycle. Positions 0 and 1 draw at y 133, 4 and 5
         // at 143, and 2, 3, 6 and 7 at 140, all offset by slideOffset plus 56.
         if(this.gameState != 2) {
            if(animTimer % 8 < 2) {
               g.drawImage(levelOkImage, 80, 133 + slideOffset + 56, Graphics.LEFT|Graphics.TOP);
            } else if(animTimer % 8 >= 4 && animTimer % 8 < 6) {
               g.drawImage(levelOkImage, 80, 143 + slideOffset + 56, Graphics.LEFT|Graphics.TOP);
            } else if(animTimer % 8 < 8) {
               g.drawImage(levelOkImage, 80, 140 + slideOffset + 56, Graphics.LEFT|Graphics.TOP);
            }
         }

         // The logo, difficulty and ticker appear only once the slide-in has finished.
         if(slideOffset != 0) {
            slideOffset -= 8;
         } else {
            g.drawImage(logoImage, screenWidth / 2, 5 - this.logoDropOffset, Graphics.HCENTER|Graphics.TOP);
            if(this.logoDropOffset != 0) {
               this.logoDropOffset -= 4;
            }

            String ticker = "GO TO NEW LEVEL!";
            String difficultyLabel = "";
            if(this.difficulty == 0) {
               difficultyLabel = "<Easy>";
            }

            if(this.difficulty == 1) {
               difficultyLabel = "<Normal>";
            }

            if(this.difficulty == 2) {
               difficultyLabel = "<Hard>";
            }

            drawText(g, difficultyLabel, 120, 285, Graphics.HCENTER|Graphics.TOP);
            // The ticker starts at the right edge and moves 4 px left per frame. It restarts once
            // scrollOffset reaches 240 + 9 per character: for the 16-character text that is 384,
            // or 96 frames.
            drawText(g, ticker, screenWidth - scrollOffset, 300, Graphics.LEFT|Graphics.TOP);
            drawText(g, "MISSION1-VILLAGE", screenWidth / 2, 50 + slideOffset, Graphics.HCENTER|Graphics.TOP);
            scrollOffset += 4;
            if(scrollOffset >= screenWidth + 9 * ticker.length()) {
               scrollOffset = 0;
            }

         }
      } else {
         try {
            // Stops the mission music before the start jingle plays.
            if(this.players[7] != null) {
               this.players[7].deallocate();
               this.players[7].stop();
               this.players[7] = null;
            }
         } catch (Exception e) {
            ;
         }

         // Saves the chosen difficulty so that CONTINUE and later games read the same value
         // through loadDifficulty.
         this.saveDifficulty();
         screenState = 4;
         // A fresh game. startGame clears saved progress, picks a level and leaves screenState at
         // 4 for the intro.
         this.startFlag = true;
         this.resumeFlag = false;
         this.startGame(g);
         this.playSound(this.players[1], 1);
      }
   }

   private void drawResults(Graphics g) {
      this.repaintDelayBoost = 40;
      int okX;
      int okY;
      // Where the level-ok image sits depends on the mission background: village, forest or
      // castle.
      if(this.clearedLevels.size() < 5) {
         okX = 80;
         okY = 133;
      } else if(this.clearedLevels.size() < 10) {
         okX = 100;
         okY = 127;
      } else {
         okX = 140;
         okY = 78;
      }

      // Same wait as the mission screen. Soft key 512 or FIRE acts only after the slide and the
      // logo drop have finished.
      if((takeHeldKeys() & 512) == 0 && (takeHeldKeys() & 256) == 0 || slideOffset != 0 || this.logoDropOffset != 0) {
         ++animTimer;
         if(animTimer >= 40) {
            animTimer = 0;
         }

         g.drawImage(missionImage, 0, slideOffset, Graphics.LEFT|Graphics.TOP);
         g.drawImage(heroBodyImage, 143, 133 + slideOffset - 12 + 56, Graphics.LEFT|Graphics.TOP);
         if(animTimer % 20 >= 8) {
            if(animTimer % 20 < 9) {
               drawFrame(gozlerSprite, g, 1, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 10) {
               drawFrame(gozlerSprite, g, 2, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 11) {
               drawFrame(gozlerSprite, g, 3, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 12) {
               drawFrame(gozlerSprite, g, 2, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 13) {
               drawFrame(gozlerSprite, g, 1, 143, 155 + slideOffset - 12 + 56);
            } else if(animTimer % 20 < 20) {
               drawFrame(gozlerSprite, g, 0, 143, 155 + slideOffset - 12 + 56);
            }
         } else {
            drawFrame(gozlerSprite, g, 0, 143, 155 + slideOffset - 12 + 56);
         }

         if(animTimer % 10 >= 1) {
            if(animTimer % 10 < 2) {
               drawFrame(kollarSprite, g, 1, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 3) {
               drawFrame(kollarSprite, g, 2, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 4) {
               drawFrame(kollarSprite, g, 3, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 5) {
               drawFrame(kollarSprite, g, 4, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 6) {
               drawFrame(kollarSprite, g, 5, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 7) {
               drawFrame(kollarSprite, g, 6, 90, 133 + slideOffset - 12 + 56);
            } else if(animTimer % 10 < 10) {
               drawFrame(kollarSprite, g, 0, 90, 133 + slideOffset - 12 + 56);
            }
         } else {
            drawFrame(kollarSprite, g, 0, 90, 133 + slideOffset - 12 + 56);
         }

         if(animTimer % 4 < 1) {
            drawFrame(degirmen1Sprite, g, 0, 63, 115 + slideOffset + 51);
            drawFrame(degirmen2Sprite, g, 0, 37, 114 + slideOffset + 51);
         } else if(animTimer % 4 < 2) {
            drawFrame(degirmen1Sprite, g, 1, 63, 115 + slideOffset + 51);
            drawFrame(degirmen2Sprite, g, 1, 37, 114 + slideOffset + 51);
         } else if(animTimer % 4 < 3) {
            drawFrame(degirmen1Sprite, g, 2, 63, 115 + slideOffset + 51);
            drawFrame(degirmen2Sprite, g, 2, 37, 114 + slideOffset + 51);
         } else if(animTimer % 4 < 4) {
            drawFrame(degirmen1Sprite, g, 3, 63, 115 + slideOffset + 46);
            drawFrame(degirmen2Sprite, g, 3, 37, 114 + slideOffset + 46);
         }

         if(animTimer % 5 < 1) {
            drawFrame(yarasalarSprite, g, 0, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 2) {
            drawFrame(yarasalarSprite, g, 1, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 3) {
            drawFrame(yarasalarSprite, g, 2, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 4) {
            drawFrame(yarasalarSprite, g, 3, 114, 55 + slideOffset + 46);
         } else if(animTimer % 5 < 5) {
            drawFrame(yarasalarSprite, g, 4, 114, 55 + slideOffset + 46);
         }

         if(this.gameState != 2) {
            if(animTimer % 8 < 2) {
               g.drawImage(levelOkImage, okX, okY + slideOffset, Graphics.LEFT|Graphics.TOP);
            } else if(animTimer % 8 >= 4 && animTimer % 8 < 6) {
               g.drawImage(levelOkImage, okX, okY + 10 + slideOffset, Graphics.LEFT|Graphics.TOP);
            } else if(animTimer % 8 < 8) {
               g.drawImage(levelOkImage, okX, okY + 7 + slideOffset, Graphics.LEFT|Graphics.TOP);
            }
         }

         // An ended game replaces the bobbing image with the final score.
         if(this.gameState == 2) {
            drawText(g, "GAME OVER", screenWidth / 2, 45 + slideOffset, Graphics.HCENTER|Graphics.TOP);
            drawText(g, "POINTS = " + this.score, screenWidth / 2, 60 + slideOffset, Graphics.HCENTER|Graphics.TOP);
         }

         if(slideOffset != 0) {
            slideOffset -= 8;
         } else {
            g.drawImage(logoImage, screenWidth / 2, 5 - this.logoDropOffset, Graphics.HCENTER|Graphics.TOP);
            if(this.logoDropOffset != 0) {
               this.logoDropOffset -= 4;
            }

            if(this.gameState != 2) {
               String ticker = "GO TO NEW LEVEL!";
               drawText(g, ticker, screenWidth - scrollOffset, 290, Graphics.LEFT|Graphics.TOP);
               if(this.clearedLevels.size() < 5) {
                  drawText(g, "MISSION1-VILLAGE", screenWidth / 2, 50 + slideOffset, Graphics.HCENTER|Graphics.TOP);
               } else if(this.clearedLevels.size() < 10) {
                  drawText(g, "MISSION 2 - FOREST", screenWidth / 2, 50 + slideOffset, Graphics.HCENTER|Graphics.TOP);
               } else {
                  drawText(g, "MISSION3-CASTLE", screenWidth / 2, 50 + slideOffset, Graphics.HCENTER|Graphics.TOP);
               }

               scrollOffset += 4;
               if(scrollOffset >= screenWidth + 9 * ticker.length()) {
                  scrollOffset = 0;
               }
            } else {
               // After an ended game the ticker tells a full clear (15 cleared levels) apart from
               // running out of lives.
               String ticker = this.clearedLevels.size() == levelPatterns.length?"CONGRATS. YOU FINISHED THE GAME":"YOU LOST. TRY AGAIN";
               drawText(g, ticker, screenWidth - scrollOffset, 285, Graphics.LEFT|Graphics.TOP);
               scrollOffset += 4;
               if(scrollOffset >= screenWidth + 9 * ticker.length()) {
                  scrollOffset = 0;
               }
            }

         }
      } else {
         if(this.gameState == 2) {
            // A completed game wipes saved progress, so the next CONTINUE starts from scratch.
            if(this.clearedLevels.size() == levelPatterns.length) {
               this.clearedLevels.removeAllElements();
               this.savedScore = 0;
               this.savedLives = 3;
               this.saveProgress();
            }

            // The table is reloaded before the comparison. A score below every one of the five
            // entries skips name entry, and a tie with any entry qualifies because the tests are
            // strict.
            this.loadHighScores();
            if(this.score < this.highScore1 && this.score < this.highScore2 && this.score < this.highScore3 && this.score < this.highScore4 && this.score < this.highScore5) {
               screenState = 7;

               try {
                  if(this.players[7] != null) {
                     this.players[7].deallocate();
                     this.players[7].stop();
                     this.players[7] = null;
                  }
               } catch (Exception e) {
                  ;
               }

               if(soundEnabled == 1) {
                  this.players[0] = this.createPlayer("genel.midi", "audio/midi");
                  this.playSound(this.players[0], 0);
               }

               this.resetSliders();
            } else {
               // insertHighScore places the score and records the row. The name is typed next, on
               // screen 5.
               this.insertHighScore();
               screenState = 5;
               backgroundImage = loadImage("/generalBack.png");
               this.nameInput = "";
               // Seven slots, matching the longest name drawNameEntry accepts.
               this.nameChars = new char[7];
               this.typedChar = 0;
               this.nameLength = 0;
               this.cursorIndex = 0;

               try {
                  if(this.players[7] != null) {
                     this.players[7].deallocate();
                     this.players[7].stop();
                     this.players[7] = null;
                  }
               } catch (Exception e) {
                  ;
               }

               if(soundEnabled == 1) {
                  this.players[7] = this.createPlayer("mission.midi", "audio/midi");
                  this.playSound(this.players[7], 7);
               }
            }
         } else {
            // Not ended, so the game moves to the next level's intro and stops the mission music.
            this.goToNextLevel();

            try {
               if(this.players[7] != null) {
                  this.players[7].deallocate();
                  this.players[7].stop();
                  this.players[7] = null;
               }
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   private void drawClearWait(Graphics g) {
      // Whole seconds since the clear. The switch to the results screen happens on the first frame
      // at least 2 s after endTime.
      if((System.currentTimeMillis() - this.endTime) / 1000L >= 2L) {
         screenState = 6;
         this.logoDropOffset = 36;
         slideOffset = 320;
         scrollOffset = 0;
         // Saves clearedLevels and the totals that drawPlaying stored at the clear, before the
         // results screen shows.
         this.saveProgress();
         g.setColor(16777215);
      } else {
         // The mission music is made once for the wait; playSound does not restart it while it
         // plays.
         if(this.players[7] == null) {
            this.players[7] = this.createPlayer("/mission.midi", "audio/midi");
         }

         this.playSound(this.players[7], 7);
      }

   }

   static void drawFrame(SpriteSheet sheet, Graphics g, int frame, int x, int y) {
      // Sheets are shared between figures, so frame and position are set just before each draw.
      // Nothing keeps them between calls.
      sheet.frame = frame;
      sheet.setPosition(x, y);
      sheet.draw(g);
   }

   private void drawPlaying(Graphics g) {
      // Without ball, paddle and level there is nothing to play. The else branch at the end sends
      // the screen to the mission screen, state 10.
      if(ball != null && paddle != null && level != null) {
         int bonusType;
         // collect returns a positive code when the paddle catches the falling bonus. Each block
         // below handles one code, and all of them are skipped while a lost life is being shown.
         if(level.bonus != null && (bonusType = level.bonus.collect(paddle)) > 0) {
            // Code 12, growth. It costs 30 points when the score covers it, widens the paddle to
            // 64 px and, with two balls, requests the merge done later in this method.
            if(bonusType == 12 && !lifeLost) {
               if(this.score >= 30) {
                  this.score -= 30;
               }

               if(!growthActive) {
                  // The banner starts only when the power was not already active. A repeat pickup
                  // just renews the power.
                  showMessage = true;
                  messageTimer = 0;
                  this.message = "GROWTH!";
               }

               // endPowers clears every paddle power first, so only one of growth, magnetic,
               // reverse and gun is active at a time.
               this.endPowers();
               // Keeps the wide paddle inside the 2 px right margin. With x 190, 190 + 64 = 254 >
               // 238, so x becomes 174.
               if(paddle.x + 64 > screenWidth - 2) {
                  paddle.setPosition(screenWidth - 2 - 64, paddle.y);
               }

               paddle.width = 64;
               growthActive = true;
               // Restarts the six-hit count after which growth ends.
               powerHits = 0;
               if(twoBallsActive) {
                  this.ballMergePending = true;
               }

               // The banner enters from x 240 and slides to the centred x. For "GROWTH!", 7
               // characters, the target is (240 - 63) / 2 = 88 and the step is (240 - 88) / 8 =
               // 19, so it arrives after 8 frames.
               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 8, reverse. It adds 30 points and swaps the meaning of left and right in the
            // free-play movement below.
            if(bonusType == 8 && !lifeLost) {
               this.score += 30;
               if(!reverseActive) {
                  showMessage = true;
                  messageTimer = 0;
                  this.message = "REVERSE!";
               }

               this.endPowers();
               reverseActive = true;
               // Reverse resets powerHits but is not counted on paddle hits, so it lasts until
               // another bonus or a reset.
               powerHits = 0;
               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 11, magnetic. It costs 30 points when affordable. Each paddle hit then parks
            // the ball on the paddle until it is launched again, for up to six hits.
            if(bonusType == 11 && !lifeLost) {
               if(this.score >= 30) {
                  this.score -= 30;
               }

               if(!magneticActive) {
                  showMessage = true;
                  messageTimer = 0;
                  this.message = "MAGNETIC!";
               }

               this.endPowers();
               magneticActive = true;
               powerHits = 0;
               if(twoBallsActive) {
                  this.ballMergePending = true;
               }

               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 17, gun. It costs 30 points when affordable and allows up to five double shots
            // with FIRE.
            if(bonusType == 17 && !lifeLost) {
               if(this.score >= 30) {
                  this.score -= 30;
               }

               if(!gunActive) {
                  showMessage = true;
                  messageTimer = 0;
                  this.message = "GUN!";
               }

               gunShots = 0;
               this.endPowers();
               gunActive = true;
               if(twoBallsActive) {
                  this.ballMergePending = true;
               }

               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 9 takes a life at once. The banner then runs for 32 frames before the loss is
            // handled further down.
            if(bonusType == 9 && !lifeLost) {
               if(this.score >= 30) {
                  this.score -= 30;
               }

               this.endPowers();
               showMessage = true;
               lifeLost = true;
               --this.lives;
               // Freezes the clock at its current count. elapsedSeconds stops updating while
               // lifeLost is set, and timeOffset carries the count into the next clock start.
               this.timeOffset = this.elapsedSeconds;
               this.message = "OOOPS!";
               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[5], 5);
            }

            // Code 7 ends every paddle power and adds one life. It costs 30 points when
            // affordable.
            if(bonusType == 7 && !lifeLost) {
               if(this.score >= 30) {
                  this.score -= 30;
               }

               this.endPowers();
               showMessage = true;
               if(twoBallsActive) {
                  this.ballMergePending = true;
               }

               ++this.lives;
               this.message = "LIFE!";
               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 14 adds 20 points and ends any active paddle power. Its banner text is set
            // every time, but showMessage is raised only if a power was ended.
            if(bonusType == 14 && !lifeLost) {
               this.score += 20;
               if(magneticActive || growthActive || reverseActive || gunActive) {
                  this.endPowers();
                  showMessage = true;
                  if(twoBallsActive) {
                     this.ballMergePending = true;
                  }
               }

               this.message = "RESET!";
               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 13, fast ball. It adds 20 points and sets fastBallActive.
            if(bonusType == 13 && !lifeLost) {
               this.score += 20;
               fastBallActive = true;
               // Speeds the ball up by 1 on each axis while both speeds are below 6, keeping each
               // sign, so (3, -3) becomes (4, -4).
               if(Math.abs(ball.dx) < 6 && Math.abs(ball.dy) < 6) {
                  this.message = "FAST BALL!";
                  ball.setVelocity(ball.dx / Math.abs(ball.dx) * (Math.abs(ball.dx) + 1), ball.dy / Math.abs(ball.dy) * (Math.abs(ball.dy) + 1));
               }

               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }

            // Code 16 costs 10 points when affordable. If only one ball is in play, it ends the
            // paddle powers and launches a second ball.
            if(bonusType == 16 && !lifeLost) {
               if(this.score >= 10) {
                  this.score -= 10;
               }

               if(!twoBallsActive) {
                  this.message = "TWO BALLS!";
                  this.endPowers();
                  showMessage = true;
                  messageTimer = 0;
                  twoBallsActive = true;
                  // The second ball appears 2 px right of and 2 px above the first, moving at (3,
                  // -2).
                  secondBall.setPosition(ball.x + 2, ball.y - 2);
                  secondBall.setVelocity(3, -2);
                  // 100 becomes 200, which turns on the two-ball tests below.
                  ballMode += 100;
               }

               this.msgX = 240;
               this.msgY = 160;
               this.msgTargetX = (240 - 9 * this.message.length()) / 2;
               this.msgStep = (240 - this.msgTargetX) / 8;
               this.msgPhase = 0;
               this.msgHold = 0;
               this.playSound(this.players[3], 3);
            }
         }

         if(showMessage) {
            // The banner stays 32 frames after a lost life, 10 right after a reset, and 15
            // otherwise.
            ++messageTimer;
            int messageFrames;
            if(lifeLost) {
               messageFrames = 32;
            } else if(levelDone) {
               messageFrames = 10;
            } else {
               messageFrames = 15;
            }

            if(messageTimer == messageFrames) {
               showMessage = false;
               messageTimer = 0;
            }
         }

         // Runs once the lost-life banner has ended. It either ends the game or resets ball and
         // paddle for the next life.
         if(!showMessage && lifeLost) {
            // Below zero lives the game ends. The results screen slides in with the mission music.
            if(this.lives < 0) {
               this.drawPlayfield(g);
               screenState = 6;
               slideOffset = 320;
               this.logoDropOffset = 36;
               scrollOffset = 0;
               this.gameState = 2;
               currentLevel = 0;

               try {
                  if(this.players[7] != null) {
                     this.players[7].deallocate();
                     this.players[7].stop();
                     this.players[7] = null;
                  }
               } catch (Exception e) {
                  ;
               }

               if(soundEnabled == 1) {
                  this.players[7] = this.createPlayer("/mission.midi", "audio/midi");
                  this.playSound(this.players[7], 7);
               }

               return;
            }

            // Play continues. resetState parks the ball, and the raised flags give a 10-frame
            // banner before the next life starts.
            screenState = 1;
            this.resetState();
            levelDone = true;
            showMessage = true;
            return;
         }

         // Paddle position and width as they stand before this frame's moves. The steering and
         // edge tests below use these copies.
         int paddleX = paddle.x;
         int paddleWidth = paddle.width;
         this.consumePending();
         g.setFont(this.fontLarge);
         if(this.gameState != 0) {
            if(this.gameState == 2) {
               this.drawGameOver(g);
            } else {
               // Active shots are tested against bricks before the playfield is redrawn, and
               // hitBall returns the points to add.
               if(sparkLeft.x != -5) {
                  this.score += level.hitBall(sparkLeft, g, 3);
               }

               if(sparkRight.x != -5) {
                  this.score += level.hitBall(sparkRight, g, 4);
               }

               this.drawPlayfield(g);
               // The merge waits for exactly 200, meaning both balls are active with no skip
               // digit. The second ball's position, velocity and attachment then move into the
               // first ball, and the second is parked.
               if(this.ballMergePending && ballMode == 200) {
                  ball.setPosition(secondBall.x, secondBall.y);
                  ball.setVelocity(secondBall.dx, secondBall.dy);
                  ball.attached = secondBall.attached;
                  secondBall.setPosition(200, 0);
                  twoBallsActive = false;
                  this.ballMergePending = false;
                  ballMode = 100;
               }

               // The digit tests below follow the ballMode layout: tens 1 skips the first ball's
               // brick check, and units 1 skips the second. hitBall returning -1000 only resets
               // that ball's skip frame count.
               if(ballMode != 211) {
                  int points;
                  if(ballMode % 100 / 10 != 1) {
                     if((points = level.hitBall(ball, g, 1)) == -1000) {
                        ballSkipFrames = 0;
                     } else {
                        this.score += points;
                     }
                  }

                  // ballMode / 200 == 1 holds for the 200s, the codes with two balls.
                  if(ballMode / 200 == 1 && ballMode % 10 != 1) {
                     if((points = level.hitBall(secondBall, g, 2)) == -1000) {
                        secondBallSkipFrames = 0;
                     } else {
                        this.score += points;
                     }
                  }
               }

               // A skip digit of 1 lasts while its skip frame count climbs to 5 and then steps to
               // 2, so hits resume. For example, 110 stays for six frames and then becomes 120.
               if(ballSkipFrames == 5 && ballMode % 100 / 10 == 1) {
                  ballSkipFrames = 0;
                  ballMode += 10;
               } else if(ballMode % 100 / 10 == 1) {
                  ++ballSkipFrames;
               }

               if(secondBallSkipFrames == 5 && ballMode % 10 == 1) {
                  secondBallSkipFrames = 0;
                  ++ballMode;
               } else if(ballMode % 10 == 1) {
                  ++secondBallSkipFrames;
               }

               if(this.gameState == 3) {
                  // Demo mode: steer the paddle toward the ball
                  int ballCenter = ball.x + Ball.size;
                  // The target uses the base paddle width, while the dead zone uses the current
                  // width.
                  int paddleCenter = paddleX + Paddle.paddleWidth / 2;
                  int margin = paddleWidth / 4;
                  // The middle half of the paddle is a dead zone. With paddleX 100 and width 32
                  // the margin is 8, so a ball centre from 108 to 124 leaves the paddle still.
                  if(ballCenter >= paddleX + margin && ballCenter <= paddleX + paddleWidth - margin) {
                     this.lastKey = 0;
                  } else if(ballCenter < paddleCenter) {
                     this.lastKey = LEFT;
                  } else {
                     this.lastKey = RIGHT;
                  }
               }

               // Identity test against the literal. message is only ever set to string literals,
               // so the empty one is the same interned object.
               if(this.message != "") {
                  // Phase 0 slides the banner in by msgStep per frame until it passes the centred
                  // x, then holds it there for 10 frames.
                  if(this.msgPhase == 0) {
                     this.msgX -= this.msgStep;
                     drawText(g, this.message, this.msgX, this.msgY, Graphics.LEFT|Graphics.TOP);
                     if(this.msgX <= this.msgTargetX) {
                        this.msgPhase = 1;
                        this.msgHold = 10;
                        this.msgX = this.msgTargetX;
                     }
                  }

                  if(this.msgPhase == 1) {
                     --this.msgHold;
                     if(this.msgHold == 0) {
                        this.msgPhase = 2;
                     }

                     drawText(g, this.message, screenWidth / 2, this.msgY, Graphics.HCENTER|Graphics.TOP);
                  }

                  // Phase 2 drifts the banner right 2 px per frame until it is 12 px past the
                  // target, which takes 6 frames.
                  if(this.msgPhase == 2) {
                     this.msgX += 2;
                     if(this.msgX >= this.msgTargetX + 12) {
                        this.msgPhase = 3;
                     }

                     drawText(g, this.message, this.msgX, this.msgY, Graphics.LEFT|Graphics.TOP);
                  }

                  // Phase 3 slides the banner out to the left by msgStep per frame. At x 0 or less
                  // it clears the text and resets for the next banner.
                  if(this.msgPhase == 3) {
                     this.msgX -= this.msgStep;
                     if(this.msgX <= 0) {
                        this.msgPhase = 0;
                        this.msgHold = 0;
                        this.msgX = 240;
                        this.message = "";
                     }

                     drawText(g, this.message, this.msgX, this.msgY, Graphics.LEFT|Graphics.TOP);
                  }
               }

               if(this.gameState == 1 && this.ballOnPaddle) {
                  int step;
                  // Parked ball: game action LEFT or key '4' moves left, RIGHT or '6' moves right.
                  // The step is the paddle speed plus 1, and the ball stays centred above the
                  // paddle.
                  if(this.lastKey != LEFT && this.lastKey != KEY_NUM4) {
                     // No direction key, so the paddle shows the idle frame of the active power.
                     if(this.lastKey != RIGHT && this.lastKey != KEY_NUM6) {
                        step = 0;
                        if(magneticActive) {
                           Paddle.paddleSheet.frame = sprMagnetic;
                        } else if(growthActive) {
                           Paddle.paddleSheet.frame = sprGrowth;
                        } else if(reverseActive) {
                           Paddle.paddleSheet.frame = sprReverse;
                        } else if(gunActive) {
                           Paddle.paddleSheet.frame = sprGun;
                        } else {
                           Paddle.paddleSheet.frame = sprIdle;
                        }
                     } else {
                        // Moving right: the paddle speed, divided by 3 in mode 3, at least 1, plus
                        // one.
                        step = Math.max(1, Paddle.speed / (this.gameState == 3?3:1));
                        ++step;
                        if(magneticActive) {
                           Paddle.paddleSheet.frame = sprMagneticRight;
                        } else if(growthActive) {
                           Paddle.paddleSheet.frame = sprGrowthRight;
                        } else if(reverseActive) {
                           Paddle.paddleSheet.frame = sprReverseRight;
                        } else if(gunActive) {
                           Paddle.paddleSheet.frame = sprGunRight;
                        } else {
                           Paddle.paddleSheet.frame = sprRight;
                        }
                     }
                  } else {
                     step = Math.min(-1, -Paddle.speed / (this.gameState == 3?3:1));
                     --step;
                     if(magneticActive) {
                        Paddle.paddleSheet.frame = sprMagneticLeft;
                     } else if(growthActive) {
                        Paddle.paddleSheet.frame = sprGrowthLeft;
                     } else if(reverseActive) {
                        Paddle.paddleSheet.frame = sprReverseLeft;
                     } else if(gunActive) {
                        Paddle.paddleSheet.frame = sprGunLeft;
                     } else {
                        Paddle.paddleSheet.frame = sprLeft;
                     }
                  }

                  // Moves only while the whole paddle stays within x 2..238. A step that would
                  // cross snaps the paddle to the edge instead, and the ball follows the paddle's
                  // centre either way.
                  if(step < 0 && paddleX + step >= 2 || step > 0 && paddleX + paddleWidth + step <= screenWidth - 2) {
                     paddle.move(step, 0);
                     ball.setPosition(paddle.x + paddle.width / 2, paddle.y - 2 * Ball.size);
                  } else if(step > 0 && paddleX + paddleWidth + step > screenWidth - 2) {
                     paddle.setPosition(screenWidth - 2 - paddleWidth, paddle.y);
                     ball.setPosition(paddle.x + paddle.width / 2, paddle.y - 2 * Ball.size);
                  } else if(step < 0 && paddleX + step < 2) {
                     paddle.setPosition(2, paddle.y);
                     ball.setPosition(paddle.x + paddle.width / 2, paddle.y - 2 * Ball.size);
                  }

                  // UP or the 2 key launches the ball with one move at its current velocity.
                  if(this.lastKey == UP || this.lastKey == KEY_NUM2) {
                     ball.move();
                     this.ballOnPaddle = false;
                  }
               }

               // Free play, with the ball in flight. Direction keys move the paddle, the gun
               // fires, balls move and bounce, and hits and losses are handled.
               if((this.gameState == 1 || this.gameState == 3) && !this.ballOnPaddle) {
                  int step;
                  if(this.lastKey != LEFT && this.lastKey != KEY_NUM4) {
                     if(this.lastKey != RIGHT && this.lastKey != KEY_NUM6) {
                        step = 0;
                        if(magneticActive) {
                           Paddle.paddleSheet.frame = sprMagnetic;
                        } else if(growthActive) {
                           Paddle.paddleSheet.frame = sprGrowth;
                        } else if(reverseActive) {
                           Paddle.paddleSheet.frame = sprReverse;
                        } else if(twoBallsActive) {
                           Paddle.paddleSheet.frame = sprTwoBalls;
                        } else if(gunActive) {
                           Paddle.paddleSheet.frame = sprGun;
                        } else {
                           Paddle.paddleSheet.frame = sprIdle;
                        }

                        // FIRE (bit 256) fires only with the gun active and both shots idle, so
                        // only one pair is in the air at a time. The shots start at the paddle's
                        // two edges, 8 px above it.
                        if((takeHeldKeys() & 256) != 0 && sparkLeft.x == -5 && sparkRight.x == -5 && gunActive) {
                           sparkLeft.setPosition(paddle.x, paddle.y - 8);
                           sparkRight.setPosition(paddle.x + paddle.width - 7, paddle.y - 8);
                           gunFired = true;
                           sparkTimer = 0;
                           ++gunShots;
                           lastGunX = paddle.x;
                           if(this.score >= 10) {
                              this.score -= 10;
                           }

                           // The fifth shot ends the gun: gunShots counts 1 to 5 and the test
                           // passes at 5.
                           if(gunShots > 4) {
                              gunActive = false;
                              showMessage = true;
                              messageTimer = 0;
                              gunShots = 0;
                           }
                        }
                     } else {
                        // Reverse swaps direction, and mode 3 moves faster. With Paddle.speed 3,
                        // normal RIGHT steps 4, reversed RIGHT steps -4, and mode 3 RIGHT steps 3
                        // / 3 + 7 = 8.
                        if(reverseActive) {
                           step = Math.min(-1, -Paddle.speed / (this.gameState == 3?3:1));
                        } else {
                           step = Math.max(1, Paddle.speed / (this.gameState == 3?3:1));
                        }

                        if(this.gameState == 3) {
                           step += 7;
                        } else if(reverseActive) {
                           --step;
                        } else {
                           ++step;
                        }

                        if(magneticActive) {
                           Paddle.paddleSheet.frame = sprMagneticRight;
                        } else if(growthActive) {
                           Paddle.paddleSheet.frame = sprGrowthRight;
                        } else if(reverseActive) {
                           Paddle.paddleSheet.frame = sprReverseRight;
                        } else if(twoBallsActive) {
                           Paddle.paddleSheet.frame = sprTwoBallsRight;
                        } else if(gunActive) {
                           Paddle.paddleSheet.frame = sprGunRight;
                        } else {
                           Paddle.paddleSheet.frame = sprRight;
                        }
                     }
                  } else {
                     if(reverseActive) {
                        step = Math.max(1, Paddle.speed / (this.gameState == 3?3:1));
                     } else {
                        step = Math.min(-1, -Paddle.speed / (this.gameState == 3?3:1));
                     }

                     if(this.gameState == 3) {
                        step -= 7;
                     } else if(reverseActive) {
                        ++step;
                     } else {
                        --step;
                     }

                     if(magneticActive) {
                        Paddle.paddleSheet.frame = sprMagneticLeft;
                     } else if(growthActive) {
                        Paddle.paddleSheet.frame = sprGrowthLeft;
                     } else if(reverseActive) {
                        Paddle.paddleSheet.frame = sprReverseLeft;
                     } else if(twoBallsActive) {
                        Paddle.paddleSheet.frame = sprTwoBallsLeft;
                     } else if(gunActive) {
                        Paddle.paddleSheet.frame = sprGunLeft;
                     } else {
                        Paddle.paddleSheet.frame = sprLeft;
                     }
                  }

                  if(step < 0 && paddleX + step >= 2 || step > 0 && paddleX + paddleWidth + step <= screenWidth - 2) {
                     // In range, the paddle still holds still while a lost-life banner is showing.
                     // The edge snaps below are not held back.
                     if(!lifeLost || !showMessage) {
                        paddle.move(step, 0);
                     }
                  } else if(step > 0 && paddleX + paddleWidth + step > screenWidth - 2) {
                     paddle.setPosition(screenWidth - 2 - paddleWidth, paddle.y);
                  } else if(step < 0 && paddleX + step < 2) {
                     paddle.setPosition(2, paddle.y);
                  }

                  // With two balls each moves unless attached. With one ball, it moves only while
                  // ballMode is exactly 100.
                  if(twoBallsActive) {
                     if(!lifeLost) {
                        if(!secondBall.attached) {
                           secondBall.move();
                        }

                        if(!ball.attached) {
                           ball.move();
                        }
                     }
                  } else if(ballMode == 100 && !lifeLost) {
                     ball.move();
                  }

                  // Side walls sit 2 px inside the screen edges, and the top wall is the bottom of
                  // the panel image.
                  if(ball.x <= 2 || ball.x >= screenWidth - ball.width - 2) {
                     ball.bounceHorizontal();
                  }

                  if(ball.y <= panelImage.getHeight()) {
                     ball.bounceVertical();
                  }

                  // A ball counts as lost once its y reaches 3 px below the paddle's top. This
                  // only applies in normal play and while no banner is showing.
                  if(ball.y >= paddle.y + 3 && this.gameState == 1 && !showMessage) {
                     if(!twoBallsActive) {
                        --this.lives;
                        this.endPowers();
                        showMessage = true;
                        lifeLost = true;
                        this.timeOffset = this.elapsedSeconds;
                        ballMode = 100;
                     } else {
                        // The first ball fell while the second lives on. The second ball takes
                        // over the first ball's slot, and the units skip digit moves to the tens
                        // place: 201 becomes 110 and 202 becomes 120.
                        if(ballMode == 201) {
                           ballMode = 110;
                        } else if(ballMode == 202) {
                           ballMode = 120;
                        } else if(ballMode == 200) {
                           ballMode = 100;
                        }

                        ball.setPosition(secondBall.x, secondBall.y);
                        ball.setVelocity(secondBall.dx, secondBall.dy);
                        ball.attached = secondBall.attached;
                        secondBall.setPosition(200, 0);
                        twoBallsActive = false;
                        if(!reverseActive) {
                           showMessage = true;
                           Paddle.paddleSheet.frame = sprIdle;
                        }
                     }
                  }

                  if(twoBallsActive) {
                     if(secondBall.x <= 2 || secondBall.x >= screenWidth - secondBall.width - 2) {
                        secondBall.bounceHorizontal();
                     }

                     if(secondBall.y <= panelImage.getHeight()) {
                        secondBall.bounceVertical();
                     }

                     // The second ball fell. It is parked and ballMode drops by 100, back to one
                     // ball.
                     if(secondBall.y >= paddle.y + 3 && this.gameState == 1 && !showMessage) {
                        secondBall.setPosition(200, 0);
                        twoBallsActive = false;
                        ballMode -= 100;
                        if(!reverseActive) {
                           showMessage = true;
                           Paddle.paddleSheet.frame = sprIdle;
                        }
                     }
                  }

                  if(ball.collidesWith(paddle) || secondBall.collidesWith(paddle)) {
                     if(!lifeLost) {
                        // On some levels the bricks creep down while the lowest one is still far from the paddle
                        switch(currentLevel) {
                        case 2:
                        case 6:
                        case 7:
                        case 11:
                        case 14:
                           // Scans from the end for the highest-index brick whose type is not 0,
                           // 18 or 21, and stops after that one brick. With the paddle at 290,
                           // bricks of other types move down 3 px per hit while that brick's y is
                           // 235 or less.
                           for(int i = Level.bricks.length - 1; i >= 0; --i) {
                              if(Level.bricks[i].type != 0 && Level.bricks[i].type != 18 && Level.bricks[i].type != 21) {
                                 if(Level.bricks[i].y <= paddle.y - 55) {
                                    for(int j = 0; j < Level.bricks.length; ++j) {
                                       if(Level.bricks[j].type != 18 && Level.bricks[j].type != 21) {
                                          Level.bricks[j].y += 3;
                                       }
                                    }
                                 }
                                 break;
                              }
                           }
                           break;
                        case 10:
                           for(int i = Level.bricks.length - 1; i >= 0; --i) {
                              if(Level.bricks[i].type != 0 && Level.bricks[i].type != 18 && Level.bricks[i].type != 21) {
                                 if(Level.bricks[i].y <= paddle.y - 55) {
                                    for(int j = 0; j < Level.bricks.length; ++j) {
                                       if(Level.bricks[j].type != 18 && Level.bricks[j].type != 21) {
                                          boolean canDrop;
                                          switch(j) {
                                          case 9:
                                          case 10:
                                          case 17:
                                          case 18:
                                          case 25:
                                          case 26:
                                             // On this level only these bricks creep down. Indices
                                             // 9 to 26 wait until bricks 33 and 34 are both empty
                                             // (type 0), indices 13 to 30 wait on 37 and 38, and
                                             // every other brick stays.
                                             canDrop = Level.bricks[33].type == 0 && Level.bricks[34].type == 0;
                                             break;
                                          case 13:
                                          case 14:
                                          case 21:
                                          case 22:
                                          case 29:
                                          case 30:
                                             canDrop = Level.bricks[37].type == 0 && Level.bricks[38].type == 0;
                                             break;
                                          default:
                                             canDrop = false;
                                             break;
                                          }

                                          if(canDrop) {
                                             Level.bricks[j].y += 3;
                                          }
                                       }
                                    }
                                 }
                                 break;
                              }
                           }
                           break;
                        default:
                           break;
                        }
                     }

                     paddleHit = true;
                     ++paddleHitCount;
                     paddleHitTimer = 0;
                     // Bounces whichever ball touches the paddle. If both touch, the first ball
                     // bounces.
                     if(!lifeLost) {
                        (ball.collidesWith(paddle) ? ball : secondBall).bounceOff(paddle);
                     }

                     if(magneticActive || growthActive) {
                        ++powerHits;
                     }

                     // Magnetic and growth end on the sixth paddle hit after pickup. Reverse and
                     // gun are not counted here.
                     if(powerHits > 5) {
                        magneticActive = false;
                        growthActive = false;
                        paddle.width = Paddle.paddleWidth;
                        showMessage = true;
                        messageTimer = 0;
                        powerHits = 0;
                     }

                     hitFlash = true;
                     // Records where the hit happened, preferring the second ball when it touched.
                     lastBallX = ball.x;
                     if(secondBall.collidesWith(paddle)) {
                        lastBallX = secondBall.x;
                     }

                     hitTimer = 0;
                     paddleHit = false;
                     // Magnetic catches the ball, which then rides on the paddle until it is
                     // launched again.
                     if(magneticActive) {
                        this.ballOnPaddle = true;
                     }

                     if(this.gameState == 3) {
                        this.ballOnPaddle = false;
                     }
                  }

                  if(this.gameState == 1 && this.score >= this.bestScore) {
                     this.bestScore = this.score;
                  }

                  // Cleared level. Mode 3 moves straight on. Normal play draws a last frame, books
                  // the level and bonuses, and goes to the two-second wait.
                  if(Level.levelCleared()) {
                     if(this.gameState == 3) {
                        screenState = 4;
                        this.prepareLevel();
                        return;
                     }

                     this.drawPlayfield(g);
                     paddle.draw(g);
                     this.drawScoreBar(g);
                     ball.draw(g);
                     secondBall.draw(g);
                     this.clearedLevels.addElement(new Integer(currentLevel));
                     // Time bonus of 15000 / seconds: clearing in 60 s adds 250, and in 150 s adds
                     // 100.
                     this.score += 15000L / this.elapsedSeconds;
                     // Easy gives a life for every cleared level, Normal for every fifth cleared
                     // level, and Hard gives none.
                     if(this.difficulty == 0) {
                        ++this.lives;
                     }

                     if(this.difficulty == 1 && this.clearedLevels.size() % 5 == 0) {
                        ++this.lives;
                     }

                     // These totals are what saveProgress writes and what CONTINUE restores.
                     this.savedScore = this.score;
                     this.savedLives = this.lives;
                     this.endPowers();
                     // After the fifteenth clear the game is over. The results screen then takes
                     // the finished-game path.
                     if(this.clearedLevels.size() == levelPatterns.length) {
                        this.gameState = 2;
                        currentLevel = 0;
                     }

                     // State 100 waits two seconds in drawClearWait before the results screen.
                     screenState = 100;
                     this.endTime = System.currentTimeMillis();
                     return;
                  }
               }

               if(hitFlash) {
                  ++hitTimer;
                  // The paddle-hit flash lasts 12 frames.
                  if(hitTimer == 12) {
                     hitFlash = false;
                     hitTimer = 0;
                  }
               }

               if(gunFired) {
                  ++sparkTimer;
                  if(sparkTimer == 12) {
                     gunFired = false;
                     sparkTimer = 0;
                  }
               }

               // Soft key 512 opens the pause menu. timeOffset keeps the elapsed seconds so the
               // clock resumes from them.
               if((takeHeldKeys() & 512) != 0) {
                  pressedKeys = 0;
                  heldKeysNext = 0;
                  heldKeys = 0;
                  screenState = 0;
                  startPrompt = false;
                  setMenuMode(1);
                  this.timeOffset = this.elapsedSeconds;
                  return;
               }

               if(this.gameState == 1) {
                  if(sparkLeft.x != -5) {
                     sparkLeft.move();
                  }

                  // A shot that reaches y 20 or above returns to the idle (-5, -5) position.
                  if(sparkLeft.y <= 20) {
                     sparkLeft.setPosition(-5, -5);
                  }

                  if(sparkRight.x != -5) {
                     sparkRight.move();
                  }

                  if(sparkRight.y <= 20) {
                     sparkRight.setPosition(-5, -5);
                  }

                  if(!lifeLost) {
                     this.elapsedSeconds = (System.currentTimeMillis() - this.levelStartTime) / 1000L + this.timeOffset;
                  }

                  // Capped at 999 to fit the three-digit display in the score bar.
                  if(this.elapsedSeconds > 999L) {
                     this.elapsedSeconds = 999L;
                  }

                  if(this.levelStartTime == 0L) {
                     this.elapsedSeconds = 0L;
                  }

                  this.drawScoreBar(g);
               }

               if(twoBallsActive) {
                  if(!secondBall.attached) {
                     secondBall.draw(g);
                  }

                  if(!ball.attached) {
                     ball.draw(g);
                  }
               } else {
                  // With one ball, a tens skip digit of 1 (code 110) hides the ball.
                  if(ballMode != 110) {
                     ball.draw(g);
                  }

                  sparkLeft.draw(g);
                  sparkRight.draw(g);
               }

               paddle.draw(g);
            }
         }

         if(this.fpsVisible) {
            ++this.frameCount;
            long second = System.currentTimeMillis() / 1000L;
            // The counter restarts each wall-clock second.
            if(second != this.lastFpsSecond) {
               this.frameCount = 0;
               this.lastFpsSecond = second;
            }
         }

         g.setColor(16777215);
         level.drawOverlay(g);
         if(this.gameState == 3) {
            // Every 50 blink ticks the prompt flash restarts from 10.
            if(blinkCounter % 50 == 0) {
               pressBlink = 10;
            }

            if(pressBlink <= 10 && pressBlink != 0) {
               g.setColor(16764057);
               // The box grows 1 px per side for each step pressBlink falls below 10. At 10 it is
               // 210x20 at (15, 120), and at 5 it is 220x30 at (10, 115).
               g.fillRect(15 - (10 - pressBlink), 120 - (10 - pressBlink), this.getWidth() - 30 + 2 * (10 - pressBlink), 20 + 2 * (10 - pressBlink));
               g.setColor(16777164);
               g.fillRect(17 - (10 - pressBlink), 122 - (10 - pressBlink), this.getWidth() - 34 + 2 * (10 - pressBlink), 16 + 2 * (10 - pressBlink));
               g.setColor(0);
               g.setFont(this.fontLarge);
               g.drawString("Press any key to start!", this.getWidth() / 2, 125, Graphics.HCENTER|Graphics.TOP);
               g.setColor(16777215);
               // pressBlink drops every other frame, so one flash lasts about 20 frames.
               if(blinkCounter % 2 == 0) {
                  --pressBlink;
               }
            }
         }

      } else {
         // State 10 is the mission screen.
         screenState = 10;
      }
   }

   private void drawScoreBar(Graphics g) {
      // Levels 3, 4, 5, 8 and 11 are timed and show a countdown instead of the elapsed time
      switch(currentLevel) {
      case 3:
      case 4:
      case 5:
      case 8:
      case 11:
         // Countdown from 120 seconds, for example 120 - 45 = 75. It stops at 0.
         this.countdownSeconds = 120L - this.elapsedSeconds;
         if(this.countdownSeconds < 0L) {
            this.countdownSeconds = 0L;
         }
         break;
      default:
         break;
      }

      String timeText = String.valueOf(this.elapsedSeconds);
      switch(currentLevel) {
      case 3:
      case 4:
      case 5:
      case 8:
      case 11:
         timeText = String.valueOf(this.countdownSeconds);
         break;
      default:
         break;
      }

      // Pads the time to three digits, so 7 shows as 007.
      int timeLength = timeText.length();
      for(int i = 0; i < 3 - timeLength; ++i) {
         timeText = "0" + timeText;
      }

      switch(currentLevel) {
      case 3:
      case 4:
      case 5:
      case 8:
      case 11:
         // Timed levels show the countdown as plain digits.
         timeText = String.valueOf(this.countdownSeconds);
         if(this.countdownSeconds < 15L) {
            // Under 15 seconds the countdown blinks: it shows on 10 of every 15 frames.
            if(tickCounter % 15 < 10) {
               drawText(g, timeText, 108, 5, Graphics.LEFT|Graphics.TOP);
            }
            break;
         }

         drawText(g, timeText, 108, 5, Graphics.LEFT|Graphics.TOP);
         break;
      default:
         drawText(g, timeText, 108, 5, Graphics.LEFT|Graphics.TOP);
         break;
      }

      String scoreText = String.valueOf(this.score);
      int scoreLength = scoreText.length();
      // Pads the score to five digits, so 230 shows as 00230.
      for(int i = 0; i < 5 - scoreLength; ++i) {
         scoreText = "0" + scoreText;
      }

      drawText(g, scoreText, 175, 5, Graphics.LEFT|Graphics.TOP);
      startPrompt = false;
      // After the last life is gone, lives is -1 and the count is hidden.
      if(this.lives >= 0) {
         drawText(g, "" + this.lives, 35, 5, Graphics.LEFT|Graphics.TOP);
      }

      // countdownSeconds is only recomputed on timed levels. Elsewhere it stays at the 120 set by
      // resetState, so this life loss happens only when a timed level's countdown runs out.
      if(this.countdownSeconds == 0L) {
         --this.lives;
         this.endPowers();
         showMessage = true;
         lifeLost = true;
         this.elapsedSeconds = 0L;
         this.timeOffset = 0L;
         this.countdownSeconds = 120L;
      }

   }

   private void drawSplash(Graphics g) {
      try {
         // The pending timer starts on the first frame this screen is shown.
         if(pendingStart == 0L) {
            pendingStart = System.currentTimeMillis();
         }

         // Codes below 20 move on by themselves once pendingDelay has passed. Codes 20 and up wait
         // for keys instead.
         if(System.currentTimeMillis() - pendingStart - pendingDelay > 0L && pendingScreen < 20) {
            pendingStart = 0L;
            screenState = pendingScreen;
            int nextScreen;
            switch(pendingScreen) {
            case 1:
               nextScreen = 1;
               break;
            case 2:
               // Code 2 starts a game straight away.
               screenState = 1;
               clearMenu();
               this.startGame(g);
               return;
            case 15:
               nextScreen = 1;
               break;
            case 16:
               // After the splash, menu music starts and the title slide begins.
               this.playSound(this.players[0], 0);
               this.resetSliders();
               nextScreen = 7;
               break;
            default:
               return;
            }

            screenState = nextScreen;
            return;
         }

         // On code 20 soft key 512 only restarts the timer, and the screen stays.
         if(pendingScreen == 20 && (pressedKeys & 512) != 0) {
            pendingStart = 0L;
         } else {
            // On code 21 soft key 512 returns to the title slide.
            if(pendingScreen == 21 && (pressedKeys & 512) != 0) {
               pendingStart = 0L;
               screenState = 7;
               loadTitleImages();
               this.resetSliders();
               return;
            }

            // On the high score screen, soft key 512 or FIRE either clears the table and stays,
            // when "<CLEAR>" is chosen, or returns to the title slide.
            if(pendingScreen == 22 && ((pressedKeys & 512) != 0 || (pressedKeys & 256) != 0)) {
               if(this.highScoreStatus == "<CLEAR>") {
                  this.clearHighScores();
                  this.loadHighNames();
                  this.loadHighScores();
                  return;
               }

               pendingStart = 0L;
               screenState = 7;
               this.resetSliders();
               return;
            }

            // LEFT and RIGHT choose between keeping and clearing the table.
            if(pendingScreen == 22 && (pressedKeys & 4) != 0) {
               this.highScoreStatus = "<OK>";
               return;
            }

            if(pendingScreen == 22 && (pressedKeys & 32) != 0) {
               this.highScoreStatus = "<CLEAR>";
               return;
            }

            if(pendingScreen == 23 && (pressedKeys & 512) != 0) {
               return;
            }
         }

         g.setFont(fontProportional);
         g.setColor(16777215);
         switch(pendingScreen) {
         case 1:
         case 2:
            g.setFont(fontProportionalLarge);
            g.setColor(16777215);
            g.drawString("loading", this.getWidth() / 2, this.getHeight() / 3, Graphics.HCENTER|Graphics.TOP);
            return;
         case 15:
            g.drawString("MISSION FAILED", this.getWidth() / 2, this.getHeight() / 3, Graphics.HCENTER|Graphics.TOP);
            g.setFont(fontProportionalLarge);
            g.setColor(16777215);
            g.drawString("Try Again", this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER|Graphics.TOP);
            return;
         case 16:
            // Runs once per application run, while keyAuthState is still -1. It gathers the OYUN-n
            // properties, PUBLISHERNO, PUBLISHERKEY and APPTYPE for checkKey.
            if(keyAuthState == -1) {
               String gameList = "";
               String property;
               for(int i = 1; (property = ((MIDlet)app).getAppProperty("OYUN-" + i)) != null; ++i) {
                  gameList = gameList + property;
               }

               String publisherNo = ((MIDlet)app).getAppProperty("PUBLISHERNO");
               String publisherKey = ((MIDlet)app).getAppProperty("PUBLISHERKEY");
               String appType = ((MIDlet)app).getAppProperty("APPTYPE");
               // Without an APPTYPE property the state becomes 0. checkKey then sets 0 again,
               // because it needs all three values.
               if(appType == null) {
                  keyAuthState = 0;
               }

               checkKey(gameList + publisherNo, publisherKey, appType);
               if(keyAuthState == -1) {
                  keyAuthState = 0;
               }
            }

            try {
               // The splash image is loaded for each frame and dropped right after it is drawn, so
               // it does not stay in memory.
               splashImage = Image.createImage("/oynaa.png");
            } catch (Exception e) {
               ;
            }

            g.drawImage(splashImage, 0, 0, Graphics.LEFT|Graphics.TOP);
            splashImage = null;
            System.gc();
            return;
         case 20:
            g.drawString("MISSION COMPLETE", this.getWidth() / 2, 5, Graphics.HCENTER|Graphics.TOP);
            g.setFont(fontProportionalLarge);
            g.setColor(16777215);
            g.drawString("REPORT", this.getWidth() / 2, 30, Graphics.HCENTER|Graphics.TOP);
            g.drawString("Bombs Passed: ", 5, 45, Graphics.LEFT|Graphics.TOP);
            return;
         case 21:
            g.drawString("CONGRATS", this.getWidth() / 2, 5, Graphics.HCENTER|Graphics.TOP);
            g.drawString("ALL", this.getWidth() / 2, 30, Graphics.HCENTER|Graphics.TOP);
            g.drawString("LEVELS", this.getWidth() / 2, 55, Graphics.HCENTER|Graphics.TOP);
            g.drawString("COMPLETED", this.getWidth() / 2, 80, Graphics.HCENTER|Graphics.TOP);
            g.drawString("POINTS :  " + this.score, this.getWidth() / 2, 105, Graphics.HCENTER|Graphics.TOP);
            return;
         case 22:
            g.setFont(fontProportional);
            g.setColor(16777215);
            // High score rows are drawn every 28 px from y 45: rank at x 16, score at 40, name at
            // 100.
            g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
            g.setFont(this.fontTitle);
            g.setColor(4095);
            drawText(g, "HIGH SCORES", this.getWidth() / 2, 12, Graphics.HCENTER|Graphics.TOP);
            g.setColor(4095);
            g.setFont(fontProportional);
            drawText(g, "1.", 16, 45, Graphics.LEFT|Graphics.TOP);
            drawText(g, "2.", 16, 73, Graphics.LEFT|Graphics.TOP);
            drawText(g, "3.", 16, 101, Graphics.LEFT|Graphics.TOP);
            drawText(g, "4.", 16, 129, Graphics.LEFT|Graphics.TOP);
            drawText(g, "5.", 16, 157, Graphics.LEFT|Graphics.TOP);
            g.setColor(16777215);
            drawText(g, "" + this.highScore1 + " ", 40, 45, Graphics.LEFT|Graphics.TOP);
            drawText(g, "" + this.highScore2 + " ", 40, 73, Graphics.LEFT|Graphics.TOP);
            drawText(g, "" + this.highScore3 + " ", 40, 101, Graphics.LEFT|Graphics.TOP);
            drawText(g, "" + this.highScore4 + " ", 40, 129, Graphics.LEFT|Graphics.TOP);
            drawText(g, "" + this.highScore5 + " ", 40, 157, Graphics.LEFT|Graphics.TOP);
            g.setColor(16777215);
            drawText(g, this.highNames[0] + " ", 100, 45, Graphics.LEFT|Graphics.TOP);
            drawText(g, this.highNames[1] + " ", 100, 73, Graphics.LEFT|Graphics.TOP);
            drawText(g, this.highNames[2] + " ", 100, 101, Graphics.LEFT|Graphics.TOP);
            drawText(g, this.highNames[3] + " ", 100, 129, Graphics.LEFT|Graphics.TOP);
            drawText(g, this.highNames[4] + " ", 100, 157, Graphics.LEFT|Graphics.TOP);
            g.setColor(4095);
            drawText(g, this.highScoreStatus, screenWidth / 2, 295, Graphics.HCENTER|Graphics.TOP);
            g.setColor(1048575);
            return;
         case 23:
            g.setColor(16764057);
            g.fillRect(0, slideOffset, screenWidth, screenHeight);
            g.setColor(16777164);
            g.fillRect(8, 25 + slideOffset, screenWidth - 16, screenHeight - 50);
            g.setFont(this.fontMedium);
            g.setColor(4095);
            g.drawString("LEVEL COMPLETE", this.getWidth() / 2, 7 + slideOffset, Graphics.HCENTER|Graphics.TOP);
            g.setFont(this.fontLarge);
            g.setColor(0);
            g.drawString("NEW LEVEL: " + (this.clearedLevels.size() + 1), this.getWidth() / 2, 87 + slideOffset, Graphics.HCENTER|Graphics.TOP);
            g.setColor(4095);
            g.drawString("CONTINUE", screenWidth / 2, 320 + slideOffset, Graphics.HCENTER|Graphics.TOP);
            // The level-complete panel slides up 8 px per frame.
            if(slideOffset != 0) {
               slideOffset -= 8;
            }
            break;
         default:
            break;
         }

      } catch (Exception e) {
         ;
      }
   }

   public final synchronized void start() {
      // Reads a fixed-value property. Any other value, or none, destroys the midlet. The frame
      // thread is still created after the check either way.
      String checker = "";

      try {
         checker = ((MIDlet)app).getAppProperty("CCHECKER");
      } catch (Exception e) {
         ;
      }

      if(checker == null) {
         checker = "";
      }

      try {
         if(!checker.equals("AKZERG")) {
            app.destroyApp(true);
            ((MIDlet)app).notifyDestroyed();
         }
      } catch (Exception e) {
         ;
      }

      // Each start creates a new thread. run exits once gameThread no longer names that thread.
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public final synchronized void stop() {
      this.gameThread = null;
   }

   public final void run() {
      Thread current = Thread.currentThread();

      try {
         // stop clears gameThread, which ends this loop after the current frame. A later start
         // makes a new thread.
         while(this.gameThread == current) {
            // Frame pacing. With frameDelay 35 and no boost, a frame that took 12 ms then waits 23
            // ms, and one that took 35 ms or more only yields.
            long frameStart = System.currentTimeMillis();
            ++tickCounter;
            // tickCounter wraps at 270 and blinkCounter at 150.
            if(tickCounter % 270 == 0) {
               tickCounter = 0;
            }

            ++blinkCounter;
            if(blinkCounter % 150 == 0) {
               blinkCounter = 0;
            }

            // serviceRepaints blocks until paint has run, so the frame time measured below
            // includes drawing.
            this.repaint();
            this.serviceRepaints();
            long frameTime;
            if((frameTime = System.currentTimeMillis() - frameStart) < frameDelay + this.repaintDelayBoost) {
               synchronized (this) {
                  // Waits on this object's monitor. stop does not notify, so a stop takes effect
                  // once the current wait ends.
                  this.wait(frameDelay + this.repaintDelayBoost - frameTime);
               }
            } else {
               Thread.yield();
            }
         }

      } catch (InterruptedException e) {
         ;
      }
   }

   private static void setMenuMode(int mode) {
      if(mode == 0) {
         // Mode 0 shows the main menu, mode 1 the pause menu. Every switch starts on the first
         // entry.
         menuItems = mainMenuItems;
      } else if(mode == 1) {
         menuItems = pauseMenuItems;
      }

      menuMode = mode;
      System.gc();
      menuIndex = 0;
   }

   private void drawMenu(Graphics g) {
      // With key state 1 the download entry is skipped
      if(pressedKeys != 0 && (pressedKeys & 4) != 0) {
         // Java's % keeps the sign, so from 0 the index becomes -1, and the test below wraps it to
         // the last entry.
         menuIndex = (menuIndex - 1) % menuItems.length;
         // Moving left from EXIT (7) lands on 6 and is pushed to ABOUT (5). Moving right from 5
         // skips over 6 to 7.
         if(keyAuthState == 1 && menuIndex == menuItems.length - 2) {
            menuIndex = menuItems.length - 3;
         }

         if(menuIndex < 0) {
            menuIndex = menuItems.length - 1;
         }
      } else if(pressedKeys != 0 && (pressedKeys & 32) != 0) {
         menuIndex = (menuIndex + 1) % menuItems.length;
         if(keyAuthState == 1 && menuIndex == menuItems.length - 2) {
            menuIndex = menuItems.length - 1;
         }
      } else if(pressedKeys != 0 && ((pressedKeys & 512) != 0 || (pressedKeys & 256) != 0)) {
         if(menuMode == 0) {
            switch(menuIndex) {
            case 0:
               // NEW GAME leads to the mission screen. slideOffset 320 and logoDropOffset 36 start
               // its slide and drop, the menu music stops and the mission music starts.
               screenState = 10;
               this.logoDropOffset = 36;
               slideOffset = 320;
               scrollOffset = 0;
               this.loadDifficulty();

               try {
                  if(this.players[0] != null) {
                     this.players[0].deallocate();
                     this.players[0].stop();
                     this.players[0] = null;
                  }
               } catch (Exception e) {
                  ;
               }

               g.setColor(16777215);
               this.gameState = 1;
               pressedKeys = 0;
               heldKeysNext = 0;
               heldKeys = 0;

               try {
                  if(this.players[7] != null) {
                     this.players[7].deallocate();
                     this.players[7].stop();
                     this.players[7] = null;
                  }
               } catch (Exception e) {
                  ;
               }

               if(soundEnabled == 1) {
                  this.players[7] = this.createPlayer("/mission.midi", "audio/midi");
                  this.playSound(this.players[7], 7);
               }
               return;
            // CONTINUE restores saved totals and cleared levels through resumeFlag and goes
            // straight to the level intro.
            case 1:
               try {
                  if(this.players[0] != null) {
                     this.players[0].deallocate();
                     this.players[0].stop();
                     this.players[0] = null;
                  }
               } catch (Exception e) {
                  ;
               }

               System.gc();
               screenState = 4;
               this.startFlag = false;
               this.resumeFlag = true;
               this.loadDifficulty();
               this.startGame(g);
               this.playSound(this.players[1], 1);
               pressedKeys = 0;
               heldKeysNext = 0;
               heldKeys = 0;
               return;
            case 2:
               // HIGH SCORES reloads names and scores and shows them through the pending screen,
               // code 22.
               this.highScoreStatus = "<OK>";
               this.loadHighNames();
               this.loadHighScores();
               screenState = 3;
               pendingScreen = 22;
               return;
            case 3:
               // Turning sound off stops the menu music. Turning it on makes a new player and
               // starts it.
               soundEnabled = (soundEnabled + 1) % 2;
               if(soundEnabled == 0) {
                  try {
                     if(this.players[0] != null) {
                        this.players[0].deallocate();
                        this.players[0].stop();
                        this.players[0] = null;
                     }
                  } catch (Exception e) {
                     ;
                  }
               } else {
                  this.players[0] = this.createPlayer("genel.midi", "audio/midi");
                  this.playSound(this.players[0], 0);
               }
               break;
            case 4:
               screenState = 2;
               openSubMenuId(11);
               return;
            case 5:
               screenState = 2;
               openSubMenuId(12);
               return;
            case 6:
               // The download page exists only for key state 2. openSubMenu shuts the application
               // down otherwise.
               screenState = 2;
               subMenuScroll = 0;
               openSubMenu();
               return;
            case 7:
               app.exitGame();
               return;
            default:
               break;
            }
         } else if(menuMode == 1) {
            switch(menuIndex) {
            case 0:
               // Resumes play. The clock restarts from now and keeps the paused seconds that
               // drawPlaying stored in timeOffset.
               pressedKeys = 0;
               heldKeysNext = 0;
               heldKeys = 0;
               startPrompt = true;
               screenState = 1;
               this.levelStartTime = System.currentTimeMillis();
               return;
            case 1:
               // In the pause menu the sound toggle only flips the flag. No player is started or
               // stopped here.
               soundEnabled = (soundEnabled + 1) % 2;
               break;
            case 2:
               screenState = 7;
               this.resetSliders();
               if(soundEnabled == 1) {
                  this.players[0] = this.createPlayer("genel.midi", "audio/midi");
                  this.playSound(this.players[0], 0);
               }
               return;
            case 3:
               app.exitGame();
               return;
            default:
               break;
            }
         }
      }

      g.setFont(fontProportionalLarge);
      g.setColor(16777215);
      if(menuMode == 0) {
         g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);

         // The title figures and logo are drawn at their resting places, where the title slide
         // left them.
         for(int i = 0; i < 5; ++i) {
            g.drawImage(sliderImages[i], this.sliderStartX[i], this.sliderStartY[i], Graphics.LEFT|Graphics.TOP);
         }

         g.drawImage(logoImage, this.logoX, this.logoTargetY, Graphics.LEFT|Graphics.TOP);
      } else if(menuMode == 1) {
         // The pause menu draws over the playfield, with a black strip for the entry label.
         this.drawPlayfield(g);
         g.setColor(0);
         g.fillRect(0, screenHeight - 15, this.getWidth(), 15);
      }

      g.setColor(0);
      // The sound entry shows its current state instead of its name.
      if(menuItems[menuIndex].equals("Sound")) {
         if(soundEnabled == 0) {
            drawText(g, "<SOUND OFF>", screenWidth / 2, screenHeight - 14, Graphics.HCENTER|Graphics.TOP);
         } else if(soundEnabled == 1) {
            drawText(g, "<SOUND ON>", screenWidth / 2, screenHeight - 14, Graphics.HCENTER|Graphics.TOP);
         }
      } else {
         drawText(g, "<" + menuItems[menuIndex] + ">", screenWidth / 2, screenHeight - 14, Graphics.HCENTER|Graphics.TOP);
      }

      g.setColor(16777215);
   }

   private static void clearMenu() {
      try {
         // Drops the sub-menu lines and returns the highlight to the first entry.
         subMenuItems = null;
         System.gc();
         menuIndex = 0;
      } catch (Exception e) {
         ;
      }

   }

   private static void openSubMenuId(int id) {
      try {
         subMenuId = id;
         subMenuScroll = 0;
         // Most pages show 12 lines. The level selector (id 10) and the download list show 6.
         subMenuPageSize = 12;
         switch(id) {
         case 10:
            subMenuItems = blankLines;
            subMenuPageSize = 6;
            break;
         case 11:
            subMenuItems = ruleLines;
            break;
         case 12:
            subMenuItems = aboutLines;
            break;
         default:
            break;
         }

         System.gc();
      } catch (Exception e) {
         ;
      }

   }

   private void drawSubMenu(Graphics g) {
      // LEFT and RIGHT page through the lines. Going forward past the end is pulled back by the
      // paging below.
      if(pressedKeys != 0 && (pressedKeys & 4) != 0) {
         --subMenuScroll;
         if(subMenuScroll < 0) {
            subMenuScroll = 0;
         }
      } else if(pressedKeys != 0 && (pressedKeys & 32) != 0) {
         ++subMenuScroll;
      } else if(pressedKeys != 0 && ((pressedKeys & 512) != 0 || (pressedKeys & 256) != 0)) {
         // Every page goes back to the title slide on soft key 512 or FIRE.
         pressedKeys = 0;
         switch(subMenuId) {
         case 10:
            clearMenu();
            screenState = 7;
            this.resetSliders();
            return;
         case 11:
         case 12:
            clearMenu();
            screenState = 7;
            this.resetSliders();
            return;
         case 13:
            clearMenu();
            screenState = 7;
            this.resetSliders();
            return;
         default:
            break;
         }
      }

      int width = this.getWidth();
      g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
      g.setFont(fontProportional);
      g.setColor(16711680);
      int top = 40;
      switch(subMenuId) {
      case 10:
         g.setColor(-16777216);
         g.drawRoundRect(10, this.getHeight() / 2, this.getWidth() - 20, 10, 10, 10);
         drawText(g, "LEVEL", this.getWidth() / 2 + 1, this.getHeight() / 3 - 15, Graphics.HCENTER|Graphics.TOP);
         drawText(g, "" + currentLevel, this.getWidth() / 2, this.getHeight() / 3, Graphics.HCENTER|Graphics.TOP);
         g.setColor(-8664218);
         // On the level selector LEFT and RIGHT change currentLevel within 1..10.
         if(pressedKeys != 0 && (pressedKeys & 4) != 0) {
            --currentLevel;
            if(currentLevel < 1) {
               currentLevel = 1;
            }
         } else if(pressedKeys != 0 && (pressedKeys & 32) != 0) {
            ++currentLevel;
            if(currentLevel > 10) {
               currentLevel = 10;
            }
         }

         // The bar width follows the level. At level 5 it is (240 - 20) * 5 / 10 - 2 = 108 px.
         g.fillRoundRect(11, this.getHeight() / 2 + 2, (this.getWidth() - 20) * currentLevel / 10 - 2, 8, 10, 10);
         break;
      case 11:
         g.setColor(4095);
         g.setFont(this.fontTitle);
         drawText(g, "RULES", width / 2, 12, Graphics.HCENTER|Graphics.TOP);
         top = 55;
         break;
      case 12:
         g.setColor(-1);
         g.setColor(4095);
         g.setFont(this.fontTitle);
         drawText(g, "ABOUT", width / 2, 12, Graphics.HCENTER|Graphics.TOP);
         top = 50;
         break;
      case 13:
         g.setColor(4095);
         g.setFont(this.fontTitle);
         top = 50;
         drawText(g, "DOWNLOAD GAMES", width / 2, 12, Graphics.HCENTER|Graphics.TOP);
         break;
      default:
         break;
      }

      g.setFont(fontProportionalLarge);
      g.setColor(4572518);
      int rows;
      if(subMenuScroll == 0) {
         rows = subMenuItems.length < subMenuPageSize?subMenuItems.length:subMenuPageSize;
      } else if(subMenuItems.length % subMenuPageSize == 0) {
         subMenuScroll = subMenuItems.length / subMenuPageSize - 1;
         rows = subMenuPageSize;
      } else if(subMenuScroll * subMenuPageSize > subMenuItems.length - subMenuPageSize) {
         subMenuScroll = subMenuItems.length / subMenuPageSize;
         rows = subMenuItems.length - subMenuScroll * subMenuPageSize;
      } else {
         rows = subMenuPageSize;
      }

      g.setColor(0);
      g.setFont(this.fontLarge);

      // Rules lines are left-aligned at x 15. Other pages are centred, and rows are spaced
      // subMenuRowHeight apart from top.
      for(int i = subMenuScroll * subMenuPageSize; i < subMenuScroll * subMenuPageSize + rows; ++i) {
         if(subMenuId == 11) {
            drawText(g, subMenuItems[i], 15, top + (i - subMenuScroll * subMenuPageSize) * subMenuRowHeight, Graphics.LEFT|Graphics.TOP);
         } else {
            drawText(g, subMenuItems[i], width / 2, top + (i - subMenuScroll * subMenuPageSize) * subMenuRowHeight, Graphics.HCENTER|Graphics.TOP);
         }
      }

      g.setColor(4095);
      if(subMenuId == 13) {
         drawText(g, "< o >", width / 2, 290, Graphics.HCENTER|Graphics.TOP);
      } else {
         drawText(g, "CONTINUE", width / 2, 290, Graphics.HCENTER|Graphics.TOP);
      }

   }

   public final void paint(Graphics g) {
      // The clip is reset to the full 240x320 each frame, since drawText and drawLevelIntro change
      // it.
      g.setClip(0, 0, 240, 320);
      if(!backgroundDrawn) {
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         backgroundDrawn = true;
      }

      if(this.isShown()) {
         // Most screens read heldKeys directly and zero it after drawing, so each press acts once.
         // Play and name entry use takeHeldKeys, which refills heldKeys from keys still held.
         if(screenState == 0) {
            pressedKeys = heldKeys;
            this.drawMenu(g);
            heldKeys = 0;
         } else if(screenState == 1) {
            pressedKeys = takeHeldKeys();
            this.drawPlaying(g);
         } else if(screenState == 2) {
            pressedKeys = heldKeys;
            this.drawSubMenu(g);
            heldKeys = 0;
         } else if(screenState == 3) {
            pressedKeys = heldKeys;
            this.drawSplash(g);
            heldKeys = 0;
         } else if(screenState == 4) {
            // The intro reads no keys and zeroes heldKeys, so presses during it are dropped.
            this.drawLevelIntro(g);
            heldKeys = 0;
         } else if(screenState == 5) {
            pressedKeys = takeHeldKeys();
            this.drawNameEntry(g);
            heldKeys = 0;
         } else if(screenState == 6) {
            pressedKeys = heldKeys;
            this.drawResults(g);
            heldKeys = 0;
         } else if(screenState == 7) {
            pressedKeys = heldKeys;
            this.drawTitleSlide(g);
            heldKeys = 0;
         } else if(screenState == 10) {
            pressedKeys = heldKeys;
            this.drawMissionScreen(g);
            heldKeys = 0;
         } else if(screenState == 12) {
            // After 8 frames this state moves to 11.
            ++introFrames;
            if(introFrames == 8) {
               screenState = 11;
               g.setColor(0);
               g.fillRect(0, 0, 240, 50);
               g.setColor(16777215);
            }
         } else if(screenState == 100) {
            this.drawClearWait(g);
         }
      }

   }

   private static int takeHeldKeys() {
      // Returns the collected bits, then reloads heldKeys with the keys still down. A held key
      // therefore keeps showing on every read, while a released one shows only once.
      int keys = heldKeys;
      heldKeys = heldKeysNext;
      return keys;
   }

   public final void keyPressed(int keyCode) {
      this.digitKey = 0;
      // Records digit keys 1 to 9 for name entry.
      switch(keyCode) {
      case KEY_NUM1:
      case KEY_NUM2:
      case KEY_NUM3:
      case KEY_NUM4:
      case KEY_NUM5:
      case KEY_NUM6:
      case KEY_NUM7:
      case KEY_NUM8:
      case KEY_NUM9:
         this.digitKey = keyCode;
         break;
      default:
         break;
      }

      if(this.isShown()) {
         // Key -6 sets bit 512, key -5 bit 256, keys -7 and -8 bit 1024, and any other key the bit
         // of its game action.
         if(keyCode == -6) {
            heldKeys += 512;
            heldKeysNext += 512;
         } else if(keyCode == -5) {
            heldKeys += 256;
            heldKeysNext += 256;
         } else if(keyCode != -7 && keyCode != -8) {
            // The 7 and 9 keys add no game-action bit. They reach name entry only through
            // digitKey.
            if(keyCode != KEY_NUM7 && keyCode != KEY_NUM9) {
               int bit = 1 << this.getGameAction(keyCode);
               heldKeys += bit;
               heldKeysNext += bit;
            }
         } else {
            heldKeys += 1024;
            heldKeysNext += 1024;
         }
      }

      if(screenState == 1) {
         // After the game has ended, either soft key returns straight to the title slide.
         if(this.gameState == 2 && (keyCode == -6 || keyCode == -5)) {
            pressedKeys = 0;
            heldKeysNext = 0;
            heldKeys = 0;
            screenState = 7;
            this.resetSliders();
            return;
         }

         if(this.gameState != 2) {
            if(keyCode == KEY_NUM4) {
               this.lastKey = KEY_NUM4;
            } else if(keyCode == KEY_NUM6) {
               this.lastKey = KEY_NUM6;
            } else if(keyCode == KEY_NUM2) {
               this.lastKey = KEY_NUM2;
            } else if(keyCode == KEY_NUM8) {
               this.lastKey = KEY_NUM8;
            } else {
               this.lastKey = this.getGameAction(keyCode);
            }

            // Key 1 toggles the frame counter and is not used for movement.
            if(keyCode == KEY_NUM1) {
               this.fpsVisible = !this.fpsVisible;
               return;
            }

            // The whole test holds only for normal play with game action UP, which launches a
            // parked ball.
            if(this.gameState != 0 && this.gameState != 3 && this.gameState == 1 && (this.lastKey == LEFT || this.lastKey == RIGHT || this.lastKey == FIRE || this.lastKey == UP) && this.lastKey == UP) {
               this.ballOnPaddle = false;
            }
         }
      }
   }

   public final void keyReleased(int keyCode) {
      if(this.isShown()) {
         if(keyCode == -6) {
            // Removes the released key's bit only from heldKeysNext. heldKeys keeps it until the
            // next read, so short taps are not lost.
            heldKeysNext -= 512;
         } else if(keyCode == -7 || keyCode == -8) {
            heldKeysNext -= 1024;
         } else {
            heldKeysNext -= 1 << this.getGameAction(keyCode);
         }

         // Releasing a key whose press was never seen would take the mask below zero, so it is
         // clamped.
         if(heldKeysNext < 0) {
            heldKeysNext = 0;
         }
      }

      // Any release stops paddle movement, even when another key is still held.
      this.lastKey = 0;
   }

   public final void showNotify() {
      super.showNotify();
      // Key state is cleared whenever the canvas is shown or hidden, so no key stays stuck down
      // across the change.
      heldKeys = 0;
      heldKeysNext = 0;
   }

   public final void hideNotify() {
      super.hideNotify();
      heldKeys = 0;
      heldKeysNext = 0;
   }

   private void loadScores() {
      // Reloads clearedLevels first, then the totals.
      this.loadLevels();

      try {
         RecordStore store;
         // Record 1 of "score_lives" holds two ints, score then lives. An empty store gives 0 and
         // 3.
         if((store = RecordStore.openRecordStore("score_lives", true)).getNumRecords() == 0) {
            this.savedScore = 0;
            this.savedLives = 3;
         } else {
            byte[] record = store.getRecord(1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
            this.savedScore = input.readInt();
            this.savedLives = input.readInt();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void loadLevels() {
      try {
         RecordStore store;
         // Opened without create. If the store does not exist yet, RMS throws, and the catch
         // leaves clearedLevels as it was.
         if((store = RecordStore.openRecordStore("gecilen_leveller", false)).getNumRecords() == 0) {
            this.clearedLevels.removeAllElements();
         } else {
            byte[] record = store.getRecord(1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
            // Record layout: a count, then that many level indices as ints.
            int count = input.readInt();
            this.clearedLevels.removeAllElements();

            for(int i = 0; i < count; ++i) {
               this.clearedLevels.addElement(new Integer(input.readInt()));
            }

            System.gc();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void saveDifficulty() {
      try {
         recordStore = RecordStore.openRecordStore("difficulty", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(this.difficulty);
         byte[] data = bytes.toByteArray();
         // Each store keeps a single record with id 1. It is overwritten when present and added
         // when the store is empty.
         if(recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, data, 0, data.length);
         } else {
            recordStore.addRecord(data, 0, data.length);
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void loadDifficulty() {
      try {
         RecordStore store;
         // With nothing saved, the difficulty is Normal (1).
         if((store = RecordStore.openRecordStore("difficulty", true)).getNumRecords() == 0) {
            this.difficulty = 1;
         } else {
            byte[] record = store.getRecord(1);
            this.difficulty = new DataInputStream(new ByteArrayInputStream(record)).readInt();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void saveProgress() {
      // Saves cleared levels first, then savedScore and savedLives, not the live score and lives.
      this.saveLevels();

      try {
         recordStore = RecordStore.openRecordStore("score_lives", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(this.savedScore);
         output.writeInt(this.savedLives);
         byte[] data = bytes.toByteArray();
         if(recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, data, 0, data.length);
         } else {
            recordStore.addRecord(data, 0, data.length);
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void saveLevels() {
      try {
         this.levelStore = RecordStore.openRecordStore("gecilen_leveller", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         // Writes the count followed by each index, the layout loadLevels reads back.
         output.writeInt(this.clearedLevels.size());

         for(int i = 0; i < this.clearedLevels.size(); ++i) {
            output.writeInt(((Integer)this.clearedLevels.elementAt(i)).intValue());
         }

         byte[] data = bytes.toByteArray();
         if(this.levelStore.getNumRecords() > 0) {
            this.levelStore.setRecord(1, data, 0, data.length);
         } else {
            this.levelStore.addRecord(data, 0, data.length);
         }

         this.levelStore.closeRecordStore();

         // Each level pick must come from the tier of the current cleared count. The chosen index
         // must not already be cleared, which requires an uncleared index in that tier for the
         // loop to end.
         System.gc();
         System.gc();
      } catch (Exception e) {
         ;
      }

   }

   private void pickNextLevel() {
      random = new Random();

      boolean alreadyCleared;
      int candidate;
      do {
         alreadyCleared = false;
         random.nextInt();
         if(this.clearedLevels.size() < 5) {
            // nextInt() % 5 lies in -4..4. The sign is dropped below, giving 0..4.
            candidate = random.nextInt() % 5;
         } else if(this.clearedLevels.size() < 10) {
            // Draws until the remainder is 5..9. Negative remainders are below 5 and are redrawn.
            while((candidate = random.nextInt() % 10) < 5) {
               ;
            }
         } else {
            // The same for the last tier, 10..14.
            while((candidate = random.nextInt() % 15) < 10) {
               ;
            }
         }

         if(candidate < 0) {
            candidate *= -1;
         }

         // Any match with a cleared index forces another draw.
         for(int i = 0; i < this.clearedLevels.size(); ++i) {
            if(candidate == ((Integer)this.clearedLevels.elementAt(i)).intValue()) {
               alreadyCleared = true;
            }
         }
      } while(alreadyCleared);

      currentLevel = candidate;
      setFrameDelay(this.clearedLevels.size());
   }

   private static void setFrameDelay(int clearedCount) {
      // 35 ms with nothing cleared, 33 after one clear, and from six clears on the floor of 23
      // applies.
      frameDelay = 35 - 2 * clearedCount;
      if(frameDelay <= 23) {
         frameDelay = 23;
      }

   }

   private void saveHighScores() {
      try {
         // Scores go to "int" as five ints, highest first. Each name goes to its own store,
         // "isim1" to "isim5", as one UTF string.
         recordStore = RecordStore.openRecordStore("int", true);
         ByteArrayOutputStream scoreBytes = new ByteArrayOutputStream();
         DataOutputStream scoreOutput = new DataOutputStream(scoreBytes);
         scoreOutput.writeInt(this.highScore1);
         scoreOutput.writeInt(this.highScore2);
         scoreOutput.writeInt(this.highScore3);
         scoreOutput.writeInt(this.highScore4);
         scoreOutput.writeInt(this.highScore5);
         byte[] scoreData = scoreBytes.toByteArray();
         if(recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, scoreData, 0, scoreData.length);
         } else {
            recordStore.addRecord(scoreData, 0, scoreData.length);
         }

         RecordStore store1 = RecordStore.openRecordStore("isim1", true);
         ByteArrayOutputStream bytes1 = new ByteArrayOutputStream();
         DataOutputStream output1 = new DataOutputStream(bytes1);
         output1.writeUTF(this.highNames[0]);
         byte[] data1 = bytes1.toByteArray();
         if(store1.getNumRecords() > 0) {
            store1.setRecord(1, data1, 0, data1.length);
         } else {
            store1.addRecord(data1, 0, data1.length);
         }

         RecordStore store2 = RecordStore.openRecordStore("isim2", true);
         ByteArrayOutputStream bytes2 = new ByteArrayOutputStream();
         DataOutputStream output2 = new DataOutputStream(bytes2);
         output2.writeUTF(this.highNames[1]);
         byte[] data2 = bytes2.toByteArray();
         if(store2.getNumRecords() > 0) {
            store2.setRecord(1, data2, 0, data2.length);
         } else {
            store2.addRecord(data2, 0, data2.length);
         }

         RecordStore store3 = RecordStore.openRecordStore("isim3", true);
         ByteArrayOutputStream bytes3 = new ByteArrayOutputStream();
         DataOutputStream output3 = new DataOutputStream(bytes3);
         output3.writeUTF(this.highNames[2]);
         byte[] data3 = bytes3.toByteArray();
         if(store3.getNumRecords() > 0) {
            store3.setRecord(1, data3, 0, data3.length);
         } else {
            store3.addRecord(data3, 0, data3.length);
         }

         RecordStore store4 = RecordStore.openRecordStore("isim4", true);
         ByteArrayOutputStream bytes4 = new ByteArrayOutputStream();
         DataOutputStream output4 = new DataOutputStream(bytes4);
         output4.writeUTF(this.highNames[3]);
         byte[] data4 = bytes4.toByteArray();
         if(store4.getNumRecords() > 0) {
            store4.setRecord(1, data4, 0, data4.length);
         } else {
            store4.addRecord(data4, 0, data4.length);
         }

         RecordStore store5 = RecordStore.openRecordStore("isim5", true);
         ByteArrayOutputStream bytes5 = new ByteArrayOutputStream();
         DataOutputStream output5 = new DataOutputStream(bytes5);
         output5.writeUTF(this.highNames[4]);
         byte[] data5 = bytes5.toByteArray();
         if(store5.getNumRecords() > 0) {
            store5.setRecord(1, data5, 0, data5.length);
         } else {
            store5.addRecord(data5, 0, data5.length);
         }

         recordStore.closeRecordStore();
         store1.closeRecordStore();
         store2.closeRecordStore();
         store3.closeRecordStore();
         store4.closeRecordStore();
         store5.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void loadHighScores() {
      try {
         RecordStore store;
         // An empty "int" store gives a table of zeros.
         if((store = RecordStore.openRecordStore("int", true)).getNumRecords() == 0) {
            this.highScore1 = 0;
            this.highScore2 = 0;
            this.highScore3 = 0;
            this.highScore4 = 0;
            this.highScore5 = 0;
         } else {
            byte[] record = store.getRecord(1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
            this.highScore1 = input.readInt();
            this.highScore2 = input.readInt();
            this.highScore3 = input.readInt();
            this.highScore4 = input.readInt();
            this.highScore5 = input.readInt();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void insertHighScore() {
      // Names are reloaded before shifting, so the rows shift together with their scores.
      this.loadHighNames();
      // Finds the first row the score reaches, shifts the lower rows down one, drops the fifth and
      // blanks the name at the new row. With 500, 400, 300, 200, 100 and a score of 300, the table
      // becomes 500, 400, 300 (new), 300, 200, and rankIndex is 3.
      if(this.score >= this.highScore1) {
         this.highScore5 = this.highScore4;
         this.highScore4 = this.highScore3;
         this.highScore3 = this.highScore2;
         this.highScore2 = this.highScore1;
         this.highScore1 = this.score;
         this.highNames[4] = this.highNames[3];
         this.highNames[3] = this.highNames[2];
         this.highNames[2] = this.highNames[1];
         this.highNames[1] = this.highNames[0];
         this.highNames[0] = "";
         this.rankIndex = 1;
      } else if(this.score >= this.highScore2) {
         this.highScore5 = this.highScore4;
         this.highScore4 = this.highScore3;
         this.highScore3 = this.highScore2;
         this.highScore2 = this.score;
         this.highNames[4] = this.highNames[3];
         this.highNames[3] = this.highNames[2];
         this.highNames[2] = this.highNames[1];
         this.highNames[1] = "";
         this.rankIndex = 2;
      } else if(this.score >= this.highScore3) {
         this.highScore5 = this.highScore4;
         this.highScore4 = this.highScore3;
         this.highScore3 = this.score;
         this.highNames[4] = this.highNames[3];
         this.highNames[3] = this.highNames[2];
         this.highNames[2] = "";
         this.rankIndex = 3;
      } else if(this.score >= this.highScore4) {
         this.highScore5 = this.highScore4;
         this.highScore4 = this.score;
         this.highNames[4] = this.highNames[3];
         this.highNames[3] = "";
         this.rankIndex = 4;
      } else if(this.score >= this.highScore5) {
         this.highScore5 = this.score;
         this.highNames[4] = "";
         this.rankIndex = 5;
      }

   }

   private void loadHighNames() {
      try {
         RecordStore store1;
         // Each name store is created if missing. An empty store gives an empty name.
         if((store1 = RecordStore.openRecordStore("isim1", true)).getNumRecords() > 0) {
            byte[] record = store1.getRecord(1);
            this.highNames[0] = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
         } else {
            this.highNames[0] = "";
         }

         RecordStore store2;
         if((store2 = RecordStore.openRecordStore("isim2", true)).getNumRecords() > 0) {
            byte[] record = store2.getRecord(1);
            this.highNames[1] = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
         } else {
            this.highNames[1] = "";
         }

         RecordStore store3;
         if((store3 = RecordStore.openRecordStore("isim3", true)).getNumRecords() > 0) {
            byte[] record = store3.getRecord(1);
            this.highNames[2] = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
         } else {
            this.highNames[2] = "";
         }

         RecordStore store4;
         if((store4 = RecordStore.openRecordStore("isim4", true)).getNumRecords() > 0) {
            byte[] record = store4.getRecord(1);
            this.highNames[3] = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
         } else {
            this.highNames[3] = "";
         }

         RecordStore store5;
         if((store5 = RecordStore.openRecordStore("isim5", true)).getNumRecords() > 0) {
            byte[] record = store5.getRecord(1);
            this.highNames[4] = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
         } else {
            this.highNames[4] = "";
         }

         store1.closeRecordStore();
         store2.closeRecordStore();
         store3.closeRecordStore();
         store4.closeRecordStore();
         store5.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   private void clearHighScores() {
      // Blanks all five names and scores, then writes the empty table to the stores.
      for(int i = 0; i < 5; ++i) {
         this.highNames[i] = "";
      }

      this.highScore1 = 0;
      this.highScore2 = 0;
      this.highScore3 = 0;
      this.highScore4 = 0;
      this.highScore5 = 0;
      this.saveHighScores();
   }

   private void drawNameEntry(Graphics g) {
      g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
      g.setColor(4095);
      g.setFont(this.fontTitle);
      drawText(g, "ENTER NAME", screenWidth / 2, 5, Graphics.HCENTER|Graphics.TOP);
      drawText(g, "FOR RECORD", screenWidth / 2, 17, Graphics.HCENTER|Graphics.TOP);
      // A digit press has priority over cursor keys. Game-action bits from the same press are
      // dropped when pressedKeys is zeroed at the end of the frame.
      if(this.digitKey != 0) {
         // Phone keypad entry: repeated presses of a digit cycle through its letters
         switch(this.digitKey) {
         // Each digit jumps to its first letter in keyChars: 2 to A (0), 3 to D (3), 4 to G (6), 5
         // to J (9), 6 to M (12), 7 to P (15), 8 to T (19), 9 to W (22).
         case KEY_NUM2:
            this.cursorIndex = 0;
            break;
         case KEY_NUM3:
            this.cursorIndex = 3;
            break;
         case KEY_NUM4:
            this.cursorIndex = 6;
            break;
         case KEY_NUM5:
            this.cursorIndex = 9;
            break;
         case KEY_NUM6:
            this.cursorIndex = 12;
            break;
         case KEY_NUM7:
            this.cursorIndex = 15;
            break;
         case KEY_NUM8:
            this.cursorIndex = 19;
            break;
         case KEY_NUM9:
            this.cursorIndex = 22;
            break;
         default:
            break;
         }

         // Pressing the same digit again counts up. A different digit starts the count over at 0.
         if(this.lastDigitKey == 0) {
            this.lastDigitKey = this.digitKey;
         } else if(this.lastDigitKey != this.digitKey) {
            this.repeatCount = 0;
            this.lastDigitKey = this.digitKey;
         } else {
            ++this.repeatCount;
         }

         // Keys 7 and 9 cycle through four letters, the others through three. Pressing 2 three
         // times gives A, B, C, and a fourth press returns to A.
         switch(this.digitKey) {
         case KEY_NUM7:
            this.repeatCount %= 4;
            if(this.repeatCount == 4) {
               this.cursorIndex = 22;
            } else {
               this.cursorIndex += this.repeatCount;
            }
            break;
         case KEY_NUM9:
            this.repeatCount %= 4;
            this.cursorIndex += this.repeatCount;
            break;
         default:
            this.repeatCount %= 3;
            this.cursorIndex += this.repeatCount;
            break;
         }

         heldKeys = 0;
         this.digitKey = 0;
      } else if((pressedKeys & 4) == 0 && this.lastKey != KEY_NUM4) {
         if((pressedKeys & 32) == 0 && this.lastKey != KEY_NUM6) {
            if((pressedKeys & 2) == 0 && this.lastKey != KEY_NUM2) {
               if((pressedKeys & 64) == 0 && this.lastKey != KEY_NUM8) {
                  // Soft key 512 finishes once at least one character has been typed. It stores
                  // the name at the new row, saves the table and shows the high scores.
                  if((takeHeldKeys() & 512) != 0 && this.nameInput.length() > 0) {
                     pressedKeys = 0;
                     heldKeysNext = 0;
                     heldKeys = 0;
                     this.highNames[this.rankIndex - 1] = this.nameInput;
                     this.saveHighScores();

                     try {
                        if(this.players[7] != null) {
                           this.players[7].deallocate();
                           this.players[7].stop();
                           this.players[7] = null;
                        }
                     } catch (Exception e) {
                        ;
                     }

                     if(soundEnabled == 1) {
                        this.players[0] = this.createPlayer("genel.midi", "audio/midi");
                        this.playSound(this.players[0], 0);
                     }

                     screenState = 3;
                     pendingScreen = 22;
                  } else if((takeHeldKeys() & 256) != 0) {
                     this.typedChar = this.keyChars[this.cursorIndex];
                     // 'ö' finishes the name, like soft key 512, once the name is not empty.
                     if(this.typedChar == 246 && this.nameInput.length() > 0) {
                        pressedKeys = 0;
                        heldKeysNext = 0;
                        heldKeys = 0;
                        this.highNames[this.rankIndex - 1] = this.nameInput;

                        try {
                           if(this.players[7] != null) {
                              this.players[7].deallocate();
                              this.players[7].stop();
                              this.players[7] = null;
                           }
                        } catch (Exception e) {
                           ;
                        }

                        if(soundEnabled == 1) {
                           this.players[0] = this.createPlayer("genel.midi", "audio/midi");
                           this.playSound(this.players[0], 0);
                        }

                        this.saveHighScores();
                        loadTitleImages();
                        screenState = 3;
                        pendingScreen = 22;
                        return;
                     }

                     // 'ü' deletes the last character and rebuilds nameChars from what is left.
                     if(this.typedChar == 252) {
                        this.typedChar = 0;
                        if(this.nameInput.length() > 0) {
                           --this.nameLength;
                           this.nameInput = this.nameInput.length() == 1?"":this.nameInput.substring(0, this.nameInput.length() - 1);
                           this.nameChars = new char[7];

                           for(int i = 0; i < this.nameInput.length(); ++i) {
                              this.nameChars[i] = this.nameInput.charAt(i);
                           }
                        }
                     } else if(this.nameInput.length() < 7 && this.typedChar != 246) {
                        this.nameChars[this.nameInput.length()] = this.typedChar;
                        ++this.nameLength;
                        this.nameInput = this.nameInput + this.nameChars[this.nameInput.length()];
                     }
                  } else if((pressedKeys & 1024) != 0) {
                     this.typedChar = 0;
                     if(this.nameInput.length() > 0) {
                        --this.nameLength;
                        this.nameInput = this.nameInput.length() == 1?"":this.nameInput.substring(0, this.nameInput.length() - 1);
                        this.nameChars = new char[7];

                        for(int i = 0; i < this.nameInput.length(); ++i) {
                           this.nameChars[i] = this.nameInput.charAt(i);
                        }
                     }

                     this.cursorIndex = 36;
                  }
               } else {
                  if(this.cursorIndex < 36) {
                     this.cursorIndex += 9;
                  }

                  if(this.cursorIndex > 37) {
                     this.cursorIndex = 37;
                  }
               }
            } else if(this.cursorIndex > 8) {
               this.cursorIndex -= 9;
            }
         } else if(this.cursorIndex < 37) {
            ++this.cursorIndex;
         }
      } else if(this.cursorIndex > 0) {
         --this.cursorIndex;
      }

      this.drawKeyboard(g);
      // All key state is cleared after every frame, so each press acts at most once here.
      pressedKeys = 0;
      heldKeysNext = 0;
      heldKeys = 0;
      g.setColor(0);

      // Seven dashes mark the name slots, 8 px apart from x 78, and the name is drawn just above
      // them.
      for(int i = 0; i < 7; ++i) {
         drawText(g, "-", 78 + i * 8, 88, Graphics.LEFT|Graphics.TOP);
      }

      drawText(g, this.nameInput, 78, 80, Graphics.LEFT|Graphics.TOP);
      g.setColor(16777215);
      g.setFont(this.fontLarge);
   }

   private void endPowers() {
      // Ends every paddle power and releases a parked ball. The second ball and the fast-ball
      // speed are left as they are.
      paddle.width = Paddle.paddleWidth;
      magneticActive = false;
      growthActive = false;
      reverseActive = false;
      gunActive = false;
      this.ballOnPaddle = false;
   }

   // Draws text with the bitmap font strip; each glyph is 8 px wide and sits in a 9 px cell
   private static void drawText(Graphics g, String text, int x, int y, int anchor) {
      // 'i' and '?' both become 'I', then the rest is uppercased.
      String upper = text.replace('i', 'I').replace('?', 'I').toUpperCase();
      char[] chars = upper.toCharArray();
      int length = upper.length();
      // Centring uses 8 px per glyph, so "LEVEL" at 120 starts at 100. Right alignment uses 9 px
      // per glyph.
      if((anchor & Graphics.RIGHT) != 0) {
         // Right alignment uses 9 px per glyph, so a three-letter text anchored at x 120 starts at
         // 93.
         x -= length * 9;
      } else if((anchor & Graphics.HCENTER) != 0) {
         x -= length * 8 / 2;
      }

      if((anchor & Graphics.BOTTOM) != 0) {
         y -= fontHeight;
      } else if((anchor & Graphics.VCENTER) != 0) {
         y -= fontHeight / 2;
      }

      for(int i = 0; i < length; ++i) {
         // Each glyph is drawn through an 8 px clip at its own cell.
         g.setClip(x, y, 8, fontHeight);
         char c = chars[i];
         int glyph;
         // Non-ASCII letters, listed by Unicode code point, get their own slots in the strip. Any
         // other character uses its code minus 33, so '!' is slot 0 and 'A' (65) is slot 32, drawn
         // from strip x 288. A space gives slot -1, which places the strip 9 px right of the clip,
         // so nothing shows.
         switch(c) {
         case 199:
            glyph = 58;
            break;
         case 214:
            glyph = 61;
            break;
         case 220:
            glyph = 63;
            break;
         case 231:
            glyph = 90;
            break;
         case 246:
            glyph = 93;
            break;
         case 252:
            glyph = 95;
            break;
         case 286:
            glyph = 59;
            break;
         case 287:
            glyph = 91;
            break;
         case 304:
            glyph = 60;
            break;
         case 305:
            glyph = 92;
            break;
         case 350:
            glyph = 62;
            break;
         case 351:
            glyph = 94;
            break;
         default:
            glyph = c - 33;
            break;
         }

         int offset;
         if(screenState == 5) {
            if(c == 220) {
               offset = 576;
            } else if(c == 214) {
               offset = 585;
            } else {
               offset = 9 * glyph;
            }
         } else {
            offset = 9 * glyph;
         }

         // Shifting the whole strip left by the glyph's offset puts that glyph under the clip at
         // x.
         g.drawImage(fontImage, x - offset, y, Graphics.LEFT|Graphics.TOP);
         x += 8;
      }

      // Puts back the full-screen clip for the draws that follow.
      g.setClip(0, 0, 240, 320);
   }

   private static void loadMissionImages() {
      missionImage = loadImage("/mission.png");
      heroBodyImage = loadImage("/hero_body.png");
      levelOkImage = loadImage("/level_ok.png");
      logoImage = loadImage("/logo.png");
   }

   private static void loadPlayImages() {
      try {
         // A failed load leaves the field null, and the sheets below are then built from null.
         panelImage = loadImage("/panel.png");
         adamImage = loadImage("/SpriteAdam.png");
         targetImage = loadImage("/SpriteHedef.png");
         giftImage = loadImage("/SpriteHediye.png");
         carpmaImage = loadImage("/SpriteCarpma.png");
         atesImage = loadImage("/SpriteAtes.png");
         ballImage = loadImage("/ball.png");
         villageImage = loadImage("/village.png");
         forestImage = loadImage("/forest.png");
         castleImage = loadImage("/castle.png");
      } catch (Exception e) {
         ;
      }

      // Frame sizes per sheet: paddle 32x16, target 16x16, gift 12x12, and the two others 24x10
      // and 8x8.
      Paddle.paddleSheet = new SpriteSheet(adamImage, 32, 16);
      Paddle.targetSheet = new SpriteSheet(targetImage, 16, 16);
      Paddle.giftSheet = new SpriteSheet(giftImage, 12, 12);
      Paddle.carpmaSheet = new SpriteSheet(carpmaImage, 24, 10);
      Paddle.atesSheet = new SpriteSheet(atesImage, 8, 8);
      // The sheets keep the images, so the static fields are cleared and the collector is run
      // repeatedly.
      adamImage = null;
      targetImage = null;
      giftImage = null;
      carpmaImage = null;
      atesImage = null;

      for(int i = 0; i < 40; ++i) {
         System.gc();
      }

   }

   private static void loadTitleImages() {
      smileoImage = loadImage("/smileo.png");
      smileyImage = loadImage("/smiley.png");
      smilocopImage = loadImage("/smilocop.png");
      smulkImage = loadImage("/smulk.png");
      spileyImage = loadImage("/spiley.png");
      backgroundImage = loadImage("/generalBack.png");
      // Slider slots in title order, matching the start and rest positions in resetSliders.
      sliderImages[0] = smileoImage;
      sliderImages[1] = spileyImage;
      sliderImages[2] = smulkImage;
      sliderImages[3] = smilocopImage;
      sliderImages[4] = smileyImage;
   }

   private static void loadMissionSprites() {
      kollarImage = loadImage("/SpriteKollar.png");
      gozlerImage = loadImage("/SpriteGozler.png");
      degirmen1Image = loadImage("/SpriteDegirmen1.png");
      degirmen2Image = loadImage("/SpriteDegirmen2.png");
      yarasalarImage = loadImage("/SpriteYarasalar.png");
      // Frame sizes per sheet: arms 53x87, eyes 28x24, mills 26x32 and 16x23, bats 32x32.
      kollarSprite = new SpriteSheet(kollarImage, 53, 87);
      gozlerSprite = new SpriteSheet(gozlerImage, 28, 24);
      degirmen1Sprite = new SpriteSheet(degirmen1Image, 26, 32);
      degirmen2Sprite = new SpriteSheet(degirmen2Image, 16, 23);
      yarasalarSprite = new SpriteSheet(yarasalarImage, 32, 32);
      kollarImage = null;
      gozlerImage = null;
      degirmen1Image = null;
      degirmen2Image = null;
      yarasalarImage = null;

      for(int i = 0; i < 40; ++i) {
         System.gc();
      }

   }

   private static Image loadImage(String path) {
      Image image = null;

      try {
         // Returns null when the image cannot be created. Callers get no other sign of failure.
         image = Image.createImage(path);
      } catch (Exception e) {
         ;
      }

      System.gc();
      return image;
   }

   private void drawKeyboard(Graphics g) {
      g.setFont(fontProportionalLarge);
      int index = 0;

      for(int row = 0; row < 5; ++row) {
         // Nine keys per row. The fifth row stops after two keys, giving 38 keys for the 38
         // entries of keyChars.
         for(int column = 0; column < 9 && (row != 4 || column != 2); ++column) {
            if(this.cursorIndex == index) {
               g.setColor(255);
               // A blue cell is drawn behind the highlighted key, 10 px wide and one pixel taller
               // than the font.
               g.fillRect(65 + column * 10, 117 + row * 12, 10, fontHeight + 1);
            }

            String letter = "" + this.keyChars[index];
            int left;
            // The second key of the last row, 'ö', is drawn 1 px further right than the others.
            if(row == 4 && column == 1) {
               left = 67;
            } else {
               left = 66;
            }

            drawText(g, letter, left + column * 10, 118 + row * 12, Graphics.LEFT|Graphics.TOP);
            ++index;
         }
      }

      g.setColor(16777215);
   }

   private void resetSliders() {
      // Each figure reaches its rest position after exactly six steps of drawTitleSlide. Figure 0
      // goes from (208, 183) by (-29, -14) to (34, 99). The rest test compares x for exact
      // equality, so these numbers must stay in step with the step sizes.
      this.sliderStartX[0] = 34;
      this.sliderStartY[0] = 99;
      this.sliderX[0] = 208;
      this.sliderY[0] = 183;
      this.sliderStartX[1] = 108;
      this.sliderStartY[1] = 86;
      this.sliderX[1] = 186;
      this.sliderY[1] = 2;
      this.sliderStartX[2] = 91;
      this.sliderStartY[2] = 135;
      this.sliderX[2] = 241;
      this.sliderY[2] = 213;
      this.sliderStartX[3] = 34;
      this.sliderStartY[3] = 179;
      this.sliderX[3] = 148;
      this.sliderY[3] = 275;
      this.sliderStartX[4] = 88;
      this.sliderStartY[4] = 138;
      this.sliderX[4] = -32;
      this.sliderY[4] = 210;
      this.logoX = 33;
      this.logoTargetY = 1;
      this.logoSlideX = 33;
      // The logo starts 35 px above the top and drops 6 px per frame, reaching 1 after six frames.
      this.logoSlideY = -35;
      this.slideStep = 0;
   }

   private void drawTitleSlide(Graphics g) {
      // Slows the title slide by 65 ms per frame.
      this.repaintDelayBoost = 65;
      g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
      // Each frame adds one to slideStep, and each figure still moving adds one more, so the next
      // threshold arrives sooner while a figure is moving.
      if(this.slideStep >= 0) {
         ++this.slideStep;
      }

      // Thresholds 3, 7, 11, 15 and 19 start the five figures in turn. Each figure is drawn and
      // stepped until its x reaches its rest x.
      if(this.slideStep >= 3) {
         g.drawImage(sliderImages[0], this.sliderX[0], this.sliderY[0], Graphics.LEFT|Graphics.TOP);
         if(this.sliderX[0] != this.sliderStartX[0]) {
            this.sliderX[0] -= 29;
            this.sliderY[0] -= 14;
            ++this.slideStep;
         }
      }

      if(this.slideStep >= 7) {
         g.drawImage(sliderImages[1], this.sliderX[1], this.sliderY[1], Graphics.LEFT|Graphics.TOP);
         if(this.sliderX[1] != this.sliderStartX[1]) {
            this.sliderX[1] -= 13;
            this.sliderY[1] += 14;
            ++this.slideStep;
         }
      }

      if(this.slideStep >= 11) {
         g.drawImage(sliderImages[2], this.sliderX[2], this.sliderY[2], Graphics.LEFT|Graphics.TOP);
         if(this.sliderX[2] != this.sliderStartX[2]) {
            this.sliderX[2] -= 25;
            this.sliderY[2] -= 13;
            ++this.slideStep;
         }
      }

      if(this.slideStep >= 15) {
         g.drawImage(sliderImages[3], this.sliderX[3], this.sliderY[3], Graphics.LEFT|Graphics.TOP);
         if(this.sliderX[3] != this.sliderStartX[3]) {
            this.sliderX[3] -= 19;
            this.sliderY[3] -= 16;
            ++this.slideStep;
         }
      }

      if(this.slideStep >= 19) {
         g.drawImage(sliderImages[4], this.sliderX[4], this.sliderY[4], Graphics.LEFT|Graphics.TOP);
         if(this.sliderX[4] != this.sliderStartX[4]) {
            this.sliderX[4] += 20;
            this.sliderY[4] -= 12;
            ++this.slideStep;
         }
      }

      // At 23 the logo drops in. When it reaches logoTargetY the screen switches to the main menu
      // and the frame boost ends.
      if(this.slideStep >= 23) {
         g.drawImage(logoImage, this.logoSlideX, this.logoSlideY, Graphics.LEFT|Graphics.TOP);
         if(this.logoSlideY == this.logoTargetY) {
            screenState = 0;
            this.repaintDelayBoost = 0;
            setMenuMode(0);
            return;
         }

         if(this.logoSlideY != this.logoTargetY) {
            this.logoSlideY += 6;
            ++this.slideStep;
         }
      }

   }

   // Compares the even positions of the keys with the hash of the game list
   private static void checkKey(String gameList, String publisherKey, String appType) {
      // Needs the game list, the key and the type. The key must be 16 characters long, and each
      // comparison reads characters 0, 2, …, 14 of both strings.
      if(gameList != null && publisherKey != null && appType != null) {
         if(publisherKey.length() != 16) {
            keyAuthState = 0;
            return;
         }

         String hash = hashString(gameList);
         String keyDigits = "";
         String hashDigits = "";
         // The key must match the hash of the game list at the even positions, the ones hashString
         // fills from the checksum.
         for(int i = 0; i < 15; i += 2) {
            keyDigits = keyDigits + publisherKey.charAt(i);
            hashDigits = hashDigits + hash.charAt(i);
         }

         if(!hashDigits.equals(keyDigits)) {
            keyAuthState = 0;
            return;
         }

         String typeDigits1 = "";
         String hashDigits1 = "";
         // The type is then compared against the hash of the game list with "1" appended, which
         // gives state 1, and then with "2" appended, which gives state 2.
         String hash1 = hashString(gameList + 1);
         for(int i = 0; i < 15; i += 2) {
            typeDigits1 = typeDigits1 + appType.charAt(i);
            hashDigits1 = hashDigits1 + hash1.charAt(i);
         }

         if(typeDigits1.equals(hashDigits1)) {
            keyAuthState = 1;
            return;
         }

         String typeDigits2 = "";
         String hashDigits2 = "";
         String hash2 = hashString(gameList + 2);
         for(int i = 0; i < 15; i += 2) {
            typeDigits2 = typeDigits2 + appType.charAt(i);
            hashDigits2 = hashDigits2 + hash2.charAt(i);
         }

         if(typeDigits2.equals(hashDigits2)) {
            keyAuthState = 2;
            return;
         }

         // No type matched, so the state is 0.
         keyAuthState = 0;
         return;
      }

      keyAuthState = 0;
   }

   // CRC-32 of the text as 8 hex digits, each followed by a random hex digit
   private static String hashString(String text) {
      int crc = 0;
      int position = 0;
      String result = "";
      int[] table = new int[256];
      // Builds the 256-entry lookup table from the reflected CRC-32 polynomial, each entry made by
      // eight shift-and-xor steps.
      for(int n = 0; n < 256; ++n) {
         int value = n;
         int bit = 8;
         while(--bit >= 0) {
            value = (value & 1) != 0 ? 0xedb88320 ^ value >>> 1 : value >>> 1;
         }

         table[n] = value;
      }

      byte[] bytes = text.getBytes();
      int length = bytes.length;
      while(--length >= 0) {
         // The register starts at zero and each byte of the default-encoded text is folded in
         // through the table. There is no inversion at start or end, so reproducing the value
         // needs these exact steps.
         crc = table[(crc ^ bytes[position++]) & 255] ^ crc >>> 8;
      }

      // & ~0 keeps every bit, and the sign is then dropped, so the checksum is printed as a
      // positive hex number.
      int checksum = crc & ~0;
      if(checksum < 0) {
         checksum *= -1;
      }

      Random noise = new Random();
      String hex = Integer.toString(checksum, 16).toUpperCase();
      // Short hex strings are padded to 8 digits by appending '1' at the end, not with leading
      // zeros.
      while(hex.length() < 8) {
         hex = hex + 1;
      }

      // Each of the 8 checksum digits is followed by one random hex digit, giving 16 characters
      // with the checksum at the even positions.
      for(int i = 0; i < 8; ++i) {
         int filler = noise.nextInt() % 16;
         if(filler < 0) {
            filler *= -1;
         }

         result = result + hex.charAt(i) + Integer.toString(filler, 16);
      }

      return result;
   }

   private static void openSubMenu() {
      // Any key state other than 2 shuts the application down instead of opening the page.
      if(keyAuthState != 2) {
         try {
            app.destroyApp(true);
            ((MIDlet)app).notifyDestroyed();
            return;
         } catch (Exception e) {
            ;
         }
      }

      int index = 1;
      String gameList = "";
      appProperties.removeAllElements();

      String property;
      // Collects OYUN-1, OYUN-2 and so on until the first missing number.
      while((property = ((MIDlet)app).getAppProperty("OYUN-" + index)) != null) {
         gameList = gameList + property;
         appProperties.addElement(property);
         ++index;
      }

      String publisherNo = ((MIDlet)app).getAppProperty("PUBLISHERNO");
      Vector lines = new Vector();

      // Each value is split at its first slash into a title and a code. Each entry becomes six
      // lines: the title, four fixed lines built with the code and the PUBLISHERNO value, and a
      // blank separator.
      for(int i = 0; i < appProperties.size(); ++i) {
         String entry = (String)appProperties.elementAt(i);
         int slash = entry.indexOf("/");
         String title = entry.substring(0, slash);
         String code = entry.substring(slash + 1);
         lines.addElement(title);
         lines.addElement("Kisa mesajla");
         lines.addElement(code + " yaz");
         lines.addElement(publisherNo + " no\'ya gonder");
         lines.addElement("oyun cebine gelsin");
         lines.addElement("");
      }

      // Removes the final blank separator, so n entries give 6n - 1 lines.
      lines.removeElementAt(lines.size() - 1);
      appProperties.removeAllElements();
      subMenuTexts = new String[lines.size()];

      for(int i = 0; i < lines.size(); ++i) {
         subMenuTexts[i] = lines.elementAt(i).toString();
      }

      lines.removeAllElements();
      System.gc();
      // Shows the lines six per page under id 13. drawSubMenu then reads this list.
      subMenuItems = subMenuTexts;
      subMenuPageSize = 6;
      subMenuId = 13;
   }

   private Player createPlayer(String path, String contentType) {
      Player player = null;
      // Reads the sound file as a class resource and prefetches it. On an I/O or media error the
      // slot gets null.
      InputStream stream = this.getClass().getResourceAsStream(path);

      try {
         player = Manager.createPlayer(stream, contentType);
         player.prefetch();
      } catch (IOException e) {
         ;
      } catch (MediaException e) {
         ;
      }

      return player;
   }

   private void playSound(Player player, int slot) {
      // Checks the state of the player in the slot, while the player argument is the one started.
      // Every caller here passes players[slot] for it.
      if(soundEnabled == 1) {
         try {
            // A sound that is already playing is not restarted. Otherwise it plays once.
            if(this.players[slot].getState() != Player.STARTED) {
               this.players[slot].stop();
               player.stop();
               player.setLoopCount(1);
               player.start();
            }
         } catch (MediaException e) {
            ;
         }

      }
   }

   private void loadSounds() {
      // One player per slot, each made from its own resource with the MIDI content type.
      this.players[0] = this.createPlayer("/genel.midi", "audio/midi");
      this.players[1] = this.createPlayer("/baslama.midi", "audio/midi");
      this.players[2] = this.createPlayer("/duvar.midi", "audio/midi");
      this.players[3] = this.createPlayer("/hediye.midi", "audio/midi");
      this.players[4] = this.createPlayer("/kafa.midi", "audio/midi");
      this.players[5] = this.createPlayer("/kill.midi", "audio/midi");
      this.players[6] = this.createPlayer("/paddle.midi", "audio/midi");
      this.players[7] = this.createPlayer("/mission.midi", "audio/midi");
   }
}
