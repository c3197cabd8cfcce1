/*
 * Shows the storage roots, a folder or an archive's entries as a scrolling list, and turns key
 * presses into browsing, marking and menu commands on files. Nearly all list state sits in
 * AppState's static fields, so paint, the key handlers and the loaders all read and write the same
 * arrays. The constructor loads settings, fonts, resources and roots before anything can be drawn.
 * Keys go to menuKey or listKey. A chosen menu item runs in choose, or goes through a TextBox to
 * commandAction first. Packing and extracting go from startJob to a new thread, where run calls
 * job and reports the result in an Alert.
 */
package Centurion.filemanager;

import Centurion.CenturionMidlet;
import Centurion.lib.BitmapFont;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The main screen: the roots, a folder or an archive's entries as a list, with the menu window
 * and the progress window drawn over it in the loaded fonts and colours. Menu items are the
 * numbers of their labels in AppState.texts.
 */
public final class Layout extends Canvas implements CommandListener, Runnable {
    public static boolean paused;
    /**
     * AppState.showProgress repaints this canvas from the job thread; keyPressed repaints only
     * while it still holds this instance.
     */
    public static Layout current;
    /** The entry names of the archive on screen, null while a folder or the roots show. */
    public static String[] currentList;
    /** The path of the archive on screen. */
    public static String currentDir;
    /** The items of the open menu window, null while it is closed. */
    public static int[] menuPanel;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set to fontBlack.height. Each list and menu row is lineHeight + 2 pixels tall.
     */
    public static int lineHeight;
    public static BitmapFont fontBlack;
    public static BitmapFont fontRed;
    public static BitmapFont fontWhite;

    /**
     * Each number is both the index of the item's label in AppState.texts and the case choose acts
     * on, e.g. 7 deletes, 8 copies the targets' paths and 9 pastes them.
     */
    static final int[] MAIN_MENU = {4, 5, 6, 7, 8, 9, 10, 39, 40, 41, 42, 11, 18, 19};
    static final int[] ARCHIVE_MENU = {80, 11, 18, 19};
    /**
     * 20 and 21 pick language 1 and 2, 22 and 23 font size 1 and 2, 16 and 17 colour scheme 1 and
     * 2, and 24 and 25 turn the start image on and off.
     */
    static final int[] SETTINGS_MENU = {20, 21, 22, 23, 16, 17, 24, 25};

    /**
     * Index into menuPanel; menuKey wraps it at both ends.
     */
    int menuCursor;
    /**
     * Start image, shown alone until the first key press clears it.
     */
    Image prompt;
    /**
     * The open archive's bytes; for .tgz and .tar.gz these are the already decompressed tar bytes,
     * which extraction then reads.
     */
    byte[] archiveData;
    /**
     * Full source paths from item 8; item 9 copies each into the folder on screen, keeping the
     * part after its last '/'.
     */
    String[] clipboard;
    /** The menu item that waits for a typed name, and that name. */
    int pending;
    String typedName;
    TextBox input;
    final Command ok = new Command("OK", Command.OK, 1);
    final Command cancel = new Command("Cancel", Command.CANCEL, 2);

