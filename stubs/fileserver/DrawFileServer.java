package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the draw-file server: serves the files of one folder by name on 127.0.0.1
 * (<name>draw.db, <game>archive.db). It ships no files; a missing one answers 404.
 */
public class DrawFileServer {
    private final HttpServer server;
    private final File folder;

    /**
     * Starts serving the folder on a free port
     */
    public DrawFileServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * @return The address that file names are appended to
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // getPath leaves out the query that RemoteFile adds
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if(!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] data = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, data.length);
            try(OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }
}
