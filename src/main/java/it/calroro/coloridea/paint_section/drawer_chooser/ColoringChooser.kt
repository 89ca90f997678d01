/*
 * Shows the colorings of one pack in a grid and decides, for each tapped item, whether to open it
 * for painting, offer a rewarded ad, or start an in-app purchase. Each pack has an unlock flag in
 * the default shared preferences, keyed by the pack name from PackManager. onCreate writes this
 * flag from the "pack" extra, the inventory callback and the purchase listener set it to true, and
 * the click handler reads it. A rewarded ad is requested at creation and again after each reward,
 * and mRewardedAd stays null whenever no ad is ready. Background music follows the lifecycle: it
 * is created in onStart, paused and resumed with the activity, and released in onDestroy.
 */
package it.calroro.coloridea.paint_section.drawer_chooser

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import it.calroro.coloridea.R
import it.calroro.coloridea.paint_section.PaintActivity
import it.calroro.coloridea.utils.CheckoutApplication
import it.calroro.coloridea.utils.MusicFX

import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.EmptyRequestListener
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase

class ColoringChooser : Activity() {
    
    private lateinit var gridView: GridView
    private lateinit var packManager: PackManager
    /**
     * Holds the item last tapped in the grid, so the ad reward callback, which runs later, can
     * still read its image.
     */
    private var item: Imageitem? = null
    
