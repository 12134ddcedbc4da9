// Stand-in for the Brightcove player's Catalog, the video service's look-up. Its videos are the uploads
// that the stand-in server (stubs/server) keeps, reached over HTTP at the app's server setting. A
// reference "<video id>_<n>-title" answers onVideo with the id, the duration in milliseconds read from
// the file's MP4 movie header (moov/mvhd), a still image the server serves and the file's URL; an
// unknown reference, or a file whose header gives no duration, answers onError. Answers come on the
// main thread.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;
import com.network.manager.networking.api.ClassifiedsApiConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Catalog {

    /** The MP4 box types "moov" (the movie, holding its header) and "mvhd" (the movie header). */
    private static final int MOOV = 0x6d6f6f76, MVHD = 0x6d766864;

    public Catalog(String token) {
    }

    public void findVideoByReferenceID(final String referenceId, final VideoListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Video video = find(referenceId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (video == null) {
                            listener.onError("No video for " + referenceId);
                        } else {
                            listener.onVideo(video);
                        }
                    }
                });
            }
        }).start();
    }

    private static Video find(String referenceId) {
        ClassifiedsApiConstants server = ClassifiedsApiConstants.getInstance();
        String base = server.apiProtocol + "://" + server.apiHost + ":" + server.apiPort + "/";
        String id = referenceId.substring(0, referenceId.indexOf('_'));
        String url = base + "videos/" + id + ".mp4";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            long duration;
            try (InputStream in = connection.getInputStream()) {
                duration = duration(ByteBuffer.wrap(in.readAllBytes()));
            }
            if (duration < 0) {
                return null;
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("duration", (int) duration);
            properties.put("stillImageUri", base + "images/brightcove-" + id + "/still.png");
            properties.put("url", url);
            return new Video(id, properties);
        } catch (IOException | BufferUnderflowException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The movie's duration in milliseconds from its header (duration / timescale), or -1 without one. */
    private static long duration(ByteBuffer mp4) {
        while (mp4.remaining() >= 8) {
            int start = mp4.position();
            long size = mp4.getInt() & 0xffffffffL;
            int type = mp4.getInt();
            if (size < 8 || size > mp4.limit() - start) {
                return -1;
            }
            if (type == MOOV) {
                // The boxes inside the movie follow its own header.
                mp4.limit((int) (start + size));
            } else if (type == MVHD) {
                int version = mp4.get();
                // Flags, then the creation and modification times (64-bit in version 1).
                mp4.position(mp4.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = mp4.getInt() & 0xffffffffL;
                long duration = version == 1 ? mp4.getLong() : mp4.getInt() & 0xffffffffL;
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            } else {
                mp4.position((int) (start + size));
            }
        }
        return -1;
    }
}
