/*
 * Starts the service by finding a private LAN address and making sure a keystore issued for that
 * address is on disk. It then loads the version properties, shows a tray icon and runs an embedded
 * Jetty server until it stops. main fixes this order because the keystore check and the servlets
 * read IP_ADDRESS and the version properties that earlier steps set. The server serves files from
 * ./lib, four servlets and a WebSocket endpoint over HTTPS on two ports, each port with its own
 * keystore. A bind failure at start is taken to mean that another instance already holds the
 * ports.
 */
package com.zaltavan.giobbyposservice;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

public class Application {

   /**
    * Relative to the working directory, this file records the address the current keystore was
    * issued for, so a changed address triggers a new download.
    */
   private final static String IP_FILE = "ip_file";
   private final static String KEYSTORE = "keystore";
   private final static String LOCALHOST_KEYSTORE = "localhost_keystore";
   /**
    * Filled once by loadZaltavanVersion; the getters below return null before that, or when a key
    * is missing.
    */
   private final static Properties VERSION_PROPERTIES = new Properties();
   /**
    * Set by getIpAddress before anything else reads it, and never null afterwards because it
    * starts at the loopback address.
    */
   private static String IP_ADDRESS;

   public static String version() {
      return VERSION_PROPERTIES.getProperty("pos.service.version");
   }

   public static String zaltavanMajorVersion() {
      return VERSION_PROPERTIES.getProperty("zaltavan.major.version");
   }

   public static String zaltavanMinorVersion() {
      return VERSION_PROPERTIES.getProperty("zaltavan.minor.version");
   }

   /**
    * JVM property giving the data model width, such as 64; null on JVMs that do not set it.
    */
   public static String architecture() {
      return System.getProperty("sun.arch.data.model");
   }

   public static String ipAddress() {
      return IP_ADDRESS;
   }

   public static void main(String[] args) throws Exception {
      getIpAddress();
      checkKeystore();
      loadZaltavanVersion();
      createGui();
      startServer();
   }

   private static void checkKeystore() throws FileNotFoundException, IOException {
      File ipFile = new File(IP_FILE);
      if (!ipFile.exists()) {
         createIpFileAndDownloadKeystore();
      } else {
         String ip = loadIpFromFile();
         // the stored address ends with the line separator written by println
         if (!IP_ADDRESS.contentEquals(ip.trim())) {
            ipFile.delete();
            createIpFileAndDownloadKeystore();
         }
      }
   }

   private static String loadIpFromFile() throws IOException {
      return new String(Files.readAllBytes(Paths.get(IP_FILE)));
   }

   /**
    * Writes the new address record, deletes any old keystore, then requests the keystore issued
    * for IP_ADDRESS from the remote certificate service with the address as a query parameter;
    * network and HTTP errors propagate out of main.
    */
   private static void createIpFileAndDownloadKeystore() throws FileNotFoundException, IOException, MalformedURLException {
      try (PrintWriter out = new PrintWriter(IP_FILE)) {
         out.println(IP_ADDRESS);
      }
      File keystoreFile = new File(KEYSTORE);
      if (keystoreFile.exists()) {
         keystoreFile.delete();
      }
      try (ReadableByteChannel in = Channels.newChannel(new URL("https://app.posvendor.example/PosBiz/certificate?ip=" + IP_ADDRESS).openStream()); FileChannel out = new FileOutputStream(KEYSTORE).getChannel()) {
         // With a blocking source, transferFrom copies until end of stream, so Long.MAX_VALUE only
         // means no size limit.
         out.transferFrom(in, 0, Long.MAX_VALUE);
      }
   }

   private static void loadZaltavanVersion() throws IOException {
      VERSION_PROPERTIES.load(Application.class.getResourceAsStream("/version.properties"));
   }

   private static void createGui() {
      // Runs on the Swing event thread and returns at once, so the server starts even if the tray
      // icon cannot be built; such failures are only logged.
      EventQueue.invokeLater(new Runnable() {
         @Override
         public void run() {
            try {
               new MainFrame();
            } catch (IOException | AWTException ex) {
               Log.error(ex.getMessage());
            }
         }
      });
   }

   private static void startServer() throws ServletException, DeploymentException, Exception {
      Server server = new Server();

      HandlerList handlers = createHandlers();
      server.setHandler(handlers);
      // Port 11000 presents the keystore downloaded for the LAN address and port 11001 the local
      // one; both connectors share one handler tree.
      server.addConnector(getSslConnector(server, 11000, KEYSTORE));
      server.addConnector(getSslConnector(server, 11001, LOCALHOST_KEYSTORE));
      // Must run before server.start so the WebSocket endpoint is deployed into the same servlet
      // context as the servlets; the cast relies on createHandlers having put a
      // ServletContextHandler in the list.
      initializeWebsocket((ServletContextHandler)handlers.getChildHandlerByClass(ServletContextHandler.class));

      try {
         server.start();
      } catch (Exception e) {
         // Jetty reports a port in use as an IOException (or several) caused by a BindException
         if (!isBindException(e)) {
            throw e;
         }
         // Shows a modal error dialog and ends the process with status 0.
         alertAnotherInstanceIsRunning();
         System.out.println(e);
      }

      // Blocks the main thread until the server stops.
      server.join();
   }

