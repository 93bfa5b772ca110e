/*
 * Holds the RewardCard whose type string PulseEnrolAdapter matches to choose a points, level-up,
 * reward or thanks card.
 */
package com.cyralia.onepulse.adapter;

import com.cyralia.onepulse.model.RewardCard;

public class PulseEnrolAdapterRewardRow implements PulseEnrolAdapterRow {

    private RewardCard rewardCard;

    public PulseEnrolAdapterRewardRow(RewardCard rewardCard) {
        this.rewardCard = rewardCard;
    }

    public RewardCard getRewardCard() {
        return rewardCard;
    }

    public void setRewardCard(RewardCard rewardCard) {
        this.rewardCard = rewardCard;
    }
}
