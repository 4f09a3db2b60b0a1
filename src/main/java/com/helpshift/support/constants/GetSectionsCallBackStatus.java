/*
 * Five integer status codes, 0 to 4, that separate database success and failure from API success
 * with or without new data and from API failure.
 */
package com.helpshift.support.constants;

public class GetSectionsCallBackStatus {

    public static int DATABASE_SUCCESS          = 0;
    public static int DATABASE_FAILURE          = 1;
    public static int API_SUCCESS_NO_NEW_DATA   = 2;
    public static int API_SUCCESS_NEW_DATA      = 3;
    public static int API_FAILURE               = 4;

    private GetSectionsCallBackStatus() {
    }
}
