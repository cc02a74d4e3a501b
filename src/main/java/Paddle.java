import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's paddle. Its picture is the current frame of paddleSheet. The other sheets are kept
 * here for the bricks, the gifts and the two flashes.
 */
public class Paddle {
   /**
    * The normal width. Growth doubles it to 64, drawn as two frames side by side.
    */
   public static int paddleWidth = 32;
   /**
    * Pixels a frame less one: the canvas steps the paddle by speed + 1.
    */
   public static int speed;
   public static SpriteSheet paddleSheet;
   public static SpriteSheet targetSheet;
   public static SpriteSheet giftSheet;
   public static SpriteSheet carpmaSheet;
   public static SpriteSheet atesSheet;
   public int x;
   public int y;
   public int width;
   public int height;

   /**
    * The image is unused, since the paddle draws from paddleSheet, and so is the starting
    * direction, since the canvas steers the paddle by its keys. speed sets Paddle.speed.
    */
   public Paddle(Image image, int x, int y, int direction, int speed) {
      this.x = x;
      this.y = y;
      Paddle.speed = speed;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public void draw(Graphics g) {
      paddleSheet.setPosition(this.x, this.y);
      paddleSheet.draw(g);
      if(this.width > paddleWidth) {
         // The growth frames come in pairs: the frame set, then its right half.
         int frame = paddleSheet.frame;
         BallGameCanvas.drawFrame(paddleSheet, g, frame + 1, this.x + paddleWidth, this.y);
         paddleSheet.frame = frame;
      }
   }
}
