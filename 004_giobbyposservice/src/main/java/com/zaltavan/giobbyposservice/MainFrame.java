/*
 * Creates an invisible 300 by 300 frame whose closing ends the process. Where the platform offers
 * a system tray, it also adds a tray icon built from a classpath image, with a tooltip. A left
 * click on the icon opens the home page on local port 11001, the connector that presents the local
 * keystore, in the default browser. Browser and URI errors on click are ignored. Without tray
 * support, nothing visible is created.
 */
package com.zaltavan.giobbyposservice;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class MainFrame extends JFrame {

   private TrayIcon trayIcon;

   public MainFrame() throws IOException, AWTException {
      init();
   }

   private void init() throws IOException, AWTException {
      setSize(300, 300);
      setVisible(false);
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      if (SystemTray.isSupported()) {
         createTrayIcon();
      }
   }

   private void createTrayIcon() throws IOException, AWTException {
      SystemTray systemTray = SystemTray.getSystemTray();
      trayIcon = new TrayIcon(ImageIO.read(getClass().getResourceAsStream("/logo_zaltavan_mini.png")));
      trayIcon.setImageAutoSize(true);
      systemTray.add(trayIcon);
      trayIcon.setToolTip("Tillora POS Service - Click for more info");
      trayIcon.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Only the primary button opens the page; other buttons are ignored.
            if (e.getButton() == MouseEvent.BUTTON1) {
               Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
               if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                  try {
                     desktop.browse(new URI(new StringBuilder("https://localhost:11001/home").toString()));
                  } catch (IOException | URISyntaxException ex) {
                  }
               }
            }
         }
      });
   }
}
