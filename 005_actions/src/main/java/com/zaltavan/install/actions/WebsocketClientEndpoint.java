package com.zaltavan.install.actions;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * Websocket client for the local POS service.
 */
@ClientEndpoint
public class WebsocketClientEndpoint {

    /**
     * Holds the open session: null before onOpen runs and again after onClose.
     */
    Session userSession = null;

    public boolean connect() {
        //establish websocket connection
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        try {
            // Passing this instance makes the container call its onOpen and onClose callbacks,
            // which keep userSession current.
            container.connectToServer(this, new URI("wss://localhost:11000/pos-service"));
            return true;
        } catch (URISyntaxException | DeploymentException | IOException ex) {
            // Any failure, including a malformed address, is reduced to false and the cause is
            // dropped.
            return false;
        }
    }
    
    /**
     * Callback hook for Connection open events.
     *
     * @param userSession the userSession which is opened.
     */
    @OnOpen
    public void onOpen(Session userSession) {
        this.userSession = userSession;
    }

    /**
     * Callback hook for Connection close events.
     *
     * @param userSession the userSession which is getting closed.
     * @param reason the reason for connection close
     */
    @OnClose
    public void onClose(Session userSession, CloseReason reason) {
        this.userSession = null;
    }

    /**
     * Send a message.
     *
     * @param message the text to send
     */
    public void sendMessage(String message) {
        // Sending is asynchronous, so this returns without waiting for delivery.
        this.userSession.getAsyncRemote().sendText(message);
    }

}