    /**
     * Order matters: lineHeight needs the fonts loaded, and showRoots copies AppState.roots, so
     * loadRoots must run first. Any failure becomes a RuntimeException carrying the exception's
     * text.
     */
    public Layout() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            AppLoader.loadSettings();
            AppLoader.loadFonts();
            lineHeight = fontBlack.height;
            AppLoader.loadResources();
            FileIo.loadRoots();
            if (AppState.showPrompt) {
                prompt = Image.createImage("/Centurion/promt/pic_promt.png");
            }
            // A saved folder that no longer exists falls back to the roots; "" always means the
            // roots.
            if (AppState.savedPath.length() > 0 && FileIo.fileExists(AppState.savedPath)) {
                openFolder(AppState.savedPath);
            } else {
                showRoots();
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * After this, paint would dereference null fonts, which is why keyPressed repaints only while
     * current is still this instance.
     */
    public static void releaseResources() {
        fontBlack = null;
        fontRed = null;
        fontWhite = null;
        AppState.icons = null;
    }

    void showRoots() {
        AppState.currentPath = "";
        // entries shares the roots array rather than copying it, and entryCount is a last index,
        // like rootCount.
        AppState.entries = AppState.roots;
        AppState.entryCount = AppState.rootCount;
        showList(null);
    }

    void openFolder(String path) throws Exception {
        // Loads the entries before changing currentPath, so if loading throws, the previous path
        // is kept.
        FileIo.loadDirectoryEntries(path);
        AppState.currentPath = path;
        showList(null);
    }

    /** Lists the folder on screen, or the roots, again after a change. */
    boolean reload() throws Exception {
        if (AppState.currentPath.length() == 0) {
            FileIo.loadRoots();
            showRoots();
        } else {
            openFolder(AppState.currentPath);
        }
        // Always true, so that run can chain it after job() in one && expression.
        return true;
    }

    /**
     * A null argument means a folder or the roots are on screen. Any call puts the cursor back at
     * the top and drops all marks.
     */
    void showList(String[] archiveNames) {
        currentList = archiveNames;
        AppState.firstVisible = 0;
        AppState.cursorIndex = 0;
        AppState.markedCount = 0;
        AppState.markMode = false;
    }

    /** True for the "[..]" row, which every folder and archive list starts with. */
    static boolean isParent(int index) {
        // The roots list has no "[..]" row, so index 0 counts as the parent row only when
        // currentPath is not "".
        return index == 0 && AppState.currentPath.length() > 0;
    }

    /** True for a listed entry that operations act on: not "[..]", not past the end. */
    static boolean isEntry(int index) {
        // <= because entryCount is the last index, not a count.
        return index <= AppState.entryCount && !isParent(index);
    }

    static int cursor() {
        return AppState.firstVisible + AppState.cursorIndex;
    }

    /** The markedItems row that marks the entry at index, or -1. */
    static int markOf(int index) {
        // Each mark is stored as a firstVisible and cursorIndex pair, and their sum is the list
        // index. For example, firstVisible 3 and cursorIndex 2 give index 5, so later scrolling
        // does not move a mark. Rows at or after markedCount are ignored.
        for (int i = 0; i < AppState.markedCount; i++) {
            if (AppState.markedItems[i][0] + AppState.markedItems[i][1] == index) {
                return i;
            }
        }
        return -1;
    }

    static boolean isMarked(int index) {
        return markOf(index) >= 0;
    }

    /** The marked entries in list order, or the cursor's entry when none is marked. */
    static String[] targets() {
        // Without marks, this gives one name, or an empty array when the cursor is on "[..]" or
        // past the end.
        if (!AppState.markMode) {
            int index = cursor();
            return isEntry(index) ? new String[] {AppState.entries[index]} : new String[0];
        }
        String[] names = new String[AppState.markedCount];
        int count = 0;
        // Walks the list in order, so names come out in screen order rather than the order they
        // were marked. mark toggles, so no index is marked twice and the array fills exactly.
        for (int index = 0; index <= AppState.entryCount; index++) {
            if (isMarked(index)) {
                names[count++] = AppState.entries[index];
            }
        }
        return names;
    }

    /**
     * A key press is used by only one of these, in this order: a running job takes any key as
     * cancel, then the start image, then an open menu, then the list.
     */
    protected void keyPressed(int key) {
        if (AppState.state == 1) {
            AppState.cancelled = true;
        } else if (prompt != null) {
            prompt = null;
        } else if (menuPanel != null) {
            menuKey(key);
        } else {
            listKey(key);
        }
        if (current == this) {
            // not after an exit, which has released the fonts
            repaint();
        }
    }

    void listKey(int key) {
        if (key == '1' || key == -6) {
            mark();
        } else if (key == '3' || key == -7) {
            // The menu offered depends on the view: folder commands, or extract for an archive's
            // entries.
            menuPanel = currentList == null ? MAIN_MENU : ARCHIVE_MENU;
            menuCursor = 0;
        } else if (key == '0') {
            showRoots();
        } else {
            int action = action(key);
            if (action == UP || action == DOWN) {
                move(action == UP ? -1 : 1);
            } else if (action == FIRE) {
                open();
            }
        }
    }

    /** The joystick's game action, with 2 and 8 moving and 5 firing. */
    int action(int key) {
        // The digit keys are checked before getGameAction, so they work even where the device maps
        // them differently.
        return key == '2' ? UP : key == '8' ? DOWN : key == '5' ? FIRE : getGameAction(key);
    }

    void move(int step) {
        int index = cursor() + step;
        // Moves that would leave the list are ignored, so the cursor stops at "[..]" or the first
        // root and at the last entry.
        if (index < 0 || index > AppState.entryCount) {
            return;
        }
        AppState.cursorIndex += step;
        // Scrolls the window instead of moving past its edge. For example, with visibleRows 5 and
        // cursorIndex 4, a step of +1 gives 5, which is clamped back to 4 while firstVisible goes
        // up by one.
        if (AppState.cursorIndex < 0) {
            AppState.cursorIndex = 0;
            AppState.firstVisible--;
        } else if (AppState.cursorIndex >= AppState.visibleRows) {
            AppState.cursorIndex = AppState.visibleRows - 1;
            AppState.firstVisible++;
        }
    }

    void mark() {
        int index = cursor();
        if (!isEntry(index)) {
            return;
        }
        int[][] marks = AppState.markedItems;
        int row = markOf(index);
        if (row >= 0) {
            // To remove a mark, the last row fills the freed slot. The vacated slot then gets a
            // fresh array, so that the next mark written there does not change the moved row,
            // which the two slots would otherwise share.
            marks[row] = marks[--AppState.markedCount];
            marks[AppState.markedCount] = new int[2];
            AppState.markMode = AppState.markedCount > 0;
        } else if (AppState.markedCount < marks.length) {
            marks[AppState.markedCount][0] = AppState.firstVisible;
            marks[AppState.markedCount++][1] = AppState.cursorIndex;
            AppState.markMode = true;
        }
    }

    void open() {
        int index = cursor();
        if (index > AppState.entryCount) {
            return;
        }
        String name = AppState.entries[index];
        String path = AppState.currentPath;
        try {
            if (currentList != null) {
                // In an archive view currentPath is still the folder holding the archive, so
                // "[..]" simply reopens that folder.
                if (isParent(index)) {
                    openFolder(path);
                } else if (isZip(currentDir)) {
                    // Only ZIP or JAR entries can be opened; they are shown as UTF-8 text in an
                    // Alert, and tar entries do nothing.
                    show(name, new String(TaggedArchive.readTaggedEntry(archiveData, name), "UTF-8"));
                }
            } else if (isParent(index)) {
                // Cuts the last folder name. For example, "E:/Music/" searches for '/' from index
                // 7, finds it at 2 and gives "E:/". From "E:/", the search from index 1 finds
                // nothing, which gives "" and so the roots.
                path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
                if (path.length() == 0) {
                    showRoots();
                } else {
                    openFolder(path);
                }
            } else if (name.endsWith("/")) {
                openFolder(path + name);
            } else {
                openFile(path + name);
            }
        } catch (Exception e) {
            fail();
        }
    }

    static boolean isZip(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".zip") || lower.endsWith(".jar");
    }

