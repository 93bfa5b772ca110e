/*
 * Builds the RecyclerView rows for one open-text pulse question: an optional image or video
 * header, the question text, and then either a free-text answer field or a placeholder block. The
 * constructor fills two row lists from the question, and the showAnswer flag chooses which list
 * getItemCount, getItemViewType and onBindViewHolder all read. When the question links to a video
 * or a page, showAnswer starts false and the shorter list is shown. Tapping play or the link posts
 * an event, then after one second sets showAnswer and calls notifyDataSetChanged, which swaps in
 * the list with the answer row. The answer holder writes the trimmed text back into the
 * PulseQuestion and posts timer events while the user types or focuses the field.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.OpenTextTimerEvent;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontEditText;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class OpenTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = OpenTextAdapter.class.getSimpleName();

    /**
     * View type codes only need to be distinct; getItemViewType maps row type strings to them and
     * onCreateViewHolder switches on them, so a new row type needs an entry in both places.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_HEADER_VIDEO = 4;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_ANSWER_BLOCK = 5;
    private static final int TYPE_SPACE = 3;

    private PulseQuestion pulseQuestion;
    /**
     * Rows used when the answer is visible; after the optional header and question row it always
     * ends with "answer" then "emptySpace".
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Rows used while the answer is withheld; it ends with "answerBlock" only when showAnswer was
     * false at the end of the constructor.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;
    private RecyclerView recyclerView = null;
    /**
     * Selects which of the two lists backs every adapter call; outside the constructor it is only
     * ever set to true, by the delayed runnables after a link or play tap.
     */
    private boolean showAnswer = true;

    private boolean headerImage;
    /**
     * Header height in pixels, shared by the image and video header holders so both headers are
     * the same size.
     */
    private int headerHeight;

    public OpenTextAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;
        this.multipleModelRowListShowAnswer = new ArrayList<>();
        this.multipleModelRowListHideAnswer = new ArrayList<>();

        // The video check runs first, so a question with a video link and an image URL gets a
        // "videoHeader" row, not an image "header" row; the header rows still carry the image URL.
        if (this.pulseQuestion.getLinkType().equals("video") && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {
            this.multipleModelRowListShowAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseQuestion.getImageUrl()));
            this.multipleModelRowListHideAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseQuestion.getImageUrl()));
            this.showAnswer = false;
            this.headerImage = true;
        } else if (!TextUtils.isEmpty(this.pulseQuestion.getImageUrl())) {
            this.multipleModelRowListShowAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            this.multipleModelRowListHideAnswer.add(new MultipleModelRow("header", "", this.pulseQuestion.getImageUrl()));
            this.headerImage = true;
            this.showAnswer = true;
        } else {
            this.showAnswer = true;
        }

        // Runs after the header choice, so a page link with a non-empty URL hides the answer even
        // when an image header was added.
        if ((this.pulseQuestion.getLinkType().equals("page")) && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl()))
            this.showAnswer = false;


        // An empty question text adds no question row, so list positions shift down by one.
        if (!TextUtils.isEmpty(this.pulseQuestion.getText())) {
            this.multipleModelRowListShowAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
            this.multipleModelRowListHideAnswer.add(new MultipleModelRow("question", this.pulseQuestion.getText(), ""));
        }

        // Example: a video question with text gives the hide list [videoHeader, question,
        // answerBlock] (3 rows); after the play tap the show list [videoHeader, question, answer,
        // emptySpace] (4 rows) is used.
        if (!this.showAnswer)
            this.multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "", ""));

        this.multipleModelRowListShowAnswer.add(new MultipleModelRow("answer", "", ""));
        this.multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace", "", ""));

        // Two thirds of the screen width, truncated: on a 1080 px wide screen 1080 * 0.66 = 712.8,
        // giving 712 px.
        headerHeight = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.66);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case TYPE_HEADER_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_header_image, parent, false);
                HeaderImageViewHolder headerImageViewHolder = new HeaderImageViewHolder(view, headerHeight);
                ColorDrawable placeHolderDrawable = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));
                // The header image is loaded when the holder is created, not on bind, using the
                // same grey drawable as placeholder and error image; both load callbacks do
                // nothing.
                ImageUtils.loadImage(parent.getContext(), pulseQuestion.getImageUrl(), headerImageViewHolder.headerImage, new ImageUtils.LoadingListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                    }
                }, placeHolderDrawable, placeHolderDrawable);
                viewHolder = headerImageViewHolder;
                break;

            case TYPE_HEADER_VIDEO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pulse_video, parent, false);
                HeaderVideoViewHolder headerVideoViewHolder = new HeaderVideoViewHolder(view, headerHeight, pulseQuestion.getLinkUrl(), pulseQuestion.getDataToken());
                viewHolder = headerVideoViewHolder;
                break;

            case TYPE_QUESTION_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_question, parent, false);
                QuestionTextViewHolder questionTextViewHolder = new QuestionTextViewHolder(view);

                // The root layout's width is pinned to its first measured size so later text
                // changes do not resize it.
                final View fixedSizeLayout = questionTextViewHolder.linearLayout;

                ViewTreeObserver viewTreeObserver = fixedSizeLayout.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (fixedSizeLayout.getWidth() > 0) {
                            ViewGroup.LayoutParams layoutParams = fixedSizeLayout.getLayoutParams();
                            // The listener is removed only after it has changed the width; if the
                            // measured width already equals the params width it stays registered
                            // and checks again on the next layout pass.
                            if (layoutParams.width != fixedSizeLayout.getWidth()) {
                                layoutParams.width = fixedSizeLayout.getWidth();
                                fixedSizeLayout.setLayoutParams(layoutParams);
                                fixedSizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

                // The click posts the link URL for opening elsewhere, then after 1000 ms reveals
                // the answer; the Handler is created on the click thread, so the runnable runs on
                // that thread's looper.
                questionTextViewHolder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = pulseQuestion.getLinkUrl();
                        EventBus.getDefault().post(new OpenExternalLinkEvent(url));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // notifyDataSetChanged is needed because the whole backing list
                                // changes, not single items.
                                showAnswer = true;
                                notifyDataSetChanged();
                            }
                        }, 1000);

                    }
                });
                viewHolder = questionTextViewHolder;
                break;

            case TYPE_ANSWER_BLOCK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_answer_block, parent, false);
                AnswerBlockViewHolder answerBlockViewHolder = new AnswerBlockViewHolder(view);
                viewHolder = answerBlockViewHolder;
                break;

            case TYPE_ANSWER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_open_text, parent, false);
                AnswerViewHolder answerViewHolder = new AnswerViewHolder(view);
                viewHolder = answerViewHolder;
                break;

            case TYPE_SPACE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
                SpaceViewHolder spaceViewHolder = new SpaceViewHolder(view);
                viewHolder = spaceViewHolder;
                break;

            default:
                throw new RuntimeException("No match for " + viewType + ".");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Reads from the same list that getItemCount reports, so position stays within range as
        // long as showAnswer does not change between those calls.
        MultipleModelRow multipleModelRow;
        if (this.showAnswer)
            multipleModelRow = this.multipleModelRowListShowAnswer.get(position);
        else
            multipleModelRow = this.multipleModelRowListHideAnswer.get(position);

        if (multipleModelRow.getType().equals("header")) {
        } else if (multipleModelRow.getType().equals("videoHeader")) {
        } else if (multipleModelRow.getType().equals("answerBlock")) {
            // Only video questions get this text; for other link types the block keeps whatever
            // text its layout supplies.
            if (this.pulseQuestion.getLinkType().equals("video"))
                ((AnswerBlockViewHolder) holder).itemTextView.setText(holder.itemView.getContext().getString(R.string.tap_on_the_image_above_to_watch_the_video));
        } else if (multipleModelRow.getType().equals("question")) {

            QuestionTextViewHolder questionTextViewHolder = ((QuestionTextViewHolder) holder);
            questionTextViewHolder.itemTextView.setText(multipleModelRow.getText());

            // With the answer shown, the hint appears and the link is hidden; while hidden, the
            // hint goes and the link shows only for a "page" link with a non-empty URL.
            if (showAnswer) {
                questionTextViewHolder.itemDescriptionTextView.setText(holder.itemView.getContext().getString(R.string.open_text_question_hint));
                questionTextViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);

                questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
            } else {
                questionTextViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                if ((this.pulseQuestion.getLinkType().equals("page")) && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl()))
                    questionTextViewHolder.itemLinkView.setVisibility(View.VISIBLE);
                else
                    questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
            }
        } else if (multipleModelRow.getType().equals("answer")) {
        } else if (multipleModelRow.getType().equals("emptySpace")) {
        }
    }

    @Override
    public int getItemCount() {
        // The count changes from the hide list size to the show list size when showAnswer flips,
        // which is why the delayed runnables must call notifyDataSetChanged.
        if (this.showAnswer)
            return this.multipleModelRowListShowAnswer.size();
        else
            return this.multipleModelRowListHideAnswer.size();
    }

    @Override
    public int getItemViewType(int position) {

        MultipleModelRow multipleModelRow;
        if (this.showAnswer)
            multipleModelRow = this.multipleModelRowListShowAnswer.get(position);
        else
            multipleModelRow = this.multipleModelRowListHideAnswer.get(position);

        // "emptySpace" and any unrecognised row type fall through to TYPE_SPACE, so an unknown row
        // renders as bottom space instead of throwing in onCreateViewHolder.
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                return TYPE_HEADER_IMAGE;
            } else if (multipleModelRow.getType().equals("videoHeader")) {
                return TYPE_HEADER_VIDEO;
            } else if (multipleModelRow.getType().equals("question")) {
                return TYPE_QUESTION_LABEL;
            } else if (multipleModelRow.getType().equals("answer")) {
                return TYPE_ANSWER;
            } else if (multipleModelRow.getType().equals("answerBlock")) {
                return TYPE_ANSWER_BLOCK;
            } else if (multipleModelRow.getType().equals("emptySpace")) {
            }
        }
        return TYPE_SPACE;
    }

    /**
     * True only for the first row, which holds the header when one was added.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * True when the constructor added either an image or a video header row.
     */
    public boolean isHeaderImage() {
        return headerImage;
    }


    class HeaderImageViewHolder extends RecyclerView.ViewHolder {

        ImageView headerImage;

        /**
         * The height is set on the existing layout params before the first layout pass, and
         * requestLayout makes it take effect.
         */
        HeaderImageViewHolder(View itemView, int height) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.img_pulse_header);
            headerImage.getLayoutParams().height = height;
            headerImage.requestLayout();
        }
    }

    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {

        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;
        private String ytVideoKey;

        /**
         * The video key is handed to the full-screen activity, and the data token is carried in
         * the play event.
         */
        HeaderVideoViewHolder(View itemView, int height, String videoKey, final String finalDataToken) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.pulse_image);
            playButtonImage = itemView.findViewById(R.id.pulse_play_image);

            ytVideoKey = videoKey;

            playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started through an intent built with the item view's
                    // context, created as a new task by that factory method.
                    v.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(itemView.getContext(), ytVideoKey));
                    EventBus.getDefault().post(new OnVideoPlayClickEvent(finalDataToken));

                    // Same one-second delayed reveal as the page link, so after the play tap the
                    // answer field replaces the answer block.
                    Handler handler = new Handler();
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
     * Holds the question title, the hint shown once the answer is visible, and the page link view
     * toggled in onBindViewHolder.
     */
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {

        FrameLayout parentContainer;
        LinearLayout linearLayout;
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        View itemLinkView;

        QuestionTextViewHolder(View itemView) {
            super(itemView);
            parentContainer = itemView.findViewById(R.id.parentContainer);
            this.linearLayout = itemView.findViewById(R.id.item_pulse_question_root_layout);
            this.itemTextView = itemView.findViewById(R.id.pulse_enrol_title);
            this.itemDescriptionTextView = itemView.findViewById(R.id.pulse_enrol_description);
            this.itemLinkView = itemView.findViewById(R.id.pulse_enrol_link);

        }
    }

    class AnswerBlockViewHolder extends RecyclerView.ViewHolder {

        View viewLayout;
        FontTextView itemTextView;

        AnswerBlockViewHolder(View itemView) {
            super(itemView);
            this.viewLayout = itemView.findViewById(R.id.pulse_enrol_answer_layout);
            this.itemTextView = itemView.findViewById(R.id.pulse_enrol_answer_block);
        }
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {

        View viewLayout;
        FontEditText openTextView;

        AnswerViewHolder(View itemView) {
            super(itemView);
            this.viewLayout = itemView.findViewById(R.id.pulse_enrol_open_text_layout);
            this.openTextView = itemView.findViewById(R.id.pulse_enrol_open_text);
            // Turning off horizontal scrolling and lifting the line limit lets long answers wrap
            // over as many lines as needed.
            this.openTextView.setHorizontallyScrolling(false);
            this.openTextView.setMaxLines(Integer.MAX_VALUE);

            if (this.openTextView != null) {
                InputFilter[] fArray = new InputFilter[1];
                // The question's maximum length is cast to int and applied as the only input
                // filter, so typed or pasted text is cut at that many characters.
                fArray[0] = new InputFilter.LengthFilter((int) pulseQuestion.getOpenTextMaxLength());
                openTextView.setFilters(fArray);
            }

            // When the keyboard appears, the list scrolls 200 px after a 100 ms delay so the
            // answer field moves up away from the keyboard.
            KeyboardHelper.addKeyboardShowListener(itemView.findViewById(R.id.pulse_enrol_open_text_layout), new KeyboardHelper.OnKeyboardShowListener() {
                @Override
                public void onKeyboardShow(boolean isShowing) {
                    if (isShowing) {
                        Utils.logd("OPENTEXT_VIEW_HOLDER", "showing Keyboard");
                        openTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollBy(0, 200);
                            }
                        }, 100);
                    } else
                        Utils.logd("OPENTEXT_VIEW_HOLDER", "hiding Keyboard");
                }
            });

            openTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The stored value is trimmed, so leading and trailing spaces never reach the
                    // question, and it is updated on every keystroke.
                    String str = charSequence.toString().trim();
                    pulseQuestion.setOpenTextTextValue(str);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit posts a timer event with the question's pause timeout, so typing
                    // keeps renewing the open-text timer.
                    EventBus.getDefault().post(new OpenTextTimerEvent(true, pulseQuestion.getOpenTextTimeoutPause()));
                }
            });

            this.openTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Utils.logd(TAG, "onFocusChange " + hasFocus);
                    // Gaining focus posts the same timer event as typing.
                    if (hasFocus) {
                        EventBus.getDefault().post(new OpenTextTimerEvent(true, pulseQuestion.getOpenTextTimeoutPause()));
                    } else {
                        // On losing focus the field clears focus and hides the soft keyboard.
                        v.clearFocus();
                        KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                    }
                }
            });
        }
    }

    /**
     * Inflates the bottom space layout so the last real row can scroll clear of the screen edge;
     * it has no data to bind.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
