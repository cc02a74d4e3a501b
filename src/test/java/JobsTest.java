/*
 * Runs the whole game through the Game harness: each test gets a fresh Game, drives screens with
 * key taps and single painted frames, then checks the canvas's fields, the record stores and the
 * white-pixel width of text rows. The screen numbers the tests read are 0 for a menu, 1 for play,
 * 2 for a text page, 3 for a timed wait before pendingScreen, 4 for the level intro, 5 for name
 * entry, 6 for results, 7 for the title, 10 for the difficulty choice and 100 for the wait after a
 * clear. Record stores are seeded with Game.writeInts before the menu action that reads them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job in shared/JOBS.md, run through SmileVille in MicroEmulator.
 */
public class JobsTest {
   /**
    * Replaced inside the exit test, whose first app is destroyed before its second half runs.
    */
   private Game game;

   @Before
   public void start() throws Exception {
      // Game's constructor puts back the statics a fresh canvas would hold, so one test's key
      // check, sound setting or wait does not leak into the next.
      this.game = new Game();
   }

   /**
    * Reads whichever list menuItems points at, so it serves the main menu and the pause menu
    * alike.
    */
   private static String menuItem() {
      return BallGameCanvas.menuItems[BallGameCanvas.menuIndex];
   }

   @Test
   public void startShowsTheSplashThenTheTitleThenTheMainMenu() throws Exception {
      this.game.frame();
      assertEquals(3, BallGameCanvas.screenState);
      // The first frame shows the splash, waiting to go on to screen 16.
      assertEquals(16, BallGameCanvas.pendingScreen);
      assertEquals(0, this.game.getInt("keyAuthState"));
      assertFalse("the descriptor's CCHECKER is accepted", this.game.destroyed());
      // A zero delay plus a 5 ms sleep lets the next frame end the wait at once instead of after 3
      // s.
      BallGameCanvas.pendingDelay = 0L;
      Thread.sleep(5);
      this.game.frame();
      assertEquals(7, BallGameCanvas.screenState);
      this.game.until("main menu", () -> BallGameCanvas.screenState == 0, 200);
      this.game.frame();
      assertEquals("NEW GAME", menuItem());
      // Ten characters with one space: the expected width is 8 pixels for each of the nine others.
      assertEquals("<NEW GAME>", 9 * 8, this.game.whiteIn(310));
   }

   @Test
   public void mainMenuStepsThroughItsEntries() throws Exception {
      this.game.toMenu();
      // Order of RIGHT taps from NEW GAME, where the menu opens, so the loop checks from index 1.
      String[] items = {"NEW GAME", "CONTINUE", "HIGH SCORES", "Sound", "RULES", "ABOUT", "DOWNLOAD GAME", "EXIT"};
      for(int i = 1; i < items.length; ++i) {
         this.game.tap(Game.RIGHT);
         assertEquals(items[i], menuItem());
         if(items[i].equals("Sound")) {
            // "<SOUND ON>" also has nine non-space characters, hence 9 * 8.
            assertEquals("<SOUND ON>", 9 * 8, this.game.whiteIn(310));
         }
      }
   }

   @Test
   public void newGameSavesTheDifficultyResetsProgressAndRunsTheIntro() throws Exception {
      this.game.toMenu();
      // A saved game of 900 points and 1 life, which confirming NEW GAME must overwrite.
      Game.writeInts("score_lives", 900, 1);
      this.game.chooseMenu("NEW GAME");
      assertEquals(10, BallGameCanvas.screenState);
      assertEquals("Normal when none is saved", 1, this.game.canvas.difficulty);
      this.game.tap(Game.LEFT);
      assertEquals(0, this.game.canvas.difficulty);
      this.game.tap(Game.RIGHT);
      this.game.tap(Game.RIGHT);
      this.game.tap(Game.RIGHT);
      // From 0, three RIGHT taps pass 1 and 2, so the assertion holds only if the choice stays at
      // 2.
      assertEquals(2, this.game.canvas.difficulty);
      this.game.frames(60);
      this.game.tap(Game.SOFT);
      assertEquals(4, BallGameCanvas.screenState);
      // Confirming writes all three stores: the difficulty, score 0 with 3 lives, and a
      // cleared-level list whose count is 0.
      assertArrayEquals(new int[]{2}, Game.readInts("difficulty"));
      assertArrayEquals(new int[]{0, 3}, Game.readInts("score_lives"));
      assertArrayEquals(new int[]{0}, Game.readInts("gecilen_leveller"));
      this.game.frames(40);
      // The paddle waits below the field for the first 40 intro frames, then rises to 290 by play.
      assertEquals(312, BallGameCanvas.paddle.y);
      this.game.frames(5);
      assertTrue("the paddle rises", BallGameCanvas.paddle.y < 312);
      this.game.until("play", () -> BallGameCanvas.screenState == 1, 40);
      assertEquals(290, BallGameCanvas.paddle.y);
   }

