/*
 * Abstract list adapter base that gives subclasses a shared in-memory bitmap cache keyed by any
 * object. The cache is bounded to a third of the maximum heap, measured in KB. getBitmap returns
 * null on a miss, and clearCache empties it.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import androidx.collection.LruCache;

public abstract class BitmapCacheAdapter extends BaseAdapter {

    public LruCache<Object, Bitmap> bitmapCache;

    public BitmapCacheAdapter() {
        // For example, a 256 MB heap gives 262144 KB / 3 = 87381 KB of capacity, the same unit
        // that sizeOf reports.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 3 ;
        bitmapCache = new LruCache<Object, Bitmap>(cacheSize){
            // entry size in KB
            @Override
            public int sizeOf(Object key,Bitmap value) {
                return value.getRowBytes() * value.getHeight()/1024;
            }
        };
    }

    public Bitmap getBitmap(Object key) {
        synchronized (bitmapCache) {
            if (bitmapCache.get(key) != null) {
                return bitmapCache.get(key);
            } else {
                return null;
            }
        }
    }

    public void clearCache() {
        synchronized (bitmapCache) {
            // Empties the cache under the same lock that getBitmap uses; with no entries, evictAll
            // is skipped.
            if (bitmapCache.size() > 0) {
                bitmapCache.evictAll();
            }
        }
    }
}
