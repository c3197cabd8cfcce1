package Centurion.filemanager;

import Centurion.CenturionMidlet;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

/**
 * The jobs' test bodies. JobsTest loads this class through the running MIDlet's class loader, so
 * it sees the program's own statics and drives the Layout through its key handling.
 */
public final class JobsBody {
    static final File ROOT = new File(System.getProperty("fs.root"));
    static final int UP = -1, DOWN = -2, FIRE = -5, MARK = '1', MENU = '3', ROOTS = '0';

    static Layout screen() throws Exception {
        for (int i = 0; Layout.current == null && i < 500; i++) {
            Thread.sleep(10);
        }
        return Layout.current;
    }

    static void key(int code) throws Exception {
        screen().keyPressed(code);
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }

    static String list() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i <= AppState.entryCount; i++) {
            text.append(i == 0 ? "" : " ").append(AppState.entries[i]);
        }
        return text.toString();
    }

    /** Moves the cursor onto the named entry with the joystick. */
    static void select(String name) throws Exception {
        while (!AppState.entries[Layout.cursor()].equals(name)) {
            check(Layout.cursor() < AppState.entryCount, name + " not in " + list());
            key(DOWN);
        }
    }

    /** Opens path, e.g. "c/work/", from the list of roots. */
    static void go(String path) throws Exception {
        key(ROOTS);
        for (int end = path.indexOf('/'), start = 0; end != -1; start = end + 1, end = path.indexOf('/', start)) {
            select(path.substring(start, end + 1));
            key(FIRE);
        }
    }

    static File write(String path, String text) throws Exception {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    public static void startShowsRoots() throws Exception {
        screen();
        key(ROOTS);
        check(list().equals("c/ e/"), list());
    }

    public static void browseFolders() throws Exception {
        write("c/browse/b.txt", "b");
        write("c/browse/a/x.txt", "x");
        go("c/browse/");
        check(list().equals("[..] a/ b.txt"), list());
        select("a/");
        key(FIRE);
        check(AppState.currentPath.equals("c/browse/a/") && list().equals("[..] x.txt"), list());
        key(FIRE);
        check(AppState.currentPath.equals("c/browse/"), AppState.currentPath);
    }
}
