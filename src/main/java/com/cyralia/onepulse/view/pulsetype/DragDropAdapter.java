/*
 * Builds the rows of a ranking question inside a RecyclerView and lets the user reorder the answer
 * rows by dragging. The constructor lays out two row lists from the PulseQuestion. The full list
 * has a header, the question, the answers, an optional comment and a trailing space; the shorter
 * list replaces the answers with a prompt block. The showAnswer flag picks which list every count,
 * type and bind lookup reads. It starts false when the question links to a video or a page, and
 * turns true a second after the play button or link is tapped. Drags reorder the question's own
 * answer list and renumber its ranks.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.adapter.holder.DraggableViewHolder;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;
import com.cyralia.onepulse.view.pulse_recyclerview.DragTouchHelperAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DragDropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    DragTouchHelperAdapter, DraggableViewHolder.DragContainer {

    private static final String TAG = DragDropAdapter.class.getSimpleName();
    /**
     * View type ids returned by getItemViewType; onCreateViewHolder has a branch for each of the
     * seven.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_COMMENT = 3;
    private static final int TYPE_SPACE = 4;
    private static final int TYPE_HEADER_VIDEO = 5;
    private static final int TYPE_ANSWER_BLOCK = 6;

    private RecyclerView recyclerView = null;

    /**
     * Rows used once answers are visible: optional header, question text, one row per answer,
     * optional comment, then a space row.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Rows used while answers are hidden: optional header, question text and the answerBlock
     * prompt. This list gets no answer, comment or space rows.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;

    private PulseQuestion pulseQuestion;

    /**
     * Null until setTouchHelper is called; getItemTouchHelper hands out whatever was set.
     */
    private ItemTouchHelper touchHelper;


    /**
     * Pixel height for the header image or video, set in the constructor to 0.66 of the device
     * screen width.
     */
    private int headerHeight;
    private boolean headerImage;
    /**
     * Selects the list that every lookup reads. After construction, the shown code only ever sets
     * it to true, through the delayed runnables in the link and play handlers.
     */
    private boolean showAnswer = true;

    public DragDropAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;

        this.multipleModelRowListShowAnswer = new ArrayList<>();
        this.multipleModelRowListHideAnswer = new ArrayList<>();

        // A video link with a URL takes precedence over an image: it adds the video header and
        // hides the answers even when an image URL exists.
        if (this.pulseQuestion.getLinkType().equals("video")
            && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {

            multipleModelRowListShowAnswer.add(new MultipleModelRow("videoHeader", "",
                this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("videoHeader", "",
                this.pulseQuestion.getImageUrl()));
            showAnswer = false;
            headerImage = true;
        } else if (!TextUtils.isEmpty(this.pulseQuestion.getImageUrl())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("header", "",
                this.pulseQuestion.getImageUrl()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("header", "",
                this.pulseQuestion.getImageUrl()));
            headerImage = true;
            showAnswer = true;
        } else {
            showAnswer = true;
        }

        // Checked after the header branch, so a page link with a URL hides the answers whether or
        // not an image header was added.
        if (this.pulseQuestion.getLinkType().equals("page")
            && !TextUtils.isEmpty(this.pulseQuestion.getLinkUrl())) {
            showAnswer = false;
        }

        if (!TextUtils.isEmpty(this.pulseQuestion.getText())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("question",
                this.pulseQuestion.getText(), ""));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("question",
                this.pulseQuestion.getText(), ""));
        }

        // Only the hidden list receives the prompt row, and only when answers start hidden.
        // Example: a page-linked question with text, three answers, comments allowed and no image
        // gives a hidden list of question and answerBlock (2 rows). Its show list holds the
        // question, three answers, comment and emptySpace (6 rows).
        if (!showAnswer) {
            multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "",
                ""));
        }

        for (PulseAnswer pulseAnswer : pulseQuestion.getAnswers()) {
            // These rows carry only the answer text at build time. Binding reads answers from
            // pulseQuestion by offset instead, because dragging reorders that list and not these
            // rows.
            multipleModelRowListShowAnswer.add(new MultipleModelRow("answer", pulseAnswer.getText(), ""));
        }

        if (this.pulseQuestion.isAllowComment()) {
            // The comment text is read once here; later typing updates the PulseQuestion, not this
            // row.
            multipleModelRowListShowAnswer.add(new MultipleModelRow("comment",
                this.pulseQuestion.getComment(),""));
        }

        multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace","",""));

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen gives 1080 × 0.66 = 712.8, which the cast truncates to
        // 712.
        this.headerHeight = (int) (screenWidth * 0.66);


    }

    public ItemTouchHelper getItemTouchHelper() {
        return touchHelper;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      final int viewType) {

        if (viewType == TYPE_HEADER_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_pulse_header_image, parent, false);
            HeaderImageViewHolder headerImageViewHolder = new HeaderImageViewHolder(v, headerHeight);

            // The same grey drawable is passed for both drawable arguments of the image load. The
            // image is requested when the holder is created, not on each bind, since the header
            // URL is fixed for this adapter.
            ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));
            ImageUtils.loadImage(parent.getContext(),
                this.pulseQuestion.getImageUrl(),
                headerImageViewHolder.headerImage,
                    new ImageUtils.LoadingListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {

                        }
                    },
                drawable,
                drawable);

            return headerImageViewHolder;

        } else if (viewType == TYPE_HEADER_VIDEO) {
            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.holder_pulse_video, parent, false);
            // The question's link URL is passed as the video key, and the data token is later
            // handed to the play-click event.
            HeaderVideoViewHolder headerVideoViewHolder = new HeaderVideoViewHolder(v, headerHeight,
                this.pulseQuestion.getLinkUrl(), this.pulseQuestion.getDataToken());

            return headerVideoViewHolder;

        } else if (viewType == TYPE_QUESTION_LABEL) {

            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_pulse_question,parent,false);
            final QuestionTextViewHolder questionTextViewHolder = new QuestionTextViewHolder(v);

            final View fixedSizeLayout = questionTextViewHolder.linearLayout;

            // Pin the layout width once it has been measured
            questionTextViewHolder.linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The width is pinned only after a non-zero measurement. The listener
                        // removes itself only after changing the width, so it stays registered
                        // while the width is zero or already matches the params.
                        if (fixedSizeLayout.getWidth() > 0) {
                            ViewGroup.LayoutParams params = fixedSizeLayout.getLayoutParams();
                            if (params.width != fixedSizeLayout.getWidth()) {
                                params.width = fixedSizeLayout.getWidth();
                                fixedSizeLayout.setLayoutParams(params);
                                fixedSizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

            questionTextViewHolder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Posts the link to the event bus for a subscriber to open. After 1000 ms it
                    // switches to the show list and rebuilds every row, so the answers appear a
                    // second after the tap.
                    final String url = pulseQuestion.getLinkUrl();
                    EventBus.getDefault().post(new OpenExternalLinkEvent(url));
                    // The Handler is created on the click's thread, so the runnable runs on the UI
                    // thread, where notifyDataSetChanged must be called.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    },1000);
                }
            });
            return questionTextViewHolder;
        } else if (viewType == TYPE_ANSWER_BLOCK) {
            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_pulse_enrol_answer_block,parent,false);
            final AnswerBlockViewHolder answerBlockViewHolder = new AnswerBlockViewHolder(v);
            return answerBlockViewHolder;

            } else if (viewType == TYPE_ANSWER) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.pulse_draggable_item, parent, false);
            // DraggableViewHolder receives this adapter as its DragContainer.
            DraggableViewHolder draggableViewHolder = new DraggableViewHolder(v, this);

            return draggableViewHolder;
        } else if (viewType == TYPE_COMMENT) {
            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_pulse_comment,parent,false);
            CommentViewHolder commentViewHolder = new CommentViewHolder(v, recyclerView, pulseQuestion);

            return commentViewHolder;
        } else if (viewType == TYPE_SPACE) {
            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_pulse_enrol_bottom_space,parent,false);
            return new SpaceViewHolder(v);
        }

        // Not reached with types from getItemViewType, which only returns the seven constants
        // handled above.
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MultipleModelRow item;

        // Must read the same list as getItemCount and getItemViewType, or positions would point at
        // rows of the other list.
        if (showAnswer) {
            item = multipleModelRowListShowAnswer.get(position);
        } else {
            item = multipleModelRowListHideAnswer.get(position);
        }

        if (item == null) {

        } else if (item.getType().equals("header") || item.getType().equals("videoHeader")) {

        } else if (item.getType().equals("answerBlock")) {
            // Only video-linked questions get text set here; for other link types the block shows
            // whatever its layout holds.
            if (pulseQuestion.getLinkType().equals("video")) {
                AnswerBlockViewHolder answerBlockViewHolder = (AnswerBlockViewHolder) holder;
                answerBlockViewHolder.itemTextView.setText(holder.itemView.getContext().getString(R.string.tap_on_the_image_above_to_watch_the_video));
            }

        } else if (item.getType().equals("question")) {
            QuestionTextViewHolder viewHolder = (QuestionTextViewHolder) holder;
            viewHolder.itemTextView.setText(item.getText());

            // In show mode the description gives ordering instructions and the link is hidden. In
            // hide mode the link appears only for a page link with a URL.
            if (showAnswer) {
                viewHolder.itemDescriptionTextView.setText(holder.itemView.getContext().getString(R.string.organize_options));
                viewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                viewHolder.itemLinkView.setVisibility(View.GONE);
            } else {
                viewHolder.itemDescriptionTextView.setVisibility(View.GONE);

                if (pulseQuestion.getLinkType().equals("page")
                    && !TextUtils.isEmpty(pulseQuestion.getLinkUrl())) {
                    viewHolder.itemLinkView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.itemLinkView.setVisibility(View.GONE);
                }

            }

        } else if (item.getType().equals("answer")) {
            DraggableViewHolder answerViewHolder = (DraggableViewHolder) holder;
            // Position minus the first answer row gives the answer index. Example: with an image
            // header and question text, the first answer sits at row 2, so row 4 binds
            // answers.get(2).
            PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(position - getItemFirstAnswerPosition());

            answerViewHolder.textView.setText(pulseAnswer.getText());
            answerViewHolder.textView.setTag(Integer.valueOf(position));

        } else if (item.getType().equals("comment")) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            commentViewHolder.setPosition(position);
            // Rebinding replaces the holder's watcher, so the edit field keeps writing into this
            // adapter's PulseQuestion.
            commentViewHolder.setComment(item.getText());

        } else if (item.getType().equals("emptySpace")) {

        }
    }

    /**
     * Reads the same list that showAnswer selects for getItemCount and getItemViewType.
     */
    private MultipleModelRow getItem(int position) {
        if (showAnswer) {
            return multipleModelRowListShowAnswer.get(position);
        } else {
            return multipleModelRowListHideAnswer.get(position);
        }
    }

    /**
     * Scans rows from the top and returns the index of the first answer row. It returns
     * RecyclerView.NO_POSITION (-1) when the current list has none, as with the hidden list.
     */
    private int getItemFirstAnswerPosition() {
        int itemCount = getItemCount();
        for(int i = 0; i < itemCount; i++) {
            if (getItemViewType(i) == TYPE_ANSWER) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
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

        MultipleModelRow item;

        if (showAnswer) {
            item = multipleModelRowListShowAnswer.get(position);
        } else {
            item = multipleModelRowListHideAnswer.get(position);
        }

        // Null rows and unknown type strings both fall back to the space type.
        if (item == null) {
            return TYPE_SPACE;
        } else if (item.getType().equals("header")) {
            return TYPE_HEADER_IMAGE;
        } else if (item.getType().equals("videoHeader")) {
            return TYPE_HEADER_VIDEO;
        } else if (item.getType().equals("question")) {
            return TYPE_QUESTION_LABEL;
        } else if (item.getType().equals("answerBlock")) {
            return TYPE_ANSWER_BLOCK;
        } else if (item.getType().equals("answer")) {
            return TYPE_ANSWER;
        } else if (item.getType().equals("comment")) {
            return TYPE_COMMENT;
        } else if (item.getType().equals("emptySpace")) {
            return TYPE_SPACE;
        } else {
            return TYPE_SPACE;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Change the order of the items within this adapter.

        List<PulseAnswer> answerList = pulseQuestion.getAnswers();
        // Offset between adapter positions and indices in the answer list; both incoming positions
        // are adapter rows.
        int array_position_shift = getItemFirstAnswerPosition();

        for (PulseAnswer ans : answerList) {
            Utils.logd("BEFORE SORT", ans.getText() + " seq: " + ans.getSequence() + " rank: " + ans.getRank());
        }

        PulseAnswer answer = answerList.get((fromPosition - array_position_shift));
        // Removing by object and then inserting at the target index shifts the answers in between
        // by one. Example: with the first answer at row 2, moving row 4 to row 2 takes answers[2]
        // and inserts it at index 0.
        answerList.remove(answer);
        answerList.add((toPosition - array_position_shift), answer);

        // Ranks are renumbered 1-based in list order after each move, so they follow the displayed
        // order.
        for (int i = 0; i < answerList.size(); i++) {
            answerList.get(i).setRank(i + 1);
        }

        for (PulseAnswer ans : answerList) {
            Utils.logd(TAG, "AFTER SORT " + ans.getText() + " seq: " + ans.getSequence() + " rank: " + ans.getRank());
        }

        // If the notify call throws, the exception is printed and handed to
        // Utils.processRecyclerException with the adapter and this method's name. The move is
        // still reported as handled.
        try {
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "public boolean onItemMove");
        }

        return true;
    }

    /**
     * True when either an image or a video header row was added in the constructor.
     */
    public boolean isHeaderImage() {
        return headerImage;
    }

    //Header
    class HeaderImageViewHolder extends RecyclerView.ViewHolder {

        ImageView headerImage;

        /**
         * Sets the image height to headerHeight before layout, so the header height follows the
         * screen width.
         */
        HeaderImageViewHolder(View v, int headerHeight) {
            super(v);
            headerImage = (ImageView) v.findViewById(R.id.img_pulse_header);
            ViewGroup.LayoutParams imageParams = headerImage.getLayoutParams();
            imageParams.height = headerHeight;
            headerImage.requestLayout();
        }
    }

    //Header
    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {

        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;
        private String ytVideoKey;


        HeaderVideoViewHolder(final View itemView, int headerHeight, String ytVideoKey, final String finalDataToken) {
            super(itemView);

            thumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.pulse_image);
            playButtonImage = (ImageView) itemView.findViewById(R.id.pulse_play_image);
            this.ytVideoKey = ytVideoKey;

            playButtonImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {


                    // Starts the full-screen video activity through its new-task intent helper and
                    // posts the play event with the data token. A second later the adapter
                    // switches to the show list, as the link handler does.
                    view.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(
                        itemView.getContext(), HeaderVideoViewHolder.this.ytVideoKey));
                    EventBus.getDefault().post(new OnVideoPlayClickEvent(finalDataToken));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    },1000);

                }
            });

        }

    }

    //Question Label
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {
        FrameLayout parentContainer;
        LinearLayout linearLayout;
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        View itemLinkView;

        QuestionTextViewHolder(View v) {
                super(v);

                parentContainer = (FrameLayout) v.findViewById(R.id.parentContainer);
                linearLayout = (LinearLayout) v.findViewById(R.id.item_pulse_question_root_layout);
                itemTextView = (FontTextView) v.findViewById(R.id.pulse_enrol_title);
                itemDescriptionTextView = (FontTextView) v.findViewById(R.id.pulse_enrol_description);
                itemLinkView = v.findViewById(R.id.pulse_enrol_link);
            }
        }

    /**
     * Prompt row shown in place of the answers while they are hidden.
     */
    class AnswerBlockViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;
        View viewLayout;

        AnswerBlockViewHolder(View v) {
            super(v);

            viewLayout = v.findViewById(R.id.pulse_enrol_answer_layout);
            itemTextView = (FontTextView) v.findViewById(R.id.pulse_enrol_answer_block);
        }
    }

    /**
     * Holder for the blank row at the end of the show list and for the space-type fallback.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {

        SpaceViewHolder(View v) {
            super(v);
        }
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }

}
