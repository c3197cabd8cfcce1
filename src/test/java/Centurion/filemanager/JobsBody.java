/*
 * The bodies drive the running MIDlet as a user would and then check what it shows, reading
 * AppState and Layout statics and the files under ROOT. Every step goes through key(): it puts the
 * Layout back on the display, waits until the host shows it, and delivers the key on the host's
 * event thread through serially(). select, go, choose, menu and type build on key(). The polling
 * helpers screen, shown, message and waitForJob give the host's own thread time to act. Test files
 * are written straight to disk, so a body reopens the folder with go() before it looks at the
 * list.
 */
package Centurion.filemanager;

import Centurion.CenturionMidlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

/**
 * The jobs' test bodies. JobsTest loads this class through the running MIDlet's class loader, so
 * it sees the program's own statics and drives the Layout through its key handling.
 */
public final class JobsBody {
    /**
     * Read when this class is first initialised, which happens after JobsTest has set fs.root, so
     * the bodies use the same folder as the program's file connections.
     */
    static final File ROOT = new File(System.getProperty("fs.root"));
    /**
     * The negative codes go to keyPressed as joystick codes; MARK, MENU and ROOTS are the
     * character codes of '1', '3' and '0'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, MARK = '1', MENU = '3', ROOTS = '0';

    static Layout screen() throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s, and returns null if no Layout has appeared by
        // then.
        for (int i = 0; Layout.current == null && i < 500; i++) {
            Thread.sleep(10);
        }
        return Layout.current;
    }

    /** Waits until the display shows what is asked, which the host does on its own thread. */
    static boolean shown(Displayable wanted) throws Exception {
        // Up to 300 polls of 10 ms, about 3 s; returns false instead of throwing, so each caller
        // picks its own failure text.
        for (int i = 0; CenturionMidlet.display.getCurrent() != wanted && i < 300; i++) {
            Thread.sleep(10);
        }
        return CenturionMidlet.display.getCurrent() == wanted;
    }

