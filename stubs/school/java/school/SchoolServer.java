/*
 * Stand-in for the preschool's servers, which can't be had here: the school's web service
 * (https://schoolportal.example/webservice.asp?page=NAME), its tag server
 * (https://sync-host.example/ykodetags.asp), the SMS gateway (http://smszone.in/vmsalert.asp),
 * the files the school lists, the reachability check (https://google.com) and the file socket
 * that SendImage speaks. It keeps the school's data in a store of its own, seeded from
 * school.json beside it, and answers from what it holds. The app keeps its URLs: use() points
 * the JVM's proxy settings at this server, which ends TLS with a certificate it makes for those
 * host names and sets the JVM to trust.
 */
package school;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SchoolServer {
    private static final String[] HOSTS = {"schoolportal.example", "sync-host.example", "google.com"};
    private static final String PASSWORD = "stand-in";

    private final File folder;
    /** The store: each table's rows, seeded from school.json; pages name the table each page serves. */
    private final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> pages = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** SMS messages the gateway was asked to send, per number. */
    private final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    /** Files received over the file socket, by the name the app sent. */
    public final Map<String, byte[]> receivedFiles = new ConcurrentHashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private final ServerSocket web = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final ServerSocket fileSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLContext tls;

    public SchoolServer(File folder) throws Exception {
        this.folder = folder;
        try (Reader reader = Files.newBufferedReader(new File(folder, "school.json").toPath())) {
            Data data = new Gson().fromJson(reader, Data.class);
            data.tables.forEach((name, rows) -> tables.put(name, new CopyOnWriteArrayList<>(rows)));
            pages.putAll(data.pages);
        }
        KeyStore keys = makeCertificate();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        accept(web, this::proxy);
        accept(fileSocket, this::receiveFile);
    }

    /** Points this JVM's HTTP and HTTPS proxies at the server and trusts its certificate. */
    public SchoolServer use() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(web.getLocalPort()));
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    public List<String> smsTo(String number) {
        return sms.getOrDefault(number, Collections.emptyList());
    }

    public List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, name -> new CopyOnWriteArrayList<>());
    }

    private KeyStore makeCertificate() throws Exception {
        File store = new File(Files.createTempDirectory("school").toFile(), "school.p12");
        String names = "dns:" + String.join(",dns:", HOSTS);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "school", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + HOSTS[0],
                "-ext", "SAN=" + names, "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        keys.setCertificateEntry("school-trust", keys.getCertificate("school"));
        return keys;
    }

    /** school.json: what each page serves, and the rows of each table. */
    private static class Data {
        Map<String, Map<String, String>> pages;
        Map<String, List<Map<String, String>>> tables;
    }

    private interface Handler {
        void handle(Socket socket) throws Exception;
    }

    private static void accept(ServerSocket server, Handler handler) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> {
                        try (Socket s = socket) {
                            handler.handle(s);
                        } catch (Exception ex) {
                            System.out.println("[school] " + ex);
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException ex) {
                    return;
                }
            }
        }, "school-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    //------------------------------------------------------------ HTTP through the proxy
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            headers.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
        }
        return headers;
    }

    private void proxy(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = readHeaders(in);
        if (request[0].equals("CONNECT")) {
            socket.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String host = request[1].substring(0, request[1].indexOf(':'));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
            secure.setUseClientMode(false);
            InputStream secureIn = secure.getInputStream();
            request = readLine(secureIn).split(" ");
            serve(request[0], URI.create("https://" + host + request[1]), readHeaders(secureIn), secureIn, secure.getOutputStream());
        } else {
            serve(request[0], URI.create(request[1]), headers, in, socket.getOutputStream());
        }
    }

    private void serve(String method, URI uri, Map<String, String> headers, InputStream in, OutputStream out) throws Exception {
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parseForm(uri.getRawQuery(), params);
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        String host = uri.getHost();
        String path = uri.getPath();
        byte[] answer;
        String type = "text/html; charset=utf-8";
        int status = 200;
        if (host.equals("smszone.in")) {
            sms.computeIfAbsent(params.getOrDefault("number", ""), n -> new CopyOnWriteArrayList<>()).add(params.getOrDefault("message", ""));
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("google.com")) {
            answer = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && new File(folder, "files/" + path.substring(7)).isFile()) {
            answer = Files.readAllBytes(new File(folder, "files/" + path.substring(7)).toPath());
            type = "application/octet-stream";
        } else {
            String page = host.equals("sync-host.example") ? path.substring(1) : params.getOrDefault("page", "");
            answer = page(page, params).getBytes(StandardCharsets.UTF_8);
            status = pages.containsKey(page) || answer.length > 0 ? 200 : 404;
        }
        System.out.println("[school] " + method + " " + uri + " -> " + status + ", " + answer.length + " bytes");
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
    }

    //------------------------------------------------------------ the school's pages
    private static String json(Object value) {
        return new Gson().toJson(value);
    }

    private static Map<String, String> answer(String result) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("result", result);
        return answer;
    }

    private synchronized String page(String page, Map<String, String> params) {
        String parent = params.getOrDefault("PARENTID", "");
        switch (page.toLowerCase()) {
            case "ws_parent_login":
                return login(params);
            case "ws_apkparent_mastertimevalues": {
                Map<String, String> times = answer("success");
                for (Map<String, String> served : pages.values()) {
                    if (served.containsKey("id")) {
                        long newest = 0;
                        for (Map<String, String> row : visible(served.get("table"), parent)) {
                            newest = Math.max(newest, number(row.get(served.get("id"))));
                        }
                        times.put(served.get("table"), String.valueOf(newest));
                    }
                }
                return json(times);
            }
            case "ws_apk_parent_syncfiles": {
                List<Map<String, String>> files = new ArrayList<>();
                for (Map<String, String> row : rows("FILE")) {
                    if (params.getOrDefault("Transactionid", "").equals(row.get("TRANSACTIONID"))) files.add(row);
                }
                return data(files);
            }
            case "ws_parent_message_download_selected": {
                List<String> have = Arrays.asList(params.getOrDefault("IDLIST", "").split(",\\s*"));
                List<Map<String, String>> missing = new ArrayList<>();
                for (Map<String, String> row : visible("MESSAGE", parent)) {
                    if (!have.contains(row.get("SERVERMESSAGEID"))) missing.add(row);
                }
                return data(missing);
            }
            case "ws_parent_gcmupdate":
                update("PARENTS", "USERID", parent, "GCMID", params.get("gcmkey"));
                return json(answer("success"));
            case "ws_app_logdata":
                logs.add(params.getOrDefault("LOG", ""));
                return "success";
            default:
                Map<String, String> served = pages.get(page);
                if (served == null) return "";
                if (served.containsKey("upload")) return upload(served, params);
                List<Map<String, String>> newer = new ArrayList<>();
                long known = number(params.get("ID"));
                for (Map<String, String> row : visible(served.get("table"), parent)) {
                    if (number(row.get(served.get("id"))) > known) newer.add(row);
                }
                newer.sort((a, b) -> Long.compare(number(a.get(served.get("id"))), number(b.get(served.get("id")))));
                return data(newer);
        }
    }

    private String login(Map<String, String> params) {
        String number = params.getOrDefault("mobileno", "").trim();
        for (Map<String, String> parent : rows("PARENTS")) {
            boolean byNumber = !number.isEmpty() && number.equals(parent.get("USERNAME"));
            boolean byLink = number.isEmpty() && parent.get("AUTHKEY").equals(params.get("Authkey"))
                    && parent.get("USERID").equals(params.get("Parentid"));
            if (byNumber || byLink) {
                Map<String, String> answer = answer("success");
                for (String key : new String[]{"USERID", "NAME", "USERNAME", "EMAILADDRESS", "LASTSYNCTIME", "AUTHKEY"}) {
                    answer.put(key, parent.get(key));
                }
                answer.put("SERVERADDRESS", fileSocket.getInetAddress().getHostAddress());
                answer.put("PORT", String.valueOf(fileSocket.getLocalPort()));
                return json(answer);
            }
        }
        Map<String, String> answer = answer("fail");
        answer.put("status", number.isEmpty() ? "This link is not valid any more. Ask the school for a new one."
                : "The number " + number + " is not registered with the school. Ask the school to add it.");
        return json(answer);
    }

    /** Keeps the uploaded row and answers with its fields and the id the school gives it. */
    private String upload(Map<String, String> served, Map<String, String> params) {
        Map<String, String> row = new LinkedHashMap<>(params);
        row.put(served.get("upload"), String.valueOf(9000 + rows(served.get("table")).size()));
        rows(served.get("table")).add(row);
        Map<String, String> answer = answer("success");
        answer.putAll(row);
        return json(answer);
    }

    private void update(String table, String idColumn, String id, String column, String value) {
        for (Map<String, String> row : rows(table)) {
            if (id.equals(row.get(idColumn))) row.put(column, value);
        }
    }

    /** Rows of a table that carry a PARENTID belong to that parent alone. */
    private List<Map<String, String>> visible(String table, String parent) {
        List<Map<String, String>> visible = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (!row.containsKey("PARENTID") || row.get("PARENTID").equals(parent)) visible.add(row);
        }
        return visible;
    }

    private static String data(List<Map<String, String>> rows) {
        Map<String, Object> answer = new LinkedHashMap<>(answer("success"));
        answer.put("data", rows);
        return json(answer);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    //------------------------------------------------------------ the file socket
    /** A 1000-byte <vms> header of name=value fields, the file's bytes, then </vms>; answers "ok". */
    private void receiveFile(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String header = new String(in.readNBytes(1000), StandardCharsets.UTF_8).trim();
        Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : header.substring("<vms>".length()).split("&")) {
            if (pair.contains("=")) fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        byte[] end = "</vms>".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while (!endsWith(file.toByteArray(), end) && (count = in.read(buffer)) > 0) {
            file.write(buffer, 0, count);
        }
        byte[] bytes = file.toByteArray();
        String name = new File(fields.getOrDefault("FILEPATH", "file")).getName();
        receivedFiles.put(name, Arrays.copyOf(bytes, bytes.length - end.length));
        System.out.println("[school] file " + name + " of transaction " + fields.get("TRANSACTIONID") + ", " + (bytes.length - end.length) + " bytes");
        socket.getOutputStream().write("ok".getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
    }

    private static boolean endsWith(byte[] bytes, byte[] end) {
        return bytes.length >= end.length && Arrays.equals(Arrays.copyOfRange(bytes, bytes.length - end.length, bytes.length), end);
    }
}
