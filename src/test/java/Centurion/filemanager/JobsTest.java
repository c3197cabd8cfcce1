/*
 * The MIDlet is started once for the whole class, in MicroEmulator's Headless host, on a temporary
 * folder that holds two roots, c and e. Each test passes body names to run(), which calls them in
 * order; the word "restart" starts the MIDlet again in the same host, so a body before it can
 * change state and a body after it can check that the state was kept. A body is found by name
 * through the running MIDlet's class loader and invoked by reflection. All tests share one folder
 * and one host.
 */
package Centurion.filemanager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host on a fresh file-system folder, then runs each
 * job's body in the MIDlet's class loader, so that it drives the running program (see JobsBody).
 */
public class JobsTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        // A new temporary folder for each run of the class; its sub-folders c and e become the
        // roots.
        File root = Files.createTempDirectory("fs").toFile();
        new File(root, "c").mkdir();
        new File(root, "e").mkdir();
        // Set before the host starts, so the program's file connections and JobsBody.ROOT resolve
        // to the same folder.
        System.setProperty("fs.root", root.getPath());
        Headless.main(new String[] {"Centurion.CenturionMidlet"});
    }

    /** Runs the bodies in turn; "restart" starts the MIDlet again in the same host. */
    static void run(String... bodies) throws Throwable {
        for (String body : bodies) {
            if (body.equals("restart")) {
                ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
                continue;
            }
            try {
                // Loaded by name instead of referenced directly, so JobsBody runs in the MIDlet's
                // loader; getMethod finds the public no-argument static body, and invoke(null)
                // calls it.
                MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
                    .loadClass("Centurion.filemanager.JobsBody").getMethod(body).invoke(null);
            } catch (InvocationTargetException e) {
                // Rethrows the body's own error, so JUnit reports the failed check and not the
                // reflection wrapper.
                throw e.getCause();
            }
        }
    }

    @Test
    public void startShowsPromptThenRoots() throws Throwable {
        run("exitAtRoots", "restart", "started", "startShowsRoots");
    }

    @Test
    public void browseFolders() throws Throwable {
        run("browseFolders");
    }

    @Test
    public void markEntries() throws Throwable {
        run("markEntries");
    }

    @Test
    public void newRenameDeleteFolder() throws Throwable {
        run("newRenameDeleteFolder");
    }

    @Test
    public void copyAndPaste() throws Throwable {
        run("copyAndPaste");
    }

    @Test
    public void fileProperties() throws Throwable {
        run("fileProperties");
    }

    @Test
    public void zipPackListExtract() throws Throwable {
        run("zipPackListExtract");
    }

    @Test
    public void tarPackListExtractMarked() throws Throwable {
        run("tarPackListExtractMarked");
    }

    @Test
    public void gzRoundTripAndTgz() throws Throwable {
        run("gzRoundTripAndTgz");
    }

    @Test
    public void cancelPacking() throws Throwable {
        run("cancelPacking");
    }

    @Test
    public void archiveErrors() throws Throwable {
        run("archiveErrors");
    }

    @Test
    public void settingsSurviveRestart() throws Throwable {
        run("changeSettings", "exit", "restart", "started", "settingsKept");
    }

    @Test
    public void ownColourScheme() throws Throwable {
        run("applyColourScheme", "exit", "restart", "started", "colourSchemeKept");
    }

    @Test
    public void aboutInEachLanguage() throws Throwable {
        run("aboutInEachLanguage");
    }

    @Test
    public void exitReopensFolder() throws Throwable {
        // Reopens the folder after one restart, deletes it, then expects the roots after the next
        // restart.
        run("exitInFolder", "restart", "started", "folderReopened", "exit", "restart", "started", "rootsWhenFolderGone");
    }
}
