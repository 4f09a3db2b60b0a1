/*
 * Callbacks for requesting, accepting or rejecting a resolution, starting a new conversation,
 * picking an image, archiving the issue and reloading the menu.
 */
package com.helpshift.support.contracts;

public interface HSMessagesListener {
    public void showResolutionRequest();

    public void acceptResolution();

    public void rejectResolution();

    public void startNewConversation();

    public void pickImage(int storage_permission);

    public void archiveIssue();

    public void reloadMenu();
}
