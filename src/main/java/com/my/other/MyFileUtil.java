/*
 * Static helpers for file handling in an Android app: extension-based icon and allow-list checks,
 * metadata and bytes read from content URIs, size and date formatting, names derived from URLs,
 * copying and saving files, recursive cleanup and sizing of cache folders under the app's external
 * files directory, stream-to-text reading, and launching the package installer. Extension checks
 * all rely on getFileExtension(String), which lowercases and trims the suffix, so the icon switch
 * and the allow-lists compare exact lowercase strings without a dot. Each clear*Junk wrapper
 * builds one fixed path and hands it to clearJunkDataSize or clearTempFile, which recurse through
 * subfolders and finally try to delete the folder itself. Many methods swallow exceptions and
 * return a default such as "", 0, false or null instead of throwing. The only shared state is the
 * constant buffer size.
 */
package com.my.other;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 文件操作 助手
 */
public class MyFileUtil {

    /**
     * Byte buffer size for each read in uriToByteArray and the copyfile variants, so a 2500-byte
     * source is read as 1024 + 1024 + 452 bytes; readFromStream uses its own 1024-char buffer
     * instead.
     */
    private static final int BUFFER_LENGTH = 1024;

    /**
     * 设置文件图标
     * @param fileIconImgVw
     * @param fileType
     */
    public static void setFileIcon(ImageView fileIconImgVw, String fileType) {
        // Switching on a String throws NullPointerException for a null fileType, and matching is
        // case-sensitive, so pass the lowercase result of getFileExtension; any unmatched value,
        // including "", gets the default drawable. Some types here, such as avi, mov and apk, get
        // an icon but are absent from checkFileType.
        switch(fileType) {
            case "pdf": fileIconImgVw.setImageResource(R.drawable.chat_file_4); break;
            case "webp": fileIconImgVw.setImageResource(R.drawable.chat_file_5); break;
            case "jpg": fileIconImgVw.setImageResource(R.drawable.chat_file_5); break;
            case "png": fileIconImgVw.setImageResource(R.drawable.chat_file_5); break;
            case "jpeg": fileIconImgVw.setImageResource(R.drawable.chat_file_5); break;
            case "bmp": fileIconImgVw.setImageResource(R.drawable.chat_file_5); break;
            case "ppt": fileIconImgVw.setImageResource(R.drawable.chat_file_2); break;
            case "pptx": fileIconImgVw.setImageResource(R.drawable.chat_file_2); break;
            case "xls": fileIconImgVw.setImageResource(R.drawable.chat_file_3); break;
            case "xlsx": fileIconImgVw.setImageResource(R.drawable.chat_file_3); break;
            case "doc": fileIconImgVw.setImageResource(R.drawable.chat_file_1); break;
            case "docx": fileIconImgVw.setImageResource(R.drawable.chat_file_1); break;
            case "rtf": fileIconImgVw.setImageResource(R.drawable.chat_file_1); break;
            case "mp4": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "ts": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "flv": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "avi": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "mov": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "mpd": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "m3u8": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "mpeg": fileIconImgVw.setImageResource(R.drawable.chat_file_6); break;
            case "mp3": fileIconImgVw.setImageResource(R.drawable.chat_file_7); break;
            case "m4a": fileIconImgVw.setImageResource(R.drawable.chat_file_7); break;
            case "wav": fileIconImgVw.setImageResource(R.drawable.chat_file_7); break;
            case "txt": fileIconImgVw.setImageResource(R.drawable.chat_file_8); break;
            case "json": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "sql": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "html": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "htm": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "xml": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "sh": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "jsp": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "md": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "java": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "py": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "properties": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "c": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "cpp": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "asp": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "gitignore": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "log": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "prg": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "cmd": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "bas": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "php": fileIconImgVw.setImageResource(R.drawable.chat_file_9); break;
            case "rar": fileIconImgVw.setImageResource(R.drawable.chat_file_11); break;
            case "zip": fileIconImgVw.setImageResource(R.drawable.chat_file_11); break;
            case "jar": fileIconImgVw.setImageResource(R.drawable.chat_file_12); break;
            case "tar": fileIconImgVw.setImageResource(R.drawable.chat_file_11); break;
            case "gzip": fileIconImgVw.setImageResource(R.drawable.chat_file_11); break;
            case "7z": fileIconImgVw.setImageResource(R.drawable.chat_file_11); break;
            case "gif": fileIconImgVw.setImageResource(R.drawable.chat_file_10); break;
            case "apk": fileIconImgVw.setImageResource(R.drawable.chat_file_13); break;
            default: fileIconImgVw.setImageResource(R.drawable.chat_file_1000); break;
        }
    }

