/*
 * Lists the packs in a grid and opens ColoringChooser for the tapped pack, passing its ID as the
 * "pack" extra and finishing itself. The grid's items come from PackManager.getPack and are shown
 * through PackGridViewAdapter. The on-screen back button, which also plays an effect sound, and
 * the hardware back key both return to MainMenu. Background music follows the same lifecycle as in
 * Settings: created in onStart when music_on is true, paused in onPause, restarted in onResume and
 * released in onDestroy.
 */
package it.calroro.coloridea.paint_section.drawer_chooser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import it.calroro.coloridea.R;
import it.calroro.coloridea.main.MainMenu;
import it.calroro.coloridea.utils.MusicFX;

import java.util.ArrayList;

import org.solovyev.android.checkout.ActivityCheckout;

public class PackChooser extends Activity{
    public static int LOCKCOLORING = 7;
    private ActivityCheckout mCheckout;
    private MediaPlayer Bplayer;
    private MediaPlayer player;
    private SharedPreferences sharedpreferences;
    private ArrayList<Imageitem> GiftColoring;
    private Imageitem item;
    private PackManager packManager;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack_chooser_fragment);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        packManager = new PackManager();
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The click listener below reads pack IDs from this same adapter.
        final PackGridViewAdapter mAdapter = new PackGridViewAdapter(this,R.layout.grid_gallery_item, packManager.getPack(this));
        gridView.setAdapter(mAdapter);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/debussy.ttf");
        TextView title = (TextView)findViewById(R.id.title_coloring_chooser);
        title.setTypeface(myTypeface);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent go2coloring_chooser = new Intent(this,ColoringChooser.class);
            // getPackID returns the item's ID rather than the position, so ColoringChooser
            // receives the pack identifier.
            go2coloring_chooser.putExtra("pack",mAdapter.getPackID(position));
            startActivity(go2coloring_chooser);
            finish();
        });


        Button exitBT = (Button) findViewById(R.id.back);
        exitBT.setOnClickListener(v -> {
            // The effect volume comes from fx_level as written by Settings, or 1 if it was never
            // set.
            player = MusicFX.ExplodeFX(PackChooser.this, sharedpreferences.getFloat("fx_level", 1));
            player.start();
            Intent go2roles = new Intent(this,MainMenu.class);
            startActivity(go2roles);
            finish();
        });



    }

    protected void onStart()
    {
        super.onStart();

        // Bplayer stays null when music is off. The catch blocks in onPause, onResume and
        // onDestroy log the exception this causes. A player from an earlier start is released.
        if(sharedpreferences.getBoolean("music_on", true)){
            if (Bplayer != null) Bplayer.release();
            Bplayer = MediaPlayer.create(this, R.raw.intro);
            Bplayer.setLooping(false);
            // The stored music level is applied to both channels.
            Bplayer.setVolume(sharedpreferences.getFloat("music_level", 1),sharedpreferences.getFloat("music_level", 1));
            Bplayer.start();
        }
    }

    /**
     * Unlike the on-screen back button, the hardware back key plays no sound; it still consumes
     * the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent go2roles = new Intent(this,MainMenu.class);
            startActivity(go2roles);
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
            e.printStackTrace();
        }
    }

    protected void onResume(){
        super.onResume();
        try{
            // Restarts only while music is enabled; this also runs right after onStart.
            if(sharedpreferences.getBoolean("music_on", true))
                Bplayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops and frees the background player together with the activity.
            Bplayer.stop();
            Bplayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only the most recent effect player is checked, and it is released only if it is
            // still playing.
            if(player.isPlaying()){
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
