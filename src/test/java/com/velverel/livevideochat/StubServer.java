package com.velverel.livevideochat;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Runs the stub backends (stubs/server, Node.js) on loopback, on the port the setting STUB_SERVER_PORT names, for the
 * tests and the start command. Its request log goes to target/stub-server.log.
 */
public final class StubServer implements AutoCloseable {

    private final Process process;

    public StubServer() throws IOException, InterruptedException {
        process = new ProcessBuilder("node", "stubs/server/server.js")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                .start();
        String port = System.getenv().getOrDefault("STUB_SERVER_PORT", "18080");
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        close();
        throw new IOException("stub server did not start; see target/stub-server.log");
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