    /**
     * 直接当作一个网络文件来处理,检查网络URL是否可打开
     * @param urlStr URL报文
     * @return true表示是可用的，false表示无法处理
     */
    public static boolean checkUrlOpenableFile(String urlStr) {
        // The whole URL string goes to getFileExtension with its query still attached, so
        // "…/dir/a.pdf" yields "pdf" and returns true, while "…/dir/a.pdf?t=1" yields "pdf?t=1",
        // which no list holds, and returns false. An empty extension or any exception also gives
        // false.
        boolean openAble = false;
        try {
            String fileType = MyFileUtil.getFileExtension(urlStr);
            if (!fileType.isEmpty()) {
                openAble = MyFileUtil.checkFileType(fileType);
            }
        } catch(Exception e){}
        return openAble;
    }

    //判断文件格式是否可以打开
    public static boolean checkFileType(String fileType) {
        // The set is rebuilt on every call, and contains() is an exact, case-sensitive match, so
        // "PDF" or ".pdf" returns false; a null fileType simply returns false.
        Set<String> fileTypeSet = new HashSet<>();
        //###亲，不要随便并行改动，容易乱
        //doc
        fileTypeSet.add("pdf");
        fileTypeSet.add("doc");
        fileTypeSet.add("docx");
        fileTypeSet.add("rtf");
        fileTypeSet.add("ppt");
        fileTypeSet.add("pptx");
        fileTypeSet.add("xls");
        fileTypeSet.add("xlsx");
        //jpg
        fileTypeSet.add("jpg");
        fileTypeSet.add("png");
        fileTypeSet.add("jpeg");
        fileTypeSet.add("bmp");
        fileTypeSet.add("webp");
        //video
        fileTypeSet.add("mp4");
        fileTypeSet.add("flv");
        fileTypeSet.add("mpd");
        fileTypeSet.add("m3u8");
        fileTypeSet.add("ts");
        fileTypeSet.add("mpeg");
        //audio
        fileTypeSet.add("mp3");
        fileTypeSet.add("m4a");
        fileTypeSet.add("wav");
        //text
        fileTypeSet.add("txt");
        fileTypeSet.add("json");
        fileTypeSet.add("sql");
        //html
        fileTypeSet.add("html");
        fileTypeSet.add("htm");
        fileTypeSet.add("xml");
        fileTypeSet.add("sh");
        fileTypeSet.add("jsp");
        fileTypeSet.add("md");
        fileTypeSet.add("java");
        fileTypeSet.add("py");
        fileTypeSet.add("properties");
        fileTypeSet.add("c");
        fileTypeSet.add("cpp");
        fileTypeSet.add("asp");
        fileTypeSet.add("gitignore");
        fileTypeSet.add("log");
        fileTypeSet.add("prg");
        fileTypeSet.add("cmd");
        fileTypeSet.add("bas");
        fileTypeSet.add("php");
        //zip
        fileTypeSet.add("rar");
        fileTypeSet.add("zip");
        fileTypeSet.add("jar");
        fileTypeSet.add("tar");
        fileTypeSet.add("gzip");
        fileTypeSet.add("7z");
        //gif
        fileTypeSet.add("gif");
        return fileTypeSet.contains(fileType);
    }

    //判断网页文件格式是否可以打开,不包含代码类文本格式
    public static boolean checkWebFileType(String fileType) {
        // Same document, image, video, audio, archive and gif entries as checkFileType, but of the
        // text group it keeps only txt, dropping json, sql and the markup and source-code
        // suffixes.
        Set<String> fileTypeSet = new HashSet<>();
        //###亲，不要随便并行改动，容易乱
        //doc
        fileTypeSet.add("pdf");
        fileTypeSet.add("doc");
        fileTypeSet.add("docx");
        fileTypeSet.add("rtf");
        fileTypeSet.add("ppt");
        fileTypeSet.add("pptx");
        fileTypeSet.add("xls");
        fileTypeSet.add("xlsx");
        //jpg
        fileTypeSet.add("jpg");
        fileTypeSet.add("png");
        fileTypeSet.add("jpeg");
        fileTypeSet.add("bmp");
        fileTypeSet.add("webp");
        //video
        fileTypeSet.add("mp4");
        fileTypeSet.add("flv");
        fileTypeSet.add("mpd");
        fileTypeSet.add("m3u8");
        fileTypeSet.add("ts");
        fileTypeSet.add("mpeg");
        //audio
        fileTypeSet.add("mp3");
        fileTypeSet.add("m4a");
        fileTypeSet.add("wav");
        //text
        fileTypeSet.add("txt");
        //zip
        fileTypeSet.add("rar");
        fileTypeSet.add("zip");
        fileTypeSet.add("jar");
        fileTypeSet.add("tar");
        fileTypeSet.add("gzip");
        fileTypeSet.add("7z");
        //gif
        fileTypeSet.add("gif");
        return fileTypeSet.contains(fileType);
    }

