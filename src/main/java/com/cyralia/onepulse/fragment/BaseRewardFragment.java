package com.cyralia.onepulse.fragment;

import android.os.Bundle;

import com.cyralia.onepulse.model.RewardCard;

/**
 * A reward card of the legacy pulse stack. Every subclass newInstance stores its RewardCard under
 * the "card" argument, which is read back here before the subclass builds its view.
 */
public class BaseRewardFragment extends BasePulseFragment {

    protected RewardCard card;

    /**
     * Picks the card's fragment by its type. A type the app does not know is shown as a thank-you
     * card.
     */
    public static BaseRewardFragment newInstance(RewardCard card) {
        switch (card.getType()) {
            case RewardCard.TYPE_POINTS:
                return PulsePointsFragment.newInstance(card);
            case RewardCard.TYPE_REWARD:
                return PulseRewardFragment.newInstance(card);
            case RewardCard.TYPE_LEVEL_UP:
                return PulseLevelUpFragment.newInstance(card);
            default:
                return PulseThankYouFragment.newInstance(card);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            card = getArguments().getParcelable("card");
        }
    }

    public RewardCard getCard() {
        return card;
    }
}