    /**
     * Dispatches on the file's suffix, ignoring case. Any file type not handled here does nothing.
     */
    void openFile(String path) throws Exception {
        String lower = path.toLowerCase();
        if (lower.endsWith(".csc")) {
            applyScheme(path);
            return;
        }
        byte[] data = FileIo.readFile(path);
        String[] names;
        if (isZip(path)) {
            names = TaggedArchive.readTaggedNames(data);
        } else if (lower.endsWith(".tgz") || lower.endsWith(".tar.gz")) {
            names = FileArchive.readEntryNames(data = Compression.decompress(data));
        } else if (lower.endsWith(".gz")) {
            // A plain .gz file is decompressed next to itself, named without its last three
            // characters, and the folder is listed again to show it.
            report(FileIo.saveFile(Compression.decompress(data), path.substring(0, path.length() - 3)));
            reload();
            return;
        } else if (lower.endsWith(".tar")) {
            names = FileArchive.readEntryNames(data);
        } else {
            return;
        }
        if (names == null) {
            fail();
            return;
        }
        archiveData = data;
        currentDir = path;
        // "[..]" is put before the entry names. For example, 3 names give 4 rows and an entryCount
        // of 3.
        AppState.entries = new String[names.length + 1];
        AppState.entries[0] = "[..]";
        System.arraycopy(names, 0, AppState.entries, 1, names.length);
        AppState.entryCount = names.length;
        showList(names);
    }

