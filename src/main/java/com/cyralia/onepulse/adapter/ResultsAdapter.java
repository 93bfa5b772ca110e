/*
 * Shows a list of PulseResult items as result cards in a RecyclerView and picks a layout for each
 * item from its format string: a bar chart for multiple-choice and ranking, a pie chart for yes/no
 * and exclusive, a text summary for slider, and a grid of sized circles for image results.
 * getItemViewType maps the format to a type code, onCreateViewHolder inflates the layout and wires
 * the selection listeners, and onBindViewHolder fills the chart and then sets the shared question,
 * avatar and answer text. The selected answer index is stored on each PulseResult, so listener
 * taps and later rebinds show the same selection. A Uri array indexed by adapter position records
 * which cards are picked for sharing while share mode is on.
 */
package com.cyralia.onepulse.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.results.BarChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.ImagesViewHolder;
import com.cyralia.onepulse.adapter.holder.results.PieChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.ShareHolder;
import com.cyralia.onepulse.adapter.holder.results.SliderViewHolder;
import com.cyralia.onepulse.events.ShareEvent;
import com.cyralia.onepulse.listeners.OnAnswerSelectedListener;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.model.ResultUserResponse;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.results.BarChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ResultsAdapter extends BaseRecyclerAdapter {

    private static final String TAG = "ResultsAdapter";

    /**
     * Backing list. Binding sorts some answer lists in place, so the answer index stored on a
     * result refers to that sorted order.
     */
    private List<PulseResult> results;
    /**
     * Decides whether each bound holder that implements ShareManager shows or hides its share
     * view.
     */
    private boolean isInShareMode;
    /**
     * One slot per result position, where a non-null Uri means that card is picked for sharing. It
     * is sized to results.size(), so it has to be reallocated if the list length changes, as
     * setShareMode does.
     */
    private Uri[] itemsToShare;

    private Context mContext;

    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_MULTIPLE = 1;
    public static final int TYPE_SLIDER = 2;
    public static final int TYPE_YES_NO = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_RANKING = 5;
    public static final int TYPE_EXCLUSIVE = 6;
    public static final int TYPE_OPEN_TEXT = 7;

    /**
     * Pixel bounds used by calculateCircleSize, filled by ButterKnife.bind in the constructor
     * along with the colour below, which setAvatar uses as its fallback.
     */
    @BindDimen(R.dimen.image_result_max_diameter) int maxDiameter;
    @BindDimen(R.dimen.image_result_min_diameter) int minDiameter;
    @BindColor(R.color.border_grey) int errorColor;

    private LayoutInflater mInflater;
    private User user;

    /**
     * Holders implementing this get exactly one of these two calls on every bind, chosen by the
     * share-mode flag.
     */
    public static interface ShareManager {
        void showShareView(boolean isSomeThingToShare);
        void hideShareView();
    }

    public ResultsAdapter(Activity activity, List<PulseResult> results, User user) {
        super();
        this.results = results;
        // Allocated up front so that setSharedItem and isThereSomethingToShare work before share
        // mode is ever turned on.
        this.itemsToShare = new Uri[results.size()];
        this.user = user;
        // Must run before any bind, because calculateCircleSize and setAvatar read the bound
        // fields.
        ButterKnife.bind(this, activity);
        mContext = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown formats fall through to TYPE_MULTIPLE, as MULTIPLE itself does; for example, the
        // SLIDER format string yields TYPE_SLIDER (2).
        String format = results.get(position).getFormat();
        int viewType = TYPE_MULTIPLE;
        if (format.equals(PulseQuestion.FORMAT.EXCLUSIVE.toString())) {
            viewType = TYPE_EXCLUSIVE;
        } else if (!format.equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {
            if (format.equals(PulseQuestion.FORMAT.YES_NO.toString())) {
                viewType = TYPE_YES_NO;
            } else if (format.equals(PulseQuestion.FORMAT.SLIDER.toString())) {
                viewType = TYPE_SLIDER;
            } else if (format.equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
                viewType = TYPE_RANKING;
            } else if (format.equals(PulseQuestion.FORMAT.IMAGE.toString())) {
                viewType = TYPE_IMAGE;
            } else if (format.equals(PulseQuestion.FORMAT.OPEN_TEXT.toString())) {
                viewType = TYPE_OPEN_TEXT;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Each holder built below is stored as a ShareHolder, and the method returns it directly.
        ShareHolder viewHolder = null;
        switch (viewType) {
            case TYPE_MULTIPLE:
            case TYPE_RANKING:
                View barChartLayout = layoutInflater.inflate(R.layout.result_barchart_layout, parent, false);
                final BarChartViewHolder barChartViewHolder = new BarChartViewHolder(barChartLayout);
                viewHolder = barChartViewHolder;
                BarChartView barChartView = barChartViewHolder.barChartView;
                // Ranking charts draw their bars without text, because the answer line shows the
                // rank instead.
                barChartView.setShowText(viewType != TYPE_RANKING);
                barChartView.setOnAnswerSelectedListener(
                        new OnAnswerSelectedListener() {
                            @Override
                            public void onAnswerSelected(
                                    int checkedAnswer) {
                                // A holder is recycled across positions, so the current position
                                // is looked up when the tap happens. NO_POSITION, for example
                                // while the item is being removed, makes the tap do nothing.
                                int adapterPosition = barChartViewHolder.getAdapterPosition();
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    PulseResult result = results.get(adapterPosition);
                                    // The choice is stored on the result so that a later rebind
                                    // redraws the same selection.
                                    result.setCheckedAnswer(checkedAnswer);
                                    if (viewType == TYPE_RANKING) {
                                        formatRankingText(checkedAnswer, result, barChartViewHolder.answer);
                                    } else {
                                        formatAnswerText(checkedAnswer, result, barChartViewHolder.answer);
                                    }
                                }
                            }
                        });
                break;
            case TYPE_SLIDER:
                View sliderLayout = layoutInflater.inflate(R.layout.result_slider_layout, parent, false);
                SliderViewHolder sliderViewHolder = new SliderViewHolder(sliderLayout);
                viewHolder = sliderViewHolder;
                break;
            case TYPE_YES_NO:
            case TYPE_EXCLUSIVE:
                // Yes/no and exclusive share the pie chart holder but differ in layout, chart
                // gravity and label visibility.
                int layoutId = (viewType == TYPE_YES_NO) ? R.layout.result_yes_no_layout
                        : R.layout.result_exclusive_layout;
                View pieChartLayout = layoutInflater.inflate(layoutId, parent, false);
                final PieChartViewHolder pieChartViewHolder = new PieChartViewHolder(pieChartLayout);
                viewHolder = pieChartViewHolder;
                if (viewType == TYPE_YES_NO) {
                    pieChartViewHolder.pieChartView.setChartGravity(0);
                    pieChartViewHolder.pieChartView.setShowText(false);
                } else {
                    pieChartViewHolder.pieChartView.setChartGravity(1);
                    pieChartViewHolder.pieChartView.setShowText(true);
                }
                pieChartViewHolder.pieChartView.setOnAnswerSelectedListener(
                        new OnAnswerSelectedListener() {
                            @Override
                            public void onAnswerSelected(
                                    int checkedAnswer) {
                                int adapterPosition = pieChartViewHolder.getAdapterPosition();
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    PulseResult result = results.get(adapterPosition);
                                    result.setCheckedAnswer(checkedAnswer);
                                    formatAnswerText(checkedAnswer, result, pieChartViewHolder.answer);
                                }
                            }
                        });
                break;
            case TYPE_IMAGE:
                View imagesLayout = layoutInflater.inflate(R.layout.result_image_layout, parent, false);
                ImagesViewHolder imagesViewHolder = new ImagesViewHolder(imagesLayout);
                viewHolder = imagesViewHolder;
                break;
            case TYPE_OPEN_TEXT:
                // Placeholder: reuses the image result layout
                View dummyLayout = layoutInflater.inflate(R.layout.result_image_layout, parent, false);
                ImagesViewHolder dummyViewHolder = new ImagesViewHolder(dummyLayout);
                viewHolder = dummyViewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type-specific branch fills these three views, and the shared code after the switch
        // finishes any that are non-null. A branch that leaves one null skips that step.
        TextView answer = null;
        TextView question = null;
        CircleImageView userImage = null;
        PulseResult result = results.get(position);
        // Index into the result's answers, in the order they have after any in-place sort below.
        int checkedAnswer = result.getCheckedAnswer();
        switch (holder.getItemViewType()) {
            case TYPE_OPEN_TEXT:
                if (holder instanceof ImagesViewHolder) {
                    Log.d("RESULTS", "Dummy OpenText placeholder");
                }
                break;
            case TYPE_RANKING:
                if (holder instanceof BarChartViewHolder) {
                    BarChartViewHolder barChartViewHolder = (BarChartViewHolder) holder;
                    question = barChartViewHolder.question;
                    userImage = barChartViewHolder.userImage;
                    answer = barChartViewHolder.answer;
                    // Highest score first
                    Comparator<ResultAnswer> c = new Comparator<ResultAnswer>() {
                        @Override
                        public int compare(ResultAnswer lhs, ResultAnswer rhs) {
                            if (lhs.getScore() < rhs.getScore())
                                return 1;
                            else if (lhs.getScore() == rhs.getScore())
                                return 0;
                            else
                                return -1;
                        }
                    };
                    // The sort runs on the result's own list, so checkedAnswer and the rank shown
                    // by formatRankingText (index + 1) both follow score order. For example,
                    // scores 3, 9, 5 become 9, 5, 3, and index 0 is reported as ranked 1.
                    // Collections.sort is stable, so equal scores keep their earlier order.
                    Collections.sort(result.getAnswers(), c);
                    barChartViewHolder.barChartView.initWithAnswers(result.getAnswers(), checkedAnswer, holder.getItemViewType() == TYPE_RANKING);
                }
                break;
            case TYPE_MULTIPLE:
                if (holder instanceof BarChartViewHolder) {
                    BarChartViewHolder barChartViewHolder = (BarChartViewHolder) holder;
                    question = barChartViewHolder.question;
                    userImage = barChartViewHolder.userImage;
                    answer = barChartViewHolder.answer;
                    barChartViewHolder.barChartView.initWithAnswers(result.getAnswers(), checkedAnswer, holder.getItemViewType() == TYPE_RANKING);
                }
                break;
            case TYPE_EXCLUSIVE:
            case TYPE_YES_NO:
                if (holder instanceof PieChartViewHolder) {
                    PieChartViewHolder pieChartViewHolder = (PieChartViewHolder) holder;
                    question = pieChartViewHolder.question;
                    userImage = pieChartViewHolder.userImage;
                    answer = pieChartViewHolder.answer;
                    // The pie chart is initialised only when there is at least one answer.
                    if (result.getAnswers().size() > 0) {
                        pieChartViewHolder.pieChartView.initWithAnswers(result.getAnswers(), checkedAnswer);
                    }
                }
                break;
            case TYPE_SLIDER:
                if (holder instanceof SliderViewHolder) {
                    SliderViewHolder sliderViewHolder = (SliderViewHolder) holder;
                    question = sliderViewHolder.question;
                    userImage = sliderViewHolder.userImage;
                    // The whole slider text is built here and the shared answer variable stays
                    // null, so formatAnswerText never touches slider cards. The first line is the
                    // user's first response value, if any. The second is the average rounded with
                    // Math.round (6.5 becomes 7), or 0 when there are no answers.
                    StringBuilder builder = new StringBuilder();
                    List<ResultUserResponse> responses = result.getUserResponses();
                    if (!responses.isEmpty()) {
                        builder.append(mContext.getString(R.string.you_answered, responses.get(0).getValue())).append("\n");
                    }
                    List<ResultAnswer> answers = result.getAnswers();
                    builder.append(mContext.getString(R.string.collectively_the_answer_is, (answers.isEmpty()) ? 0 : (int) Math.round(answers.get(0).getAverage())));
                    sliderViewHolder.answer.setText(builder);
                }
                break;
            case TYPE_IMAGE:
                if (holder instanceof ImagesViewHolder) {
                    final ImagesViewHolder imagesViewHolder = (ImagesViewHolder) holder;
                    // userImage stays null for image cards, so no avatar is set on them.
                    answer = imagesViewHolder.answer;
                    question = imagesViewHolder.question;
                    // The grid is reused along with the holder, so the old circles are removed
                    // before the new ones are added.
                    imagesViewHolder.gridLayout.removeAllViewsInLayout();
                    List<ResultAnswer> answers = result.getAnswers();
                    // Comparing rhs to lhs sorts by percent in descending order, so the largest
                    // share comes first and gets the largest circle.
                    Collections.sort(answers,
                            new Comparator<ResultAnswer>() {
                                @Override
                                public int compare(ResultAnswer lhs, ResultAnswer rhs) {
                                    Double doubleLHS = rhs.getPercent();
                                    Double doubleRHS = lhs.getPercent();
                                    return doubleLHS.compareTo(doubleRHS);
                                }
                            });
                    for (int i = 0; i < answers.size(); i++) {
                        final ResultAnswer item = answers.get(i);
                        final View child = mInflater.inflate(R.layout.result_image_item, imagesViewHolder.gridLayout,
                                false);
                        LinearLayout.LayoutParams frameParams =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(frameParams);
                        params.setGravity(Gravity.CENTER);
                        TextView percentage = (TextView)
                                child.findViewById(R.id.image_percentage);
                        CircleImageView image = (CircleImageView)
                                child.findViewById(R.id.image);
                        double percent = item.getPercent();
                        // Whole-number percentage using US formatting; for example, 42.6 becomes
                        // "43%".
                        percentage.setText(
                                String.format(Locale.US, "%.0f%%", percent));
                        // Only the selected circle shows its percentage, and every other circle
                        // keeps its percentage invisible.
                        if (i == result.getCheckedAnswer())
                            imagesViewHolder.setSelectedView(child);
                        else
                            percentage.setVisibility(View.INVISIBLE);
                        final int finalPosition = i;
                        child.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the circle that is already selected does
                                        // nothing. Otherwise the highlight moves, the new index is
                                        // stored on the result and the answer text is rewritten.
                                        if (result.getCheckedAnswer() != finalPosition) {
                                            imagesViewHolder.unsetSelectedView();
                                            imagesViewHolder.setSelectedView(v);
                                            result.setCheckedAnswer(finalPosition);
                                            formatAnswerText(finalPosition, result, imagesViewHolder.answer);
                                        }
                                    }
                                });
                        // The diameter shrinks with the position in the sorted order; see
                        // calculateCircleSize.
                        int diameter = calculateCircleSize(i);
                        image.getLayoutParams().height = diameter;
                        image.getLayoutParams().width = diameter;
                        String imagePath = item.getImage();
                        // An answer without an image path is inflated but never added to the grid,
                        // so it cannot be seen or tapped, yet it still uses up its index i.
                        if (!TextUtils.isEmpty(imagePath)) {
                            ImageUtils.loadImage(mContext, imagePath, image, true);
                            imagesViewHolder.gridLayout.addView(child, params);
                        }
                    }
                }
                break;
        }

        if (question != null)
            question.setText(result.getText());
        if (userImage != null)
            setAvatar(userImage);
        // Ranking cards report a rank, and every other type that has an answer view reports a
        // percentage.
        if (answer != null) {
            if (holder.getItemViewType() == TYPE_RANKING)
                formatRankingText(checkedAnswer, result, answer);
            else
                formatAnswerText(checkedAnswer,result, answer);
        }

        if (holder instanceof ShareManager) {
            if (isInShareMode) {
                // A card shows its share view only if a Uri is stored at its position.
                boolean showShareView = itemsToShare != null && itemsToShare[position] != null;
                ((ShareManager) holder).showShareView(showShareView);
            } else {
                ((ShareManager) holder).hideShareView();
            }
        }
    }

    private void formatRankingText(int checkedAnswer, PulseResult result, TextView
            answer) {
        // Does nothing for an empty answer list. Otherwise it names the answer at checkedAnswer
        // and reports its rank as checkedAnswer + 1.
        if (!result.getAnswers().isEmpty()) {
            ResultAnswer item = result.getAnswers().get(checkedAnswer);
            answer.setText(
                    mContext.getString(
                            R.string.was_ranked, item.getAnswer(), checkedAnswer + 1));
        }
    }

    private void formatAnswerText(
            int checkedAnswer,
            PulseResult result,
            TextView answer) {
        // Leaves the text unchanged when there are no answers.
        if (result.getAnswers().isEmpty()) {
            return;
        }
        List<ResultUserResponse> responses = result.getUserResponses();
        ResultAnswer item = result.getAnswers().get(checkedAnswer);
        // The first response whose id matches the checked answer wins. The "you and" string then
        // uses the response's own text when it is non-empty, otherwise the answer's text. With no
        // match, the plain "answered" string is used.
        for (ResultUserResponse response : responses) {
            if (response.getId().equals(item.getId())) {
                if (!TextUtils.isEmpty(response.getText())) {
                    answer.setText(
                            mContext.getString(
                                    R.string.you_and_answered,
                                    item.getPercent(), response.getText()));
                } else {
                    answer.setText(
                            mContext.getString(
                                    R.string.you_and_answered,
                                    item.getPercent(), item.getText()));
                }
                return;
            }
        }
        answer.setText(
                mContext.getString(
                        R.string.answered, item.getPercent(), item.getText()));
    }

    private int calculateCircleSize(int position) {
        // The size shrinks linearly with the index and is clamped to minDiameter..maxDiameter.
        // With a maximum of 90 and a minimum of 30, index 3 gives 90 × (1 − 3/9) = 60, while index
        // 8 gives 10, which is raised to 30.
        int size = (int) (maxDiameter * (1.0d - (position / 9d)));
        if (size > maxDiameter)
            size = maxDiameter;
        else if (size < minDiameter)
            size = minDiameter;
        return size;
    }

    private void setAvatar(ImageView imageToFill) {
        // With no user, nothing is loaded and only an error is logged. With an avatar URL, an
        // image sized to the profile dimension is requested, falling back to the border colour.
        // Without an avatar URL, the default profile drawable is shown.
        if (user != null) {
            Avatar avatar = user.getAvatar();
            if (avatar != null && !TextUtils.isEmpty(avatar.getUrl())) {
                Context context = imageToFill.getContext();
                int size =
                        context.getResources().getDimensionPixelSize(R.dimen.user_profile_image_size);
                String url = avatar.getUrl(size);
                ImageUtils.loadImage(context, url, imageToFill, new ColorDrawable(errorColor));
            } else {
                imageToFill.setImageResource(R.drawable.profile_photo);
            }
        } else {
            Utils.loge(TAG, "User is null");
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void setShareMode(boolean state) {
        this.isInShareMode = state;
        // Entering share mode starts with an empty selection and leaving it drops the array.
        // notifyDataSetChanged then rebinds every card so share views appear or disappear.
        this.itemsToShare = state ? new Uri[results.size()] : null;
        notifyDataSetChanged();
    }

    public ArrayList<Uri> getSharedItems() {
        // Only the filled slots, in result order.
        ArrayList<Uri> items = new ArrayList<>(Arrays.asList(itemsToShare));
        // Removing a singleton null strips every empty slot.
        items.removeAll(Collections.singleton(null));
        return items;
    }

    public boolean isThereSomethingToShare() {
        for (Uri bitmap : itemsToShare) {
            if (bitmap != null)
                return true;
        }
        return false;
    }

    public boolean setSharedItem(ShareEvent event) {
        // Works as a toggle. A non-null image for an empty slot is stored; any other event (no
        // image, or a slot already filled) clears the slot, so a second event for the same
        // position deselects it. The return value says whether anything is still picked.
        if (event.getImage() != null && itemsToShare[event.getPosition()] == null) {
            itemsToShare[event.getPosition()] = event.getImage();
            Utils.logd(TAG, event.toString() + " added");
        } else {
            itemsToShare[event.getPosition()] = null;
            Utils.logd(TAG, event.toString() + " removed");
        }
        return isThereSomethingToShare();
    }
}
