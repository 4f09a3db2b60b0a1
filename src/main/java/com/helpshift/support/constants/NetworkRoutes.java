/*
 * Builds request paths; getQuestionRoute("abc") returns "/faqs/abc/", and a null ID gives
 * "/faqs/null/" through string concatenation.
 */
package com.helpshift.support.constants;

public class NetworkRoutes {

    private NetworkRoutes() {
    }

    public static String getQuestionRoute(String publishId) {
    	return "/faqs/" + publishId + "/";
    }
}
