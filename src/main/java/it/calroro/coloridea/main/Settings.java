/*
 * Settings screen that edits the username and the music and effect volumes, all kept in the
 * default SharedPreferences under "Username", "music_level", "fx_level" and "music_on". Each seek
 * bar is restored from its stored level through FloatToInt and writes back through SeekToFloat on
 * every change, and its speaker icon shows off at progress 0 and on otherwise. Background music is
 * created in onStart when music_on is true, paused and resumed with the activity and released in
 * onDestroy. The exit button and the back key both save the username, start MainMenu and finish
 * this activity.
 */
package it.calroro.coloridea.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.calroro.coloridea.R;
import it.calroro.coloridea.utils.MusicFX;

public class Settings extends Activity {
	private EditText UsernameField;
	private Typeface myTypeface;
	private MediaPlayer Bplayer;
	private MediaPlayer player;
	private SharedPreferences sharedpreferences;
	private ImageView MusicLogo,FXLogo;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout holds a
		// text field.
		this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );


		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myTypeface = Typeface.createFromAsset(getAssets(), "fonts/debussy.ttf");
		TextView SettingsTitle =(TextView)findViewById(R.id.SettingsTitle);
		TextView musicTitle =(TextView)findViewById(R.id.sound_label);
		TextView fxTitle =(TextView)findViewById(R.id.fxlabel);
		SettingsTitle.setTypeface(myTypeface);
		musicTitle.setTypeface(myTypeface);
		fxTitle.setTypeface(myTypeface);

		UsernameField=(EditText)findViewById(R.id.username_field);
		UsernameField.setTypeface(myTypeface);
		if(!sharedpreferences.getString("Username","").equals(""))
			UsernameField.setText(sharedpreferences.getString("Username",""));

		MusicLogo = (ImageView) findViewById(R.id.music_logo);
		FXLogo = (ImageView) findViewById(R.id.sound_logo);
        Button exitBT = (Button) findViewById(R.id.exit);
		exitBT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Plays the effect sound at the stored effect volume, then saves the typed
				// username with apply() before leaving for MainMenu.
				player = MusicFX.ExplodeFX(Settings.this, sharedpreferences.getFloat("fx_level", 1));
				player.start();
				sharedpreferences.edit().putString("Username",UsernameField.getText().toString()).apply();
				Intent go2main = new Intent(getBaseContext(), MainMenu.class);
				startActivity(go2main);
				finish();
			}
		}); 

		SeekBar musicSeekBar = (SeekBar)findViewById(R.id.music_seekBar);
		// The stored level picks the slider position; for example 0.5 gives progress 3.
		musicSeekBar.setProgress(FloatToInt(sharedpreferences.getFloat("music_level", 1)));
		// A music level of zero also stores music_on as false, which makes onStart skip creating
		// the background player.
		if(FloatToInt(sharedpreferences.getFloat("music_level", 1))==0){
			sharedpreferences.edit().putBoolean("music_on", false).apply();
			MusicLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_off));
		}
		else
			MusicLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_on));

		// The listener is attached after setProgress, so restoring the saved position does not
		// trigger a write.
		musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(progress==0)
					MusicLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_off));
				else
					MusicLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_on));
				// Every slider move is saved at once; progress 2 stores 0.2 and any progress above
				// 3 stores 1.
				sharedpreferences.edit().putFloat("music_level", SeekToFloat(progress)).apply();

			}
		});


		SeekBar fxSeekBar = (SeekBar)findViewById(R.id.sound_seekBar);
		// Same restore as the music slider, but a zero effect level only changes the icon.
		fxSeekBar.setProgress(FloatToInt(sharedpreferences.getFloat("fx_level", 1)));
		if(FloatToInt(sharedpreferences.getFloat("fx_level", 1))==0)
			FXLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_off));
		else
			FXLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_on));

		fxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(progress==0)
					FXLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_off));
				else
					FXLogo.setImageDrawable(getResources().getDrawable(R.drawable.dash_volume_on));
				// This level is what the effect sounds here and in PackChooser are created with.
				sharedpreferences.edit().putFloat("fx_level", SeekToFloat(progress)).apply();

			}
		});


	}
	protected void onStart()
	{
		super.onStart();

		// Bplayer stays null when music is off. The catch blocks in onPause, onResume and
		// onDestroy absorb the exception this causes. A player from an earlier start is released.
		if(sharedpreferences.getBoolean("music_on", true)){
			if (Bplayer != null) Bplayer.release();
			Bplayer = MediaPlayer.create(this, R.raw.intro);
			Bplayer.setLooping(false);
			// The stored music level is applied to both channels when the player is created.
			Bplayer.setVolume(sharedpreferences.getFloat("music_level", 1),sharedpreferences.getFloat("music_level", 1));
			Bplayer.start();
		}
	}


	/**
	 * Plays the effect sound, then opens the URL string resource matching the clicked view's id
	 * with an ACTION_VIEW intent. Failures, such as no app able to open the link, are printed and
	 * the screen stays open; any other id only plays the sound.
	 */
	public void go2WebLink(View v){
		player = MusicFX.ExplodeFX(this,sharedpreferences.getFloat("fx_level", 1));
		player.start();
		Intent i;
		switch (v.getId()) {
		case R.id.FB_button:
			try{
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.FacebookURL)));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.AboutUsBT:
			try{
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.AboutUsURL)));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.YT_button:
			try{
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.YoutubeURL)));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.PolicyTermsButton:
			try{
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.PolicyTermsURL)));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The back key saves the username, opens MainMenu and finishes like the exit button, but plays
	 * no sound, and it consumes the event; other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sharedpreferences.edit().putString("Username",UsernameField.getText().toString()).apply();
			Intent go2main = new Intent(this, MainMenu.class);
			startActivity(go2main);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}                    


	protected void onPause(){
		super.onPause();
		try{
			// Pauses the background track whenever the activity leaves the foreground.
			Bplayer.pause();
		} catch (Exception e) {
		}
	}

	protected void onResume(){
		super.onResume();
		try{
			// Restarts only while music is enabled; this also runs right after onStart.
			if(sharedpreferences.getBoolean("music_on", true))
				Bplayer.start();
		} catch (Exception e) {
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops and frees the background player together with the activity.
			Bplayer.stop();
			Bplayer.release();
		} catch (Exception e) {
		}
		try {
			// Only the most recent effect player is checked, and it is released only if it is
			// still playing.
			if(player.isPlaying()){
				player.stop();
				player.release();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Maps a stored level to a slider position: 1 gives 100, 0.5 gives 3, 0.2 gives 2, 0.1 gives
	 * 1, 0 gives 0, and any other value gives 100. Exact float comparison matches because the
	 * stored levels come from SeekToFloat's constants or the default 1.
	 */
	private int FloatToInt(float j){
		if(j==1)
			return 100;
		else if(j==.5f)
			return 3;
		else if(j==.2f)
			return 2;
		else if(j==.1f)
			return 1;
		else if(j==0)
			return 0;
		else
			return 100;
	}

	/**
	 * Reverse mapping: progress 0, 1, 2 and 3 give 0, 0.1, 0.2 and 0.5, and every other progress
	 * gives 1, so 3 goes to 0.5 and back to 3, while 50 becomes 1 and is later shown as 100.
	 */
	private float SeekToFloat(int j){
		if(j==0)
			return 0;
		else if(j==1)
			return .1f;
		else if(j==2)
			return .2f;
		else if(j==3)
			return .5f;
		else 
			return 1;
	}

}
