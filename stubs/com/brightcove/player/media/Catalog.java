// Stand-in for the Brightcove player's Catalog: the video service cannot be reached here, so every
// look-up answers onError on the main thread.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

public class Catalog {

    public Catalog(String token) {
    }

    public void findVideoByReferenceID(String referenceId, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("The video service is unavailable");
            }
        });
    }
}