    //检测下载的文件类型是否可用
    public static boolean checkDownloadFileType(String fileType) {
        // A superset of checkFileType: it adds the video suffixes avi, mov, wmv, 3gp and rm, plus
        // apk.
        Set<String> fileTypeSet = new HashSet<>();
        //###亲，不要随便并行改动，容易乱
        //doc
        fileTypeSet.add("pdf");
        fileTypeSet.add("doc");
        fileTypeSet.add("docx");
        fileTypeSet.add("rtf");
        fileTypeSet.add("ppt");
        fileTypeSet.add("pptx");
        fileTypeSet.add("xls");
        fileTypeSet.add("xlsx");
        //jpg
        fileTypeSet.add("jpg");
        fileTypeSet.add("png");
        fileTypeSet.add("jpeg");
        fileTypeSet.add("bmp");
        fileTypeSet.add("webp");
        //video
        fileTypeSet.add("mp4");
        fileTypeSet.add("flv");
        fileTypeSet.add("mpd");
        fileTypeSet.add("m3u8");
        fileTypeSet.add("ts");
        fileTypeSet.add("mpeg");
        fileTypeSet.add("avi");
        fileTypeSet.add("mov");
        fileTypeSet.add("wmv");
        fileTypeSet.add("3gp");
        fileTypeSet.add("rm");
        //audio
        fileTypeSet.add("mp3");
        fileTypeSet.add("m4a");
        fileTypeSet.add("wav");
        //text
        fileTypeSet.add("txt");
        fileTypeSet.add("json");
        fileTypeSet.add("sql");
        //html
        fileTypeSet.add("html");
        fileTypeSet.add("htm");
        fileTypeSet.add("xml");
        fileTypeSet.add("sh");
        fileTypeSet.add("jsp");
        fileTypeSet.add("md");
        fileTypeSet.add("java");
        fileTypeSet.add("py");
        fileTypeSet.add("properties");
        fileTypeSet.add("c");
        fileTypeSet.add("cpp");
        fileTypeSet.add("asp");
        fileTypeSet.add("gitignore");
        fileTypeSet.add("log");
        fileTypeSet.add("prg");
        fileTypeSet.add("cmd");
        fileTypeSet.add("bas");
        fileTypeSet.add("php");
        //zip
        fileTypeSet.add("rar");
        fileTypeSet.add("zip");
        fileTypeSet.add("jar");
        fileTypeSet.add("tar");
        fileTypeSet.add("gzip");
        fileTypeSet.add("7z");
        //gif
        fileTypeSet.add("gif");
        //apk
        fileTypeSet.add("apk");
        return fileTypeSet.contains(fileType);
    }

    /**
     * 检查一个URI 链接是否存在
     * @param context
     * @param fileUri
     * @return
     */
    public static boolean doesFileExist(Context context, Uri fileUri) {
        // context is used before the try, so a null context throws. Existence means
        // openFileDescriptor returned without throwing; a null descriptor still counts as
        // existing, while any exception, such as a missing file or denied permission, yields
        // false.
        ContentResolver contentResolver = context.getContentResolver();
        boolean exists = false;
        try {
            ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(fileUri, "r");
            exists = true;
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception e) {}
        return exists;
    }

