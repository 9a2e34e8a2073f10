/*
 * Plays one looping raw resource at a time through a lazily created MediaPlayer, loading it by
 * resource name and preparing it asynchronously. onPrepared applies looping and volume, then
 * either seeks to resumePosition and lets onSeekComplete start playback, or starts at once. stop
 * releases the player, so the next play builds a new one.
 */
package valrarix.canabalt.engine;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

public class SoundPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private MediaPlayer player;
    private boolean paused = false;
    private String resourceName = "";
    private int resumePosition = 0;
    private float volume = 1.0f;

    public void pause() {
        if (null != player) {
            player.pause();
            paused = true;
        }
    }

    public void setVolume(int percent) {
        // The percentage is raised to the fourth power for a steep curve: 50 gives 0.5^4 = 0.0625,
        // and 100 gives 1.0.
        volume = (float)Math.pow(percent/100.0f, 4);
        if (null != player) player.setVolume(volume, volume);
    }

    public void play(String name) {
        if (null == player) {
            player = new MediaPlayer();
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setOnSeekCompleteListener(this);
        }

        // Replaying the current name does nothing while it plays and resumes a paused player; any
        // other name resets resumePosition to 0 and reloads.
        if (name.equals(resourceName)) {
            if (player.isPlaying()) {
                return;
            }

            if (paused) {
                player.start();
                return;
            }
        } else {
            resourceName = name;
            resumePosition = 0;
        }

        player.reset();

        Resources resources = GameGlobals.appContext.getResources();
        final int resourceId = resources.getIdentifier(name, "raw", GameGlobals.appContext.getPackageName());
        AssetFileDescriptor soundFile = resources.openRawResourceFd(resourceId);
        try {
            player.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getLength());
            soundFile.close();
        } catch (final Exception e) {
            // If the data source cannot be set, stop releases the player and clears the name, so a
            // later play starts fresh.
            stop();
            return;
        }

        player.prepareAsync();
    }

    public void stop() {
        paused = false;
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }

        resumePosition = 0;
        resourceName = "";
    }

    // interface MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        return false;
    }

    // interface MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        player.setLooping(true);
        player.setVolume(volume, volume);

        if (player.getCurrentPosition() != resumePosition) {
            player.seekTo(resumePosition);
        } else {
            player.start();
        }
    }

    // interface MediaPlayer.OnSeekCompleteListener
    @Override
    public void onSeekComplete(MediaPlayer mediaplayer) {
        player.start();
    }

}
