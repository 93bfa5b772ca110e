/*
 * Shows one survey question in a RecyclerView under a parallax header: a header row, one row per
 * answer, an optional comment row and a trailing footer spacer. The constructor reads the
 * question's format and link type to pick the answer row type and header type. Row click handlers
 * flip PulseAnswer selection, keep to the maximum-answers or single-choice rule, and pass the
 * whole answer list to the OnAnswersCheckedListener. onParallaxScroll turns scroll progress into a
 * blur radius and blurs a cached copy of the header bitmap through RenderScript, reusing the
 * allocations blur() creates on its first call. Drag moves reorder the list and renumber each
 * answer's rank.
 */
package com.cyralia.onepulse.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.CoverHeaderHolder;
import com.cyralia.onepulse.adapter.holder.DraggableViewHolder;
import com.cyralia.onepulse.adapter.holder.PulseHeaderHolder;
import com.cyralia.onepulse.adapter.holder.PulseImageHolder;
import com.cyralia.onepulse.adapter.holder.PulseTextHeaderHolder;
import com.cyralia.onepulse.adapter.holder.PulseVideoHolder;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.utils.picasso.RoundedTransformation;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.pulse_recyclerview.DragTouchHelperAdapter;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;
import com.cyralia.onepulse.view.stackview.ValueInterpolator;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class PulseAdapter extends ParallaxRecyclerAdapter<RecyclerView.ViewHolder>
        implements ParallaxRecyclerAdapter.OnParallaxEventListener,
        DragTouchHelperAdapter, DraggableViewHolder.DragContainer {

    /**
     * Blur radii above this are not rendered afresh; the last output bitmap is shown instead.
     * ScriptIntrinsicBlur itself accepts radii in the range (0, 25].
     */
    public static final int MAX_BLUR_RADIUS = 15;
    private static final String TAG = "PulseAdapter";

    /**
     * View type ids returned by getMainItemType; 0 is used for the footer spacer, and the header
     * types are returned for position -1.
     */
    public final static int TYPE_LIST_ITEM_MULTI_CHOICE = 1;
    public final static int TYPE_LIST_HEADER = 2;
    public final static int TYPE_LIST_ITEM_DRAGGABLE = 3;
    public final static int TYPE_LIST_ITEM_SINGLE_CHOICE = 4;
    public final static int TYPE_LIST_ITEM_IMAGE = 5;
    public final static int TYPE_LIST_HEADER_LINK = 6;
    public final static int TYPE_COMMENT = 7;

    private LayoutInflater inflater;
    private RecyclerView.ViewHolder headerViewHolder;
    private List<PulseAnswer> pulseAnswers;
    /**
     * Stays multi-choice unless the question's format selects another type or setType changes it;
     * the draggable type is reachable only through setType.
     */
    private int type = TYPE_LIST_ITEM_MULTI_CHOICE;
    private int headerType = TYPE_LIST_HEADER;
    private String headerUrl;
    private String videoUrl;
    /**
     * Read on each bind of the comment row to enable or disable its EditText.
     */
    public boolean isAllowTouchEditText = true;

    private OnAnswersCheckedListener checkedListener;
    private ItemTouchHelper touchHelper;

    /**
     * Becomes true after the first successful drag move; from then on draggable rows are bound by
     * answer rank instead of list index.
     */
    public boolean itemMoved = false;

    /**
     * Filled by ButterKnife.bind in the constructor; used when a check mark is being removed,
     * while showAnimationDuration is used when one appears.
     */
    @BindInt(android.R.integer.config_shortAnimTime)
    int hideAnimationDuration;
    @BindInt(android.R.integer.config_mediumAnimTime)
    int showAnimationDuration;

    /**
     * Blur state: originalBitmap is a mutable copy of the header image taken on the first scroll,
     * and the allocations, script and outputBitmap are created once by blur() and reused for every
     * later call.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur theIntrinsic;
    private Bitmap originalBitmap;
    private Bitmap outputBitmap;
    private Allocation tmpIn, tmpOut;

    private ValueInterpolator headerBlurInterpolator;
    private ValueInterpolator headerAlphaInterpolator;
    /**
     * When true, getMainItemCount adds one comment row just before the footer.
     */
    private boolean showCommentField;

    @Override
    public ItemTouchHelper getItemTouchHelper() {
        return touchHelper;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(String amount) {
        rewardValue = amount;
    }

    /**
     * Receives the full answer list, whatever the parameter's name, so the listener has to count
     * selected answers itself.
     */
    public interface OnAnswersCheckedListener {
        void onAnswersChecked(List<PulseAnswer> checkedCount);
    }

    /**
     * Only read when the header holder is created, so it and isRewarded must be set before the
     * header is built to show on the badge.
     */
    private String rewardValue;

    private boolean isRewarded;

    private PulseQuestion question;

    /**
     * Two thirds of the screen width: a 1080 px wide display gives (int)(1080 * 0.66) = 712 px.
     */
    private final int headerHeight;

    /**
     * The second super argument is true only when no video URL is given; a null question leads to
     * an empty answer list and a cover header.
     */
    public PulseAdapter(RecyclerView recyclerView, Context context, PulseQuestion question, String videoUrl, RenderScript renderScript) {
        super(recyclerView, videoUrl == null || videoUrl.isEmpty());
        this.videoUrl = videoUrl;

        this.context = context;
        inflater = LayoutInflater.from(context);
        // Binds the @BindInt animation durations from the RecyclerView's resources.
        ButterKnife.bind(this, recyclerView);
        setParallaxListener(this);
        String format;
        // A RenderScript passed in is reused; otherwise one is created for this adapter.
        if (renderScript == null) {
            this.renderScript = RenderScript.create(context);
        } else {
            this.renderScript = renderScript;
        }
        this.headerBlurInterpolator = new ValueInterpolator(0f, 0.5f, 0f, 25f);
        if (question != null) {
            this.question = question;
            showCommentField = question.isAllowComment();
            this.headerUrl = question.getImageUrl();
            // The header is shown only when the question has an image URL or a video URL is
            // present.
            setEnableHeader(!TextUtils.isEmpty(headerUrl) || !TextUtils.isEmpty(videoUrl));

            format = this.question.getFormat();

            // MULTIPLE maps to multi-choice; EXCLUSIVE, BRANCHING and YES_NO to single choice;
            // IMAGE to image rows. A null or unknown format keeps the current type.
            if (format != null) {
                if (format.equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {

                    this.type = TYPE_LIST_ITEM_MULTI_CHOICE;

                } else if (format.equals(PulseQuestion.FORMAT.EXCLUSIVE.toString())
                        || format.equals(PulseQuestion.FORMAT.BRANCHING.toString())
                        || format.equals(PulseQuestion.FORMAT.YES_NO.toString())) {

                    this.type = TYPE_LIST_ITEM_SINGLE_CHOICE;

                } else if (format.equals(PulseQuestion.FORMAT.IMAGE.toString())) {

                    this.type = TYPE_LIST_ITEM_IMAGE;

                }
            }

            // getLinkType() is dereferenced, so it must not be null. Page and video links show no
            // answer rows until restoreQuestions() puts them back.
            if (this.question.getLinkType().equals("page") || this.question.getLinkType().equals("video")) {
                this.pulseAnswers = new LinkedList<>();
                headerType = TYPE_LIST_HEADER_LINK;
            } else {
                this.pulseAnswers = question.getAnswers();
            }
        } else {
            // Built only for the no-question case, and onParallaxScroll uses it only in that same
            // case to fade the cover badge.
            this.headerAlphaInterpolator = new ValueInterpolator(0f, 0.5f, 1f, 0f);
            this.pulseAnswers = new LinkedList<>();
        }
        // Uses system display metrics rather than the window's, so the header height follows the
        // full screen width.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        headerHeight = (int) (width * .66);
    }

    public boolean hasHeaderUrl() {
        return headerUrl != null && !headerUrl.isEmpty();
    }

    public void setCheckedListener(OnAnswersCheckedListener listener) {
        checkedListener = listener;
    }

    /**
     * A video URL keeps the header enabled even when the image URL is cleared.
     */
    public void setHeaderUrl(String url) {
        headerUrl = url;
        Utils.logd(TAG, "Set headerUrl: " + url);
        if (videoUrl != null && !videoUrl.isEmpty()) {
            setEnableHeader(true);
        } else {
            setEnableHeader(url != null && !url.isEmpty());
        }
    }

    /**
     * Does not notify the adapter; rows already bound keep their old type until rebound.
     */
    public void setType(int newType) {
        type = newType;
    }

    public class CheckableViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.pulse_item_text)
        public TextView textView;

        @BindView(R.id.pulse_item_check)
        public ImageView checkShownImage;

        @BindView(R.id.pulse_item_layout)
        public View rootLayout;

        public CheckableViewHolder(View itemView) {
            super(itemView);
            try {
                ButterKnife.bind(this, itemView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * For example, 4 answers with comments allowed give 6 items: answers at 0 to 3, the comment at
     * 4 and the footer at 5.
     */
    @Override
    protected int getMainItemCount() {
        return pulseAnswers.size() + 1 + (showCommentField ? 1 : 0); // +1 for Footer, +1 for Comment
    }

    @Override
    protected int getMainItemType(int position) {
        // Position -1 stands for the header; the comment check comes before the footer check so
        // the second-to-last slot becomes the comment row.
        if (position == -1) {
            return headerType;
        } else {
            if (showCommentField && position == getMainItemCount() - 2) {
                return TYPE_COMMENT;
            } else if (position == getMainItemCount() - 1) {
                return 0; // footer
            }
        }
        return type;
    }

    public void setHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder) {
        this.headerViewHolder = headerViewHolder;
    }

    /**
     * Requires a non-null question and does not notify the adapter, so the caller must refresh the
     * list.
     */
    public void restoreQuestions() {
        this.headerType = TYPE_LIST_HEADER;

        this.pulseAnswers = question.getAnswers();
    }

    private void scrollToTheBottom() {
        // Scrolls one row past the last visible one; called when the comment field gains focus so
        // the input comes into view.
        recyclerView.getLayoutManager().scrollToPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateMainViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: // footer
                // The footer is an empty spacer row.
                return new PulsesFeedAdapter.SpaceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space, parent, false));
            case TYPE_LIST_ITEM_MULTI_CHOICE:
            case TYPE_LIST_ITEM_SINGLE_CHOICE:
                final View view = inflater.inflate(R.layout.pulse_checkable_item, parent, false);
                final CheckableViewHolder viewHolder = new CheckableViewHolder(view);
                viewHolder.rootLayout.setOnClickListener(new OnOneOffClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (checkedListener == null)
                            return;
                        // Transient state is set while the check animation runs, so taps during it
                        // are ignored.
                        if (viewHolder.itemView.hasTransientState())
                            return; // check animation in progress

                        KeyboardHelper.hideSoftKeyboard((Activity) parent.getContext());

                        // Subtracting sizeDiff turns the adapter position into an index into
                        // pulseAnswers; a negative result means the row has no usable position,
                        // and the current list is reported unchanged.
                        int position = viewHolder.getAdapterPosition() - sizeDiff;

                        if (position == -1 || position < 0) { // not AdapterPosition
                            checkedListener.onAnswersChecked(pulseAnswers);
                            return;
                        }

                        PulseAnswer pulseAnswer = pulseAnswers.get(position);

                        // Only checked when adding a selection: with getMaxAnswers() = 2 and two
                        // answers already selected, a third tap returns here, while tapping a
                        // selected answer still clears it.
                        if (type == TYPE_LIST_ITEM_MULTI_CHOICE && !pulseAnswer.isSelected()) { //if answers were checked - count them
                            int checkedItems = 0;
                            for (PulseAnswer answer : pulseAnswers) {
                                if (answer.isSelected())
                                    checkedItems++;
                            }
                            if (checkedItems >= question.getMaxAnswers())
                                return; //don't allow check more than max
                        }

                        pulseAnswer.setSelected(!pulseAnswer.isSelected());
                        notifyMainItemChanged(position);

                        // selected is the negation of the new state, so it is true when this tap
                        // has just cleared the answer: the icon then shrinks from 1 to 0.6 and
                        // fades to 0 over the short duration and is hidden at the end; otherwise
                        // it grows from 0.5 to 1, fades in and is made visible at the start.
                        final boolean selected = !pulseAnswer.isSelected();
                        float fromValue = selected ? 1f : 0.5f;
                        float toValue = selected ? 0.6f : 1f;
                        float alphaTo = selected ? 0 : 1;
                        Animator scaleXAnimator = ObjectAnimator.ofFloat(viewHolder.checkShownImage, "scaleX", fromValue, toValue);
                        Animator scaleYAnimator = ObjectAnimator.ofFloat(viewHolder.checkShownImage, "scaleY", fromValue, toValue);
                        Animator alphaAnimator = ObjectAnimator.ofFloat(viewHolder.checkShownImage, "alpha", 0.5f, alphaTo);
                        scaleXAnimator.setInterpolator(new OvershootInterpolator());
                        scaleYAnimator.setInterpolator(new OvershootInterpolator());
                        if (selected) {
                            alphaAnimator.setInterpolator(new AnticipateInterpolator());
                        } else {
                            alphaAnimator.setInterpolator(new AccelerateInterpolator());
                        }

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(selected ? hideAnimationDuration : showAnimationDuration);
                        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                viewHolder.itemView.setHasTransientState(true);
                                if (!selected) {
                                    viewHolder.checkShownImage.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                viewHolder.itemView.setHasTransientState(false);
                                if (selected) {
                                    viewHolder.checkShownImage.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        animatorSet.start();
                        // viewType is the type this holder was created with; single-choice rows
                        // clear every other answer after toggling this one.
                        if (viewType == TYPE_LIST_ITEM_SINGLE_CHOICE) {
                            unCheckAllAnswersExcept(position);
                        }
                        checkedListener.onAnswersChecked(pulseAnswers);
                    }
                });
                return viewHolder;
            case TYPE_LIST_ITEM_DRAGGABLE:
                View dragView = inflater.inflate(R.layout.pulse_draggable_item, parent, false);
                return new DraggableViewHolder(dragView, this);
            case TYPE_COMMENT:
                return new CommentHolder(inflater.inflate(R.layout.pulse_comment, parent, false));
            case TYPE_LIST_HEADER:
            case TYPE_LIST_HEADER_LINK:
                // Header rows return the holder given to setHeaderViewHolder, so it must be set
                // before the header is laid out, or null is returned.
                return headerViewHolder;
            case TYPE_LIST_ITEM_IMAGE:
                View imageView = inflater.inflate(R.layout.holder_circle_imageview, parent, false);
                final PulseImageHolder imageHolder = new PulseImageHolder(imageView);

                // Image answers toggle the tapped answer and clear all others, so they act as
                // single choice; checkedListener is not checked for null on this path and must be
                // set before image rows are tapped.
                imageHolder.circleImageView.setOnClickListener(new OnOneOffClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        int position = imageHolder.getAdapterPosition() - sizeDiff;
                        if (position < 0) // not AdapterPosition
                            return;
                        PulseAnswer pulseAnswer = pulseAnswers.get(position);

                        pulseAnswer.setSelected(!pulseAnswer.isSelected());
                        imageHolder.selectedView.setVisibility(
                                pulseAnswer.isSelected() ? View.VISIBLE : View.INVISIBLE);


                        unCheckAllAnswersExcept(position);

                        checkedListener.onAnswersChecked(pulseAnswers);

                    }
                });

                return imageHolder;
        }
        return null;
    }

    /**
     * Clears and notifies every other index, whether it was selected or not.
     */
    private void unCheckAllAnswersExcept(int position) {
        PulseAnswer answer;
        for (int index = 0; index < pulseAnswers.size(); index++) {
            if (index != position) {
                answer = pulseAnswers.get(index);
                answer.setSelected(false);
                notifyMainItemChanged(index);
            }
        }

    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    @Override
    protected HeaderHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        HeaderHolder headerHolder = null;
        ImageView headerImageView = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            View headerView = inflater.inflate(R.layout.holder_pulse_video, parent, false);
            // The question's data token is passed when there is a question; otherwise the video
            // URL is passed in its place.
            PulseVideoHolder videoHolder = new PulseVideoHolder(headerView, (Activity) context, headerHeight, videoUrl, question != null ? question.getDataToken() : videoUrl);
            headerHolder = videoHolder;
        } else if (question == null) {
            View cover = inflater.inflate(R.layout.pulse_cover_header, parent, false);
            CoverHeaderHolder coverHeaderHolder = new CoverHeaderHolder(cover, headerHeight);
            headerHolder = coverHeaderHolder;

        } else if (TextUtils.isEmpty(videoUrl)) {
            View headerView = inflater.inflate(R.layout.pulse_card_header, parent, false);
            PulseHeaderHolder pulseHeaderHolder = new PulseHeaderHolder(headerView, headerHeight);
            headerHolder = pulseHeaderHolder;
            headerImageView = pulseHeaderHolder.imageView;
        }

        if (headerHolder instanceof PulseVideoHolder || headerHolder instanceof CoverHeaderHolder) {

            RewardBadgeView rewardBadgeView;

            if (headerHolder instanceof PulseVideoHolder) {
                rewardBadgeView = ((PulseVideoHolder) headerHolder).badgeView;
            } else {
                rewardBadgeView = ((CoverHeaderHolder) headerHolder).badgeView;
                headerImageView = ((CoverHeaderHolder) headerHolder).imageView;
            }

            String value = Utils.getCurrencySymbolLocalised(rewardBadgeView.getContext());
            // The badge shows the localised currency symbol with rewardValue beneath it; without a
            // reward it is removed from layout.
            if (isRewarded) {
                rewardBadgeView.setRewardBadgeText(value);
                rewardBadgeView.setRewardSubText(rewardValue);
            } else {
                rewardBadgeView.setVisibility(View.GONE);
            }

            if (headerHolder instanceof PulseVideoHolder) {
                YouTubeThumbnailView youTubeThumbnailView = ((PulseVideoHolder) headerHolder).thumbnailView;

                youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader) {

                        // Loads the thumbnail for videoUrl and releases the loader once it has
                        // arrived; failures are ignored.
                        youTubeThumbnailLoader.setVideo(videoUrl);
                        youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                            @Override
                            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                                youTubeThumbnailLoader.release();
                            }

                            @Override
                            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                            }
                        });

                    }

                    @Override
                    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                    }
                });
            }

        }
        // The video header sets no image view, so only cover and card headers load an image here.
        if (headerUrl != null && !headerUrl.isEmpty() && headerImageView != null) {
            final ImageView loadImageView = headerImageView;

            ColorDrawable loadingDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.border_grey));

            ImageUtils.loadImage(context, headerUrl, headerImageView, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    if (parent == null)
                        return;
                    if (parent.getParent() == null)
                        return;

                    // When the list sits inside a NonScrollableCardView, that card rebuilds its
                    // blurred bitmap from the newly loaded image.
                    if (parent.getParent() instanceof NonScrollableCardView) {
                        NonScrollableCardView cardView = (NonScrollableCardView) recyclerView.getParent();
                        cardView.createBlurredBitmap();
                        cardView.invalidate();
                    }
                    loadImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so the resize runs only on the first layout after
                            // loading.
                            loadImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            if (loadImageView.getDrawable() == null)
                                return;
                            int drawableHeight = loadImageView.getDrawable().getIntrinsicHeight();
                            int drawableWidth = loadImageView.getDrawable().getIntrinsicWidth();

                            // Scales the height to keep the image's aspect ratio at the view's
                            // width: an 800x600 image in a 1080 px view gives f = 1.35 and a
                            // height of 810.
                            float f = ((float) loadImageView.getMeasuredWidth()) / drawableWidth;
                            int height = (int) (drawableHeight * f);


                            loadImageView.getLayoutParams().height = height;
                            loadImageView.requestLayout();

                            // removes itself on the next layout pass
                            ViewTreeObserver.OnGlobalLayoutListener gListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    loadImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            };

                            loadImageView.getViewTreeObserver().addOnGlobalLayoutListener(gListener);

                        }
                    });

                }

                @Override
                public void onFail() {

                }
            }, loadingDrawable, loadingDrawable);
        }

        return headerHolder;
    }

    @Override
    protected void onBindMainViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_COMMENT:

                final CommentHolder commentHolder = (CommentHolder) holder;
                // Requires a non-null question; the holder's watcher writes edits back to that
                // same question.
                commentHolder.setComment(question.getComment());
                commentHolder.rootLayout.setTag(commentHolder);
                commentHolder.commentInput.setEnabled(isAllowTouchEditText);
                Utils.logd("INPUT", "enabled " + commentHolder.commentInput.isEnabled() + " isAllowTouchEditText " + isAllowTouchEditText);
                break;

            case TYPE_LIST_ITEM_MULTI_CHOICE:
            case TYPE_LIST_ITEM_SINGLE_CHOICE:

                final CheckableViewHolder checkableViewHolder = (CheckableViewHolder) holder;

                PulseAnswer answer = pulseAnswers.get(position);
                checkableViewHolder.textView.setTag(position);
                checkableViewHolder.textView.setText(answer.getText());
                checkableViewHolder.checkShownImage.setVisibility(answer.isSelected() ? View.VISIBLE : View.INVISIBLE);
                checkableViewHolder.rootLayout.setTag(checkableViewHolder);
                break;

            case TYPE_LIST_ITEM_DRAGGABLE:
                // Before any move, rows bind by list index; afterwards each row shows the answer
                // whose rank equals position + 1, which onItemMove keeps equal to index + 1.
                if (itemMoved != true) {
                    PulseAnswer dragAnswer = pulseAnswers.get(position);
                    ((DraggableViewHolder) holder).textView.setText(dragAnswer.getText());
                    ((DraggableViewHolder) holder).textView.setTag(position);
                } else {
                    for (int answersIndex = 0; answersIndex < pulseAnswers.size(); answersIndex++) {
                        PulseAnswer dragAnswerRank = pulseAnswers.get(answersIndex);
                        if (dragAnswerRank.getRank() == position + 1) {
                            ((DraggableViewHolder) holder).textView.setText(dragAnswerRank.getText());
                            ((DraggableViewHolder) holder).textView.setTag(position);
                        }
                    }
                }
                break;

            case TYPE_LIST_HEADER:

                // Only a PulseTextHeaderHolder gets text; the description depends on the answer
                // type, with multi-choice showing the minimum and maximum counts.
                if (question == null)
                    return;

                if (holder instanceof PulseTextHeaderHolder) {
                    PulseTextHeaderHolder headerHolder = (PulseTextHeaderHolder) holder;
                    headerHolder.title.setText(question.getText());

                    switch (type) {
                        case TYPE_LIST_ITEM_MULTI_CHOICE:
                            headerHolder.description.setText(context.getString(R.string.select_options,
                                    this.question.getMinAnswers(), this.question.getMaxAnswers()));
                            break;
                        case TYPE_LIST_ITEM_SINGLE_CHOICE:
                        case TYPE_LIST_ITEM_IMAGE:
                            headerHolder.description.setText(R.string.select_1_option);
                            break;
                        case TYPE_LIST_ITEM_DRAGGABLE:
                            headerHolder.description.setText(context.getString(R.string.organize_options));
                            break;
                    }
                }

                break;

            case TYPE_LIST_ITEM_IMAGE:
                PulseImageHolder imageHolder = (PulseImageHolder) holder;

                PulseAnswer pulseAnswer = pulseAnswers.get(position);

                // Asks the answer for an image URL sized to the circle's diameter in pixels.
                String pictureUrl = pulseAnswer.getImageUrl(context.getResources().getDimensionPixelSize(R.dimen.image_question_diameter));

                imageHolder.selectedView.setVisibility(pulseAnswer.isSelected() ? View.VISIBLE : View.INVISIBLE);
                // Resource id 0 removes the selection background from unselected answers.
                imageHolder.circleImageView.setBackgroundResource(pulseAnswer.isSelected() ?
                        R.drawable.selected_image_background : 0);

                if (pictureUrl != null && !pictureUrl.isEmpty()) {
                    Picasso.with(context)
                            .load(pictureUrl)
                            .transform(new RoundedTransformation(30, 0))
                            .into(imageHolder.circleImageView);
                }
                imageHolder.text.setText(pulseAnswer.getText());
                break;
        }
    }

    /**
     * Holds the comment EditText; setComment wires it to the question's comment on every bind.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.commentInput)
        public EditText commentInput;

        @BindView(R.id.pulse_item_layout)
        public View rootLayout;

        private TextWatcher commentWatcher;

        public CommentHolder(View itemView) {
            super(itemView);
            try {
                ButterKnife.bind(this, itemView);
            } catch (Exception e) {

            }
        }

        public void setComment(String comment) {

            // Text is set before the new watcher is attached, so loading the saved comment does
            // not write it back.
            commentInput.setText(comment);
            if (comment != null)
                commentInput.setSelection(comment.length());

            // A recycled holder drops its previous watcher so edits are written through one
            // watcher only.
            if (commentWatcher != null)
                commentInput.removeTextChangedListener(commentWatcher);
            commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    question.setComment(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            commentInput.addTextChangedListener(commentWatcher);
            commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done clears focus and hides the keyboard; returning false leaves the action
                    // to the default handling as well.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        v.clearFocus();
                        KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                    }
                    return false;
                }
            });
            commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        scrollToTheBottom();
                    }
                }
            });

        }
    }

    @Override
    protected <HH extends HeaderHolder> void onBindHeaderViewHolder(HH holder) {

    }


    @Override
    public void onParallaxScroll(float percentage, HeaderHolder header) {
        if (header == null)
            return;

        float blurRadius = headerBlurInterpolator.map(percentage);

        ImageView iv = null;

        if (header instanceof CoverHeaderHolder) {
            iv = ((CoverHeaderHolder) header).imageView;
            if (question == null) {
                float alpha = headerAlphaInterpolator.map(percentage);
                ((CoverHeaderHolder) header).badgeView.setAlpha(alpha);
            }
        } else if (header instanceof PulseHeaderHolder) {
            iv = ((PulseHeaderHolder) header).imageView;
        }
        if (iv == null)
            return;

        if (iv.getVisibility() == View.VISIBLE) {

            // With a cached source: radii above the cap reuse outputBitmap as last rendered, or
            // blur at the cap if none exists; a radius of 0 or less restores the original;
            // anything else is blurred afresh.
            if (originalBitmap != null) {
                if (blurRadius > MAX_BLUR_RADIUS) {
                    iv.setImageBitmap(outputBitmap != null ? outputBitmap : blur(MAX_BLUR_RADIUS));
                } else {
                    Bitmap toSet = blurRadius <= 0f ? originalBitmap : blur(blurRadius);
                    iv.setImageBitmap(toSet);
                }
            } else {
                // First pass: the source comes from the image view's BitmapDrawable; other
                // drawables or a missing bitmap leave the header untouched.
                if (iv.getDrawable() == null
                        || !(iv.getDrawable() instanceof BitmapDrawable)) {
                    return;
                }

                Bitmap origin = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                if (origin == null)
                    return;

                if (originalBitmap == null && !origin.isRecycled()) {
                    // A mutable copy is kept because the view's bitmap is replaced by blurred
                    // output on later scrolls; a recycled bitmap is not copied.
                    originalBitmap = origin.copy(origin.getConfig(), true);
                }

                if (blurRadius > MAX_BLUR_RADIUS) {
                    if (originalBitmap != null)
                        iv.setImageBitmap(outputBitmap != null ? outputBitmap : blur(MAX_BLUR_RADIUS));
                } else {
                    Bitmap toSet = blurRadius <= 0f ? originalBitmap : blur(blurRadius);
                    iv.setImageBitmap(toSet);
                }
            }
        }
    }

    public Bitmap blur(float radius) {

        if (tmpIn == null) {

            outputBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            tmpIn = Allocation.createFromBitmap(renderScript, originalBitmap);

            theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setInput(tmpIn);
            tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        }

        // The radius must be above 0 and at most 25; callers pass only values between 0 and
        // MAX_BLUR_RADIUS.
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(tmpOut);

        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        for (int i = 0; i < pulseAnswers.size(); i++) {
            PulseAnswer checkBeforeAnswer = pulseAnswers.get(i);
            Utils.logd("BEFORE SORT", checkBeforeAnswer.getText() + " seq: " + checkBeforeAnswer.getSequence() + " rank: " + checkBeforeAnswer.getRank());
        }
        // Adapter positions are shifted by sizeDiff to list indexes; removing and reinserting
        // moves the answer, for example [A, B, C] moved from 0 to 2 becomes [B, C, A].
        PulseAnswer answerMoved = pulseAnswers.get(fromPosition - sizeDiff);
        pulseAnswers.remove(answerMoved);
        pulseAnswers.add(toPosition - sizeDiff, answerMoved);

        // Ranks are renumbered 1 to n in list order, which the draggable bind relies on once
        // itemMoved is set.
        for (int j = 0; j < pulseAnswers.size(); j++) {
            PulseAnswer answerUpdated = pulseAnswers.get(j);
            answerUpdated.setRank(j + 1);
        }

        // itemMoved is set only if the notification succeeds; on an exception the RecyclerView is
        // handed to Utils.processRecyclerException, and the move is still reported as handled.
        try {
            notifyItemMoved(fromPosition, toPosition);
            itemMoved = true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "public boolean onItemMove");
        }
        return true;
    }

    public boolean needToSetSpanCount(int position) {
        // True for view type Integer.MAX_VALUE, the plain header and the comment row; the link
        // header type is not included.
        return (getItemViewType(position) == Integer.MAX_VALUE)
                || (getItemViewType(position) == TYPE_LIST_HEADER)
                || (getItemViewType(position) == TYPE_COMMENT);
    }

    public interface SizeChangeableI {
        public void setContentSize(int size);
    }
}
