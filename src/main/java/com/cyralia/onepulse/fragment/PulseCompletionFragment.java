/*
 * Displays a completion grid for a pulse: a full-width header followed by 40 figure icons, five
 * per row. The inner adapter holds a progress value and a closed flag, and these decide the header
 * text and whether each figure is light or dark. onViewCreated builds the grid with progress 70. A
 * PusherStatusChangeEvent with status "enroled", received between onStart and onStop, turns the
 * card white, marks the header closed and sets progress to 100. After that, every figure is dark
 * and the header shows the completed title. onCreateView tags and styles the view returned by the
 * base fragment.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.PulseCompletedHeaderHolder;
import com.cyralia.onepulse.adapter.holder.PulseFigureHolder;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseCompletionFragment extends BasePulseFragment {

    /**
     * Column count of the grid; the adapter also uses it to split figure indices into rows.
     */
    public static final int SPAN_COUNT = 5;

    /**
     * Position passed to newInstance, read back from the arguments in onCreate and set as the root
     * view's tag.
     */
    int position;

    private FiguresAdapter adapter;

    /**
     * onCreate reads the position from this argument bundle, so the fragment must be created
     * through this method.
     */
    public static PulseCompletionFragment newInstance(int position) {
        PulseCompletionFragment fragment = new PulseCompletionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "PulseCompletionFragment";
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The tag is set only when the base class returned a view.
        if (view != null) {
            view.setTag(position);
        }

        showDummyContent(isShowDummyContent, false);
        // The card starts with the white_128 color and no shadow, since both elevation and
        // translation Z are zero; the enroled event later switches it to white.
        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_128));
        cardView.setCardElevation(0);
        ViewCompat.setTranslationZ(cardView, 0f);
        int padding = getResources().getDimensionPixelSize(R.dimen.pulse_figure_padding_start);
        // Relative padding applies the value as start and end, so it follows right-to-left
        // layouts.
        recyclerView.setPaddingRelative(padding, 0, padding, 0);
        return view;
    }

    /**
     * EventBus delivers this on a background thread, so the view and adapter changes are posted to
     * the UI thread. Only the "enroled" status has an effect; any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    case "enroled":
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                        adapter.setClosedHeader(true);
                        // With the closed header, the header shows the completed text with title
                        // and subtitle, and every figure binds dark; notifyDataSetChanged rebinds
                        // all 41 rows.
                        adapter.setProgress(100);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while the fragment is started; by then onViewCreated has
        // already created the adapter that the handler uses.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before the base onStop so that no event is handled during teardown.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This position is the adapter position, not the fragment's field. Position 0 is
                // the header and spans all five columns, and each figure takes one column, so the
                // 40 figures fill eight rows.
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FiguresAdapter(activity);
        // Starting progress, used until an enroled event sets it to 100.
        adapter.setProgress(70);
        recyclerView.setAdapter(adapter);
    }

    public class FiguresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int TYPE_VIEW_HEADER = 0;
        public static final int TYPE_VIEW_ITEM = 1;

        /**
         * TOTAL_ITEMS figures follow the header, and only the first TOTAL_PROGRESS_ITEMS of them
         * (the first two rows) vary with progress.
         */
        public static final int TOTAL_PROGRESS_ITEMS = 10;
        public static final int TOTAL_ITEMS = 40;

        private Context context;
        private LayoutInflater inflater;
        private int progress;
        private boolean isClosedHeader;
        /**
         * Copied from the grid's column count so that the row and column arithmetic in
         * onBindViewHolder matches the layout.
         */
        private int spanCount = SPAN_COUNT;

        public FiguresAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setClosedHeader(boolean closedHeader) {
            isClosedHeader = closedHeader;
        }
        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_VIEW_HEADER:
                    View viewHeader = inflater.inflate(R.layout.holder_pulse_completed_text, parent, false);
                    return new PulseCompletedHeaderHolder(viewHeader);
                case TYPE_VIEW_ITEM:
                    View viewItem = inflater.inflate(R.layout.holder_figure_image, parent, false);
                    return new PulseFigureHolder(viewItem);
                default:
                    // Any other view type yields null; getItemViewType only returns the two types
                    // above.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_VIEW_HEADER:
                    PulseCompletedHeaderHolder headerHolder = (PulseCompletedHeaderHolder) holder;
                    // Closed: fixed completed text with title and subtitle shown. Open: the
                    // formatted text receives the progress number, and title and subtitle are
                    // hidden.
                    if (isClosedHeader) {
                        headerHolder.completedText.setText(context.getString(R.string.pulse_completed));
                        headerHolder.title.setVisibility(View.VISIBLE);
                        headerHolder.subtitle.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.completedText.setText(context.getString(R.string.pulse_d_completed, progress));
                        headerHolder.title.setVisibility(View.GONE);
                        headerHolder.subtitle.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_VIEW_ITEM:
                    PulseFigureHolder itemHolder = (PulseFigureHolder) holder;
                    // A closed header makes every figure dark regardless of progress.
                    if (isClosedHeader) {
                        itemHolder.figureImage.setImageResource(R.drawable.ic_figure_dark);
                    } else {
                        // index counts figures after the header. For the first ten, the threshold
                        // is col times 10 (col is 1-based), plus 50 on row 0, so row 0 needs 60 to
                        // 100 and row 1 needs 10 to 50. With progress 70: index 1 is row 0, col 2,
                        // threshold 70, light; index 2 gives 80, dark; index 5 is row 1, col 1,
                        // threshold 10, light.
                        int index = position - 1;
                        if (index < TOTAL_PROGRESS_ITEMS) {
                            int row = index / spanCount;
                            int col = index - spanCount * row + 1;
                            int count = col * TOTAL_PROGRESS_ITEMS;
                            if (row == 0) {
                                count += spanCount * TOTAL_PROGRESS_ITEMS;
                            }
                            if (count <= progress) {
                                itemHolder.figureImage.setImageResource(R.drawable.ic_figure_light);
                            } else {
                                itemHolder.figureImage.setImageResource(R.drawable.ic_figure_dark);
                            }
                        } else {
                            itemHolder.figureImage.setImageResource(R.drawable.ic_figure_light);
                        }
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only adapter position 0 is the header.
            return position == 0 ? TYPE_VIEW_HEADER : TYPE_VIEW_ITEM;
        }

        @Override
        public int getItemCount() {
            // One header plus 40 figures; the count stays fixed whatever the progress.
            return 1 + TOTAL_ITEMS;
        }
    }
}
