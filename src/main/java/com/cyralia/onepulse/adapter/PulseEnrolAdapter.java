/*
 * Builds the list rows of a pulse enrolment flow inside an ArrayAdapter, matching each row object
 * by its concrete class, and question rows also by their format, to one inner RecyclerView
 * adapter. Every kind of row inflates the same card layout, finds its RecyclerView, gives it a
 * vertical LinearLayoutManager and a default item animator, and sets an adapter built from the
 * row's RewardCard, PulseFeedItem or PulseQuestion. When that adapter reports a header image,
 * addParallaxEffectToRecyclerView adds a scroll listener that makes the first item scroll at about
 * half speed. A card is built only when the list passes in no view to reuse, and a reused view is
 * returned as it is.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.view.pulse_recyclerview.DividerItemDecoration;
import com.cyralia.onepulse.view.pulse_recyclerview.DragDropTouchHelper;
import com.cyralia.onepulse.view.pulsetype.DragDropAdapter;
import com.cyralia.onepulse.view.pulsetype.ExclusiveAdapter;
import com.cyralia.onepulse.view.pulsetype.ImageAdapter;
import com.cyralia.onepulse.view.pulsetype.IntroAdapter;
import com.cyralia.onepulse.view.pulsetype.LevelUpAdapter;
import com.cyralia.onepulse.view.pulsetype.MultipleAdapter;
import com.cyralia.onepulse.view.pulsetype.OpenTextAdapter;
import com.cyralia.onepulse.view.pulsetype.PointsAdapter;
import com.cyralia.onepulse.view.pulsetype.PrequalSuccessAdapter;
import com.cyralia.onepulse.view.pulsetype.RewardAdapter;
import com.cyralia.onepulse.view.pulsetype.SliderAdapter;
import com.cyralia.onepulse.view.pulsetype.ThanksAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are added through the inherited ArrayAdapter methods. Each row must be a reward, prequal
 * success, intro or question row, because getView builds a card only for those four classes.
 */
public class PulseEnrolAdapter extends ArrayAdapter<PulseEnrolAdapterRow> {

    /**
     * Resource id 0 gives ArrayAdapter no default row layout, so every row view must come from the
     * getView override below.
     */
    public PulseEnrolAdapter(Context context) {
        super(context, 0);

    }

