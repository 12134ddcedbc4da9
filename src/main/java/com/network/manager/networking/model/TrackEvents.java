package com.network.manager.networking.model;

/**
 * Implemented by classes that forward tracking events, e.g. eventToTrack(TrackEventsGA.ADD_VIDEO_ATTEMPT).
 */

public interface TrackEvents {
    /**
     * Called once per event; the implementation decides where it goes.
     */
    public void eventToTrack(TrackEventsGA event);
}
