package Centurion.filemanager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host on a fresh file-system folder, then runs each
 * job's body in the MIDlet's class loader, so that it drives the running program (see JobsBody).
 */
public class JobsTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        File root = Files.createTempDirectory("fs").toFile();
        new File(root, "c").mkdir();
        new File(root, "e").mkdir();
        System.setProperty("fs.root", root.getPath());
        Headless.main(new String[] {"Centurion.CenturionMidlet"});
    }

    static void run(String job) throws Throwable {
        try {
            MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
                .loadClass("Centurion.filemanager.JobsBody").getMethod(job).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void startShowsRoots() throws Throwable {
        run("startShowsRoots");
    }

    @Test
    public void browseFolders() throws Throwable {
        run("browseFolders");
    }
}