   @Test
   public void playMovesThePaddleBouncesTheBallAndBreaksBricks() throws Exception {
      this.game.newGame();
      // Pairs of position and type: only positions 0, 9 and 7 keep a breakable brick.
      Game.bricks(0, 1, 9, 1, 7, 1);
      this.game.hold(Game.RIGHT, 50);
      // 240 less the 2 px right wall less the 32 px paddle gives 206.
      assertEquals("flush with the right wall", 206, BallGameCanvas.paddle.x);
      assertEquals(BallGameCanvas.paddle.x + 16, BallGameCanvas.ball.x);
      this.game.hold('4', 10);
      // Ten frames move it 30 px, so each frame steps it 3 px here.
      assertEquals(176, BallGameCanvas.paddle.x);
      // The key '2' launches the ball as UP does.
      this.game.hold('2', 1);
      assertFalse("launched", ((Boolean)this.game.get("ballOnPaddle")).booleanValue());
      Ball ball = BallGameCanvas.ball;
      ball.setPosition(4, 200);
      ball.setVelocity(-3, 3);
      this.game.frame();
      assertTrue("off the left wall", ball.dx > 0);
      ball.setPosition(150, 22);
      ball.setVelocity(3, -3);
      this.game.frame();
      assertTrue("off the panel", ball.dy > 0);
      // With dy now 3 the ball reaches y 283, so its bottom at 291 overlaps the paddle top at 290.
      ball.setPosition(BallGameCanvas.paddle.x + 10, 280);
      this.game.frame();
      assertTrue("off the paddle", ball.dy < 0);
      Brick brick = Level.bricks[9];
      // Two pixels below brick 9 and moving up 3, the ball overlaps its bottom by about a pixel,
      // so hitBall finds the bottom the smallest overlap and sends it down.
      ball.setPosition(brick.x + 3, brick.y + 18);
      ball.setVelocity(3, -3);
      this.game.frames(2);
      assertEquals(0, brick.type);
      assertEquals(Level.BRICK_POINTS, this.game.getInt("score"));
      assertTrue(ball.dy > 0);
      assertEquals("lives, time and score in the HUD", (1 + 3 + 5) * 8, this.game.whiteIn(9));
   }

   @Test
   public void aCaughtGunGiftFiresSparksThatBreakBricks() throws Exception {
      this.game.newGame();
      // Type 17 is a bonus type, so breaking brick 0 drops a gift.
      Game.bricks(0, 17, 16, 1, 7, 1);
      // The parked ball is set on the bonus brick.
      BallGameCanvas.ball.setPosition(12, 50);
      this.game.frame();
      assertEquals(0, Level.bricks[0].type);
      assertEquals(17, BallGameCanvas.level.bonus.type);
      // At the left wall the paddle lies under column 0, where the gift falls 3 px a frame.
      this.game.hold(Game.LEFT, 40);
      this.game.until("gift caught", () -> BallGameCanvas.gunActive, 100);
      assertEquals("GUN!", this.game.canvas.message);
      assertEquals(0, BallGameCanvas.level.bonus.type);
      this.game.tap(Game.UP);
      // UP launches the ball first; the held SELECT then fires the gun.
      this.game.hold(Game.SELECT, 1);
      assertTrue(BallGameCanvas.gunFired);
      this.game.until("spark hit", () -> Level.bricks[16].type == 0, 60);
      // A spark that hits a brick returns to its idle place at (-5, -5).
      assertEquals(-5, BallGameCanvas.sparkLeft.x);
   }

