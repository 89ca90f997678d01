/*
 * Static helpers that each build a Dialog with the custom theme, inflate a layout, show the
 * message in a font loaded from assets and wire the buttons before calling show. All three methods
 * assign the same static dialog field, and the dismiss handlers read that field when clicked, so
 * they close whichever dialog was created most recently. Two helpers can send the user on: their
 * confirm button starts the given Activity class and finishes the calling Activity.
 */
package it.calroro.coloridea.utils.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.calroro.coloridea.R;

public class CustomDialogs {


    private static Dialog dialog;

    public static void  InfoDialog(final Activity activity,String message, String title){


        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_info);
        // The typeface is loaded from assets again on every call rather than cached.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/debussy.ttf");
        TextView msgTv = (TextView) dialog.findViewById(R.id.messageTV);
        msgTv.setTypeface(tf);
        msgTv.setText(message);
        ImageButton btn = (ImageButton) dialog.findViewById(R.id.OkButton);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * The confirm button leaves the screen, and the NoButton only closes the dialog.
     */
    public static void TwoChoisesDialog(final Activity activity,String message,final Class RedirectActivity){

        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_2choises);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/debussy.ttf");
        TextView msgTv = (TextView) dialog.findViewById(R.id.messageTV);
        msgTv.setTypeface(tf);
        msgTv.setText(message);
        ImageButton btn = (ImageButton) dialog.findViewById(R.id.OkButton);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent built from the caller and the class passed in, so the target
                // must be an Activity of this app.
                Intent i = new Intent(activity,RedirectActivity);
                activity.startActivity(i);

                // Finishing the caller means Back from the new screen does not come back to it or
                // its dialog.
                activity.finish();
            }
        });

        ImageButton btn2 = (ImageButton) dialog.findViewById(R.id.NoButton);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared static field at click time, not the dialog built in this call.
                dialog.dismiss();


            }
        });

        dialog.show();
    }

    /**
     * Single-button variant: the getmore button, also drawn in the custom font, leads to
     * RedirectActivity, and tapping outside or Back closes the dialog.
     */
    public static void DialogGetMore(final Activity activity,String message,final Class RedirectActivity){

        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_getmore);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/debussy.ttf");
        TextView msgTv = (TextView) dialog.findViewById(R.id.messageTV);
        msgTv.setTypeface(tf);
        msgTv.setText(message);
        Button btn = (Button) dialog.findViewById(R.id.getmore);
        btn.setTypeface(tf);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity,RedirectActivity);
                activity.startActivity(i);

                activity.finish();
            }
        });

        dialog.setCancelable(true);
        dialog.show();


    }
}
