/*
 * Shows a list of groups in a RecyclerView, with a spacer cell at position 0 followed by one card
 * per group, so the list index is the adapter position minus one. The type given to the
 * constructor picks a single card layout for every card. Featured cards show a center-cropped,
 * tilt-shift blurred image. Regular cards show the image as is, or fully blurred when the group is
 * private. Images load through ImageUtils, and on an empty URL, a null bitmap or a failure, both
 * holders fall back to an aquamarine color, or a drawable before Lollipop. Tapping a card posts an
 * OpenListItemEvent for its group on the default EventBus. Every blur runs on one shared
 * RenderScript context.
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
import android.widget.FrameLayout;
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
import com.cyralia.onepulse.render.TiltShiftGaussianBlurFilter;
import com.cyralia.onepulse.utils.BitmapHelper;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupsRowRecyclerAdapter extends BaseRecyclerAdapter {

	/**
	 * Any type value other than TYPE_FEATURED, including TYPE_REGULAR, gives the regular card
	 * layout.
	 */
	public static final int TYPE_FEATURED = 10;
	public static final int TYPE_REGULAR = 20;

	/**
	 * Blur allocations are created for script use only, with no graphics usage flags.
	 */
	public static final int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;

	/**
	 * Every group cell uses this view type; 0 is reserved for the spacer.
	 */
	private static final int VIEW_TYPE_ITEM = 1;

	/**
	 * The caller's list is stored as is, not copied.
	 */
	private ArrayList<Group> groups;
	private int type;
	private RenderScript renderScript;
	private Context context;

	public GroupsRowRecyclerAdapter(Context context, ArrayList<Group> groups, int type, RenderScript renderScript) {
		this.groups = groups;
		this.type = type;
		this.context = context;
		// A null context makes the adapter create its own; passing one in lets several adapters
		// share it.
		if (renderScript == null) {
			this.renderScript = RenderScript.create(context);
		} else {
			this.renderScript = renderScript;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// view type 0 is the leading spacer
		if (viewType == 0) {
			return generateEmptyView(parent.getContext(), parent.getResources().getDimensionPixelSize(R.dimen.pulse_margin_horizontal), -1);
		}

		if (type != TYPE_FEATURED) {
			return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_feed_group, parent, false));
		} else {
			return new GroupsRowRecyclerAdapter.FeaturedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_feed_featured, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The spacer holder is not a BindingManager, so it is skipped; otherwise position 1 maps
		// to groups.get(0).
		if (holder instanceof BindingManager) {
			//noinspection unchecked
			((BindingManager) holder).bindContent(groups.get(position - 1));
		}
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives 0 rather than a lone spacer; three groups give 4 items.
		return (groups == null || groups.isEmpty()) ? 0 : groups.size() + 1;
	}

	/**
	 * Regular card: a title, a colored strip in the group's color, an image blurred for private
	 * groups, and a badge.
	 */
	public class GroupViewHolder extends RecyclerView.ViewHolder implements BindingManager<Group> {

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

		@BindView(R.id.title) TextView title;
		@BindView(R.id.colorHolder) View colorHolder;
		@BindView(R.id.image) ImageView image;
		@BindView(R.id.isInGroup) ImageView isInGroup;
		@BindView(R.id.isInGroupOverlay) View isInGroupOverlay;

		private Group group;

		public GroupViewHolder(View convertView) {
			super(convertView);
			ButterKnife.bind(this, convertView);
			// Before Lollipop the root view must be a CardView, or this cast fails.
			if (Utils.isPreLollipop()) {
				((CardView) convertView).setPreventCornerOverlap(false);
			}
		}

		@Override
		public void bindContent(Group obj) {
			group = obj;
			// Passes the private flag so that private groups get the full blur and members of
			// public groups see the plain image.
			loadImage(group.isPrivate());

			if (group.isMember() || group.isPrivate()) {
				// When a group is both a member group and private, the member check comes first,
				// so the checkbox shows rather than the lock.
				isInGroup.setImageDrawable(group.isMember() ? isMemberDrawable : group.isPrivate() ? isPrivateDrawable : null);
				isInGroup.setVisibility(View.VISIBLE);
			} else {
				isInGroup.setVisibility(View.INVISIBLE);
			}

			isInGroupOverlay.setVisibility(View.INVISIBLE);
			title.setText(group.getName());
			if (Utils.isPreLollipop()) {
				// Three equal color stops make a solid fill. The radii pairs run top-left,
				// top-right, bottom-right, bottom-left, so only the bottom corners are rounded by
				// rad.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{group.getParsedColor(), group.getParsedColor(), group.getParsedColor()});
				gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				gd.setCornerRadii(new float[]{0, 0, 0, 0, rad, rad, rad, rad});
				colorHolder.setBackground(gd);
			} else {
				colorHolder.setBackgroundColor(group.getParsedColor());
			}
		}

		@SuppressWarnings("ConstantConditions")
		private void loadImage(final boolean blurred) {
			final String avatar = group.getImage();
			if (!TextUtils.isEmpty(avatar)) {
				ImageUtils.loadToBitmap(image.getContext(), avatar, new ImageUtils.LoadingBitmapListener() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						// If the binding was unbound before the load finished, image is null and
						// the result is dropped.
						if (image == null) {
							return;
						}
						if (bitmap != null) {
							// completeBlur returns null only for a null input, which this branch
							// has already ruled out.
							image.setImageBitmap(blurred ? completeBlur(bitmap) : bitmap);
						} else {
							image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
						}
					}

					@Override
					public void onFail() {
						image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
					}
				});
			} else {
				image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
			}
		}

		@SuppressWarnings("unused")
		@OnClick(R.id.cardView)
		public void open(View view) {
			EventBus.getDefault().post(new OpenListItemEvent<>(group));
		}

	}

	/**
	 * Tilt-shift path used by featured cards; it crops to the size in imageSize before blurring.
	 */
	private Bitmap blurWithOffset(Bitmap bitmap, int[] imageSize) {
		return blur(bitmap, imageSize, false);
	}

	/**
	 * Full blur of the image at its own size, used for private regular groups.
	 */
	private Bitmap completeBlur(Bitmap originalBitmap) {
		return blur(originalBitmap, null, true);
	}

	// imageSize is {width, height}; only used when not doing a complete blur
	@SuppressWarnings("ConstantConditions")
	private Bitmap blur(Bitmap originalBitmap, int[] imageSize, boolean isComplete) {
		// A null input gives a null result, which setImageBitmap shows as an empty image.
		if (originalBitmap == null) {
			return null;
		}
		Bitmap scaledBitmap = originalBitmap;
		Allocation inAlloc = null;
		Allocation outAlloc = null;
		try {
			if (!isComplete) {
				Utils.logd("image_size", imageSize[1] + "x" + imageSize[0]);
				// If the crop gives null, the method returns null and no allocations have been
				// made yet.
				scaledBitmap = BitmapHelper.scaleCenterCrop(originalBitmap, imageSize[1], imageSize[0]);
				if (scaledBitmap == null) {
					return null;
				}
			}

			// The output bitmap matches the scaled size; a bitmap with no config falls back to
			// ARGB_8888.
			Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaledBitmap.getConfig() != null ? scaledBitmap.getConfig() : Bitmap.Config.ARGB_8888);

			inAlloc = Allocation.createFromBitmap(renderScript, scaledBitmap, Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
			// The output allocation copies the input's type, so the two have the same size and
			// element for the script pass.
			outAlloc = Allocation.createTyped(renderScript, inAlloc.getType(), Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);

			if (!isComplete) {
				TiltShiftGaussianBlurFilter blurScript = new TiltShiftGaussianBlurFilter(renderScript, context.getResources());
				blurScript.init(scaledBitmap);
				// The filter is released even when the run throws, before the outer catch returns
				// the unblurred bitmap.
				try {
					blurScript.runScript(inAlloc, outAlloc);
				} finally {
					blurScript.releaseScript();
				}
			} else {
				ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
				try {
					theIntrinsic.setInput(inAlloc);
					// A fixed radius of 15 px, within the 25 px maximum that ScriptIntrinsicBlur
					// accepts.
					theIntrinsic.setRadius(15f);
					theIntrinsic.forEach(outAlloc);
				} finally {
					theIntrinsic.destroy();
				}
			}

			outAlloc.copyTo(blurredBitmap);

			return blurredBitmap;
		} catch (Exception e) {
			return scaledBitmap;
		} finally {
			// Both allocations are destroyed on every exit, whether the method succeeds, fails or
			// returns early.
			if (outAlloc != null) {
				outAlloc.destroy();
			}
			if (inAlloc != null) {
				inAlloc.destroy();
			}
		}
	}

	/**
	 * Featured card: a title, a badge and an image that always gets the tilt-shift blur; it has no
	 * color strip.
	 */
	public class FeaturedViewHolder extends RecyclerView.ViewHolder implements BindingManager<Group> {
		@BindView(R.id.title) TextView title;
		@BindView(R.id.image) ImageView image;
		@BindView(R.id.isInGroup) ImageView isInGroup;

		@BindDimen(R.dimen.featured_item_width)       int width;
		@BindDimen(R.dimen.featured_item_height)      int height;
		@BindColor(R.color.aquamarine)                int aquamarine;
		@BindDrawable(R.drawable.pulse_background_shape_drawable) Drawable aquaDrawable;
		@BindDrawable(R.drawable.ic_checkbox_checked) Drawable isMemberDrawable;
		@BindDrawable(R.drawable.private_lock)        Drawable isPrivateDrawable;

		private Group group;

		public FeaturedViewHolder(View convertView) {
			super(convertView);
			ButterKnife.bind(this, convertView);
			if (Utils.isPreLollipop()) {
				((CardView) convertView).setPreventCornerOverlap(false);
			}
		}

		@Override
		public void bindContent(Group obj) {
			group = obj;
			title.setText(group.getName());
			// The image loads whether or not the group is private, so a private featured card gets
			// the same tilt-shift blur as any other.
			loadImage();

			if (group.isMember() || group.isPrivate()) {
				isInGroup.setImageDrawable(group.isMember() ? isMemberDrawable : group.isPrivate() ? isPrivateDrawable : null);
				isInGroup.setVisibility(View.VISIBLE);
			} else {
				isInGroup.setVisibility(View.INVISIBLE);
			}
		}

		@OnClick(R.id.cardView)
		public void open(View view) {
			EventBus.getDefault().post(new OpenListItemEvent<>(group));
		}

		private void loadImage() {
			String avatar = group.getImage();
			if (!TextUtils.isEmpty(avatar)) {
				ImageUtils.loadToBitmap(image.getContext(), avatar, new ImageUtils.LoadingBitmapListener() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
							// Moves the image up 3 px and asks for a bitmap 3 px taller to match.
							// For example, a height of 180 gives a crop size of {width, 183}.
							lp.setMargins(0, -3, 0, 0);
							image.setImageBitmap(blurWithOffset(bitmap, new int[]{width, height + 3}));
						} else {
							image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
						}
					}

					@Override
					public void onFail() {
						image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
					}
				});
			} else {
				image.setImageDrawable(Utils.isPreLollipop() ? aquaDrawable : new ColorDrawable(aquamarine));
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot and not the group in it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the spacer, matching the position-minus-one mapping in
		// onBindViewHolder.
		if (position == 0) {
			return 0;
		}
		return VIEW_TYPE_ITEM;
	}

}
