/*
 * Holds at most 40 soft bitmap references and drops the least recently used entry once a put takes
 * the map past 40.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class SoftBitmapMap extends LinkedHashMap<String, SoftReference<Bitmap>>
{

    SoftBitmapMap()
    {
        // The true argument selects access order, so a get moves an entry to the most recent end.
        super(40, 0.75F, true);
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> entry)
    {
        return size() > 40;
    }
}
