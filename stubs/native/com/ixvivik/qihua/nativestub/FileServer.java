/*
 * Stand-in for the qihua file server: what the server holds, served over HTTP at its relative URL
 * on this machine, at the port of the data file's "fileServer" (the hosts file stubs/hosts keeps its
 * name here). It holds the chat files and pictures (with their originals), the telephone-notice
 * voices, the company cabinets' files (their "content" in the data file, or the file at their path
 * beside the data file) and the update package that the version check offers. The library's own
 * download (GetMsgFile) reads the same files. It listens from the start of a server session until
 * its reset; a port already in use is reported, and the files stay reachable through GetMsgFile.
 */
package com.ixvivik.qihua.nativestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileServer {

    /** A few hundred KB, so that the update's download reports its progress. */
    public static final int PACKAGE_SIZE = 300 * 1024;

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer http;

    /** The server's files as the data file gives them, listening at the fileServer's port. */
    FileServer(Directory directory) throws IOException {
        for (Directory.Company company : directory.companies) {
            for (Directory.CabinetFile file : company.office.files) {
                File beside = new File(directory.home, file.path);
                if (file.content != null) {
                    put(file.path, file.content.getBytes("UTF-8"));
                } else if (beside.isFile()) {
                    put(file.path, Files.readAllBytes(beside.toPath()));
                }
            }
        }
        byte[] apk = new byte[PACKAGE_SIZE];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        put(URI.create(directory.version.url).getPath(), apk);
        String address = directory.fileServer;
        http = QihuaServer.listen(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /** Puts a file on the server under its relative URL. */
    public void put(String url, byte[] content) {
        files.put(url, content);
    }

    /** A file by its relative URL or full address; null when the server has none. */
    public byte[] get(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            int slash = url.indexOf('/', url.indexOf("//") + 2);
            url = slash < 0 ? "" : url.substring(slash);
        }
        return files.get(url);
    }

    /** The length of an MP3 clip in whole seconds (rounded); 0 when it isn't one. */
    public static int seconds(byte[] clip) {
        return Math.round(millis(clip) / 1000f);
    }

    /**
     * The length of an MP3 clip in milliseconds, as long as its Layer III frames last (each header
     * gives the frame's size and samples; an ID3v2 tag before them is skipped); 0 when it isn't one.
     */
    public static int millis(byte[] clip) {
        int[] rates = {44100, 48000, 32000};
        int[][] kbits = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
        double seconds = 0;
        int at = clip.length > 10 && clip[0] == 'I' && clip[1] == 'D' && clip[2] == '3'
                ? 10 + ((clip[6] & 0x7F) << 21 | (clip[7] & 0x7F) << 14 | (clip[8] & 0x7F) << 7 | (clip[9] & 0x7F)) : 0;
        while (at + 4 <= clip.length) {
            int header = (clip[at] & 0xFF) << 24 | (clip[at + 1] & 0xFF) << 16 | (clip[at + 2] & 0xFF) << 8 | (clip[at + 3] & 0xFF);
            int version = header >>> 19 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrate = header >>> 12 & 15;
            int rate = header >>> 10 & 3;
            if (header >>> 21 != 0x7FF || version == 1 || (header >>> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                return 0;
            }
            int sampleRate = rates[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            seconds += (version == 3 ? 1152 : 576) / (double) sampleRate;
            at += (version == 3 ? 144 : 72) * kbits[version == 3 ? 0 : 1][bitrate] * 1000 / sampleRate + (header >>> 9 & 1);
        }
        return (int) Math.round(seconds * 1000);
    }

    /** The server goes away (e.g. unreachable): nothing answers at its address any more. */
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] content = get(exchange.getRequestURI().getPath());
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }
}
