/*
 * Actions on a screenshot preview: add and send take the message text, while change and remove
 * take none.
 */
package com.helpshift.support.contracts;

public interface ScreenshotPreviewListener {
    public void add(String newMessage);

    public void change();

    public void remove();

    public void send(String newMessage);
}
