import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SmileVille in MicroEmulator, headless, in this JVM, then drives its canvas as the
 * emulator would: key events with the emulator's codes, and frames painted one at a time.
 */
public class Game {
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int SELECT = -5;
   public static final int SOFT = -6;
   public static final int CLEAR = -8;

   public final BallGameCanvas canvas;
   public final Image screen;

   private static boolean started;

   public Game() throws Exception {
      // The canvas keeps its state in statics: a later start puts back the values of a fresh one.
      // The first start initialises the class, once the emulator can serve its fonts and images.
      if(started) {
         field("keyAuthState").set(null, Integer.valueOf(-1));
         BallGameCanvas.soundEnabled = 1;
         BallGameCanvas.pendingDelay = 3000L;
         BallGameCanvas.pendingStart = 0L;
      }

      started = true;
      Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", "SmileVille.jad", "SmileVille"});
      for(int i = 0; i < 2000 && !(Display.getDisplay(BallGameCanvas.app).getCurrent() instanceof BallGameCanvas); ++i) {
         Thread.sleep(10);
      }

      this.canvas = (BallGameCanvas)Display.getDisplay(BallGameCanvas.app).getCurrent();
      this.screen = Image.createImage(240, 320);
      // Frames are counted by the test from here on, once the frame loop has ended.
      this.canvas.stop();
      int tick;
      do {
         tick = BallGameCanvas.tickCounter;
         Thread.sleep(200);
      } while(tick != BallGameCanvas.tickCounter);
   }

   public void frame() {
      this.canvas.paint(this.screen.getGraphics());
   }

   public void frames(int count) {
      for(int i = 0; i < count; ++i) {
         this.frame();
      }
   }

   /**
    * Paints frames until the condition holds, and fails after max frames.
    */
   public void until(String what, BooleanSupplier condition, int max) {
      for(int i = 0; i < max; ++i) {
         if(condition.getAsBoolean()) {
            return;
         }

         this.frame();
      }

      if(!condition.getAsBoolean()) {
         throw new AssertionError("never reached: " + what);
      }
   }

   /**
    * A press and release between two frames.
    */
   public void tap(int key) {
      this.canvas.keyPressed(key);
      this.canvas.keyReleased(key);
      this.frame();
   }

   /**
    * A key held down for the given frames, the way a phone key stays down for a while.
    */
   public void hold(int key, int count) {
      this.canvas.keyPressed(key);
      this.frames(count);
      this.canvas.keyReleased(key);
   }

   /**
    * From the splash to the main menu, without the splash's 3 s wait.
    */
   public void toMenu() throws Exception {
      BallGameCanvas.pendingDelay = 0L;
      this.frame();
      Thread.sleep(5);
      this.until("main menu", () -> BallGameCanvas.screenState == 0, 200);
   }

   public void chooseMenu(String item) {
      while(!BallGameCanvas.menuItems[BallGameCanvas.menuIndex].equals(item)) {
         this.tap(RIGHT);
      }

      this.tap(SOFT);
   }

   /**
    * NEW GAME, the mission screen confirmed, and the level intro, up to play.
    */
   public void newGame() throws Exception {
      this.toMenu();
      this.chooseMenu("NEW GAME");
      this.frames(60);
      this.tap(SOFT);
      this.until("play", () -> BallGameCanvas.screenState == 1, 100);
   }

   /**
    * Leaves only the given bricks: pairs of pattern position and type.
    */
   public static void bricks(int... positionsAndTypes) {
      for(int i = 0; i < Level.bricks.length; ++i) {
         Level.bricks[i].type = 0;
      }

      for(int i = 0; i < positionsAndTypes.length; i += 2) {
         Level.bricks[positionsAndTypes[i]].type = positionsAndTypes[i + 1];
      }
   }

   /**
    * Launches the parked ball, then sets it at (x, y) moving by (dx, dy).
    */
   public void launch(int x, int y, int dx, int dy) {
      this.tap(UP);
      BallGameCanvas.ball.setPosition(x, y);
      BallGameCanvas.ball.setVelocity(dx, dy);
   }

   /**
    * Waits out the message of a lost life, then drops the ball below the paddle.
    */
   public void loseBall() {
      this.until("ball parked", () -> !BallGameCanvas.showMessage && ((Boolean)this.get("ballOnPaddle")).booleanValue(), 60);
      this.launch(100, 296, 3, 3);
      this.frame();
   }

   public void gameOver() {
      for(int i = 0; i < 4; ++i) {
         this.loseBall();
      }

      this.until("results", () -> BallGameCanvas.screenState == 6, 60);
      this.frames(60);
   }

   public boolean destroyed() {
      return MIDletBridge.getCurrentMIDlet() != BallGameCanvas.app;
   }

   /**
    * Counts the white pixels of one row of the last frame: the font strip is plain white, so this
    * is the width of the text drawn on that row.
    */
   public int whiteIn(int y) {
      int[] row = new int[240];
      this.screen.getRGB(row, 0, 240, 0, y, 240, 1);
      int count = 0;
      for(int i = 0; i < 240; ++i) {
         if((row[i] & 16777215) == 16777215) {
            ++count;
         }
      }

      return count;
   }

   public Object get(String name) {
      try {
         return field(name).get(this.canvas);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public int getInt(String name) {
      return ((Integer)this.get(name)).intValue();
   }

   public void set(String name, Object value) {
      try {
         field(name).set(this.canvas, value);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   private static Field field(String name) throws Exception {
      Field field = BallGameCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   public static int[] readInts(String store) throws Exception {
      DataInputStream input = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(store, true).getRecord(1)));
      int[] values = new int[input.available() / 4];
      for(int i = 0; i < values.length; ++i) {
         values[i] = input.readInt();
      }

      return values;
   }

   public static String readName(int rank) throws Exception {
      return new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("isim" + rank, true).getRecord(1))).readUTF();
   }

   public static void writeInts(String store, int... values) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      for(int i = 0; i < values.length; ++i) {
         output.writeInt(values[i]);
      }

      byte[] data = bytes.toByteArray();
      RecordStore.openRecordStore(store, true).addRecord(data, 0, data.length);
   }

   public static void writeNames(String... names) throws Exception {
      for(int i = 0; i < names.length; ++i) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         new DataOutputStream(bytes).writeUTF(names[i]);
         byte[] data = bytes.toByteArray();
         RecordStore.openRecordStore("isim" + (i + 1), true).addRecord(data, 0, data.length);
      }
   }
}
