/*
 * Builds the rows of a pulse card's intro screen in a RecyclerView: an optional video or image
 * header, the intro question text, and a trailing row. The constructor fills two row lists from
 * the PulseFeedItem. One is for the answer hidden, ending in an answer block; the other is for the
 * answer shown, ending in an empty space row. The showAnswer flag picks which list getItemCount,
 * getItemViewType and onBindViewHolder read. Tapping the video play button or the page link posts
 * EventBus events, then one second later, through a Handler on the clicking thread, sets
 * showAnswer and calls notifyDataSetChanged so the adapter swaps lists.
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

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.PulseCardStatusEvent;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class IntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = IntroAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; each comes from
     * one row type string, and TYPE_SPACE is also the fallback for null or unknown rows.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_QUESTION_LABEL = 1;
    private static final int TYPE_SPACE = 2;
    private static final int TYPE_HEADER_VIDEO = 3;
    private static final int TYPE_ANSWER_BLOCK = 4;

    /**
     * Selects which row list is live. It starts true, is set false in the constructor for a video
     * or page link with a URL, and afterwards is only ever set back to true, by the delayed click
     * callbacks.
     */
    private boolean showAnswer = true;

    private PulseFeedItem pulseFeedItem;

    /**
     * Rows while the answer is shown: the header (if any), the question (if there is an intro),
     * then always an emptySpace row.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListShowAnswer;
    /**
     * Rows while the answer is hidden: the same header and question rows, then an answerBlock row
     * only when showAnswer ended the constructor false. The shared prefix keeps positions aligned
     * when the adapter switches lists.
     */
    private ArrayList<MultipleModelRow> multipleModelRowListHideAnswer;

    /**
     * Header height in pixels, 66% of the screen width, handed to both header holder constructors.
     */
    private int headerHeight;

    /**
     * True when a video or image header row was added; read through isHeaderImage.
     */
    private boolean headerImage;

    public IntroAdapter(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;

        multipleModelRowListShowAnswer = new ArrayList<>();
        multipleModelRowListHideAnswer = new ArrayList<>();
        // Precondition: getLinkType() must not be null, since equals is called on it directly. A
        // video link with a URL takes priority over a plain image: it adds a videoHeader row
        // carrying the image and starts with the answer hidden.
        if (this.pulseFeedItem.getLinkType().equals("video") && !TextUtils.isEmpty(this.pulseFeedItem.getLinkUrl())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseFeedItem.getImage()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("videoHeader", "", this.pulseFeedItem.getImage()));

            showAnswer = false;
            headerImage = true;
        } else if (!TextUtils.isEmpty(this.pulseFeedItem.getImage())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("header", "", this.pulseFeedItem.getImage()));
            multipleModelRowListHideAnswer.add(new MultipleModelRow("header", "", this.pulseFeedItem.getImage()));

            headerImage = true;
            showAnswer = true;
        } else {
            showAnswer = true;
        }

        // A page link with a URL hides the answer too, whatever header was chosen above; tapping
        // the link in the question row is what reveals it again.
        if (this.pulseFeedItem.getLinkType().equals("page") && !TextUtils.isEmpty(this.pulseFeedItem.getLinkUrl()))
            showAnswer = false;

        if (!TextUtils.isEmpty(this.pulseFeedItem.getIntro())) {
            multipleModelRowListShowAnswer.add(new MultipleModelRow("question", this.pulseFeedItem.getIntro(), ""));

            multipleModelRowListHideAnswer.add(new MultipleModelRow("question", this.pulseFeedItem.getIntro(), ""));
        }

        // Example: a video link with an image and an intro gives hide list [videoHeader, question,
        // answerBlock] and show list [videoHeader, question, emptySpace]. An item with only an
        // image and an intro gives show list [header, question, emptySpace]; its hide list, which
        // has no answerBlock, is never read because showAnswer stays true.
        if (!showAnswer)
            multipleModelRowListHideAnswer.add(new MultipleModelRow("answerBlock", "", ""));

        multipleModelRowListShowAnswer.add(new MultipleModelRow("emptySpace", "", ""));

        // Uses the system display metrics, not the parent's width; on a 1080-pixel-wide screen
        // this gives (int) 712.8 = 712.
        headerHeight = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.66);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER_IMAGE) {

            // The image load starts here rather than in onBindViewHolder, which works because the
            // only header row always shows the same feed item image.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_header_image, parent, false);
            HeaderImageViewHolder holder = new HeaderImageViewHolder(v, headerHeight);

            // The same grey drawable fills both drawable arguments of loadImage. The listener
            // callbacks are empty, so success or failure triggers nothing here.
            ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.border_grey));

            ImageUtils.loadImage(parent.getContext(),
                    pulseFeedItem.getImage(),
                    holder.headerImage,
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

            return holder;
        } else if (viewType == TYPE_HEADER_VIDEO)  {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pulse_video, parent, false);
            // The link URL is handed to the holder as its video key, and the data token is kept
            // for the play-click event.
            HeaderVideoViewHolder headerVideoViewHolder = new HeaderVideoViewHolder(v, headerHeight, pulseFeedItem.getLinkUrl(), pulseFeedItem.getDataToken());

            return headerVideoViewHolder;

        } else if (viewType == TYPE_QUESTION_LABEL) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_question, parent, false);
            final QuestionTextViewHolder holder = new QuestionTextViewHolder(v);

            // fix the layout width once it has been measured
            final LinearLayout fixedSizeLayout = holder.linearLayout;
            // The listener stays registered until it sees a positive width that differs from the
            // current layout params width. It then writes that width into the params and
            // unregisters itself.
            fixedSizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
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

            // Link tap: posts the URL to be opened and a card status event, then schedules the
            // reveal.
            holder.itemLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time from the single feed item the whole adapter shares.
                    String url = pulseFeedItem.getLinkUrl();

                    EventBus.getDefault().post(new OpenExternalLinkEvent(url));

                    EventBus.getDefault().post(new PulseCardStatusEvent(true));

                    // show the answer after 1.0s
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the flag flips, getItemCount, getItemViewType and
                            // onBindViewHolder read the show list. notifyDataSetChanged is needed
                            // because the last row changes type from answerBlock to emptySpace,
                            // and the question row must rebind to hide its link.
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });

            return holder;

        } else if (viewType == TYPE_ANSWER_BLOCK) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_answer_block, parent, false);
            AnswerBlockViewHolder holder = new AnswerBlockViewHolder(v);

            return holder;

        } else if (viewType == TYPE_SPACE) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            return new SpaceViewHolder(v);
        }

        // Reached only for a view type outside the constants above.
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Must pick the list exactly as getItemCount and getItemViewType do, or the position and
        // the holder's type would disagree and the casts below would fail.
        MultipleModelRow multipleModelRow;
        if (showAnswer)
            multipleModelRow = multipleModelRowListShowAnswer.get(position);
        else
            multipleModelRow = multipleModelRowListHideAnswer.get(position);

        if (multipleModelRow == null)
            return;

        // Header, video header and empty space rows need no binding; their content is set when the
        // holder is created.
        if (multipleModelRow.getType().equals("header")) {

        } else if (multipleModelRow.getType().equals("answerBlock")) {
            // For video links the answer block shows a hint to tap the image above; for other
            // links the layout's own text stays.
            if (pulseFeedItem.getLinkType().equals("video")) {
                ((AnswerBlockViewHolder) holder).itemTextView
                        .setText(holder.itemView.getContext().getString(R.string.tap_on_the_image_above_to_watch_the_video));
            }
        } else if (multipleModelRow.getType().equals("question")) {

            QuestionTextViewHolder questionTextViewHolder = ((QuestionTextViewHolder) holder);
            questionTextViewHolder.itemTextView.setText(multipleModelRow.getText());
            // The description is always cleared and hidden, so a recycled holder never keeps old
            // text.
            questionTextViewHolder.itemDescriptionTextView.setText("");
            questionTextViewHolder.itemDescriptionTextView.setVisibility(View.GONE);

            // The link view shows only while the answer is hidden and the item is a page link with
            // a URL; once the answer is shown it is hidden.
            if (showAnswer) {
                questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
            } else {
                questionTextViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                if (pulseFeedItem.getLinkType().equals("page") && !TextUtils.isEmpty(pulseFeedItem.getLinkUrl()))
                    questionTextViewHolder.itemLinkView.setVisibility(View.VISIBLE);
                else
                    questionTextViewHolder.itemLinkView.setVisibility(View.GONE);
            }
        } else if (multipleModelRow.getType().equals("emptySpace")) {

        }

    }

    @Override
    public int getItemCount() {
        // The count follows the live list. For a video or page item both lists have the same
        // length, because the answerBlock row is swapped for the emptySpace row.
        if (showAnswer)
            return multipleModelRowListShowAnswer.size();
        else
            return multipleModelRowListHideAnswer.size();
    }

    @Override
    public int getItemViewType(int position) {
        MultipleModelRow multipleModelRow;
        if (showAnswer)
            multipleModelRow = multipleModelRowListShowAnswer.get(position);
        else
            multipleModelRow = multipleModelRowListHideAnswer.get(position);

        // Null rows and unrecognised types, including emptySpace, all fall through to TYPE_SPACE.
        if (multipleModelRow == null)
            return TYPE_SPACE;

        if (multipleModelRow.getType().equals("header")) {
            return TYPE_HEADER_IMAGE;
        } else if (multipleModelRow.getType().equals("videoHeader")) {
            return TYPE_HEADER_VIDEO;
        } else if (multipleModelRow.getType().equals("question")) {
            return TYPE_QUESTION_LABEL;
        } else if (multipleModelRow.getType().equals("answerBlock")) {
            return TYPE_ANSWER_BLOCK;
        } else if (multipleModelRow.getType().equals("emptySpace")) {

        }

        return TYPE_SPACE;
    }

    /**
     * True only for position 0, which is where the constructor puts any header row.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    class HeaderImageViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        HeaderImageViewHolder(View itemView, int headerHeight) {
            super(itemView);

            headerImage = (ImageView) itemView.findViewById(R.id.img_pulse_header);
        }
    }

    /**
     * Holds the video thumbnail and play button. As an inner class it can set the adapter's
     * showAnswer and call its notifyDataSetChanged.
     */
    class HeaderVideoViewHolder extends RecyclerView.ViewHolder {
        YouTubeThumbnailView thumbnailView;
        ImageView playButtonImage;

        private String ytVideoKey;
        HeaderVideoViewHolder(final View itemView, int headerHeight, String linkType, final String finalDataToken) {
            super(itemView);

            thumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.pulse_image);
            playButtonImage = (ImageView) itemView.findViewById(R.id.pulse_play_image);

            ytVideoKey = linkType;

            playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-screen video for the stored key as a new-task intent. It then
                    // posts the play event with the data token and the card status event before
                    // scheduling the reveal.
                    v.getContext().startActivity(FullScreenVideoActivity.createIntentNewTask(itemView.getContext(), ytVideoKey));

                    EventBus.getDefault().post(new OnVideoPlayClickEvent(finalDataToken));

                    EventBus.getDefault().post(new PulseCardStatusEvent(true));

                    // show the answer after 1.0s
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same switch as the link tap: after one second the hide list's
                            // answerBlock row becomes the show list's emptySpace row.
                            showAnswer = true;
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Answer block row; onBindViewHolder sets its text only for video links.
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
     * Question row views; itemLinkView is the tappable link whose visibility onBindViewHolder sets
     * on every bind.
     */
    class QuestionTextViewHolder extends RecyclerView.ViewHolder {
        FrameLayout parentContainer;
        LinearLayout linearLayout;
        FontTextView itemTextView;
        FontTextView itemDescriptionTextView;
        View itemLinkView;

        QuestionTextViewHolder(View itemView) {
            super(itemView);

            parentContainer = (FrameLayout) itemView.findViewById(R.id.parentContainer);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_pulse_question_root_layout);
            itemTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_title);
            itemDescriptionTextView = (FontTextView) itemView.findViewById(R.id.pulse_enrol_description);
            itemLinkView = itemView.findViewById(R.id.pulse_enrol_link);
        }
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * True when the constructor added a video or image header row.
     */
    public boolean isHeaderImage() {
        return headerImage;
    }
}