   @Test
   public void aBallBelowThePaddleCostsALifeUntilTheGameIsOver() throws Exception {
      this.game.newGame();
      // Lives start at 3, so each loss here counts 2, 1 and 0.
      for(int lives = 2; lives >= 0; --lives) {
         this.game.loseBall();
         assertEquals(lives, this.game.getInt("lives"));
         assertTrue(BallGameCanvas.lifeLost && BallGameCanvas.showMessage);
         this.game.until("ball parked", () -> !BallGameCanvas.lifeLost, 40);
         // Re-parked on the paddle: 290 less the ball's 8 px height.
         assertEquals(282, BallGameCanvas.ball.y);
      }

      // A loss with no life left ends the game and leads to results.
      this.game.loseBall();
      this.game.until("results", () -> BallGameCanvas.screenState == 6, 40);
      assertEquals(2, this.game.getInt("gameState"));
   }

   @Test
   public void aClearedLevelAddsItsBonusesSavesAndLeadsToTheNextLevel() throws Exception {
      this.game.toMenu();
      this.game.chooseMenu("NEW GAME");
      // LEFT picks Easy, which later gives the extra life.
      this.game.tap(Game.LEFT);
      this.game.frames(60);
      this.game.tap(Game.SOFT);
      this.game.until("play", () -> BallGameCanvas.screenState == 1, 100);
      int first = BallGameCanvas.currentLevel;
      // A wall brick stays, and does not count for the clear.
      Game.bricks(0, 18, 9, 1);
      // Moving the start back 60 s makes the time bonus 15000 / 60 = 250.
      this.game.canvas.levelStartTime -= 60000L;
      Brick brick = Level.bricks[9];
      // Breaking the one breakable brick clears the level, since the wall does not count.
      this.game.launch(brick.x + 3, brick.y + 18, 3, -3);
      this.game.frames(2);
      assertEquals(100, BallGameCanvas.screenState);
      this.game.frame();
      // Captured once the wait has started, to compare after three more frames.
      Object music = ((Object[])this.game.get("players"))[7];
      this.game.frames(3);
      assertSame("the wait makes its music once", music, ((Object[])this.game.get("players"))[7]);
      assertEquals("brick and 15000 / 60 s", 10 + 250, this.game.getInt("score"));
      // The starting 3 lives plus one for Easy.
      assertEquals("Easy gives a life", 4, this.game.getInt("lives"));
      // Ending the wait's deadline lets the next frame leave it.
      this.game.canvas.endTime = 0L;
      this.game.frame();
      assertEquals(6, BallGameCanvas.screenState);
      assertArrayEquals(new int[]{260, 4}, Game.readInts("score_lives"));
      // The count of cleared levels, then each cleared level's index.
      assertArrayEquals(new int[]{1, first}, Game.readInts("gecilen_leveller"));
      this.game.frames(60);
      this.game.tap(Game.SOFT);
      assertEquals(4, BallGameCanvas.screenState);
      assertTrue(BallGameCanvas.currentLevel < 5 && BallGameCanvas.currentLevel != first);
      this.game.until("play", () -> BallGameCanvas.screenState == 1, 100);
   }

   @Test
   public void pauseStopsTheClockAndLeadsBackToPlayOrTheTitle() throws Exception {
      this.game.newGame();
      this.game.canvas.levelStartTime -= 10000L;
      this.game.frame();
      // Moving the start back 10 s reads as 10 elapsed seconds on the next frame.
      assertEquals(10L, this.game.canvas.elapsedSeconds);
      this.game.tap(Game.CLEAR);
      this.game.frame();
      assertEquals("the clear key does not pause", 1, BallGameCanvas.screenState);
      this.game.hold(Game.SOFT, 1);
      assertEquals(0, BallGameCanvas.screenState);
      assertSame(BallGameCanvas.pauseMenuItems, BallGameCanvas.menuItems);
      // Over a second of real time in the pause: counted, it would show 11.
      Thread.sleep(1100);
      this.game.tap(Game.SOFT);
      assertEquals(1, BallGameCanvas.screenState);
      this.game.frame();
      assertEquals("the pause is not counted", 10L, this.game.canvas.elapsedSeconds);
      this.game.hold(Game.SOFT, 1);
      // Two steps from the first pause entry reach MAIN MENU, which leads to the title.
      this.game.tap(Game.RIGHT);
      this.game.tap(Game.RIGHT);
      assertEquals("MAIN MENU", menuItem());
      this.game.tap(Game.SOFT);
      assertEquals(7, BallGameCanvas.screenState);
   }

