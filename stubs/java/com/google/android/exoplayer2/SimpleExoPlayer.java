// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2.11 is not served here): decodes nothing,
// keeps the player state; the position runs on the clock while playing and the end comes at the file's duration.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long duration = C.TIME_UNSET;
    private long positionMs;
    private long anchorMs;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private final Runnable endRunnable = () -> {
        positionMs = duration;
        anchorMs = SystemClock.elapsedRealtime();
        setState(STATE_ENDED);
    };

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        duration = C.TIME_UNSET;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, mediaSource.getUri());
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // unknown duration
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        positionMs = 0;
        anchorMs = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        handler.post(() -> setState(STATE_READY));
    }

    /**
     * This stub ignores both arguments, while ExoPlayer applies the attributes to its audio output
     * and, when handleAudioFocus is true, requests and manages audio focus.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        rebase();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isPlaying()) {
            position += (long) ((SystemClock.elapsedRealtime() - anchorMs) * playbackParameters.speed);
        }
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /**
     * The window index is ignored here, while ExoPlayer throws IllegalSeekPositionException for an
     * index outside the timeline and reports each seek to listeners as a position discontinuity,
     * which this stub never does.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.positionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        anchorMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED) {
            handler.post(() -> setState(STATE_READY));
        } else {
            scheduleEnd();
        }
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /**
     * Unlike ExoPlayer, no listener hears onPlaybackParametersChanged; the new speed only rescales
     * the clock-driven position and the end timer.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        rebase();
        this.playbackParameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        scheduleEnd();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        rebase();
        playbackState = STATE_IDLE;
    }

    private void rebase() {
        positionMs = getCurrentPosition();
        anchorMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) return;
        rebase();
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (isPlaying() && duration != C.TIME_UNSET) {
            handler.postDelayed(endRunnable, (long) ((duration - positionMs) / playbackParameters.speed));
        }
    }
}