    void applyScheme(String path) throws Exception {
        int[] scheme;
        try {
            scheme = FileIo.readIntArray(path);
        } catch (Exception e) {
            scheme = null;
        }
        // A scheme that cannot be read, or that AppLoader does not accept, shows the error alert
        // from texts 33 and 45 and changes nothing.
        if (scheme == null || !AppLoader.schemeValid) {
            show(AppState.texts[33], AppState.texts[45]);
            return;
        }
        AppLoader.applyColors(scheme);
        SettingsStore.saveColorScheme(scheme);
        // 3 selects the scheme saved just above; the settings menu sets only 1 or 2.
        AppState.colorScheme = 3;
        SettingsStore.saveSettings();
        show(AppState.texts[0], AppState.texts[44]);
    }

    void menuKey(int key) {
        int count = menuPanel.length;
        // The same key that opened the menu closes it without choosing.
        if (key == '3' || key == -7) {
            menuPanel = null;
            return;
        }
        int action = action(key);
        if (action == UP) {
            // Adding count first keeps the value non-negative. For example, with 14 items, moving
            // up from 0 gives 13.
            menuCursor = (menuCursor + count - 1) % count;
        } else if (action == DOWN) {
            menuCursor = (menuCursor + 1) % count;
        } else if (action == FIRE) {
            int item = menuPanel[menuCursor];
            // Cleared before choose, so that item 11 can open the settings menu in its place.
            menuPanel = null;
            try {
                choose(item);
            } catch (Exception e) {
                fail();
            }
        }
    }

