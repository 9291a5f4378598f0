/*
 * Checks that the crash handler installed by the application's onCreate writes an uncaught
 * exception to a new file under Contant.CRASH_DIR, with the thread name and the exception. It then
 * passes the exception on to the handler that was in place before.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridelix.schoolbus.common.Contant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashFolderAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // This recording handler is set before onCreate so the app's handler finds it as the
        // previous default and hands on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        // the app starts with that handler already in place
        RuntimeEnvironment.getApplication().onCreate();
        File dir = new File(Contant.CRASH_DIR);
        // Listing the folder before and after isolates the one file this crash adds from older
        // ones.
        List<String> before = names(dir);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("bus lost");
        }, "crashing");
        crashing.start();
        // join returns only after the handler has run on the crashing thread.
        crashing.join();

        assertEquals(1, handedOn.size());
        assertEquals("bus lost", handedOn.get(0).getMessage());
        List<String> after = names(dir);
        after.removeAll(before);
        assertEquals(1, after.size());
        String written = new String(Files.readAllBytes(new File(dir, after.get(0)).toPath()));
        assertTrue(written, written.contains("thread: crashing"));
        assertTrue(written, written.contains("java.lang.IllegalStateException: bus lost"));
    }

    private static List<String> names(File dir) {
        String[] names = dir.list();
        // list gives null while the folder does not exist yet, read here as empty.
        return new ArrayList<>(names == null ? List.of() : Arrays.asList(names));
    }
}
