/*
 * Stand-in for the MOP server's SOAP services, used by MopServer: reads
 * mop-data.xml, turns one request XML (the client's rendered interface template) into its reply
 * XML, and keeps what clients sent.
 */
package com.dradatro.stub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

final class MopService {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Reply fields of each data element, in the order the client's parsers are fed. */
    static final Map<String, String[]> FIELDS = new HashMap<>();
    /** Values of fields a data row leaves out. */
    static final Map<String, Map<String, String>> DEFAULTS = new HashMap<>();

    static {
        FIELDS.put("user", f("userId userName loginName postId unitId unitName nativeNetId mobilePhone userRDN"));
        FIELDS.put("menu", f("menuId menuCode menuName parentId iconName linkUri linkTarget parameter onlineMode isShow linkOut sortOrder isLeaf treeCode"));
        FIELDS.put("version", f("softwareCode version versionDesc compatibleVersion"));
        FIELDS.put("interface", f("interfaceCode isValid protocol timeOut parameterTmp"));
        FIELDS.put("versionItem", f("itemId itemCode itemName isPrivate className isValid isSystem"));
        FIELDS.put("callback", f("recordId targetId targetType className isValid"));
        FIELDS.put("dictionary", f("itemId itemCode itemValue sortOrder internalCode dictionaryCode isLeaf parentItemId"));
        FIELDS.put("outSystem", f("systemCode systemName parameter downloadUrl uri"));
        DEFAULTS.put("menu", m("parentId", "", "iconName", "sys_icon_default", "linkTarget", "0", "parameter", "",
                "onlineMode", "0", "isShow", "1", "linkOut", "0", "isLeaf", "1"));
        DEFAULTS.put("interface", m("isValid", "1", "protocol", "webservice", "timeOut", "30"));
        DEFAULTS.put("versionItem", m("isPrivate", "0", "isValid", "1", "isSystem", "1"));
        DEFAULTS.put("callback", m("isValid", "1"));
        DEFAULTS.put("dictionary", m("isLeaf", "1", "parentItemId", ""));
    }

    /** A request the service refuses: answered as a SOAP Fault. */
    static final class Fault extends RuntimeException {
        final String code;

