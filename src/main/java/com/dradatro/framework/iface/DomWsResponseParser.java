/*
 * Parses a complete response string with a DOM parser instead of walking pull events. getResponse
 * runs domParse, which builds the document, fills the header fields from Header, and flattens the
 * Body subtree into the response map, then returns the same response object. Any failure during
 * parsing is rethrown as a BaseException.
 */
package com.dradatro.framework.iface;

import com.dradatro.framework.base.BaseException;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 基于DOM的接口响应解析器
 */
public class DomWsResponseParser<T extends BaseWsResponse> extends BaseWsResponseParser<T> {

    public DomWsResponseParser() {
        super();
    }

    public DomWsResponseParser(T response) {
        super();
        this.response = response;
    }

    @Override
    public T getResponse(String xml) {
        domParse(xml);
        return response;
    }

    protected final void domParse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities and external DTD loading are switched off
            // where the parser supports those features.
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(xml.getBytes()), encoding);

            // 获取节点
            Element root = document.getDocumentElement();
            Element headerElement = (Element) root.getElementsByTagName("Header").item(0);
            parseHeader(headerElement);
            // 解析BODY
            Node bodyElement = root.getElementsByTagName("Body").item(0);
            if ((bodyElement != null) && (bodyElement.hasChildNodes())) {
                parseBody((Element) bodyElement);
            }
        }
        catch (Exception e) {
            throw new BaseException("XML解析异常", e);
        }
    }

    /**
     * A feature the parser does not support is left as it is, instead of failing the parse.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        }
        catch (ParserConfigurationException e) {
            // 当前解析器不支持该特性
        }
    }

    /**
     * ServCode and Time must both exist with text, or the resulting exception is rethrown by
     * domParse as a BaseException; faultCode and faultDesc are read only when a Fault element is
     * present.
     */
    private void parseHeader(Element headerElement) {
        // 设置返回Code
        response.servCode = headerElement.getElementsByTagName("ServCode").item(0).getFirstChild().getNodeValue();
        response.time = headerElement.getElementsByTagName("Time").item(0).getFirstChild().getNodeValue();
        Element faultElement = (Element) headerElement.getElementsByTagName("Fault").item(0);
        if (faultElement != null) {
            response.faultCode = getNodeValue(faultElement.getElementsByTagName("faultCode").item(0));
            response.faultDesc = getNodeValue(faultElement.getElementsByTagName("faultDesc").item(0));
        }
    }

    /**
     * Flattens the Body subtree recursively. A node with several children, or with an element as
     * its first child, is descended into; a node with one text child stores its name and text; a
     * node with no children stores an empty string. For <Body><a>1</a><b><c>2</c></b></Body> the
     * map gets a=1 and c=2, b gets no entry, and a repeated name keeps the last value.
     */
    protected void parseBody(Element bodyElement) {
        NodeList list = bodyElement.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getChildNodes().getLength() > 1 || node.getFirstChild() instanceof Element) {
                parseBody((Element) node);
            }
            else if (node.hasChildNodes()) {
                response.getHashMap().put(node.getNodeName(), node.getFirstChild().getNodeValue());
            }
            else {
                response.getHashMap().put(node.getNodeName(), "");
            }
        }
    }

    /**
     * Returns null when the node has no child, as for an empty faultCode element.
     */
    protected String getNodeValue(Node node) {
        Node valueNode = node.getFirstChild();
        if (valueNode != null) {
            return valueNode.getNodeValue();
        }
        else {
            return null;
        }
    }

}
