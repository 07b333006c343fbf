/*
 * Persists Serializable objects as files in the app cache directory, one file per key, using Java
 * object serialization. saveSerializable writes or overwrites the file and hasCacheFile tests for
 * it. loadSerializable reads it back, relying on hasCacheFile to skip missing files. Failures are
 * reported as false or null rather than thrown.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCache {
    /**
     * 存储序列化对象
     *
     * @param context
     * @param serObj  ：序列化对象
     * @param key     :存储关键字key
     * @return true，存储成功；false，存储失败
     */
    public  static boolean saveSerializable(Context context, Serializable serObj, String key) {
        if (context == null) {
            return false;
        }

        // The key becomes a file name under the cache directory. FileOutputStream truncates any
        // existing file, so saving under the same key replaces the earlier object.
        String filePath = context.getCacheDir() + File.separator + key;
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(serObj);
            // Flushing here pushes the buffered serialized bytes into the file stream before the
            // finally block closes it.
            objectOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断cache文件夹以及key关键字对应的文件是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean hasCacheFile(Context context, String key) {
        return (context != null
                && (context.getCacheDir() != null)
                && (new File(context.getCacheDir(), key).exists()));

    }

    /**
     * 读取序列化对象，文件不存在或读取失败时返回null
     *
     * @param context
     * @param key
     * @return
     */
    public static Serializable loadSerializable(Context context, String key) {
        // Returns null up front for a null context or an absent file, so the later getCacheDir
        // call runs only when a cache directory exists.
        if (!hasCacheFile(context, key)) {
            return null;
        }

        String filePath = context.getCacheDir() + File.separator + key;

        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            objectInputStream = new ObjectInputStream(fileInputStream);
            Serializable obj = (Serializable) objectInputStream.readObject();
            return obj;
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = new File(filePath);
                data.delete();
            }
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
