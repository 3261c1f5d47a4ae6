// Stand-in for the AdColony SDK's AdColonyReward: the reward reported after an interstitial shows.
package com.adcolony.sdk;

public class AdColonyReward {

    private final boolean success;
    private final String zoneId;
    private final String rewardName;
    private final int rewardAmount;

    AdColonyReward(boolean success, String zoneId, String rewardName, int rewardAmount) {
        this.success = success;
        this.zoneId = zoneId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public boolean success() {
        return success;
    }

    public String getZoneID() {
        return zoneId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
