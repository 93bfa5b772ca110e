/*
 * Builds the scrolling card for one pulse question. onCreateView reads the question from the
 * arguments, chooses a header holder from the question's format, and wires a PulseAdapter into the
 * RecyclerView. Image questions get a two-column grid; every other case gets a vertical list. When
 * answers change, the adapter's checked listener posts a bare Boolean on EventBus saying whether
 * the current selection is acceptable. A page or video link temporarily replaces the format header
 * with a link header, and restoreQuestionsView puts the stored format header back. The nested
 * layout managers report the over-scroll direction to a listener and post
 * ContentCompletelyVisibleEvent as the end of the list nears.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.renderscript.RenderScript;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.adapter.holder.PulseLinkTypePageHolder;
import com.cyralia.onepulse.adapter.holder.PulseOpenTextHolder;
import com.cyralia.onepulse.adapter.holder.PulseSliderHolder;
import com.cyralia.onepulse.adapter.holder.PulseTextHeaderHolder;
import com.cyralia.onepulse.events.ContentCompletelyVisibleEvent;
import com.cyralia.onepulse.events.OnFirstCardShowedEvent;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.listeners.OverScrollListener;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.pulse_recyclerview.DividerItemDecoration;
import com.cyralia.onepulse.view.pulse_recyclerview.DragDropTouchHelper;
import com.cyralia.onepulse.view.stackview.StackViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseFragment extends BasePulseFragment implements PulseActivity.DetectHeader {

    private PulseAdapter adapter;

    /**
     * Column count of the image-question grid; items that the adapter marks with
     * needToSetSpanCount take all of it and so span the full width.
     */
    public static final int MAX_IMAGE_SPAN_COUNT = 2;
    /**
     * Bundle key under which newInstance stores the question and onCreateView reads it back.
     */
    public static final String QUESTION = "QUESTION";
    public boolean contentWasScrolled;
    /**
     * Format-specific header built in onCreateView; it stays here even while a link header is
     * shown, so restoreQuestionsView can reinstall it.
     */
    private RecyclerView.ViewHolder headerHolder;
    private PulseQuestion question;

    /**
     * Position read from the "position" argument and set as the root view's tag.
     */
    int pos;

    /**
     * Created once per view in onCreateView, handed to the adapter, and destroyed in
     * onDestroyView.
     */
    private RenderScript renderScript;
    private Unbinder unbinder;

    /**
     * The arguments bundle is the only way values reach onCreateView, so a fragment created
     * without this factory gets no question and builds no adapter.
     */
    public static PulseFragment newInstance(int pos, PulseQuestion question) {
        PulseFragment fragment = new PulseFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putParcelable(QUESTION, question);
        fragment.setArguments(args);
        return fragment;
    }

    public PulseQuestion getQuestion() {
        return question;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = "PulseFragment " + pos;
        View rootView = inflater.inflate(R.layout.fragment_pulse, container,
                false);

        // With no arguments, question stays null, so no adapter is built and the RecyclerView is
        // left unconfigured.
        if (getArguments() != null) {
            pos = getArguments().getInt("position");
            question = getArguments().getParcelable(QUESTION);
        }
        // The Unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, rootView);

        rootView.setTag(pos);
        showDummyContent(isShowDummyContent, true);

        renderScript = RenderScript.create(inflater.getContext());

        boolean isVideoHeader = false;
        if (question != null) {
            // Only a "video" link type supplies a URL to the adapter; for any other link type
            // videoUrl stays null.
            isVideoHeader = question.getLinkType().equals("video");
            String videoUrl = null;
            if (isVideoHeader) {
                videoUrl = question.getLinkUrl();
            }

            adapter = new PulseAdapter(recyclerView, activity, question, videoUrl, renderScript);

            // The format string picks the header holder; any format not matched here, including
            // MULTIPLE and IMAGE, falls through to the text header with the answer-check listener.
            if (question.getFormat().equals(PulseQuestion.FORMAT.SLIDER.toString())) {
                View itemView = inflater.inflate(R.layout.holder_pulse_slider, container, false);
                headerHolder = new PulseSliderHolder(itemView, question);
            } else if (question.getFormat().equals(PulseQuestion.FORMAT.OPEN_TEXT.toString())) {
                View itemView = inflater.inflate(R.layout.holder_pulse_open_text, container, false);
                headerHolder = new PulseOpenTextHolder(itemView, question);
            } else if (question.getFormat().equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
                View itemView = inflater.inflate(R.layout.holder_pulse_text, container, false);
                headerHolder = new PulseTextHeaderHolder(itemView);
                // Drag-and-drop uses adapter type 3 and an ItemTouchHelper whose callback wraps
                // the adapter; the helper is attached to the list and is also given to the
                // adapter.
                adapter.setType(3);
                ItemTouchHelper.Callback callback = new DragDropTouchHelper(adapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(recyclerView);
                adapter.setTouchHelper(touchHelper);
            } else {
                View itemView = inflater.inflate(R.layout.holder_pulse_text, container, false);
                headerHolder = new PulseTextHeaderHolder(itemView);
                // Each selection change posts a bare Boolean on EventBus, telling subscribers
                // whether the current answers are acceptable.
                adapter.setCheckedListener(new PulseAdapter.OnAnswersCheckedListener() {

                    @Override
                    public void onAnswersChecked(List<PulseAnswer> answerList) {
                        Utils.logd(TAG, "onAnswersChecked. size: " + answerList.size());
                        // For MULTIPLE, the selected count must lie between minAnswers and
                        // maxAnswers inclusive: with a minimum of 1 and a maximum of 3, two
                        // selections post true, while zero or four post false.
                        if (question.getFormat().equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {
                            int minAnswers = question.getMinAnswers();
                            int maxAnswers = question.getMaxAnswers();
                            int selectedCount = 0;
                            for (PulseAnswer answer : answerList) {
                                if (answer.isSelected()) {
                                    selectedCount += 1;
                                }
                            }
                            Utils.logd(TAG, "selectedCount = " + String.valueOf(selectedCount));
                            if (selectedCount >= minAnswers && selectedCount <= maxAnswers) {
                                EventBus.getDefault().post(true);
                            } else {
                                EventBus.getDefault().post(false);
                            }
                        } else {
                            // Any other format needs at least one selected answer; the loop stops
                            // at the first one found, and an empty list posts false.
                            boolean correct = false;
                            for (PulseAnswer answer : answerList) {
                                if (answer.isSelected()) {
                                    correct = true;
                                    break;
                                }
                            }
                            EventBus.getDefault().post(correct);
                        }
                    }
                });
            }
        }

        // adapter is null here exactly when question was null.
        if (adapter != null && recyclerView != null) {
            // A page or video link shows a link header in place of the format header, while
            // headerHolder keeps the format header for later restoring.
            if ((question != null && question.getLinkType().equals("page")) || isVideoHeader) {
                View itemView = inflater.inflate(R.layout.holder_pulse_link_type, container, false);
                PulseLinkTypePageHolder holder = new PulseLinkTypePageHolder(itemView, question);
                if (isVideoHeader) {
                    // For a video, the open-link row is hidden and the info text points the user
                    // at the header image instead.
                    holder.openLinkLayout.setVisibility(View.GONE);
                    holder.infoText.setText(R.string.tap_on_the_image_above_to_watch_the_video);
                } else {
                    holder.openLinkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opening the page posts the URL for handling elsewhere, requests a
                            // scroll to the top, and after 500 ms swaps the format header back in
                            // through restoreQuestionsView.
                            String url = question.getLinkUrl();
                            EventBus.getDefault().post(new OpenExternalLinkEvent(url));
                            recyclerView.smoothScrollToPosition(0);
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restoreQuestionsView();
                                }
                            }, 500);
                        }
                    });
                }
                adapter.setHeaderViewHolder(holder);
                // The link-header path turns fixed size off, while the format-header path below
                // turns it on.
                recyclerView.setHasFixedSize(false);
            } else {
                adapter.setHeaderViewHolder(headerHolder);
                recyclerView.setHasFixedSize(true);
            }

            RecyclerView.LayoutManager layoutManager = null;
            // Image questions use the grid; every other format, or a null question, uses the
            // vertical list with a divider decoration, which the grid never gets.
            if (question != null && question.getFormat().equals(PulseQuestion.FORMAT.IMAGE.toString())) {
                final CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(activity, recyclerView, MAX_IMAGE_SPAN_COUNT);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Full-width items take both spans and the rest take one: if position 0 is
                        // marked full-width, it fills a row by itself, and the next two unmarked
                        // items share the following row.
                        return adapter.needToSetSpanCount(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                layoutManager = gridLayoutManager;
            } else {
                CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL, false);
                layoutManager = linearLayoutManager;
                recyclerView.addItemDecoration(new DividerItemDecoration(activity));
            }

            // Turning off change animations makes notifyItemChanged rebind the item in place
            // instead of cross-fading old and new views.
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            /**
             * Посылаем событие, показан первый вопрос
             */
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the event fires once
                    // per created view, after its first layout pass.
                    recyclerView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    EventBus.getDefault().post(new OnFirstCardShowedEvent());
                }
            });
        }

        return rootView;
    }

    public RecyclerView.ViewHolder getHeaderHolder() {
        return headerHolder;
    }

    /**
     * Returns true while the last item is not yet completely visible. With 5 items, a last
     * completely visible position of 3 gives true and 4 gives false. With no items, NO_POSITION
     * (-1) equals 0 - 1 and gives false, and any layout manager other than the two nested ones
     * also gives false.
     */
    public boolean isListCouldScroll() {
        if (recyclerView == null) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
            // Это линейный менеджер
            CustomLinearLayoutManager manager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
            if (manager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                return false;
            } else {
                return true;
            }
        } else if (recyclerView.getLayoutManager() instanceof CustomGridLayoutManager) {
            CustomGridLayoutManager manager = (CustomGridLayoutManager) recyclerView.getLayoutManager();
            if (manager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void preventScroll(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {

            /*
             * Возвращаем true, если вью может быть таскабельной.
             */
            private boolean needToCalculateBehavior(View v) {
                if (v != null) {
                    View pulseItemView = v.findViewById(R.id.pulse_list_item);
                    if (pulseItemView != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                String eventName = "";
                boolean isDraggable = false;
                if (needToCalculateBehavior(recyclerView.findChildViewUnder(e.getX(), e.getY()))) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                            eventName = "ACTION_CANCEL_FR";
                            break;
                        case MotionEvent.ACTION_DOWN:
                            eventName = "ACTION_DOWN_FR";
                            break;
                        case MotionEvent.ACTION_MOVE:
                            eventName = "ACTION_MOVE_FR";
                            break;
                        case MotionEvent.ACTION_SCROLL:
                            eventName = "ACTION_SCROLL_FR";
                            break;
                        case MotionEvent.ACTION_UP:
                            eventName = "ACTION_UP_FR";
                            break;
                        default:
                            eventName = "ACTION_OTHER_FR";
                            break;
                    }
                    if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
                        isDraggable = true;
                    } else {
                        isDraggable = false;
                    }
                } else {
                    eventName = "NON_DRAGABLE";
                    isDraggable = true;
                }

                StackViewPager pager = ((PulseActivity) v.getContext()).mViewPager;
                pager.preventScroll = !isDraggable;

                Log.d("PREVENT_SCROLL", "PREVENT_SCROLL, event " + eventName + ", pager.preventScroll " + pager.preventScroll);

                return false;
            }
        });
    }

    /**
     * Uses a looser end than isListCouldScroll, since the second-to-last item being completely
     * visible is enough. With 6 items, a last completely visible position of 4 or 5 gives true and
     * 3 gives false.
     */
    public boolean isContentCompletelyVisible() {
        if (recyclerView == null) {
            return false;
        }
        if (adapter == null) {
            return false;
        }

        if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
            // Это линейный менеджер
            CustomLinearLayoutManager manager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
            // Последний полностью показанный элемент
            if (manager.findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 2) {
                return true;
            } else {
                return false;
            }
        } else if (recyclerView.getLayoutManager() instanceof CustomGridLayoutManager) {
            CustomGridLayoutManager manager = (CustomGridLayoutManager) recyclerView.getLayoutManager();
            if (manager.findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 2) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the fragment whose question data token matches the event restores its format header; a
     * non-null question also means onCreateView built the adapter that restoreQuestionsView uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseVideoClicked(OnVideoPlayClickEvent event) {
        if (question != null && question.getDataToken().equals(event.getDataToken())) {
            restoreQuestionsView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events reach this fragment
        // only while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs an adapter; both callers reach here only after onCreateView built one.
     * notifyDataSetChanged rebinds every item so that both the restored questions and the header
     * appear.
     */
    private void restoreQuestionsView() {
        adapter.restoreQuestions();
        adapter.setHeaderViewHolder(headerHolder);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is still null if onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (renderScript != null) {
            renderScript.destroy();
            // Nulling the field keeps a later call from destroying the same context twice.
            renderScript = null;
        }
    }

    /**
     * Vertical list manager whose vertical scrolling starts disabled, because the flag defaults to
     * false until setCanScrollVertically(true) is called.
     */
    public static class CustomLinearLayoutManager extends LinearLayoutManager {

        boolean canScrollVertically = false;
        private RecyclerView recyclerView;
        private OverScrollListener listener;

        public CustomLinearLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.recyclerView = recyclerView;
        }

        public void setCanScrollVertically(boolean canScrollVertically) {
            this.canScrollVertically = canScrollVertically;
        }

        @Override
        public boolean canScrollVertically() {
            return canScrollVertically;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Posted on every scroll step, before scrolling, while the last even partly visible
            // position is within one of the final index: with 6 items, positions 4 or 5 trigger
            // it.
            if (recyclerView != null && recyclerView.getAdapter().getItemCount() - 2 <= findLastVisibleItemPosition()) {
                EventBus.getDefault().post(new ContentCompletelyVisibleEvent());
            }
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            // dy minus the distance actually scrolled is the part the list could not absorb. A dy
            // of 30 with 12 scrolled leaves 18 and reports 1 (past the bottom), a dy of -20 with
            // -5 scrolled leaves -15 and reports 0 (past the top), and a full scroll reports
            // nothing.
            int overScroll = dy - scrolled;
            if (overScroll > 0) {
                if (listener != null) {
                    listener.onOverScrollDetected(1);
                }
            } else if (overScroll < 0) {
                if (listener != null) {
                    listener.onOverScrollDetected(0);
                }
            }
            return scrolled;
        }

        public OverScrollListener getListener() {
            return listener;
        }

        public void setListener(OverScrollListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Grid counterpart of CustomLinearLayoutManager, with the same scroll flag, end-of-list event
     * and over-scroll reporting.
     */
    public static class CustomGridLayoutManager extends GridLayoutManager {

        boolean canScrollVertically = false;
        private RecyclerView recyclerView;
        private OverScrollListener listener;

        public CustomGridLayoutManager(Context context, RecyclerView recyclerView, int spanCount) {
            super(context, spanCount);
            this.recyclerView = recyclerView;
        }

        public void setCanScrollVertically(boolean canScrollVertically) {
            this.canScrollVertically = canScrollVertically;
        }

        @Override
        public boolean canScrollVertically() {
            return canScrollVertically;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            if (recyclerView != null && recyclerView.getAdapter().getItemCount() - 2 <= findLastVisibleItemPosition()) {
                EventBus.getDefault().post(new ContentCompletelyVisibleEvent());
            }
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            int overScroll = dy - scrolled;
            if (overScroll > 0) {
                if (listener != null) {
                    listener.onOverScrollDetected(1);
                }
            } else if (overScroll < 0) {
                if (listener != null) {
                    listener.onOverScrollDetected(0);
                }
            }
            return scrolled;
        }

        public OverScrollListener getListener() {
            return listener;
        }

        public void setListener(OverScrollListener listener) {
            this.listener = listener;
        }

        /**
         * Predictive item animations are turned off when Utils.isPreLollipop() is true; otherwise
         * the grid's default applies.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            if (Utils.isPreLollipop()) {
                return false;
            }
            return super.supportsPredictiveItemAnimations();
        }

    }

    /**
     * Answers false until onCreateView has built an adapter, which never happens for a null
     * question.
     */
    @Override
    public boolean hasHeaderUrl() {
        return adapter != null && adapter.hasHeaderUrl();
    }

    /**
     * Sets the adapter's edit-text touch flag and rebinds every item so bound holders pick it up;
     * does nothing before an adapter exists.
     */
    public void enableCommentField(boolean enable) {
        if (adapter != null) {
            adapter.isAllowTouchEditText = enable;
            adapter.notifyDataSetChanged();
        }
    }
}
