/*
 * Loads six sound clips into media players up front and starts or stops them by index: 0 menu
 * music, 1 game music, then the dead, fire, shoe and bullet effects at 2 to 5. Each player is
 * realized, has its volume control fetched and is prefetched at load, so play only needs to set
 * the loop count and start it. The volume is a static value in the range 0 to 90, shared by all
 * instances, which applyVolume and setVolume store after pushing it to the controls.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 *音频管理类
 */
public final class SoundManager {

    /** The players. */
    private Player[] players = new Player[7];

    /** The playing. */
    boolean[] playing = new boolean[7];

    /** The volume controls. */
    private VolumeControl[] volumeControls = new VolumeControl[10];
    
    /**
     * Starts at 40 and, being static, outlives any one manager, so a new manager applies the last
     * volume set.
     */
    private static int volume = 40;

    /**
     * Instantiates a new sound manager.
     */
    public SoundManager() {
        int loadStage = 0;
        try {
           // loadStage records the stage reached, 1 to 6, so the log names the failing sound.
           // One failure stops all the loads after it.
           if (players[0] == null) {
                loadStage = 1;
                players[0] = Manager.createPlayer(
                        SoundManager.class.getResourceAsStream("/res/s/menu.mid"),
                        "audio/midi");
                players[0].realize();
                // A device may not offer a volume control; applyVolume and setVolume then skip it.
                volumeControls[0] = (VolumeControl) players[0].getControl("VolumeControl");
                players[0].prefetch();
                applyVolume(0, volume);
            }

            if (players[1] == null) {
                loadStage = 2;
                players[1] = Manager.createPlayer(
                        SoundManager.class.getResourceAsStream("/res/s/game.mid"),
                        "audio/midi");
                players[1].realize();
                volumeControls[1] = (VolumeControl) players[1].getControl("VolumeControl");
                players[1].prefetch();
                applyVolume(1, volume);
            }

            if (players[2] == null) {
                loadStage = 3;
                players[2] = Manager.createPlayer(
                        SoundManager.class.getResourceAsStream("/res/s/dead.wav"),
                        "audio/x-wav");
                players[2].realize();
                volumeControls[2] = (VolumeControl) players[2].getControl("VolumeControl");
                players[2].prefetch();
                applyVolume(2, volume);
            }

            if (players[3] == null) {
                loadStage = 4;
                players[3] = Manager.createPlayer(
                        SoundManager.class.getResourceAsStream("/res/s/fire.wav"),
                        "audio/x-wav");
                players[3].realize();
                volumeControls[3] = (VolumeControl) players[3].getControl("VolumeControl");
                players[3].prefetch();
                applyVolume(3, volume);
            }

            if (players[4] == null) {
                loadStage = 5;
                players[4] = Manager.createPlayer(
                        SoundManager.class.getResourceAsStream("/res/s/shoe.wav"),
                        "audio/x-wav");
                players[4].realize();
                volumeControls[4] = (VolumeControl) players[4].getControl("VolumeControl");
                players[4].prefetch();
                applyVolume(4, volume);
            }

            if (players[5] == null) {
                loadStage = 6;
                players[5] = Manager.createPlayer(
                        SoundManager.class.getResourceAsStream("/res/s/bullet.wav"),
                        "audio/x-wav");
                players[5].realize();
                volumeControls[5] = (VolumeControl) players[5].getControl("VolumeControl");
                players[5].prefetch();
                applyVolume(5, volume);
            }

        } catch (Exception e) {
            System.out.println("load music = " + e + ",debug=" + loadStage);
        }
    }

    /**
     * Play.
     *
     * @param index the index
     * @param loopCount the loop count
     */
    public final void play(int index, int loopCount) {
        // A sound already playing is not restarted.
        if ((players[index] == null) || (players[index].getState() == Player.STARTED)) {
            return;
        }

        // The loop count is set only while the player is not started, which the check above
        // ensures; in this media API, -1 means loop forever.
        players[index].setLoopCount(loopCount);
        try {
            // Prefetching a player that is already prefetched is ignored, so this only costs time
            // when the player has dropped to a lower state.
            players[index].prefetch();
            players[index].start();
            // playing is set here and cleared only by stop, so it stays true after a sound ends by
            // itself.
            playing[index] = true;
        } catch (MediaException e) {
            System.err.println("music err: " + e + " " + index);
        }
    }

    /**
     * Stops a started player.
     *
     * @param index the player index
     */
    public final void stop(int index) {
        // Stopping a player that is not started does nothing, and playing keeps its value.
        if ((players[index] == null) || (players[index].getState() != Player.STARTED)) {
            return;
        }

        // A failed stop is ignored and leaves playing set.
        try {
            players[index].stop();
            playing[index] = false;
        } catch (MediaException e) {
        }
    }
    
    private void applyVolume(int i, int vol) {
        // Values outside 0 to 90 are ignored and leave the stored volume unchanged; inside the
        // range the one control is set if present, and the shared volume is stored either way.
        if (vol <= 90 && vol >= 0) {
            try {
                if (volumeControls[i] != null) {
                    volumeControls[i].setLevel(vol);
                }
                volume = vol;
            } catch (Exception e) {
                System.out.println("setVolume " + e);
            }
        }
    }
    
    /**
     * Sets the volume.
     *
     * @param vol
     *            the new volume
     */
    public final void setVolume(int vol) {
        // Applies one level to every loaded control; a value outside 0 to 90 changes nothing. An
        // exception from one control leaves the later controls and the stored volume unchanged.
        if (vol <= 90 && vol >= 0) {
            try {
                for (int i = 0; i < volumeControls.length; i++) {
                    if (volumeControls[i] != null) {
                        volumeControls[i].setLevel(vol);
                    }
                }
                volume = vol;
            } catch (Exception e) {
                System.out.println("setVolume " + e);
            }
        }
    }

    /**
     * Gets the volume setting.
     */
    public static int getVolume() {
        return volume;
    }

    /**
     * Tells whether sound is on.
     *
     * @return true when the volume is above 0
     */
    public final boolean isEnabled() {
        // Sound counts as on for any stored volume above 0, so setVolume(0) turns it off.
        if (volume <= 0) {
            return false;
        }
        return true;
    }
}
