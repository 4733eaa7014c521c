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
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Assume;
import org.junit.Test;

/** Job 1 (the start) and job 3 (the pages), through the service's own main. */
public class ServiceStartTest {

   @Test
   public void firstStartDownloadsTheKeystoreAndServesThePages() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         String ip = run.read("ip_file").trim();
         assertFalse(ip.isEmpty());
         KeyStore keystore = KeyStore.getInstance("PKCS12");
         try (InputStream in = new FileInputStream(run.dir.resolve("keystore").toFile())) {
            keystore.load(in, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
         }
         X509Certificate certificate = (X509Certificate)keystore.getCertificate("server");
         assertTrue(certificate.getSubjectAlternativeNames().toString().contains(ip));
         assertTrue(certificate.getIssuerX500Principal().getName().contains("Stand-in Root CA"));

         HttpResponse<String> home = ServiceRun.get(11001, "/home");
         assertEquals(200, home.statusCode());
         assertTrue(home.body().contains(ip));
         assertTrue(home.body().contains("1.0.0"));
         assertTrue(home.body().contains(System.getProperty("java.runtime.version")));
         // port 11000 serves with the downloaded keystore, which names localhost too
         assertTrue(ServiceRun.get(11000, "/settings").body().contains("<td>RCHPrintf</td><td>RCHPrinterDriver</td><td>RCHPrintfFiscalPrinter</td>"));
         run.connect().send("{\"command\":\"CHECK_VERSION\",\"params\":{\"zaltavanMajorVersion\":\"3\",\"zaltavanMinorVersion\":\"1\"}}");
         String logs = "";
         for (int i = 0; i < 50 && !logs.contains("Current Zaltavan version: 3:1"); i++) {
            Thread.sleep(200);
            logs = ServiceRun.get(11001, "/logs").body();
         }
         assertTrue(logs, logs.contains("Current Zaltavan version: 3:1"));
         HttpResponse<String> certificatePage = ServiceRun.get(11001, "/certificate");
         assertEquals("attachment;filename=rootCA.pem", certificatePage.headers().firstValue("Content-Disposition").get());
         assertEquals(run.read("rootCA.pem"), certificatePage.body());
         assertTrue(ServiceRun.get(11001, "/index.html").body().contains("Static files"));
      }
   }

   @Test
   public void theKeystoreIsDownloadedAgainOnlyWhenTheAddressChanged() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         run.stop();
         byte[] first = Files.readAllBytes(run.dir.resolve("keystore"));
         String ip = run.read("ip_file");

         run.start();
         run.stop();
         assertArrayEquals(first, Files.readAllBytes(run.dir.resolve("keystore")));

         Files.write(run.dir.resolve("ip_file"), "192.168.250.250\n".getBytes());
         run.start();
         assertEquals(ip, run.read("ip_file"));
         assertNotEquals(first.length == 0 ? null : new String(first, "ISO-8859-1"), new String(Files.readAllBytes(run.dir.resolve("keystore")), "ISO-8859-1"));
      }
   }

   @Test
   public void aSecondInstanceAlertsThatAnotherIsRunningAndExits() throws Exception {
      Assume.assumeTrue(new File("/usr/bin/Xvfb").exists() && new File("/usr/bin/xdotool").exists());
      Process xvfb = new ProcessBuilder("Xvfb", ":77").start();
      try (ServiceRun run = new ServiceRun()) {
         run.start();
         run.environment.put("DISPLAY", ":77");
         Process second = run.launch("-Djava.awt.headless=false");
         boolean alertSeen = false;
         // clicks the dialog's OK button (no window manager here to give it the focus) until the
         // second instance has exited
         for (int i = 0; i < 60 && second.isAlive(); i++) {
            String window = xdotool("search", "--name", "Error!");
            if (!window.isEmpty()) {
               alertSeen = true;
               java.util.Properties geometry = new java.util.Properties();
               geometry.load(new java.io.StringReader(xdotool("getwindowgeometry", "--shell", window.split("\\s+")[0])));
               int x = Integer.parseInt(geometry.getProperty("X")) + Integer.parseInt(geometry.getProperty("WIDTH")) / 2;
               int y = Integer.parseInt(geometry.getProperty("Y")) + Integer.parseInt(geometry.getProperty("HEIGHT")) - 28;
               xdotool("mousemove", String.valueOf(x), String.valueOf(y), "click", "1");
            }
            second.waitFor(1, java.util.concurrent.TimeUnit.SECONDS);
         }
         assertTrue("no alert shown: " + run.log(), alertSeen);
         assertFalse(second.isAlive());
         assertEquals(0, second.exitValue());
         assertTrue(ServiceRun.listening(11000));
      } finally {
         xvfb.destroy();
      }
   }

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
