import javax.microedition.lcdui.Graphics;

/**
 * The bricks of one level, laid out from a pattern on a grid below the panel, and the gift that
 * falls from a broken bonus brick.
 */
public class Level {
   /**
    * One brick per pattern position, empty ones included, so bricks[i] is position i.
    */
   public static Brick[] bricks;
   /**
    * Cleared by the canvas on every reset.
    */
   public static boolean stateFlag;
   /**
    * Points for each broken brick.
    */
   public static final int BRICK_POINTS = 10;
   /**
    * The falling gift, or null before the first one.
    */
   public Gift bonus;

   /**
    * The columns share the field between the 2 px side walls, and each brick is centred in its
    * column. The index is the pattern's, which the canvas already keeps as currentLevel.
    */
   public Level(int[] pattern, int columns, int levelIndex) {
      int columnWidth = (BallGameCanvas.screenWidth - 4) / columns;
      int top = BallGameCanvas.panelImage.getHeight() + Brick.SIZE;
      bricks = new Brick[pattern.length];
      for(int i = 0; i < pattern.length; ++i) {
         bricks[i] = new Brick(pattern[i], 2 + i % columns * columnWidth + (columnWidth - Brick.SIZE) / 2, top + i / columns * Brick.SIZE);
      }
   }

   /**
    * which is 1 for the ball, 2 for the second ball, 3 and 4 for the left and right sparks. Returns
    * the points of a broken brick, 0 for a wall, and for a ball that meets nothing -1000. A spark
    * that meets a brick goes back to idle at (-5, -5); one that meets nothing returns 0.
    */
   public int hitBall(Ball ball, Graphics g, int which) {
      boolean spark = which > 2;
      for(int i = 0; i < bricks.length; ++i) {
         Brick brick = bricks[i];
         if(brick.type == 0 || ball.x >= brick.x + Brick.SIZE || ball.x + ball.width <= brick.x || ball.y >= brick.y + Brick.SIZE || ball.y + ball.width <= brick.y) {
            continue;
         }

         if(spark) {
            ball.setPosition(-5, -5);
         } else {
            // The ball bounces off the side it went in least, and is put outside the brick. Left of
            // column 0 there is less room than the ball, so there it bounces off the top or bottom.
            int fromLeft = ball.x + ball.width - brick.x;
            int fromRight = brick.x + Brick.SIZE - ball.x;
            int fromTop = ball.y + ball.width - brick.y;
            int fromBottom = brick.y + Brick.SIZE - ball.y;
            if(Math.min(fromLeft, fromRight) < Math.min(fromTop, fromBottom) && (fromLeft >= fromRight || brick.x - ball.width > 2)) {
               ball.x = fromLeft < fromRight ? brick.x - ball.width : brick.x + Brick.SIZE;
               ball.dx = fromLeft < fromRight ? -Math.abs(ball.dx) : Math.abs(ball.dx);
            } else {
               ball.y = fromTop < fromBottom ? brick.y - ball.width : brick.y + Brick.SIZE;
               ball.dy = fromTop < fromBottom ? -Math.abs(ball.dy) : Math.abs(ball.dy);
            }

            // In two-ball play a hit sets the ball's skip digit: tens for the first, units for the
            // second.
            if(BallGameCanvas.ballMode >= 200) {
               int digit = which == 1 ? 10 : 1;
               BallGameCanvas.ballMode += (1 - BallGameCanvas.ballMode / digit % 10) * digit;
            }
         }

         if(brick.isWall()) {
            return 0;
         }

         if(isBonusType(brick.type) && (this.bonus == null || this.bonus.type == 0)) {
            this.bonus = new Gift(brick.type, brick.x + (Brick.SIZE - Gift.SIZE) / 2, brick.y);
         }

         brick.type = 0;
         return BRICK_POINTS;
      }

      if(spark) {
         return 0;
      }

      // A ball whose skip digit stepped to 2 and that is clear of the bricks counts hits again.
      int digit = which == 1 ? 10 : 1;
      if(BallGameCanvas.ballMode >= 200 && BallGameCanvas.ballMode / digit % 10 == 2) {
         BallGameCanvas.ballMode -= 2 * digit;
      }

      return -1000;
   }

   private static boolean isBonusType(int type) {
      return type == 7 || type == 8 || type == 9 || type == 11 || type == 12 || type == 13 || type == 14 || type == 16 || type == 17;
   }

   public void draw(Graphics g) {
      for(int i = 0; i < bricks.length; ++i) {
         if(bricks[i].type != 0) {
            BallGameCanvas.drawFrame(Paddle.targetSheet, g, bricks[i].type, bricks[i].x, bricks[i].y);
         }
      }
   }

   /**
    * Drawn last in each play frame: the falling gift, the paddle-hit flash and the gun flash.
    */
   public void drawOverlay(Graphics g) {
      if(this.bonus != null && this.bonus.type != 0) {
         BallGameCanvas.drawFrame(Paddle.giftSheet, g, this.bonus.type, this.bonus.x, this.bonus.y);
      }

      if(BallGameCanvas.hitFlash) {
         BallGameCanvas.drawFrame(Paddle.carpmaSheet, g, BallGameCanvas.hitTimer / 4, BallGameCanvas.lastBallX + Ball.size - 12, BallGameCanvas.paddle.y - 10);
      }

      if(BallGameCanvas.gunFired) {
         BallGameCanvas.drawFrame(Paddle.atesSheet, g, BallGameCanvas.sparkTimer / 4, BallGameCanvas.lastGunX, BallGameCanvas.paddle.y - 8);
      }
   }

   /**
    * True once every brick left is empty or a wall.
    */
   public static boolean levelCleared() {
      for(int i = 0; i < bricks.length; ++i) {
         if(bricks[i].type != 0 && !bricks[i].isWall()) {
            return false;
         }
      }

      return true;
   }
}
