/*
 * Starts the service in a fresh run directory through ServiceRun and checks it from outside. The
 * checks cover the files it writes (ip_file, keystore), its HTTPS pages on 11001 and 11000, and
 * its handling of a websocket command as seen in /logs. They also check that the keystore is
 * reused across restarts. Where X tools are installed, tests on an Xvfb display :77 check the
 * alert a second instance raises and the tray icon's click. Those desktop tests are skipped
 * through Assume when their programs are missing, and each destroys in finally the helper
 * processes it started.
 */
package com.zaltavan.giobbyposservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Assume;
import org.junit.Test;

/** The start, the tray icon and the pages, through the service's own main. */
public class ServiceStartTest {

   @Test
   public void firstStartDownloadsTheKeystoreAndServesThePages() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         // Trimmed so a trailing line break in ip_file does not count as part of the address.
         String ip = run.read("ip_file").trim();
         assertFalse(ip.isEmpty());
         KeyStore keystore = KeyStore.getInstance("PKCS12");
         try (InputStream in = new FileInputStream(run.dir.resolve("keystore").toFile())) {
            keystore.load(in, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
         }
         // The downloaded certificate must list the address from ip_file among its subject
         // alternative names, showing it was issued for this machine's current address.
         X509Certificate certificate = (X509Certificate)keystore.getCertificate("server");
         assertTrue(certificate.getSubjectAlternativeNames().toString().contains(ip));
         assertTrue(certificate.getIssuerX500Principal().getName().contains("Stand-in Root CA"));

         HttpResponse<String> home = ServiceRun.get(11001, "/home");
         assertEquals(200, home.statusCode());
         assertTrue(home.body().contains(ip));
         assertTrue(home.body().contains("1.0.0"));
         // The child runs the java of this JVM's java.home, so its runtime version equals this
         // one.
         assertTrue(home.body().contains(System.getProperty("java.runtime.version")));
         // port 11000 serves with the downloaded keystore, which names localhost too
         assertTrue(ServiceRun.get(11000, "/settings").body().contains("<td>RCHPrintf</td><td>RCHPrinterDriver</td><td>RCHPrintfFiscalPrinter</td>"));
         // No reply is awaited; instead /logs is polled up to 50 times at 200 ms (about 10 s) for
         // the version line. logs starts empty so the loop runs at least once.
         run.connect().send("{\"command\":\"CHECK_VERSION\",\"params\":{\"zaltavanMajorVersion\":\"3\",\"zaltavanMinorVersion\":\"1\"}}");
         String logs = "";
         for (int i = 0; i < 50 && !logs.contains("Current Zaltavan version: 3:1"); i++) {
            Thread.sleep(200);
            logs = ServiceRun.get(11001, "/logs").body();
         }
         assertTrue(logs, logs.contains("Current Zaltavan version: 3:1"));
         HttpResponse<String> certificatePage = ServiceRun.get(11001, "/certificate");
         // The body must equal the rootCA.pem that the ServiceRun constructor copied into the run
         // directory.
         assertEquals("attachment;filename=rootCA.pem", certificatePage.headers().firstValue("Content-Disposition").get());
         assertEquals(run.read("rootCA.pem"), certificatePage.body());
         // lib/index.html, copied from the shipped run/ directory, is served at /index.html.
         assertTrue(ServiceRun.get(11001, "/index.html").body().contains("Static files"));
      }
   }

   @Test
   public void theKeystoreIsDownloadedAgainOnlyWhenTheAddressChanged() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         // Stopping before reading means the keystore is read while no service is running.
         run.stop();
         byte[] first = Files.readAllBytes(run.dir.resolve("keystore"));
         String ip = run.read("ip_file");

         run.start();
         run.stop();
         // A second start with an unchanged address must leave the keystore byte for byte the
         // same.
         assertArrayEquals(first, Files.readAllBytes(run.dir.resolve("keystore")));

         // Writing a different address into ip_file makes the recorded address disagree with the
         // real one, which must trigger a fresh download on the next start.
         Files.write(run.dir.resolve("ip_file"), "192.168.250.250\n".getBytes());
         run.start();
         // The service writes the real address back into ip_file.
         assertEquals(ip, run.read("ip_file"));
         // ISO-8859-1 maps each byte to one char, so the strings differ exactly when the bytes do.
         assertNotEquals(first.length == 0 ? null : new String(first, "ISO-8859-1"), new String(Files.readAllBytes(run.dir.resolve("keystore")), "ISO-8859-1"));
      }
   }

   @Test
   public void aSecondInstanceAlertsThatAnotherIsRunningAndExits() throws Exception {
      Assume.assumeTrue(new File("/usr/bin/Xvfb").exists() && new File("/usr/bin/xdotool").exists());
      Process xvfb = new ProcessBuilder("Xvfb", ":77").start();
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         // DISPLAY is set only after the first start, so only the second instance gets the
         // display.
         run.environment.put("DISPLAY", ":77");
         // The later -Djava.awt.headless=false overrides the true that launch puts first. launch
         // does not wait for the ports, which the first instance holds.
         Process second = run.launch("-Djava.awt.headless=false");
         boolean alertSeen = false;
         // clicks the dialog's OK button (no window manager here to give it the focus) until the
         // second instance has exited
         for (int i = 0; i < 60 && second.isAlive(); i++) {
            // xdotool prints one window id per line; the helper returns "" when nothing matches or
            // xdotool fails.
            String window = xdotool("search", "--name", "Error!");
            if (!window.isEmpty()) {
               alertSeen = true;
               java.util.Properties geometry = new java.util.Properties();
               geometry.load(new java.io.StringReader(xdotool("getwindowgeometry", "--shell", window.split("\\s+")[0])));
               // The click point is the horizontal centre, 28 px above the bottom edge. For
               // example, X=100, WIDTH=300, Y=50, HEIGHT=120 gives (250, 142).
               int x = Integer.parseInt(geometry.getProperty("X")) + Integer.parseInt(geometry.getProperty("WIDTH")) / 2;
               int y = Integer.parseInt(geometry.getProperty("Y")) + Integer.parseInt(geometry.getProperty("HEIGHT")) - 28;
               xdotool("mousemove", String.valueOf(x), String.valueOf(y), "click", "1");
            }
            // Each round waits up to 1 s, so the loop ends about 60 s after the start or once the
            // second instance exits.
            second.waitFor(1, java.util.concurrent.TimeUnit.SECONDS);
         }
         assertTrue("no alert shown: " + run.log(), alertSeen);
         assertFalse(second.isAlive());
         assertEquals(0, second.exitValue());
         // The first instance must still hold its port after the second one has gone.
         assertTrue(ServiceRun.listening(11000));
      } finally {
         xvfb.destroy();
         xvfb.waitFor();
      }
   }

   @Test
   public void aLeftClickOnTheTrayIconOpensTheHomePageInTheDesktopBrowser() throws Exception {
      Assume.assumeTrue(new File("/usr/bin/trayer").exists() && new File("/usr/bin/dbus-daemon").exists() && new File("/usr/libexec/gvfsd-http").exists());
      // a desktop: a tray (trayer), a session bus (for GVfs, which gives the JDK its BROWSE
      // action) and a browser registered for https that writes down what it was asked to open
      Path home = Files.createTempDirectory("desktop");
      Path opened = home.resolve("opened");
      // The fake browser appends its first argument, the URL, to the opened file.
      Path browser = Files.write(home.resolve("browser"), ("#!/bin/sh\necho \"$1\" >> " + opened + "\n").getBytes());
      browser.toFile().setExecutable(true);
      Files.createDirectories(home.resolve(".local/share/applications"));
      // Registered as the https handler and made the default in mimeapps.list. Both files are
      // found through XDG_DATA_HOME and XDG_CONFIG_HOME, set for the service below.
      Files.write(home.resolve(".local/share/applications/browser.desktop"), ("[Desktop Entry]\nType=Application\nName=Browser\nExec=" + browser + " %u\nMimeType=x-scheme-handler/https;\n").getBytes());
      Files.createDirectories(home.resolve(".config"));
      Files.write(home.resolve(".config/mimeapps.list"), "[Default Applications]\nx-scheme-handler/https=browser.desktop\n".getBytes());
      Process xvfb = new ProcessBuilder("Xvfb", ":77", "-screen", "0", "1024x300x24").start();
      // --print-address=1 writes the bus address to stdout; its first line is passed on as
      // DBUS_SESSION_BUS_ADDRESS.
      Process bus = new ProcessBuilder("dbus-daemon", "--session", "--nofork", "--print-address=1").start();
      String busAddress = new java.io.BufferedReader(new java.io.InputStreamReader(bus.getInputStream())).readLine();
      Thread.sleep(1000);
      // The tray spans x 824 to 1024 and y 0 to 32 on the 1024-wide screen. The click at (1012,
      // 16) is 12 px from its right edge, halfway down.
      ProcessBuilder trayBuilder = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--widthtype", "pixel", "--width", "200", "--height", "32");
      trayBuilder.environment().put("DISPLAY", ":77");
      Process tray = trayBuilder.start();
      try (ServiceRun run = new ServiceRun()) {
         run.environment.put("DISPLAY", ":77");
         run.environment.put("HOME", home.toString());
         run.environment.put("XDG_DATA_HOME", home.resolve(".local/share").toString());
         run.environment.put("XDG_CONFIG_HOME", home.resolve(".config").toString());
         run.environment.put("DBUS_SESSION_BUS_ADDRESS", busAddress);
         run.start("-Djava.awt.headless=false");
         // the icon sits at the tray's right end
         for (int i = 0; i < 20 && !Files.exists(opened); i++) {
            Thread.sleep(1000);
            // The click is repeated each second for up to 20 rounds, since the icon may appear
            // only some time after start.
            xdotool("mousemove", "1012", "16", "click", "1");
         }
         assertTrue(run.log(), Files.exists(opened));
         // The first line written is the URL the service asked the desktop to browse.
         assertEquals("https://localhost:11001/home", Files.readAllLines(opened).get(0));
      } finally {
         tray.destroy();
         bus.destroy();
         xvfb.destroy();
         xvfb.waitFor();
      }
   }

   /**
    * Runs xdotool on display :77 with stderr merged into stdout. It returns the trimmed output, or
    * "" on a nonzero exit, so callers treat failure like no match. Output is read fully before
    * waitFor so a full pipe cannot block the child.
    */
   private static String xdotool(String... args) throws Exception {
      String[] command = new String[args.length + 1];
      command[0] = "xdotool";
      System.arraycopy(args, 0, command, 1, args.length);
      ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
      builder.environment().put("DISPLAY", ":77");
      Process process = builder.start();
      String output = new String(process.getInputStream().readAllBytes()).trim();
      process.waitFor();
      return process.exitValue() == 0 ? output : "";
   }
}
