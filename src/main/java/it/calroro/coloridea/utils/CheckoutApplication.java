/*
 * Application subclass that builds one Checkout Billing object per application instance and hands
 * it out through getBilling, reached from any Activity via get. onCreate saves the application
 * context in a static field for getAppContext and registers a Play Store listener on the billing
 * object.
 */
package it.calroro.coloridea.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.PlayStoreListener;

public class CheckoutApplication extends Application {

    @Nonnull
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        @Nonnull
        public String getPublicKey() {
            // Billing takes the app's Play licence public key from this configuration method.
            return "YOUR_PLAY_LICENSE_PUBLIC_KEY";
        }

    });

    /**
     * The cast succeeds only when the manifest names this class as the application; otherwise it
     * throws ClassCastException.
     */
    public static CheckoutApplication get(Activity activity) {
        return (CheckoutApplication) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CheckoutApplication.context = getApplicationContext();
        mBilling.addPlayStoreListener(new PlayStoreListener() {
            @Override
            public void onPurchasesChanged() {
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

    private static Context context;

    @Nonnull
    public Billing getBilling() {
        return mBilling;
    }

}
