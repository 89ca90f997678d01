/*
 * An activity styled as a full-screen prompt. onCreate fills the shared unlock layout with the
 * rate texts and the debussy font, and onClick handles both buttons.
 */
package it.calroro.coloridea.utils.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.calroro.coloridea.R;

/**
 * The full-screen rate prompt, in the full_screen_unlock layout: its button opens this app's
 * store page, the exit closes it.
 */
public class FullScreenDialog extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_unlock);
        Button btn = (Button)findViewById(R.id.exit);
        btn.setOnClickListener(this);
        Button btnDialog = (Button)findViewById(R.id.buttonDialog);
        btnDialog.setOnClickListener(this);
        // The rate texts are set in code, so they replace whatever the layout holds.
        btnDialog.setText(R.string.rate_button);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/debussy.ttf");
        TextView label = (TextView) findViewById(R.id.textLabel);
        label.setText(R.string.rate_label);
        TextView title = (TextView)findViewById(R.id.titleUnlock);
        title.setText(R.string.rate_title);
        label.setTypeface(tf);
        title.setTypeface(tf);
        btnDialog.setTypeface(tf);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonDialog) {
            try {
                // Without an app for the market scheme this throws, and the store's web page opens
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        // Every click ends here, so the exit button and the rate button both close the prompt, the
        // rate button after opening the store.
        finish();
    }
}
