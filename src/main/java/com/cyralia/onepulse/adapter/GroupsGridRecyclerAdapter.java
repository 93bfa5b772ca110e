/*
 * Shows a list of groups in a RecyclerView as a leading spacer row, an optional unlock-code row,
 * and then one card per group. getItemCount, getItemViewType and onBindViewHolder share one
 * position layout: position 0 is the spacer, position 1 is the unlock row when isShowingUnlock is
 * set, and the remaining positions map to groups shifted by those extra rows. Each card shows the
 * group's name, a color band, a status icon and the group image, which is blurred with
 * RenderScript when the group is one the user belongs to or is private. Clicking a card posts an
 * OpenListItemEvent on the default EventBus, and the RenderScript context made in the constructor
 * lasts until destroyRenderScript.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.utils.BitmapHelper;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupsGridRecyclerAdapter extends BaseRecyclerAdapter {

    private static final String TAG = GroupsGridRecyclerAdapter.class.getSimpleName();
    /**
     * Usage flag shared by both allocations in blur.
     */
    public static final int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;

    private ArrayList<Group> groups;
    private RenderScript renderScript;
    private boolean isMyGroupsOnly;
    /**
     * setShowingUnlock does not notify the adapter, so rows shift only when the list is next
     * refreshed.
     */
    private boolean isShowingUnlock;

    public static final int VIEW_TYPE_UNLOCK_CODE = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    /**
     * groups must not be null here because its size is logged.
     */
    public GroupsGridRecyclerAdapter(Context context, ArrayList<Group> groups, boolean isMyGroupsOnly) {
        this.groups = groups;

        Utils.logd(TAG, "initial count = " + groups.size());

        renderScript = RenderScript.create(context);
        this.isMyGroupsOnly = isMyGroupsOnly;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows a row slot, not a group.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // Type 0 is the spacer at position 0; it gets no top margin in my-groups mode and
            // grid_list_space_top otherwise.
            case 0:
                int topMargin = isMyGroupsOnly ? 0 : parent.getResources().getDimensionPixelSize(R.dimen.grid_list_space_top);
                return generateEmptyView(parent.getContext(), -1, topMargin);
            case VIEW_TYPE_UNLOCK_CODE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_unlock, parent, false);
                // The unlock row reuses PulsesFeedAdapter's unlock-code holder.
                return new PulsesFeedAdapter.UnlockCodeViewHolder(view);
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_grid_group, parent, false);
                return new GroupViewHolder(view);
            default:
                return generateEmptyView(parent.getContext(), -1, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that don't implement BindingManager are left as created. For example, with the
        // unlock row shown, position 2 binds groups index 0; without it, position 1 binds index 0.
        if (holder instanceof BindingManager) {
            // skip the leading spacer row and, if shown, the unlock row
            ((BindingManager) holder).bindContent(groups.get(position - (isShowingUnlock ? 2 : 1)));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // A null or empty list gives zero rows, so the spacer and unlock rows vanish too; 3 groups
        // with the unlock row shown give 3 + 1 + 1 = 5.
        if (groups != null && !groups.isEmpty()) count = groups.size();

        if (count > 0) {
            count++;
            if (isShowingUnlock) count++;
        }

        Utils.logd(TAG, "" + count);
        return count;
    }

    /**
     * Counts the non-group rows: 1 for the spacer when there are groups, plus 1 whenever
     * isShowingUnlock is set.
     */
    public int getExtraItemsCount() {
        int count = 0;

        if (groups != null && !groups.isEmpty()) count = 1;
        if (isShowingUnlock) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                // Position 1 is the only slot whose type depends on the unlock flag.
                return isShowingUnlock ? VIEW_TYPE_UNLOCK_CODE : VIEW_TYPE_ITEM;
            default:
                return VIEW_TYPE_ITEM;
        }
    }

    public boolean isShowingUnlock() {
        return isShowingUnlock;
    }

    public void setShowingUnlock(boolean showingUnlock) {
        isShowingUnlock = showingUnlock;
    }

    /**
     * Replaces the list reference and redraws every row; a null list is accepted because
     * getItemCount checks for null.
     */
    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Returns a new bitmap the size of the input, blurred with radius 15, or null for a null input
     * or after destroyRenderScript. The output config copies the input's, falling back to
     * ARGB_8888 when getConfig returns null. Input and output allocations share the input's type;
     * the result is copied out before both allocations and the script are destroyed.
     */
    private Bitmap blur(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        if (renderScript == null) return null;
        Allocation alloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
        Allocation alloc2 = Allocation.createTyped(renderScript, alloc.getType(), Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);

        // U8_4 means four 8-bit channels per pixel.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(alloc);
        theIntrinsic.setRadius(15f);
        theIntrinsic.forEach(alloc2);
        alloc2.copyTo(background);

        alloc2.destroy();

        alloc.destroy();

        theIntrinsic.destroy();

        return background;
    }

    /**
     * Nulls the field, so a repeat call does nothing and later blur calls return null.
     */
    public void destroyRenderScript() {
        if (renderScript != null) {
            renderScript.destroy();

            renderScript = null;
        }
    }

    /**
     * Card for one group; its fields are filled by ButterKnife from item_groups_grid_group and app
     * resources.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder implements BindingManager<Group> {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.isInGroup)
        ImageView isInGroup;
        @BindView(R.id.isInGroupOverlay)
        View isInGroupOverlay;
        @BindView(R.id.colorHolder)
        View colorHolder;

        @BindColor(R.color.aquamarine)
        int aquamarine;
        @BindDimen(R.dimen.pulse_corner_radius)
        float rad;
        @BindDrawable(R.drawable.pulse_background_shape_drawable)
        Drawable aquaDrawable;
        @BindDrawable(R.drawable.ic_checkbox_checked)
        Drawable isMemberDrawable;
        @BindDrawable(R.drawable.private_lock)
        Drawable isPrivateDrawable;

        /**
         * Group last bound to this holder, posted on click; null before the first bindContent.
         */
        private Group group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // On pre-Lollipop the root view is cast to CardView, so the layout root must be one.
            if (Utils.isPreLollipop()) {
                CardView cv = (CardView) itemView;
                cv.setPreventCornerOverlap(false);
            }
        }

        @Override
        public void bindContent(Group model) {
            group = model;

            // Members and private groups get a blurred image. The icon prefers membership, and the
            // overlay shows only for members: a private group the user belongs to gets the
            // checkbox icon, the overlay and the blur.
            boolean blurImage = model.isMember() || model.isPrivate();
            loadImage(blurImage);

            if (model.isMember() || model.isPrivate()) {
                isInGroup.setImageDrawable(model.isMember() ? isMemberDrawable : model.isPrivate() ? isPrivateDrawable : null);
                isInGroup.setVisibility(View.VISIBLE);
            } else isInGroup.setVisibility(View.INVISIBLE);

            isInGroupOverlay.setVisibility(model.isMember() ? View.VISIBLE : View.INVISIBLE);

            title.setText(model.getName());

            // Before Lollipop the band is a gradient of three equal colors, so it looks solid.
            // Only its bottom-right and bottom-left corners are rounded by rad, since radii come
            // in pairs ordered top-left, top-right, bottom-right, bottom-left.
            if (Utils.isPreLollipop()) {
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{model.getParsedColor(), model.getParsedColor(), model.getParsedColor()});
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, rad, rad, rad, rad});
                colorHolder.setBackground(drawable);
            } else colorHolder.setBackgroundColor(model.getParsedColor());
        }

        /**
         * An empty or null URL shows the placeholder at once. Otherwise the loaded image is read
         * back from the ImageView and blurred if switchImage is set. The placeholder is
         * aquaDrawable before Lollipop and a flat aquamarine color after.
         */
        private void loadImage(final boolean switchImage) {
            String url = group.getImage();
            if (!TextUtils.isEmpty(url)) ImageUtils.loadImage(image.getContext(), url, image, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    if (image != null) {
                        // The loader has already put the image into the view, so it is taken back
                        // out as a bitmap.
                        Bitmap bitmap = BitmapHelper.getBitmapFrom(image);
                        if (bitmap != null) {
                            Bitmap image2blur = switchImage ? blur(bitmap) : bitmap;
                            image.setImageBitmap(image2blur);
                        } else image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
                    }
                }

                @Override
                public void onFail() {
                    image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
                }
            });
            else image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
        }

        /**
         * Posts whichever group is bound when the click happens.
         */
        @OnClick(R.id.cardView)
        public void open(View view) {
            EventBus.getDefault().post(new OpenListItemEvent<>(group));
        }
    }
}
