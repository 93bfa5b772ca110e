package com.cyralia.onepulse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.adapter.holder.results.BarChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.ImagesViewHolder;
import com.cyralia.onepulse.adapter.holder.results.PieChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.SliderViewHolder;
import com.cyralia.onepulse.fragment.ActivitiesFeedFragment;
import com.cyralia.onepulse.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Pulse results (from the activity feed and the pulse's last card, share mode) and the activity feed tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class ResultsAndActivityTest {

    private AppHarness harness;

    @Before
    public void setUp() {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void feedbackTypedAtTheTopOfMessagesReachesTheBackend() throws Exception {
        SectionsActivity sections = start();
        RecyclerView messages = openActivityPage(sections, "messages");
        EditText input = (EditText) messages.getChildAt(0).findViewById(R.id.messageInput);
        input.requestFocus();
        input.setText("Please add more coffee pulses");
        harness.keyboard(sections, 600);
        View send = sections.findViewById(R.id.sendMsgButton);
        assertTrue(send.isShown());
        send.performClick();
        assertTrue(harness.runUntil(5000, () -> !harness.server.store().feedback.isEmpty()));
        assertEquals(harness.server.store().userByEmail("alice@example.com").id + "|Please add more coffee pulses",
                harness.server.store().feedback.get(0));
        assertEquals("", input.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private SectionsActivity start() throws Exception {
        harness.signIn("alice@example.com");
        harness.launch(SplashActivity.class, null);
        return harness.waitFor(SectionsActivity.class, 15000);
    }

    /** Taps the activity tab, then the page's title, and waits for the page's first response. */
    private RecyclerView openActivityPage(Activity sections, String type) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sections.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        harness.run(300);
        sections.findViewById(type.equals("results") ? R.id.secondPageTitle : R.id.firstPageTitle).performClick();
        assertTrue(harness.runUntil(8000, () -> list(sections, type) != null && list(sections, type).getAdapter() != null
                && list(sections, type).getChildCount() > 0));
        return list(sections, type);
    }

    private static RecyclerView list(Activity activity, String type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ActivitiesFeedFragment && type.equals(f.getArguments().getString(ActivitiesFeedFragment.TYPE))
                    && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    /** The laid-out row that shows this text somewhere, or null. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A backend call as the given user, the way another device would make it; returns the JSON body. */
    private String call(String email, String method, String path, String contentType, String body) throws Exception {
        Store store = harness.server.store();
        HttpURLConnection c = (HttpURLConnection) new URL(harness.server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + store.login(store.userByEmail(email)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, c.getResponseCode());
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Answers a pulse as a user, one value per main question in sequence order: an option's text, several texts
     * (Multiple; Drag & Drop in rank order), a slider value, or null to skip.
     */
    private void answer(String email, String pulseId, Object... values) throws Exception {
        Store.Pulse p = harness.server.store().pulses.get(pulseId);
        List<Store.Question> questions = new ArrayList<>(p.questions);
        questions.sort((a, b) -> Integer.compare(a.sequence, b.sequence));
        JsonArray items = new JsonArray();
        for (int i = 0; i < values.length; i++) {
            Store.Question q = questions.get(i);
            JsonObject data = new JsonObject();
            if (values[i] instanceof Integer) {
                data.addProperty("slider_value", (Integer) values[i]);
            } else if (values[i] != null) {
                String[] texts = values[i] instanceof String ? new String[]{(String) values[i]} : (String[]) values[i];
                JsonArray answers = new JsonArray();
                for (int rank = 1; rank <= texts.length; rank++) {
                    for (Store.Option o : q.answers) {
                        if (o.text.equals(texts[rank - 1])) {
                            JsonObject a = new JsonObject();
                            a.addProperty("option_token", o.token);
                            JsonObject option = new JsonObject();
                            if (q.format.equals("Drag & Drop")) {
                                option.addProperty("rank", rank);
                            }
                            a.add("option", option);
                            answers.add(a);
                        }
                    }
                }
                data.add("answers", answers);
            }
            JsonObject item = new JsonObject();
            item.addProperty("data_token", q.token);
            item.add("data", data);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("questions", items);
        call(email, "POST", "/answers/" + p.questionsToken, "application/json", body.toString());
    }
}
