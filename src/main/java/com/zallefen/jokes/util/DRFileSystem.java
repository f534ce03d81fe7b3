/*
 * Builds and creates the app's folders under external storage and reads and writes files in them.
 * Every directory getter first checks that external storage is mounted and returns null if it is
 * not. Otherwise it creates the folder with mkdirs and returns its path with a trailing slash.
 * Image subfolders are named by the MD5 of a fixed tag inside the image folder. Text cached per
 * URL is stored in the des folder under the MD5 of that URL, so writeData, appendFile,
 * reWriteFile, readSDFile and deleteFile all find the same file for the same URL. Most I/O errors
 * are logged or printed and swallowed; inputStreamToString throws them instead.
 */
package com.zallefen.jokes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.base.library.util.LogUtils;
import com.base.library.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DRFileSystem {
    /**
     * These folder constants are joined directly to the storage root from getSDPath, so each
     * begins with a slash and ends with one, ready for a file name.
     */
    public static final String BASE_URL = "/.SysYQL/";
    public static final String DRDES_URL = "/.SysYQL/des/";
    public static final String DRIMAGE_URL = "/.SysYQL/images/";
    public static final String DRTIME_URL = "/.SysYQL/times/";
    public static final String BD_URL = "/.SysYQL/cache/";
    public static final String DOWNLOAD = "/.SysYQL/download/";
    /**
     * These tags are not used as folder names themselves; their MD5 names the image subfolders.
     */
    public static final String NEW_IMAGE_URL = "newimage";
    public static final String DUANZI_GIF_URL = "duanzigif";
    public static final String AD_IMAGE_URL = "adimage";
    private static final String TAG = "DRFileSystem";

    /**
     * Returns the external storage root only while it is mounted; otherwise it returns null, which
     * every directory getter below passes on.
     */
    public static String getSDPath() {
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdDir;
    }

    public static void writeData(String data, String url) {

        // Hashing the URL maps any URL, slashes and query included, to one flat file name in the
        // des folder; the content is written as UTF-8 and replaces the old content.
        String fpath = getFileDirPath() + MD5.getMD5str(url);
        writeFile(data, fpath);

    }

    /**
     * Also returns true when no file exists, so true means the file is absent after the call.
     */
    public static boolean deleteFile(String url) {
        String fpath = getFileDirPath() + MD5.getMD5str(url);
        File f = new File(fpath);
        if (f.exists()) {
            return f.delete();
        } else {
            return true;
        }

    }

    private static final String file = "data/data/com.zallefen.locker/cache/cropped";


    /**
     * Deletes only the single entry at this path; File.delete returns false for a folder that
     * still has contents.
     */
    public static boolean deletePhotoCache() {
        File f = new File(file);
        if (f.exists()) {
            return f.delete();
        } else {
            return true;
        }
    }


    /**
     * Opens the URL's cache file in append mode, so repeated calls join their data; FileWriter
     * uses the platform default charset, not the UTF-8 that writeFile uses.
     */
    public static void appendFile(String data, String url) {
        String fpath = getFileDirPath() + MD5.getMD5str(url);
        try {
            File f = new File(fpath);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileWriter writer = new FileWriter(fpath, true);
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the whole content of the same file that writeData uses, but writes it through
     * FileWriter's default charset.
     */
    public static void reWriteFile(String data, String url) {
        String fpath = getFileDirPath() + MD5.getMD5str(url);
        try {
            File file = new File(fpath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file);
            fw.write(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * GIF图片存放目录
     *
     * @return 文件夹路径，null表示sd卡不存在
     */
    public static String getDuanziGIFDirPath() {
        // The GIF folder is nested as <root>/.SysYQL/images/<MD5 of "duanzigif">/, and
        // getImgDirPath creates the parent along the way.
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getImgDirPath() + MD5.getMD5str(DUANZI_GIF_URL) + "/";
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }

    }

    public static String getTimeDirPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getSDPath() + DRTIME_URL;
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }
    }

    public static String getImgDirPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            // 得到图片的目录，原始image
            String dirPath = getSDPath() + DRIMAGE_URL;
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }

    }

    public static String getNewImgDirPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getImgDirPath() + MD5.getMD5str(NEW_IMAGE_URL) + "/";
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }
    }

    /**
     * 新闻图集的文件个数
     *
     * @return
     */
    public static int getNewImgDirFileNum() {
        int count = 0;
        // Each getNewImgDirPath call checks storage again and runs mkdirs; the count covers direct
        // children only, both files and subfolders.
        if (!StringUtils.isEmpty(getNewImgDirPath())) {
            File file = new File(getNewImgDirPath());
            if (file.exists() && file.isDirectory()) {
                count = file.list().length;
            }
        }
        return count;
    }

    public static String getDBPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getSDPath() + BD_URL;
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }
    }

    /**
     * DRDownloadManager appends package file names to this path, which relies on the trailing
     * slash.
     */
    public static String getDownloadPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getSDPath() + DOWNLOAD;
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }
    }


    /**
     * 广告图片存放目录
     */
    public static String getAdImgPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            // 广告目录
            String dirPath = getImgDirPath() + MD5.getMD5str(AD_IMAGE_URL) + "/";
            File file = new File(dirPath);
            if (!file.exists())
                file.mkdirs();
            return dirPath;
        }
    }

    /*
     * 转化url：如 http://a.example/b/c.png －> a_example_b_c.png
     */
    public static String url2path(String url) {
        String res = url.substring(7, url.lastIndexOf("."));
        res = res.replaceAll("/", "_");
        res = res.replace(".", "_");
        res += url.substring(url.lastIndexOf("."), url.length());
        return res;
    }

    /**
     * The des folder holds the URL-keyed text cache used by the read and write methods above and
     * below.
     */
    public static String getFileDirPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getSDPath() + DRDES_URL;
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }

    }

    public static String getBaseUrlPath() {
        if (getSDPath() == null) {
            return null;
        } else {
            String dirPath = getSDPath() + BASE_URL;
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return dirPath;
        }

    }

    /**
     * 判断@param path的文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean exists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * 将bitmap保存到文件
     */
    public static void writeBitmap(Bitmap bitmap, String filename) {

        // Always writes PNG, a lossless format, so the quality value 90 has no effect; an existing
        // file is overwritten.
        try {
            File f = new File(filename);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "" + e);
        }
    }

    /**
     * 将内容存入指定文件
     *
     * @param o
     * @param filename
     */
    public static void writeFile(Object o, String filename) {
        // Only String content works: o is cast to String, and any other type throws
        // ClassCastException, which is not caught here. The text is written as UTF-8 and replaces
        // any existing content.
        try {
            File f = new File(filename);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            OutputStreamWriter output = new OutputStreamWriter(fos, "utf8");
            output.write((String) o);
            fos.flush();
            output.flush();
            fos.close();
            output.close();
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "" + e);
        }
    }

    /**
     * Looks in the image folder itself, not a subfolder, under the MD5 of the URL; it returns null
     * when the file is missing, and the caller must close the stream.
     */
    public static InputStream getInputStream(String url) {
        FileInputStream inputStream = null;
        String filePath = getImgDirPath() + MD5.getMD5str(url);
        try {
            inputStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        }
        return inputStream;
    }

    /**
     * 读取assets内部文件
     *
     * @param mContext
     * @param assetsFileName
     * @return
     */
    public static String readAssetsFile(Context mContext, String assetsFileName) {
        String str = null;
        // try-with-resources closes the asset stream; on any failure the method returns null.
        try (InputStream is = mContext.getAssets().open(assetsFileName)) {
            str= inputStreamToString(is);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 读取InputStream数据返回String
     *
     * @param is
     * @return
     * @throws IOException
     */
    public static String inputStreamToString(InputStream is) throws IOException {
        // Lines are joined with '\n', so CRLF input comes back as LF and a final newline is added
        // after the last line; an empty stream gives "". The stream is not closed here and stays
        // the caller's to close.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder str = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            str.append(line).append('\n');
        }
        return str.toString();
    }


    /**
     * 读取相应的文件
     *
     * @param url
     * @return 返还对应的文件内容
     */
    public static String readSDFile(String url) {

        // URLs containing "/space" are passed through DRUtil.dealUrl before hashing, while the
        // write methods hash the URL exactly as given.
        if (url.contains("/space")) {
            url = DRUtil.dealUrl(url);
        }

        String fpath = getFileDirPath() + MD5.getMD5str(url);
        File sdcardFile = new File(fpath);
        // A missing file gives "", not null; read errors are logged, and whatever was read before
        // the error is returned.
        String res = "";
        if (!sdcardFile.exists())
            return res;
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream input = new FileInputStream(sdcardFile);
            InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");
            int c;
            while ((c = inputStreamReader.read()) != -1) {
                sb.append((char) c);
            }
            input.close();
            inputStreamReader.close();
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "" + e);
        }
        res = sb.toString();
        return res;
    }

    public static boolean checkFilename(String url) {
        // Checks the text after the first "=": "a?id=5" gives "5" and true, and "a?id=" gives ""
        // and false. With no "=", indexOf returns -1 and the whole URL is checked.
        String res = url.substring(url.indexOf("=") + 1);
        return res != null && !res.equals("");
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static boolean delAllFile(String path) {
        // Returns true when the path is missing, is not a folder, or is empty; otherwise true once
        // at least one regular file or subfolder is met. The result of each delete is ignored.
        boolean flag = true;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        if (null == tempList || tempList.length == 0)
            return flag;
        flag = false;
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when the path lacks one, so "dir" and "dir/" both resolve
            // children correctly.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
                flag = true;
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empties the folder first, because File.delete cannot remove a folder with contents, then
     * deletes the folder itself; exceptions are printed.
     */
    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            new File(folderPath).delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
