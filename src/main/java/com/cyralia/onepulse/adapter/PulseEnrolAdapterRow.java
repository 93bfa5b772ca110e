package com.cyralia.onepulse.adapter;

/**
 * Sort of a marker. All PulseEnrolAdapterRows must implement this interface
 */
public interface PulseEnrolAdapterRow {


}
