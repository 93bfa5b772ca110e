/*
 * Builds the rows of a slider question card in a RecyclerView: an optional image or video header,
 * the question text, then either a placeholder or the slider, an optional comment box and bottom
 * space. The constructor fills two row lists up front, one with the answer rows and one with the
 * placeholder, and the showAnswer flag decides which list getItemCount, getItemViewType and
 * onBindViewHolder read. When a video or page link is present, the hidden list is used until the
 * user taps the play button or the link. One second later the flag flips and notifyDataSetChanged
 * redraws from the answer list. Slider moves write the value into the shared PulseQuestion and
 * post a card status event on the EventBus.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.PulseCardStatusEvent;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.view.FontTextView;
import com.cyralia.onepulse.view.ThumbSeekBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SliderAdapter.class.getSimpleName();
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; each stands for
     * one row type string, for example "videoHeader" for 5.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_COMMENT = 3;
    private static final int TYPE_SPACE = 4;
    private static final int TYPE_HEADER_VIDEO = 5;
    private static final int TYPE_ANSWER_BLOCK = 6;

    /**
     * Kept only to hand to each CommentViewHolder.
     */
    private RecyclerView recyclerView;
    /**
     * Height in pixels applied to both image and video headers, fixed once in the constructor from
     * the screen width.
     */
    private int headerHeight;
    /**
     * Rows shown once the answer is revealed: header, question, slider, optional comment, bottom
     * space. Only the constructor adds to it.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Rows shown while the link has not been opened: header, question and, when answers start
     * hidden, the answer placeholder. It has no slider row.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;
    private PulseQuestion pulseQuestion;
    /**
     * Set when either kind of header row was added; read through isHeaderImage.
     */
    private boolean headerImage;
    /**
     * Selects which row list every adapter method reads; after the constructor it is only ever set
     * to true, by the link and play taps.
     */
    private boolean showAnswer = true;

    public SliderAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = null;
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;
        this.multipleModelRowListShowAnswer = new ArrayList<>();
        this.multipleModelRowListHideAnswer = new ArrayList<>();

        // The link type is compared with equals on the returned value, so the question must have a
        // non-null link type. A video link with a URL wins over an image URL, and the video row
        // still carries the image URL.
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

        // Checked after the header choice, so a page link with a URL hides answers even when an
        // image header set showAnswer to true.
        if (this.pulseQuestion.getLinkType().equals("page")
                && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {
            showAnswer = false;
        }

        // An empty or null question text leaves the question row out of both lists.
        if (!TextUtils.isEmpty(this.pulseQuestion.getText())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
        }

        // While the linked video or page has not been opened, a placeholder replaces the answer rows
        if (!showAnswer) {
            multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "", ""));
        }

        // The slider row is always in the answer list; with no link the hidden list is never read,
        // since showAnswer stays true.
        multipleModelRowListShowAnswer.add(new MultipleModelRow("answer", "", ""));
        // The comment row is seeded with any comment already stored on the question.
        if  (this.pulseQuestion.isAllowComment()) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("comment", this.pulseQuestion.getComment(), ""));
        }
        multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace", "", ""));

        // System display metrics give the full screen width in pixels; a 1080-pixel-wide screen
        // gives 1080 × 0.66 = 712.8, truncated to 712.
        headerHeight = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.66);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch inflates one layout per view type; a value outside the seven constants
        // reaches the exception at the end.
        if (viewType == TYPE_HEADER_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_header_image, parent, false);
            HeaderImageViewHolder headerImageViewHolder = new HeaderImageViewHolder(view, headerHeight);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));
            // The image loads once per created holder rather than on bind, since the header
            // content never changes. The same border-grey colour drawable is given for both
            // drawable arguments, and the listener ignores both outcomes.
            ImageUtils.loadImage(parent.getContext(), pulseQuestion.getImageUrl(), headerImageViewHolder.headerImage, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {

                }
            }, colorDrawable, colorDrawable);
            return headerImageViewHolder;
        } else if (viewType == TYPE_HEADER_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pulse_video, parent, false);
            // The link URL is handed over as the video key, and the data token travels with the
            // play event.
            HeaderVideoViewHolder headerVideoViewHolder = new HeaderVideoViewHolder(view, headerHeight, pulseQuestion.getLinkUrl(), pulseQuestion.getDataToken());
            return headerVideoViewHolder;
        } else if (viewType == TYPE_QUESTION_LABEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_question, parent, false);
            QuestionTextViewHolder questionTextViewHolder = new QuestionTextViewHolder(view);

            final View fixedSizeLayout = ((LinearLayout) questionTextViewHolder.linearLayout);

            // Fix the layout's width to its first measured width
            fixedSizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Width is 0 before the first layout pass, so the check waits for a
                            // real measurement.
                            if (fixedSizeLayout.getWidth() > 0) {
                                ViewGroup.LayoutParams parmas = fixedSizeLayout.getLayoutParams();
                                if (parmas.width != fixedSizeLayout.getWidth()) {
                                    parmas.width = fixedSizeLayout.getWidth();
                                    fixedSizeLayout.setLayoutParams(parmas);
                                    // The listener is removed only after it has written a new
                                    // width; while the width already matches, it stays registered
                                    // and runs again on later layout passes.
                                    fixedSizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    }
            );

            questionTextViewHolder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the page URL to whatever subscribes to OpenExternalLinkEvent, then
                    // flips to the answer list after one second. The no-argument Handler is bound
                    // to the current thread's looper, which is the main thread for a click.
                    String linkUrl = pulseQuestion.getLinkUrl();
                    EventBus.getDefault().post(new OpenExternalLinkEvent(linkUrl));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAnswer = true;
                            // A full refresh is needed because the row count and types change
                            // wholesale when the list switches: a page question with an image and
                            // comments off goes from 3 rows (header, question, placeholder) to 4
                            // (header, question, slider, space).
                            notifyDataSetChanged();
                        }
                    }, 1000);

                }
            });

            return questionTextViewHolder;
        } else if (viewType == TYPE_ANSWER_BLOCK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_answer_block, parent, false);
            AnswerBlockViewHolder answerBlockViewHolder = new AnswerBlockViewHolder(view);
            return answerBlockViewHolder;
        } else if (viewType == TYPE_ANSWER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_slider, parent, false);
            // The slider is configured from the question's range when the holder is created;
            // onBindViewHolder leaves it alone.
            AnswerViewHolder sliderViewHolder = new AnswerViewHolder(view, pulseQuestion);
            return sliderViewHolder;
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_comment, parent, false);
            CommentViewHolder commentViewHolder = new CommentViewHolder(view, recyclerView, pulseQuestion);
            return commentViewHolder;
        } else if (viewType == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            SpaceViewHolder spaceViewHolder = new SpaceViewHolder(view);
            return spaceViewHolder;
        }
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads from the list that showAnswer selects at bind time, the same one getItemViewType
        // used, so the casts below match the holder created for that row.
        MultipleModelRow multipleModelRow = null;
        if (showAnswer) {
            multipleModelRow = multipleModelRowListShowAnswer.get(position);
        } else {
            multipleModelRow = multipleModelRowListHideAnswer.get(position);
        }
        if (multipleModelRow == null) return;

        // Header, video header, answer and space rows need no binding; their holders are fully set
        // up in onCreateViewHolder.
        if (multipleModelRow.getType().equals("header")) {

        } else if (multipleModelRow.getType().equals("videoHeader")) {

        } else if (multipleModelRow.getType().equals("answerBlock")){
            AnswerBlockViewHolder answerBlockViewHolder = (AnswerBlockViewHolder) holder;
            // Only a video question gets the tap-the-image text; a page question keeps the
            // layout's own text.
            if (pulseQuestion.getLinkType().equals("video")) {
                answerBlockViewHolder.itemTextView.setText(answerBlockViewHolder.itemView.getContext().getString(R.string.tap_on_the_image_above_to_watch_the_video));
            }
        } else if (multipleModelRow.getType().equals("question")) {
            QuestionTextViewHolder questionTextViewHolder = (QuestionTextViewHolder) holder;
            questionTextViewHolder.itemTextView.setText(multipleModelRow.getText());
            // With answers shown, the drag hint replaces the link. With them hidden, the link view
            // appears only for a page link with a URL.
            if (showAnswer) {
                questionTextViewHolder.itemDescriptionTextView.setText(questionTextViewHolder.itemView.getContext().getString(R.string.drag_the_slider));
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
        } else if (multipleModelRow.getType().equals("answer")) {

        } else if (multipleModelRow.getType().equals("comment")) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // Hands the adapter position and the row's stored comment text to the holder.
            commentViewHolder.setPosition(position);
            commentViewHolder.setComment(multipleModelRow.getText());
        } else if (multipleModelRow.getType().equals("emptySpace")) {

        }
    }

    /**
     * Uses the same list choice as onBindViewHolder and returns the row at that position in
     * whichever list is current.
     */
    private MultipleModelRow getItem(int position) {
        MultipleModelRow multipleModelRow = null;
        if (showAnswer) {
            multipleModelRow = multipleModelRowListShowAnswer.get(position);
        } else {
            multipleModelRow = multipleModelRowListHideAnswer.get(position);
        }
        return multipleModelRow;
    }

    /**
     * Scans the current rows in order and returns the index of the first slider row. It returns -1
     * while the hidden list is current, since that list has no slider row.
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
        // The count follows the current list, so it changes when showAnswer flips.
        if (showAnswer) {
            return multipleModelRowListShowAnswer.size();
        } else {
            return multipleModelRowListHideAnswer.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        MultipleModelRow multipleModelRow = null;
        if (showAnswer) {
            multipleModelRow = multipleModelRowListShowAnswer.get(position);
        } else {
            multipleModelRow = multipleModelRowListHideAnswer.get(position);
        }
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                return TYPE_HEADER_IMAGE;
            } else if (multipleModelRow.getType().equals("videoHeader")) {
                return TYPE_HEADER_VIDEO;
            } else if (multipleModelRow.getType().equals("question")) {
                return TYPE_QUESTION_LABEL;
            } else if (multipleModelRow.getType().equals("answerBlock")) {
                return TYPE_ANSWER_BLOCK;
            } else if (multipleModelRow.getType().equals("answer")) {
                return TYPE_ANSWER;
            } else if (multipleModelRow.getType().equals("comment")) {
                return TYPE_COMMENT;
            } else if (multipleModelRow.getType().equals("emptySpace")) {
                return TYPE_SPACE;
            }
        }
        return TYPE_SPACE;
    }

    /**
     * True when the constructor added an image or a video header.
     */
    public boolean isHeaderImage() {
        return headerImage;
    }

    /**
     * Position 0 holds a header only when one was added; otherwise it is the question row, or the
     * slider when there is no question text.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Sizes the header image view to the computed header height when the holder is created.
     */
    class HeaderImageViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;

        HeaderImageViewHolder(View itemView, int headerHeight) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.img_pulse_header);
            ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
            layoutParams.height = headerHeight;
            // Layout is requested again because the params object was changed in place rather than
            // set anew.
            headerImage.requestLayout();
        }
    }

    /**
     * Video header with a thumbnail and a play button. Tapping play opens the full-screen video
     * and, a second later, reveals the answers.
     */
    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {
        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;
        private String ytVideoKey;

        HeaderVideoViewHolder(final View itemView, int headerHeight, String ytVideoKey, final String dataToken) {
            super(itemView);

            thumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.pulse_image);
            playButtonImage = (ImageView) itemView.findViewById(R.id.pulse_play_image);
            this.ytVideoKey = ytVideoKey;

            playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent comes from createIntentNewTask and is started from the tapped
                    // view's context.
                    v.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(itemView.getContext(), HeaderVideoViewHolder.this.ytVideoKey));
                    EventBus.getDefault().post(new OnVideoPlayClickEvent(dataToken));

                    // The same one-second reveal as the page link tap; it flips the enclosing
                    // adapter's showAnswer from inside the inner class.
                    new Handler().postDelayed(new Runnable() {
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
     * Holds the question title, the drag hint and the link view; linearLayout is the view whose
     * width gets pinned after the first layout.
     */
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        View itemLinkView;
        FrameLayout parentContainer;
        LinearLayout linearLayout;

        QuestionTextViewHolder(View itemView) {
            super(itemView);
            parentContainer = (FrameLayout) itemView.findViewById(R.id.parentContainer);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_pulse_question_root_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_title);
            itemDescriptionTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_description);
            itemLinkView = itemView.findViewById(R.id.pulse_enrol_link);

        }
    }

    /**
     * Placeholder row shown in place of the slider while answers are hidden.
     */
    class AnswerBlockViewHolder extends RecyclerView.ViewHolder {
        View viewLayout;
        FontTextView itemTextView;

        AnswerBlockViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.pulse_enrol_answer_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_answer_block);
        }
    }

    /**
     * Builds the slider from the question's min, max and step when the holder is created.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder {
        ThumbSeekBar seekBar;
        ImageView pulseSliderMinus;
        ImageView pulseSliderPlus;
        TextView startValue;
        TextView endValue;
        TextView popupView;
        PulseQuestion question;

        AnswerViewHolder(View itemView, PulseQuestion question) {
            super(itemView);
            seekBar = (ThumbSeekBar) itemView.findViewById(R.id.pulse_enrol_seek_bar);
            pulseSliderMinus = (ImageView) itemView.findViewById(R.id.pulse_enrol_slider_minus);
            pulseSliderPlus = (ImageView) itemView.findViewById(R.id.pulse_enrol_slider_plus);
            startValue = (TextView) itemView.findViewById(R.id.pulse_enrol_slider_start_value);
            endValue = (TextView) itemView.findViewById(R.id.pulse_enrol_slider_end_value);
            popupView = (TextView) itemView.findViewById(R.id.pulse_enrol_seek_popup);

            this.question = question;
            startValue.setText(String.valueOf(question.getSliderMin()));
            endValue.setText(String.valueOf(question.getSliderMax()));
            // Progress counts steps, not values: min 0, max 10, step 2 gives a max progress of 5,
            // and step 3 gives 3 through integer division. A step of 0 throws ArithmeticException
            // here.
            seekBar.setMax((question.getSliderMax() - question.getSliderMin()) / question.getSliderStep());
            seekBar.setMinValue(question.getSliderMin());
            seekBar.setStep(question.getSliderStep());
            seekBar.setProgress(question.getSliderStep());
            seekBar.setPopupView(popupView);
            // The listener field is declared below but is already assigned here, because Java runs
            // field initializers right after super() and before the rest of the constructor body.
            seekBar.setOnSliderValueChanged(sliderValueChanged);

            pulseSliderMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button moves one step down and stops at 0.
                    int newProgress = seekBar.getProgress() - 1;
                    if (newProgress < 0) {
                        newProgress = 0;
                    }
                    seekBar.setProgress(newProgress);
                }
            });

            pulseSliderPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newProgress = seekBar.getProgress() + 1;
                    // Caps progress at the seek bar's max.
                    if (newProgress > seekBar.getMax()) {
                        newProgress = seekBar.getMax();
                    }
                    seekBar.setProgress(newProgress);
                }
            });

        }

        /**
         * Each change stores the reported progress on the shared question and posts a status event
         * carrying true.
         */
        private final ThumbSeekBar.OnSliderValueChanged sliderValueChanged = new ThumbSeekBar.OnSliderValueChanged() {
            @Override
            public void onValueChanged(int progress) {
                question.setSliderValue(progress);
                EventBus.getDefault().post(new PulseCardStatusEvent(true));
            }
        };
    }

    /**
     * Blank bottom row with no bound data.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {

        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