        Fault(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    final String authorKey;
    private final String defaultUpdateTime;
    private final Map<String, List<Map<String, String>>> rows = new HashMap<>();
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> locations = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
    /** Replaces {base} in data values (the server's base URL). */
    volatile String baseUrl = "";

    MopService(InputStream data) throws Exception {
        Element root = parse(data.readAllBytes(), false).getDocumentElement();
        authorKey = root.getAttribute("authorKey");
        defaultUpdateTime = root.getAttribute("updateTime");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Map<String, String> row = new LinkedHashMap<>();
                NamedNodeMap attrs = n.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    row.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                }
                row.put("#text", n.getTextContent().trim());
                rows.computeIfAbsent(n.getNodeName(), k -> new ArrayList<>()).add(row);
            }
        }
        for (Map<String, String> u : rows("user")) {
            passwords.put(u.get("loginName"), u.get("password"));
        }
    }

    List<Map<String, String>> rows(String element) {
        return rows.getOrDefault(element, Collections.emptyList());
    }

    Map<String, String> find(String element, String attr, String value) {
        for (Map<String, String> r : rows(element)) {
            if (r.get(attr) != null && r.get(attr).equals(value)) {
                return r;
            }
        }
        return null;
    }

    String authCode(String time) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((time + authorKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hapax template the client keeps for an interface row. */
    static String template(Map<String, String> iface) {
        StringBuilder sb = new StringBuilder("<Service><Header><ServCode>").append(iface.get("interfaceCode"))
                .append("</ServCode><Time>{{Time}}</Time><AuthCode>{{AuthCode}}</AuthCode><Operator>{{Operator}}</Operator></Header><Body>");
        for (String field : iface.getOrDefault("fields", "").split(",")) {
            String name = field.replace("*", "").trim();
            if (!name.isEmpty()) {
                sb.append('<').append(name).append(">{{").append(name).append("}}</").append(name).append('>');
            }
        }
        return sb.append("</Body></Service>").toString();
    }

    /** Answers one request XML (already decompressed) with its reply XML, or throws a Fault. */
    String handle(String xml) {
        Element root;
        try {
            root = parse(xml.getBytes(StandardCharsets.UTF_8), false).getDocumentElement();
        } catch (Exception e) {
            throw new Fault("badrequest", "请求XML无法解析: " + e.getMessage());
        }
        Element header = child(root, "Header");
        Element body = child(root, "Body");
        if (header == null) {
            throw new Fault("badrequest", "请求缺少Header");
        }
        String code = text(child(header, "ServCode"));
        String time = text(child(header, "Time"));
        Map<String, String> in = new LinkedHashMap<>();
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                in.put(n.getNodeName(), n.getTextContent());
            }
        }
        Map<String, String> call = new LinkedHashMap<>();
        call.put("ServCode", code);
        call.put("Time", time);
        call.put("Operator", text(child(header, "Operator")));
        call.putAll(in);
        calls.add(Collections.unmodifiableMap(call));
        if (code.isEmpty()) {
            throw new Fault("badrequest", "请求缺少ServCode");
        }
        if (time.isEmpty() || !authCode(time).equalsIgnoreCase(text(child(header, "AuthCode")))) {
            throw new Fault("authfailt", "身份验证码错误");
        }
        return "<Service><Header><ServCode>" + esc(code) + "</ServCode><Time>" + now() + "</Time></Header><Body>"
                + body(code, in) + "</Body></Service>";
    }

    private String body(String code, Map<String, String> in) {
        Map<String, String> iface = find("interface", "interfaceCode", code);
        if (iface == null || "0".equals(iface.get("isValid"))) {
            throw new Fault("nointerface", "未知的接口编码: " + code);
        }
        for (String field : iface.getOrDefault("fields", "").split(",")) {
            if (field.endsWith("*") && in.getOrDefault(field.substring(0, field.length() - 1), "").trim().isEmpty()) {
                throw new Fault("noparam", "缺少必填字段: " + field.substring(0, field.length() - 1));
            }
        }
        StringBuilder sb = new StringBuilder();
        switch (iface.getOrDefault("handler", code)) {
            case "login":
                return login(in.get("loginName"), in.getOrDefault("password", ""), sb);
            case "changPassword":
                return changePassword(in.get("loginName"), in.getOrDefault("oldPassword", ""), in.get("newPassword"));
            case "menuItem":
                Map<String, String> user = find("user", "userId", in.get("userId"));
                for (Map<String, String> menu : user == null ? List.<Map<String, String>>of() : visible("menu", user)) {
                    row(sb, "menu", "menu", menu);
                }
                return sb.toString();
            case "interfaceItem":
                return list("interface", in.get("lastUpdateTime"), false);
            case "versionItem":
                return list("versionItem", in.get("lastUpdateTime"), false);
            case "callbackItem":
                return list("callback", in.get("lastUpdateTime"), false);
            case "dictionary":
                // DictionaryBO replaces its whole table with the reply: every row once any changed.
                return list("dictionary", in.get("lastUpdateTime"), true);
            case "outSystemItem":
                return list("outSystem", in.get("lastUpdateTime"), false);
            case "reportError":
                reports.add(Collections.unmodifiableMap(new LinkedHashMap<>(in)));
                return "<RETURNCODE>OK</RETURNCODE>";
            case "location":
                return location(code, iface.getOrDefault("tag", "location"), in);
            default:
                throw new Fault("nointerface", "接口[" + code + "]没有服务实现");
        }
    }

    private String login(String loginName, String password, StringBuilder sb) {
        Map<String, String> user = find("user", "loginName", loginName);
        if (user == null || !password.equals(passwords.get(loginName))) {
            return "<failtCode>1</failtCode><failtDesc>用户名或密码错误</failtDesc>";
        }
        sb.append("<user>");
        fields(sb, "user", user);
        sb.append("</user><menuList>");
        for (Map<String, String> menu : visible("menu", user)) {
            row(sb, "menuItem", "menu", menu);
        }
        sb.append("</menuList><versionList>");
        // One version per software code: a row naming the user wins over a global one, then the higher version.
        Map<String, Map<String, String>> best = new LinkedHashMap<>();
        for (Map<String, String> v : visible("version", user)) {
            Map<String, String> old = best.get(v.get("softwareCode"));
            if (old == null || rank(v) > rank(old)) {
                best.put(v.get("softwareCode"), v);
            }
        }
        for (Map<String, String> v : best.values()) {
            row(sb, "versionItem", "version", v);
        }
        return sb.append("</versionList>").toString();
    }

    private static long rank(Map<String, String> version) {
        return (version.containsKey("users") ? 1L << 32 : 0) + Long.parseLong(version.get("version"));
    }

    private String changePassword(String loginName, String oldPassword, String newPassword) {
        String current = passwords.get(loginName);
        if (current == null) {
            return "<state>0</state><message>用户不存在</message>";
        }
        if (!passwords.replace(loginName, oldPassword, newPassword)) {
            return "<state>0</state><message>原密码错误</message>";
        }
        return "<state>1</state>";
    }

    private String location(String code, String tag, Map<String, String> in) {
        String points = in.getOrDefault(tag, "");
        int count = 0;
        for (String point : points.split("\\|")) {
            if (point.trim().isEmpty()) {
                continue;
            }
            String[] p = point.split(",");
            try {
                if (p.length < 3) {
                    throw new NumberFormatException();
                }
                Double.parseDouble(p[0].trim());
                Double.parseDouble(p[1].trim());
            } catch (NumberFormatException e) {
                return "<status>" + esc("位置数据格式错误: " + point) + "</status>";
            }
            count++;
        }
        if (count == 0) {
            return "<status>没有位置数据</status>";
        }
        Map<String, String> sent = new LinkedHashMap<>(in);
        sent.put("ServCode", code);
        locations.add(Collections.unmodifiableMap(sent));
        return "<RETURNCODE>OK</RETURNCODE>";
    }

    /** The rows changed at or after lastUpdateTime (all when it is empty, or once any changed with all), as service/item. */
    private String list(String element, String lastUpdateTime, boolean all) {
        LocalDateTime since = null;
        if (lastUpdateTime != null && !lastUpdateTime.trim().isEmpty()) {
            try {
                since = LocalDateTime.parse(lastUpdateTime.trim(), TIME);
            } catch (RuntimeException e) {
                throw new Fault("noparam", "lastUpdateTime格式错误: " + lastUpdateTime);
            }
        }
        StringBuilder sb = new StringBuilder("<service>");
        for (Map<String, String> r : rows(element)) {
            if (since == null || !LocalDateTime.parse(r.getOrDefault("updateTime", defaultUpdateTime), TIME).isBefore(since)) {
                row(sb, "item", element, r);
            }
        }
        if (all && since != null && sb.length() > "<service>".length()) {
            return list(element, null, false);
        }
        return sb.append("</service>").toString();
    }

    private List<Map<String, String>> visible(String element, Map<String, String> user) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows(element)) {
            if (!r.containsKey("users") || Arrays.asList(r.get("users").split(",")).contains(user.get("userId"))) {
                out.add(r);
            }
        }
        return out;
    }

    private void row(StringBuilder sb, String tag, String element, Map<String, String> r) {
        sb.append('<').append(tag).append('>');
        fields(sb, element, r);
        sb.append("</").append(tag).append('>');
    }

    private void fields(StringBuilder sb, String element, Map<String, String> r) {
        Map<String, String> defaults = DEFAULTS.getOrDefault(element, Map.of());
        for (String name : FIELDS.get(element)) {
            String v = "parameterTmp".equals(name) ? template(r) : r.getOrDefault(name, defaults.getOrDefault(name, ""));
            sb.append('<').append(name).append('>').append(esc(v.replace("{base}", baseUrl))).append("</").append(name).append('>');
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Document parse(byte[] xml, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors without printing them
        return builder.parse(new ByteArrayInputStream(xml));
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String[] f(String names) {
        return names.split(" ");
    }

    private static Map<String, String> m(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