   @Test
   public void gameOverShowsThePointsThenTheTitleBelowTheTopFive() throws Exception {
      this.game.newGame();
      // Five scores all above the 0 this game ends with, so no name is asked for.
      Game.writeInts("int", 500, 400, 300, 200, 100);
      this.game.gameOver();
      assertEquals("GAME OVER", 8 * 8, this.game.whiteIn(50));
      // "POINTS = 0" has two spaces, leaving eight characters of 8 px, as "GAME OVER" does with
      // one.
      assertEquals("POINTS = 0", 8 * 8, this.game.whiteIn(65));
      this.game.tap(Game.SOFT);
      assertEquals(7, BallGameCanvas.screenState);
   }

   @Test
   public void nameEntryTypesDeletesAndSavesTheName() throws Exception {
      this.game.newGame();
      this.game.gameOver();
      this.game.tap(Game.SOFT);
      assertEquals(5, BallGameCanvas.screenState);
      this.game.hold(Game.SOFT, 1);
      assertEquals("nothing typed yet", 5, BallGameCanvas.screenState);
      this.game.tap(Game.RIGHT);
      this.game.tap(Game.DOWN);
      // RIGHT moves one place and DOWN adds 9, from 1 to 10.
      assertEquals(10, this.game.canvas.cursorIndex);
      this.game.tap(Game.UP);
      // Back on index 1, then on 0, the two selections type "B" and "A".
      this.game.hold(Game.SELECT, 1);
      this.game.tap(Game.LEFT);
      this.game.hold(Game.SELECT, 1);
      assertEquals("BA", this.game.canvas.nameInput);
      this.game.tap(Game.CLEAR);
      assertEquals("B", this.game.canvas.nameInput);
      assertEquals("on the delete key", 36, this.game.canvas.cursorIndex);
      // Selecting the delete key removes the last character, leaving the name empty.
      this.game.hold(Game.SELECT, 1);
      assertEquals("", this.game.canvas.nameInput);
      this.game.tap('9');
      this.game.tap('9');
      // Two taps of '9' and a selection give "X", which SOFT then saves.
      this.game.hold(Game.SELECT, 1);
      this.game.hold(Game.SOFT, 1);
      assertEquals(3, BallGameCanvas.screenState);
      assertEquals(22, BallGameCanvas.pendingScreen);
      assertEquals("X", Game.readName(1));
      // With no seeded table the score 0 lands among five zeros.
      assertArrayEquals(new int[5], Game.readInts("int"));
   }

   @Test
   public void continueResumesTheSavedGame() throws Exception {
      this.game.toMenu();
      Game.writeInts("score_lives", 1234, 2);
      // A count of 2, then cleared levels 0 and 1.
      Game.writeInts("gecilen_leveller", 2, 0, 1);
      Game.writeInts("difficulty", 0);
      this.game.chooseMenu("CONTINUE");
      assertEquals(4, BallGameCanvas.screenState);
      assertEquals(0, this.game.canvas.difficulty);
      assertEquals(1234, this.game.getInt("score"));
      assertEquals(2, this.game.getInt("lives"));
      assertEquals(2, this.game.canvas.clearedLevels.size());
      // The next level is chosen from those not cleared.
      assertTrue(BallGameCanvas.currentLevel >= 2 && BallGameCanvas.currentLevel < 5);
      this.game.until("play", () -> BallGameCanvas.screenState == 1, 100);
   }

