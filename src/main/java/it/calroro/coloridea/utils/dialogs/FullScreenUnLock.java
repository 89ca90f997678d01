/*
 * Activity for an unlock screen. It shows a title and label from string resources in a font loaded
 * from assets and plays bounce animations on the logo and the store button. The exit button just
 * finishes the screen. The store button opens the Play listing of a second package, whose name is
 * this package's name with "_unchained" appended. It tries the market: scheme first, falls back to
 * the web URL, and then finishes.
 */
package it.calroro.coloridea.utils.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.calroro.coloridea.R;
import it.calroro.coloridea.utils.animation.BounceInterpolator;

public class FullScreenUnLock extends Activity implements View.OnClickListener{
    private SharedPreferences sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_unlock);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Button btn = (Button)findViewById(R.id.exit);
        btn.setOnClickListener(this);
        Button btnDialog = (Button)findViewById(R.id.buttonDialog);
        btnDialog.setOnClickListener(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/debussy.ttf");
        TextView label = (TextView) findViewById(R.id.textLabel);
        label.setText(getResources().getString(R.string.unlock_label));
        TextView title = (TextView)findViewById(R.id.titleUnlock);
        title.setText(getResources().getString(R.string.unlock_title));
        label.setTypeface(tf);
        title.setTypeface(tf);
        btnDialog.setTypeface(tf);
        ImageView logos = (ImageView)findViewById(R.id.logos);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.wow);
        // The logo and the button each get their own interpolator built with the same arguments.
        BounceInterpolator interpolator = new BounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        logos.startAnimation(myAnim);
        Animation myAnim2 = AnimationUtils.loadAnimation(this, R.anim.bounce);
        myAnim2.setInterpolator(new BounceInterpolator(0.2, 20));
        btnDialog.startAnimation(myAnim2);




    }

    @Override
    public void onClick(View v) {
        // Both buttons share this one listener, so clicks are told apart by view id.
        switch (v.getId()){
            case R.id.exit:
                finish();
                break;
            case R.id.buttonDialog:
                try {
                    Uri uri = Uri.parse("market://details?id="
                            + getPackageName()+"_unchained");
                    Intent unLock = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it as a separate task.
                    unLock.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(unLock);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName()+"_unchained")));
                }
                // Runs after either branch, so coming back from the store does not return to this
                // screen.
                finish();



                break;


        }

    }


}
