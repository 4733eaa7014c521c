/*
 * Stand-in for the vendor's server, which can't be had here. It serves, on this machine:
 *  - the certificate service (https, /PosBiz/certificate?ip=...): a keystore holding a key and a
 *    certificate for the given address and for localhost, signed by the stand-in's root CA;
 *  - the published version info (http, /pos/info.json) from a data file.
 * At start it makes (once) in its directory the root CA, rootCA.pem, a trust store holding the
 * root (truststore.jks, password "changeit") and a localhost_keystore for the service's run directory.
 * Certificates are made with the JDK's keytool.
 * Usage: java -jar vendor-stub.jar DIR INFO_JSON [HTTPS_PORT=443] [HTTP_PORT=80]
 */
package stubs.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

   /** The password that the service sets for its keystores. */
   public static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
   private static final String CA_PASSWORD = "stand-in-ca";

   private final File dir;

   public VendorServer(File dir) throws IOException, InterruptedException {
      this.dir = dir;
      dir.mkdirs();
      if (!new File(dir, "ca.p12").exists()) {
         keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=POS Vendor Stand-in Root CA", "-ext", "bc:c", "-keystore", "ca.p12", "-storepass", CA_PASSWORD);
         keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-storepass", CA_PASSWORD, "-file", "rootCA.pem");
         keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "rootCA.pem", "-keystore", "truststore.jks", "-storetype", "JKS", "-storepass", "changeit");
         issue("server.p12", "app.posvendor.example", "dns:app.posvendor.example,dns:www.vendor.example");
         issue("localhost_keystore", "localhost", "dns:localhost,ip:127.0.0.1");
      }
   }

   /** Makes a keystore file in dir for cn, its certificate naming san and signed by the root CA. */
   synchronized File issue(String file, String cn, String san) throws IOException, InterruptedException {
      new File(dir, file).delete();
      keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "825", "-dname", "CN=" + cn, "-keystore", file, "-storepass", KEYSTORE_PASSWORD);
      keytool("-certreq", "-alias", "server", "-keystore", file, "-storepass", KEYSTORE_PASSWORD, "-file", file + ".csr");
      keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", CA_PASSWORD, "-infile", file + ".csr", "-outfile", file + ".crt", "-rfc", "-validity", "825", "-ext", "san=" + san);
      keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "rootCA.pem", "-keystore", file, "-storepass", KEYSTORE_PASSWORD);
      keytool("-importcert", "-noprompt", "-alias", "server", "-file", file + ".crt", "-keystore", file, "-storepass", KEYSTORE_PASSWORD);
      // the key entry keeps the whole chain; the root is not left as an entry of its own
      keytool("-delete", "-alias", "ca", "-keystore", file, "-storepass", KEYSTORE_PASSWORD);
      new File(dir, file + ".csr").delete();
      new File(dir, file + ".crt").delete();
      return new File(dir, file);
   }

   private void keytool(String... args) throws IOException, InterruptedException {
      List<String> command = new ArrayList<>();
      command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
      command.addAll(Arrays.asList(args));
      Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
      byte[] output = readAll(process.getInputStream());
      if (process.waitFor() != 0) {
         throw new IOException("keytool " + args[0] + " failed: " + new String(output));
      }
   }

   public void start(File infoJson, int httpsPort, int httpPort) throws Exception {
      HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "server.p12"))));
      https.createContext("/PosBiz/certificate", exchange -> {
         String query = exchange.getRequestURI().getQuery();
         String ip = query != null && query.startsWith("ip=") ? query.substring(3) : "";
         try {
            File keystore = issue("issued-" + ip.replaceAll("[^0-9A-Za-z.:-]", "_"), "localhost", "ip:" + ip + ",dns:localhost");
            reply(exchange, 200, Files.readAllBytes(keystore.toPath()));
         } catch (IOException | InterruptedException | RuntimeException e) {
            reply(exchange, 400, String.valueOf(e.getMessage()).getBytes());
         }
      });
      https.start();

      HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
      http.createContext("/pos/info.json", exchange -> reply(exchange, 200, Files.readAllBytes(infoJson.toPath())));
      http.start();
      System.out.println("vendor stand-in: https on " + httpsPort + ", http on " + httpPort + ", files in " + dir);
   }

   private static SSLContext sslContext(File keystoreFile) throws Exception {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (FileInputStream in = new FileInputStream(keystoreFile)) {
         keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
      }
      KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagerFactory.getKeyManagers(), null, null);
      return context;
   }

   private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   private static byte[] readAll(java.io.InputStream in) throws IOException {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1;) {
         out.write(buffer, 0, n);
      }
      return out.toByteArray();
   }

   public static void main(String[] args) throws Exception {
      VendorServer server = new VendorServer(new File(args[0]));
      server.start(new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 443, args.length > 3 ? Integer.parseInt(args[3]) : 80);
   }
}
