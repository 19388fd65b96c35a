/*
 * Caches bitmaps in a least-recently-used order with the limit counted in bytes, and hands each
 * entry it evicts for space to BitmapCache's soft map.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

final class BitmapLruCache extends LruCache
{

    BitmapLruCache(BitmapCache bitmapcache, int maxSize)
    {
        super(maxSize);
        owner = bitmapcache;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue)
    {
        // Only bitmaps evicted for space move to the soft cache, not explicitly removed ones.
        if (evicted)
        {
            BitmapCache.softCache.put((String)key, new SoftReference<Bitmap>((Bitmap)oldValue));
        }
    }

    @Override
    protected final int sizeOf(Object key, Object value)
    {
        // For example, a 100 × 50 ARGB_8888 bitmap has 400 row bytes, so it counts 400 × 50 =
        // 20,000 bytes against maxSize.
        return ((Bitmap) (value)).getRowBytes() * ((Bitmap) (value)).getHeight();
    }

    final BitmapCache owner;
}
