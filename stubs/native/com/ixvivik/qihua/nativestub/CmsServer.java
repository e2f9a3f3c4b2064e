/*
 * Stand-in for the vendor's CMS (cms.example:8080), which tells the app whether a company has a
 * service switched on (InformationActivity.queryAuthority: POST .../quireSwitch.do with serviceKey,
 * CompID, userid, os; answer {"status":1} when on). The test JVM resolves cms.example to this
 * machine through the hosts file stubs/hosts (jdk.net.hosts.file, set in the pom), so only this
 * server is ever reached. It listens from the start of a server session until its reset (a port
 * already in use is reported). The switches come from the data file (company "cmsSwitches").
 */
package com.ixvivik.qihua.nativestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmsServer {

    public static final int PORT = 8080;

    private final HttpServer http;
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    /** Listens on 127.0.0.1:8080 until stop(). */
    CmsServer() {
        http = QihuaServer.listen(PORT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The forms posted so far. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        synchronized (this) {
            requests.add(form);
        }
        int status = 0;
        if (exchange.getRequestURI().getPath().endsWith("/quireSwitch.do")) {
            status = switchedOn(form.get("CompID"), form.get("serviceKey")) ? 1 : 0;
        }
        byte[] body = ("{\"status\":" + status + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean switchedOn(String compId, String serviceKey) {
        try {
            Directory.Company company = QihuaServer.get().directory.company(Integer.parseInt(compId));
            return company != null && company.cmsSwitches.contains(Integer.parseInt(serviceKey));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
