/*
 * Stand-in for the hapax template library (com.xfltr.hapax), which no Maven registry serves.
 * Written for this project from base/TemplateData: {{NAME}} variables and {{#SECTION}}...
 * {{/SECTION}} sections (repeated once per child dictionary, nestable). Values are not escaped.
 */
package com.xfltr.hapax;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Template {

    /** A piece of a parsed template: literal text, a variable, or a section with its body. */
    private static final class Node {
        final String text;          // literal text, or null
        final String name;          // variable or section name
        final List<Node> body;      // section body, or null for text and variables

        Node(String text, String name, List<Node> body) {
            this.text = text;
            this.name = name;
            this.body = body;
        }
    }

    private final List<Node> nodes;

    private Template(List<Node> nodes) {
        this.nodes = nodes;
    }

    public static Template parse(String source) throws TemplateException {
        if (source == null) {
            throw new TemplateException("template is null");
        }
        List<Node> top = new ArrayList<>();
        Deque<List<Node>> bodies = new ArrayDeque<>();
        Deque<String> open = new ArrayDeque<>();
        List<Node> current = top;
        int pos = 0;
        while (pos < source.length()) {
            int start = source.indexOf("{{", pos);
            if (start < 0) {
                current.add(new Node(source.substring(pos), null, null));
                break;
            }
            if (start > pos) {
                current.add(new Node(source.substring(pos, start), null, null));
            }
            int end = source.indexOf("}}", start + 2);
            if (end < 0) {
                throw new TemplateException("unclosed {{ at offset " + start);
            }
            String tag = source.substring(start + 2, end).trim();
            pos = end + 2;
            if (tag.startsWith("#")) {
                String name = tag.substring(1).trim();
                checkName(name, start);
                List<Node> body = new ArrayList<>();
                current.add(new Node(null, name, body));
                bodies.push(current);
                open.push(name);
                current = body;
            } else if (tag.startsWith("/")) {
                String name = tag.substring(1).trim();
                if (open.isEmpty() || !open.peek().equals(name)) {
                    throw new TemplateException("{{/" + name + "}} at offset " + start + " closes "
                            + (open.isEmpty() ? "no open section" : "section " + open.peek()));
                }
                open.pop();
                current = bodies.pop();
            } else {
                checkName(tag, start);
                current.add(new Node(null, tag, null));
            }
        }
        if (!open.isEmpty()) {
            throw new TemplateException("section " + open.peek() + " is not closed");
        }
        return new Template(top);
    }

    private static void checkName(String name, int offset) throws TemplateException {
        if (name.isEmpty()) {
            throw new TemplateException("empty tag name at offset " + offset);
        }
    }

    public String renderToString(TemplateDictionary dictionary) {
        StringBuilder out = new StringBuilder();
        render(nodes, dictionary, out);
        return out.toString();
    }

    private static void render(List<Node> nodes, TemplateDictionary scope, StringBuilder out) {
        for (Node node : nodes) {
            if (node.text != null) {
                out.append(node.text);
            } else if (node.body == null) {
                String value = scope.get(node.name);
                if (value != null) {
                    out.append(value);
                }
            } else {
                for (TemplateDictionary child : scope.getSection(node.name)) {
                    render(node.body, child, out);
                }
            }
        }
    }
}