   private static HandlerList createHandlers() throws ServletException, DeploymentException {
      HandlerList handlers = new HandlerList();
      ServletContextHandler contextHandler = new ServletContextHandler();
      ResourceHandler resourceHandler = new ResourceHandler();

      contextHandler.setContextPath("/");

      addCorsFilter(contextHandler);
      contextHandler.addServlet(SettingsServlet.class, "/settings");
      contextHandler.addServlet(HomeServlet.class, "/home");
      contextHandler.addServlet(LogsServlet.class, "/logs");
      contextHandler.addServlet(CertificateServlet.class, "/certificate");

      resourceHandler.setResourceBase("./lib");

      // HandlerList tries handlers in order and stops at the first that handles the request, so a
      // file under ./lib wins over a servlet at the same path.
      handlers.setHandlers(new Handler[] { resourceHandler, contextHandler });

      return handlers;
   }

   private static void addCorsFilter(ServletContextHandler contextHandler) {
      FilterHolder holder = new FilterHolder(CrossOriginFilter.class);
      // Any origin may call GET, POST and HEAD with the listed request headers.
      holder.setInitParameter("allowedOrigins", "*");
      holder.setInitParameter("Access-Control-Allow-Origin", "*");
      holder.setInitParameter("allowedMethods", "GET,POST,HEAD");
      holder.setInitParameter("allowedHeaders", "X-Requested-With,Content-Type,Accept,Origin");
      holder.setName("cross-origin");
      // Applies to direct requests only, not to forwards or includes.
      contextHandler.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
   }

   /**
    * Builds an HTTPS connector on the given port that terminates TLS with the given key store and
    * speaks HTTP/1.1 inside it. The trust store is always the downloaded keystore, whichever key
    * store the connector presents.
    */
   private static Connector getSslConnector(Server server, int port, String keystore) {
      HttpConfiguration http_config = new HttpConfiguration();
      http_config.setSecureScheme("https");
      http_config.setSecurePort(port);

      SslContextFactory sslContextFactory = new SslContextFactory();
      sslContextFactory.setKeyStorePath(keystore);
      sslContextFactory.setKeyStorePassword("KEYSTORE_PASSWORD_PLACEHOLDER");
      sslContextFactory.setKeyManagerPassword("KEYSTORE_PASSWORD_PLACEHOLDER");

      sslContextFactory.setTrustStorePath(KEYSTORE);
      sslContextFactory.setTrustStorePassword("KEYSTORE_PASSWORD_PLACEHOLDER");

      // These suites are removed from those the TLS engine may negotiate.
      sslContextFactory.setExcludeCipherSuites("SSL_RSA_WITH_DES_CBC_SHA",
                                               "SSL_DHE_RSA_WITH_DES_CBC_SHA",
                                               "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                                               "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
                                               "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
                                               "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
                                               "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA");

      // Copies the base settings and adds SecureRequestCustomizer, which marks requests as secure
      // and exposes TLS session details to servlets.
      HttpConfiguration https_config = new HttpConfiguration(http_config);
      https_config.addCustomizer(new SecureRequestCustomizer());

      // Order matters: the SSL factory decrypts first and hands plain bytes to the HTTP/1.1
      // factory named in its second argument.
      ServerConnector sslConnector = new ServerConnector(server, new ConnectionFactory[] { new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()), new HttpConnectionFactory(https_config) });
      sslConnector.setPort(port);
      return sslConnector;
   }

   private static void initializeWebsocket(ServletContextHandler contextHandler) throws ServletException, DeploymentException {
      ServerContainer wsContainer = WebSocketServerContainerInitializer.configureContext(contextHandler);
      // Registers the annotated endpoint class, which serves the /pos-service path.
      wsContainer.addEndpoint(ClientEndpoint.class);
   }

   private static boolean isBindException(Throwable e) {
      // Walks the cause chain: true if the exception or any cause is a BindException, false once
      // the chain ends in null.
      return e instanceof BindException || (e != null && isBindException(e.getCause()));
   }

   private static void alertAnotherInstanceIsRunning() {
      JOptionPane optionPane = new JOptionPane("Another instance is running!", JOptionPane.ERROR_MESSAGE);
      JDialog dialog = optionPane.createDialog("Error!");
      dialog.setAlwaysOnTop(true);
      dialog.setVisible(true);
      System.exit(0);
   }

   private static void getIpAddress() throws SocketException {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      IP_ADDRESS = "127.0.0.1";
      while (interfaces.hasMoreElements()) {
         NetworkInterface networkInterface = interfaces.nextElement();
         if (networkInterface != null) {
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
               InetAddress address = addresses.nextElement();
               String hostAddr = address.getHostAddress();
               if (hostAddr.indexOf("192.168") == 0 || hostAddr.indexOf("10.") == 0 || hostAddr.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*")) {
                  IP_ADDRESS = hostAddr;
               }
            }
         }
      }
   }
}
