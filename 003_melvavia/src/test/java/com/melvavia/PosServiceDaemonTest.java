/*
 * Runs PosServiceDaemon as a separate JVM with a temporary folder as its working directory. It
 * checks that the daemon exits with status 0 no sooner than five seconds after it was started, and
 * that it has run the pos-service.exe it found on PATH.
 */
package com.melvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PosServiceDaemonTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsTheLauncherFromPathAfterFiveSeconds() throws Exception {
        File dir = tmp.getRoot();
        File launcher = new File(dir, "pos-service.exe");
        // The launcher is a shell script that touches a file named launched, which the loop below
        // waits for in dir.
        Files.write(launcher.toPath(), "#!/bin/sh\ntouch launched\n".getBytes());
        assertTrue(launcher.setExecutable(true));
        ProcessBuilder daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("target/classes").getAbsolutePath(), PosServiceDaemon.class.getName()).directory(dir);
        // Putting dir first on PATH makes the daemon's PATH lookup find this launcher before any
        // other of the same name.
        daemon.environment().put("PATH", dir + File.pathSeparator + System.getenv("PATH"));
        long start = System.currentTimeMillis();
        assertEquals(0, daemon.start().waitFor());
        assertTrue(System.currentTimeMillis() - start >= 5000);
        File launched = new File(dir, "launched");
        // The launcher can still be running when the daemon exits, so this waits up to 50 × 100 ms
        // = 5 s for its mark.
        for (int i = 0; i < 50 && !launched.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(launched.exists());
    }
}
