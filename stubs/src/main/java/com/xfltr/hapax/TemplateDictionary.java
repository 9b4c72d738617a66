/*
 * Stand-in for the hapax template library (com.xfltr.hapax), which no Maven registry serves.
 * Written for this project from base/TemplateData: the values a template is rendered with, and
 * the child dictionaries each section is repeated for.
 */
package com.xfltr.hapax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateDictionary {

    private final TemplateDictionary parent;

    private final Map<String, String> values = new HashMap<>();

    private final Map<String, List<TemplateDictionary>> sections = new HashMap<>();

    private TemplateDictionary(TemplateDictionary parent) {
        this.parent = parent;
    }

    public static TemplateDictionary create() {
        return new TemplateDictionary(null);
    }

    public void put(String name, String value) {
        values.put(name, value);
    }

    /** The value for name here or in the nearest parent that has it; null when none has. */
    public String get(String name) {
        for (TemplateDictionary d = this; d != null; d = d.parent) {
            if (d.values.containsKey(name)) {
                return d.values.get(name);
            }
        }
        return null;
    }

    /** Adds one more repetition of the section and returns its dictionary (a child of this one). */
    public TemplateDictionary addChildDictAndShowSection(String sectionName) {
        TemplateDictionary child = new TemplateDictionary(this);
        sections.computeIfAbsent(sectionName, k -> new ArrayList<>()).add(child);
        return child;
    }

    /** The section's dictionaries here or in the nearest parent that shows it; empty when none does. */
    List<TemplateDictionary> getSection(String sectionName) {
        for (TemplateDictionary d = this; d != null; d = d.parent) {
            List<TemplateDictionary> shown = d.sections.get(sectionName);
            if (shown != null) {
                return shown;
            }
        }
        return Collections.emptyList();
    }
}
