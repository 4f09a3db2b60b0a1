/*
 * Holds table name constants. The private constructor prevents instantiation.
 */
package com.helpshift.util.constants;

public class Tables {
    public static final String KVSTORE = "key_value_store";
    private Tables() {
    }
}
