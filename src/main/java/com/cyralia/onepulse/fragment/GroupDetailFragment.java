/*
 * Shows one group's image, description, membership badge and join or leave controls, and drives
 * joining and leaving through OnePulseApi. The group arrives as a parcelable argument. init wires
 * the bound views, and setUpViewDependsOnGroup redraws the badge and action area each time the
 * group field is replaced. Join and leave requests from the action button or the code dialog
 * report to onResponse. It parses the returned groups list, swaps in the fresh group, publishes
 * the list to TempStorage and the EventBus, and may start refreshGroupData polling. The joinGroup
 * flag records which operation is in flight so both callbacks can choose the next step.
 */
package com.cyralia.onepulse.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GroupDetailFragment extends BaseFragment implements Response.Listener<JSONObject> {

    /**
     * Argument key for the boolean passed to newInstance; when it is true, onCreateView sets the
     * top padding to zero instead of topPadding.
     */
    private static final String IS_SHOW_MY_ONLY = "IS_SHOW_MY_ONLY";
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.additionalBadge)
    ImageView additionalBadge;
    @BindView(R.id.groupDescription)
    TextView groupDescription;
    @BindView(R.id.actionBtn)
    TextView actionBtn;
    @BindView(R.id.codeInput)
    EditText codeInput;
    @BindView(R.id.privateGroupExtra)
    ViewGroup privateGroupExtra;

    /**
     * Pixel value filled in by the binding class and used as the root view's top padding.
     */
    @BindDimen(R.dimen.progress_bar_top_margin)
    int topPadding;

    private Unbinder unbinder;
    /**
     * Current copy of the shown group; replaced whenever a parsed response holds a group with the
     * same id.
     */
    private Group group;
    /**
     * Last parsed groups list, returned by getUpdatedGroupsData; null before any response and
     * after a failed parse.
     */
    private GroupsData groupsData;
    /**
     * True while a join is in flight, false for a leave; refreshGroupData reads it to decide
     * whether a member with a token should now be sent the leave request.
     */
    private boolean joinGroup = false;

    protected ScanCodeListener scanCodeListener;

    /**
     * The group is stored under the key "groups", which onCreateView reads back.
     */
    public static GroupDetailFragment newInstance(Group model, boolean isGroupDetailsView) {
        GroupDetailFragment f = new GroupDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("groups", model);
        args.putBoolean(IS_SHOW_MY_ONLY, isGroupDetailsView);
        f.setArguments(args);
        return f;
    }

    public static GroupDetailFragment newInstance(Group model) {
        return newInstance(model, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupDetailFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_detail, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Only the top edge changes: with the flag false the top becomes topPadding, with it true
        // the top becomes 0.
        view.setPadding(view.getPaddingLeft(), (!getArguments().getBoolean(IS_SHOW_MY_ONLY, false) ? topPadding : 0), view.getPaddingRight(), view.getPaddingBottom());

        group = getArguments().getParcelable("groups");

        // init reads both the bound views and the group, so it must come after the two steps
        // above.
        init();

        return view;
    }

    private void init() {
        try {
            // The host activity must implement ScanCodeListener, or init fails with a
            // ClassCastException naming the activity and this class.
            scanCodeListener = (ScanCodeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HostInterface "
                    + String.valueOf(getClass()));
        }

        String image_url = group.getImage();
        // The spinner is shown only when there is an image to load, and it is hidden on success or
        // failure. The null checks cover a load that finishes after unbind has cleared the views.
        if (!TextUtils.isEmpty(image_url)) {
            progressBar.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(activity, image_url, image, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    if (GroupDetailFragment.this.progressBar != null) {
                        GroupDetailFragment.this.progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFail() {
                    if (GroupDetailFragment.this.progressBar != null) {
                        GroupDetailFragment.this.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        groupDescription.setText(group.getDescription());

        setUpViewDependsOnGroup();

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done hands the typed text to the host as if it were a scanned code.
                // false is returned in every case, so the key event is never marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (scanCodeListener == null) {
                        return false;
                    } else {
                        scanCodeListener.useBarcode(GroupDetailFragment.this.codeInput.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    private void setUpViewDependsOnGroup() {
        setAdditionalBadge();
        setActionView();
    }

    private void setAdditionalBadge() {
        // Hidden for a public group the user has not joined. Otherwise membership takes priority:
        // a member sees the checked box even in a private group, and a non-member sees the lock.
        if (!group.isPrivate() && !group.isMember()) {
            additionalBadge.setVisibility(View.INVISIBLE);
        } else {
            additionalBadge.setImageResource(group.isMember() ? R.drawable.ic_checkbox_checked : (group.isPrivate() ? R.drawable.private_lock : -1));
            additionalBadge.setVisibility(View.VISIBLE);
        }
    }

    private void setActionView() {
        // Only a private group the user has not joined shows the code entry area; every other case
        // shows the join or leave button.
        if (group.isPrivate() && !group.isMember()) {
            setViewAsPrivate();
        } else {
            setViewDefault();
        }
    }

    private void setViewAsPrivate() {
        privateGroupExtra.setVisibility(View.VISIBLE);
        actionBtn.setVisibility(View.GONE);
    }

    private void setViewDefault() {
        privateGroupExtra.setVisibility(View.GONE);
        actionBtn.setVisibility(View.VISIBLE);
        // Label and background both follow membership: members are offered leave, non-members
        // join.
        actionBtn.setText(group.isMember() ? R.string.leave_group : R.string.join_group);
        actionBtn.setBackgroundResource(group.isMember() ? R.drawable.groups_leave_btn_selector : R.drawable.groups_join_btn_selector);
    }

    public String getGroupName() {
        return group.getName();
    }

    /**
     * Null until a join, leave or refresh response has been parsed.
     */
    public GroupsData getUpdatedGroupsData() {
        return groupsData;
    }

    @OnClick(R.id.scanCodeBtn)
    public void inviteCodeClicked(View v) {
        // Returns without action once onDetach has cleared the listener.
        if (scanCodeListener == null) {
            return;
        }

        scanCodeListener.startScanningCode();
    }

    @OnClick(R.id.enterCodeBtn)
    public void enterCodeClicked(View v) {
        showCodeInputDialog();
    }

    private void showCodeInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.enter_code_to_join);

        final LayoutInflater inflater = LayoutInflater.from(activity);
        // The fragment's view serves as parent only for layout params; false keeps the layout
        // unattached so the dialog can hold it.
        View codeInputLayout = inflater.inflate(R.layout.code_input_layout, (ViewGroup) getView(), false);
        final EditText input = (EditText) codeInputLayout.findViewById(R.id.input);

        builder.setView(codeInputLayout);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // A blank or whitespace-only code is dropped, with no request and no progress
                // dialog.
                String code = input.getText().toString().trim();

                if (!TextUtils.isEmpty(code)) {

                    showProgressDialog();
                    joinGroup = true;
                    OnePulseApi.joinGroup(TAG, code, GroupDetailFragment.this, getDefaultErrorListener());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @OnClick(R.id.actionBtn)
    public void onActionBtnClicked(View view) {
        // The progress dialog opened here is closed by onResponse or refreshGroupData. A member
        // whose data token is still missing cannot leave yet, so the group list is fetched again
        // at once (delay 0) to get one.
        showProgressDialog();
        if (group.isMember()) {
            joinGroup = false;
            if (canLeave()) {
                OnePulseApi.leaveGroup(TAG, group.getDataToken(), this, getDefaultErrorListener());
            } else {
                refreshGroupData(0);
            }
        } else {
            joinGroup = true;
            OnePulseApi.joinGroup(TAG, group.getCode(), this, getDefaultErrorListener());
        }
    }

    /**
     * True only for a non-null, non-empty token; both null and "" give false.
     */
    private boolean canLeave() {
        return group.getDataToken() != null && !group.getDataToken().isEmpty();
    }

    /**
     * Fetches the full groups list after the delay and acts on the fresh copy of this group. With
     * a token and no join in flight it sends the leave. Without a token it schedules itself again
     * with the same delay. With a token after a join it redraws and closes the dialog. Polling
     * goes on until a token appears, parsing fails or the group disappears.
     */
    private void refreshGroupData(int millis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OnePulseApi.getGroups(TAG, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.logd(TAG, response.toString());
                        groupsData = new GroupsData().parse(response);
                        if (groupsData == null) {
                            dismissProgressDialog();
                            return;
                        }

                        // Cached and broadcast on every poll, just as in onResponse.
                        TempStorage.setGroupsData(groupsData);
                        EventBus.getDefault().post(new UpdateGroupsDataEvent(groupsData));

                        Group fresh = groupsData.findGroupById(group.getId());
                        // If the group is no longer in the list, polling stops, the dialog closes
                        // and the old copy is kept.
                        if (fresh == null) {
                            dismissProgressDialog();
                            return;
                        }
                        group = fresh;

                        if (canLeave() && !joinGroup) {
                            OnePulseApi.leaveGroup(TAG, group.getDataToken(), GroupDetailFragment.this, getDefaultErrorListener());
                        } else if (!canLeave()) {
                            refreshGroupData(millis);
                        } else {
                            setUpViewDependsOnGroup();
                            dismissProgressDialog();
                        }
                    }
                }, getDefaultErrorListener());
            }
        }, millis);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logd(TAG, response.toString());

        // optInt gives 0 when the key is absent, which never equals 200, so such a response is
        // handled as finished.
        int status_code = response.optInt("status_code");

        groupsData = null;
        groupsData = new GroupsData().parse(response);
        if (groupsData == null) {
            dismissProgressDialog();
            return;
        }

        // Re-read from the new list. If the group is absent, the previous copy is kept.
        Group fresh = groupsData.findGroupById(group.getId());
        if (fresh != null) {
            group = fresh;
        }

        // After a successful join whose response still lacks the data token, polling starts with a
        // 1000 ms delay and the dialog stays open. A leave, a failed join or a join that already
        // has a token closes the dialog here.
        if (status_code == 200
                && joinGroup
                && !canLeave()) {
            refreshGroupData(1_000);
        } else {
            dismissProgressDialog();
        }

        // The list is published even while polling continues, so listeners get it at once.
        TempStorage.setGroupsData(groupsData);
        EventBus.getDefault().post(new UpdateGroupsDataEvent(groupsData));

        if (group != null) {
            setUpViewDependsOnGroup();
        }

    }

    @Override
    public void onDetach() {
        // Cleared so the scan button and the Done key return without calling the host after
        // detachment.
        scanCodeListener = null;
        super.onDetach();
    }

}
