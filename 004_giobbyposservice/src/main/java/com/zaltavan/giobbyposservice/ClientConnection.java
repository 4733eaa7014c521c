/*
 * Holds the one current WebSocket session for the whole process and pushes PosMessage replies to
 * it as JSON, built by Gson with a custom type adapter. A new session replaces the previous one.
 * With no session, sendMessage drops the message silently. sendText is asynchronous, so send
 * failures never reach the caller.
 */
package com.zaltavan.giobbyposservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.websocket.Session;

public class ClientConnection {

   private final static ClientConnection INSTANCE = new ClientConnection();
   private final static Gson GSON = new GsonBuilder().registerTypeAdapter(PosMessage.class, new PosMessageTypeAdapter<>()).create();
   private Session session;

   public static ClientConnection getInstance() {
      return INSTANCE;
   }

   public synchronized void session(Session session) {
      this.session = session;
   }

   /** Forgets the session only if it is still the current one: a newer client keeps its replies. */
   public synchronized void sessionClosed(Session session) {
      if (this.session == session) {
         this.session = null;
      }
   }

   public void sendMessage(final PosMessage message) {
      if (session != null) {
         session.getAsyncRemote().sendText(GSON.toJson(message));
      }
   }

   private ClientConnection() {
   }
}
