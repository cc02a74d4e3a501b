/*
 * Drives the ball game's rules from key taps, held keys and single frames through a Game harness
 * that the before hook builds fresh for each test. Each test first brings the game to a screen
 * with newGame, gameOver or toMenu. It then writes BallGameCanvas statics, Level bricks and stored
 * record data directly, steps the game, and asserts on the state that results. Stored scores,
 * names and cleared levels are seeded and read back through Game's static readInts, writeInts,
 * writeNames and readName.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the jobs rest on, run through SmileVille in MicroEmulator.
 */
public class RulesTest {
   private Game game;

   @Before
   public void start() throws Exception {
      this.game = new Game();
   }

   @Test
   public void theNextLevelComesFromTheBandOfTheClearCount() throws Exception {
      this.game.newGame();
      // Each row is a cleared-level list, paired with the inclusive range of the next level the
      // matching ranges row allows: 4 clears must give level 4, 5 clears 5 to 9, 10 clears 10 to
      // 14, and 14 clears 14.
      int[][] bands = {{0, 1, 2, 3}, {0, 1, 2, 3, 4}, {5, 6, 7, 8, 9, 0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}};
      int[][] ranges = {{4, 4}, {5, 9}, {10, 14}, {14, 14}};
      for(int band = 0; band < bands.length; ++band) {
         // Ten rounds per band check that the next level stays inside the range on every repeat,
         // not just once.
         for(int round = 0; round < 10; ++round) {
            // The list is emptied first so the clear count is exactly the band's length.
            this.game.canvas.clearedLevels.removeAllElements();
            for(int i = 0; i < bands[band].length; ++i) {
               this.game.canvas.clearedLevels.addElement(new Integer(bands[band][i]));
            }

            // The results screen of a cleared level, its slide-in done.
            BallGameCanvas.screenState = 6;
            BallGameCanvas.slideOffset = 0;
            // Both offsets are zeroed so the results screen counts as settled before the soft key
            // is tapped.
            this.game.set("logoDropOffset", 0);
            this.game.tap(Game.SOFT);
            assertEquals(4, BallGameCanvas.screenState);
            assertTrue("level " + BallGameCanvas.currentLevel, BallGameCanvas.currentLevel >= ranges[band][0] && BallGameCanvas.currentLevel <= ranges[band][1]);
         }
      }
   }

   @Test
   public void aTiedHighScoreGoesAboveTheEqualEntry() throws Exception {
      this.game.newGame();
      Game.writeInts("int", 500, 400, 300, 200, 100);
      Game.writeNames("ANA", "BOB", "CEM", "DEN", "EDA");
      this.game.gameOver();
      // A final score of 300 ties the third stored entry.
      this.game.set("score", 300);
      this.game.tap(Game.SOFT);
      assertEquals(5, BallGameCanvas.screenState);
      this.game.tap('6');
      this.game.hold(Game.SELECT, 1);
      this.game.hold(Game.SOFT, 1);
      // The new 300 goes in at the third place, above the old 300, so CEM and DEN each move down
      // one and EDA drops off; readName counts from 1.
      assertArrayEquals(new int[]{500, 400, 300, 300, 200}, Game.readInts("int"));
      String[] names = {"ANA", "BOB", "M", "CEM", "DEN"};
      for(int i = 0; i < 5; ++i) {
         assertEquals(names[i], Game.readName(i + 1));
      }
   }

   @Test
   public void theKeyCheckRefusesAMissingOrWrongKey() throws Exception {
      this.game.toMenu();
      // checkKey is private and static, so it is reached by reflection and invoked with a null
      // receiver.
      Method checkKey = BallGameCanvas.class.getDeclaredMethod("checkKey", String.class, String.class, String.class);
      checkKey.setAccessible(true);
      Field state = BallGameCanvas.class.getDeclaredField("keyAuthState");
      state.setAccessible(true);
      String[][] keys = {{null, "0000000000000000"}, {"00000000", "0000000000000000"}, {"0000000000000000", "0000000000000000"}, {"0000000000000000", null}};
      for(int i = 0; i < keys.length; ++i) {
         // The state is reset to -1 before each call so that a 0 afterwards shows this call set
         // it.
         state.set(null, Integer.valueOf(-1));
         checkKey.invoke(null, "GAME/123" + "5555", keys[i][0], keys[i][1]);
         assertEquals(0, state.get(null));
      }
   }

