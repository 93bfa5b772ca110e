/*
 * Binds SectionsActivity's fields to views in its layout, hooks seven debounced click handlers to
 * the activity, and reads one dimension resource into a field. Lookups run under a root view,
 * which is the decor view for the one-argument constructor or the given view otherwise. A view
 * that is both stored on the activity and clickable is found once, assigned (cast when the field
 * is narrower than View) and then given its listener. Each clickable view is also held in a
 * private field so unbind can detach its listener. unbind also nulls every activity field set here
 * and may run only once.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.IconTabLayout;
import com.cyralia.onepulse.view.LockableViewPager;
import com.cyralia.onepulse.view.MainAppBar;
import com.cyralia.onepulse.view.StripedProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class SectionsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value marks the bindings as already
   * released.
   */
  private SectionsActivity target;

  /**
   * The seven view fields below each carry a listener installed in the constructor. unbind clears
   * that listener and then nulls the field.
   */
  private View view2131296673;

  private View view2131296373;

  private View view2131296396;

  private View view2131296375;

  private View view2131296898;

  private View view2131296654;

  private View view2131296893;

  public SectionsActivity_ViewBinding(SectionsActivity target) {
    // With the decor view as root, any id in the window can be found. Calling this before
    // setContentView would make the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public SectionsActivity_ViewBinding(final SectionsActivity target, View source) {
    this.target = target;

    View view;
    // mainLayout, updateAvatarView and codeInputView are typed as plain View, so no cast is needed
    // for them.
    target.mainLayout = Utils.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", MainAppBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", LockableViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", IconTabLayout.class);
    // One lookup serves both the progressBar field and the openLPInfo handler. castView then
    // checks the type and throws, naming the field, if the view is not a StripedProgressBar.
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'openLPInfo'");
    target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", StripedProgressBar.class);
    view2131296673 = view;
    // Debounced, so a click arriving while an earlier one is still being dispatched is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLPInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.cameraBtn, "field 'cameraBtn' and method 'onCameraClick'");
    target.cameraBtn = view;
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Handlers that take a View receive the clicked view, which here is the same object as
        // cameraBtn.
        target.onCameraClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.codeBtn, "field 'codeBtn' and method 'onCodeBtnClick'");
    target.codeBtn = Utils.castView(view, R.id.codeBtn, "field 'codeBtn'", ImageButton.class);
    view2131296396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCodeBtnClick(p0);
      }
    });
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.textCodeInputHelp = Utils.findRequiredViewAsType(source, R.id.textCodeInputHelp, "field 'textCodeInputHelp'", TextView.class);
    target.codeInputEditText = Utils.findRequiredViewAsType(source, R.id.codeInputEditText, "field 'codeInputEditText'", EditText.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", CircleImageView.class);
    target.updateAvatarView = Utils.findRequiredView(source, R.id.updateAvatarView, "field 'updateAvatarView'");
    target.codeInputView = Utils.findRequiredView(source, R.id.codeInputView, "field 'codeInputView'");
    view = Utils.findRequiredView(source, R.id.cancelCameraBtn, "field 'cancelCameraBtn' and method 'onCancelCameraBtn'");
    target.cancelCameraBtn = view;
    view2131296375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelCameraBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textAvatarPrivacyPolicy, "field 'textAvatarPrivacyPolicy' and method 'privacyPolicy'");
    target.textAvatarPrivacyPolicy = Utils.castView(view, R.id.textAvatarPrivacyPolicy, "field 'textAvatarPrivacyPolicy'", TextView.class);
    view2131296898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyPolicy();
      }
    });
    // photoLibraryBtn and takePhotoBtn have click handlers but no activity field, so the private
    // field is the only reference to them held here.
    view = Utils.findRequiredView(source, R.id.photoLibraryBtn, "method 'addAvatarFromLibrary'");
    view2131296654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAvatarFromLibrary(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.takePhotoBtn, "method 'takePhoto'");
    view2131296893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto(p0);
      }
    });
    Context context = source.getContext();
    // Converted to whole pixels for the current display at bind time, so the activity reads a
    // ready pixel count.
    target.user_profile_image_size = context.getResources().getDimensionPixelSize(R.dimen.user_profile_image_size);
  }

  @Override
  public void unbind() {
    SectionsActivity target = this.target;
    // A second unbind throws instead of dereferencing view fields that were already nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.appbar = null;
    target.mViewPager = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.progressBar = null;
    target.cameraBtn = null;
    target.codeBtn = null;
    target.userName = null;
    target.textCodeInputHelp = null;
    target.codeInputEditText = null;
    target.userImage = null;
    target.updateAvatarView = null;
    target.codeInputView = null;
    target.cancelCameraBtn = null;
    target.textAvatarPrivacyPolicy = null;

    // Detaching each listener drops the anonymous class's captured reference to the activity, so a
    // view that outlives the activity does not keep it reachable.
    view2131296673.setOnClickListener(null);
    view2131296673 = null;
    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
    view2131296898.setOnClickListener(null);
    view2131296898 = null;
    view2131296654.setOnClickListener(null);
    view2131296654 = null;
    view2131296893.setOnClickListener(null);
    view2131296893 = null;
  }
}
