/*
 * Lists a pulse's results in a vertical RecyclerView under a toolbar titled with the pulse title;
 * the results arrive in the intent as parcelable PulseResult items. The toolbar share item toggles
 * a share mode in ResultsAdapter. ShareEvents then set the share logo's tint, and the share button
 * sends the adapter's selected items to a chooser. An intent flag can hide the bottom pulses bar,
 * which otherwise just closes the screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ResultsAdapter;
import com.cyralia.onepulse.events.ShareEvent;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.pulse_recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class PulseResultsActivity extends BaseActivity {
    /**
     * Intent extra keys shared by the createIntent overloads and onCreate.
     */
    public static final String RESULTS = "results", TITLE = "title", HIDE_BTN = "hide_btn";

    private ResultsAdapter adapter;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.results_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.doShareBtn) View btnDoShare;
    /**
     * The share logo uses the activated colour when the adapter's setSharedItem returns true, and
     * grey otherwise or after a share-mode toggle.
     */
    @BindColor(R.color.colorControlActivated) int shareAllowed;
    @BindColor(R.color.groups_title_btns_grey) int shareNotAllowed;
    @BindDimen(R.dimen.results_items_spacing) int itemsSpacing;
    @BindView(R.id.shareLogo) ImageView shareLogo;

    @BindView(R.id.results_pulses) View results_pulses;

    /**
     * isInShareMode flips on each share-menu tap. hidePulseBottomBar comes from the HIDE_BTN
     * extra, and once it is true the bar stays GONE through every toggle.
     */
    private boolean isInShareMode, hidePulseBottomBar;

    /**
     * Adds HIDE_BTN to the three-argument intent. Callers of that overload get the default of
     * false, so the bar shows.
     */
    public static Intent createIntent(Context context, String pulseTitle, ArrayList<PulseResult> results, boolean hideShareBtn) {
        Intent intent = createIntent(context, pulseTitle, results);
        intent.putExtra(HIDE_BTN, hideShareBtn);
        return intent;
    }

    public static Intent createIntent(Context context, String pulseTitle, ArrayList<PulseResult> results) {
        Intent intent = new Intent(context, PulseResultsActivity.class);
        intent.putParcelableArrayListExtra(RESULTS, results);
        intent.putExtra(TITLE, pulseTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // Must follow setContentView so the bound fields and @OnClick handlers find their views.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null){
            ArrayList<PulseResult> results = getIntent().getParcelableArrayListExtra(RESULTS);
            String title = getIntent().getStringExtra(TITLE);
            this.hidePulseBottomBar = getIntent().getBooleanExtra(HIDE_BTN, false);

            results_pulses.setVisibility( this.hidePulseBottomBar ? View.GONE : View.VISIBLE);

            setTitleForActionBar(title);
            // The adapter gets the current user along with the results.
            adapter = new ResultsAdapter(this, results, getCurrentUser());

            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL,
                    false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(itemsSpacing));
            recyclerView.setAdapter(adapter);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-applies the Montserrat font across the whole current title, whether it reads share or
        // cancel.
        MenuItem shareItem = menu.findItem(R.id.share);
        if (null != shareItem) {
            String shareTitle = shareItem.getTitle().toString();
            SpannableString spanString = new SpannableString(shareTitle);
            Typeface typeface = Utils.getTypeface(PulseResultsActivity.this, "font/Montserrat_Regular.ttf");
            spanString.setSpan(new CustomTypefaceSpan(shareTitle, typeface), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareItem.setTitle(spanString);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                // Each tap toggles share mode and switches the title between cancel and share. The
                // bottom bar becomes invisible while sharing unless the extra already hid it, the
                // share button is shown and enabled only while sharing, and the logo resets to
                // grey.
                isInShareMode = !isInShareMode;
                item.setTitle(isInShareMode ? R.string.cancel : R.string.share);
                adapter.setShareMode(isInShareMode);
                if (!this.hidePulseBottomBar) {
                    results_pulses.setVisibility(isInShareMode ? View.INVISIBLE : View.VISIBLE);
                }
                btnDoShare.setVisibility(isInShareMode ? View.VISIBLE : View.INVISIBLE);
                btnDoShare.setEnabled(isInShareMode);
                shareLogo.setColorFilter(shareNotAllowed);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.results_pulses)
    public void onPulsesClick() {
        finish();
    }

    @OnClick(R.id.doShareBtn)
    public void doShare(View v) {
        // Nothing is sent unless the adapter has selections. The progress dialog shown after the
        // chooser opens is dismissed in onResume when the user returns.
        if (adapter.isThereSomethingToShare()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    adapter.getSharedItems());
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            showProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissProgressDialog();
    }

    /**
     * With no thread mode given, this runs on the posting thread, and setSharedItem's boolean
     * result picks the logo tint.
     */
    @Subscribe
    public void onEvent(ShareEvent event) {
        shareLogo.setColorFilter(adapter.setSharedItem(event) ? shareAllowed : shareNotAllowed);
    }
}
