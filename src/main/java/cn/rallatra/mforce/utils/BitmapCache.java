/*
 * Caches bitmaps by string key in two tiers: an LRU measured in bytes and a soft-reference map
 * that receives what the LRU evicts for space. Lookups try the LRU and then the soft map, while
 * puts go only to the LRU. Both caches are static, but the constructor creates memoryCache, so one
 * instance must be built before any static method runs. Every later construction replaces the LRU
 * with an empty one. Locks are always taken memoryCache first and softCache second.
 */
package cn.rallatra.mforce.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public final class BitmapCache
{

    public BitmapCache(Context context)
    {
        this.context = context;
        // An eighth of the application's memory class, in bytes.
        cacheSize = (((ActivityManager)context.getSystemService("activity")).getMemoryClass() * 0x100000) / 8;
        // With a memory class of 64, cacheSize is 64 × 1,048,576 / 8 = 8,388,608 bytes, measured
        // against BitmapLruCache.sizeOf.
        memoryCache = new BitmapLruCache(this, cacheSize);
    }

    public static Bitmap getBitmap(String s)
    {
        Bitmap bitmap;
        synchronized (memoryCache)
        {
            bitmap = memoryCache.get(s);
            if (bitmap != null)
            {
                return bitmap;
            }
        }
        // Checked only after an LRU miss. A hit here is returned without being put back into the
        // LRU.
        synchronized (softCache)
        {
            SoftReference<Bitmap> softreference = softCache.get(s);
            if (softreference != null)
            {
                bitmap = softreference.get();
                if (bitmap != null)
                {
                    return bitmap;
                }
                // The referent was cleared by the collector, so the dead entry is dropped and the
                // lookup reports a miss.
                softCache.remove(s);
            }
            bitmap = null;
        }
        return bitmap;
    }

    public static void clearCache()
    {
        synchronized (memoryCache)
        {
            // evictAll reports each entry as evicted, which moves it into softCache; clearing
            // softCache afterwards, not before, is what leaves both tiers empty.
            memoryCache.evictAll();
        }
        synchronized (softCache)
        {
            softCache.clear();
        }
    }

    public static boolean putBitmap(String s, Bitmap bitmap)
    {
        boolean flag = false;
        // A null bitmap is refused and false comes back. Putting over an existing key does not
        // send the old bitmap to softCache, because LruCache reports a replacement as not evicted.
        // A put that overflows the size does push older entries into softCache.
        if (bitmap != null)
        {
            synchronized (memoryCache)
            {
                memoryCache.put(s, bitmap);
            }
            flag = true;
        }
        return flag;
    }

    public static void removeBitmap(String s)
    {
        synchronized (memoryCache)
        {
            Bitmap bitmap = memoryCache.get(s);
            if (bitmap != null)
            {
                // An explicit remove is not an eviction, so the bitmap does not move to softCache.
                memoryCache.remove(s);
            } else
            {
                // Only reached on an LRU miss. A soft entry whose referent is already cleared is
                // left in place here; getBitmap or the map's size limit removes it later.
                synchronized (softCache)
                {
                    SoftReference<Bitmap> softreference = softCache.get(s);
                    if (softreference != null && softreference.get() != null)
                    {
                        softCache.remove(s);
                    }
                }
            }
        }
    }

    // Bitmaps evicted from the memory cache are kept here as soft references.
    static final LinkedHashMap<String, SoftReference<Bitmap>> softCache = new SoftBitmapMap();
    /**
     * Assigned by the constructor, so it is null until a BitmapCache is created.
     */
    private static LruCache<String, Bitmap> memoryCache;
    private Context context;
    private int cacheSize;

}
