/*
 * Stand-in for the ksoap2-android library (org.ksoap2), which no Maven registry serves.
 * Written for this project from its callers (iface/WsCaller, iface/BaseHttpTransportSE):
 * a SOAP 1.1 envelope that writes its request body and reads the reply with the JDK's DOM.
 */
package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final int version;

    /** What goes into the request's Body. */
    public Object bodyOut;

    /** The reply's result (set by parseResponse), null before a call or when the reply has none. */
    public Object bodyIn;

    protected SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported, got " + version);
        }
        this.version = version;
    }

    /** Writes the element(s) that go inside soapenv:Body. */
    protected abstract void writeBody(StringBuilder out) throws IOException;

    /** The whole request document as text. */
    public String toRequestXml() throws IOException {
        StringBuilder out = new StringBuilder();
        out.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\">");
        out.append("<soapenv:Body>");
        writeBody(out);
        out.append("</soapenv:Body></soapenv:Envelope>");
        return out.toString();
    }

    /**
     * Reads a reply envelope. A Fault in the Body throws SoapFault; otherwise bodyIn becomes the
     * text of the first element child of the Body's first element (null when there is none).
     */
    public void parseResponse(byte[] reply) throws IOException {
        bodyIn = null;
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
                // Not every parser knows this feature; the reply is then parsed as it is.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Errors become the exception below instead of also being printed to stderr.
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(new ByteArrayInputStream(reply));
        } catch (Exception e) {
            throw new IOException("reply is not a readable SOAP envelope: " + e.getMessage(), e);
        }
        Element envelope = doc.getDocumentElement();
        if (envelope == null || !"Envelope".equals(localName(envelope))) {
            throw new IOException("reply has no SOAP Envelope");
        }
        Element body = firstChildElement(envelope, "Body");
        if (body == null) {
            throw new IOException("reply has no SOAP Body");
        }
        Element first = firstChildElement(body, null);
        if (first == null) {
            return;
        }
        if ("Fault".equals(localName(first))) {
            throw new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        }
        Element result = firstChildElement(first, null);
        if (result != null) {
            bodyIn = result.getTextContent();
        }
    }

    protected static String escape(String text, boolean attribute) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\r': out.append("&#13;"); break;
                case '"':
                    out.append(attribute ? "&quot;" : "\"");
                    break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        return name != null ? name : node.getNodeName();
    }

    /** First element child, or the first one with the given local name when name is not null. */
    private static Element firstChildElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element child = firstChildElement(parent, name);
        return child == null ? null : child.getTextContent().trim();
    }
}
