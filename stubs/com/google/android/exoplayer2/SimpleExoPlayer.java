// Stand-in: ExoPlayer 2's SimpleExoPlayer (its first 2.x API), which no registry serves. It decodes
// nothing: prepare() reads the duration and the picture size from an MP4 file's header, then the
// player reports its states (buffering, ready, ended), the size and the playback position, which
// runs on the clock while it plays.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playingSince = -1;
            setState(STATE_ENDED);
        }
    };
    private VideoListener videoListener;
    private TextureView textureView;
    private float volume = 1f;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long durationMs;
    private long positionMs;
    private long playingSince = -1;
    private int width;
    private int height;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoTextureView(TextureView textureView) {
        // Only kept: no frame is ever drawn into the view, unlike ExoPlayer, which renders the
        // video there.
        this.textureView = textureView;
    }

    public void setVolume(float volume) {
        // Only stored: no audio plays, so the value changes nothing, unlike ExoPlayer's audio
        // volume.
        this.volume = volume;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        positionMs = 0;
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        try {
            // Only a local file behind an ExtractorMediaSource is read; any other source, or a
            // network URI whose path names no local file, ends in onPlayerError here, while
            // ExoPlayer loads them through its data source.
            Uri uri = ((ExtractorMediaSource) mediaSource).uri;
            byte[] data = Files.readAllBytes(new File(uri.getPath()).toPath());
            durationMs = 0;
            width = 0;
            height = 0;
            readBoxes(data, 0, data.length);
            if (durationMs <= 0) {
                throw new IOException("no MP4 movie header in " + uri);
            }
        } catch (IOException | RuntimeException e) {
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(false);
                listener.onPlayerError(new ExoPlaybackException("cannot read the media", e));
            }
            setState(STATE_IDLE);
            return;
        }
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (videoListener != null && width > 0 && height > 0) {
            videoListener.onVideoSizeChanged(width, height, 0, 1f);
            // Reported although nothing is drawn, unlike ExoPlayer, which calls it once the first
            // decoded frame reaches the surface.
            videoListener.onRenderedFirstFrame();
        }
        setState(STATE_READY);
        scheduleEnd();
    }

    /** Reads the movie duration (mvhd) and the first track size (tkhd) from MP4 boxes. */
    private void readBoxes(byte[] data, int start, int end) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = readUInt(data, pos);
            String type = new String(data, pos + 4, 4, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = (readUInt(data, pos + 8) << 32) | readUInt(data, pos + 12);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return;
            }
            int body = pos + header;
            int boxEnd = (int) (pos + size);
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(data, body, boxEnd);
            } else if (type.equals("mvhd")) {
                boolean longTimes = data[body] == 1;
                long timescale = readUInt(data, body + (longTimes ? 20 : 12));
                long duration = longTimes ? (readUInt(data, body + 24) << 32) | readUInt(data, body + 28)
                        : readUInt(data, body + 16);
                durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (type.equals("tkhd") && width == 0) {
                width = (int) (readUInt(data, boxEnd - 8) >> 16);
                height = (int) (readUInt(data, boxEnd - 4) >> 16);
            }
            pos = boxEnd;
        }
    }

    private static long readUInt(byte[] data, int pos) {
        return ((data[pos] & 0xffL) << 24) | ((data[pos + 1] & 0xffL) << 16) | ((data[pos + 2] & 0xffL) << 8) | (data[pos + 3] & 0xffL);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        playingSince = -1;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playWhenReady && state == STATE_READY) {
            playingSince = SystemClock.elapsedRealtime();
            handler.postDelayed(end, durationMs - positionMs);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (playingSince < 0) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - playingSince);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            state = STATE_READY;
        }
        playingSince = -1;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void stop() {
        positionMs = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(end);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacks(end);
        playingSince = -1;
        listeners.clear();
        videoListener = null;
        textureView = null;
    }
}
