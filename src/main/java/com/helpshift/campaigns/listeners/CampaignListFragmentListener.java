/*
 * Callbacks reporting a click on, or deletion of, a campaign by id.
 */
package com.helpshift.campaigns.listeners;

public interface CampaignListFragmentListener {
    public void onCampaignClicked(String campaignId);
    public void onCampaignDelete(String campaignId);
}
