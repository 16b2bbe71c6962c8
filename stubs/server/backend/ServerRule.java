/*
 * Part of the replacement server (see ReplacementServer): a JUnit rule for tests that starts the
 * server on a free loopback port with stubs/server/data and points "backend.url" at it.
 */
package backend;

import org.junit.rules.ExternalResource;

import java.io.File;

public class ServerRule extends ExternalResource {

    public ReplacementServer server;

    @Override
    protected void before() throws Exception {
        server = ReplacementServer.start(0, new File("stubs/server/data"));
        System.setProperty("backend.url", server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("backend.url");
    }
}
