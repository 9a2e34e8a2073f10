/*
 * Music volume slider handler. While the user drags the slider, the music volume follows it live.
 * The slider's progress is saved as "music_volume" when a touch drag ends or when a D-pad left or
 * right key is released.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;

class MusicVolumeListener implements View.OnKeyListener, SeekBar.OnSeekBarChangeListener {

	final MenuOptionsActivity activity;
	
	MusicVolumeListener(MenuOptionsActivity activity) {
		this.activity = activity;
	}
	
	private void saveVolume() {

		// Reads the slider itself rather than taking a value, so the touch path and the key path
		// save the same current progress.
		SeekBar volumeSlider = (SeekBar) activity.findViewById(R.id.options_music_seekbar);
		SharedPreferences settings = activity.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();				
		editor.putInt("music_volume", volumeSlider.getProgress());
		editor.commit();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Save the settings if they just moved using the D-pad.
		if ((KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
				&& KeyEvent.ACTION_UP == event.getAction()) {
			saveVolume();
		}
		// Do not consume the event.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only changes made by the user reach the music. Progress set from code leaves the music
		// volume alone.
		if (fromUser) {
			// Change the music volume.
			GameGlobals.music.setVolume(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Save the volume.
		saveVolume();
	}
}
