/*
 * Wraps a single MIDP media Player for MIDI tracks stored as numbered resources. setTracks builds
 * the path list, loadTrack creates, realizes and prefetches a player for one path, and
 * playTrackOnce or loopTrack release the current player before loading and starting the next. The
 * settings array is shared state: index 1 holds the volume applied to the player, and index 2
 * holds a state code using the Player constants STARTED (400) and PREFETCHED (300), or 0 once
 * released. playerUpdate receives the player's events and either updates that code or tears the
 * player down.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Animation
implements PlayerListener {
    /**
     * Static, so a level set through setVolume on any instance carries to all of them and is
     * applied on the next loadTrack.
     */
    private static int volume = 100;
    private int track = -1;
    private String[] paths = null;
    public int[] settings;
    private Player player;
    private boolean playOnce = true;

    public Animation() {
    }

    public Animation(int first, int count) {
        this.setTracks(first, count);
    }

    public final synchronized boolean setTracks(int first, int count) {
        try {
            this.paths = new String[count];
            for (int i = 0; i < count; ++i) {
                // Paths are numbered from first, so setTracks(3, 2) gives "/3.mid" and "/4.mid"; a
                // negative count throws inside the try and returns false.
                this.paths[i] = new StringBuffer().append("/").append(first + i).append(".mid").toString();
            }
            this.settings = new int[3];
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    public final synchronized boolean loadTrack(int index) {
        try {
            InputStream inputStream = this.openStream(index);
            this.player = Manager.createPlayer(inputStream, "audio/midi");
            // Each step has its own catch, so a failure in realize, prefetch or listener setup
            // still lets the remaining steps and the volume setting run; only a failed stream open
            // or createPlayer makes the method return false.
            try {
                this.player.realize();
            }
            catch (Exception exception) {
                // empty catch block
            }
            try {
                this.player.prefetch();
            }
            catch (Exception exception) {
                // empty catch block
            }
            try {
                this.player.addPlayerListener(this);
            }
            catch (Exception exception) {
                // empty catch block
            }
            this.settings[1] = volume;
            this.settings[2] = Player.PREFETCHED;
            try {
                inputStream.close();
            }
            catch (Exception exception) {
                // empty catch block
            }
            this.applyVolume(this.settings[1]);
            Thread.yield();
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    private synchronized boolean playTrack(int index, int loopCount) {
        try {
            this.release();
            // release() nulls the player whenever its code is 400 or 300, and when it returns
            // early the code is neither, so this condition always loads the track afresh.
            if ((null == this.player || Player.STARTED != this.getState() && Player.PREFETCHED != this.getState()) && !this.loadTrack(index)) {
                return false;
            }
            // In MMAPI a loop count of -1 repeats without end, and 1 plays the track once.
            this.player.setLoopCount(loopCount);
            this.player.start();
            this.settings[2] = Player.STARTED;
            return true;
        }
        catch (Exception exception) {
            this.release();
            return false;
        }
    }

    public final synchronized void stop() {
        this.release();
    }

    public final synchronized void release() {
        try {
            if (null == this.player) return;
            // Only a player recorded as started or prefetched is torn down; a started one is
            // stopped first, and the listener is removed before deallocate and close.
            if (Player.STARTED != this.getState() && Player.PREFETCHED != this.getState()) return;
            if (Player.STARTED == this.getState()) {
                try {
                    this.player.stop();
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
            try {
                this.player.removePlayerListener(this);
            }
            catch (Exception exception) {
                // empty catch block
            }
            try {
                this.player.deallocate();
            }
            catch (Exception exception) {
                // empty catch block
            }
            try {
                this.player.close();
            }
            catch (Exception exception) {
                // empty catch block
            }
            this.player = null;
            this.settings[2] = 0;
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    public final int getState() {
        if (null == this.player) {
            return 0;
        }
        // Returns the code kept in settings[2], not the player's own getState, so it reflects only
        // what playTrack, release and playerUpdate recorded.
        return this.settings[2];
    }

    public final synchronized void applyVolume(int level) {
        try {
            this.settings[1] = level;
            VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            volumeControl.setLevel(this.settings[1]);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    public final void setVolume(int level) {
        volume = level;
    }

    public final boolean playTrackOnce(int index) {
        this.playOnce = true;
        return this.playTrack(index, 1);
    }

    public final boolean loopTrack(int index) {
        this.track = index;
        this.playOnce = false;
        return this.playTrack(this.track, -1);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            // Event names are compared by reference, which matches when the player passes the
            // PlayerListener constants, since those are interned literals; only a once-played
            // track is set back to PREFETCHED, so a later release still closes it.
            if (event == END_OF_MEDIA && this.playOnce) {
                this.settings[2] = Player.PREFETCHED;
            }
            if (event != DEVICE_UNAVAILABLE) return;
            try {
                this.release();
                Thread.yield();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    private InputStream openStream(int index) {
        return this.getClass().getResourceAsStream(this.paths[index]);
    }
}
