/*
 * Stand-in for the hapax template library (com.xfltr.hapax), which no Maven registry serves.
 * Written for this project from base/TemplateData: the error a malformed template raises.
 */
package com.xfltr.hapax;

public class TemplateException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateException(String message) {
        super(message);
    }
}