   @Test
   public void highScoresShowTheTableAndClearIt() throws Exception {
      this.game.toMenu();
      Game.writeInts("int", 500, 400, 300, 200, 100);
      Game.writeNames("ANA", "BOB", "CEM", "DEN", "EDA");
      this.game.chooseMenu("HIGH SCORES");
      this.game.frame();
      // The table shows after the same wait that ends on screen 22.
      assertEquals(22, BallGameCanvas.pendingScreen);
      assertEquals(500, this.game.getInt("highScore1"));
      assertEquals(100, this.game.getInt("highScore5"));
      assertEquals("EDA", this.game.canvas.highNames[4]);
      this.game.tap(Game.RIGHT);
      assertEquals("<CLEAR>", this.game.canvas.highScoreStatus);
      this.game.tap(Game.SOFT);
      // Clearing writes five zero scores and empty names.
      assertArrayEquals(new int[5], Game.readInts("int"));
      assertEquals("", Game.readName(1));
      assertEquals(3, BallGameCanvas.screenState);
      // LEFT moves off CLEAR, and SOFT then returns to the title.
      this.game.tap(Game.LEFT);
      this.game.tap(Game.SOFT);
      assertEquals(7, BallGameCanvas.screenState);
   }

   @Test
   public void soundTogglesTheMenuMusicAndThePauseFlag() throws Exception {
      this.game.toMenu();
      while(!menuItem().equals("Sound")) {
         this.game.tap(Game.RIGHT);
      }

      this.game.tap(Game.SOFT);
      assertEquals(0, BallGameCanvas.soundEnabled);
      // Turning sound off frees the menu music player, and turning it on makes a new one.
      assertNull(((Object[])this.game.get("players"))[0]);
      // "<SOUND OFF>" has ten non-space characters.
      assertEquals("<SOUND OFF>", 10 * 8, this.game.whiteIn(310));
      this.game.tap(Game.SOFT);
      assertEquals(1, BallGameCanvas.soundEnabled);
      assertNotNull(((Object[])this.game.get("players"))[0]);
      this.game.chooseMenu("NEW GAME");
      this.game.frames(60);
      this.game.tap(Game.SOFT);
      this.game.until("play", () -> BallGameCanvas.screenState == 1, 100);
      this.game.hold(Game.SOFT, 1);
      // One step from the first pause entry reaches the sound entry.
      this.game.tap(Game.RIGHT);
      this.game.tap(Game.SOFT);
      assertEquals(0, BallGameCanvas.soundEnabled);
      assertEquals("still in the pause menu", 0, BallGameCanvas.screenState);
   }

   @Test
   public void rulesAndAboutShowTheirTextAndReturnToTheTitle() throws Exception {
      this.game.toMenu();
      this.game.chooseMenu("RULES");
      assertEquals(2, BallGameCanvas.screenState);
      assertSame(BallGameCanvas.ruleLines, BallGameCanvas.subMenuItems);
      this.game.tap(Game.RIGHT);
      // The rules fit one page, so RIGHT does not scroll.
      assertEquals("one page only", 0, BallGameCanvas.subMenuScroll);
      // Twelve characters with two spaces, hence 10 * 8.
      assertEquals("4- MOVE LEFT", 10 * 8, this.game.whiteIn(75));
      this.game.tap(Game.SOFT);
      assertEquals(7, BallGameCanvas.screenState);
      this.game.until("main menu", () -> BallGameCanvas.screenState == 0, 100);
      this.game.chooseMenu("ABOUT");
      assertSame(BallGameCanvas.aboutLines, BallGameCanvas.subMenuItems);
      this.game.tap(Game.SOFT);
      assertEquals(7, BallGameCanvas.screenState);
   }

   @Test
   public void downloadGameClosesTheAppWithoutAPublisherKey() throws Exception {
      this.game.toMenu();
      // Two LEFT taps from NEW GAME wrap to the second-to-last entry.
      this.game.tap(Game.LEFT);
      this.game.tap(Game.LEFT);
      assertEquals("DOWNLOAD GAME", menuItem());
      this.game.tap(Game.SOFT);
      assertTrue(this.game.destroyed());
   }

   @Test
   public void exitClosesTheAppFromTheMainAndThePauseMenu() throws Exception {
      this.game.toMenu();
      // One LEFT from NEW GAME wraps to EXIT.
      this.game.tap(Game.LEFT);
      this.game.tap(Game.SOFT);
      assertTrue(this.game.destroyed());
      this.game = new Game();
      this.game.newGame();
      this.game.hold(Game.SOFT, 1);
      // In the pause menu, too, one LEFT from the first entry reaches EXIT.
      this.game.tap(Game.LEFT);
      assertEquals("EXIT", menuItem());
      this.game.tap(Game.SOFT);
      assertTrue(this.game.destroyed());
   }
}
