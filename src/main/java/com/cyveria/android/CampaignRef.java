/*
 * Identifies one campaign of the stored or fetched list by id and type. label and value repeat
 * type and id under other names.
 */
package com.cyveria.android;

/**
 * One entry of the service's campaign list: label is the campaign type (a GH name) and value its
 * id. Two refs to the same campaign id are equal, so stale campaigns can be told from live ones.
 */
final class CampaignRef {
    String campaignId, campaignType, label, value;

    CampaignRef(String campaignId, String campaignType) {
        // label and value are copied once here and do not follow later changes to campaignId or
        // campaignType.
        this.campaignId = value = campaignId;
        this.campaignType = label = campaignType;
    }

    @Override
    public boolean equals(Object other) {
        // equals and hashCode both use the id alone, as sets and contains() need. String.valueOf
        // makes a null id compare and hash as "null", so two refs with null ids are equal.
        return other instanceof CampaignRef && String.valueOf(campaignId).equals(((CampaignRef) other).campaignId);
    }

    @Override
    public int hashCode() {
        return String.valueOf(campaignId).hashCode();
    }
}
