// Stand-in for the sticker download server: serves the files of a folder over HTTP on 127.0.0.1
// (the sticker zips and the JSON feeds videosticker/list.json and videosticker/gif.json). A run or
// test points the app at it with the setting ScreenSizeHelper.STICKER_SERVER_PREF = getBaseUrl().
package unnamed;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class StickerDownloadServer extends LoopbackHttpServer {
    private final File root;

    /**
     * root is the folder whose files are served: GET /a/b.zip answers the file root/a/b.zip.
     */
    public StickerDownloadServer(File root) {
        this.root = root;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath());
            String rootPath = root.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(rootPath) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                    : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length() > 0 ? file.length() : -1);
            OutputStream out = exchange.getResponseBody();
            try {
                Files.copy(file.toPath(), out);
            } finally {
                out.close();
            }
        } finally {
            exchange.close();
        }
    }
}
