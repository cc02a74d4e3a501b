/**
 * A bonus falling from a broken brick. Its type is the brick's, and 0 once it is caught or lost.
 */
public class Gift {
   public static final int SIZE = 12;
   public int type;
   public int x;
   public int y;

   public Gift(int type, int x, int y) {
      this.type = type;
      this.x = x;
      this.y = y;
   }

   /**
    * Moves the gift down 3 px. Returns its type once, when it meets the paddle, and 0 otherwise.
    */
   public int collect(Paddle paddle) {
      if(this.type == 0) {
         return 0;
      }

      this.y += 3;
      if(this.x < paddle.x + paddle.width && this.x + SIZE > paddle.x && this.y < paddle.y + paddle.height && this.y + SIZE > paddle.y) {
         int caught = this.type;
         this.type = 0;
         return caught;
      }

      // Past the paddle it is lost.
      if(this.y > paddle.y + paddle.height) {
         this.type = 0;
      }

      return 0;
   }
}
