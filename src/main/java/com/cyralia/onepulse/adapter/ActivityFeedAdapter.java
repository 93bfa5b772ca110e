/*
 * Feeds a RecyclerView with a list of ActivityModel entries, reserving adapter position 0 for one
 * extra row and mapping every later position p to items index p - 1. getItemViewType turns each
 * entry's meta type string into a view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder hands the entry to any holder that implements BindingManager. Sticky date
 * headers come from getHeaderId, which computes a relative-day label and stores it in headerText,
 * the field onBindHeaderViewHolder then displays. addItems appends entries under a lock between
 * the base class's awaitIfNeeded and countDown calls, and blur uses the shared RenderScript to
 * soften pulse images.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.events.OpenPulseActivityEvent;
import com.cyralia.onepulse.events.SendFeedbackEvent;
import com.cyralia.onepulse.model.ActivityModel;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds on SyncUpdatingAdapter, whose awaitIfNeeded, countDown and generateEmptyView are called
 * below, and supplies sticky header ids and header holders.
 */
public class ActivityFeedAdapter extends SyncUpdatingAdapter implements StickyRecyclerHeadersAdapter {

    /**
     * The blur allocations are created for script use, since they are only read and written by
     * RenderScript and the result is taken out with copyTo.
     */
    public final static int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;

    /**
     * View type codes returned by getItemViewType and matched by number in onCreateViewHolder; 0
     * is the fixed first row and -1 means an entry with no matching layout.
     */
    private static final int VIEW_TYPE_HISTORICAL_PULSES = 1;
    private static final int VIEW_TYPE_FRIEND_INVITE_MESSAGE = 2;
    private static final int VIEW_TYPE_FRIEND_INVITE_ACCEPTED_MESSAGE = 3;
    private static final int VIEW_TYPE_JOIN_COMMUNITY = 4;
    private static final int VIEW_TYPE_GENERIC_MESSAGE = 5;
    private static final int VIEW_TYPE_ACHIEVEMENT_MESSAGE = 6;
    private static final int VIEW_TYPE_CASH_WITHDRAWAL_MESSAGE = 7;
    private static final int VIEW_TYPE_FRIEND_INVITE_RECEIVED = 8;
    private static final int VIEW_TYPE_QUEUE_STATUS_MESSAGE = 9;

    /**
     * Holds the caller's list itself: addItems appends to this same list, so it must be mutable,
     * and a null list makes getItemCount report only the extra row.
     */
    private List<ActivityModel> items;
    private RecyclerView recyclerView;
    private RenderScript renderScript;

    /**
     * Read once from the current user in the constructor, or empty when there is none;
     * AchievementMessageItem shows it beside rewards.
     */
    private String currencyString;
    private String messageString;

    /**
     * Last label computed by getHeaderId; onBindHeaderViewHolder shows whatever value it holds at
     * that moment.
     */
    private String headerText = "";

    /**
     * Rows shown before the data, here just position 0; getItemCount adds it and getDataPosition
     * subtracts one for it.
     */
    private int extraItemsCount = 1;

    /**
     * Screen mode from the caller; only the value "messages" changes anything, making position 0 a
     * message input row instead of the empty placeholder.
     */
    private String type;

    /**
     * awaitIfNeeded runs before any field is set. When the caller passes no RenderScript one is
     * created here, and it lives as long as the adapter because blur uses it for every image.
     */
    public ActivityFeedAdapter(Context context, List<ActivityModel> items, RecyclerView recyclerView, RenderScript renderScript, String fromCallController) {
        type = fromCallController;
        awaitIfNeeded();
        this.items = items;
        this.recyclerView = recyclerView;
        this.renderScript = renderScript;

        if (this.renderScript == null){
            this.renderScript = RenderScript.create(context);
        }

        // Casts the application context to OnePulseApp, so the adapter needs that application
        // class to be running.
        User user = ((OnePulseApp) context.getApplicationContext()).getCurrentUser();
        currencyString = user != null ? user.getCurrencyString() : "";
        messageString = "";

    }

    /**
     * Holder for position 0 outside "messages" mode; it binds no fields and does not implement
     * BindingManager, so onBindViewHolder never touches it.
     */
    public static class EmptyPlaceholderItemHolder extends RecyclerView.ViewHolder {

