/*
 * Serves the /pos-service WebSocket path. Opening a connection makes it the session
 * ClientConnection replies to, and closing it forgets it unless a newer connection has taken over.
 * Each text message is parsed into a command: commands naming a printer run through the shared
 * PrinterHandler, and the others execute themselves. A PosException from parsing or execution is
 * logged and its error message is sent to the current session, which may be a later client than
 * the sender; other exceptions propagate to the WebSocket container.
 */
package com.zaltavan.giobbyposservice;

import com.zaltavan.giobbyposservice.command.Command;
import com.zaltavan.giobbyposservice.command.CommandParser;

import java.io.IOException;

import javax.websocket.CloseReason;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@ServerEndpoint(value = "/pos-service")
public class ClientEndpoint {

   @OnOpen
   public void handleOpenConnection(Session session, EndpointConfig config) {
      ClientConnection.getInstance().session(session);
   }

   @OnClose
   public void handleClosedConnection(Session session, CloseReason reason) {
      ClientConnection.getInstance().sessionClosed(session);
   }

   @OnMessage
   public void handleMessageReceived(String message, Session session) throws IOException, ParserConfigurationException, SAXException, PosException {
      Command command;
      try {
         command = CommandParser.getInstance().parse(message);
      } catch (PosException ex) {
         Log.error(ex.getMessage());
         ClientConnection.getInstance().sendMessage(ex.errorMessage());
         return;
      }
      if (command.printer() != null) {
         PrinterHandler printerHandler = PrinterHandler.getInstance();
         try {
            printerHandler.execute(command);
         } catch (PosException ex) {
            Log.error(ex.getMessage());
            ClientConnection.getInstance().sendMessage(ex.errorMessage());
         }
      } else {
         try {
            command.execute();
         } catch (PosException ex) {
            Log.error(ex.getMessage());
            ClientConnection.getInstance().sendMessage(ex.errorMessage());
         }
      }
   }
}