   @Test
   public void theMainMenuWrapsAtBothEnds() throws Exception {
      this.game.toMenu();
      // From the starting item, left wraps to the last entry and right returns to the first.
      this.game.tap(Game.LEFT);
      assertEquals("EXIT", BallGameCanvas.menuItems[BallGameCanvas.menuIndex]);
      this.game.tap(Game.RIGHT);
      assertEquals("NEW GAME", BallGameCanvas.menuItems[BallGameCanvas.menuIndex]);
   }

   @Test
   public void nameEntryDigitsStepThroughTheirGroupsAndTheLastKeyFinishes() throws Exception {
      this.game.newGame();
      this.game.gameOver();
      this.game.tap(Game.SOFT);
      // Each digit's presses, then the cursor after each press.
      int[][] presses = {{'7', 15, 16, 17, 18, 15}, {'9', 22, 23, 24, 25}, {'2', 0, 1, 2, 0}, {'8', 19}};
      // The first value in each row is the key, and the rest are the cursor positions expected
      // after each tap: '7' cycles through four positions and returns to 15, '2' through three,
      // and '8' stops at 19.
      for(int i = 0; i < presses.length; ++i) {
         for(int press = 1; press < presses[i].length; ++press) {
            this.game.tap(presses[i][0]);
            assertEquals(presses[i][press], this.game.canvas.cursorIndex);
         }
      }

      this.game.tap(Game.DOWN);
      this.game.tap(Game.DOWN);
      assertEquals(37, this.game.canvas.cursorIndex);
      // The digit taps only moved the cursor, so selecting here must leave the name-entry screen
      // in place.
      this.game.hold(Game.SELECT, 1);
      assertEquals("nothing typed yet", 5, BallGameCanvas.screenState);
      // One '5' and a select type the single letter the final assertion reads back as the first
      // name, J; the downs and right that follow reach the key that finishes entry.
      this.game.tap('5');
      this.game.hold(Game.SELECT, 1);
      this.game.tap(Game.DOWN);
      this.game.tap(Game.DOWN);
      this.game.tap(Game.DOWN);
      this.game.tap(Game.RIGHT);
      this.game.hold(Game.SELECT, 1);
      assertEquals(3, BallGameCanvas.screenState);
      assertEquals("J", Game.readName(1));
   }

   @Test
   public void aTimedLevelCostsALifeWhenItsCountdownRunsOut() throws Exception {
      this.game.newGame();
      // Paused at 40 s, then run out at 130 s.
      this.game.canvas.levelStartTime -= 40000L;
      // This frame records the first 40 s; the soft key is then held to pause, and the real-time
      // sleep runs while the game is paused.
      this.game.frame();
      this.game.hold(Game.SOFT, 1);
      Thread.sleep(1100);
      this.game.tap(Game.SOFT);
      // Another 90 s on the clock brings the total to 130 s, as asserted just below.
      this.game.canvas.levelStartTime -= 90000L;
      // Level 0 has no countdown, so even 130 s costs no life; level 3 is timed and loses one.
      BallGameCanvas.currentLevel = 0;
      this.game.frame();
      assertEquals(130L, this.game.canvas.elapsedSeconds);
      assertEquals("untimed", 3, this.game.getInt("lives"));
      BallGameCanvas.currentLevel = 3;
      this.game.frame();
      assertEquals(2, this.game.getInt("lives"));
      assertTrue(BallGameCanvas.lifeLost);
      assertEquals("the clock restarts", 120L, this.game.canvas.countdownSeconds);
      // Waits up to 60 frames for the message and the life-lost state to clear, then checks that
      // play resumes with the countdown still at 120.
      this.game.until("play again", () -> !BallGameCanvas.showMessage && !BallGameCanvas.lifeLost, 60);
      this.game.frame();
      assertEquals("and counts from 0 again", 120L, this.game.canvas.countdownSeconds);
   }