    private lateinit var sharedpreferences: SharedPreferences
    private var player: MediaPlayer? = null
    /**
     * Holds the background music, kept apart from player, which holds the short sound effects.
     */
    private var Bplayer: MediaPlayer? = null
    private var packID: Int = 0
    private lateinit var mCheckout: ActivityCheckout
    /**
     * Set only by the load callback and cleared when loading fails or a shown ad is dismissed, so
     * null means no ad can be shown yet.
     */
    var mRewardedAd: RewardedAd? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coloring_chooser_fragment)

        // The first rewarded ad is requested here, at creation, so one may already be loaded when
        // a locked item is tapped.
        MobileAds.initialize(this)
        loadAds()
        
        packManager = PackManager()
        
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        
        // A missing "pack" extra defaults to 99, and that pack is always marked unlocked. Every
        // other pack is first reset to locked here and becomes unlocked again only through the
        // inventory callback or a successful purchase.
        packID = intent.getIntExtra("pack", 99)
        if (packID == 99)
            sharedpreferences.edit()?.putBoolean(packManager.getPackName(packID), true)?.apply()
        else {
            sharedpreferences.edit()?.putBoolean(packManager.getPackName(packID), false)?.apply()
        }
        
        gridView = findViewById(R.id.gridView)
        val adapter = GridViewAdapter(this, R.layout.grid_gallery_item, packManager.getPackColoring(this, packID), packID)
        gridView.adapter = adapter

        
        val font = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
        val title = findViewById<TextView>(R.id.title_coloring_chooser)
        title.typeface = font
        
        gridView.setOnItemClickListener() { parent, view, position, id ->
            item = parent.getItemAtPosition(position) as Imageitem
            
            // Only grid positions above 4 can be locked, so the first five items (positions 0 to
            // 4) always open directly. The flag read here belongs to the tapped item's ID, not to
            // packID.
            if (sharedpreferences.getBoolean(packManager.getPackName(item!!.getID()), false) == false && position > 4) {
                // Packs 5, 6, 7 and 8 go straight to a purchase, while any other locked pack
                // offers a rewarded ad instead.
                if (packID != 5 && packID != 6 && packID != 7 && packID != 8) {
                    val dialog = Dialog(this, R.style.CustomDialogTheme)

                    dialog.setContentView(R.layout.dialog_2choises)

                    val font = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
                    val message = dialog.findViewById<TextView>(R.id.messageTV)
                    message.typeface = font
                    message.setText(R.string.doYouWantSeeAds)

                    (dialog.findViewById<ImageButton>(R.id.OkButton)).setOnClickListener { _ ->
                        if (mRewardedAd != null) {
                            // Painting opens only inside the reward callback, so closing the ad
                            // without earning the reward leaves the user on this screen. A new ad
                            // is requested afterwards because a shown rewarded ad cannot be shown
                            // again.
                            mRewardedAd?.show(this, { rewardItem ->
                                val rewardType = rewardItem.type
                                Log.i("SHOW ADS",rewardType)
                                val i = Intent(this@ColoringChooser, PaintActivity::class.java)
                                i.putExtra("Background", item!!.getImage())
                                i.putExtra("pack", packID)
                                startActivity(i)
                                finish()
                                loadAds()
                            })
                        } else {
                            // Reached when the first load failed or is still pending, or when the
                            // previous ad was dismissed and no new one has loaded.
                            Log.i("NO SHOW ADS","mRewardedAd NULL")
                            Toast.makeText(this, getString(R.string.ads_not_ready), Toast.LENGTH_SHORT).show()
                        }
                    }

                    (dialog.findViewById<ImageButton>(R.id.NoButton)).setOnClickListener { _ ->
                        dialog.dismiss()
                    }

                    dialog.show()
                } else {
                    try {
                        // The product id is the pack name, the same string used as the preference
                        // key, so a successful purchase can unlock the pack directly.
                        mCheckout.startPurchaseFlow(ProductTypes.IN_APP, packManager.getPackName(packID), null, PurchaseListener())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }else{
                val i = Intent(this@ColoringChooser, PaintActivity::class.java)
                // For pack 100 the item image goes in as a texture over the empty drawable
                // background, while every other pack passes the image itself as the background.
                if (packID == 100) {
                    i.putExtra("Background", R.drawable.empty)
                    i.putExtra("texture", item!!.getImage())
                } else {
                    i.putExtra("Background", item!!.getImage())
                }
                i.putExtra("pack", packID)
                startActivity(i)
                finish()
            }
        }
        
        val chooseBackButton = findViewById<Button>(R.id.back)
        chooseBackButton.setOnClickListener { v ->
            player = MusicFX.ExplodeFX(this, sharedpreferences?.getFloat("fx_level", 1.0f) ?: 1.0f)
            player?.start()
            val i = Intent(this@ColoringChooser, PackChooser::class.java)
            startActivity(i)
            finish()
        }

        val billing = CheckoutApplication.get(this).billing as Billing
        // The checkout is bound to this activity and must be started before the inventory load
        // below and before any purchase flow; onDestroy stops it.
        mCheckout = Checkout.forActivity(this, billing)
        mCheckout.start()

        // Loads all purchases so that a pack bought earlier, and reset to locked above, is
        // unlocked again once the inventory answers.
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), InventoryCallback())
    }

    override fun onStart() {
        super.onStart()
        try {
            // Music plays only when "music_on" is true, and any earlier player is released first
            // so repeated onStart calls do not pile up players.
            if (sharedpreferences.getBoolean("music_on", true) == true) {
                Bplayer?.release()
                Bplayer = MediaPlayer.create(this, R.raw.intro)
                // The intro plays once, with both channels set to the same "music_level" volume.
                Bplayer?.isLooping = false
                Bplayer?.setVolume(sharedpreferences.getFloat("music_level", 1.0f), sharedpreferences.getFloat("music_level", 1.0f))
                Bplayer?.start()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val i = Intent(this@ColoringChooser, PackChooser::class.java)
            startActivity(i)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    override fun onPause() {
        super.onPause()
        try {
            // Throws when no music player was ever created, for example with music off, and the
            // exception is ignored.
            Bplayer!!.pause()
        } catch (ignore: Exception) {
        }

    }
    
    override fun onResume() {
        super.onResume()
        try {
            if (sharedpreferences.getBoolean("music_on", true) == true) {
                // Resumes the paused intro. onResume also runs right after onStart, when the intro
                // has just been started.
                Bplayer!!.start()
            }
        } catch (ignore: Exception) {
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        mCheckout.stop()
        try {
            if (Bplayer != null)
                Bplayer?.stop()
            Bplayer?.release()
        } catch (ignore: Exception) {
        }
        try {
            if (player != null && player!!.isPlaying()) {
                player?.stop()
                player?.release()
            }
        } catch (ignore: Exception) {
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mCheckout != null) {
            // Purchase results come back through this callback and must be passed to the checkout
            // so the purchase flow can finish and notify PurchaseListener.
            mCheckout.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Plays applause, then restarts this activity for the same pack, which rebuilds the grid and
     * loads the inventory again.
     */
    private fun refreshAdapter(){
        val player = MusicFX.FX(this, sharedpreferences.getFloat("fx_level", 1.0f),
                R.raw.applause)
        player?.start()
        val i = Intent(this@ColoringChooser, ColoringChooser::class.java)
        i.putExtra("pack", packID)
        startActivity(i)
        finish()
    }

    private inner class PurchaseListener : EmptyRequestListener<Purchase>() {

        override fun onSuccess(result: Purchase) {
            //handle successful purchase
            //here you can deliver the purchased item to the user
            sharedpreferences!!.edit().putBoolean(packManager!!.getPackName(packID), true).apply()
            // The flag is written before this call because refreshAdapter finishes the activity.
            refreshAdapter()
        }

        override fun onError(response: Int, e: java.lang.Exception) {
            //here you can process the error
            e.printStackTrace()
        }
    }

    //INVENTORY TO KNOW SAVED ITEMS

    private inner class InventoryCallback : Inventory.Callback {

        override fun onLoaded(products: Inventory.Products) {
            val products = products.get(ProductTypes.IN_APP)
            // When in-app billing is unsupported, the stored flag keeps the value onCreate gave
            // it.
            if (!products.supported) {
                // billing is not supported, user can't purchase anything
                Log.v("BILLING","NOT SUPPORTED")
                return
            }

            // Only the pack shown here is checked: if a product with that pack's name is
            // purchased, the pack is unlocked.
            if (products.isPurchased(packManager!!.getPackName(packID))) {
                sharedpreferences!!.edit().putBoolean(packManager!!.getPackName(packID), true).apply()
            }


        }
    }

    // ads
    private fun loadAds(){
        var adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("ADS ERROR", adError.toString())
                mRewardedAd = null
            }

            // Each successful load replaces mRewardedAd and attaches a fresh content callback to
            // the new ad.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                mRewardedAd = rewardedAd
                Log.e("ADS SUCCESS", "Ad was loaded.")

                mRewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e("ADS ERROR",adError.toString())
                    }

                    override fun onAdShowedFullScreenContent() {
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Clearing the reference on dismissal makes the OK button show the
                        // not-ready toast until loadAds supplies a new ad.
                        mRewardedAd = null
                    }
                }
            }
        })
    }

    companion object {

        var LOCKCOLORING: Int = 18
    }

}
