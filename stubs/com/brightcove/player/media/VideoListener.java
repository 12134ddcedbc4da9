// Stand-in for the Brightcove player's VideoListener: the answer of a catalog look-up.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public interface VideoListener {

    void onVideo(Video video);

    void onError(String error);
}
