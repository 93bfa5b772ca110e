/*
 * Marker event with no data, signalling a response error.
 */
package com.cyralia.onepulse.events;

public class OnResponseErrorEvent {}
