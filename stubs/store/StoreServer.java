/*
 * Stand-in for the book store's server, which cannot be had here. It answers json.php with the
 * catalogue in catalogue.txt (database version, overwrite flag, one book a line) and serves the
 * files of its folder, such as the databases that the books' DbPath names and the covers that
 * their ImageName names, to GET and HEAD.
 *
 * Run: java stubs/store/StoreServer.java [port] [folder]   (defaults: 8089, stubs/store)
 */
package com.dk.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreServer {

    private static final String[] BOOK_KEYS = {"Dictionary", "ImageName", "BarCodeImage", "Languages", "BarCode", "DbPath"};

    private final HttpServer server;
    private final File folder;
    /**
     * "METHOD /path" of every request, in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StoreServer(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body;
        if (path.endsWith("/json.php")) {
            body = catalogueJson().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (!file.getPath().startsWith(folder.getPath() + File.separator) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    /**
     * {"dbversion": ..., "overwritedb": ..., "databasearray": [books]} from catalogue.txt, read
     * anew for every request.
     */
    private String catalogueJson() throws IOException {
        StringBuilder books = new StringBuilder();
        String dbversion = "", overwritedb = "";
        for (String line : Files.readAllLines(new File(folder, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("dbversion=")) {
                dbversion = line.substring("dbversion=".length());
            } else if (line.startsWith("overwritedb=")) {
                overwritedb = line.substring("overwritedb=".length());
            } else {
                String[] values = line.split("\\|", -1);
                books.append(books.length() == 0 ? "" : ",").append('{');
                for (int i = 0; i < BOOK_KEYS.length; i++) {
                    books.append(i == 0 ? "" : ",").append(quote(BOOK_KEYS[i])).append(':').append(quote(values[i]));
                }
                books.append('}');
            }
        }
        return "{\"dbversion\":" + quote(dbversion) + ",\"overwritedb\":" + quote(overwritedb)
                + ",\"databasearray\":[" + books + "]}";
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/store");
        StoreServer store = new StoreServer(port, folder);
        System.out.println("Store on http://127.0.0.1:" + store.getPort() + "/ from " + store.folder);
    }
}