        public EmptyPlaceholderItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Non-static so it can call the adapter's blur; shows a past pulse with its header avatar and
     * a blurred body image behind its question and result.
     */
    public class HistoricalActivityItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.pulseTitle)
        TextView pulseTitle;
        @BindView(R.id.questionText)
        TextView questionText;
        @BindView(R.id.resultText)
        TextView resultText;
        @BindView(R.id.resultsBtn)
        View resultsBtn;
        @BindView(R.id.pulseHeader)
        View pulseHeader;

        /**
         * Entry last passed to bindContent; the image callbacks compare against it and showResult
         * posts it.
         */
        private ActivityModel model;

        @BindColor(R.color.purple)
        int purple;
        @BindDrawable(R.drawable.pulse_background_shape_drawable_purple)
        Drawable purpleDawable;

        public HistoricalActivityItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // On older platforms this turns off the padding CardView adds to keep content clear of
            // rounded corners; the cast requires the item root to be a CardView.
            if (Utils.isPreLollipop()) {
                ((CardView) itemView).setPreventCornerOverlap(false);
            }
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            //loading avatar
            String avtarUrl = model.getHeader().getImage();
            // An empty or null avatar URL falls back to the stock profile photo with a 2 dp purple
            // ring; the casts require the avatar view to be a CircleImageView.
            if (!TextUtils.isEmpty(avtarUrl)) {
                ImageUtils.loadImage(avatar.getContext(), avtarUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }

            pulseTitle.setText(model.getHeader().getText());
            // Without a body the image falls back and the question and result are cleared.
            if (model.getBody() == null) {
                setErrorOrEmptyImgBehav();
                questionText.setText("");
                resultText.setText("");
                return;
            }


            // Captured so the asynchronous callbacks can tell whether this holder has since been
            // rebound to another entry; if so they return without touching views that now belong
            // to a different row.
            final ActivityModel boundModel = model;
            if (!TextUtils.isEmpty(model.getBody().getImage())) {
                ImageUtils.loadToBitmap(image.getContext(), model.getBody().getImage(), new ImageUtils.LoadingBitmapListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (HistoricalActivityItemHolder.this.model != boundModel) {
                            return;
                        }
                        if (bitmap == null || image == null) {
                            setErrorOrEmptyImgBehav();
                        } else {
                            // A successful load is drawn at half opacity after a radius 20 blur on
                            // the adapter's RenderScript, with a white header strip over it.
                            image.setAlpha(0.5f);
                            Bitmap blurredBitmap = blur(bitmap, 20f);
                            image.setImageBitmap(blurredBitmap);
                            pulseHeader.setBackgroundColor(ContextCompat.getColor(pulseHeader.getContext(), R.color.white));
                        }
                    }

                    @Override
                    public void onFail() {
                        if (HistoricalActivityItemHolder.this.model != boundModel) {
                            return;
                        }
                        setErrorOrEmptyImgBehav();
                    }
                });
            } else {
                setErrorOrEmptyImgBehav();
            }
            questionText.setText(model.getBody().getQuestionText());

            String resultTxt = "";
            // Only exclusive, multiple and image questions get a result line; each formats the
            // rounded fact as a percentage with the answer text, so a fact of 42.6 becomes "43%".
            // Drag-and-drop, slider and unknown types leave it empty.
            if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.EXCLUSIVE.toString())) {
                resultTxt = resultText.getResources().getString(R.string.exclusive_choice_snippet);
                String snippet = String.valueOf(Math.round(model.getBody().getQuestionFact())) + "%";
                resultTxt = String.format(resultTxt, snippet, model.getBody().getAnswerText());
            } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {
                resultTxt = resultText.getResources().getString(R.string.multiple_choice_snippet);
                String snippet = String.valueOf(Math.round(model.getBody().getQuestionFact())) + "%";
                resultTxt = String.format(resultTxt, snippet, model.getBody().getAnswerText());
            } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
                // no result snippet for drag-and-drop or slider questions
            } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.SLIDER.toString())) {
            } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.IMAGE.toString())) {
                resultTxt = resultText.getResources().getString(R.string.image_choice_snippet);
                String snippet = String.valueOf(Math.round(model.getBody().getQuestionFact())) + "%";
                resultTxt = String.format(resultTxt, snippet, model.getBody().getAnswerText());
            }
            resultText.setText(resultTxt);
        }

        /**
         * Shared fallback for a missing body, an empty image URL and a failed or empty load: full
         * opacity, a purple fill (a drawable before Lollipop, a plain color after) and a
         * transparent header strip, undoing what a successful load sets.
         */
        private void setErrorOrEmptyImgBehav() {
            if (image != null) {
                image.setAlpha(1f);
                Drawable errorDraw = Utils.isPreLollipop() ? purpleDawable : new ColorDrawable(purple);
                image.setImageDrawable(errorDraw);
                pulseHeader.setBackgroundColor(ContextCompat.getColor(pulseHeader.getContext(), android.R.color.transparent));
            }
        }

        /**
         * Posts the bound entry, so the listener receives whatever model the holder last showed.
         */
        @OnClick(R.id.resultsBtn)
        public void showResult(View v) {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
    }

    /**
     * Sticky header row; its text comes from headerText through onBindHeaderViewHolder.
     */
    public static class DateItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.dateText)
        TextView dateText;

        public DateItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindContent(String date) {
            dateText.setText(date);
        }

    }

    /**
     * Static, like the other friend holders, since it needs nothing from the adapter instance.
     */
    public static class FriendInviteMessageItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.friendName)
        TextView friendName;

        private ActivityModel model;
        @BindColor(R.color.purple)
        int purple;

        public FriendInviteMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            //loading avatar
            String avtarUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(avtarUrl)) {
                ImageUtils.loadImage(avatar.getContext(), avtarUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }
            friendName.setText(model.getHeader().getText());
        }

        /**
         * Tapping the card posts an OpenPulseActivityEvent carrying this invite's model.
         */
        @OnClick(R.id.cardView)
        public void open() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
    }

    public static class FriendInviteMessageReceivedItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.friendName)
        TextView friendName;
        @BindView(R.id.confirmBtn)
        View confirm;

        @BindColor(R.color.purple)
        int purple;

        private ActivityModel model;


        public FriendInviteMessageReceivedItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            //loading avatar
            String avtarUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(avtarUrl)) {
                ImageUtils.loadImage(avatar.getContext(), avtarUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }
            friendName.setText(model.getHeader().getText());
        }

        /**
         * The confirm button opens the entry through the same event rather than acting on it here.
         */
        @OnClick(R.id.confirmBtn)
        public void confirm() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
    }

    /**
     * Shows an accepted invite with the same avatar fallback as the other friend holders.
     */
    public static class FriendAcceptedMessageItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.friendName)
        TextView friendName;
        @BindColor(R.color.purple)
        int purple;

        private ActivityModel model;

        public FriendAcceptedMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            String imageUrl = model.getHeader().getImage();

            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtils.loadImage(avatar.getContext(), imageUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }
            friendName.setText(model.getHeader().getText());
        }

        @OnClick(R.id.cardView)
        public void open() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
    }

    /**
     * Inner rather than static because bindContent reads the adapter's currencyString.
     */
    public class AchievementMessageItem extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.reward)
        TextView reward;
        @BindView(R.id.currency)
        TextView currency;
        @BindView(R.id.levelDetails)
        TextView levelDetails;
        @BindString(R.string.award_details_text)
        String award_details_text;

        private ActivityModel model;

        public AchievementMessageItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            // Example: reward 50 and currencyString "pts" put "50" in reward and a details line
            // formatted from the level and "50 pts".
            reward.setText(String.valueOf(model.getHeader().getReward()));
            currency.setText(currencyString);

            levelDetails.setText(String.format(award_details_text,
                    model.getHeader().getLevel(), (model.getHeader().getReward() + " " + currencyString)));
        }

    }

    public static class CashWithdrawItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.fundsDetails)
        TextView fundsDetails;
        @BindView(R.id.currencyBadgeView)
        RewardBadgeView currencyBadgeView;

        private ActivityModel model;

        public CashWithdrawItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            // The badge shows the localised currency symbol while the details line prefixes the
            // plain symbol to the header text, so "£" and "10.00" give "£10.00".
            currencyBadgeView.setRewardBadgeText(Utils.getCurrencySymbolLocalised(currencyBadgeView.getContext()));
            fundsDetails.setText(String.format("%s%s", Utils.getCurrencySymbol(currencyBadgeView.getContext()), model.getHeader().getText()));
        }
    }

    public static class JoinCommunityMessageItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.logo)
        ImageView logo;
        @BindView(R.id.groupName)
        TextView groupName;

        private ActivityModel model;

        public JoinCommunityMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            //loading logo
            String imageUrl = model.getHeader().getImage();
            // With no URL the logo view is left as it is.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtils.loadImage(logo.getContext(), imageUrl, logo);
            }

            groupName.setText(model.getHeader().getText());
        }


    }

    public static class GenericMessageItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel> {
        @BindView(R.id.headerTitle)
        TextView headerTitle;
        @BindView(R.id.headerDetails)
        TextView headerDetails;
        @BindView(R.id.logo)
        ImageView logo;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.question)
        TextView question;
        @BindView(R.id.answerInput)
        EditText answerInput;

        @BindColor(R.color.purple)
        int purple;
        @BindDrawable(R.drawable.logosign)
        Drawable appLogo;

        private ActivityModel model;

        public GenericMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            headerTitle.setText(model.getHeader().getHeader());
            headerDetails.setText(model.getHeader().getText());

            String imageUrl = model.getHeader().getImage();
            // An empty URL shows the app logo drawable instead.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtils.loadImage(logo.getContext(), imageUrl, logo);
            } else {
                logo.setImageDrawable(appLogo);
            }

            String titleStr = model.getBody().getHeader();

            // The literal text "null" is treated like an empty title and hides the view, so a body
            // header of "null" never appears.
            if (TextUtils.isEmpty(titleStr) || titleStr.equals("null")) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            }

            question.setText(model.getBody().getText());
        }


    }

    /**
     * Fixed row at position 0 in "messages" mode; it binds nothing per item, so all its setup runs
     * once in the constructor.
     */
    public static class MessageItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.userImage)
        CircleImageView userImage;
        @BindView(R.id.messageInput)
        EditText messageInput;
        @BindColor(R.color.purple)
        int purple;
        @BindView(R.id.txtViewFAQs)
        TextView txtViewFAQs;

        public MessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Reads the current user once when the row is created, so a later avatar change shows
            // only after the row is recreated.
            User user = ((OnePulseApp) itemView.getContext().getApplicationContext()).getCurrentUser();

            // A missing user, a missing avatar and an empty avatar URL all end in the stock photo
            // with a 2 dp purple ring.
            Avatar avatar = user != null ? user.getAvatar() : null;
            if (avatar != null) {
                String imageUrl = avatar.getUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageUtils.loadImage(userImage.getContext(), imageUrl, userImage);
                } else {
                    userImage.setImageResource(R.drawable.profile_photo);
                    userImage.setBorderColor(purple);
                    userImage.setBorderWidth((int) Utils.dp2px(userImage.getResources(), 2));
                }
            } else {
                userImage.setImageResource(R.drawable.profile_photo);
                userImage.setBorderColor(purple);
                userImage.setBorderWidth((int) Utils.dp2px(userImage.getResources(), 2));
            }

            messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
            if (messageInput != null) {
                // Replaces any filters set in the layout with one length filter, so input stops at
                // 100 characters.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(100);
                messageInput.setFilters(filterArray);
            }

            // Picks the FAQ page by the stored region's base URL: one containing "uk" or "dz" gets
            // its own page, and any other or missing region keeps the default. The page opens
            // through ACTION_VIEW and an OnLinkClickedEvent is posted afterwards.
            txtViewFAQs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://cms.example/index.php?p=faq_mobile_us";
                    Region region = PreferencesHelper.restoreRegion();
                    
                    if (region != null && region.getBaseUrl() != null) {
                        if(region.getBaseUrl().contains("uk")){
                            url = "https://cms.example/index.php?p=mobile-faq";
                        }else if(region.getBaseUrl().contains("dz")){
                            url = "https://cms.example/index.php?p=faqs-dz";
                        }
                    }
                    
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    v.getContext().startActivity(intent);
                    EventBus.getDefault().post(new OnLinkClickedEvent());
                }
            });

            KeyboardHelper.addKeyboardShowListener(itemView, new KeyboardHelper.OnKeyboardShowListener() {
                @Override
                public void onKeyboardShow(boolean visible) {
                    // Hiding the keyboard also drops focus from the input; every show or hide is
                    // posted as SendFeedbackEvent with the visibility flag.
                    if (!visible) {
                        messageInput.clearFocus();
                    }
                    EventBus.getDefault().post(new SendFeedbackEvent(visible));
                }
            });
        }

    }

    /**
     * Shows a queue status entry and opens it through the same event when its card is tapped.
     */
    public static class QueueStatusItemHolder extends RecyclerView.ViewHolder
            implements BindingManager<ActivityModel>{

        private ActivityModel model;

        @BindView(R.id.queueNumber) TextView queueNumber;
        @BindView(R.id.text) TextView text;

        public QueueStatusItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            text.setText(model.getHeader().getText());
            queueNumber.setText(model.getHeader().getQueuePosition());
        }

        @OnClick(R.id.cardView)
        public void open() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
    }

    /**
     * Maps view types to layouts; type 0 depends on the mode in type, and any other code,
     * including -1 for unknown entries, falls through to the base class's generateEmptyView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        switch (viewType) {
            case 0:
                if ("messages".equals(type))
                    return new MessageItemHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_activity_message, parent, false));
                return new ActivityFeedAdapter.EmptyPlaceholderItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_empty_placeholder, parent, false));
            case 1:
                return new HistoricalActivityItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_historical_pulse, parent, false));
            case 2:
                return new FriendInviteMessageItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_friend_invite_message, parent, false));
            case 3:
                return new FriendAcceptedMessageItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_friend_accepted_message, parent, false));
            case 4:
                return new JoinCommunityMessageItemHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_join_community,
                                parent, false));
            case 5:
                return new GenericMessageItemHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_activity_community_message,
                        parent, false));
            case 6:
                return new AchievementMessageItem(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_activity_achievement_message,
                        parent, false));
            case 7:
                return new CashWithdrawItemHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_cash_withdrawal_message,
                                parent, false));
            case 8:
                return new FriendInviteMessageReceivedItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_friend_invite_received, parent, false));
            case 9:
                return new QueueStatusItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_queue_status_message, parent, false));
        }

        return generateEmptyView(parent.getContext(), -1, 0);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Only BindingManager holders are bound, which leaves the first-row holders and base class
        // empty views untouched. An index outside items is logged and leaves model null, and that
        // null is what bindContent receives.
        if (holder instanceof BindingManager) {
            ActivityModel model = null;
            try {
                model = items.get(getDataPosition(position));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            ((BindingManager<ActivityModel>) holder).bindContent(model);
        }
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * The header id is derived from the header text of the position, so it depends on the position
     * alone. The computed text is also stored as the last header text. Position 0 has no header.
     */
    @Override
    public long getHeaderId(int position) {
        // Position 0 is the extra row and gets no header.
        if (position == 0) {
            return RecyclerView.NO_ID;
        }
        try {
            String newHeaderText = getHeaderText(items.get(getDataPosition(position)));

            // The label is kept in headerText, which onBindHeaderViewHolder reads, so the header
            // shown is the one computed by the latest call, whatever position that was for.
            setHeaderText(newHeaderText);
            // Masking with 0xffffffffL turns the int hash into a non-negative long, so it never
            // equals NO_ID (-1); a hash of -1 becomes 4294967295. Equal labels give equal ids,
            // which is what groups rows under one date header.
            return newHeaderText.hashCode() & 0xffffffffL;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Relative label with day granularity measured against now, such as "Yesterday"; an
     * unparseable time counts as the epoch.
     */
    private String getHeaderText(ActivityModel activityModel) {
        return DateUtils.getRelativeTimeSpanString(getDateInMillis(activityModel.getMeta().getTime()),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Expects a timestamp shaped like yyyy-MM-dd'T'HH:mm:ss followed by a numeric zone such as
     * +0000, as the Z pattern requires. A new formatter per call means none is shared between
     * threads. On a ParseException it logs and returns 0.
     */
    public static long getDateInMillis(String fullDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        long millis = 0L;
        try {
            millis = formatter.parse(fullDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ActivityFeedAdapter.DateItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_date, parent, false));
    }

    /**
     * Shows headerText as stored by the latest getHeaderId call; position is not consulted.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DateItemHolder) holder).bindContent(getHeaderText());
    }

    @Override
    public int getItemCount() {
        // A null items list is caught as NullPointerException and counts as zero entries, so the
        // extra row is still shown.
        try{ 
            return items.size() + extraItemsCount;
        }catch(NullPointerException e){
            return extraItemsCount;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always view type 0; with no entries every later position gets -1 and so
        // the base class empty view.
        if (position == 0) {
            return 0;
        }

        if (items.size() == 0) {
            return -1;
        }

        String type;
        try{
            if(getDataPosition(position) == -1)
                return -1;

            type = items.get(getDataPosition(position)).getMeta().getType();
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
            return -1;
        }

        // Several message types share the generic layout, and any unlisted type string maps to -1;
        // the strings must match the meta type values exactly.
        switch (type) {
            case "invite_sent_message":
                return VIEW_TYPE_FRIEND_INVITE_MESSAGE;
            case "award_earned_message":
                return VIEW_TYPE_ACHIEVEMENT_MESSAGE;
            case "invite_accepted_message":
                return VIEW_TYPE_FRIEND_INVITE_ACCEPTED_MESSAGE;
            case "community_joined_message":
                return VIEW_TYPE_JOIN_COMMUNITY;
            case "community_broadcast_message":
            case "generic_message":
            case "referral_reward_message":
                return VIEW_TYPE_GENERIC_MESSAGE;
            case "invite_received_message":
                return VIEW_TYPE_FRIEND_INVITE_RECEIVED;
            case "withdrawel_success_message":
                return VIEW_TYPE_CASH_WITHDRAWAL_MESSAGE;
            case "pulse_result_message":
                return VIEW_TYPE_HISTORICAL_PULSES;
            case "queue_status_message":
                return VIEW_TYPE_QUEUE_STATUS_MESSAGE;
            default:
                return -1;
        }
    }

    /**
     * Example: adapter position 3 reads items index 2, and position 0 gives -1.
     */
    private int getDataPosition(int adapterPosition) {
        return adapterPosition - 1;
    }

    /**
     * Synchronized so concurrent appends do not interleave. The insert starts at the old
     * getItemCount, which already counts the extra row: with 5 entries the count is 6, and adding
     * 3 notifies positions 6 to 8, exactly where they now sit. Null or empty input returns without
     * waiting or notifying.
     */
    public synchronized void addItems(List<ActivityModel> items) {
        Log.d("CountDownLatch", "addItems");
        if (items != null && !items.isEmpty())
            try {
                awaitIfNeeded();
                int loadedCount = getItemCount();
                // Appends to the list the adapter reads, so the indices of rows already shown stay
                // the same.
                this.items.addAll(items);
                notifyItemRangeInserted(loadedCount, items.size());
                // countDown follows a successful append only; an exception skips it and is logged
                // and passed to Utils.processRecyclerException with this method's signature as a
                // label.
                countDown();
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.processRecyclerException(recyclerView, this, "public void addItems(List<ActivityModel> items)");
            }
    }

    /**
     * Ids equal positions, so an item's id changes when rows are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns a new bitmap of the same size and config (ARGB_8888 when the source has none),
     * leaving the source unchanged; null input gives null. ScriptIntrinsicBlur accepts radii above
     * 0 up to 25, so larger values make setRadius throw.
     */
    public Bitmap blur(Bitmap sentBitmap, float radius) {

        if (sentBitmap == null) {
            return null;
        }

        final Bitmap bitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888);
        final Allocation input = Allocation.createFromBitmap(renderScript, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                USAGE_ALLOCATION);
        final Allocation output = Allocation.createTyped(renderScript, input.getType(), Allocation.MipmapControl.MIPMAP_NONE,
                USAGE_ALLOCATION);
        // U8_4 matches four 8-bit channels per pixel, as in ARGB_8888 bitmaps.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bitmap);

        // The script and both allocations hold native memory and are destroyed once the copy is
        // done, since the result already lives in the Java bitmap.
        script.destroy();
        output.destroy();
        input.destroy();

        return bitmap;
    }}
