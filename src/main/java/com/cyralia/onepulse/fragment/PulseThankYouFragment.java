/*
 * Shows a thank-you card built from a RewardCard, which newInstance stores in the arguments under
 * the key card. onCreateView fits the layout to the card. With no message, the link row is hidden
 * and the card shrinks to a smaller fixed height. With a message, the text is shown, and the link
 * row appears only for linked cards. Tapping that row posts an OpenExternalLinkEvent carrying the
 * card's message URL to the default EventBus, so whichever subscriber handles that event does the
 * opening.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

import org.greenrobot.eventbus.EventBus;

public class PulseThankYouFragment extends BaseRewardFragment {

    @BindView(R.id.thank_open_link_layout)
    View linkLayout;
    @BindView(R.id.pulse_card_view)
    NonScrollableCardView cardView;
    @BindView(R.id.thank_message)
    TextView message;

    @BindDimen(R.dimen.small_thank_you_card_height)
    int thankYouHeight;

    public static PulseThankYouFragment newInstance(RewardCard card) {

        PulseThankYouFragment fragment = new PulseThankYouFragment();
        Bundle args = new Bundle();
        args.putParcelable("card", card);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_pulse_thank_you, container, false);
        // Binding must come before the branches below, which read the bound views and
        // thankYouHeight.
        ButterKnife.bind(this, view);

        if (!card.hasMessage()) {
            linkLayout.setVisibility(View.GONE);
            // Adjust the card height
            cardView.getLayoutParams().height = thankYouHeight;

        } else {

            message.setText(card.getMessage());

            if (card.isLinked()) {
                linkLayout.setVisibility(View.VISIBLE);
            } else {
                linkLayout.setVisibility(View.GONE);
            }

        }

        return view;

    }

    @OnClick(R.id.thank_open_link_layout)
    public void openLink() {
        EventBus.getDefault().post(new OpenExternalLinkEvent(card.getMessageUrl()));
    }

}
