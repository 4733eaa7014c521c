package com.melvavia;

import java.io.IOException;

public class PosServiceDaemon {

    private static final String SERVICE_NAME = "pos-service";

    private static final int TIME_TO_WAIT_MILLIS = 5000;

    public static void main(String[] args) {
        // An interrupted wait skips the launch, and errors are reported on standard error.
        try {
            // Esperar antes de lanzar el servicio.
            Thread.sleep(TIME_TO_WAIT_MILLIS);

            // The service process runs on its own; main ends without waiting for it.
            Runtime.getRuntime().exec("pos-service.exe");
        } catch (IOException | InterruptedException e) {
            System.err.println("Failed to start " + SERVICE_NAME + ": " + e);
            e.printStackTrace();
        }
    }
}
