/*
 * Loads a named asset from an AssetManager, either as UTF-8 text or as a decoded Bitmap. Both
 * methods print the stack trace and return null when the asset cannot be opened or read, so
 * callers must check for null.
 */
package it.calroro.coloridea.liquid_section.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class FileHelper
{
    // You probably don't want to use this on large chunks of data
    public static String loadAsset( AssetManager assetManager, String assetName )
    {
        try
        {
            InputStream inputStream = assetManager.open( assetName );
            // The buffer length comes from available(), a single read fills it, and the bytes are
            // then decoded as UTF-8.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read( buffer );
            inputStream.close();
            return new String( buffer, "UTF-8" );
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmap( AssetManager assetManager, String bitmapName )
    {
        // try-with-resources closes the stream after decoding, including when an IOException is
        // thrown.
        try ( InputStream is = assetManager.open( bitmapName ) )
        {
            return BitmapFactory.decodeStream( is );
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