    /**
     * Uri 转成Byte[]数组
     *
     * @param context
     * @param uri
     * @return
     */
    public static byte[] uriToByteArray(Context context, Uri uri) {
        // The whole content is buffered in memory and returned as one array; null is returned
        // after an IOException. Only IOException is caught, so other runtime exceptions propagate
        // after the finally block closes the input stream.
        byte[] data = null;
        InputStream baseInputStream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            baseInputStream = contentResolver.openInputStream(uri);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_LENGTH];
            int lenght;
            // Each read fills up to BUFFER_LENGTH bytes and only the count actually read is
            // copied, so a short final chunk adds no stale bytes from the previous read.
            while ((lenght = baseInputStream.read(buf)) != -1) {
                byteOutput.write(buf, 0, lenght);
            }
            data = byteOutput.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(baseInputStream != null){
                try{
                    baseInputStream.close();
                }catch(Exception e2){
                }
            }
        }
        return data;
    }

    //将一个URI转成文件名称
    public static String getFileNameFromUri(Context context, Uri fileUri) {
        // Helper method to get the file name from URI using ContentResolver
        String fileName = "";
        // Returns null for a null uri, and "" when the query yields no cursor, no first row, no
        // DISPLAY_NAME column, or throws; otherwise the row's display name. try-with-resources
        // closes the cursor on every path.
        if(fileUri != null) {
            try (Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            } catch (Exception e) {
                fileName = "";
            }
        } else {
            fileName = null;
        }
        return fileName;
    }

    /**
     * 加载一个URI转成文件大小
     * @param context
     * @param fileUri
     * @return 返回的是字节数
     */
    public static long getFileSizeMbFromUri(Context context, Uri fileUri) {
        // The value is the raw byte count from the SIZE column, not megabytes; it stays 0 for a
        // null uri, an empty result, a missing column or any exception, so 0 cannot tell an empty
        // file from a failed lookup.
        long fileSize = 0;
        if(fileUri != null) {
            try (Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int fileIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (fileIndex != -1) {
                        fileSize = cursor.getLong(fileIndex);
                    }
                }
            } catch (Exception e) {
                fileSize = 0;
            }
        }
        return fileSize;
    }

    /**
     * 文件修改日期
     */
    public static String getFileDateStr(File file){
        // Produces year-month-day hour:minute with no zero padding in the default time zone;
        // Calendar.MONTH is zero-based, hence the +1, so March 5 at 09:07 ends in "-3-5 9:7".
        // Null, directories and files whose lastModified is 0, such as a missing file, give "".
        StringBuffer sb = new StringBuffer("");
        if(file != null){
            if(file.isFile()){
                long fileDate = file.lastModified();
                if(fileDate > 0){
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(new Date(fileDate));
                    sb.append(mCalendar.get(Calendar.YEAR)).append("-");
                    sb.append(mCalendar.get(Calendar.MONTH)+1).append("-");
                    sb.append(mCalendar.get(Calendar.DAY_OF_MONTH)).append(" ");
                    sb.append(mCalendar.get(Calendar.HOUR_OF_DAY)).append(":");
                    sb.append(mCalendar.get(Calendar.MINUTE));
                }
            }
        }
        return sb.toString();
    }

    /**
     * 文件大小
     */
    public static String getFileSizeStr(File file){
        // Passes the length on with a space before the unit, e.g. a 2048-byte file gives "2 kB"; a
        // zero-length file gives "" because the formatter ignores sizes of 0.
        String fileSize = "";
        if(file != null && file.isFile()){
            fileSize = MyFileUtil.getFileSizeStr(file.length(),true);
        }
        return fileSize;
    }

    /**
     * 获取文件后缀名
     */
    public static String getFileExtension(File file){
        // Only the last path element is inspected, so dots in parent folder names never count as
        // an extension.
        String extension = "";
        if(file != null) {
            String fileName = file.getName();
            extension = MyFileUtil.getFileExtension(fileName);
        }
        return extension;
    }

    /**
     * 获取文件大小字符串
     * @param fileSizeByte
     * @return
     */
    public static String getFileSizeStr(long fileSizeByte, boolean space) {
        // Thresholds are 1024, 1024² and 1024³ bytes, and each value is divided down and rounded
        // half up, e.g. 1536 bytes is 1.5 kB, which rounds to "2 kB". Because rounding happens
        // after the range check, 1048575 bytes gives "1024 kB" rather than "1 MB"; zero or
        // negative sizes give "".
        String fileSize = "";
        String space_ = space?" ":"";

        if (fileSizeByte > 0){
            if(fileSizeByte < 1024l) {
                fileSize = fileSizeByte+space_+"B";
            }else if(fileSizeByte < 1048576l){
                int fileSizeKB = Math.round(fileSizeByte/1024f);
                String fileSizeKBStr = String.format("%d", fileSizeKB);
                fileSize = fileSizeKBStr+space_+"kB";
            } else if(fileSizeByte < 1073741824l){
                int fileSizeMB = Math.round(fileSizeByte/1024f/1024f);
                String fileSizeMBStr = String.format("%d", fileSizeMB);
                fileSize = fileSizeMBStr+space_+"MB";
            } else {
                int fileSizeGB = Math.round(fileSizeByte/1024f/1024f/1024f);
                String fileSizeGBStr = String.format("%d", fileSizeGB);
                fileSize = fileSizeGBStr+space_+"GB";
            }
        }
        return fileSize;
    }

    /**
     * 根据文件下载链接创建一个MD5名称
     * @param downloadUrl
     * @param fileType
     * @return
     */
    public static String createMd5FileNameByUrl(String downloadUrl, String fileType){
        // The name is getStringMD5's result for the whole URL, plus "." and fileType when fileType
        // is non-empty, e.g. type "pdf" gives "<digest>.pdf". A null fileType throws at isEmpty.
        StringBuilder sb = new StringBuilder("");
        //拿到下载链接进行MD5处理
        sb.append(MyAppSecurityUtil.getStringMD5(downloadUrl));
        if(!fileType.isEmpty()){
            sb.append(".").append(fileType);
        }
        return sb.toString();
    }

    /**
     * 根据ULR链接获得文件名称
     * @param downloadUrl
     * @return
     */
    public static String getFileNameByUrl(String downloadUrl){
        // Cuts the query at the first '?', then takes the last '/'-separated segment, e.g.
        // "…/dir/a.pdf?t=1" gives "a.pdf". A string with no '/' at all returns "", and because
        // split drops trailing empty parts, "…/dir/" gives "dir". A null URL is caught and gives
        // "".
        String fileName = "";
        try {
            String fileNameAll = downloadUrl;
            //分割文件完整链接地址
            if(downloadUrl.contains("?")){
                fileNameAll = downloadUrl.split("\\?")[0];
            }

            if(fileNameAll.contains("/")){
                String[] pathParts = fileNameAll.split("/");
                if (pathParts.length > 1) {
                    fileName = pathParts[pathParts.length - 1];
                } else {
                    fileName = fileNameAll;
                }
            }
        }catch (Exception e){
            fileName = "";
        }
        return fileName;
    }

    /**
     * Takes the text after the last dot, lowercased in the default locale and trimmed; a null name
     * is caught and gives "". Example: "Report.DOC(1)" becomes "doc(1)", then "doc" after the
     * bracket split.
     */
    public static String getFileExtension(String fileName){
        String extension = "";
        try {
            if (!fileName.isEmpty()) {
                int extensionIx = fileName.lastIndexOf('.');
                // The dot must be neither first nor last, so ".gitignore" and "name." both give
                // "", and "a.tar.gz" gives only "gz".
                if (extensionIx > 0 && extensionIx < fileName.length()-1) {
                    extension = fileName.substring(extensionIx+1).toLowerCase(Locale.getDefault());
                    //某些扩展名称,会配带(数字)形式
                    if(extension.contains("(")){
                        String[] extensionSplit = extension.split("\\(");
                        extension = extensionSplit[0];
                    }
                    //扩展名称长度大于15,排除在外处理
                    if(extension.length() > 15){
                        extension = "";
                    }
                }
            }
        } catch (Exception e) {
            extension = "";
        }
        return extension.trim();
    }

    /**
     * Both names are resolved inside the same folder; File.renameTo reports failure by returning
     * false, not by throwing.
     */
    public static boolean renameFile(File fileDir, String oldFileName, String newFileName){
        File oldFile = new File(fileDir, oldFileName);
        File newFile = new File(fileDir, newFileName);
        // 执行重命名操作
        return oldFile.renameTo(newFile);
    }

    /**
     * Takes full paths, so it can also move a file between folders when the platform allows;
     * failure shows only as a false result.
     */
    public static boolean renameFile(String oldFilePath, String newFilePath){
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        // 执行重命名操作
        return oldFile.renameTo(newFile);
    }

    /**
     * 先拷贝到临时文件，完成后再重命名覆盖目标文件
     * @param fromFile
     * @param toFileTmp
     * @param toFile
     */
    public static void copyfile(File fromFile, File toFileTmp, File toFile) {
        // A missing, non-regular or unreadable source returns at once with nothing changed.
        // Writing to toFileTmp first means toFile only appears once a complete copy exists.
        try{
            if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
                return;
            }
            // getParentFile() is null for a bare relative name, which throws here; the outer catch
            // then ends the call with no copy.
            if(!toFileTmp.getParentFile().exists()) {
                toFileTmp.getParentFile().mkdirs();
            }
            if (toFileTmp.exists()) {
                toFileTmp.delete();
            }
            if(toFile.exists()){
                toFile.delete();
            }
            FileInputStream fileInput = null;
            FileOutputStream fileOutput = null;
            boolean copied = false;
            try {
                fileInput = new FileInputStream(fromFile);
                fileOutput = new FileOutputStream(toFileTmp);
                int dataLength;
                byte[] buf = new byte[BUFFER_LENGTH];
                // read returns -1 at end of stream; it returns 0 only for an empty buffer, so the
                // > 0 test ends the loop exactly at end of file.
                while ((dataLength = fileInput.read(buf)) > 0) {
                    fileOutput.write(buf, 0, dataLength);
                }
                // Set only after the loop finishes without an exception, so a failed read or write
                // leaves the partial temp file in place and skips the rename.
                copied = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fileInput!=null) {
                        fileInput.close();
                    }
                    if(fileOutput!=null) {
                        fileOutput.close();
                    }
                } catch (Exception e) {}
                try {
                    // This runs in finally, but the rename happens only after the copy completed.
                    // toFile was already deleted above, so its old content is gone either way. The
                    // result of renameTo is not checked.
                    if (copied) {
                        toFileTmp.renameTo(toFile);
                    }
                } catch (Exception e) {}
            }
        }catch(Exception e){}
    }

    /**
     * Unlike the three-argument variant, this writes straight into toFile, so an IOException
     * partway through leaves toFile holding only the bytes copied so far. Source checks, parent
     * creation and old-target deletion follow the same rules.
     */
    public static void copyfile(File fromFile, File toFile) {
        try{
            if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
                return;
            }
            if(!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
            if(toFile.exists()){
                toFile.delete();
            }
            FileInputStream fileInput = null;
            FileOutputStream fileOutput = null;
            try {
                fileInput = new FileInputStream(fromFile);
                fileOutput = new FileOutputStream(toFile);
                int dataLength;
                byte[] buf = new byte[BUFFER_LENGTH];
                while ((dataLength = fileInput.read(buf)) > 0) {
                    fileOutput.write(buf, 0, dataLength);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fileInput!=null) {
                        fileInput.close();
                    }
                    if(fileOutput!=null) {
                        fileOutput.close();
                    }
                } catch (Exception e) {}
            }
        }catch(Exception e){}
    }

    /**
     * Writes the file's bytes to a content URI through the activity's ContentResolver; no folder
     * is created and nothing is deleted first, since the provider owns the target. Exceptions
     * other than IOException fall to the outer catch.
     */
    public static void copyfile(Activity mActivity, File fromFile, Uri roUri) {
        try{
            if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
                return;
            }
            FileInputStream fileInput = null;
            OutputStream outputStream = null;
            BufferedOutputStream bos = null;
            try {
                fileInput = new FileInputStream(fromFile);
                outputStream = mActivity.getContentResolver().openOutputStream(roUri);
                bos = new BufferedOutputStream(outputStream);
                int dataLength;
                byte[] buf = new byte[BUFFER_LENGTH];
                while ((dataLength = fileInput.read(buf)) > 0) {
                    bos.write(buf, 0, dataLength);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fileInput!=null) {
                        fileInput.close();
                    }
                    // The buffered stream must be closed before the raw stream, because its close
                    // first flushes bytes still held in its buffer into outputStream.
                    if(bos!=null) {
                        bos.close();
                    }
                    if(outputStream!=null) {
                        outputStream.close();
                    }
                } catch (Exception e) {}
            }
        }catch(Exception e){}
    }

    /**
     * The delete result is discarded; File.delete only removes a folder if it is empty.
     */
    public static void deleteFile(String fileName){
        try{
            File file = new File(fileName);
            if(file.exists()){
                file.delete();
            }
        }catch(Exception e){}
    }

    /**
     * Overwrites fileName with the whole array. On any failure, including a null array, the file
     * already created or truncated by the open is deleted so no partial file remains.
     */
    public static void saveByte(byte[] btimg, String fileName){
        FileOutputStream fos = null;
        try{
            fos=new FileOutputStream(fileName);
            fos.write(btimg,0,btimg.length);
            fos.flush();
        }catch(Exception e){
            try{
                File file = new File(fileName);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e2){}
        }finally{
            try{
                if(fos!=null){
                    fos.close();
                }
            }catch(Exception e){}
        }
    }

    /**
     * DataOutputStream.write(byte[]) writes the raw bytes with no length prefix, so the file
     * matches the array exactly; a failure deletes the file, as in saveByte.
     */
    public static void saveByteToBin(byte[] result, String path){
        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try{

            fos = new FileOutputStream(path);
            dos = new DataOutputStream(fos);
            dos.write(result);
            dos.flush();
            fos.flush();

        }catch(Exception e){
            try{
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e2){}
        }finally{
            // fos is closed before dos, which is only safe because dos was already flushed in the
            // try block; dos.close then closes an already closed stream.
            try{
                if(fos!=null){
                    fos.close();
                }
            }catch(Exception e){}
            try{
                if(dos!=null){
                    dos.close();
                }
            }catch(Exception e){}
        }
    }

    /**
     * leftJunk is an age limit in milliseconds: files older than it are deleted, and 0 deletes
     * every file. The cache folder itself is deleted too once it ends up empty, so code that
     * writes there later must recreate it. Errors, including OutOfMemoryError, are swallowed.
     */
    public static void clearHotJunkData(Activity mActivity, long leftJunk){
        try {
            File fileDirUsrWork = new File(mActivity.getExternalFilesDir(null), "/.memory/community/usrWorkCache/");
            MyFileUtil.clearJunkDataSize(fileDirUsrWork.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearDiscussJunkData(Activity mActivity, long leftJunk){
        try {
            File fileDirDiscuss = new File(mActivity.getExternalFilesDir(null), "/.memory/community/discussCache/");
            MyFileUtil.clearJunkDataSize(fileDirDiscuss.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearWebJunkData(Activity mActivity, long leftJunk){
        try {
            File fileDirWeb = new File(mActivity.getExternalFilesDir(null), "/.memory/community/webCache/");
            MyFileUtil.clearJunkDataSize(fileDirWeb.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearAiAudioJunkData(Activity mActivity, long leftJunk){
        try {
            File fileDirAiAudio = new File(mActivity.getExternalFilesDir(null), "/.memory/community/aiAudio/");
            MyFileUtil.clearJunkDataSize(fileDirAiAudio.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    /**
     * Applies the same age limit to three separate recording folders in turn; an exception in one
     * skips the folders after it.
     */
    public static void clearAudioJunkData(Activity mActivity, long leftJunk){
        try {
            File fileDirSoundChat = new File(mActivity.getExternalFilesDir(null), "/.memory/audioRecord/chat/");
            MyFileUtil.clearJunkDataSize(fileDirSoundChat.getAbsolutePath(), leftJunk);
            File fileDirSoundEvent = new File(mActivity.getExternalFilesDir(null), "/.memory/audioRecord/event/");
            MyFileUtil.clearJunkDataSize(fileDirSoundEvent.getAbsolutePath(), leftJunk);
            File fileDirSoundCityMsg = new File(mActivity.getExternalFilesDir(null), "/.memory/audioRecord/cityMsg/");
            MyFileUtil.clearJunkDataSize(fileDirSoundCityMsg.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearIconJunkData(Activity mActivity, long leftJunk){
        try {
            File fileDirIcon = new File(mActivity.getExternalFilesDir(null), "/.memory/community/icon/");
            MyFileUtil.clearJunkDataSize(fileDirIcon.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearChatJunkData(Activity mActivity, long leftJunk){
        try{
            File fileDirImg = new File(mActivity.getExternalFilesDir(null), "/.memory/community/chatImgCache/");
            MyFileUtil.clearJunkDataSize(fileDirImg.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    /**
     * Only .tmp files are removed from this separate hidden font folder, and there is no age
     * limit.
     */
    public static void clearFontTempJunk(Activity mActivity){
        try{
            File fileDirFont = new File(mActivity.getExternalFilesDir(null), "/.shnyxp/font/");
            MyFileUtil.clearTempFile(fileDirFont.getAbsolutePath());
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearTempJunkData(Activity mActivity, long leftJunk){
        try{
            File fileDirTemp = new File(mActivity.getExternalFilesDir(null), "/.memory/community/temp/");
            MyFileUtil.clearJunkDataSize(fileDirTemp.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    public static void clearDownloadJunkData(Activity mActivity, long leftJunk){
        try{
            // Cleans the app's own Downloads folder under external files; a null result from
            // getExternalFilesDir throws here and is swallowed.
            File fileDirDown = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            MyFileUtil.clearJunkDataSize(fileDirDown.getAbsolutePath(), leftJunk);
        }catch(Exception | OutOfMemoryError e){}
    }

    /**
     * 清理文件夹,删除超过时间间隔的文件及临时文件,再尝试删除文件夹本身
     */
    public static boolean clearJunkDataSize(String directoryPath, long leftJunk) throws Exception{
        // A null path passes this try unchanged, but new File(null) then throws, and that
        // exception reaches the caller.
        try {
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath = directoryPath + File.separator;
            }
        } catch (Exception e) {}

        File mFileDir = new File(directoryPath);

        try {
            if (!mFileDir.exists() || !mFileDir.isDirectory()) {
                return false;
            }
            boolean flg = true;
            File[] files = mFileDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        String fName = files[i].getName();
                        // A file is deleted when leftJunk is 0, when it is older than leftJunk,
                        // when its name ends in ".tmp" with at least one character before it, or
                        // when it ends in ".burn.mp4" likewise. Example: with leftJunk 86400000,
                        // one day, a file from two days ago goes, a file from one hour ago stays,
                        // and "x.tmp" goes at any age.
                        if (leftJunk == 0l || (System.currentTimeMillis() - files[i].lastModified() > leftJunk) || (fName.length() > 4 && ".tmp".equals(fName.substring(fName.length() - 4, fName.length()))) || (fName.length() > 9 && ".burn.mp4".equals(fName.substring(fName.length() - 9, fName.length())))) {
                            flg = files[i].delete();
                        }
                        // flg holds the last delete result. One failed delete stops the scan of
                        // this directory; parents go on with their other entries.
                        if (!flg) {
                            break;
                        }
                    } else if (files[i].isDirectory()) {
                        // A subdirectory that keeps newer files stays; its siblings are still
                        // cleaned.
                        clearJunkDataSize(files[i].getAbsolutePath(), leftJunk);
                    }
                }
                // 有删除失败时不再删除文件夹本身
                if (!flg) {
                    return false;
                }
            }
        } catch(Exception e) {}
        // Reached after a full scan or after an exception; File.delete removes only an empty
        // folder, so a folder that still holds newer files survives and false is returned.
        return mFileDir.delete();
    }

    /**
     * Removes only ".tmp" files, recursing into subfolders and then trying to delete each emptied
     * folder. A file or subfolder that cannot be deleted ends this folder's scan at once, so its
     * later siblings are left alone.
     */
    public static boolean clearTempFile(String directoryPath) throws Exception{
        try {
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath = directoryPath + File.separator;
            }
        } catch (Exception e) {}

        File mFileDir = new File(directoryPath);

        try {
            if (!mFileDir.exists() || !mFileDir.isDirectory()) {
                return false;
            }
            boolean flg = true;
            File[] files = mFileDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        String fName = files[i].getName();
                        if ((fName.length() > 4 && ".tmp".equals(fName.substring(fName.length() - 4, fName.length())))) {
                            flg = files[i].delete();
                        }
                        if (!flg) {
                            break;
                        }
                    } else if (files[i].isDirectory()) {
                        // The recursive result is that subfolder's own delete, so a subfolder
                        // still holding non-.tmp files returns false and stops this folder's scan
                        // as well.
                        flg = clearTempFile(files[i].getAbsolutePath());
                        if (!flg) {
                            break;
                        }
                    }
                }
                // 有删除失败时不再删除文件夹本身
                if (!flg) {
                    return false;
                }
            }
        } catch(Exception e) {}
        // A folder left with non-.tmp files fails this delete and returns false even though every
        // .tmp file in it was removed.
        return mFileDir.delete();
    }

    /**
     * Sums the lengths of all regular files at every depth; a missing path or a non-folder gives
     * 0, and a null path throws.
     */
    public static long showDirectorySizeByte(String directoryPath) throws Exception {
        long result = 0;

        if(!directoryPath.endsWith(File.separator)){
            directoryPath = directoryPath + File.separator;
        }

        File mFileDir = new File(directoryPath);

        if(mFileDir.exists() && mFileDir.isDirectory()) {
            File[] files = mFileDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        // result is a long, so file lengths add up without wrapping.
                        result += files[i].length();
                    } else if (files[i].isDirectory()) {
                        result += showDirectorySizeByte(files[i].getAbsolutePath());
                    }
                }
            }
        }else{
            result = 0;
        }
        return result;
    }

    public static float showDirectorySizeMB(String directoryPath){
        float result = 0f;

        try {
            // 10485.76 is 1048576 / 100, so the division gives hundredths of a megabyte, the int
            // cast truncates them, and /100 restores megabytes with two decimals. Example: 1572864
            // bytes gives 150, then 1.5; 1000000 bytes gives 95.37, then 95, then 0.95. Any
            // exception leaves 0.
            result = (int)(MyFileUtil.showDirectorySizeByte(directoryPath)/10485.76f)/100f;
        }catch(Exception e){}
        return result;
    }


    public static String readFromStream(InputStream is) throws IOException {
        // Defaults to "utf-8", one of the only two charset names the overload accepts.
        return readFromStream(is,"utf-8");
    }

    /**
     * Only the exact strings "gbk" and "utf-8" are read; any other name, including "UTF-8",
     * returns null without reading or closing the stream, and a null name throws.
     */
    public static String readFromStream(InputStream is,String unicode) throws IOException {
        String rst = null;
        if(unicode.equals("gbk")||unicode.equals("utf-8")) {
            char[] buffer = new char[1024];
            InputStreamReader read = new InputStreamReader(is, unicode);
            StringWriter strGather = new StringWriter();

            try {
                while (true) {
                    int strLength = read.read(buffer);
                    if (strLength == -1)
                        break;
                    strGather.write(buffer, 0, strLength);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (read != null) {
                    // Closing the InputStreamReader also closes the caller's InputStream, so the
                    // stream cannot be reused after this call.
                    read.close();
                }
                strGather.close();
            }
            rst = strGather.toString();
        }
        return rst;
    }

    public static void installApkFile(File file) {
        if(file != null && file.exists()){
            try {
                //修改APP权限，赋予644权限( 所有者可读写，其他用户只可读取
                String mCommands[] = {"chmod", "644", file.getAbsolutePath()};
                Runtime.getRuntime().exec(mCommands);
            }catch(Exception e2){}
            try {
                Intent installer = new Intent(Intent.ACTION_VIEW);
                // The activity is started from the application context, not an Activity, which
                // requires FLAG_ACTIVITY_NEW_TASK.
                installer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //判断版本大于等于7.0
                Uri apkUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //需要添加flag
                    apkUri = FileProvider.getUriForFile(MyApplication.getContext(), "com.melvitro.memory.fileprovider", file);
                    // Lets the package installer read the content URI, which it could not open
                    // otherwise.
                    installer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    apkUri = Uri.fromFile(file);
                }
                installer.setDataAndType(apkUri, "application/vnd.android.package-archive");
                MyApplication.getContext().startActivity(installer);
            } catch (Exception e) {}
        }
    }

}
