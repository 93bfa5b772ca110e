/*
 * Builds a multiple-choice question card in a RecyclerView. The card has an optional image or
 * YouTube video header, the question text, one row per answer, an optional comment row and a
 * bottom spacer. The constructor builds two row lists once, and the showAnswer flag picks which
 * list drives getItemCount, getItemViewType and onBindViewHolder. Setting the flag and calling
 * notifyDataSetChanged swaps the whole card, which is how the answers appear one second after the
 * user opens the linked video or page. Answer taps toggle selection on the question's own
 * PulseAnswer objects and post a PulseCardStatusEvent saying whether the selected count is within
 * the min/max range.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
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

import org.greenrobot.eventbus.EventBus;

/**
 * Each row is a MultipleModelRow tagged with a type string, and getItemViewType maps that string
 * to one of the int constants below.
 */
public class MultipleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MultipleAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType. TYPE_SPACE is also the fallback for null rows and
     * unknown type strings, and onCreateViewHolder throws for any id not listed here.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_COMMENT = 3;
    private static final int TYPE_SPACE = 4;
    private static final int TYPE_HEADER_VIDEO = 5;
    private static final int TYPE_ANSWER_BLOCK = 6;

    /**
     * Kept only to hand to CommentViewHolder.
     */
    private RecyclerView recyclerView = null;

    /**
     * Full card used while showAnswer is true: optional header, question, one row per answer in
     * getAnswers order, comment if allowed, then the spacer. The answer rows must stay contiguous
     * and in that order, because answer indexes are computed as an offset from the first answer
     * row.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Reduced card used while showAnswer is false: optional header, question and an answerBlock
     * placeholder. It holds no answer, comment or spacer rows.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;
    /**
     * Chooses the active row list. Only the constructor sets it to false; afterwards only the
     * delayed runnables for opening the link or the video change it, and they only set it back to
     * true.
     */
    private boolean showAnswer = true;

    private PulseQuestion pulseQuestion;
    /**
     * True when either an image header or a video header row was added.
     */
    private boolean headerImage;
    /**
     * Header height in pixels, derived from the full screen width in the constructor.
     */
    private int headerHeight;

    public MultipleAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;

        multipleModelRowListShowAnswer = new ArrayList<>();
        multipleModelRowListHideAnswer = new ArrayList<>();
        // getLinkType must not be null here, since equals is called on it. The video header row
        // carries the image URL, but its view holder shows a thumbnail looked up from the link URL
        // instead.
        if (this.pulseQuestion.getLinkType().equals("video") && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) { //If video is included, always hide the answers
            multipleModelRowListShowAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseQuestion.getImageUrl()));
            this.showAnswer = false;
            this.headerImage = true;
        } else if (!TextUtils.isEmpty(this.pulseQuestion.getImageUrl())) { //Header Image
            multipleModelRowListShowAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            this.headerImage = true;
            this.showAnswer = true;
        } else {
            this.showAnswer = true;
        }

        // If the link goes to a web page show answers only after the user opens the link
        if (this.pulseQuestion.getLinkType().equals("page") && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {
            // A page link hides the answers even when an image header was found, because this
            // check runs after the header branch has set showAnswer to true.
            this.showAnswer = false;
        }

        //Question
        if (!TextUtils.isEmpty(this.pulseQuestion.getText())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
        }

        // Because this runs after both the video and the page checks, either case gets the
        // placeholder. For example, a page link with no image gives a hidden list of [question,
        // answerBlock] and a full list of [question, answer..., emptySpace].
        if (!showAnswer) {
            multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "", ""));
        }

        //Answers
        for (PulseAnswer pulseAnswer: pulseQuestion.getAnswers()) {
            // Each row takes the answer text as it is at construction. Selection state is not kept
            // in the row; it is read from the PulseAnswer itself when binding.
            multipleModelRowListShowAnswer.add(new MultipleModelRow("answer", pulseAnswer.getText(), ""));
        }

        // Comment
        if ( this.pulseQuestion.isAllowComment()) {
            // The row starts with whatever comment the question already holds.
            multipleModelRowListShowAnswer.add(new MultipleModelRow("comment", this.pulseQuestion.getComment(), ""));
        }

        //Space
        multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace", "", ""));

        // Two thirds of the screen width, truncated to an int. For example, a 1080 px wide screen
        // gives 1080 * 0.66 = 712.8, so 712 px.
        headerHeight = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * .66);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pulse_header_image, parent, false);

            final HeaderImageViewHolder headerImageViewHolder = new HeaderImageViewHolder(view, headerHeight);

            ColorDrawable emptyDrawable = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));
            // The header image is loaded when the holder is created rather than in
            // onBindViewHolder, which is why the header row needs no binding later. The same grey
            // drawable is passed for both drawable arguments, and both listener callbacks are
            // empty.
            ImageUtils.loadImage(parent.getContext(), pulseQuestion.getImageUrl(), headerImageViewHolder.headerImage, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {

                }
            }, emptyDrawable, emptyDrawable);

            return headerImageViewHolder;
        } else if (viewType == TYPE_HEADER_VIDEO) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holder_pulse_video, parent, false);
            final HeaderVideoViewHolder viewHolder = new HeaderVideoViewHolder(view, headerHeight, pulseQuestion.getLinkUrl(), pulseQuestion.getDataToken());
            // The thumbnail view must be initialised with a key before a loader is handed back. On
            // success the loader is pointed at the holder's video key, which is the question's
            // link URL.
            viewHolder.thumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    youTubeThumbnailLoader.setVideo(viewHolder.ytVideoKey);
                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String videoId) {
                            // The loader has shown its one thumbnail by now, so it is released.
                            // Errors are only logged.
                            youTubeThumbnailLoader.release();
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            Utils.logd(TAG, "youtube onThumbnailError");
                        }
                    });
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    Utils.logd(TAG, "youtube init failure");
                }
            });
            return viewHolder;
        } else if (viewType == TYPE_QUESTION_LABEL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pulse_question, parent, false);

            final QuestionTextViewHolder viewHolder = new QuestionTextViewHolder(view);
            // Fix the layout width to its first measured width
            final View fixedSizeLayout = viewHolder.linearLayout;
            // Pins the question layout to the first non-zero width it is measured at, so that text
            // changes after the card swaps do not resize it. The listener removes itself only on
            // the pass where it writes a new width.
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
                }
            );

            viewHolder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ulr = pulseQuestion.getLinkUrl();
                    // Reports the link URL through the bus, so whoever handles the event opens the
                    // page.
                    EventBus.getDefault().post(new OpenExternalLinkEvent(ulr));
                    // Once the web page has been opened, display the answers after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler was created on the click's thread, the main thread, so
                            // this runs there. Switching to the full list and rebinding makes the
                            // question row show its description and hide the link view.
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });

            return viewHolder;
        } else if (viewType == TYPE_ANSWER_BLOCK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pulse_enrol_answer_block, parent, false);

            // This placeholder stands where the answers will go until showAnswer becomes true.
            return new AnswerBlockViewHolder(view);
        } else if (viewType == TYPE_ANSWER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pulse_checkable_item, parent, false);

            final AnswerViewHolder viewHolder = new AnswerViewHolder(view);
            viewHolder.viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turns the adapter position into an index in getAnswers. For example, with
                    // rows [header, question, answer0, answer1], the first answer is at 2, so a
                    // tap at position 3 gives index 1. getAdapterPosition returns -1 while a
                    // layout is pending, which makes the index negative, so the tap is ignored.
                    int firstAnswerPosition = getItemFirstAnswerPosition();
                    int position = viewHolder.getAdapterPosition() - firstAnswerPosition;
                    if (position == -1 || position < 0) {
                        return;
                    }
                    PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(position);
                    // Only a new selection is checked against the maximum; deselecting is always
                    // allowed. For example, with getMaxAnswers 2 and two answers already selected,
                    // tapping a third does nothing, but tapping a selected one clears it.
                    if (!pulseAnswer.isSelected()) { //Currently not checked
                        //check max number of answers
                        int answerCount = 0;
                        for (PulseAnswer p: pulseQuestion.getAnswers()) {
                            Utils.logd(TAG, "pulseAnswer " + p.getText() + " isSelected = " + p.isSelected());
                            if (p.isSelected()) {
                                answerCount++;
                            }
                        }
                        if ((answerCount) >= pulseQuestion.getMaxAnswers() ) {
                            return;
                        }
                    }
                    pulseAnswer.setSelected(!pulseAnswer.isSelected());
                    // Rebinds only the tapped row so its check mark follows the new state.
                    notifyItemChanged(position + firstAnswerPosition);

                    int answerCount = 0;
                    for (PulseAnswer p: pulseQuestion.getAnswers()) {
                        Utils.logd(TAG, "pulseAnswer " + p.getText() + " isSelected = " + p.isSelected());
                        if (p.isSelected()) {
                            answerCount++;
                        }
                    }

                    // The count is taken again after the toggle, and the card is valid when min <=
                    // count <= max. For example, with min 1 and max 3, a count of 0 posts false
                    // and a count of 2 posts true.
                    if ((answerCount) >= pulseQuestion.getMinAnswers() && (answerCount) <= pulseQuestion.getMaxAnswers()) {
                        EventBus.getDefault().post(new PulseCardStatusEvent(true));
                    } else {
                        EventBus.getDefault().post(new PulseCardStatusEvent(false));
                    }
                }
            });

            return viewHolder;
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pulse_comment, parent, false);
            // The comment holder gets the list and the question, presumably to update the
            // question's comment and scroll to its row.
            return new CommentViewHolder(view, recyclerView, pulseQuestion);
        } else if (viewType == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);

            return new SpaceViewHolder(view);
        } else {
            // getItemViewType only returns the constants handled above, so this is reached only if
            // a new type is added without a branch here.
            throw new RuntimeException("No match for " + viewType + ".");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        MultipleModelRow model = null;

        if (showAnswer) {
            model = multipleModelRowListShowAnswer.get(position);
        } else {
            model = multipleModelRowListHideAnswer.get(position);
        }

        // Headers load their content when created, so they need no binding.
        if (model == null || model.getType().equals("header") || model.getType().equals("videoHeader")) {

        } else if (model.getType().equals("answerBlock")) {
            AnswerBlockViewHolder holder = (AnswerBlockViewHolder) rawHolder;
            // The prompt text is replaced only for video links; for a page link the layout's own
            // text stays.
            if (pulseQuestion.getLinkType().equals("video")) { //If type is video, ask the user to tap the video
                holder.itemTextView.setText(rawHolder.itemView.getContext().getString(R.string.tap_on_the_image_above_to_watch_the_video));
            }
        } else if (model.getType().equals("question")) {
            QuestionTextViewHolder holder = (QuestionTextViewHolder) rawHolder;
            holder.itemTextView.setText(model.getText());
            // With answers shown, the description is filled with the min and max counts through
            // the select_options string and the link is hidden. With answers hidden, the link is
            // shown only for a page link that has a URL.
            if (showAnswer) {
                holder.itemDescriptionTextView.setText(rawHolder.itemView.getContext().getString(R.string.select_options, pulseQuestion.getMinAnswers(), pulseQuestion.getMaxAnswers()));
                holder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                holder.itemLinkView.setVisibility(View.GONE);
            } else {
                holder.itemDescriptionTextView.setVisibility(View.GONE);
                if (pulseQuestion.getLinkType().equals("page") && !TextUtils.isEmpty(pulseQuestion.getLinkUrl())) {
                    holder.itemLinkView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemLinkView.setVisibility(View.GONE);
                }
            }
        } else if (model.getType().equals("answer")) {
            AnswerViewHolder holder = (AnswerViewHolder) rawHolder;
            holder.itemTextView.setText(model.getText());

            // Uses the same offset as the click handler, so index maps straight into getAnswers.
            int firstAnswerPosition = getItemFirstAnswerPosition();
            int index = position - firstAnswerPosition;
            if (index != -1 && position >= 0) {
                PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(index);
                Utils.logd(TAG, "answer " + pulseAnswer.getText() + "  " + pulseAnswer.isSelected());
                if (!pulseAnswer.isSelected()) {
                    // INVISIBLE keeps the check mark's space in the layout, so the row width does
                    // not change when it toggles. The unchecked image is not changed here.
                    holder.imageViewChecked.setVisibility(View.INVISIBLE);
                } else {
                    holder.imageViewChecked.setVisibility(View.VISIBLE);
                }
            }
        } else if (model.getType().equals("comment")) {
            CommentViewHolder commentHolder = (CommentViewHolder) rawHolder;
            // The comment holder is given its adapter position along with the current comment
            // text.
            commentHolder.setPosition(position);
            commentHolder.setComment(model.getText());
        } else if (model.getType().equals("emptySpace")) {

        }
    }

    /**
     * Returns the row at the position from whichever list is active.
     */
    private MultipleModelRow getItem(int position) {
        if (showAnswer) {
            return multipleModelRowListShowAnswer.get(position);
        } else {
            return multipleModelRowListHideAnswer.get(position);
        }
    }

    /**
     * Scans the active list and returns the first TYPE_ANSWER position, or -1 when there is none,
     * as in the hidden list or a question with no answers. Each call walks the rows, so every tap
     * and every answer bind costs a linear pass.
     */
    private int getItemFirstAnswerPosition() {
        int itemCount = getItemCount();
        for (int position = 0; position < itemCount; position++) {
            if (getItemViewType(position) == TYPE_ANSWER) {
                return position;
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
        MultipleModelRow model = null;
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
            } else if (model.getType().equals("answer")) {
                return TYPE_ANSWER;
            } else if (model.getType().equals("comment")) {
                return TYPE_COMMENT;
            } else if (model.getType().equals("emptySpace")) {
                return TYPE_SPACE;
            } else {
                return TYPE_SPACE;
            }
        } else {
            return TYPE_SPACE;
        }
    }

    private boolean isPositionHeader(int position) {
        // True only for position 0, whether or not a header row exists.
        return position == 0;
    }

    public boolean isHeaderImage() {
        // Reports whether an image or video header row exists.
        return headerImage;
    }

    /**
     * Holds the ImageView that the header image is loaded into when the holder is created.
     */
    class HeaderImageViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;

        HeaderImageViewHolder(View itemView, int imageHeight) {
            super(itemView);
            headerImage =(ImageView) itemView.findViewById(R.id.img_pulse_header);
        }
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The whole row layout is the tap target. The check image is shown or hidden on bind according
     * to the matching PulseAnswer's selection.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;
        ImageView imageViewChecked;
        ImageView imageViewUnchecked;
        View viewLayout;
        AnswerViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.pulse_item_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_item_text);
            imageViewUnchecked = (ImageView) itemView.findViewById(R.id.pulse_item_unchecked);
            imageViewChecked = (ImageView) itemView.findViewById(R.id.pulse_item_check);
        }
    }

    /**
     * Holds the placeholder text that is swapped for a video prompt on bind.
     */
    class AnswerBlockViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;
        View viewLayout;
        AnswerBlockViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.pulse_enrol_answer_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_answer_block);
        }
    }

    /**
     * linearLayout is the view whose width gets pinned, and itemLinkView is the tap target that
     * opens a page link.
     */
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        LinearLayout linearLayout;
        FrameLayout parentContainer;
        View itemLinkView;

        QuestionTextViewHolder(View itemView) {
            super(itemView);
            parentContainer = (FrameLayout) itemView.findViewById(R.id.parentContainer);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.item_pulse_question_root_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_title);
            itemDescriptionTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_description);
            itemLinkView = (View) itemView.findViewById(R.id.pulse_enrol_link);
        }
    }

    /**
     * The holder is an inner class so its play listener can set the adapter's showAnswer and
     * notify it. ytVideoKey is the question's link URL and is used both for the thumbnail and for
     * full-screen playback.
     */
    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {
        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;
        private String ytVideoKey;

        HeaderVideoViewHolder(View itemView, int videoHeight, String ytVideoKey, final String finalDataToken) {
            super(itemView);
            thumbnailView =(YouTubeThumbnailView) itemView.findViewById(R.id.pulse_image);
            playButtonImage = (ImageView) itemView.findViewById(R.id.pulse_play_image);
            this.ytVideoKey = ytVideoKey;
            playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens full-screen playback as a new task, then reports the play with the
                    // question's data token.
                    v.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(itemView.getContext(), HeaderVideoViewHolder.this.ytVideoKey));
                    EventBus.getDefault().post(new OnVideoPlayClickEvent(finalDataToken));

                    // Once the video has been opened, display the answers after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // One second later the full list replaces the hidden one, so the
                            // answerBlock placeholder gives way to the answer rows.
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });
        }
    }

}