    /** Runs the step on the host's event thread, as the host delivers keys and commands. */
    static void serially(final Runnable step) throws Exception {
        // A one-element array, because the anonymous Runnable can only capture final variables but
        // must still report back that it ran.
        final boolean[] done = {false};
        CenturionMidlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } finally {
                    // Set in finally so the wait below ends even when the step throws; that
                    // exception stays on the host's thread, so it surfaces only through later
                    // checks.
                    done[0] = true;
                }
            }
        });
        // Waits at most 500 times 5 ms, about 2.5 s, then returns whether or not the step has
        // finished.
        for (int i = 0; !done[0] && i < 500; i++) {
            Thread.sleep(5);
        }
    }

    /** Leaves any message for the screen, as a user does, and presses the key there. */
    static void key(final int code) throws Exception {
        final Layout screen = screen();
        // Setting the screen current replaces any Alert, as a key press from the user would.
        CenturionMidlet.display.setCurrent(screen);
        check(shown(screen), "screen not shown");
        serially(new Runnable() {
            public void run() {
                screen.keyPressed(code);
            }
        });
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }

    static String list() {
        StringBuffer text = new StringBuffer();
        // Goes up to entryCount inclusive, because index 0 is an entry too; at the roots, entries
        // c/ and e/ with entryCount 1 give "c/ e/".
        for (int i = 0; i <= AppState.entryCount; i++) {
            text.append(i == 0 ? "" : " ").append(AppState.entries[i]);
        }
        return text.toString();
    }

    /** Moves the cursor onto the named entry with the joystick. */
    static void select(String name) throws Exception {
        // Starting from the top makes the downward search below find the first entry with that
        // name.
        while (Layout.cursor() > 0) {
            key(UP);
        }
        while (!AppState.entries[Layout.cursor()].equals(name)) {
            // Fails at the last index, not after it, so a missing name stops with the current
            // listing instead of pressing DOWN forever.
            check(Layout.cursor() < AppState.entryCount, name + " not in " + list());
            key(DOWN);
        }
    }

    /** Opens path, e.g. "c/work/", from the list of roots. */
    static void go(String path) throws Exception {
        key(ROOTS);
        // Selects each segment together with its slash, matching how folders are listed; for
        // "c/work/" it opens "c/" (end 1) and then "work/" (start 2, end 6), and stops when
        // indexOf returns -1. Text after the last slash is never opened.
        for (int start = 0, end = path.indexOf('/'); end != -1; start = end + 1, end = path.indexOf('/', start)) {
            select(path.substring(start, end + 1));
            key(FIRE);
        }
        // Proves that every FIRE really entered the folder, since currentPath must end up equal to
        // the whole path.
        check(AppState.currentPath.equals(path), AppState.currentPath);
    }

    /** Chooses an item of the open menu window. */
    static void choose(int item) throws Exception {
        // menuPanel holds item numbers; DOWN is pressed until the item under menuCursor matches,
        // and the count check stops the loop when the item is not in the panel.
        for (int i = 0; Layout.menuPanel[screen().menuCursor] != item; i++) {
            check(i < Layout.menuPanel.length, "no item " + item);
            key(DOWN);
        }
        key(FIRE);
    }

    static void menu(int item) throws Exception {
        key(MENU);
        choose(item);
    }

    /** Types a name into the open TextBox and presses OK. */
    static void type(String name) throws Exception {
        // Only once the TextBox is shown is the text set; OK then goes through commandAction on
        // the event thread, the way the host delivers commands.
        check(shown(screen().input), "no TextBox");
        final Layout screen = screen();
        screen.input.setString(name);
        serially(new Runnable() {
            public void run() {
                screen.commandAction(screen.ok, screen.input);
            }
        });
    }

    static void waitForJob() throws Exception {
        // Polls while state is 1, up to 3000 times 10 ms (about 30 s), then requires state 0.
        for (int i = 0; AppState.state == 1 && i < 3000; i++) {
            Thread.sleep(10);
        }
        check(AppState.state == 0, "job still running");
    }

    static String message() throws Exception {
        // Returns null if no Alert appears within about 3 s, so an equals against the result
        // fails.
        for (int i = 0; !(CenturionMidlet.display.getCurrent() instanceof Alert) && i < 300; i++) {
            Thread.sleep(10);
        }
        Displayable shown = CenturionMidlet.display.getCurrent();
        return shown instanceof Alert ? ((Alert) shown).getString() : null;
    }

    static void checkMessage(int text) throws Exception {
        // message() is called a second time only to put what was actually shown into the failure
        // text.
        check(AppState.texts[text].equals(message()), "message " + message());
    }

    static File write(String path, String text) throws Exception {
        // Encodes as UTF-8, matching how read() decodes.
        return write(path, text.getBytes("UTF-8"));
    }

    static File write(String path, byte[] data) throws Exception {
        File file = new File(ROOT, path);
        // Creates the missing parent folders, so a body can lay out a nested tree in one call.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    static String read(String path) throws Exception {
        FileInputStream in = new FileInputStream(new File(ROOT, path));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reads one byte at a time until -1.
        for (int c; (c = in.read()) != -1; ) {
            data.write(c);
        }
        in.close();
        return new String(data.toByteArray(), "UTF-8");
    }

    static boolean exists(String path) {
        return new File(ROOT, path).exists();
    }

    // Exit and restarts: exit through the menu; JobsTest starts the MIDlet again.

    public static void exit() throws Exception {
        // The check runs right after the menu choice, which is only valid because key() waited for
        // the step to run on the event thread.
        menu(19);
        check(Layout.current == null, "still running after exit");
    }

    public static void started() throws Exception {
        // The prompt picture must be there exactly when showPrompt is set; if it is, one FIRE must
        // remove it before any other body uses the screen.
        check((screen().prompt != null) == AppState.showPrompt, "prompt picture");
        if (AppState.showPrompt) {
            key(FIRE);
            check(screen().prompt == null, "a key leaves the prompt");
        }
    }

    // Start

    public static void exitAtRoots() throws Exception {
        // Exits at the roots, so that after the restart startShowsRoots can expect the roots list
        // and an empty currentPath.
        key(ROOTS);
        exit();
    }

    public static void startShowsRoots() throws Exception {
        // Exactly the two folders JobsTest creates; an empty currentPath goes with the roots list.
        check(list().equals("c/ e/") && AppState.currentPath.equals(""), list());
    }

    // Browse

    public static void browseFolders() throws Exception {
        write("c/browse/b.txt", "b");
        write("c/browse/a/x.txt", "x");
        go("c/browse/");
        // The parent entry [..] comes first, then the entries in name order.
        check(list().equals("[..] a/ b.txt"), list());
        select("a/");
        key(FIRE);
        check(AppState.currentPath.equals("c/browse/a/") && list().equals("[..] x.txt"), list());
        // A second FIRE goes back up, which relies on the cursor being on [..] once a folder is
        // opened.
        key(FIRE);
        check(AppState.currentPath.equals("c/browse/"), AppState.currentPath);
        // Twenty files named fa to ft make the list longer than the visible rows; go() lists the
        // folder again so they appear.
        for (int i = 0; i < 20; i++) {
            write("c/browse/f" + (char) ('a' + i), "f");
        }
        go("c/browse/");
        select("ft");
        // Selecting the last entry must scroll it onto the bottom row; with 23 entries (entryCount
        // 22) and, say, 10 visible rows, firstVisible is 13 and cursorIndex is 9.
        check(AppState.firstVisible == AppState.entryCount - AppState.visibleRows + 1
            && AppState.cursorIndex == AppState.visibleRows - 1, "scrolled " + AppState.firstVisible);
    }

    // Mark

    public static void markEntries() throws Exception {
        write("c/mark/a.txt", "a");
        write("c/mark/b.txt", "b");
        write("c/mark/c.txt", "c");
        go("c/mark/");
        // With the cursor on [..], MARK must mark nothing.
        key(MARK);
        check(AppState.markedCount == 0, "[..] marked");
        select("a.txt");
        key(MARK);
        select("c.txt");
        // After code -6 with the cursor on c.txt, the check expects mark mode still on and the
        // targets to be a.txt and c.txt.
        key(-6);
        check(AppState.markMode && String.join(" ", Layout.targets()).equals("a.txt c.txt"), "marked");
        key(MARK);
        check(String.join(" ", Layout.targets()).equals("a.txt"), "unmarked c.txt");
        select("a.txt");
        key(MARK);
        select("b.txt");
        // Once the last mark is removed, mark mode ends and the targets fall back to the entry
        // under the cursor.
        check(!AppState.markMode && String.join(" ", Layout.targets()).equals("b.txt"), "cursor's entry");
    }

    // Manage files

    public static void newRenameDeleteFolder() throws Exception {
        write("c/manage/x/y.txt", "y");
        go("c/manage/");
        menu(4);
        type("new");
        check(new File(ROOT, "c/manage/new").isDirectory() && list().equals("[..] new/ x/"), list());
        menu(4);
        // Making a second folder with the existing name x must show text 46 instead.
        type("x");
        checkMessage(46);
        select("new/");
        menu(6);
        type("renamed");
        check(!exists("c/manage/new") && list().equals("[..] renamed/ x/"), list());
        select("renamed/");
        menu(7);
        check(!exists("c/manage/renamed") && list().equals("[..] x/"), list());
        menu(5);
        type("made.txt");
        check(new File(ROOT, "c/manage/made.txt").isFile(), "new file");
    }

    public static void copyAndPaste() throws Exception {
        write("c/copy/a.txt", "copied text");
        go("c/copy/");
        select("a.txt");
        menu(8);
        // Copy (item 8) is made in one root and paste (item 9) in the other; an index above 0
        // means a.txt is listed after the first entry.
        go("e/");
        menu(9);
        check(read("e/a.txt").equals("copied text") && list().indexOf("a.txt") > 0, list());
    }

    // Properties

    public static void fileProperties() throws Exception {
        write("c/props/five.txt", "12345");
        go("c/props/");
        select("five.txt");
        menu(10);
        String[] t = AppState.texts;
        // Five bytes of content must show up as size 5 in the properties text.
        check(message().startsWith(t[26] + ": 5 " + t[32] + "\n" + t[27] + ": " + t[28]), message());
        key(ROOTS);
        menu(10);
        // At the roots the properties text starts with a different entry of texts.
        check(message().startsWith(t[30] + ": "), message());
    }

    // Archives and progress

    /** Marks the named entries, then packs them through the menu item under the typed name. */
    static void pack(int item, String name, String[] entries) throws Exception {
        // Marking the entries first makes them the targets of the menu item, in place of the entry
        // under the cursor.
        for (int i = 0; i < entries.length; i++) {
            select(entries[i]);
            key(MARK);
        }
        menu(item);
        type(name);
    }

    public static void zipPackListExtract() throws Exception {
        write("c/zip/a.txt", "alpha");
        write("c/zip/b.txt", "beta");
        go("c/zip/");
        // The typed name "pack" produces pack.zip, which is selected further down.
        pack(39, "pack", new String[] {"a.txt", "b.txt"});
        waitForJob();
        checkMessage(34);
        // The sources are deleted so the extraction below has to write them again.
        new File(ROOT, "c/zip/a.txt").delete();
        new File(ROOT, "c/zip/b.txt").delete();
        select("pack.zip");
        key(FIRE);
        check(list().equals("[..] a.txt b.txt"), list());
        select("b.txt");
        key(FIRE);
        check("beta".equals(message()), message());
        // Item 80 extracts the open archive into the archive's own folder, as the read paths show.
        menu(80);
        waitForJob();
        check(read("c/zip/a.txt").equals("alpha") && read("c/zip/b.txt").equals("beta"), "extracted");
    }

    public static void tarPackListExtractMarked() throws Exception {
        write("c/tar/a.txt", "alpha");
        write("c/tar/b.txt", "beta");
        go("c/tar/");
        pack(40, "t", new String[] {"a.txt", "b.txt"});
        waitForJob();
        select("t.tar");
        key(FIRE);
        // The tar lists its entries under a folder named after the archive, t/.
        check(list().equals("[..] t/a.txt t/b.txt"), list());
        select("t/b.txt");
        key(MARK);
        menu(80);
        waitForJob();
        // Only the marked entry may be extracted, so t/a.txt must not exist.
        check(read("c/tar/t/b.txt").equals("beta") && !exists("c/tar/t/a.txt"), "extracted the marked entry");
    }

    public static void gzRoundTripAndTgz() throws Exception {
        write("c/gz/a.txt", "gzip me");
        go("c/gz/");
        select("a.txt");
        // Item 41 packs the entry under the cursor into a.txt.gz; FIRE on the .gz unpacks it
        // beside itself.
        menu(41);
        waitForJob();
        new File(ROOT, "c/gz/a.txt").delete();
        select("a.txt.gz");
        key(FIRE);
        check(read("c/gz/a.txt").equals("gzip me"), "unpacked .gz");
        select("a.txt");
        // Item 42 takes a name and makes t.tgz, which opens like a tar.
        menu(42);
        type("t");
        waitForJob();
        select("t.tgz");
        key(FIRE);
        check(list().equals("[..] t/a.txt"), list());
    }

    public static void cancelPacking() throws Exception {
        // Four files of 3,000,000 bytes, 12 MB in all, keep the job running long enough for the
        // FIRE pressed right after typing to cancel it.
        byte[] big = new byte[3000000];
        String[] names = {"a", "b", "c", "d"};
        for (int i = 0; i < names.length; i++) {
            write("c/cancel/" + names[i], big);
        }
        go("c/cancel/");
        pack(40, "big", names);
        key(FIRE);
        waitForJob();
        checkMessage(35);
        // A cancelled pack must leave no archive behind; the big files are then deleted to free
        // the temporary folder.
        check(!exists("c/cancel/big.tar"), "archive written after a cancel");
        for (int i = 0; i < names.length; i++) {
            new File(ROOT, "c/cancel/" + names[i]).delete();
        }
    }

    public static void archiveErrors() throws Exception {
        // Builds a zip in memory whose first entry is named "../evil.txt", reaching out of its
        // folder; extraction must still write ok.txt and must not write c/evil.txt.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("../evil.txt"));
        out.write(1);
        out.putNextEntry(new ZipEntry("ok.txt"));
        out.write(2);
        out.close();
        write("c/dots/d.zip", zip.toByteArray());
        write("c/dots/bad.tar", "not a tar archive at all, just text that fills no header");
        write("c/dots/bad.zip", "not a zip");
        go("c/dots/");
        select("d.zip");
        key(FIRE);
        menu(80);
        waitForJob();
        check(exists("c/dots/ok.txt") && !exists("c/evil.txt"), "entry with .. written");
        go("c/dots/");
        select("bad.zip");
        key(FIRE);
        checkMessage(46);
        select("bad.tar");
        key(FIRE);
        checkMessage(46);
        // Neither damaged file may open as a list, so the folder stays current and currentList
        // stays null.
        check(AppState.currentPath.equals("c/dots/") && Layout.currentList == null, "opened a damaged archive");
    }

    // Settings

    public static void changeSettings() throws Exception {
        key(MENU);
        choose(11);
        choose(21);
        // Settings item 21 switches texts[1] to "Menu"; aboutInEachLanguage uses items 20 and 21
        // the same way.
        check(AppState.texts[1].equals("Menu"), AppState.texts[1]);
        key(MENU);
        choose(11);
        choose(23);
        // Font 2 must also change lineHeight to the height of fontBlack.
        check(Layout.lineHeight == Layout.fontBlack.height && AppState.fontSize == 2, "font 2");
        key(MENU);
        choose(11);
        choose(17);
        check(AppState.colorScheme == 2 && AppState.texts[17].equals(AppLoader.schemeNames[1]), "scheme 2");
        key(MENU);
        choose(11);
        // settingsKept expects these values, together with showPrompt off, after the restart.
        choose(25);
    }

    public static void settingsKept() throws Exception {
        check(AppState.language == 2 && AppState.fontSize == 2 && AppState.colorScheme == 2
            && !AppState.showPrompt && AppState.texts[1].equals("Menu"), "settings lost");
        key(MENU);
        choose(11);
        choose(24);
    }

    // Own colour scheme

    public static void applyColourScheme() throws Exception {
        // Three header lines, then the numbers 1 to 30 with a line break after every third, e.g.
        // "3\r\n", giving 10 rows of 3, so colors[0][0] is 1 and colors[9][2] is 30.
        String head = "Centurion\r\nColor sheme\r\nMine\r\n";
        String values = "";
        for (int i = 1; i <= 30; i++) {
            values += i + (i % 3 == 0 ? "\r\n" : " ");
        }
        write("c/csc/good.csc", head + values);
        write("c/csc/bad.csc", head + "1 2 x\r\n");
        write("c/csc/short.csc", head + "1 2 3\r\n");
        go("c/csc/");
        // Keeps the row reference, so the identity check below shows that neither damaged file
        // replaced it.
        int[] before = AppState.colors[0];
        select("bad.csc");
        key(FIRE);
        checkMessage(45);
        select("short.csc");
        key(FIRE);
        checkMessage(45);
        check(AppState.colors[0] == before, "colours changed by a damaged scheme");
        select("good.csc");
        key(FIRE);
        checkMessage(44);
        // An applied file scheme makes colorScheme 3.
        check(AppState.colorScheme == 3 && AppState.colors[9][2] == 30, "scheme applied");
    }

    public static void colourSchemeKept() throws Exception {
        check(AppState.colorScheme == 3 && AppState.colors[0][0] == 1 && AppState.colors[9][2] == 30, "scheme lost");
        key(MENU);
        choose(11);
        choose(16);
    }

    // About

    public static void aboutInEachLanguage() throws Exception {
        key(MENU);
        choose(11);
        choose(20);
        menu(18);
        // Only the opening of the about text is compared: one prefix after item 20, another after
        // item 21.
        check(message().startsWith("Centurion-в"), message());
        key(MENU);
        choose(11);
        choose(21);
        menu(18);
        check(message().startsWith("Centurion-in"), message());
    }

    // Exit

    public static void exitInFolder() throws Exception {
        write("c/keep/k.txt", "k");
        go("c/keep/");
        // Exits inside c/keep/ so the next start can be checked for reopening it.
        exit();
    }

    public static void folderReopened() throws Exception {
        check(AppState.currentPath.equals("c/keep/") && list().equals("[..] k.txt"), list());
        // Deleting the folder makes the following restart fall back to the roots.
        new File(ROOT, "c/keep/k.txt").delete();
        new File(ROOT, "c/keep").delete();
    }

    public static void rootsWhenFolderGone() throws Exception {
        check(AppState.currentPath.equals("") && list().equals("c/ e/"), list());
    }
}
