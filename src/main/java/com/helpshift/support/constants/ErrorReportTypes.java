/*
 * Names the two error report kinds as strings: runtime errors and schema errors.
 */
package com.helpshift.support.constants;

public class ErrorReportTypes {

    public static String RUNTIME_ERROR = "runtime_error";
    public static String SCHEMA_ERROR  = "schema_error";

    private ErrorReportTypes() {
    }

}
