/*
 * Drives the pulse feed list. Adapter row 0 is always a spacer, and row 1 is an unlock-code entry
 * while two leading rows are shown. Every later row maps to a PulseFeedItem, drawn either as a
 * text-only system pulse or as an image card. extraItemsCount is the shared offset between adapter
 * positions and list indexes, so getItemViewType, onBindViewHolder and the insert methods all add
 * or subtract it. Each list-changing method is synchronized, calls awaitIfNeeded before the change
 * and countDown after a successful notify, and passes failures to Utils.processRecyclerException.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.listeners.PulseClickListener;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.ShadowedImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class PulsesFeedAdapter extends SyncUpdatingAdapter {

    private static final String TAG = PulsesFeedAdapter.class.getSimpleName();

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder switches on the same values to
     * pick a layout.
     */
    private static final int VIEW_TYPE_SPACE = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_UNLOCK_CODE = 2;
    private static final int VIEW_TYPE_SYSTEM_PULSE = 3;

    /**
     * Number of leading non-feed rows: 1 for the spacer alone, 2 when the unlock row follows it.
     * Adapter position p shows items.get(p - extraItemsCount).
     */
    private int extraItemsCount = 1;

    /**
     * After construction this is the caller's own list object, so getAllItems and outside changes
     * see the same list; removeItem edits it without notifying.
     */
    private List<PulseFeedItem> items;
    private PulseClickListener mPulseClickListener;

    private RecyclerView recyclerView;
    private int spaceItemDefaultHeight;

    /**
     * Set by showCodeInput and cleared by the next bind of the unlock row, so the slide-in runs
     * once per show.
     */
    private boolean isShowingUnlock;
    private Animation.AnimationListener codeAnimateListener;

    /**
     * showCodeInput and hideCodeInput act only while this is true; it also decides whether swipe
     * refresh is enabled.
     */
    private boolean isWithCodeReader;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created lazily by getMainHandler; cancelHandler clears its pending work.
     */
    private Handler mainHandler;

    public PulsesFeedAdapter(Context context, List<PulseFeedItem> items, PulseClickListener listener,
                             RecyclerView recyclerView) {
        this.items = new ArrayList<>();
        this.recyclerView = recyclerView;
        this.items = items;
        this.mPulseClickListener = listener;

        // Same space_big dimension the spacer binds; the 25dp override in SpaceHolder.init does
        // not change this value.
        this.spaceItemDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.space_big);
    }

    /**
     * The Looper is used only on the first call; later calls return the existing handler whatever
     * looper they pass.
     */
    public Handler getMainHandler(Looper mainLooper) {
        if (mainHandler == null) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }

    public void cancelHandler() {
        if (mainHandler == null) {
            return;
        }
        // A null token removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * position is a list index, not an adapter position: with one leading row, adapter row 3 is
     * index 2. No notify call is made here.
     */
    public PulseFeedItem removeItem(int position) {
        return items.remove(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any unknown view type, and any NullPointerException while inflating or binding a holder,
        // falls back to the superclass's generateEmptyView with -1 and 0.
        try {
            switch (viewType) {
                case VIEW_TYPE_SYSTEM_PULSE:
                    holder = new SystemPulseViewHolder(LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_pulse_feed_system, parent, false), mPulseClickListener);
                    break;
                case VIEW_TYPE_SPACE:
                    holder = new SpaceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space, parent, false));
                    break;
                case VIEW_TYPE_ITEM:
                    holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_pulse_feed, parent, false), mPulseClickListener);
                    break;
                case VIEW_TYPE_UNLOCK_CODE:
                    holder = new UnlockCodeViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_code_unlock, parent, false));
                    break;
                default:
                    holder = generateEmptyView(parent.getContext(), -1, 0);
                    break;
            }
        } catch (NullPointerException e) {
            holder = generateEmptyView(parent.getContext(), -1, 0);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Feed holders implement BindingManager and get the item at position minus the leading
        // rows; for example, position 3 with the unlock row shown binds items.get(1). The unlock
        // row is only animated, and only when showCodeInput flagged it.
        if (holder instanceof BindingManager) {
            ((BindingManager) holder).bindContent(items.get(position - extraItemsCount));
        } else if (holder.getItemViewType() == VIEW_TYPE_UNLOCK_CODE && isShowingUnlock) {
            // Cleared before animating, so rebinding the same row on a later notifyDataSetChanged
            // does not replay the slide-in.
            isShowingUnlock = false;
            ((UnlockCodeViewHolder) holder).animate(codeAnimateListener);
        }
    }

    public synchronized void addItems(List<PulseFeedItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        awaitIfNeeded();

        // beforeSize counts the leading rows too, so the new range starts right after the last
        // existing row. With 3 items and 1 leading row it is 4, and adding 2 items notifies
        // positions 4 and 5.
        final int beforeSize = getItemCount();
        items.addAll(newItems);
        try {
            notifyItemRangeInserted(beforeSize, newItems.size());
            countDown();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "addItems(List<PulseFeedItem> items)");
        }
    }

    synchronized public void addItemsToBegin(List<PulseFeedItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        awaitIfNeeded();
        // Prepended items take adapter positions starting at extraItemsCount, after the spacer and
        // any unlock row; every later row shifts down by newItems.size().
        items.addAll(0, newItems);
        try {
            notifyItemRangeInserted(extraItemsCount, newItems.size());
            countDown();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "addItems(List<PulseFeedItem> items)");
        }
    }

    public List<PulseFeedItem> getAllItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as having no feed items, leaving only the leading rows.
            return items.size() + extraItemsCount;
        } catch (NullPointerException e) {
            return extraItemsCount;
        }
    }

    public boolean isEmpty() {
        // True when only the spacer, and possibly the unlock row, remain.
        return getItemCount() == extraItemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the spacer in every mode; position 1 is the unlock row only while two
        // leading rows are shown.
        if (position == 0) {
            return VIEW_TYPE_SPACE;
        }
        if (position == 1 && extraItemsCount == 2) {
            return VIEW_TYPE_UNLOCK_CODE;
        }

        // Remaining rows follow their item: potential items use the text-only system layout, and
        // all others use the image card.
        return items.get(position - extraItemsCount).isPotential() ?
                VIEW_TYPE_SYSTEM_PULSE : VIEW_TYPE_ITEM;
    }

    public boolean isUnlockItemVisible() {
        return extraItemsCount == 2;
    }

    public boolean isWithCodeReader() {
        return isWithCodeReader;
    }

    public void setWithCodeReader(boolean withCodeReader) {
        this.isWithCodeReader = withCodeReader;
        // This call changes the row count without a notify; showCodeInput and hideCodeInput are
        // the paths that do notify.
        extraItemsCount = this.isWithCodeReader ? 2 : 1;
        setSwipeToRefreshEnabled(!isWithCodeReader);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so an item's id changes whenever rows are inserted
        // before it.
        return i;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Applies the current mode to the new layout at once; while the field is null,
        // setSwipeToRefreshEnabled does nothing.
        setSwipeToRefreshEnabled(!isWithCodeReader);
    }

    public int getSpaceItemHeight() {
        return spaceItemDefaultHeight;
    }

    public synchronized void hideCodeInput() {
        // Acts only in code-reader mode with the unlock row present, so repeated calls do nothing.
        // A full refresh is used because every feed row shifts up by one position.
        if (isWithCodeReader && extraItemsCount == 2) {
            awaitIfNeeded();
            extraItemsCount = 1;
            try {
                notifyDataSetChanged();
                countDown();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.processRecyclerException(recyclerView, this, "public void hideCodeInput()");
            }
            // Swipe refresh stays off after the unlock row is hidden.
            setSwipeToRefreshEnabled(false);
        }
    }

    public synchronized void showCodeInput() {
        // Mirror of hideCodeInput: it flags the animation for the next bind of row 1, grows the
        // leading rows to 2 and re-enables swipe refresh.
        if (isWithCodeReader && extraItemsCount == 1) {
            awaitIfNeeded();
            isShowingUnlock = true;
            extraItemsCount = 2;
            try {
                notifyDataSetChanged();
                countDown();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.processRecyclerException(recyclerView, this, "public void showCodeInput()");
            }
            setSwipeToRefreshEnabled(true);
        }
    }

    public void setSwipeToRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    public void setCodeAnimateListener(Animation.AnimationListener codeAnimateListener) {
        this.codeAnimateListener = codeAnimateListener;
    }

    /**
     * Requests a full refresh under the same awaitIfNeeded/countDown bracket as the other updates.
     */
    public synchronized void updateSpaceItem() {
        try {
            awaitIfNeeded();
            notifyDataSetChanged();
            countDown();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "public void updateSpaceItem()");
        }
    }

    // VIEW HOLDERS

    public static class SystemPulseViewHolder extends RecyclerView.ViewHolder implements BindingManager<PulseFeedItem> {

        /**
         * content is required; rewardBadge may be absent from the layout and is then null.
         */
        @BindView(R.id.textView) TextView content;
        @BindView(R.id.rewardBadge) RewardBadgeView rewardBadge;

        public PulseClickListener mClickListener;

        public SystemPulseViewHolder(View itemView, PulseClickListener listener) {
            super(itemView);
            mClickListener = listener;
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(final PulseFeedItem data) {
            // Titles carry HTML markup, which Html.fromHtml renders as styled text.
            content.setText(Html.fromHtml(data.getTitle()));
            // The badge is optional in the layout.
            if (rewardBadge != null) {
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without
                // rewards lay out the same.
                rewardBadge.setVisibility(data.isRewarded() ? View.VISIBLE : View.INVISIBLE);
                if (data.isRewarded()) {
                    rewardBadge.setRewardBadgeText(Utils.getCurrencySymbolLocalised(rewardBadge.getContext()));
                }
            }
            // A new listener is set on every bind, so a click reports the item bound now and not
            // one from before the row was recycled.
            itemView.setOnClickListener(new OnOneOffClickListener(1750) {
                @Override
                public void onOneClick(View view) {
                    if (mClickListener != null) {
                        mClickListener.onPulseClick(itemView, data, data.getTitle());
                    }
                }
            });
        }
    }

    public static class UnlockCodeViewHolder extends AnimateViewHolder {

        /**
         * content supplies the context used to reach ScanCodeListener and is the view that
         * animate() moves.
         */
        @BindView(R.id.content) ViewGroup content;
        /**
         * Distance in pixels that content slides down from in animate().
         */
        @BindDimen(R.dimen.unlock_item_height) int defaultHeight;
        @BindView(R.id.codeInput) EditText codeInput;

        public UnlockCodeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action submits, and only when the host context implements
                    // ScanCodeListener; the field is cleared after it is handed over. Returning
                    // false leaves the action unconsumed.
                    if (actionId == EditorInfo.IME_ACTION_DONE && content != null && content.getContext() instanceof ScanCodeListener) {
                        ((ScanCodeListener) content.getContext()).useInviteCode(codeInput);
                        codeInput.setText("");
                    }
                    return false;
                }
            });
        }

        @OnClick(R.id.scanCodeBtn)
        public void startScanReader() {
            // The host context gets the request only if it implements ScanCodeListener; otherwise
            // the tap is ignored.
            if (content != null && content.getContext() instanceof ScanCodeListener) {
                ((ScanCodeListener) content.getContext()).startScanningCode();
            }
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            // Slides up by 30% of the row height while fading out over 300 ms; for example, a 200
            // px row moves to -60 px.
            ViewCompat.animate(itemView)
                    .translationY(-itemView.getHeight() * 0.3f)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void preAnimateAddImpl() {
            // Places the row where animateAddImpl starts from, 30% of its height above and fully
            // transparent, so the add animation brings it back to rest.
            ViewCompat.setTranslationY(itemView, -itemView.getHeight() * 0.3f);
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(600)
                    .setListener(listener)
                    .start();
        }

        public void animate(Animation.AnimationListener listener) {
            // Slides content down from defaultHeight pixels above its place while fading it in,
            // both over 600 ms; AnimationSet(true) makes the two share one interpolator.
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -defaultHeight, 0.0f);
            translateAnimation.setDuration(600);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(600);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setAnimationListener(listener);
            content.startAnimation(animationSet);
        }
    }

    public static class SpaceHolder extends RecyclerView.ViewHolder {

        @BindDimen(R.dimen.space_big)
        int space_item_height;

        public SpaceHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            init();
        }

        public void init() {
            // Users whose experience points read exactly "0" get a 25dp spacer; everyone else, and
            // the no-user case, keeps space_big.
            User user = ((OnePulseApp) itemView.getContext().getApplicationContext()).getCurrentUser();
            if (user != null && user.getExpPoints().equals("0")) {
                space_item_height = (int) Utils.dp2px(itemView.getResources(), 25);
            }

            // The row was inflated against its parent, so it has layout params; the height is set
            // on them and a layout pass is requested.
            itemView.getLayoutParams().height = space_item_height;
            itemView.requestLayout();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements BindingManager<PulseFeedItem> {

        @BindDimen(R.dimen.pulse_item_empty_image_size)
        int pulse_item_empty_image_size;

        @BindDimen(R.dimen.pulse_item_image_size)
        int pulse_item_image_size;

        @BindDimen(R.dimen.pulse_item_image_corner_compensation)
        int pulse_item_image_corner_compensation;

        @BindColor(R.color.black)
        int black;

        @BindColor(R.color.white)
        int white;

        @BindView(R.id.cardView)
        CardView cardView;
        @BindView(R.id.pulseHeader)
        LinearLayout pulseHeader;
        @BindView(R.id.brandName)
        TextView brandName;
        @BindView(R.id.brandLogo)
        ResizableImageView brandLogo;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.shadow)
        @Nullable ImageView shadow;
        @BindView(R.id.imageContainer)
        @Nullable FrameLayout imageContainer;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.rewardBadge)
        RewardBadgeView rewardBadge;
        @BindView(R.id.container)
        ViewGroup mainContainer;
        @BindView(R.id.loadingContainer)
        ViewGroup loadingContainer;
        @BindView(R.id.progress1)
        View progress1;
        @BindView(R.id.progress2)
        View progress2;
        @BindView(R.id.progress3)
        View progress3;

        /**
         * transparentErrorDrawable is passed to every brand logo load; mainImageErrorDrawable
         * fills the main image when the item has none.
         */
        private Drawable transparentErrorDrawable;
        private Drawable mainImageErrorDrawable;

        public PulseClickListener mClickListener;

        public ViewHolder(View itemView, PulseClickListener listener) {
            super(itemView);
            mClickListener = listener;
            ButterKnife.bind(this, itemView);

            transparentErrorDrawable = new ColorDrawable(ContextCompat.getColor(brandLogo.getContext(), android.R.color.transparent));
            // When Utils.isPreLollipop reports true, the shape drawable is used; otherwise a flat
            // white color fills the image area.
            if (Utils.isPreLollipop()) {
                mainImageErrorDrawable = ContextCompat.getDrawable(image.getContext(), R.drawable.pulse_background_shape_drawable);
            } else {
                mainImageErrorDrawable = new ColorDrawable(ContextCompat.getColor(image.getContext(), R.color.white));
            }
        }

        @Override
        public void bindContent(final PulseFeedItem data) {
            // Loading dots show first. Every path below calls showContent, either once the main
            // image load ends or at once when there is no image.
            showLoading();
            final String brandLogoUrl = data.getBrandLogo();
            boolean isWithImage = !TextUtils.isEmpty(data.getImage());
            boolean isPotential = data.isPotential();
            // A dark title (black text at the top) is used when there is no photo behind it or the
            // item is potential.
            boolean isWithDarkTitle = isPotential || !isWithImage;
            // Image height follows screen width: a 1080 px wide screen gives (1080 - 20) * 0.66 +
            // 10 - 60 = 649.6, truncated to 649 px. Cards without an image use
            // pulse_item_empty_image_size.
            int mainImageViewHeight = isWithImage ?
                    (int) ((Resources.getSystem().getDisplayMetrics().widthPixels - 20) * 0.66 + 10.0 - 60.0) : pulse_item_empty_image_size;

            setMainImageViewHeight(mainImageViewHeight);
            setShadowVisibility(isWithImage);

            if (isWithImage) {
                // The brand logo loads only after the main image finishes, whether it succeeded or
                // failed, so both callbacks do the same work.
                ImageUtils.loadImageResized3To2Ratio(image.getContext(), data.getImage(), image, new ImageUtils.LoadingListener() {
                    @Override
                    public void onSuccess() {
                        showContent();
                        if (brandLogoUrl.isEmpty()) return;
                        ImageUtils.loadImage(image.getContext(), brandLogoUrl, brandLogo, transparentErrorDrawable);
                    }

                    @Override
                    public void onFail() {
                        showContent();
                        if (brandLogoUrl.isEmpty()) return;
                        ImageUtils.loadImage(image.getContext(), brandLogoUrl, brandLogo, transparentErrorDrawable);
                    }
                });

            } else {
                image.setImageDrawable(mainImageErrorDrawable);
                showContent();
                if (!brandLogoUrl.isEmpty()) {
                    ImageUtils.loadImage(image.getContext(), brandLogoUrl, brandLogo, transparentErrorDrawable);
                }
            }

            int marginTop = 0;
            // The header shows only when both the brand name and the logo are non-empty. In that
            // case the image container is pushed down by the corner compensation; otherwise its
            // top margin is 0.
            if (!(TextUtils.isEmpty(data.getBrandName()) || TextUtils.isEmpty(data.getBrandLogo()))) {
                marginTop = pulse_item_image_corner_compensation;
                pulseHeader.setVisibility(View.VISIBLE);
                brandName.setText(data.getBrandName());
                if (!TextUtils.isEmpty(brandLogoUrl)) {
                    brandLogo.setVisibility(View.VISIBLE);
                } else {
                    brandLogo.setVisibility(View.GONE);
                }
            } else {
                pulseHeader.setVisibility(View.GONE);
            }

            // The cast below requires the container's parent to give it FrameLayout.LayoutParams.
            if (imageContainer != null) {
                ((FrameLayout.LayoutParams) imageContainer.getLayoutParams()).topMargin = marginTop;
                imageContainer.invalidate();
                image.invalidate();
            }

            title.setText(Html.fromHtml(data.getTitle()));
            setTitleState(isWithDarkTitle);

            rewardBadge.setVisibility(data.isRewarded() ? View.VISIBLE : View.INVISIBLE);
            if (data.isRewarded()) {
                rewardBadge.setRewardBadgeText(Utils.getCurrencySymbolLocalised(rewardBadge.getContext()));
            }

            // Reattached on every bind so the click captures the currently bound item.
            cardView.setOnClickListener(new OnOneOffClickListener(1750) {
                @Override
                public void onOneClick(View view) {
                    if (mClickListener != null) {
                        mClickListener.onPulseClick(itemView, data, data.getTitle());
                    }
                }
            });
        }

        private void setTitleState(boolean isDark) {
            // Gravity is set on the title's FrameLayout params: dark titles sit at the top, light
            // ones at the bottom over the image.
            title.setTextColor(isDark ? black : white);
            ((FrameLayout.LayoutParams) title.getLayoutParams()).gravity = isDark ? Gravity.TOP : Gravity.BOTTOM;
        }

        private void setShadowVisibility(boolean isWithImage) {
            // A ShadowedImageView draws its own shadow; other layouts use the optional shadow
            // view, which is hidden but keeps its space when there is no image.
            if (image instanceof ShadowedImageView) {
                ((ShadowedImageView) image).setWithShadow(isWithImage);
            } else {
                if (shadow != null) {
                    shadow.setVisibility(isWithImage ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        private void setMainImageViewHeight(int height) {
            // A ShadowedImageView takes the height itself; otherwise the height goes on the
            // optional image container and a layout pass is requested.
            if (image instanceof ShadowedImageView) {
                ((ShadowedImageView) image).setViewHeight(height);
            } else {
                if (imageContainer != null) {
                    imageContainer.getLayoutParams().height = height;
                    imageContainer.requestLayout();
                }
            }
        }

        private void initAnimation(long startOffset, View target) {
            // Cancels any running pulse first, so rebinding does not stack animations. The alpha
            // swings from 1 to 0.5 over 250 ms and back, endlessly, after startOffset.
            cancelAnimation(target);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setStartOffset(startOffset);
            target.startAnimation(alphaAnimation);
        }

        private void showContent() {
            loadingContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            // Stops the endless pulses so the hidden dots no longer animate.
            cancelAnimation(progress1);
            cancelAnimation(progress2);
            cancelAnimation(progress3);
        }

        private void showLoading() {
            mainContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);

            // Offsets of 0, 200 and 400 ms make the three dots pulse one after another.
            initAnimation(0, progress1);
            initAnimation(200, progress2);
            initAnimation(400, progress3);
        }

        private void cancelAnimation(View target) {
            // Null targets are tolerated, and views with no running animation are left as they
            // are.
            if (target == null) return;
            Animation animation = target.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
        }
    }
}
