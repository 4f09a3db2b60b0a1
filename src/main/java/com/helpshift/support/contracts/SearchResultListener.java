/*
 * Receives a selected result as message text plus tags, or a request to send anyway.
 */
package com.helpshift.support.contracts;

import java.util.ArrayList;

public interface SearchResultListener {

    public void onQuestionSelected(String messageText, ArrayList<String> messageTags);

    public void sendAnyway();

}
