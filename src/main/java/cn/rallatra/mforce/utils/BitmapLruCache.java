package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * Sizes entries in bytes and hands bitmaps evicted for space on to the soft map.
 */
final class BitmapLruCache extends LruCache
{

    BitmapLruCache(BitmapCache bitmapcache, int i)
    {
        super(i);
        owner = bitmapcache;
    }

    @Override
    protected final void entryRemoved(boolean flag, Object obj, Object obj1, Object obj2)
    {
        // Only bitmaps evicted for space move to the soft cache, not explicitly removed ones.
        if (flag)
        {
            BitmapCache.softCache.put((String)obj, new SoftReference<Bitmap>((Bitmap)obj1));
        }
    }

    /**
     * Counts bytes to match the byte-based maximum. A bitmap 100 rows high with 400 row bytes
     * counts 40000.
     */
    @Override
    protected final int sizeOf(Object obj, Object obj1)
    {
        obj1 = (Bitmap)obj1;
        return ((Bitmap) (obj1)).getRowBytes() * ((Bitmap) (obj1)).getHeight();
    }

    final BitmapCache owner;
}
