/*
 * Stand-in for the download server of the app's update package: the address that CheckVersion
 * hands out (the data file's "version" "url", on localhost, which the hosts file stubs/hosts keeps
 * on this machine) answers with a package file of PACKAGE_SIZE bytes. A test starts and stops it.
 */
package com.ixvivik.qihua.nativestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

public class UpdateServer {

    /** A few hundred KB, so that the download reports its progress. */
    public static final int PACKAGE_SIZE = 300 * 1024;

    private HttpServer http;
    private final byte[] apk = new byte[PACKAGE_SIZE];

    /** Listens on 127.0.0.1 at the port and path of the offered version's address until stop(). */
    public static UpdateServer start() throws IOException {
        final UpdateServer update = new UpdateServer();
        for (int i = 0; i < update.apk.length; i++) {
            update.apk[i] = (byte) (i * 31 + 7);
        }
        URI url = URI.create(QihuaServer.get().directory.version.url);
        update.http = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        update.http.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, update.apk.length);
                OutputStream out = exchange.getResponseBody();
                out.write(update.apk);
                out.close();
            }
        });
        update.http.start();
        return update;
    }

    /** The package file as served. */
    public byte[] packageFile() {
        return apk.clone();
    }

    public void stop() {
        http.stop(0);
    }
}
