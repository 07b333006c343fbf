/*
 * Shows a swipeable set of image pages and decodes each page's bitmap from a file path only when
 * the pager asks for that page. The views list and imagePaths are parallel lists, matched by
 * position, and setImagePaths must have filled imagePaths before pages are created. Decoded
 * bitmaps are shared through an LRU cache keyed by path. instantiateItem fills the cache and
 * destroyItem drains it. A bitmap is recycled only when no other page's ImageView still shows it.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.NoopHelper;
import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * One page view per position; getCount takes its size, so imagePaths needs at least this many
     * entries or decoding for the extra pages fails.
     */
    public List<? extends View> views;
    public List<String> imagePaths = new ArrayList<String>();
    public LruCache<String, Bitmap> bitmapCache;
    public BitmapFactory.Options decodeOptions;

    /**
     * A null list leaves an empty one in place, so the pager gets zero pages rather than a null
     * pointer.
     */
    public BannerPagerAdapter(List<? extends View> views) {
        this.decodeOptions = new BitmapFactory.Options();
        this.views = new ArrayList<>();

        if (views != null)
            this.views = views;

        // Cache capacity is in KB, matching sizeOf, so the budget equals the whole maximum heap in
        // KB (for example, a 256 MB heap gives 262144).
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            // entry size in KB
            @Override
            public int sizeOf(String key, Bitmap value) {
                // For example, a 1000x500 ARGB_4444 bitmap has 2000 row bytes, so 2000*500/1024 =
                // 976 KB counts against the capacity.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

        decodeOptions.inJustDecodeBounds = false;
        // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, with inDither smoothing the
        // reduced colour depth.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inDither = true;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (views.get(position) != null
                && views.get(position) instanceof ImageView) {
            ((ImageView) views.get(position)).setImageBitmap(null);
        }
        // Two positions with the same path share one cached bitmap, so recycling it while another
        // page still draws it would break that page.
        Bitmap bitmap = getCachedBitmap(position);
        if (bitmap != null && !isShownByOtherPage(position, bitmap)) {
            bitmap.recycle();
            // Eviction follows recycling so a later instantiateItem for this path decodes afresh
            // instead of getting the recycled bitmap.
            evictBitmap(position);
        }

        ((ViewPager) container).removeView(views.get(position));
        System.gc();
    }

    @Override
    public void startUpdate(View container) {
        NoopHelper.noop("BannerAdapter", "startUpdate");
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Any exception here, such as a position beyond imagePaths, is only printed, and the view
        // is still added without an image.
        try {
            Bitmap bitmap = getCachedBitmap(position);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(imagePaths.get(position),
                        decodeOptions);
                if (bitmap != null) {
                    cacheBitmap(position, bitmap);
                }
            }
            if (bitmap != null) {
                ((ImageView) views.get(position)).setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((ViewPager) container).addView(views.get(position));
        // The page key is the view itself, which is why isViewFromObject can compare by identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Scans every other ImageView and compares the bitmap behind its BitmapDrawable by reference,
     * not by content.
     */
    private boolean isShownByOtherPage(int position, Bitmap bitmap) {
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (i != position && view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable instanceof BitmapDrawable
                        && ((BitmapDrawable) drawable).getBitmap() == bitmap) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void cacheBitmap(int current, Bitmap bitmap) {
        synchronized (bitmapCache) {
            // Only the first bitmap stored for a path is kept; a second one for the same path is
            // not put.
            if (getCachedBitmap(current) == null) {
                bitmapCache.put(imagePaths.get(current), bitmap);
            }
        }
    }

    public final Bitmap getCachedBitmap(int current) {
        synchronized (bitmapCache) {
            // Each get here counts as an access, which moves the entry to the most recently used
            // end of the LRU order.
            if (imagePaths != null && bitmapCache.get(imagePaths.get(current)) != null) {
                return bitmapCache.get(imagePaths.get(current));
            }
            return null;
        }
    }

    public final void evictBitmap(int current) {
        synchronized (bitmapCache) {
            bitmapCache.remove(imagePaths.get(current));
        }
    }
    /**
     * The list is held as given, not copied; cache entries under paths from an earlier list stay
     * until the LRU evicts them.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
