/*
 * Holds a user's reward totals as strings. ReferredUsers is a raw List, so its entries must be
 * cast when read.
 */
package com.cyveria.android;

import java.util.List;

/** A user's reward totals and the users they referred, as /getuserdata returns them. */
public class UserRewardDetails {
    public String TotalRewarded, TotalPending, TotalClaimed, PendingToRedeem, RewardType;
    public List ReferredUsers;
}