   @Test
   public void wallsStayAndSparksAndLostGiftsScoreNothing() throws Exception {
      this.game.newGame();
      // The arguments are read in index and type pairs, as bricks[0].type of 18 confirms: a
      // type-18 brick at index 0 and a type-1 brick at index 9.
      Game.bricks(0, 18, 9, 1);
      Brick wall = Level.bricks[0];
      // The ball starts just under the type-18 brick, moving up, so it has hit it within two
      // frames.
      this.game.launch(wall.x + 4, wall.y + 18, 3, -3);
      this.game.frames(2);
      assertEquals(18, wall.type);
      assertTrue("bounced", BallGameCanvas.ball.dy > 0);
      assertEquals(0, this.game.getInt("score"));
      // A spark rising between the columns meets nothing.
      BallGameCanvas.ball.setPosition(150, 200);
      BallGameCanvas.ball.setVelocity(3, -3);
      BallGameCanvas.sparkLeft.setPosition(26 + 3 * 29, 200);
      // Waits up to 60 frames for the spark's x to reach -5, then checks the score is still 0.
      this.game.until("spark idle", () -> BallGameCanvas.sparkLeft.x == -5, 60);
      assertEquals(0, this.game.getInt("score"));
      // A gift beside the paddle falls past it and is gone.
      BallGameCanvas.level.bonus = new Gift(7, 200, 250);
      BallGameCanvas.paddle.setPosition(20, 290);
      this.game.until("gift gone", () -> BallGameCanvas.level.bonus.type == 0, 40);
      assertEquals(3, this.game.getInt("lives"));
   }

   @Test
   public void aBallOffThePaddleAtASideWallLeavesTheWall() throws Exception {
      this.game.newGame();
      // The paddle against each wall, the ball coming down the wall onto the paddle's outer half.
      int[][] walls = {{2, 4, -3}, {206, 227, 3}};
      for(int i = 0; i < walls.length; ++i) {
         BallGameCanvas.paddle.setPosition(walls[i][0], 290);
         this.game.launch(walls[i][1], 282, walls[i][2], 3);
         this.game.frames(6);
         // After six frames the ball must be more than 9 pixels from where it started, so it has
         // not stayed against the wall.
         assertTrue("x " + BallGameCanvas.ball.x, Math.abs(BallGameCanvas.ball.x - walls[i][1]) > 9);
      }
   }

   @Test
   public void aBallBetweenTheLeftWallAndAColumnZeroBrickComesOffTheWall() throws Exception {
      this.game.newGame();
      Game.bricks(16, 18, 7, 1);
      this.game.launch(7, 88, -3, -3);
      this.game.frames(8);
      assertTrue("x " + BallGameCanvas.ball.x, BallGameCanvas.ball.x > 12);
   }

   @Test
   public void eachCaughtGiftAppliesItsBonus() throws Exception {
      this.game.newGame();
      Game.bricks(7, 1);
      String[] messages = {"LIFE!", "REVERSE!", "MAGNETIC!", "GROWTH!", "GUN!", "RESET!", "FAST BALL!", "TWO BALLS!", "OOOPS!"};
      int[] types = {7, 8, 11, 12, 17, 14, 13, 16, 9};
      for(int i = 0; i < types.length; ++i) {
         int lives = this.game.getInt("lives");
         // Each gift is spawned just above the paddle so that the next frame catches it.
         BallGameCanvas.level.bonus = new Gift(types[i], BallGameCanvas.paddle.x + 10, BallGameCanvas.paddle.y - 13);
         this.game.frame();
         assertEquals(messages[i], this.game.canvas.message);
         // The order matters: magnetic must cancel the reverse set just before it, gun must bring
         // the grown 64-pixel paddle back to 32, reset must turn the gun off, and the last gift
         // costs a life.
         switch(types[i]) {
         case 7:
            assertEquals(lives + 1, this.game.getInt("lives"));
            break;
         case 8:
            assertTrue(BallGameCanvas.reverseActive);
            break;
         case 11:
            assertTrue(BallGameCanvas.magneticActive && !BallGameCanvas.reverseActive);
            break;
         case 12:
            assertEquals(64, BallGameCanvas.paddle.width);
            break;
         case 17:
            assertTrue(BallGameCanvas.gunActive && BallGameCanvas.paddle.width == 32);
            break;
         case 14:
            assertFalse(BallGameCanvas.gunActive);
            break;
         case 13:
            assertEquals(4, Math.abs(BallGameCanvas.ball.dx));
            break;
         case 16:
            assertTrue(BallGameCanvas.twoBallsActive);
            assertEquals(200, BallGameCanvas.ballMode);
            break;
         default:
            assertEquals(lives - 1, this.game.getInt("lives"));
            assertTrue(BallGameCanvas.lifeLost);
            break;
         }
      }
   }

