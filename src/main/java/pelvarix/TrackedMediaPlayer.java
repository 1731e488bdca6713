/*
 * Extends the platform media player with flags for surface, preparation, start, completion and
 * mute, so callers can query playback state the base class doesn't expose. The listener setters
 * wrap callbacks so these flags update before the caller's listener runs. A seek to 0 clears
 * completion, the first start seeks to 0, and releaseAll clears all the flags before tearing the
 * player down.
 */
package pelvarix;

import android.media.MediaPlayer;
import android.view.Surface;

public class TrackedMediaPlayer extends MediaPlayer {
    private boolean surfaceSet = false;
    private boolean prepared = false;
    private boolean completed = false;
    private boolean started = false;
    private boolean muted = false;

    /**
     * Returns height over width, e.g. 1080 / 1920 = 0.5625 for a landscape video, and 1.0 when
     * either dimension is 0.
     */
    public double getAspectRatio() {
        return (getVideoHeight() == 0 || getVideoWidth() == 0) ? 1.0D
                : getVideoHeight() / (double) getVideoWidth();
    }

    @Override
    public void setSurface(Surface surface) {
        Logger.i("VponMediaPlayer", "setSurface invoked(" + (surface != null) + ")!!");
        this.surfaceSet = (surface != null);
        super.setSurface(surface);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Reports false before any start; after that, completion latches true once the position
     * reaches the duration and stays true until seekTo(0) or releaseAll clears it.
     */
    public boolean isCompleted() {
        Logger.i("VponMediaPlayer", "isCompleted.isStarted ? " + started);
        if (!started) return false;

        Logger.d("VponMediaPlayer", "getCurrentPosition() : " + getCurrentPosition());
        Logger.d("VponMediaPlayer", "getDuration() : " + getDuration());

        if (getCurrentPosition() >= getDuration())
            completed = true;
        return completed;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        Logger.i("VponMediaPlayer", "setOnCompletionListener(" + listener + ") invoked!!");
        if(listener != null)
            super.setOnCompletionListener(new CompletionListenerWrapper(listener));
        else
            super.setOnCompletionListener(null);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        Logger.i("VponMediaPlayer", "setOnPreparedListener(" + listener + ") invoked!!");
        if(listener != null)
            super.setOnPreparedListener(new PreparedListenerWrapper(listener));
        else
            super.setOnPreparedListener(null);
    }

    public boolean isSurfaceSet() {
        return surfaceSet;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        Logger.i("VponMediaPlayer", "setMute(" + muted + ") invoked!!");
        this.muted = muted;
        if(muted)
            setVolume(0, 0);
        else
            setVolume(1, 1);
    }

    @Override
    public void start() throws IllegalStateException {
        Logger.i("VponMediaPlayer", "start invoked!!");
        Logger.d("VponMediaPlayer", "start.isStarted(before) ? " + started);

        // Only the first start rewinds to 0, which also clears the completed flag; later starts
        // resume from the current position.
        if(!started)
            seekTo(0);

        started = true;
        super.start();
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Logger.i("VponMediaPlayer", "seekTo(" + msec + ") invoked!!");
        // Only a seek to exactly 0 clears completion; seeking anywhere else, even backwards,
        // leaves a latched completion in place.
        if(msec == 0)
            completed = false;
        super.seekTo(msec);
    }

    /**
     * Rewinds through seekTo(0) so completion clears; start then skips its own rewind because
     * started is already true.
     */
    public void restart() {
        pause();
        seekTo(0);
        start();
    }

    /**
     * Flags are cleared first and listeners are detached through the overrides, whose null branch
     * installs no wrapper and so does not mute; reset and release then leave the player unusable.
     */
    public void releaseAll() {
        started = false;
        completed = false;
        prepared = false;
        surfaceSet = false;
        muted = false;

        try {
            stop();
        } catch (IllegalStateException ignored) {
            // Never prepared or in the error state: there is nothing to stop.
        }
        setSurface(null);
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnErrorListener(null);
        setOnBufferingUpdateListener(null);

        reset();
        release();
    }

    class PreparedListenerWrapper implements OnPreparedListener {
        private OnPreparedListener listener;

        PreparedListenerWrapper(OnPreparedListener listener) {
            this.listener = listener;
            // installing a prepared listener mutes the player
            setMuted(true);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.i("InnerOnPreparedListener", "onPrepared invoked!!");
            // prepared is set only here, so it stays false unless a non-null listener was
            // installed before preparation finished.
            prepared = true;
            if(listener != null)
                listener.onPrepared(mp);
            else
                Logger.w("InnerOnPreparedListener", "listener is null");
        }
    }

    class CompletionListenerWrapper implements OnCompletionListener {
        private OnCompletionListener listener;

        CompletionListenerWrapper(OnCompletionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.i("InnerOnCompletionListener", "onCompletion invoked!!");
            // Completion is flagged before the seek and the caller's listener, so isCompleted
            // reads true inside that listener; a seek to a non-zero duration does not clear it.
            completed = true;

            // move the playback position to the end
            mp.seekTo(mp.getDuration());

            if(listener != null)
                listener.onCompletion(mp);
            else
                Logger.w("InnerOnCompletionListener", "listener is null");
        }
    }
}
