/*
 * Stand-in for the MOP server, on the JDK's HTTP server, with its data in
 * mop-data.xml next to this class. SOAP POST /mop/services/MopService (invokeServer(xml)), multipart
 * POST /mop/upload, GET /mop/download?query, GET /data/<cityCode>.html (weather). Keeps what
 * clients send (passwords, error reports, location points, uploads) in memory for tests to read.
 */
package com.dradatro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MopServer {
    public static final String SOAP_PATH = "/mop/services/MopService";
    public static final String UPLOAD_PATH = "/mop/upload";
    public static final String DOWNLOAD_PATH = "/mop/download";
    public static final String WEATHER_PATH = "/data/";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String[] WEATHER_FIELDS = ("city date_y week date temp1 weather1 img_title1 wind1 index_d "
            + "weather2 img_title2 temp2 wind2 weather3 img_title3 temp3 wind3").split(" ");

    /** One upload request: its form fields and its file parts. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final List<FilePart> files;

        Upload(Map<String, String> fields, List<FilePart> files) {
            this.fields = Collections.unmodifiableMap(fields);
            this.files = Collections.unmodifiableList(files);
        }
    }

    /** One file part of an upload. */
    public static final class FilePart {
        public final String fileName;
        public final byte[] bytes;

        FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final int requestedPort;
    private final MopService service;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** @param port the port to listen on, 0 for a free one */
    public MopServer(int port) {
        this.requestedPort = port;
        try (InputStream data = MopServer.class.getResourceAsStream("mop-data.xml")) {
            if (data == null) {
                throw new IllegalStateException("mop-data.xml not on the classpath next to MopServer");
            }
            service = new MopService(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("mop-data.xml unreadable", e);
        }
    }

    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mop-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(SOAP_PATH, guarded(this::soap));
        server.createContext(UPLOAD_PATH, guarded(this::upload));
        server.createContext(DOWNLOAD_PATH, guarded(this::download));
        server.createContext(WEATHER_PATH, guarded(this::weather));
        server.start();
        service.baseUrl = getBaseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The error reports received (reportError): the request Body fields as sent. */
    public List<Map<String, String>> getReports() {
        return new ArrayList<>(service.reports);
    }

    /** The accepted location uploads: the request Body fields as sent, plus ServCode. */
    public List<Map<String, String>> getLocations() {
        return new ArrayList<>(service.locations);
    }

    /** The uploads that carried at least one file. */
    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The current password of a user (changPassword changes it), null for an unknown one. */
    public String getPassword(String loginName) {
        return service.passwords.get(loginName);
    }

    /** Every SOAP request read: ServCode, Time, Operator and the Body fields. */
    public List<Map<String, String>> getCalls() {
        return new ArrayList<>(service.calls);
    }

    /** Changes one field of a data row and stamps it as changed now, as the server's administrator would. */
    public void change(String element, String idAttr, String id, String field, String value) {
        Map<String, String> row = service.find(element, idAttr, id);
        row.put(field, value);
        row.put("updateTime", MopService.now());
    }

    /** zlib (default Deflater) then Base64 in one line, as ZLibUtils.compress. */
    public static String compress(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The reverse of compress; line breaks and spaces in the Base64 are skipped. */
    public static String decompress(String base64) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.getMimeDecoder().decode(base64));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated zlib data");
                }
                out.write(buf, 0, n);
            }
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void soap(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=UTF-8", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Element op;
        String param;
        try {
            NodeList bodies = MopService.parse(ex.getRequestBody().readAllBytes(), true).getElementsByTagNameNS("*", "Body");
            op = bodies.getLength() == 0 ? null : firstElement(bodies.item(0).getFirstChild());
            if (op == null) {
                throw new IllegalArgumentException("no operation in the SOAP Body");
            }
            NodeList xmlParams = op.getElementsByTagNameNS("*", "xml");
            Element p = xmlParams.getLength() > 0 ? (Element) xmlParams.item(0) : firstElement(op.getFirstChild());
            param = p == null ? "" : p.getTextContent().trim();
        } catch (Exception e) {
            soapFault(ex, "请求不是有效的SOAP报文: " + e.getMessage());
            return;
        }
        if (param.isEmpty()) {
            soapFault(ex, "缺少xml参数");
            return;
        }
        boolean compressed = !param.startsWith("<");
        String reply;
        try {
            param = compressed ? decompress(param) : param;
        } catch (DataFormatException | IllegalArgumentException e) {
            soapFault(ex, "xml参数无法解压: " + e.getMessage());
            return;
        }
        try {
            reply = service.handle(param);
        } catch (MopService.Fault f) {
            soapFault(ex, f.getMessage());
            return;
        }
        String ns = op.getNamespaceURI() == null ? "http://service.mop.dradatro.com" : op.getNamespaceURI();
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body><ns:invokeServerResponse xmlns:ns=\""
                + MopService.esc(ns).replace("\"", "&quot;") + "\"><return>" + MopService.esc(compressed ? compress(reply) : reply)
                + "</return></ns:invokeServerResponse></soapenv:Body></soapenv:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private static void soapFault(HttpExchange ex, String why) throws IOException {
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Server</faultcode>"
                + "<faultstring>" + MopService.esc(why) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, String> fields = new LinkedHashMap<>();
        List<FilePart> files = new ArrayList<>();
        if ("POST".equals(ex.getRequestMethod()) && m != null && type.toLowerCase().startsWith("multipart/form-data") && m.find()) {
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break; // closing delimiter
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
                if (end < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                if (fileName != null && !fileName.isEmpty()) {
                    files.add(new FilePart(fileName, content));
                } else if (name != null && fileName == null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = end + 2;
            }
        }
        if (files.isEmpty()) {
            send(ex, 200, "text/plain; charset=UTF-8", "NOFILE".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.add(new Upload(fields, files));
        send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> row = null;
        String type = "application/octet-stream";
        if (query != null && query.contains("=")) {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            if ("software".equals(params.get("tag")) && "ANDROID".equalsIgnoreCase(params.getOrDefault("clientType", "ANDROID"))) {
                row = service.find("software", "code", params.get("code"));
                type = "application/vnd.android.package-archive";
            }
        } else if (query != null && !query.isEmpty()) {
            row = service.find("attachment", "id", decode(query));
        }
        if (row == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = row.get("name");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                .replace("+", "%20") + "\"");
        send(ex, 200, type, row.get("#text").getBytes(StandardCharsets.UTF_8));
    }

    private void weather(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/data/(\\d+)\\.html").matcher(ex.getRequestURI().getPath());
        Map<String, String> row = m.matches() ? service.find("weather", "code", m.group(1)) : null;
        if (row == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LocalDate today = LocalDate.now();
        Map<String, String> values = new LinkedHashMap<>(row);
        values.putIfAbsent("date_y", today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日");
        values.putIfAbsent("week", "星期" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1));
        StringBuilder json = new StringBuilder("{\"weatherinfo\":{");
        for (String f : WEATHER_FIELDS) {
            json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append('"').append(f).append("\":\"")
                    .append(values.getOrDefault(f, "").replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        json.append("}}");
        send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static HttpHandler guarded(HttpHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                try {
                    send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // headers were sent already
                }
            } finally {
                ex.close();
            }
        };
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Element firstElement(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String headerParam(String head, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the stand-in alone: java com.dradatro.stub.MopServer [port] (default 8080). */
    public static void main(String[] args) {
        MopServer server = new MopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("MOP stand-in at " + server.getBaseUrl() + SOAP_PATH);
    }
}
