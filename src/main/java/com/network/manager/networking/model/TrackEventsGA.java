/*
 * Lists the attempt, retry, success and failure events for adding images and videos, as passed to
 * TrackEvents.eventToTrack.
 */
package com.network.manager.networking.model;

public enum TrackEventsGA {
    ADD_VIDEO_ATTEMPT, ADD_VIDEO_FAIL, ADD_IMAGE_ATTEMPT, ADD_IMAGE_RETRY, ADD_VIDEO_RETRY, ADD_VIDEO_SUCCESS, ADD_IMAGE_SUCCESS, ADD_IMAGE_FAIL 
}
