/*
 * String constants for five table names.
 */
package com.helpshift.constants;

public class Tables {

    public static final String FAQS = "faqs";
    public static final String ISSUES = "issues";
    public static final String MESSAGES = "messages";
    public static final String ERROR_REPORTS = "error_reports";
    public static final String SECTIONS = "sections";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Tables() {
    }

}
