package com.velverel.livevideochat;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Runs the stub backends (stubs/server, Node.js) on loopback, on the port the setting STUB_SERVER_PORT names, for the
 * tests and the start command. One server serves the whole run; its request log goes to target/stub-server.log.
 */
public final class StubServer {

    /**
     * Defaults to 18080 when the setting is unset; a non-numeric value throws when the class
     * loads.
     */
    static final int PORT = Integer.parseInt(System.getenv().getOrDefault("STUB_SERVER_PORT", "18080"));

    private static Process process;

    /** Starts the server unless it already answers. */
    public static synchronized void start() throws IOException, InterruptedException {
        // Any listener on the port counts, and then process stays null, so stop() ends nothing.
        if (answers()) {
            return;
        }
        startServing(new ProcessBuilder("node", "stubs/server/server.js"));
    }

    /** Restarts the server on another data folder (STUB_DATA_DIR); stop() ends it. */
    public static synchronized void startWithData(File dataDir) throws IOException, InterruptedException {
        stop();
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js");
        builder.environment().put("STUB_DATA_DIR", dataDir.getAbsolutePath());
        startServing(builder);
    }

    private static void startServing(ProcessBuilder builder) throws IOException, InterruptedException {
        process = builder
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                .start();
        // Keeps the node process from outliving the JVM if stop() is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Up to 100 checks, 100 ms apart: about 10 s.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            throw new IOException("stub server did not start; see target/stub-server.log");
        }
    }

    /** Stops the server this run started, so that the app finds nothing answering. */
    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
