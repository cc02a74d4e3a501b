import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one canvas that holds every screen and runs its frame loop.
 */
public class SmileVille extends MIDlet {
   private BallGameCanvas canvas;

   public void startApp() {
      if(this.canvas == null) {
         this.canvas = new BallGameCanvas(this);
      }

      Display.getDisplay(this).setCurrent(this.canvas);
      this.canvas.start();
   }

   public void pauseApp() {
      this.canvas.stop();
   }

   public void destroyApp(boolean unconditional) {
      if(this.canvas != null) {
         this.canvas.stop();
      }
   }

   public void exitGame() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
