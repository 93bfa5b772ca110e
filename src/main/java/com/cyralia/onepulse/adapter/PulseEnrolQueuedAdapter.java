/*
 * Builds one card per queued enrolment row, choosing the inner RecyclerView adapter by exact match
 * on the row's queue status string. Each of the four statuses inflates the same card layout and
 * gives its RecyclerView a vertical LinearLayoutManager, a fixed size and a default item animator
 * before the adapter is set. Only the queued status passes the row's PulseEnrol to its adapter.
 * The ready, timed-out and completed adapters are built with no data. A view offered for reuse is
 * returned unchanged.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.view.pulsetype.QueuedAdapter;
import com.cyralia.onepulse.view.pulsetype.QueuedCompletedAdapter;
import com.cyralia.onepulse.view.pulsetype.QueuedReadyAdapter;
import com.cyralia.onepulse.view.pulsetype.QueuedTimedOutAdapter;

/**
 * Rows come from the inherited ArrayAdapter add methods, and each one pairs a PulseEnrol with a
 * status string.
 */
public class PulseEnrolQueuedAdapter extends ArrayAdapter<PulseEnrolQueuedAdapterRow> {

    /**
     * Resource id 0 gives ArrayAdapter no default row layout, so every row view must come from the
     * getView override below.
     */
    public PulseEnrolQueuedAdapter(Context context) {
        super(context, 0);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PulseEnrolQueuedAdapterRow row = getItem(position);
        // The enrolment is read on every call, including reuse, before convertView is checked. A
        // null row added to the list throws NullPointerException here.
        PulseEnrol pulseEnrol = row.getPulseEnrol();
        if (convertView == null) {

            // Status matching is exact and case-sensitive, so "timedOut" must keep its capital O.
            // A null status throws NullPointerException, and any other string leaves convertView
            // null, which getView then returns.
            if (row.getQueueStatus().equals("queued")) {
                RecyclerView.Adapter rvAdapter;
                View queuedRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                RecyclerView rvView = (RecyclerView) queuedRowView.findViewById(R.id.pulse_enrol_rv);

                // linear layout manager
                rvView.setLayoutManager(new LinearLayoutManager(queuedRowView.getContext()));

                // set fixed size
                rvView.setHasFixedSize(true);

                // QueuedAdapter is the only one of the four inner adapters that is built from the
                // enrolment itself.
                rvAdapter = new QueuedAdapter(pulseEnrol);
                rvView.setItemAnimator(new DefaultItemAnimator());
                rvView.setAdapter(rvAdapter);

                // set tag
                queuedRowView.setTag(new ViewHolder(queuedRowView));
                convertView = queuedRowView;
            } else if (row.getQueueStatus().equals("ready")) {
                RecyclerView.Adapter rvAdapter;
                View queuedReadyRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                RecyclerView rvView = (RecyclerView) queuedReadyRowView.findViewById(R.id.pulse_enrol_rv);

                // linear layout manager
                rvView.setLayoutManager(new LinearLayoutManager(queuedReadyRowView.getContext()));

                // set fixed size
                rvView.setHasFixedSize(true);

                rvAdapter = new QueuedReadyAdapter();
                rvView.setItemAnimator(new DefaultItemAnimator());
                rvView.setAdapter(rvAdapter);

                // set tag
                queuedReadyRowView.setTag(new ViewHolder(queuedReadyRowView));
                convertView = queuedReadyRowView;
            } else if (row.getQueueStatus().equals("timedOut")) {
                RecyclerView.Adapter rvAdapter;
                View queuedTimedOutRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                RecyclerView rvView = (RecyclerView) queuedTimedOutRowView.findViewById(R.id.pulse_enrol_rv);

                // linear layout manager
                rvView.setLayoutManager(new LinearLayoutManager(queuedTimedOutRowView.getContext()));

                // set fixed size
                rvView.setHasFixedSize(true);

                rvAdapter = new QueuedTimedOutAdapter();
                rvView.setItemAnimator(new DefaultItemAnimator());
                rvView.setAdapter(rvAdapter);

                // set tag
                queuedTimedOutRowView.setTag(new ViewHolder(queuedTimedOutRowView));
                convertView = queuedTimedOutRowView;
            } else if (row.getQueueStatus().equals("completed")) {
                RecyclerView.Adapter rvAdapter;
                View queuedCompletedRowView = LayoutInflater.from(getContext()).inflate(R.layout.pulse_enrol_multiple_card, parent, false);
                RecyclerView rvView = (RecyclerView) queuedCompletedRowView.findViewById(R.id.pulse_enrol_rv);

                // linear layout manager
                rvView.setLayoutManager(new LinearLayoutManager(queuedCompletedRowView.getContext()));

                // set fixed size
                rvView.setHasFixedSize(true);

                rvAdapter = new QueuedCompletedAdapter();
                rvView.setItemAnimator(new DefaultItemAnimator());
                rvView.setAdapter(rvAdapter);

                // set tag
                queuedCompletedRowView.setTag(new ViewHolder(queuedCompletedRowView));
                convertView = queuedCompletedRowView;
            }



        } else {
            // A reused view is returned without rebinding, so it keeps the status card it was
            // first built with, even if the row at this position now has another status.
            ViewHolder holder = (ViewHolder) convertView.getTag();


        }

        return convertView;
    }


    /**
     * Keeps nothing from the view. It is only set as the card's tag and cast back in the reuse
     * branch.
     */
    private static class ViewHolder {
        public ViewHolder(View v) {
        }
    }

}
