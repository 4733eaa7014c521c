package com.zaltavan.giobbyposservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.vendor.VendorServer;

/**
 * Test helper: the vendor stand-in (started once per test JVM on the vendor's ports, its host
 * names pointed at this machine by a hosts file), and the service started as its users start it,
 * in a run directory of its own made from the shipped run/ directory, with a websocket client.
 */
public class ServiceRun implements AutoCloseable {

   public static final Path MODULE = Paths.get("").toAbsolutePath();
   public static final Path VENDOR_DIR = MODULE.resolve("target/vendor");
   public static final Path HOSTS = MODULE.resolve("../stubs/vendor/hosts").normalize();
   /** The version info the vendor stand-in serves: a copy of stubs/vendor/info.json that a test may rewrite. */
   public static final Path INFO_JSON = VENDOR_DIR.resolve("info.json");
   public static final Path PUBLISHED_INFO_JSON = MODULE.resolve("../stubs/vendor/info.json").normalize();
   private static boolean vendorStarted;

   public final Path dir;
   /** Environment variables set for the service process, besides this JVM's own. */
   public final Map<String, String> environment = new HashMap<>();
   private Process process;
   WebSocket webSocket;
   private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

   public static synchronized void startVendor() throws Exception {
      if (!vendorStarted) {
         VendorServer vendor = new VendorServer(VENDOR_DIR.toFile());
         Files.copy(PUBLISHED_INFO_JSON, INFO_JSON, StandardCopyOption.REPLACE_EXISTING);
         vendor.start(INFO_JSON.toFile(), 443, 80);
         vendorStarted = true;
      }
   }

   /** A new run directory holding the shipped run/ files, localhost_keystore and rootCA.pem. */
   public ServiceRun() throws Exception {
      startVendor();
      dir = Files.createTempDirectory("pos-run");
      Files.createDirectories(dir.resolve("lib"));
      for (String file : new String[] { "jpos.xml", "printer.xml", "lib/index.html" }) {
         Files.copy(MODULE.resolve("run").resolve(file), dir.resolve(file));
      }
      Files.copy(VENDOR_DIR.resolve("localhost_keystore"), dir.resolve("localhost_keystore"));
      Files.copy(VENDOR_DIR.resolve("rootCA.pem"), dir.resolve("rootCA.pem"));
   }

   /** Starts the service in dir and waits until it listens on 11000 and 11001. */
   public ServiceRun start(String... jvmArgs) throws Exception {
      process = launch(jvmArgs);
      long end = System.currentTimeMillis() + 60000;
      while (!(listening(11000) && listening(11001))) {
         if (!process.isAlive() || System.currentTimeMillis() > end) {
            throw new IllegalStateException("service did not start: " + log());
         }
         Thread.sleep(200);
      }
      return this;
   }

   /** Starts the service in dir without waiting for it. */
   public Process launch(String... jvmArgs) throws IOException {
      List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Djdk.net.hosts.file=" + HOSTS, "-Djavax.net.ssl.trustStore=" + VENDOR_DIR.resolve("truststore.jks"), "-Djavax.net.ssl.trustStorePassword=changeit"));
      command.addAll(Arrays.asList(jvmArgs));
      command.add(Application.class.getName());
      ProcessBuilder builder = new ProcessBuilder(command);
      builder.environment().putAll(environment);
      return builder.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("service.log").toFile())).start();
   }

   public static boolean listening(int port) {
      try (Socket socket = new Socket("127.0.0.1", port)) {
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   public String log() throws IOException {
      Path log = dir.resolve("service.log");
      return Files.exists(log) ? new String(Files.readAllBytes(log)) : "";
   }

   public String read(String file) throws IOException {
      return new String(Files.readAllBytes(dir.resolve(file)));
   }

   public static SSLContext trustingStandInRoot() throws Exception {
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null, null);
      try (InputStream in = new FileInputStream(VENDOR_DIR.resolve("rootCA.pem").toFile())) {
         trustStore.setCertificateEntry("root", CertificateFactory.getInstance("X.509").generateCertificate(in));
      }
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(trustStore);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, trustManagerFactory.getTrustManagers(), null);
      return context;
   }

   /** GET https://localhost:port/path, trusting the stand-in's root CA. */
   public static HttpResponse<String> get(int port, String path) throws Exception {
      HttpClient client = HttpClient.newBuilder().sslContext(trustingStandInRoot()).build();
      return client.send(HttpRequest.newBuilder(URI.create("https://localhost:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
   }

   /** Opens the websocket wss://localhost:11000/pos-service; replies are queued. */
   public ServiceRun connect() throws Exception {
      HttpClient client = HttpClient.newBuilder().sslContext(trustingStandInRoot()).build();
      webSocket = client.newWebSocketBuilder().buildAsync(URI.create("wss://localhost:11000/pos-service"), new WebSocket.Listener() {
         private final StringBuilder text = new StringBuilder();

         @Override
         public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
               replies.add(text.toString());
               text.setLength(0);
            }
            webSocket.request(1);
            return null;
         }
      }).get(20, TimeUnit.SECONDS);
      return this;
   }

   public void send(String json) throws Exception {
      webSocket.sendText(json, true).get(20, TimeUnit.SECONDS);
   }

   /** The next reply, or null when none comes within millis. */
   public String reply(long millis) throws InterruptedException {
      return replies.poll(millis, TimeUnit.MILLISECONDS);
   }

   /** Sends a command and returns its first reply (null when none comes within 20 s). */
   public String request(String json) throws Exception {
      send(json);
      return reply(20000);
   }

   /**
    * Sends the commands, then marker, a command whose reply contains markerReply; returns the
    * replies up to that one, which comes last (commands that succeed often send no reply).
    */
   public List<String> repliesThrough(String marker, String markerReply, String... commands) throws Exception {
      for (String command : commands) {
         send(command);
      }
      send(marker);
      List<String> replies = new ArrayList<>();
      for (String reply; (reply = reply(30000)) != null;) {
         replies.add(reply);
         if (reply.contains(markerReply)) {
            return replies;
         }
      }
      throw new AssertionError("no reply to " + marker + " after " + replies + "\n" + log());
   }

   /** Waits for the service process to end; returns its exit code, or -1 if it still runs. */
   public int waitForExit(long seconds) throws InterruptedException {
      return process.waitFor(seconds, TimeUnit.SECONDS) ? process.exitValue() : -1;
   }

   public void stop() throws InterruptedException {
      if (webSocket != null) {
         webSocket.abort();
         webSocket = null;
      }
      if (process != null && process.isAlive()) {
         process.destroy();
         if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
         }
      }
      replies.clear();
   }

   @Override
   public void close() throws InterruptedException {
      stop();
   }
}
