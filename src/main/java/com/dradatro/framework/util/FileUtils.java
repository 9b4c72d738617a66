package com.dradatro.framework.util;

import android.os.Environment;
import android.text.TextUtils;

import com.dradatro.framework.system.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

/**
 * description: 文件操作工具类
 */
public final class FileUtils {

    // 基本路径
    private static String baseDir = "dradatro";
    // SD卡路径
    private static String _sdCardDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator;
    // 机身内存路径
    private static String _memoryDirPath = Session.getSession().getFilesDir().getAbsolutePath() + File.separator;
    // 各类文件存取目录名称
    public static final String LOGPATH = "log";
    public static final String SOFTWAREPATH = "software";
    public static final String ATTACHMANEPATH = "attachment";
    public static final String LOCATIONPATH = "location";
    public static final String CONFIGPATH = "config";

    /**
     * desc 功能描述: 取得指定文件夹中的文件列表
     * 
     * @param parentFile,指定文件夹
     * @return 文件数组list[]
     */
    public static File[] getFileList(File parentFile) {
        // Stays null when the folder is missing or not a directory, so callers must check for
        // null.
        File[] list = null;
        if ((parentFile.exists()) && parentFile.isDirectory()) {
            list = parentFile.listFiles();
            // listFiles returns null on an I/O error, which is handed on as a missing folder.
            if (list == null) {
                return null;
            }
            // Sorted newest first by modification time.
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    long d1 = object1.lastModified();
                    long d2 = object2.lastModified();
                    if (d1 == d2) {
                        return 0;
                    } else if (d1 < d2) {
                        // Reversed comparison: an older file (smaller time) sorts after a newer
                        // one.
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }

        return list;
    }

    /**
     * desc 功能描述: 取得指定文件夹中的文件列表
     * 
     * @param dir,目录名称
     * @return 文件数组list[]
     */
    public static File[] getFileList(String dir) {
        return getFileList(new File(getFilePath(dir)));
    }

    /**
     * desc 功能描述: 建立文件(SD卡存在则放在SD卡，否则放在机身内存空间)
     * 
     * @param dir
     * @param fileName，文件名称
     * @return
     * @throws IOException
     */
    public static File createFileByState(String dir, String fileName) throws IOException {
        // Always recreates the file even if it exists, though createNewFile leaves an existing
        // file's content alone.
        return createFile(dir, fileName, true, true);
    }

    /**
     * desc 功能描述: 建立文件(SD卡存在则放在SD卡，否则放在机身内存中的某个目录中)
     * 
     * @param dir
     * @param fileName
     * @param create
     * @return
     * @throws IOException
     */
    public static File readFileByState(String dir, String fileName, boolean create) throws IOException {
        // Creates the file only when create is true and it does not already exist; otherwise just
        // returns the path.
        return createFile(dir, fileName, false, create);
    }

    /**
     * desc 功能描述: 删除文件(SD卡存在则放在SD卡，否则放在机身内存中的某个目录中)
     * 
     * @param dir
     * @param fileName
     * @return
     */
    public static boolean deleteFileByState(String dir, String fileName) {
        File file = new File(getFilePath(dir) + File.separator + fileName);
        return deleteFile(file);
    }

    /**
     * desc 功能描述: 删除文件(从指定路径删除文件)
     * 
     * @param path
     *            文件路径
     * @return
     */
    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * desc 功能描述: 删除文件夹(SD卡存在则放在SD卡，否则放在机身内存中的某个目录中)
     * 
     * @param dir
     * @return
     */
    public static boolean deleteDirByState(String dir) {
        File file = new File(getFilePath(dir));
        return deleteDir(file);
    }

    /**
     * desc 功能描述: 判断SD卡是否存在
     * 
     * @return true 或 false
     */
    public static boolean sdCardExist() {
        String state = Environment.getExternalStorageState();
        // Only a mounted SD card counts; read-only or shared states fall back to internal memory.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state))
            return true;
        else
            return false;
    }

    /**
     * desc 功能描述: 获取SD卡的跟路径
     * 
     */
    public static String getSdCardDirPath() {
        return _sdCardDirPath + baseDir + File.separator;
    }

    /**
     * desc 功能描述: 获取机身内存的路径
     * 
     */
    public static String getMemoryDirPath() {
        return _memoryDirPath;
    }

    /**
     * desc 功能描述: 获取当前文件的路径，SD卡存在则返回SD卡路径，否则返回机身内存路径
     * 
     */
    public static String getFilePath(String dir) {
        // The storage choice is made on every call, so paths change if the SD card is mounted or
        // removed between calls.
        if (sdCardExist()) {
            if (TextUtils.isEmpty(dir)) {
                // With an empty dir the SD path has no trailing separator, while the memory path
                // does.
                return _sdCardDirPath + baseDir;
            } else
                return _sdCardDirPath + baseDir + File.separator + dir;
        } else {
            if (TextUtils.isEmpty(dir)) {
                // Memory paths omit baseDir: e.g. dir "log" gives the files dir plus "log", but on
                // the SD card it gives the SD root plus "dradatro/log".
                return _memoryDirPath;
            } else
                return _memoryDirPath + dir;
        }
    }

    /**
     * desc 功能描述: 建立文件夹
     * 
     * @param dir
     * @return 目录File
     */
    public static File createDirByState(String dir) {
        File file = new File(getFilePath(dir));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * desc 功能描述: 拷贝文件
     * 
     * @param sourceFile
     * @param targetFile
     * @return
     */
    public static boolean copy(File sourceFile, File targetFile) {
        if (!sourceFile.isFile()) {
            return false;
        }
        InputStream ins = null;
        OutputStream os = null;
        try {
            // A target file that already exists is overwritten from the start by the output
            // stream.
            if (!targetFile.exists()) {
                if (!targetFile.createNewFile()) {
                    return false;
                }
            }
            ins = new FileInputStream(sourceFile);
            os = new FileOutputStream(targetFile);

            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = ins.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * desc 功能描述: 创建文件
     * 
     * @param dir
     * @param fileName
     * @param isCover
     * @param create
     * @return
     * @throws IOException
     */
    private static File createFile(String dir, String fileName, boolean isCover, boolean create) throws IOException {
        File file = createDirByState(dir);
        File f = new File(file.getAbsolutePath() + File.separator + fileName);
        // Creates the file when create is set and either overwriting is asked for or the file is
        // missing.
        if ((isCover || !f.exists()) && create) {
            f.createNewFile();
        }
        return f;
    }

    /**
     * desc 功能描述: 删除文件(目录不删除)
     * 
     * @param file
     * @return 是否删除成功
     */
    private static boolean deleteFile(File file) {
        // Directories are refused; deleteDir must be used for them.
        if (file == null || file.isDirectory()) {
            return false;
        }
        return file.delete();
    }

    /**
     * desc 功能描述: 删除文件夹
     * 
     * @param dir
     * @return
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists() || dir.isFile()) {
            return false;
        }

        // Children are removed first because File.delete only removes an empty directory.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDir(file);// 递规的方式删除文件夹
            }
        }
        return dir.delete();
    }

    /**
     * desc 功能描述: 写文件
     * 
     * @param properties
     */
    public static void writeProperties(Properties properties, String fileName) {
        // append=false, so the properties file is rewritten in full on every call.
        try (FileOutputStream fout = new FileOutputStream(FileUtils.createFileByState(CONFIGPATH, fileName), false)) {
            properties.store(fout, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * desc 功能描述: 读取文件
     * 
     * @param fileName
     * @return
     */
    public static Properties loadProperties(String fileName) {
        // createFileByState makes sure the file exists first, so a missing config loads as
        // empty properties instead of failing.
        try (FileInputStream fis = new FileInputStream(FileUtils.createFileByState(CONFIGPATH, fileName))) {
            Properties properties = new Properties();
            properties.load(fis);
            return properties;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
