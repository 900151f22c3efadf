// Stand-in base for the program's servers (the art-style server and the sticker download server):
// a JDK HttpServer on a free port of 127.0.0.1 that hands every request to serve().
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class LoopbackHttpServer {
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the base address, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers one request and closes the exchange. */
    protected abstract void serve(HttpExchange exchange) throws IOException;
}
