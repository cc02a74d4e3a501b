/**
 * One place of a level's pattern. Type 0 is empty, 18 and 21 are walls that never break, and the
 * type picks the brick's frame in Paddle.targetSheet.
 */
public class Brick {
   public static final int SIZE = 16;
   public int type;
   public int x;
   public int y;

   public Brick(int type, int x, int y) {
      this.type = type;
      this.x = x;
      this.y = y;
   }

   public boolean isWall() {
      return this.type == 18 || this.type == 21;
   }
}
