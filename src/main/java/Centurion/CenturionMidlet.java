/*
 * Publishes the MIDlet and its Display through static fields and shows a fresh Layout on every
 * startApp, including a resume after pause. On destroy it saves state, frees Layout's resources
 * and clears its static references before reporting the MIDlet finished.
 */
package Centurion;

import Centurion.filemanager.AppState;
import Centurion.filemanager.Layout;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CenturionMidlet extends MIDlet {
    public static CenturionMidlet instance;
    public static Display display;

    public CenturionMidlet() {
        instance = this;
        Layout.paused = false;
        display = Display.getDisplay(this);
    }

    public final void startApp() {
        Layout.current = new Layout();
        display.setCurrent(Layout.current);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean destroyUnconditional) {
        // A failed save is ignored so that cleanup and notifyDestroyed still run.
        try {
            AppState.saveState();
        } catch (Exception exception) {
        }

        Layout.releaseResources();
        Layout.currentList = null;
        Layout.currentDir = null;
        Layout.menuPanel = null;
        Layout.current = null;
        notifyDestroyed();
    }
}
