package com.elbelor.sdk;

/**
 * A reward granted to the user, handed to ElbeLorListener.onRequestedReward.
 */
public class VPReward {

    public enum RewardType {
        Video
    }

    public final RewardType type;
    public final String name;
    public final int amount;
    /**
     * Network-specific data that came with the reward, or null.
     */
    public final Object extra;

    public VPReward(RewardType type, String name, int amount, Object extra) {
        this.type = type;
        this.name = name;
        this.amount = amount;
        this.extra = extra;
    }
}