    /**
     * The instanceof checks run in this order: reward, prequal success, intro, then question. A
     * row of any other class falls through every branch, leaves convertView null, and makes
     * getView return null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads the row at this position from the ArrayAdapter's backing list, in the
        // order the rows were added.
        PulseEnrolAdapterRow row = getItem(position);

        // Content is bound only here, on first creation, so the row at this position decides the
        // card only when no recycled view is offered.
        if (convertView == null) {
            if (row instanceof PulseEnrolAdapterRewardRow) {
                PulseEnrolAdapterRewardRow rewardRow = (PulseEnrolAdapterRewardRow) row;
                // The reward type string picks the inner adapter with exact, case-sensitive
                // equals. A null type throws NullPointerException, and a type that matches none of
                // the four strings leaves convertView null.
                RewardCard rewardCard = rewardRow.getRewardCard();

                // pick the card layout by reward type
                if (rewardCard.getType().equals("points_card")) {
                    RecyclerView.Adapter rvAdapter;
                    // Inflating against parent with attachToRoot false gives the card the list's
                    // layout params without adding it to the list, which attaches the returned
                    // view itself.
                    View rewardRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                    // pulse_enrol_rv is the inner RecyclerView that every card in this adapter
                    // fills, and the cast relies on the layout declaring it as a RecyclerView.
                    RecyclerView rvView = (RecyclerView) rewardRowView.findViewById(R.id.pulse_enrol_rv);

                    // linear layout manager
                    rvView.setLayoutManager(new LinearLayoutManager(rewardRowView.getContext()));

                    // set fixed size
                    rvView.setHasFixedSize(true);

                    rvAdapter = new ThanksAdapter(rewardCard);
                    rvView.setItemAnimator(new DefaultItemAnimator());
                    rvView.setAdapter(rvAdapter);

                    // points adapter
                    rvAdapter = new PointsAdapter(rewardCard);
                    rvView.setItemAnimator(new DefaultItemAnimator());
                    // This second setAdapter replaces the ThanksAdapter set a few lines above, so
                    // a points card ends with PointsAdapter as the adapter it shows.
                    rvView.setAdapter(rvAdapter);

                    // set tag
                    rewardRowView.setTag(new ViewHolder(rewardRowView));
                    // The tag is the empty ViewHolder, which the reuse branch below casts back.
                    convertView = rewardRowView;
                } else if (rewardCard.getType().equals("level_up_card")) {
                    // The level-up, reward and thanks cards repeat the points setup with a single
                    // adapter each, every one built from the same RewardCard. Only the adapter
                    // class differs between these three branches.
                    RecyclerView.Adapter rvAdapter;
                    View rewardRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                    RecyclerView rvView = (RecyclerView) rewardRowView.findViewById(R.id.pulse_enrol_rv);

                    // linear layout manager
                    rvView.setLayoutManager(new LinearLayoutManager(rewardRowView.getContext()));

                    // set fixed size
                    rvView.setHasFixedSize(true);

                    // level up adapter
                    rvAdapter = new LevelUpAdapter(rewardCard);
                    rvView.setItemAnimator(new DefaultItemAnimator());
                    rvView.setAdapter(rvAdapter);

                    rewardRowView.setTag(new ViewHolder(rewardRowView));
                    convertView = rewardRowView;
                } else if (rewardCard.getType().equals("reward_card")) {
                    RecyclerView.Adapter rvAdapter;
                    View rewardRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                    RecyclerView rvView = (RecyclerView) rewardRowView.findViewById(R.id.pulse_enrol_rv);

                    // linear layout manager
                    rvView.setLayoutManager(new LinearLayoutManager(rewardRowView.getContext()));

                    // set fixed size
                    rvView.setHasFixedSize(true);

                    // reward adapter
                    rvAdapter = new RewardAdapter(rewardCard);
                    rvView.setItemAnimator(new DefaultItemAnimator());
                    rvView.setAdapter(rvAdapter);

                    rewardRowView.setTag(new ViewHolder(rewardRowView));
                    convertView = rewardRowView;
                } else if (rewardCard.getType().equals("thanks_card")) {
                    RecyclerView.Adapter rvAdapter;
                    View rewardRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                    RecyclerView rvView = (RecyclerView) rewardRowView.findViewById(R.id.pulse_enrol_rv);

                    // linear layout manager
                    rvView.setLayoutManager(new LinearLayoutManager(rewardRowView.getContext()));

                    // set fixed size
                    rvView.setHasFixedSize(true);

                    // thanks adapter
                    rvAdapter = new ThanksAdapter(rewardCard);
                    rvView.setItemAnimator(new DefaultItemAnimator());
                    rvView.setAdapter(rvAdapter);

                    rewardRowView.setTag(new ViewHolder(rewardRowView));
                    convertView = rewardRowView;
                }
            } else if (row instanceof PulseEnrolAdapterPrequalSuccessRow) {
                // Prequal success and intro rows carry a PulseFeedItem rather than a question. The
                // prequal card adds a divider decoration between its items, and the intro card
                // does not.
                PulseEnrolAdapterPrequalSuccessRow prequalSuccessRow = (PulseEnrolAdapterPrequalSuccessRow) row;
                PulseFeedItem pulseFeedItem = prequalSuccessRow.getPulseFeedItem();
                View prequalSuccessRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                RecyclerView rvView = (RecyclerView) prequalSuccessRowView.findViewById(R.id.pulse_enrol_rv);

                // linear layout manager
                rvView.setLayoutManager(new LinearLayoutManager(prequalSuccessRowView.getContext()));

                // set fixed size
                rvView.setHasFixedSize(true);

                // add item decoration between each card
                rvView.addItemDecoration(new DividerItemDecoration(prequalSuccessRowView.getContext()));

                // prequal success adapter
                PrequalSuccessAdapter prequalSuccessAdapter = new PrequalSuccessAdapter(pulseFeedItem);
                rvView.setItemAnimator(new DefaultItemAnimator());
                rvView.setAdapter(prequalSuccessAdapter);

                // set tag
                prequalSuccessRowView.setTag(new ViewHolder(prequalSuccessRowView));
                convertView = prequalSuccessRowView;
            } else if (row instanceof PulseEnrolAdapterIntroRow) {
                PulseEnrolAdapterIntroRow introRow = (PulseEnrolAdapterIntroRow) row;
                PulseFeedItem pulseFeedItem = introRow.getPulseFeedItem();
                View introRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                RecyclerView rvView = (RecyclerView) introRowView.findViewById(R.id.pulse_enrol_rv);

                // linear layout manager
                rvView.setLayoutManager(new LinearLayoutManager(introRowView.getContext()));

                // set fixed size
                rvView.setHasFixedSize(true);

                // intro adapter
                IntroAdapter introAdapter = new IntroAdapter(pulseFeedItem);
                rvView.setItemAnimator(new DefaultItemAnimator());
                rvView.setAdapter(introAdapter);

                // isHeaderImage is asked only after setAdapter. When it is true, item 0 of the
                // inner list is the header and gets the parallax scroll listener.
                if (introAdapter.isHeaderImage()) {
                    List<String> urls = new ArrayList<>();
                    String url = pulseFeedItem.getImage();
                    urls.add(url);

                    addParallaxEffectToRecyclerView(rvView);
                }

                // set tag
                introRowView.setTag(new ViewHolder(introRowView));
                convertView = introRowView;
            } else if (row instanceof PulseEnrolAdapterQuesRow) {
                PulseEnrolAdapterQuesRow quesRow = (PulseEnrolAdapterQuesRow) row;
                final PulseQuestion pulseQuestion = quesRow.getPulseQuestion();
                // The format was resolved when the row was constructed, so it follows the question
                // passed to that constructor even if setPulseQuestion replaced the question later.
                PulseQuestion.FORMAT format = quesRow.getFormat();
                RecyclerView.Adapter rvAdapter;
                // A null format throws NullPointerException at this switch. Any format without a
                // case here leaves convertView null, and getView then returns null for that row.
                switch (format) {
                    case MULTIPLE:
                        // Multiple, exclusive, open text and drag 'n drop cards share one setup: a
                        // fixed size, dividers between items, an adapter given both this
                        // RecyclerView and the question, then parallax when that adapter reports a
                        // header image.
                        View multipleRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                        RecyclerView multipleRvView = (RecyclerView) multipleRowView.findViewById(R.id.pulse_enrol_rv);

                        // linear layout manager
                        multipleRvView.setLayoutManager(new LinearLayoutManager(multipleRowView.getContext()));

                        // set fixed size
                        multipleRvView.setHasFixedSize(true);

                        // add item decoration between each card
                        multipleRvView.addItemDecoration(new DividerItemDecoration(multipleRowView.getContext()));

                        // multiple adapter
                        MultipleAdapter multipleAdapter = new MultipleAdapter(multipleRvView, pulseQuestion);
                        multipleRvView.setItemAnimator(new DefaultItemAnimator());
                        multipleRvView.setAdapter(multipleAdapter);

                        if (multipleAdapter.isHeaderImage()) {
                            List<String> urls = new ArrayList<>();
                            String url = pulseQuestion.getImageUrl();
                            urls.add(url);

                            addParallaxEffectToRecyclerView(multipleRvView);
                        }

                        // set tag
                        multipleRowView.setTag(new ViewHolder(multipleRowView));
                        convertView = multipleRowView;
                        break;
                    // EXCLUSIVE, YES_NO and BRANCHING fall through to a single ExclusiveAdapter
                    // card, so these three formats differ only in what that adapter does with the
                    // question.
                    case EXCLUSIVE:
                    case YES_NO:
                    case BRANCHING:
                        View exclusiveRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                        RecyclerView exclusiveRvView = (RecyclerView) exclusiveRowView.findViewById(R.id.pulse_enrol_rv);

                        // linear layout manager
                        exclusiveRvView.setLayoutManager(new LinearLayoutManager(exclusiveRowView.getContext()));

                        // set fixed size
                        exclusiveRvView.setHasFixedSize(true);

                        // add item decoration between each card
                        exclusiveRvView.addItemDecoration(new DividerItemDecoration(exclusiveRowView.getContext()));

                        // exclusive adapter
                        ExclusiveAdapter exclusiveAdapter = new ExclusiveAdapter(exclusiveRvView, pulseQuestion);
                        exclusiveRvView.setItemAnimator(new DefaultItemAnimator());
                        exclusiveRvView.setAdapter(exclusiveAdapter);

                        if (exclusiveAdapter.isHeaderImage()) {
                            List<String> urls = new ArrayList<>();
                            String url = pulseQuestion.getImageUrl();
                            urls.add(url);

                            addParallaxEffectToRecyclerView(exclusiveRvView);
                        }

                        // set tag
                        exclusiveRowView.setTag(new ViewHolder(exclusiveRowView));
                        convertView = exclusiveRowView;
                        break;
                    case IMAGE:
                        // The image card sets its adapter before its layout manager. It also gets
                        // neither the fixed-size flag nor the divider decoration that most other
                        // question cards use.
                        View imageRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                        RecyclerView imageRvView = (RecyclerView) imageRowView.findViewById(R.id.pulse_enrol_rv);
                        rvAdapter = new ImageAdapter(imageRvView, pulseQuestion);
                        imageRvView.setItemAnimator(new DefaultItemAnimator());
                        imageRvView.setAdapter(rvAdapter);

                        final int answers_length = pulseQuestion.getAnswers().size();
                        final boolean isHeaderImage = ((ImageAdapter) rvAdapter).isHeaderImage();

                        LinearLayoutManager llm = new LinearLayoutManager(imageRowView.getContext());
                        imageRvView.setLayoutManager(llm);
                        if (((ImageAdapter) rvAdapter).isHeaderImage()) {
                            List<String> urls = new ArrayList<>();
                            String url = pulseQuestion.getImageUrl();
                            urls.add(url);

                            addParallaxEffectToRecyclerView(imageRvView);
                        }

                        // set tag
                        imageRowView.setTag(new ViewHolder(imageRowView));
                        convertView = imageRowView;
                        break;
                    case OPEN_TEXT:
                        View openTextRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                        RecyclerView openTextRvView = (RecyclerView) openTextRowView.findViewById(R.id.pulse_enrol_rv);

                        // linear layout manager
                        openTextRvView.setLayoutManager(new LinearLayoutManager(openTextRowView.getContext()));

                        // set fixed size
                        openTextRvView.setHasFixedSize(true);

                        // add item decoration between each card
                        openTextRvView.addItemDecoration(new DividerItemDecoration(openTextRowView.getContext()));

                        // open text adapter
                        OpenTextAdapter openTextAdapter = new OpenTextAdapter(openTextRvView, pulseQuestion);
                        openTextRvView.setItemAnimator(new DefaultItemAnimator());
                        openTextRvView.setAdapter(openTextAdapter);

                        if (openTextAdapter.isHeaderImage()) {
                            List<String> urls = new ArrayList<>();
                            String url = pulseQuestion.getImageUrl();
                            urls.add(url);

                            addParallaxEffectToRecyclerView(openTextRvView);
                        }

                        // set tag
                        openTextRowView.setTag(new ViewHolder(openTextRowView));
                        convertView = openTextRowView;
                        break;
                    // The drag 'n drop card builds the common question setup first, then adds a
                    // touch helper so items can be dragged within the inner list.
                    case DRAG_N_DROP:
                        View dragDropRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                        RecyclerView dragDropRvView = (RecyclerView) dragDropRowView.findViewById(R.id.pulse_enrol_rv);

                        // linear layout manager
                        dragDropRvView.setLayoutManager(new LinearLayoutManager(dragDropRowView.getContext()));

                        // set fixed size
                        dragDropRvView.setHasFixedSize(true);

                        // add item decoration between each card
                        dragDropRvView.addItemDecoration(new DividerItemDecoration(dragDropRowView.getContext()));

                        // drag 'n drop adapter
                        DragDropAdapter dragDropAdapter = new DragDropAdapter(dragDropRvView, pulseQuestion);
                        dragDropRvView.setItemAnimator(new DefaultItemAnimator());
                        dragDropRvView.setAdapter(dragDropAdapter);

                        if (dragDropAdapter.isHeaderImage()) {
                            List<String> urls = new ArrayList<>();
                            String url = pulseQuestion.getImageUrl();
                            urls.add(url);

                            addParallaxEffectToRecyclerView(dragDropRvView);
                        }

                        // DragDropTouchHelper is the ItemTouchHelper callback and is built on the
                        // same adapter that the RecyclerView shows, so gestures on the list reach
                        // that adapter.
                        DragDropTouchHelper touchHelper = new DragDropTouchHelper(dragDropAdapter);
                        ItemTouchHelper touch = new ItemTouchHelper(touchHelper);
                        // Attaching binds the helper to this one RecyclerView, so drags work only
                        // within this card.
                        touch.attachToRecyclerView(dragDropRvView);
                        // The adapter receives the helper only after it is attached, so the
                        // adapter and the callback refer to each other through the same
                        // RecyclerView.
                        dragDropAdapter.setTouchHelper(touch);

                        // set tag
                        dragDropRowView.setTag(new ViewHolder(dragDropRowView));
                        convertView = dragDropRowView;
                        break;
                    // The slider card uses the common setup without the divider decoration.
                    case SLIDER:
                        View sliderRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                        RecyclerView sliderRvView = (RecyclerView) sliderRowView.findViewById(R.id.pulse_enrol_rv);

                        // linear layout manager
                        sliderRvView.setLayoutManager(new LinearLayoutManager(sliderRowView.getContext()));

                        // set fixed size
                        sliderRvView.setHasFixedSize(true);

                        // slider adapter
                        SliderAdapter sliderAdapter = new SliderAdapter(sliderRvView, pulseQuestion);
                        sliderRvView.setItemAnimator(new DefaultItemAnimator());
                        sliderRvView.setAdapter(sliderAdapter);

                        if (sliderAdapter.isHeaderImage()) {
                            List<String> urls = new ArrayList<>();
                            String url = pulseQuestion.getImageUrl();
                            urls.add(url);

                            addParallaxEffectToRecyclerView(sliderRvView);
                        }

                        // set tag
                        sliderRowView.setTag(new ViewHolder(sliderRowView));
                        convertView = sliderRowView;
                        break;
                }
            }
        } else {
            // A reused view is returned without rebinding. The holder keeps no references, so the
            // card still shows the row it was first built for, whatever row now sits at this
            // position.
            ViewHolder holder = (ViewHolder) convertView.getTag();

        }

        // This is null when a new view was needed and no branch above matched the row.
        return convertView;
    }

    /**
     * Adds a scroll listener that shifts the header item down by half of how far it has scrolled
     * above the top of the RecyclerView, so it appears to move at about half speed. Each call adds
     * one more listener.
     */
    private void addParallaxEffectToRecyclerView(RecyclerView rvView) {
        rvView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This method only defers to the base listener, and the whole effect lives in
                // onScrolled.
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // getChildAt(0) is the topmost laid-out child, which is not always adapter item 0
                // once the list scrolls, so its adapter position is checked next.
                View childView = recyclerView.getChildAt(0);
                if (childView != null) {
                    int position = recyclerView.getChildAdapterPosition(childView);
                    // only translate if the item is the header.
                    if (position == 0) {
                        // Integer division before the float conversion: a header top of -101 px
                        // gives 101 / 2 = 50, so the view moves down 50 px and visibly scrolls 51
                        // px instead of 101. A top of 0 gives no shift.
                        childView.setTranslationY(-childView.getTop() / 2);
                    }
                }
            }
        });
    }

    /**
     * Keeps nothing from the view. It exists only as the card's tag object, set on creation and
     * cast back in getView's reuse branch.
     */
    private static class ViewHolder {
        public ViewHolder(View v) {
        }
    }

}
