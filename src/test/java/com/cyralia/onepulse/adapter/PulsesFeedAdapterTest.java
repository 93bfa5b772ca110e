/*
 * Builds PulsesFeedAdapter over one pulse parsed from JSON, creates and binds a row by hand inside
 * a RecyclerView themed with the app theme, and checks the bound views and the click callback. The
 * first test covers a rewarded pulse with a brand and no image; the second a potential pulse,
 * which gets another row type and hands its title, not the pulse, to the listener. Each test moves
 * the Robolectric clock on before clicking, since the row ignores early taps.
 */
package com.cyralia.onepulse.adapter;

import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.AppHarness;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.view.RewardBadgeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A feed row inflated from the app's own layout, with its custom views, bound to a pulse parsed from JSON. */
@RunWith(RobolectricTestRunner.class)
public class PulsesFeedAdapterTest {

    @Test
    public void bindsAPulseParsedFromJsonIntoTheFeedRow() throws Exception {
        // The title's <b> tags are HTML, so the row shows "Coffee time" without them; is_rewarded
        // "1" turns the badge on and the empty image string counts as no image.
        PulseFeedItem item = new PulseFeedItem().parse(new JSONObject(
                "{\"data_token\":\"t1\",\"data\":{\"title\":\"Coffee <b>time</b>\",\"is_rewarded\":\"1\","
                        + "\"brand_name\":\"Brew Co\",\"brand_logo\":\"http://127.0.0.1:1/logo.png\",\"image\":\"\"}}"));
        List<PulseFeedItem> items = new ArrayList<>();
        items.add(item);
        // A one-slot array so the listener lambda can store the pulse it was given.
        final PulseFeedItem[] clicked = new PulseFeedItem[1];
        // Wrapped in AppTheme so the row layout's theme attributes resolve against the app's
        // theme.
        RecyclerView parent = new RecyclerView(new ContextThemeWrapper(AppHarness.app(), R.style.AppTheme));
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        PulsesFeedAdapter adapter = new PulsesFeedAdapter(parent.getContext(), items,
                (view, pulse, type) -> clicked[0] = pulse, parent);

        // row 0 is the spacer; the pulse is row 1
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        // Position 1 because the adapter puts a spacer at 0, so adapter positions run one ahead of
        // the items list.
        adapter.onBindViewHolder(holder, 1);
        View row = holder.itemView;

        TextView title = row.findViewById(R.id.title);
        assertEquals("Coffee time", title.getText().toString());
        // no image: the title is dark and sits at the top
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) title.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pulseHeader).getVisibility());
        assertEquals("Brew Co", ((TextView) row.findViewById(R.id.brandName)).getText().toString());
        RewardBadgeView badge = row.findViewById(R.id.rewardBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // a device has been up for a while: the row drops taps within 1.75 s of the clock's start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        row.findViewById(R.id.cardView).performClick();
        // assertSame: the listener must get the very item from the list, not an equal copy.
        assertSame(item, clicked[0]);
    }

    @Test
    public void bindsAPotentialPulseIntoTheSystemRow() throws Exception {
        // is_potential "1" makes getItemViewType(1) choose the system row, whose text sits in
        // R.id.textView rather than the feed row's title.
        PulseFeedItem item = new PulseFeedItem().parse(new JSONObject(
                "{\"data_token\":\"t2\",\"data\":{\"title\":\"Tell us more\",\"is_rewarded\":\"1\",\"is_potential\":\"1\"}}"));
        List<PulseFeedItem> items = new ArrayList<>();
        items.add(item);
        final String[] clicked = new String[1];
        RecyclerView parent = new RecyclerView(new ContextThemeWrapper(AppHarness.app(), R.style.AppTheme));
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        PulsesFeedAdapter adapter = new PulsesFeedAdapter(parent.getContext(), items,
                (view, pulse, title) -> clicked[0] = title, parent);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);

        assertEquals("Tell us more", ((TextView) holder.itemView.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.rewardBadge).getVisibility());
        // The same 1.75 s guard as the first test; without it the click is dropped and clicked[0]
        // stays null.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        holder.itemView.performClick();
        assertEquals("Tell us more", clicked[0]);
    }
}
