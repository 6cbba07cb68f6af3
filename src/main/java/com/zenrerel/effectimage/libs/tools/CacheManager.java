/*
 * Keeps an undo-style history of edited images by writing each bitmap's raw pixel bytes to
 * numbered files in hidden folders on external storage, while width, height, row stride and config
 * stay in memory so the pixels can be rebuilt later. There are two separate histories: the show
 * list in the temp folder, tracked by showIndex, and a sub list in the sub folder, tracked by
 * subIndex and seeded from the shown image for a nested editing session. Reading an entry goes
 * through getCacheBuffer or subGetCacheBuffer, which fill the shared imageBuffer from the file,
 * then wrapBitmap or subWrapBitmap, which copy that buffer into a new Bitmap and drop it, so the
 * two steps must run in that order. Most instance methods lock on the single instance because the
 * lists, indices and imageBuffer are shared. Other helpers save compressed JPEGs, decode image
 * files, check free storage and report background loads through two listener interfaces.
 */
package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.zenrerel.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CacheManager implements ICancheManger{
    private final static String TAG = "CacheManager";
    private final String TAG_Test = "savetest";
    /**
     * Last bitmap handed out or set by initBitmap; getShowingBitmap() recycles it before replacing
     * it, so a caller still holding the old reference gets a recycled bitmap.
     */
    private Bitmap showBitmap;
    /**
     * Scratch direct buffer of raw pixel bytes that is alive only between a read or capture and
     * the following wrap or file write; every such path sets it back to null afterwards.
     */
    private ByteBuffer imageBuffer;
    /**
     * JPEG quality passed to Bitmap.compress by saveBitmapTolocal and saveBitmapTolocalSwitch.
     */
    private final int Compress_rate = 100;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private OnImageLoadedListener imagelistener;
    private OnFileLoadedListener onFileLoadedListener;
    private boolean isLoging = true;
    /**
     * Position in showList of the entry currently shown; previous and next keep it within
     * 0..size-1 whenever the list is not empty.
     */
    private int showIndex = 0;
    private int subIndex = 0;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the free-space floor used by isSdcardFull.
     */
    public static final long MIN_SD_CARD_SPACE = 5 * 1024 * 1024;
    /**
     * Status codes passed as the first argument to both listener interfaces.
     */
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_SUCCESS = 0;
    public static int orgw;
    public static int orgh;

    /**
     * Metadata for one cached pixel file. stride is the bitmap's row bytes, and stride * height is
     * the exact size of the file. For example, a 1080x1920 ARGB_8888 image has a stride of 4320
     * and a file of 4320 * 1920 = 8,294,400 bytes.
     */
    class AndroidBitmapInfo {
        int width;
        int height;
        int stride;
        Bitmap.Config config;
        String bufferPath;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getStride() {
            return stride;
        }

        public void setStride(int stride) {
            this.stride = stride;
        }

        public Bitmap.Config getConfig() {
            return config;
        }

        public void setConfig(Bitmap.Config config) {
            this.config = config;
        }

        public String getBufferPath() {
            return bufferPath;
        }

        public void setBufferPath(String bufferPath) {
            this.bufferPath = bufferPath;
        }
    }

    private static CacheManager cacheManager;
    /**
     * Main history. The file for entry i is named after the list size at the moment it was
     * appended, so it is TEMP_PATH + "orgimg" + i as long as entries are only appended.
     */
    private ArrayList<AndroidBitmapInfo> showList = new ArrayList<AndroidBitmapInfo>();
    /**
     * Nested history stored in SUB_PATH as "subimg" + size; subGetPreviousBitmap removes entries
     * from its end.
     */
    private ArrayList<AndroidBitmapInfo> sublist = new ArrayList<AndroidBitmapInfo>();
    /**
     * These paths are built once, when the class loads, from the external storage directory.
     */
    private static final String TEMP_PATH = Environment.getExternalStorageDirectory() + "/Loves/.temp/";
    private static final String SUB_PATH = Environment.getExternalStorageDirectory() + "/Loves/.sub/";
    private static final String PIC_PATH = Environment.getExternalStorageDirectory()+"/Loves/";
    private static final String ORG_FILE = "org";
    private static final String ORG_IMG_PREFIX = "orgimg";
    private static final String SUB_IMG_PREFIX = "subimg";
    private static final String SHOW_IMG_PREFIX = "showimg";

    private CacheManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    /**
     * Empties both histories in memory and resets both indices. The cache files on disk and
     * showBitmap are left as they are.
     */
    public void release() {
        synchronized (this) {
            showList.clear();
            sublist.clear();
            showIndex = 0;
            subIndex = 0;
            if(imageBuffer != null){
                imageBuffer.clear();
                imageBuffer = null;
            }
            System.gc();

        }
    }

    /**
     * Starts a fresh main history by wiping the temp folder, writing bmp's pixels as orgimg0 and
     * making that the only entry, at index 0. showBitmap becomes bmp itself, so a later
     * getShowingBitmap() call recycles the caller's bitmap. If the write fails, an IOException is
     * thrown before showList is replaced.
     */
    public void initBitmap(Bitmap bmp) throws Exception {
        synchronized (this) {
            initTempFolder();

            String orgpath = TEMP_PATH + ORG_IMG_PREFIX + 0;
            imageBuffer = getBytesFromImage(bmp);
            showBitmap = bmp;
            boolean cached = cacheFile(imageBuffer, orgpath);

                // The buffer is released whether or not the write succeeded, so a failed write
                // does not keep a full-image allocation alive.
                imageBuffer.clear();
            imageBuffer = null;
            if (!cached) {
                throw new IOException("cache write failed");
            }
            AndroidBitmapInfo bitmapInfo = new AndroidBitmapInfo();
            bitmapInfo.width = bmp.getWidth();
            bitmapInfo.height = bmp.getHeight();
            bitmapInfo.config = bmp.getConfig();
            bitmapInfo.bufferPath = orgpath;
            // Row bytes are stored so that reading back allocates exactly rowBytes * height, the
            // size getBytesFromImage wrote.
            bitmapInfo.stride = bmp.getRowBytes();
            showList.clear();
            showList.add(bitmapInfo);
            showIndex = 0;
        }
    }

    /**
     * 是否有可用的图片
     * @return
     */
    public boolean isAvaliable() {
        return showList.size() > 0;
    }

    /**
     * 将图片追加到显示历史中，并设为当前显示的图片
     *
     * @param bmp
     * @return
     */
    public boolean saveSubModules(Bitmap bmp) {
        synchronized (this) {
            boolean result = false;
            if (bmp != null) {
                String orgpath = TEMP_PATH + ORG_IMG_PREFIX + showList.size();
                imageBuffer = getBytesFromImage(bmp);
                boolean cached = cacheFile(imageBuffer, orgpath);
                    imageBuffer.clear();
                imageBuffer = null;
                System.gc();
                if (!cached) {
                    return false;
                }
                AndroidBitmapInfo bitmapInfo = new AndroidBitmapInfo();
                bitmapInfo.width = bmp.getWidth();
                bitmapInfo.height = bmp.getHeight();
                bitmapInfo.config = bmp.getConfig();
                bitmapInfo.bufferPath = orgpath;
                bitmapInfo.stride = bmp.getRowBytes();
                showList.add(bitmapInfo);

                // The newly appended entry becomes the current one.
                showIndex = showList.size() - 1;
                Utils.Log(false, "indextest","showList size:" + showList.size() + " index:" + showIndex);

                result = true;
            }
            return result;
        }
    }

    /**
     * 缓存buffer到唯一路径的文件中
     * @param byteBuffer
     * @param path
     * @return
     */
    public boolean cacheFile(ByteBuffer byteBuffer, String path) {
        // Any existing file at path is deleted and a new, empty one is created, because
        // cancheImageToLocal writes only into a file that exists. A missing parent folder makes
        // createNewFile throw. That exception is swallowed, as is any other, and the method
        // returns false.
        synchronized (this) {
            boolean result = false;
            File orgfile = new File(path);
            if (orgfile.exists()) {
                orgfile.delete();
            }
            try {
                if (orgfile.createNewFile()) {
                    result = cancheImageToLocal(byteBuffer, orgfile);
                } else {
                    Utils.Log(false, TAG, "createNewFile error");
                }
            } catch (Exception e) {

            }
            return result;
        }
    }

    /**
     * 清空所有temp文件夹下的缓存文件
     */
    public void initTempFolder() {
        // Deletes only the plain files inside the temp folder and then the folder itself, then
        // recreates it empty. If a subfolder is present, the folder delete fails and mkdirs leaves
        // the existing folder as it is.
        synchronized (this) {
            File file = new File(TEMP_PATH);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
                file.delete();
            }
            file.mkdirs();
        }
    }

    /**
     * 在后台线程中删除temp缓存文件夹
     */
    public void deleteCacheDir() {
        // Returns at once. The lock covers only starting the thread; the deletion itself runs on
        // that thread without holding it.
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(TEMP_PATH);
                    if (file.exists()) {
                        File[] files = file.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                files[i].delete();
                            }
                        }
                        file.delete();
                    }
                }
            }).start();
        }
    }

    /**
     * 将buffer转换成文件流保存到本地
     *
     * @param bytes 字节缓冲区
     * @param file  需要保存的文件
     * @return
     */
    public boolean cancheImageToLocal(ByteBuffer bytes, File file) {
        // Returns false for a null buffer, a null file or a file that does not exist. The whole
        // capacity is copied starting from position 0, so the buffer's contents must fill its
        // capacity, as buffers from getBytesFromImage do. The bytes are then written in 1024-byte
        // chunks; 8,294,400 bytes take 8100 chunks.
        synchronized (this) {
            boolean result = false;
            if (bytes != null && file != null && file.exists()) {
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buffer = new byte[1024];
                byte[] tempbuffer = new byte[bytes.capacity()];
                try {
                    // copyPixelsToBuffer leaves the position at the end of the buffer; without
                    // this rewind, get would throw BufferUnderflowException.
                    bytes.position(0);
                    bytes.get(tempbuffer);
                    // clear only resets the position and limit. The pixel bytes stay in the buffer
                    // until the caller drops it.
                    bytes.clear();
                    is = new ByteArrayInputStream(tempbuffer);
                    fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        byte[] outBuffer = new byte[len];
                        System.arraycopy(buffer, 0, outBuffer, 0, len);
                        fos.write(outBuffer);
                        fos.flush();
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    System.gc();
                    result = true;
                } catch (Exception e) {
                    Utils.Log(false, TAG, e.getMessage());
                } finally {
                    // Closes the stream when an exception skipped the close above; closing it
                    // again on the success path has no further effect.
                    closeQuietly(fos);
                }
            }
            return result;
        }
    }

    /**
     * 將Bitmap转换为Buffer
     * @param bmp
     * @return
     */
    public ByteBuffer getBytesFromImage(Bitmap bmp) {
        synchronized (this) {
            // Byte count is row bytes times height. For example, a 1080-wide ARGB_8888 bitmap has
            // 4320 row bytes, times a height of 1920 gives 8,294,400 bytes.
            int pixelsCount = bmp.getRowBytes() * bmp.getHeight();

            ByteBuffer tempBuffer = ByteBuffer.allocateDirect(pixelsCount);
            // Leaves the buffer position at the end of the copied pixels, which is why
            // cancheImageToLocal rewinds before reading.
            bmp.copyPixelsToBuffer(tempBuffer);

            return tempBuffer;
        }
    }

    @Override
    public Bitmap getShowingBitmap() {
        synchronized (this) {

            getCacheBuffer();
            Utils.Log(false, "indextest", "showlist size:" + showList.size() + " index:" + showIndex);
            if (showBitmap != null && !showBitmap.isRecycled()) {
                showBitmap.recycle();
                showBitmap = null;
            }
            showBitmap = wrapBitmap();
            return showBitmap;
        }
    }

    @Override
    public Bitmap getShowingBitmap(boolean newbmp) {
        synchronized (this) {
            if (newbmp) {
                getCacheBuffer();
                showBitmap = wrapBitmap();
            } else {
                if (showBitmap != null) {
                    Bitmap.Config config = showBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : showBitmap.getConfig();
                    return showBitmap.copy(config, true);
                }
            }
            return showBitmap;
        }
    }

    @Override
    public Bitmap getPreviousBitmap() {
        synchronized (this) {
            showIndex--;
            if (showIndex < 0) {
                showIndex = 0;
            }
            getCacheBuffer();
            showBitmap = wrapBitmap();
            return showBitmap;
        }
    }


    @Override
    public Bitmap getNextBitmap() {
        synchronized (this) {
            showIndex++;
            if (showIndex > showList.size() - 1) {
                showIndex = showList.size() - 1;
            }
            getCacheBuffer();
            showBitmap = wrapBitmap();
            return showBitmap;
        }
    }

    /**
     * 获取缓存的Buffer
     */
    public void getCacheBuffer() {
        // Allocates stride * height bytes, reads the whole file into memory and copies it into the
        // buffer. A file larger than the buffer makes put throw; that exception, like any read
        // failure or OutOfMemoryError, leaves imageBuffer null, and wrapBitmap then returns null.
        synchronized (this) {
            AndroidBitmapInfo bitmapInfo = showList.get(showIndex);
            String bufferpath = bitmapInfo.getBufferPath();
            if (imageBuffer != null) {
                imageBuffer.clear();
            }
            imageBuffer = ByteBuffer.allocateDirect(bitmapInfo.getStride() * bitmapInfo.getHeight());
            imageBuffer.position(0);
            FileInputStream fis = null;
            try {
                File file = new File(bufferpath);
                fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                byte[] tempbuffer = new byte[1024];
                while ((len = fis.read(tempbuffer)) != -1) {
                    byte[] outbuffer = new byte[len];
                    System.arraycopy(tempbuffer, 0, outbuffer, 0, len);
                    baos.write(outbuffer);
                }
                baos.flush();
                // Rewinding here lets wrapBitmap copy the pixels from the first byte.
                imageBuffer.put(baos.toByteArray());
                imageBuffer.position(0);
            } catch (java.lang.OutOfMemoryError e) {
                imageBuffer = null;
                System.gc();
            } catch (Exception e) {
                imageBuffer = null;
            } finally {
                closeQuietly(fis);
            }
        }
    }


    /**
     * 将buffer转成bitmap
     *
     * @return
     */
    public Bitmap wrapBitmap() {
        // Builds a bitmap from the current entry's width, height and config, then releases
        // imageBuffer so each loaded buffer is used only once. It returns null if getCacheBuffer
        // could not fill the buffer. copyPixelsFromBuffer needs at least the bitmap's byte count
        // from position 0.
        synchronized (this) {
            AndroidBitmapInfo bitmapInfo = showList.get(showIndex);
            // ARGB_8888 is used when the stored config is null; in that case the stored stride
            // still reflects the original bitmap.
            Bitmap.Config config = bitmapInfo.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmapInfo.getConfig();
            if (imageBuffer == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(bitmapInfo.getWidth(), bitmapInfo.getHeight(), config);
            imageBuffer.position(0);
            bitmap.copyPixelsFromBuffer(imageBuffer);
            if (imageBuffer != null) {
                imageBuffer.clear();
            }
            imageBuffer = null;
            System.gc();
            return bitmap;
        }
    }

    public void setOnFileLoadedListener(OnFileLoadedListener listener) {
        this.onFileLoadedListener = listener;
    }


    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        this.imagelistener = listener;
    }

    /**
     * On a background thread, this takes a copy of the shown image and seeds the sub history with
     * it, then reports the result on the main thread. The listener is held in a field, so a later
     * call replaces the listener that an earlier pending task will report to.
     */
    public void loadImageAsync(final Context context, OnFileLoadedListener listener) {
        this.setOnFileLoadedListener(listener);
        AsyncTask<Object, Integer, Bitmap> async = new AsyncTask<Object, Integer, Bitmap>() {

            @Override
            protected void onPreExecute() {


            }

            @Override
            protected Bitmap doInBackground(Object... params) {
                // This seeds the sub-history with a mutable copy of the current image, so
                // sub-editing starts from what is shown. A null copy or a failed write makes
                // subInitBitmap throw, and the result is then reported as STATUS_ERROR.
                Bitmap bmp = getShowingBitmap(false);
                try {
                    subInitBitmap(bmp);
                } catch (Exception e){
                    return null;
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result ) {
                int status = STATUS_ERROR;

                if (result != null){
                    status = STATUS_SUCCESS;
                }

                if (onFileLoadedListener != null) {
                    onFileLoadedListener.onFileLoaded(status, result);
                }
            }


        };
        async.execute();
    }

    /**
     * On a background thread, this reloads the current main entry from disk, which also replaces
     * showBitmap, then reports on the main thread. The listener is held in a shared field, as in
     * loadImageAsync.
     */
    public void loadImageAsyncComp(final Context context, OnImageLoadedListener listener) {
        this.setOnImageLoadedListener(listener);
        AsyncTask<Object, Integer, Bitmap> async = new AsyncTask<Object, Integer, Bitmap>() {

            @Override
            protected void onPreExecute() {


            }

            @Override
            protected Bitmap doInBackground(Object... params) {

                return CacheManager.getInstance().getShowingBitmap(true);

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // STATUS_ERROR is reported when no bitmap came back, as in loadImageAsync.
                if (imagelistener != null)
                    imagelistener.onImageLoaded(result == null ? STATUS_ERROR : STATUS_SUCCESS, result);
            }


        };
        async.execute();
    }

    /**
     * Writes a JPEG to the file name produced by FileUtils.generateToSaveFileName(null) and
     * returns that path. It returns null if creating, opening, compressing or writing fails.
     */
    public String saveBitmapTolocal(Bitmap bmp) {
        String path = FileUtils.generateToSaveFileName(null);
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            if (!bmp.compress(compressFormat, Compress_rate, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
            fos.close();
            // The passed bitmap is recycled after a successful write, so callers must not draw it
            // afterwards. If an exception occurs it is left alone, and null is returned.
            bmp.recycle();


        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fos);
        }
        return path;
    }

    /**
     * Writes a JPEG to the single fixed path PIC_PATH + "tempjpgfile", replacing whatever the last
     * call wrote, and creates the parent folders if needed. Unlike saveBitmapTolocal, it leaves
     * the passed bitmap unrecycled. It returns null if compression reports failure or an exception
     * occurs.
     */
    public String saveBitmapTolocalSwitch(Bitmap bmp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss");
        String path = PIC_PATH+"tempjpgfile";
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!bmp.compress(compressFormat, Compress_rate, fos)) {
                return null;
            }
            fos.close();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fos);
        }
        return path;
    }


    /**
     * Resets the sub history and its folder, then writes bmp as subimg0; the list was just
     * cleared, so its size is 0. That entry becomes the only one, at subIndex 0. If the write
     * fails, an IOException is thrown and sublist stays empty.
     */
    public void subInitBitmap(Bitmap bmp) throws Exception {
        synchronized (this) {
            sublist.clear();
            subIndex = 0;
            // The folder is wiped after the in-memory list is cleared, so no entry refers to a
            // deleted file.
            initFolder();
            String orgpath = SUB_PATH + SUB_IMG_PREFIX + sublist.size();
            imageBuffer = getBytesFromImage(bmp);
            boolean cached = cacheFile(imageBuffer, orgpath);
            if (imageBuffer != null) {
                imageBuffer.clear();
            }
            imageBuffer = null;
            if (!cached) {
                throw new IOException("cache write failed");
            }
            AndroidBitmapInfo bitmapInfo = new AndroidBitmapInfo();
            bitmapInfo.width = bmp.getWidth();
            bitmapInfo.height = bmp.getHeight();
            bitmapInfo.config = bmp.getConfig();
            bitmapInfo.bufferPath = orgpath;
            bitmapInfo.stride = bmp.getRowBytes();
            sublist.add(bitmapInfo);
            Utils.Log(false, "indextest","sublist size:" + sublist.size() + " index:" + subIndex);
        }

    }

    /**
     * Same wipe-and-recreate as initTempFolder, applied to the sub folder.
     */
    private void initFolder() {
        synchronized (this) {
            File file = new File(SUB_PATH);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
                file.delete();
            }
            file.mkdirs();
        }
    }


    /**
     * Steps back and removes the entry that was current, so the sub history behaves like a stack.
     * For example, with entries 0..2 at subIndex 2, entry 1 is loaded, entry 2 is removed and the
     * size drops to 2. The next subSaveHistory then writes subimg2 again, over the old file. At
     * index 0 nothing is removed and entry 0 is reloaded.
     */
    public Bitmap subGetPreviousBitmap() {
        synchronized (this) {
            int lastindex = subIndex;
            subIndex--;
            if (subIndex < 0) {
                subIndex = 0;
            }
            // The pixels are loaded before the removal, while the index still refers to the
            // intended entry.
            subGetCacheBuffer();
            if (lastindex != 0) {
                sublist.remove(lastindex);
            }


            return subWrapBitmap();
        }
    }

    /**
     * Moves forward one entry with the index clamped to the last one, then reloads and wraps it.
     */
    public Bitmap subGetNextBitmap() {
        synchronized (this) {
            subIndex++;
            if (subIndex > sublist.size() - 1) {
                subIndex = sublist.size() - 1;
            }
            subGetCacheBuffer();
            return subWrapBitmap();
        }
    }

    /**
     * Reads the current sub entry's file into a new stride * height buffer. Unlike getCacheBuffer,
     * an exception here leaves imageBuffer as the allocated buffer rather than null, so
     * subWrapBitmap still receives a buffer.
     */
    private void subGetCacheBuffer() {
        synchronized (this) {
            AndroidBitmapInfo bitmapInfo = sublist.get(subIndex);
            String bufferpath = bitmapInfo.getBufferPath();
            if (imageBuffer != null) {
                imageBuffer.clear();
            }
            imageBuffer = ByteBuffer.allocateDirect(bitmapInfo.getStride() * bitmapInfo.getHeight());
            imageBuffer.position(0);
            FileInputStream fis = null;
            try {
                File file = new File(bufferpath);
                fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                byte[] tempbuffer = new byte[1024];
                while ((len = fis.read(tempbuffer)) != -1) {
                    byte[] outbuffer = new byte[len];
                    System.arraycopy(tempbuffer, 0, outbuffer, 0, len);
                    baos.write(outbuffer);
                }
                baos.flush();
                imageBuffer.put(baos.toByteArray());
                imageBuffer.position(0);
            } catch (Exception e) {

            } finally {
                closeQuietly(fis);
            }
        }
    }

    /**
     * Expects imageBuffer to have been filled by subGetCacheBuffer just before, within the same
     * locked call. The buffer is released after copying.
     */
    private Bitmap subWrapBitmap() {
        synchronized (this) {
            AndroidBitmapInfo bitmapInfo = sublist.get(subIndex);
            Bitmap.Config config = bitmapInfo.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmapInfo.getConfig();
            Bitmap bitmap = Bitmap.createBitmap(bitmapInfo.getWidth(), bitmapInfo.getHeight(), config);
            imageBuffer.position(0);
            bitmap.copyPixelsFromBuffer(imageBuffer);
            if (imageBuffer != null) {
                imageBuffer.clear();
            }
            imageBuffer = null;
            return bitmap;
        }
    }

    /**
     * A null bmp returns false. Otherwise, bmp's pixels are written to a file named after the
     * current sub list size, replacing any file of that name, then appended as the new current
     * entry. It returns false if the write fails, and in that case no entry is added.
     */
    public boolean subSaveHistory(Bitmap bmp) {
        synchronized (this) {
            if (bmp == null) {
                return false;
            } else {
                String orgpath = SUB_PATH + SUB_IMG_PREFIX + sublist.size();
                if (imageBuffer != null) {
                    imageBuffer.clear();
                }
                imageBuffer = getBytesFromImage(bmp);
                boolean cached = cacheFile(imageBuffer, orgpath);
                imageBuffer.clear();
                imageBuffer = null;
                System.gc();
                if (!cached) {
                    return false;
                }
                AndroidBitmapInfo bitmapInfo = new AndroidBitmapInfo();
                bitmapInfo.width = bmp.getWidth();
                bitmapInfo.height = bmp.getHeight();
                bitmapInfo.config = bmp.getConfig();
                bitmapInfo.bufferPath = orgpath;
                bitmapInfo.stride = bmp.getRowBytes();
                sublist.add(bitmapInfo);

                subIndex = sublist.size() - 1;

                return true;
            }
        }
    }


    /**
     * The in-memory sub history is cleared right away, so callers see it empty. The folder removal
     * runs later on a new thread that takes the same lock, so it waits for any sub operation still
     * in progress.
     */
    public void subdestory() {
        synchronized (this) {
            subIndex = 0;
            sublist.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (CacheManager.this) {
                        // A sub history seeded again since the close keeps its files.
                        if (!sublist.isEmpty()) {
                            return;
                        }
                        File file = new File(SUB_PATH);
                        if (file.exists()) {
                            File[] files = file.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].isFile()) {
                                    files[i].delete();
                                }
                            }
                            file.delete();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 是否SD卡空间不足
     * @return true if less than 5M is available
     */
    public static boolean isSdcardFull()
    {
        // Reads the free space of the external storage root.
        String sdcard= Environment.getExternalStorageDirectory().getPath();
        File file=new File(sdcard);
        StatFs statFs = new StatFs(file.getPath());
        // Four blocks are subtracted before multiplying. With 4096-byte blocks, 1284 free blocks
        // give 1280 * 4096 = 5,242,880 bytes, which is not below the floor, so the result is
        // false; 1283 free blocks give 5,238,784 bytes, so the result is true.
        long size=(statFs.getAvailableBlocks()-4L)*statFs.getBlockSize();

        if(size<MIN_SD_CARD_SPACE)
            return true;
        else return false;
    }

    /**
     * save original image to local
     *
     * @param bitmap generated result
     * @param path file path
     */
    public void saveImg(Bitmap bitmap, String path)
    {
        // Returns silently when storage is low. Otherwise, any existing file at path is replaced
        // by a quality-100 JPEG. IOExceptions are ignored and no result is reported.
        if(isSdcardFull())
            return;

        File f = new File(path);
        if (!f.getParentFile().exists())
            f.getParentFile().mkdirs();

        if (f.exists())
        {
            f.delete();
        }

        try
        {
            f.createNewFile();
            FileOutputStream fileOS = new FileOutputStream(f);
            // The boolean returned by compress is not checked here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);
            fileOS.close();
        } catch (IOException e)
        {
        }
    }

    /**
     * Decodes an encoded image file, such as the JPEGs written by saveImg. It returns null when
     * the file cannot be opened or BitmapFactory cannot decode it.
     */
    public Bitmap loadBitmap(String path){
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(fis);
        } catch (Exception e){

        } finally {
            closeQuietly(fis);
        }
        return bmp;
    }

    /**
     * A null argument is ignored, and an IOException thrown on close is discarded.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 检查文件夹
     */
    public static void initFolders()
    {
        // Ensures that ColorLife, its SysBg subfolder and the backgrounds folder under that exist
        // on external storage; folders that already exist are left untouched.
        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ColorLife";
        File file = new File(dirName);
        if (!file.exists())
        {
            file.mkdirs();

        }

        dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ColorLife/SysBg";
        file = new File(dirName);
        if (!file.exists())
        {
            file.mkdirs();
        }

        dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ColorLife/SysBg/backgrounds";
        file = new File(dirName);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    /**
     * Writes a quality-90 JPEG to the fixed file "wallpaper" under ColorLife/SysBg, replacing any
     * earlier one and creating the parent folder if needed. Any exception is ignored.
     */
    public static void storeBg(Bitmap bmp){
        FileOutputStream outputStream = null;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ColorLife/SysBg/wallpaper";
        File file = new File(path );
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        try {
            outputStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
        }catch (Exception e){

        }


    }
    /**
     * The first argument is STATUS_SUCCESS or STATUS_ERROR, not an error code. loadImageAsyncComp
     * reports STATUS_ERROR whenever bmp is null.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(int error, Bitmap bmp);
    }
    /**
     * loadImageAsync passes the copied bitmap with STATUS_SUCCESS, or null with STATUS_ERROR.
     */
    public interface OnFileLoadedListener {
        void onFileLoaded(int error, Bitmap bmp);
    }
}
