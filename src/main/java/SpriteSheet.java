import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cut into equal frames, numbered left to right and then row by row.
 */
public class SpriteSheet {
   public int frame;
   private Image image;
   private int frameWidth;
   private int frameHeight;
   private int x;
   private int y;

   public SpriteSheet(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * The clip exposes one frame, and the whole image is drawn shifted so that frame lands on it.
    */
   public void draw(Graphics g) {
      int columns = this.image.getWidth() / this.frameWidth;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
      g.drawImage(this.image, this.x - this.frame % columns * this.frameWidth, this.y - this.frame / columns * this.frameHeight, Graphics.LEFT|Graphics.TOP);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
