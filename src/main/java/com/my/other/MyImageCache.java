/*
 * Caches up to maxCount bitmaps keyed by URL with least-recently-used eviction. imgNameList holds
 * the key order with the oldest at index 0, and bmpHash holds the bitmaps. Adding stores a private
 * mutable copy, reading returns another copy and moves the key to the end, and eviction or removal
 * recycles the cached copy. The list and map change in separate calls, so each method that touches
 * one must keep the other in step.
 */
package com.my.other;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyImageCache {
    /**
     * Capacity. Lowering it does not evict at once, because each add removes just one oldest entry
     * when the list is at or above the limit.
     */
    private int maxCount = 20;
    private volatile CopyOnWriteArrayList<String> imgNameList = new CopyOnWriteArrayList<>();
    private volatile ConcurrentHashMap<String, Bitmap> bmpHash = new ConcurrentHashMap<>();


    public MyImageCache() {
    }

    public MyImageCache(int count) {
        this.maxCount = count;
    }

    /**
     * 移除缓存中不在namList里的图片
     *
     * @param namList 仍需保留的图片名列表
     */
    public void removeUselessItems(CopyOnWriteArrayList<String> namList) {
        try {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries inside the
            // loop does not throw.
            for (String s : imgNameList) {
                if (!namList.contains(s)) {
                    removeImageInCache(s);
                }
            }
        } catch (Exception ex) {

        }
    }


    // 设置图片缓存的最大数量
    public void setMaxImageCountInCache(int count) {
        maxCount = count;
    }

    /**
     * 加入一张图片到缓存
     *
     * @param url 图片url
     * @param bmp 图片bitmap
     * @return 是否成功
     */
    public boolean addBitmapToCache(String url, Bitmap bmp) {
        boolean result = false;
        try {
            if (bmp != null) {
                // For a known key, only its recency moves to the end and true is returned. The new
                // bmp is not stored, and the earlier cached bitmap stays.
                if (imgNameList.contains(url)) {
                    while (imgNameList.contains(url)) {
                        imgNameList.remove(url);
                    }
                    imgNameList.add(url);
                    return true;
                }
                if (imgNameList.size() >= maxCount) {
                    removeFirstImage();
                }
                // Storing a copy keeps the cache independent of the caller recycling its own
                // bitmap. If copy returns null, the map put throws and false is returned.
                bmp = bmp.copy(bmp.getConfig(), true/* isMutable */);
                bmpHash.put(url, bmp);
                imgNameList.add(url);
                result = true;
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 从缓存中获取一张图片
     *
     * @param url 图片url
     * @return Bitmap
     */
    public Bitmap getImageFromCache(String url) {
        Bitmap result = null;
        try {
            Bitmap tmp = bmpHash.get(url);
            if (tmp != null) {
                // Moving the key to the end marks it most recently used. The returned copy belongs
                // to the caller.
                imgNameList.remove(url);
                imgNameList.add(url);
                result = tmp.copy(tmp.getConfig(), true/* isMutable */);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 从缓存中清除一张指定Url的图片
     */
    public void removeImageInCache(String url) {
        try {
            // Only keys present in the order list are removed, and the removed bitmap is recycled.
            if (imgNameList.contains(url)) {
                imgNameList.remove(url);
                Bitmap bmp = bmpHash.remove(url);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 从缓存中判断指定图片是否存在
     *
     * @param url 图片url
     * @return 是否成功
     */
    public boolean isImageExistsInCache(String url) {
        boolean result = false;
        try {
            // A positive check also refreshes the key's recency, just as a read does.
            if (imgNameList.contains(url)) {
                imgNameList.remove(url);
                imgNameList.add(url);
                result = true;
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 清空缓存中的所有图片
     *
     * @return 是否成功
     */
    public boolean clearAllCache() {
        boolean result = false;
        try {
            imgNameList.clear();

            // Each cached copy is recycled before the map is cleared. Copies already handed out by
            // getImageFromCache are separate objects and are not touched.
            Iterator iter = bmpHash.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object val = entry.getValue();
                Bitmap bmp = (Bitmap) val;
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bmpHash.clear();
            System.gc();
            return true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 移除图片缓存中最老的一张图片
     *
     * @return Bitmap 是否成功
     */
    private boolean removeFirstImage() {
        boolean result = false;
        try {
            // Index 0 is the least recently used key. An empty list throws here, and false is
            // returned.
            String url = imgNameList.remove(0);
            Bitmap bmp = bmpHash.remove(url);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
