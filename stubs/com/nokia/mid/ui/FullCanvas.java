/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a Canvas that puts
 * itself in full-screen mode, and nothing more than the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      this.setFullScreenMode(true);
   }
}