    void choose(int item) throws Exception {
        // The targets are captured now, before any reload replaces the list.
        String[] names = targets();
        String path = AppState.currentPath;
        boolean done = true;
        if (item == 4 || item == 5) {
            ask(item, "");
        } else if (item == 6 || item == 39 || item == 40 || item == 42) {
            String name = names.length > 0 ? names[0] : "";
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            // A pack name drops everything from the first dot after index 0. For example,
            // "photo.old.jpg" becomes "photo", while ".cfg" has no later dot and is kept whole. A
            // rename keeps the full name.
            int end = name.indexOf('.', 1);
            ask(item, item == 6 || end < 0 ? name : name.substring(0, end));
        } else if (item == 7) {
            for (int i = 0; i < names.length; i++) {
                // &= keeps going after a failure, so every target is tried and any one failure
                // makes the final report show the error alert.
                done &= FileIo.deleteFile(path + names[i]);
            }
            reload();
        } else if (item == 8) {
            clipboard = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                clipboard[i] = path + names[i];
            }
        } else if (item == 9 && clipboard != null) {
            for (int i = 0; i < clipboard.length; i++) {
                String source = clipboard[i];
                done &= FileIo.copyFile(source, path + source.substring(source.lastIndexOf('/') + 1));
            }
            reload();
        } else if (item == 10 && names.length > 0) {
            properties(path + names[0]);
        } else if (item == 41 || item == 80) {
            startJob(item, null);
        } else if (item == 11) {
            menuPanel = SETTINGS_MENU;
            menuCursor = 0;
        } else if (item == 18) {
            show(AppState.texts[18], AppLoader.getAboutText());
        } else if (item == 19) {
            CenturionMidlet.instance.destroyApp(true);
        } else if (item == 16 || item == 17 || item >= 20 && item <= 25) {
            if (item <= 17) {
                AppState.colorScheme = item - 15;
            } else if (item <= 21) {
                AppState.language = item - 19;
            } else if (item <= 23) {
                AppState.fontSize = item - 21;
            } else {
                AppState.showPrompt = item == 24;
            }
            applySettings();
        }
        // Branches that never touch done leave it true, so only delete and paste can show an error
        // here.
        report(done);
    }

    /** Reloads what the settings choose, keeping the folder on screen, and saves them. */
    void applySettings() throws Exception {
        // currentPath is kept and put back after the loaders run, so the same folder stays on
        // screen. lineHeight is then taken from the newly loaded font size.
        String path = AppState.currentPath;
        AppLoader.loadColorSchemes();
        AppLoader.loadFonts();
        lineHeight = fontBlack.height;
        AppLoader.loadResources();
        AppState.currentPath = path;
        SettingsStore.saveSettings();
    }

    void properties(String path) {
        String[] t = AppState.texts;
        String text;
        // A path whose only '/' is its last character, such as "E:/", is a root and gets total and
        // free space. "E:/Music/" has its first '/' at 2, not 8, so it counts as a folder.
        if (path.indexOf('/') == path.length() - 1) {
            text = t[30] + ": " + FileIo.getTotalSize(path) + " " + t[32] + "\n" + t[31] + ": "
                + FileIo.getAvailableSize(path) + " " + t[32];
        } else {
            int size = path.endsWith("/") ? FileIo.getDirectorySize(path, true) : FileIo.getFileSize(path);
            text = t[26] + ": " + size + " " + t[32] + "\n" + t[27] + ": "
                + (FileIo.isWritable(path) ? t[28] : t[29]);
        }
        show(t[10], text);
    }

    void ask(int item, String name) {
        pending = item;
        // Prefilled with name and limited to 256 characters. The TextBox replaces the canvas until
        // commandAction brings the canvas back.
        input = new TextBox(AppState.texts[36], name, 256, TextField.ANY);
        input.addCommand(ok);
        input.addCommand(cancel);
        input.setCommandListener(this);
        CenturionMidlet.display.setCurrent(input);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Either command brings the canvas back, but only OK acts on the typed name.
        CenturionMidlet.display.setCurrent(this);
        if (command != ok) {
            return;
        }
        String name = input.getString();
        String path = AppState.currentPath + name;
        try {
            if (pending == 4) {
                report(FileIo.createDirectory(path + "/"));
            } else if (pending == 5) {
                report(FileIo.createFile(path));
            } else if (pending == 6) {
                // targets() still sees the same list, because nothing reloads it while the TextBox
                // is up.
                report(FileIo.renameFile(AppState.currentPath + targets()[0], name));
            } else {
                // Pack names go to the job thread, which does its own reload, so the code returns
                // here.
                startJob(pending, name);
                return;
            }
            reload();
        } catch (Exception e) {
            fail();
        }
    }

    /** Packs (39 ZIP, 40 TAR, 41 GZ, 42 TGZ) or extracts (80) off the key thread. */
    void startJob(int item, String name) {
        pending = item;
        typedName = name;
        // With state 1, keyPressed treats any key as cancel while the job runs. Running in a new
        // thread leaves the key and paint thread free for the progress window.
        AppState.state = 1;
        AppState.cancelled = false;
        AppState.listCount = 0;
        new Thread(this).start();
    }

    public void run() {
        boolean done;
        try {
            // The reload runs only when no archive list is on screen after the job.
            // OutOfMemoryError is caught on its own because it is not an Exception.
            done = job() && (currentList != null || reload());
        } catch (Exception e) {
            done = false;
        } catch (OutOfMemoryError e) {
            done = false;
        }
        AppState.resetProgress();
        // texts[35] is shown when the job set listCount to 1 or an extraction was cancelled,
        // texts[34] on success, and the error alert otherwise.
        if (AppState.listCount == 1 || pending == 80 && AppState.cancelled) {
            show(AppState.texts[0], AppState.texts[35]);
        } else if (done) {
            show(AppState.texts[0], AppState.texts[34]);
        } else {
            fail();
        }
        // Reset last, so a key pressed before now still counts as cancel rather than as list
        // input.
        AppState.state = 0;
    }

    boolean job() throws Exception {
        String path = AppState.currentPath;
        String[] names = targets();
        if (pending == 80) {
            // A null selection extracts all entries.
            String[] selected = AppState.markMode ? names : null;
            // currentList and currentDir are read before openFolder, because showList clears
            // currentList.
            int count = currentList.length;
            boolean zip = isZip(currentDir);
            String archive = currentDir.substring(path.length());
            // Back in the folder with the cursor on the archive, which the progress title names.
            openFolder(path);
            while (cursor() < AppState.entryCount && !AppState.entries[cursor()].equals(archive)) {
                move(1);
            }
            if (zip) {
                return TaggedArchive.extractTaggedEntries(archiveData, count, selected, path);
            }
            return FileArchive.extractFiles(archiveData, count, selected, path);
        }
        // GZ packs only the first target, into the same folder with ".gz" added.
        if (pending == 41) {
            return FileIo.saveFile(Compression.compress(FileIo.readFile(path + names[0])),
                path + names[0] + ".gz");
        }
        String[] files = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = path + names[i];
        }
        // ZIP uses level 9. TAR and TGZ both build a tar named after the typed name, and TGZ then
        // compresses those bytes.
        byte[] data = pending == 39 ? TaggedArchive.packFilesWithLevel(files, names, 9)
            : FileArchive.packFiles(files, names, typedName);
        if (pending == 42 && data != null) {
            data = Compression.compress(data);
        }
        return data != null && FileIo.saveFile(data,
            path + typedName + (pending == 39 ? ".zip" : pending == 40 ? ".tar" : ".tgz"));
    }

    void report(boolean done) {
        if (!done) {
            fail();
        }
    }

    void fail() {
        // texts 33 and 46 are the title and message of every error alert.
        show(AppState.texts[33], AppState.texts[46]);
    }

    void show(String title, String text) {
        Alert alert = new Alert(title, text, null, null);
        // FOREVER keeps the alert up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        // Queued behind any screen change already asked for; the display returns here afterwards.
        CenturionMidlet.display.setCurrent(alert);
    }

    protected void paint(Graphics g) {
        int w = screenWidth;
        int h = screenHeight;
        int row = lineHeight + 2;
        if (prompt != null) {
            fill(g, 0, 0, 0, w, h);
            g.drawImage(prompt, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        String[] t = AppState.texts;
        fill(g, 0, 0, 0, w, h);
        // Header of two text lines plus margins. The bottom bar holds the soft key labels, and the
        // right one changes to texts[3] while a menu is open.
        int top = lineHeight * 2 + 10;
        fill(g, 1, 0, 0, w, top - 4);
        fill(g, 1, 0, h - row - 2, w, row + 2);
        g.drawImage(AppState.icons[0], 2, 2, Graphics.TOP | Graphics.LEFT);
        fontWhite.drawString(g, t[0] + (AppState.markMode ? " [" + AppState.markedCount + "]" : ""),
            lineHeight + 4, 2);
        // Shows the archive's path, the folder path, or texts[43] at the roots.
        String title = currentList != null ? currentDir : AppState.currentPath;
        fontWhite.drawString(g, title.length() == 0 ? t[43] : title, 2, lineHeight + 4);
        fontWhite.drawString(g, t[2], 2, h - row);
        String right = t[menuPanel == null ? 1 : 3];
        fontWhite.drawString(g, right, w - 2 - fontWhite.stringWidth(right), h - row);
        for (int i = 0; i < AppState.visibleRows && AppState.firstVisible + i <= AppState.entryCount; i++) {
            int index = AppState.firstVisible + i;
            String name = AppState.entries[index];
            if (name == null) {
                // a job's thread is filling the list anew; the next paint shows it
                break;
            }
            int y = top + i * row;
            boolean marked = isMarked(index);
            if (i == AppState.cursorIndex || marked) {
                fill(g, i == AppState.cursorIndex ? 2 : 3, 0, y, w - 5, row);
            }
            // Icon 10 marks a root, 11 "[..]", 12 a folder (name ends in "/") and 13 a file.
            int icon = AppState.currentPath.length() == 0 ? 10 : isParent(index) ? 11
                : name.endsWith("/") ? 12 : 13;
            g.drawImage(AppState.icons[icon], 2, y + 1, Graphics.TOP | Graphics.LEFT);
            (marked ? fontRed : i == AppState.cursorIndex ? fontWhite : fontBlack)
                .drawString(g, name, lineHeight + 4, y + 1);
        }
        int listHeight = AppState.visibleRows * row;
        // Skipped for an empty list, where entryCount + 1 would be 0. With 20 entries and 5 rows,
        // the thumb is a quarter of the list height and starts at firstVisible / 20 of it.
        if (AppState.entryCount >= 0) {
            fill(g, 9, w - 4, top + listHeight * AppState.firstVisible / (AppState.entryCount + 1), 4,
                listHeight * Math.min(AppState.visibleRows, AppState.entryCount + 1) / (AppState.entryCount + 1));
        }
        if (menuPanel != null) {
            // Rows fit the space below the header, less the menu title row. first scrolls so the
            // cursor sits on the last shown row; for example, 6 rows with the cursor on 9 start at
            // item 4.
            int rows = Math.min(menuPanel.length, (h - top - row) / row - 1);
            int first = Math.max(0, menuCursor - rows + 1);
            window(g, 8, top, w - 16, (rows + 1) * row + 4, t[1]);
            for (int i = 0; i < rows; i++) {
                int y = top + (i + 1) * row + 2;
                if (first + i == menuCursor) {
                    fill(g, 5, 10, y, w - 20, row);
                }
                (first + i == menuCursor ? fontWhite : fontBlack).drawString(g, t[menuPanel[first + i]], 12, y + 1);
            }
        }
        if (AppState.progressTitle != null) {
            int y = h / 2 - row * 2;
            window(g, 4, y, w - 8, row * 4, AppState.progressTitle);
            fontBlack.drawString(g, AppState.progressItem, 8, y + row + 2);
            fill(g, 8, 8, y + row * 2 + 4, w - 16, lineHeight);
            // The bar's filled width is progressDone / progressTotal of the full bar width.
            fill(g, 7, 8, y + row * 2 + 4, (w - 16) * AppState.progressDone / AppState.progressTotal, lineHeight);
        }
    }

    /** A framed window with a title line. */
    static void window(Graphics g, int x, int y, int width, int height, String title) {
        fill(g, 4, x, y, width, height);
        fill(g, 1, x, y, width, lineHeight + 2);
        int[] frame = AppState.colors[6];
        g.setColor(frame[0], frame[1], frame[2]);
        g.drawRect(x, y, width - 1, height - 1);
        // The clip cuts a title too long for the window. It is reset to the whole screen
        // afterwards so later drawing is not clipped.
        g.setClip(x, y, width, height);
        fontWhite.drawString(g, title, x + 4, y + 1);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    static void fill(Graphics g, int color, int x, int y, int width, int height) {
        // color is a row index into AppState.colors, which holds red, green and blue.
        int[] rgb = AppState.colors[color];
        g.setColor(rgb[0], rgb[1], rgb[2]);
        g.fillRect(x, y, width, height);
    }
}
