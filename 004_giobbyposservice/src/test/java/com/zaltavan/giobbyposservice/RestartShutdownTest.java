/*
 * Two tests run the service as a child process through ServiceRun. One sends RESTART over the
 * websocket, then expects exit code 0 and a launcher script, found on PATH in the run directory,
 * to have run there. The other calls the installer's ShutdownService from this JVM against a
 * running service.
 */
package com.zaltavan.giobbyposservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import com.melvavia.PosServiceDaemon;
import com.zaltavan.install.actions.ShutdownService;

/** RESTART (handing over to PosServiceDaemon.jar) and the installer's ShutdownService. */
public class RestartShutdownTest {

   @Test
   public void restartExitsAndTheDaemonStartsTheLauncherInTheRunDirectory() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         // Copies whatever PosServiceDaemon was loaded from into the run directory, under the jar
         // name the service hands over to.
         Files.copy(Paths.get(PosServiceDaemon.class.getProtectionDomain().getCodeSource().getLocation().toURI()), run.dir.resolve("PosServiceDaemon.jar"));
         // The script's touch writes the marker into its working directory, so its appearance in
         // run.dir shows the launcher ran there.
         Path launcher = Files.write(run.dir.resolve("pos-service.exe"), "#!/bin/sh\ntouch launched\n".getBytes());
         assertTrue(launcher.toFile().setExecutable(true));
         // The run directory goes first on PATH, so a lookup of pos-service.exe finds this script
         // before any other.
         run.environment.put("PATH", run.dir + File.pathSeparator + System.getenv("PATH"));
         run.start().connect().send("{\"command\":\"RESTART\"}");
         assertEquals(0, run.waitForExit(20));
         Path launched = run.dir.resolve("launched");
         // Polls for up to 150 × 100 ms = 15 s, since the launcher can start after the service has
         // already exited.
         for (int i = 0; i < 150 && !Files.exists(launched); i++) {
            Thread.sleep(100);
         }
         assertTrue(Files.exists(launched));
      }
   }

   @Test
   public void theInstallerActionShutsTheServiceDown() throws Exception {
      // ShutdownService runs in this JVM, so it gets here the same trust store and password that
      // ServiceRun.launch gives the child.
      System.setProperty("javax.net.ssl.trustStore", ServiceRun.VENDOR_DIR.resolve("truststore.jks").toString());
      System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         new ShutdownService().executeAction(null, null);
         assertEquals(0, run.waitForExit(20));
         // with no service running the action does nothing
         new ShutdownService().executeAction(null, null);
      }
   }
}
