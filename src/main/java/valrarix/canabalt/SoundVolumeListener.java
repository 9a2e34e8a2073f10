package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;

/**
 * Sound slider. Nothing happens while dragging. When the touch ends or a D-pad key is released,
 * the volume is applied, saved and previewed.
 */
class SoundVolumeListener implements View.OnKeyListener, SeekBar.OnSeekBarChangeListener {

	final MenuOptionsActivity activity;
	
	SoundVolumeListener(MenuOptionsActivity activity) {
		this.activity = activity;
	}
	
	private void saveSoundSettings() { 
		
		// Set the sound settings.
		int soundVolume = ((SeekBar) activity.findViewById(R.id.options_sound_seekbar)).getProgress();
		
		// Apply the new volume level.
		GameGlobals.soundEffects.setVolume(soundVolume);
		
		// Save the volume.
		SharedPreferences settings = activity.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();				
		editor.putInt("sound_volume", soundVolume);
		editor.commit();
		
		// Preview the new volume.
		int sId = GameGlobals.soundEffects.getSoundId("window2");
		// Two sample sounds are queued at the new volume before flush.
		GameGlobals.soundEffects.addSound(sId);
		sId = GameGlobals.soundEffects.getSoundId("window1");
		GameGlobals.soundEffects.addSound(sId);
		GameGlobals.soundEffects.flush();
	}

	/**
	 * Returns false so the SeekBar still handles the arrow key and moves its own progress.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Save the settings if they just moved using the D-pad.
		if ((KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
				&& KeyEvent.ACTION_UP == event.getAction()) {
			saveSoundSettings();
		}
		// Do not consume the event.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Do nothing.
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		saveSoundSettings();
	}
}
