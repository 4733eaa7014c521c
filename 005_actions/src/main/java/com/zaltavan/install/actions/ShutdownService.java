/*
 * Acts as an installer panel action that opens a websocket connection through
 * WebsocketClientEndpoint and, only if connecting succeeds, sends a JSON SHUTDOWN command.
 */
package com.zaltavan.install.actions;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

public class ShutdownService implements PanelAction {

    @Override
    public void executeAction(InstallData idata, AbstractUIHandler handler) {
        WebsocketClientEndpoint websocketClientEndPoint = new WebsocketClientEndpoint();
        // When connect() returns false, nothing is sent and the action ends without error.
        if (websocketClientEndPoint.connect()) {
            String message = "{\"command\": \"SHUTDOWN\"}";
            websocketClientEndPoint.sendMessage(message);
        }
    }

    /**
     * Ignores the panel action configuration.
     */
    @Override
    public void initialize(PanelActionConfiguration panelActionConfiguration) {
    }

}
