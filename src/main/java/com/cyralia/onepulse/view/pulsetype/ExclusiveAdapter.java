/*
 * Builds the scrolling card for a single-choice pulse question as a RecyclerView adapter that
 * keeps two row lists: one that lists the answers, and one that puts a prompt block where the
 * answers would go. The constructor uses the question's link type, link URL and image URL to
 * decide which rows each list gets and whether the card starts with answers hidden. Every count,
 * view type and bind call reads whichever list showAnswer currently selects. Opening the linked
 * page or the video posts an event and, one second later, sets showAnswer and redraws so the
 * answers appear. Answer taps toggle the tapped answer, clear the others and post the new
 * selection state.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.PulseCardStatusEvent;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Row positions depend on which optional rows the constructor added, so answer indexes are always
 * computed relative to the first TYPE_ANSWER row rather than from fixed offsets.
 */
public class ExclusiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ExclusiveAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType for the row type strings and switched on in
     * onCreateViewHolder; a null or unrecognised row falls back to TYPE_SPACE.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_COMMENT = 3;
    private static final int TYPE_SPACE = 4;
    private static final int TYPE_HEADER_VIDEO = 5;
    private static final int TYPE_ANSWER_BLOCK = 6;

    /**
     * Rows used once answers are shown: optional header, optional question, one row per answer in
     * getAnswers() order, optional comment, then an empty space row.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Rows used while answers are hidden: the same optional header and question, plus an
     * answerBlock row when the card starts hidden; it holds no answer, comment or space rows.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;
    private PulseQuestion pulseQuestion;
    private RecyclerView recyclerView = null;
    /**
     * Set when the constructor added either an image or a video header row.
     */
    private boolean headerImage;
    /**
     * Chooses the backing list for every count, type and bind; after construction it is only ever
     * set to true, by the delayed runnables in the link and video click handlers.
     */
    private boolean showAnswer = true;
    /**
     * Pixel height applied to header image rows and passed to video header holders.
     */
    private int headerHeight;

    public ExclusiveAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;
        this.multipleModelRowListShowAnswer = new ArrayList<MultipleModelRow>();
        this.multipleModelRowListHideAnswer = new ArrayList<MultipleModelRow>();
        // Expects a non-null link type, since equals is called on it. A video link with a
        // non-empty URL wins over an image header even when an image URL is present, and starts
        // the card hidden.
        if (this.pulseQuestion.getLinkType().equals("video")
                && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseQuestion.getImageUrl()));
            showAnswer = false;
            headerImage = true;
        } else if (!TextUtils.isEmpty(this.pulseQuestion.getImageUrl())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            headerImage = true;
            showAnswer = true;
        } else {
            showAnswer = true;
        }
        // A page link also starts hidden, whichever header was chosen; for example, an image
        // question with a page link gets header, question and answerBlock in the hide list.
        if (this.pulseQuestion.getLinkType().equals("page")
                && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {
            showAnswer = false;
        }
        if (!TextUtils.isEmpty(this.pulseQuestion.getText())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
        }
        // Added after the question row, so the prompt sits where the answer rows appear once
        // revealed.
        if (!showAnswer) {
            multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "", ""));
        }
        // Answer rows keep the question's answer order, which lets an adapter position minus the
        // first answer position index straight into getAnswers().
        for (PulseAnswer pulseAnswer : pulseQuestion.getAnswers()) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("answer",
                    pulseAnswer.getText(), ""));
        }
        if (this.pulseQuestion.isAllowComment()) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("comment", this.pulseQuestion.getComment(), ""));
        }
        multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace", "", ""));
        // Header height is 66 percent of the full display width, truncated: a 1080 px wide display
        // gives 712 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        headerHeight = (int) (displayMetrics.widthPixels * 0.66);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header image is requested once here at creation, which is why onBindViewHolder does
        // nothing for header rows; the same grey ColorDrawable is passed as both drawable
        // arguments.
        if (viewType == TYPE_HEADER_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_header_image, parent, false);
            final HeaderImageViewHolder headerImageViewHolder = new HeaderImageViewHolder(view, headerHeight);
            ColorDrawable mColorDrawableTargetPlaceHolder = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));
            ImageUtils.loadImage(parent.getContext(), pulseQuestion.getImageUrl(),
                    headerImageViewHolder.headerImage, new ImageUtils.LoadingListener() {

                        @Override
                        public void onSuccess() {
                            Utils.logd(TAG, "headerImageViewHolder loadImage onSuccess");
                        }

                        @Override
                        public void onFail() {
                            Utils.logd(TAG, "headerImageViewHolder loadImage onFail");
                        }
                    }, mColorDrawableTargetPlaceHolder, mColorDrawableTargetPlaceHolder);
            return headerImageViewHolder;
        } else if (viewType == TYPE_HEADER_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pulse_video, parent, false);
            // The link URL is handed to the video holder as the video key, together with the
            // question's data token for the play event.
            final String ytVideoKey = pulseQuestion.getLinkUrl();
            final String finalDataToken = pulseQuestion.getDataToken();
            final HeaderVideoViewHolder headerVideoViewHolder = new HeaderVideoViewHolder(view, headerHeight, ytVideoKey, finalDataToken);
            return headerVideoViewHolder;
        } else if (viewType == TYPE_QUESTION_LABEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_question, parent, false);
            final QuestionTextViewHolder questionTextViewHolder = new QuestionTextViewHolder(view);
            final View fixedSizeLayout = questionTextViewHolder.linearLayout;
            // Fixes the question layout's width to the first positive measured width that differs
            // from its layout param, then stops listening; while the measured width equals the
            // param, the listener stays registered.
            fixedSizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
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
            // The link view is visible only in the hidden state for page links; tapping it posts
            // the link URL in an event and schedules the reveal.
            questionTextViewHolder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String linkUrl = ExclusiveAdapter.this.pulseQuestion.getLinkUrl();
                    EventBus.getDefault().post(new OpenExternalLinkEvent(linkUrl));
                    // Reveal the answers shortly after the linked page was opened
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });
            return questionTextViewHolder;
        } else if (viewType == TYPE_ANSWER_BLOCK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_answer_block, parent, false);
            final AnswerBlockViewHolder answerBlockViewHolder = new AnswerBlockViewHolder(view);
            return answerBlockViewHolder;
        } else if (viewType == TYPE_ANSWER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pulse_checkable_item, parent, false);
            final AnswerViewHolder viewHolder = new AnswerViewHolder(view);
            // Click handling is attached once per holder, so the answer is resolved from the
            // holder's current adapter position at tap time, not from the position it was created
            // for.
            viewHolder.viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int firstAnswerPosition = getItemFirstAnswerPosition();
                    // With a header and a question row, answers start at position 2, so a tap on
                    // position 4 toggles the answer at index 2.
                    int answerIndex = viewHolder.getAdapterPosition() - firstAnswerPosition;
                    // A holder with no adapter position or a position before the first answer
                    // gives a negative index, and the tap is ignored.
                    if (answerIndex != -1 && answerIndex >= 0) {
                        PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(answerIndex);
                        // Toggling means a tap on the already selected answer deselects it,
                        // leaving no answer selected.
                        pulseAnswer.setSelected(!pulseAnswer.isSelected());
                        notifyItemChanged(answerIndex + firstAnswerPosition);
                        for (PulseAnswer pa : pulseQuestion.getAnswers()) {
                            Utils.logd(TAG, "pulseAnswer " + pa.getText() + " isSelected = " + pa.isSelected());
                        }
                        // Runs after the toggle so every other answer is cleared, keeping at most
                        // one selected.
                        updateSelectedAnswers(viewHolder);
                        // The event carries the tapped answer's new state, so a deselecting tap
                        // reports false.
                        EventBus.getDefault().post(new PulseCardStatusEvent(pulseAnswer.isSelected()));
                    }
                }
            });
            return viewHolder;
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_comment, parent, false);
            return new CommentViewHolder(view, recyclerView, this.pulseQuestion);
        } else if (viewType == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            final SpaceViewHolder spaceViewHolder = new SpaceViewHolder(view);
            return spaceViewHolder;
        }
        // Not reached for ids from getItemViewType, which only returns the seven constants handled
        // above.
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MultipleModelRow multipleRow;
        // Reads the same list as getItemViewType, so the row always matches the holder type
        // created for it.
        if (showAnswer) {
            multipleRow = multipleModelRowListShowAnswer.get(position);
        } else {
            multipleRow = multipleModelRowListHideAnswer.get(position);
        }
        if (multipleRow == null) {
            return;
        }
        // Header rows need no binding; the image and the video play button are set up when the
        // holder is created.
        if (multipleRow.getType().equals("header")) {

        } else if (multipleRow.getType().equals("videoHeader")) {

        } else if (multipleRow.getType().equals("answerBlock")) {
            AnswerBlockViewHolder answerBlockViewHolder = (AnswerBlockViewHolder)viewHolder;
            // Only video links get this text; for any other link type the block keeps the text
            // from its layout.
            if (pulseQuestion.getLinkType().equals("video")) {
                answerBlockViewHolder.itemTextView.setText(viewHolder.itemView.getContext()
                        .getString(R.string.tap_on_the_image_above_to_watch_the_video));
            }
        } else if (multipleRow.getType().equals("question")) {
            QuestionTextViewHolder questionTextViewHolder = (QuestionTextViewHolder)viewHolder;
            questionTextViewHolder.itemTextView.setText(multipleRow.getText());
            // When answers are shown, the question row shows the select-one hint and hides the
            // link; when hidden, the link shows only for a page link with a URL.
            if (showAnswer) {
                questionTextViewHolder.itemDescriptionTextView.setText(viewHolder.itemView.getContext()
                        .getString(R.string.select_1_option));
                questionTextViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
            } else {
                questionTextViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                if (pulseQuestion.getLinkType().equals("page")
                        && !TextUtils.isEmpty(pulseQuestion.getLinkUrl())) {
                    questionTextViewHolder.itemLinkView.setVisibility(View.VISIBLE);
                } else {
                    questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
                }
            }
        } else if (multipleRow.getType().equals("answer")) {
            AnswerViewHolder answerViewHolder = (AnswerViewHolder)viewHolder;
            answerViewHolder.itemTextView.setText(multipleRow.getText());
            // Same offset as the click handler: position minus the first answer row gives the
            // index into getAnswers().
            int answerIndex = position - getItemFirstAnswerPosition();
            if (answerIndex != -1 && position >= 0) {
                PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(answerIndex);
                Utils.logd(TAG, "answer " + pulseAnswer.getText() + "  " + pulseAnswer.isSelected());
                // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does
                // not shift when selection changes.
                if (!pulseAnswer.isSelected()) {
                    answerViewHolder.imageViewChecked.setVisibility(View.INVISIBLE);
                } else {
                    answerViewHolder.imageViewChecked.setVisibility(View.VISIBLE);
                }
            }
        } else if (multipleRow.getType().equals("comment")) {
            CommentViewHolder commentViewHolder = (CommentViewHolder)viewHolder;
            // The comment holder gets its position and the comment text stored on the row when the
            // adapter was built.
            commentViewHolder.setPosition(position);
            commentViewHolder.setComment(multipleRow.getText());
        } else if (multipleRow.getType().equals("emptySpace")) {
        }
    }

    /**
     * Clears the selection on every answer except the tapped one and refreshes those rows; it
     * returns early when there are no answer rows or the holder's index is negative.
     */
    void updateSelectedAnswers(AnswerViewHolder answerViewHolder) {
        int firstAnswerPosition = getItemFirstAnswerPosition();
        if (firstAnswerPosition <= -1) {
            return;
        }
        int selectedAnswerIndex = answerViewHolder.getAdapterPosition() - firstAnswerPosition;
        if ((selectedAnswerIndex == -1) || (selectedAnswerIndex < 0)) {
            return;
        }
        List<PulseAnswer> answers = pulseQuestion.getAnswers();
        // Every non-selected answer is refreshed, even ones that were already unselected, so each
        // of their rows rebinds.
        for (int i = 0; i < answers.size(); i++) {
            if (i != selectedAnswerIndex) {
                PulseAnswer pulseAnswer = answers.get(i);
                pulseAnswer.setSelected(false);
                notifyItemChanged(i + firstAnswerPosition);
            }
        }
        for (PulseAnswer pa : answers) {
            Utils.logd(TAG, "pulseAnswer " + pa.getText() + " isSelected = " + pa.isSelected());
        }
    }

    /**
     * Resolves a row from the same list that showAnswer selects for counts and types.
     */
    private MultipleModelRow getItem(int position) {
        if (showAnswer) {
            return multipleModelRowListShowAnswer.get(position);
        } else {
            return multipleModelRowListHideAnswer.get(position);
        }
    }

    /**
     * Linear scan for the first answer row in the active list; returns -1 in the hidden state,
     * since the hide list has no answer rows, and when the question has no answers.
     */
    private int getItemFirstAnswerPosition() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getItemViewType(i) == TYPE_ANSWER) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (showAnswer) {
            return multipleModelRowListShowAnswer.size();
        } else {
            return multipleModelRowListHideAnswer.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        MultipleModelRow multipleRow;
        if (showAnswer) {
            multipleRow = multipleModelRowListShowAnswer.get(position);
        } else {
            multipleRow = multipleModelRowListHideAnswer.get(position);
        }
        // A null row is treated as spacing rather than failing.
        if (multipleRow == null) {
            return TYPE_SPACE;
        }
        if (multipleRow.getType().equals("header")) {
            return TYPE_HEADER_IMAGE;
        } else if (multipleRow.getType().equals("videoHeader")) {
            return TYPE_HEADER_VIDEO;
        } else if (multipleRow.getType().equals("question")) {
            return TYPE_QUESTION_LABEL;
        } else if (multipleRow.getType().equals("answerBlock")) {
            return TYPE_ANSWER_BLOCK;
        } else if (multipleRow.getType().equals("answer")) {
            return TYPE_ANSWER;
        } else if (multipleRow.getType().equals("comment")) {
            return TYPE_COMMENT;
        } else if (multipleRow.getType().equals("emptySpace")) {
            return TYPE_SPACE;
        } else {
            return TYPE_SPACE;
        }
    }

    /**
     * Lets callers know whether the card begins with a header row at position 0.
     */
    public boolean isHeaderImage() {
        return headerImage;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds the header ImageView and sets its height to the screen-derived header height before
     * the first layout.
     */
    class HeaderImageViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;

        public HeaderImageViewHolder(View itemView, int headerHeight) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.img_pulse_header);
            ViewGroup.LayoutParams params = headerImage.getLayoutParams();
            params.height = headerHeight;
            headerImage.requestLayout();
        }
    }

    /**
     * An inner class, so its play handler can set the adapter's showAnswer and notify the adapter
     * directly.
     */
    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {
        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;
        private String ytVideoKey;

        public HeaderVideoViewHolder(View itemView, int headerHeight, String ytVideoKey, String finalDataToken) {
            super(itemView);
            thumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.pulse_image);
            playButtonImage = (ImageView) itemView.findViewById(R.id.pulse_play_image);
            this.ytVideoKey = ytVideoKey;
            playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the full-screen video activity from the clicked view's context with
                    // the stored video key.
                    view.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(
                            itemView.getContext(), HeaderVideoViewHolder.this.ytVideoKey));
                    // Posts the data token given at creation, so listeners can tell which
                    // question's video was played.
                    EventBus.getDefault().post(new OnVideoPlayClickEvent(finalDataToken));
                    // Reveal the answers shortly after the video was opened
                    new Handler().postDelayed(new Runnable() {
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
     * Holds the question title, the select-one hint and the link view that onBindViewHolder shows
     * or hides; linearLayout is the view whose width is fixed in onCreateViewHolder.
     */
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        FrameLayout parentContainer;
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        View itemLinkView;

        public QuestionTextViewHolder(View itemView) {
            super(itemView);
            parentContainer = (FrameLayout)itemView.findViewById(R.id.parentContainer);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.item_pulse_question_root_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_title);
            itemDescriptionTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_description);

            itemLinkView = (View)itemView.findViewById(R.id.pulse_enrol_link);
        }
    }

    /**
     * Holds the prompt row shown in place of the answers while they are hidden.
     */
    class AnswerBlockViewHolder extends RecyclerView.ViewHolder {
        View viewLayout;
        FontTextView itemTextView;

        public AnswerBlockViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.pulse_enrol_answer_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_answer_block);
        }
    }

    /**
     * Holds one answer row; viewLayout takes the tap, and imageViewChecked is shown or hidden to
     * mark the selection.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder {
        View viewLayout;
        FontTextView itemTextView;
        ImageView imageViewUnchecked;
        ImageView imageViewChecked;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.pulse_item_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_item_text);
            imageViewUnchecked = (ImageView) itemView.findViewById(R.id.pulse_item_unchecked);
            imageViewChecked = (ImageView) itemView.findViewById(R.id.pulse_item_check);
        }
    }

    /**
     * Plain spacer row with nothing to bind; used for the trailing space row and for unknown or
     * null rows.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
