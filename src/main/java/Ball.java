import javax.microedition.lcdui.Graphics;

/**
 * A ball, or one of the gun's sparks, moving by (dx, dy) each step.
 */
public class Ball {
   /**
    * Half the ball's width.
    */
   public static int size = 4;
   public int x;
   public int y;
   public int dx;
   public int dy;
   public int width;
   /**
    * True while the ball rests on the paddle and does not move.
    */
   public boolean attached;

   public Ball(int x, int y, int dx, int dy) {
      this.x = x;
      this.y = y;
      this.dx = dx;
      this.dy = dy;
      this.width = 2 * size;
   }

   public void setVelocity(int dx, int dy) {
      this.dx = dx;
      this.dy = dy;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void move() {
      this.x += this.dx;
      this.y += this.dy;
   }

   public void bounceHorizontal() {
      this.dx = -this.dx;
   }

   public void bounceVertical() {
      this.dy = -this.dy;
   }

   public boolean collidesWith(Paddle paddle) {
      return this.x < paddle.x + paddle.width && this.x + this.width > paddle.x && this.y < paddle.y + paddle.height && this.y + this.width > paddle.y;
   }

   /**
    * Sends the ball up from the top of the paddle, to the side of the paddle's half it struck, but
    * never into a side wall it stands at.
    */
   public void bounceOff(Paddle paddle) {
      this.y = paddle.y - this.width;
      this.dy = -Math.abs(this.dy);
      if(this.x > 2 && this.x + size < paddle.x + paddle.width / 2 || this.x >= BallGameCanvas.screenWidth - this.width - 2) {
         this.dx = -Math.abs(this.dx);
      } else {
         this.dx = Math.abs(this.dx);
      }
   }

   public void draw(Graphics g) {
      g.drawImage(BallGameCanvas.ballImage, this.x, this.y, Graphics.LEFT|Graphics.TOP);
   }
}
