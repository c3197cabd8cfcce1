package Centurion.filemanager;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** The program's state, shared through static fields. */
public final class AppState {
    // saved settings (SettingsStore)
    public static boolean showPrompt;
    public static int language;
    public static int fontSize;
    public static int colorScheme;
    public static int sortMode;
    /** The folder on screen when the program last stopped, "" for the roots. */
    public static String savedPath;
    public static int windowX;
    public static int windowY;
    public static int displayMode;

    // loaded resources (AppLoader)
    public static String[] texts;
    public static Image[] icons;
    /** Ten colours, each as red, green, blue. */
    public static int[][] colors;
    public static String spAppName;
    public static String ivAppName;

    /** 0 while the screen takes keys, 1 while a job packs or extracts. */
    public static int state;
    /** The folder on screen, "" for the roots. */
    public static String currentPath;
    public static String[] roots;
    public static int rootCount;
    /** The list on screen; entryCount, rootCount and listCount are last indexes. */
    public static String[] entries;
    public static int entryCount;
    public static int listCount;
    public static final int maxEntries = 400;
    public static int visibleRows;
    /** The entry under the cursor is entries[firstVisible + cursorIndex]. */
    public static int firstVisible;
    public static int cursorIndex;
    /** Each row the firstVisible and cursorIndex of one marked entry. */
    public static int[][] markedItems;
    public static int markedCount;
    public static boolean markMode;
    /** 1 reads and writes archives through RawFileIo, anything else through FileIo. */
    public static int ioMode;

    // the progress window
    public static String progressTitle;
    public static String progressItem;
    public static int progressTotal;
    public static int progressDone;
    public static boolean cancelled;

    public static boolean resourceExists(String path) {
        try {
            // String.class resolves a relative name against its own package, so paths start with
            // "/". A missing resource gives a null stream; its close throws, which is caught here,
            // so the result is false.
            InputStream stream = path.getClass().getResourceAsStream(path);
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Draws the progress window; true once a key asked to cancel. */
    public static boolean showProgress(String title, String item, int total, int done) {
        progressTitle = title;
        progressItem = item;
        progressTotal = total;
        progressDone = done;
        Layout.current.repaint();
        // serviceRepaints waits until the paint is done, so the window shows these counts while
        // the job thread keeps working.
        Layout.current.serviceRepaints();
        // Set by keyPressed while state is 1; the job polls it through this return value.
        return cancelled;
    }

    public static void resetProgress() {
        progressTitle = null;
        Layout.current.repaint();
    }

    public static int freeMemory() {
        return (int) Runtime.getRuntime().freeMemory();
    }

    /** Keeps the folder on screen for the next start and saves the settings. */
    public static void saveState() throws Exception {
        // Copied before the save, so the stored settings hold the folder on screen.
        savedPath = currentPath;
        SettingsStore.saveSettings();
    }
}
