import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's three MIDI tracks, one looping player each, through the MIDP media API.
 */
public final class SoundPlayer {
    private static SoundPlayer instance = null;
    private static String[] tracks = new String[3];
    private static Player[] players = new Player[3];
    public static boolean[] playing = new boolean[3];

    private SoundPlayer() {
    }

    public static SoundPlayer create() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public final void setTrack(byte index, String path) {
        // index is 0-2. A path set after the track's player exists is not used, since the player
        // is kept.
        tracks[index] = path;
    }

    /**
     * Starts track index looping, or stops it. A track that fails to play is printed and stays
     * silent.
     */
    public static void setPlaying(byte index, boolean on) {
        try {
            if (on) {
                if (players[index] == null) {
                    // The player is created on the first play and kept, and later calls restart
                    // the same one.
                    players[index] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(tracks[index]), "audio/midi");
                    players[index].realize();
                    // A loop count of -1 loops without end.
                    players[index].setLoopCount(-1);
                }
                players[index].start();
            } else if (players[index] != null) {
                players[index].stop();
            }
        } catch (Exception e) {
            System.out.println("sound " + tracks[index] + " " + e);
        }
    }

    /**
     * Sets the level, 0 to 100, of track index once it has a player.
     */
    public static void setVolume(byte index, int level) {
        // Before the first play there is no player, so the level is dropped.
        if (players[index] != null) {
            VolumeControl volume = (VolumeControl) players[index].getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(level);
            }
        }
    }
}
