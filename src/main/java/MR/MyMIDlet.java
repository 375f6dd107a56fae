package MR;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TowerDefenseCanvas;

/**
 * The MIDlet the host starts: it shows the one game canvas and ends the suite when the canvas asks.
 */
public final class MyMIDlet extends MIDlet {

    /** The running MIDlet; the canvas hands platform requests and the exit to it. */
    public static MyMIDlet instance;

    /** The game canvas, made on the first start only. */
    private TowerDefenseCanvas canvas;

    public MyMIDlet() {
        // Set in the constructor, before startApp runs, so the canvas can reach the MIDlet through
        // instance as soon as it is made.
        instance = this;
    }

    protected final void startApp() {
        // startApp runs again after a pause, and reusing the canvas keeps the game where it was.
        if (canvas == null) {
            canvas = new TowerDefenseCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the MIDlet.
     */
    public final void exitApp() {
        destroyApp(true);
        // notifyDestroyed does not call destroyApp, so it is called here first.
        notifyDestroyed();
    }
}