   @Test
   public void bricksCreepOnPaddleHitsOnlyOnTheirLevels() throws Exception {
      this.game.newGame();
      int[] levels = {2, 0};
      // A paddle hit on level 2 moves the type-1 brick at index 9 down by 3; on level 0 it does
      // not move, and the type-18 brick at index 0 never moves.
      int[] steps = {3, 0};
      for(int i = 0; i < levels.length; ++i) {
         BallGameCanvas.currentLevel = levels[i];
         Game.bricks(0, 18, 9, 1);
         // The ball starts just above the paddle, moving down, so this frame includes a paddle
         // hit.
         this.game.launch(BallGameCanvas.paddle.x + 10, 280, 3, 3);
         int wallY = Level.bricks[0].y;
         int brickY = Level.bricks[9].y;
         this.game.frame();
         assertEquals(brickY + steps[i], Level.bricks[9].y);
         assertEquals(wallY, Level.bricks[0].y);
      }

      // Level 10 drops a stack only once the pair below it is cleared.
      BallGameCanvas.currentLevel = 10;
      BallGameCanvas.level = new Level(new int[40], 8, 10);
      Game.bricks(9, 1, 13, 1, 37, 1);
      this.game.launch(BallGameCanvas.paddle.x + 10, 280, 3, 3);
      int freeY = Level.bricks[9].y;
      int heldY = Level.bricks[13].y;
      this.game.frame();
      assertEquals(freeY + 3, Level.bricks[9].y);
      assertEquals(heldY, Level.bricks[13].y);
   }

   @Test
   public void inTwoBallPlayAHitSkipsTheBallsBrickChecksForSixFrames() throws Exception {
      this.game.newGame();
      Game.bricks(9, 1, 14, 1, 7, 1);
      BallGameCanvas.level.bonus = new Gift(16, BallGameCanvas.paddle.x + 10, BallGameCanvas.paddle.y - 13);
      this.game.frame();
      // Catching gift 16 turns on two-ball play, with ball mode 200.
      assertEquals(200, BallGameCanvas.ballMode);
      // The second ball is moved away so that only the first ball reaches brick 9.
      BallGameCanvas.secondBall.setPosition(200, 200);
      BallGameCanvas.secondBall.setVelocity(3, -3);
      Brick brick = Level.bricks[9];
      BallGameCanvas.ball.setPosition(brick.x + 3, brick.y + 18);
      BallGameCanvas.ball.setVelocity(3, -3);
      this.game.frames(2);
      assertEquals(0, brick.type);
      // The hit frame sets mode 210; five frames later it is 220, and one frame after that it
      // returns to 200.
      assertEquals(210, BallGameCanvas.ballMode);
      this.game.frames(5);
      assertEquals(220, BallGameCanvas.ballMode);
      this.game.frame();
      assertEquals("clear of the bricks", 200, BallGameCanvas.ballMode);
   }

   @Test
   public void theFifteenthClearEndsTheRunAndWipesSavedProgress() throws Exception {
      this.game.newGame();
      // Fourteen clears are already recorded, so clearing this level is the fifteenth.
      for(int i = 0; i < 14; ++i) {
         this.game.canvas.clearedLevels.addElement(new Integer(i));
      }

      Game.bricks(9, 1);
      this.game.canvas.levelStartTime -= 60000L;
      Brick brick = Level.bricks[9];
      this.game.launch(brick.x + 3, brick.y + 18, 3, -3);
      this.game.frames(2);
      assertEquals(2, this.game.getInt("gameState"));
      // The end time is zeroed so that the 61 frames that follow run out the wait before the
      // results screen.
      this.game.canvas.endTime = 0L;
      this.game.frames(61);
      assertEquals(6, BallGameCanvas.screenState);
      assertEquals(15, Game.readInts("gecilen_leveller")[0]);
      this.game.tap(Game.SOFT);
      // Leaving the results screen resets the saved cleared-level count to 0, and score and lives
      // to 0 and 3.
      assertArrayEquals(new int[]{0}, Game.readInts("gecilen_leveller"));
      assertArrayEquals(new int[]{0, 3}, Game.readInts("score_lives"));
   }
}
