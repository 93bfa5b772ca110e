/*
 * Builds the rows for one pulse question and renders them in a RecyclerView: an optional image or
 * video header, the question text, then either a locked answer block or the answer carousel with
 * its thumbnail strip, an optional comment box and a bottom spacer. Two row lists are built up
 * front, and the showAnswer flag picks which one every adapter callback reads, so flipping it and
 * calling notifyDataSetChanged swaps the whole screen. Tapping the video play button or the
 * question's link flips the flag after one second. Carousel and thumbnail strip stay in step
 * through EventBus scroll and preview-click events.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.renderscript.RenderScript;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.adapter.PulseEnrolRowPreviewRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseEnrolRowRecyclerAdapter;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.PulseImagePreviewClickEvent;
import com.cyralia.onepulse.events.PulseImageScrolledEvent;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ImageAdapter.class.getSimpleName();

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct, not ordered.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_HEADER_VIDEO = 5;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_COMMENT = 3;
    private static final int TYPE_SPACE = 4;
    private static final int TYPE_ANSWER_BLOCK = 6;
    private static final int TYPE_ANSWER_PREVIEW = 7;

    /**
     * Outer list hosting this adapter; handed to each CommentViewHolder.
     */
    private RecyclerView recyclerView = null;

    private PulseQuestion pulseQuestion;

    private RenderScript renderScript;

    /**
     * Rows used once the answer is unlocked: header, question, answer carousel, preview strip,
     * optional comment and the closing spacer.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Rows used while the answer is locked: only header, question and the answerBlock placeholder,
     * with no answer or comment rows.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;

    /**
     * Selects the list read by getItemCount, getItemViewType and onBindViewHolder. Only the
     * constructor sets it false; afterwards only the two delayed callbacks write it, and they set
     * it true, so once unlocked the screen never locks again.
     */
    private boolean showAnswer = true;
    private boolean headerImage;
    /**
     * Height in pixels for the image and video headers, two thirds of the screen width truncated;
     * a 1080 px wide screen gives (int) 712.8 = 712.
     */
    private int headerHeight;

    public boolean isHeaderImage() {
        return headerImage;
    }

    /**
     * Decides the starting lock state from the question and fills both lists in display order;
     * getLinkType must be non-null because equals is called on it. Example: a page-link question
     * with text and no image yields the hide list [question, answerBlock] and the show list
     * [question, answer, answerPreview, comment if allowed, emptySpace].
     */
    public ImageAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;
        multipleModelRowListShowAnswer = new ArrayList<>();
        multipleModelRowListHideAnswer = new ArrayList<>();

        // A video link with a URL wins over the image branch: the header becomes a video row
        // carrying the image URL, and the answer starts locked until the video is played.
        if (this.pulseQuestion.getLinkType().equals("video") && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) { // Video only
            multipleModelRowListShowAnswer.add(new MultipleModelRow("videoHeader", "" , this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("videoHeader",  "", this.pulseQuestion.getImageUrl()));
            showAnswer = false;
            headerImage = true;
        } else if (!TextUtils.isEmpty(this.pulseQuestion.getImageUrl())) { // Image only
            // Plain image header; the answer starts unlocked unless the page-link check below
            // locks it.
            multipleModelRowListShowAnswer.add(new MultipleModelRow("header", "" , this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            headerImage = true;
            showAnswer = true;
        } else { // no header image
            // No header row is added, so headerImage stays false.
            showAnswer = true;
        }

        // A page link with a URL locks the answer whatever the header is, so the link must be
        // opened first.
        if (this.pulseQuestion.getLinkType().equals("page") && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) { // Content + Link
            showAnswer = false;
        }

        // The question row is added to both lists only when text is present; without it the header
        // is followed directly by the answer or block rows.
        if (!TextUtils.isEmpty(this.pulseQuestion.getText())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), "" ));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("question",  this.pulseQuestion.getText(), ""));
        }

        // The placeholder goes only into the hide list and only when the answer starts locked; if
        // showAnswer starts true the hide list is never shown.
        if (!showAnswer) {
            multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "", ""));
        }

        // Answer and preview rows go only into the show list; their text is never read, because
        // onBindViewHolder binds these rows from pulseQuestion.
        multipleModelRowListShowAnswer.add(new MultipleModelRow("answer", this.pulseQuestion.getText(), ""));
        multipleModelRowListShowAnswer.add(new MultipleModelRow("answerPreview", this.pulseQuestion.getText(), ""));

        if (this.pulseQuestion.isAllowComment()) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("comment", this.pulseQuestion.getComment(), ""));
        }
        // The spacer is always the last row of the show list.
        multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace", "", ""));
        // Uses the system display width rather than the parent's measured width.
        headerHeight = (int)(Resources.getSystem().getDisplayMetrics().widthPixels * 0.66);
    }

    /**
     * Inflates one layout per view-type code and builds the matching holder; an unknown code
     * throws, so every code getItemViewType can return needs a branch here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type ==  TYPE_HEADER_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_header_image, parent, false);
            HeaderImageViewHolder headerImageViewHolder = new HeaderImageViewHolder(view, headerHeight);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));

            // The header image is loaded once, when the holder is created, not on each bind; the
            // same border-grey drawable is passed for both drawable arguments, and both listener
            // callbacks do nothing.
            ImageUtils.loadImage(parent.getContext(), pulseQuestion.getImageUrl(), headerImageViewHolder.headerImage, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {

                }
            }, colorDrawable, colorDrawable);

            return headerImageViewHolder;

        } else if (type ==  TYPE_HEADER_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pulse_video, parent, false);
            // The question's link URL is passed as the video key later handed to the full-screen
            // player.
            return new HeaderVideoViewHolder(view, headerHeight, pulseQuestion.getLinkUrl(), pulseQuestion.getDataToken());
        } else if (type == TYPE_QUESTION_LABEL) {
             View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_question, parent, false);
             QuestionTextViewHolder questionTextViewHolder = new QuestionTextViewHolder(view);

             // After layout, a positive measured width is written back into the layout params as a
             // fixed width. The listener removes itself only in the branch where it changes the
             // params, so it stays registered while the stored width already matches.
             final View fixedSizeLayout = questionTextViewHolder.linearLayout;
             ViewTreeObserver vto = fixedSizeLayout.getViewTreeObserver();
             vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     // layout is done here; pin the measured width as a fixed width
                     if (fixedSizeLayout.getWidth() > 0) {

                         ViewGroup.LayoutParams layoutParams = fixedSizeLayout.getLayoutParams();
                         if (layoutParams.width != fixedSizeLayout.getWidth()) {
                             layoutParams.width = fixedSizeLayout.getWidth();
                             fixedSizeLayout.setLayoutParams(layoutParams);

                             fixedSizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                         }
                     }
                 }
             });

             // Opening the link posts OpenExternalLinkEvent, then one second later unlocks the
             // answer and redraws every row from the show list.
             questionTextViewHolder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     String link = pulseQuestion.getLinkUrl();
                     EventBus.getDefault().post(new OpenExternalLinkEvent(link));

                     // new Handler() uses the looper of the current thread; click callbacks run on
                     // the main thread, so the delayed change to the adapter also runs there.
                     final Handler handler = new Handler();
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             showAnswer = true;
                             notifyDataSetChanged();
                         }
                     }, 1000);
                 }
             });
             return questionTextViewHolder;
         } else if (type == TYPE_ANSWER_BLOCK) {
             View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_answer_block, parent, false);
             return new AnswerBlockViewHolder(view);
        } else if (type == TYPE_ANSWER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_image_answer_list_row, parent, false);
            return new ItemRowHolder(view, pulseQuestion);
         } else if (type == TYPE_ANSWER_PREVIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_image_answer_preview_list_row, parent, false);
            return new PreviewItemRowHolder(view, pulseQuestion);
         } else if (type == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_comment, parent, false);
            return new CommentViewHolder(view, recyclerView, pulseQuestion);
        } else if (type == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            return new SpaceViewHolder(view);
        } else {
            throw new RuntimeException("No match for " + type + ".");
        }
    }

    /**
     * Reads the row from the list that getItemViewType used for the same position, which is what
     * makes each holder cast below match the holder built for that row type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MultipleModelRow model;
        if (showAnswer) {
            model = multipleModelRowListShowAnswer.get(position);
        } else {
            model = multipleModelRowListHideAnswer.get(position);
        }

        if (model != null) {
            if (model.getType().equals("header")) {
                Utils.logd(TAG, "HeaderImageViewHolder"+ model.getImgUrl());

            } else if (model.getType().equals("videoHeader")) {
                Utils.logd(TAG, "");
            } else if (model.getType().equals("answerBlock")) {
                Utils.logd(TAG, "");
                // Only video questions get the watch-the-video prompt; for page links the block's
                // text is left unchanged.
                if (pulseQuestion.getLinkType().equals("video")) {
                    AnswerBlockViewHolder answerBlockViewHolder = (AnswerBlockViewHolder) holder;
                    answerBlockViewHolder.itemTextView.setText(holder.itemView.getContext().getString(R.string.tap_on_the_image_above_to_watch_the_video));
                }
            } else if (model.getType().equals("question")) {
                Utils.logd(TAG, "QuestionTextViewHolder");
                QuestionTextViewHolder questionTextViewHolder = (QuestionTextViewHolder) holder;
                questionTextViewHolder.itemTextView.setText(model.getText());
                // When unlocked, show the select-one hint and hide the link. When locked, hide the
                // hint and show the link only for a page link with a URL, the case that locked it;
                // a locked video question shows no link.
                if (showAnswer) {
                    questionTextViewHolder.itemDescriptionTextView.setText(holder.itemView.getContext().getString(R.string.select_1_option));
                    questionTextViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                    questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
                } else {
                    questionTextViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                    if (pulseQuestion.getLinkType().equals("page") && !TextUtils.isEmpty(pulseQuestion.getLinkUrl())) {
                        questionTextViewHolder.itemLinkView.setVisibility(View.VISIBLE);
                    } else {
                        questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
                    }
                }

            } else if (model.getType().equals("answer")) {
                // The answer and preview holders rebuild their inner adapters from pulseQuestion
                // on every bind.
                Utils.logd(TAG, "AnswerViewHolder");
               ((ItemRowHolder)holder).bindContent(pulseQuestion);
            } else if (model.getType().equals("answerPreview")) {
                Utils.logd(TAG, "AnswerPreviewViewHolder");
                ((PreviewItemRowHolder)holder).bindContent(pulseQuestion);
            } else if (model.getType().equals("comment")) {
                Utils.logd(TAG, "CommentViewHolder");
                // The comment text comes from the question's stored comment, captured when the
                // show list was built.
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.setPosition(position);
                commentViewHolder.setComment(model.getText());
            } else if (model.getType().equals("emptySpace")) {
                Utils.logd(TAG, "SpaceViewHolder");
            }
        }
    }

    /**
     * The count follows the active list, so each change to showAnswer must be followed by
     * notifyDataSetChanged, as both unlock callbacks do.
     */
    @Override
    public int getItemCount() {
        if (showAnswer) {
            return multipleModelRowListShowAnswer.size();
        } else {
            return multipleModelRowListHideAnswer.size();
        }
    }

    /**
     * Maps row-type strings to view-type codes; a null row or an unknown string falls back to
     * TYPE_SPACE, which inflates a spacer that onBindViewHolder leaves untouched.
     */
    @Override
    public int getItemViewType(int position) {
        MultipleModelRow model;
        if (showAnswer) {
            model = multipleModelRowListShowAnswer.get(position);
        } else {
            model = multipleModelRowListHideAnswer.get(position);
        }

        if (model != null) {
            if (model.getType().equals("header")) {
                return TYPE_HEADER_IMAGE;
            } else if (model.getType().equals("videoHeader")) {
                return TYPE_HEADER_VIDEO;
            } else if (model.getType().equals("question")) {
                return TYPE_QUESTION_LABEL;
            } else if (model.getType().equals("answerBlock")) {
                return TYPE_ANSWER_BLOCK;
            }else if (model.getType().equals("answer")) {
                return TYPE_ANSWER;
            } else if (model.getType().equals("answerPreview")) {
                return TYPE_ANSWER_PREVIEW;
            } else if (model.getType().equals("comment")) {
                return TYPE_COMMENT;
            } else if (model.getType().equals("emptySpace")) {
                return TYPE_SPACE;
            }
        }

        return TYPE_SPACE;
    }

    /**
     * Sets the header image height to headerHeight when the holder is created, so every image
     * header has the same height whatever the image size.
     */
    class HeaderImageViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        HeaderImageViewHolder(View itemView, int headerHeight) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.img_pulse_header);
            headerImage.getLayoutParams().height = headerHeight;
            headerImage.requestLayout();
        }
    }

    /**
     * On a play tap, opens FullScreenVideoActivity with the video key, posts OnVideoPlayClickEvent
     * with the question's data token, and then, as the link tap does, unlocks the answer after one
     * second.
     */
    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {
        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;
        private String ytVideoKey;

        HeaderVideoViewHolder(final View itemView, int headerHeight, String ytVideoKey, final String finalDataToken) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.pulse_image);
            playButtonImage = itemView.findViewById(R.id.pulse_play_image);
            this.ytVideoKey = ytVideoKey;

            playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(itemView.getContext(), HeaderVideoViewHolder.this.ytVideoKey));
                    EventBus.getDefault().post(new OnVideoPlayClickEvent(finalDataToken));

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });
        }
    }


    /**
     * Thumbnail strip under the answer carousel; each bind replaces its layout manager and
     * adapter.
     */
    public static class PreviewItemRowHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recycler_view_image_preview_list)
        RecyclerView recyclerViewPreview;

        PulseQuestion pulseQuestion;

        public PreviewItemRowHolder(View itemView, PulseQuestion pulseQuestion) {
            super(itemView);
            this.pulseQuestion = pulseQuestion;
            ButterKnife.bind(this, itemView);
        }

        public void bindContent(PulseQuestion pulseQuestion) {
            this.pulseQuestion = pulseQuestion;

            final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

            // checkLayoutParams serves as a hook that resizes each child's params when the layout
            // manager checks them. Every thumbnail gets a seventh of the screen width, and a
            // height 20 px larger; a 1080 px screen gives 154 by 174. Returning true accepts the
            // modified params.
            recyclerViewPreview.setLayoutManager(new LinearLayoutManager(recyclerViewPreview.getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {

                    lp.width = width/7;

                    // Height is the width plus a fixed extra
                    lp.height = lp.width  + 20;
                    return true;
                }
            });

            recyclerViewPreview.setAdapter(new PulseEnrolRowPreviewRecyclerAdapter(recyclerViewPreview, pulseQuestion));

            // One second after binding, posts position 0 as the current image, so subscribers
            // start with the first image selected.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new PulseImageScrolledEvent(0));
                }
            }, 1000);
        }


    }

    /**
     * Horizontal answer carousel with page snapping. It posts the first fully visible position as
     * the user scrolls, and jumps to any index picked in the preview strip.
     */
    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recycler_view_image_list)
        RecyclerView recyclerView;

        PulseQuestion pulseQuestion;

        private RecyclerView.OnScrollListener scrollListener;

        public ItemRowHolder(View itemView, PulseQuestion pulseQuestion) {
            super(itemView);
            this.pulseQuestion = pulseQuestion;
            ButterKnife.bind(this, itemView);
            // Registration follows the holder's window attachment, so each attached holder reacts
            // to preview clicks.
            EventBus.getDefault().register(this);
            // Registers again on attach only if not already registered, because EventBus rejects a
            // second registration of the same subscriber; unregistering on detach keeps off-screen
            // holders from reacting to preview clicks.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!EventBus.getDefault().isRegistered(ItemRowHolder.this)) {
                        EventBus.getDefault().register(ItemRowHolder.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(ItemRowHolder.this);
                }
            });
        }

        public void bindContent(PulseQuestion pulseQuestion) {
            this.pulseQuestion = pulseQuestion;

            // Each bind replaces the layout manager and adapter, so the carousel restarts at its
            // first item.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new PulseEnrolRowRecyclerAdapter(recyclerView, pulseQuestion));

            // A snap helper is attached only while the list has no fling listener, because
            // attaching one to a RecyclerView that already has a fling listener throws; rebinding
            // keeps the first helper.
            SnapHelper snapHelper = new PagerSnapHelper();
            if (recyclerView.getOnFlingListener() == null) {
                snapHelper.attachToRecyclerView(recyclerView);
            }

            // The previous scroll listener is removed before a new one is added, so rebinding
            // neither stacks listeners nor posts duplicate events.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Only a fully visible item counts; mid-swipe, when none is fully shown, this
                    // is NO_POSITION and nothing is posted.
                    int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    Log.d(TAG, "First "+firstVisiblePosition);
                    EventBus.getDefault().post(new PulseImageScrolledEvent(firstVisiblePosition));
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        /**
         * Jumps without animation to the index chosen in the preview strip; this holder receives
         * the event only while it is registered.
         */
        @Subscribe
        public void pulseImagePreviewClickEvent(PulseImagePreviewClickEvent pulseImagePreviewClickEvent) {
            int position = pulseImagePreviewClickEvent.selectedIndex();
            recyclerView.scrollToPosition(position);
        }



    }

    /**
     * Holds the question title, the select-one hint, the external link view and the root layout
     * whose width is fixed after its first layout.
     */
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        View itemLinkView;
        LinearLayout linearLayout;
        FrameLayout parentContainer;

        QuestionTextViewHolder(View view) {
            super(view);
            parentContainer = view.findViewById(R.id.parentContainer);
            linearLayout = view.findViewById(R.id.item_pulse_question_root_layout);
            itemTextView = view.findViewById(R.id.pulse_enrol_title);
            itemDescriptionTextView = view.findViewById(R.id.pulse_enrol_description);
            itemLinkView = view.findViewById(R.id.pulse_enrol_link);
        }
    }

    /**
     * Placeholder shown in place of the answers while they are locked; its text view carries the
     * video prompt.
     */
    class AnswerBlockViewHolder extends RecyclerView.ViewHolder {
        View viewLayout;
        FontTextView itemTextView;

        AnswerBlockViewHolder(View view) {
            super(view);
            viewLayout = view.findViewById(R.id.pulse_enrol_answer_layout);
            itemTextView = view.findViewById(R.id.pulse_enrol_answer_block);
        }
    }

    /**
     * Empty holder for the bottom spacer and for unknown row types.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
