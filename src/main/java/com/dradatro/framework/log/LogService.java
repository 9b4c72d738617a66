package com.dradatro.framework.log;

import android.content.Intent;
import android.os.IBinder;

import com.dradatro.framework.base.BaseService;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.util.DateUtils;
import com.dradatro.framework.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志收集服务：读取logcat中本系统的日志，按天写入日志文件
 */
public class LogService extends BaseService {

    /**
     * 日志文件后缀，文件名为 yyyy-MM-dd.log
     */
    private static final String LOG_SUFFIX = ".log";

    /**
     * 正在运行的logcat进程，为null表示未运行
     */
    private Process process;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start clears old files, but only the first start runs logcat.
        deleteOverdueLog();
        startLogcat();
    }

    @Override
    public void onDestroy() {
        stopLogcat();
        super.onDestroy();
    }

    /**
     * 系统注销时不停止日志收集
     */
    @Override
    public boolean isLogoutStop() {
        // Keeps the service running across logout so logging goes on.
        return false;
    }

    /**
     * 启动logcat进程及读取线程，已启动则不再启动
     */
    private synchronized void startLogcat() {
        // synchronized with stopLogcat and logcatEnded, which runs on the writer thread, so only
        // one logcat process is started.
        if (process != null) {
            return;
        }
        try {
            // "-v time" prefixes each line with its date and time; "-s" silences all other tags,
            // so only lines under Logger.TAG arrive.
            ProcessBuilder builder = new ProcessBuilder("logcat", "-v", "time", "-s", Logger.TAG);
            // Error output goes into the same stream, so an unread pipe cannot stall logcat.
            builder.redirectErrorStream(true);
            process = builder.start();
        } catch (IOException e) {
            Logger.error(Logger.LOG_SYSTEM_ERROR, e, "启动logcat失败");
            return;
        }
        // One writer thread per process; it ends when the process output closes.
        new LogWriter(process).start();
    }

    /**
     * 停止logcat进程
     */
    private synchronized void stopLogcat() {
        if (process != null) {
            // Destroying the process closes its output, which ends LogWriter; its later
            // logcatEnded call then finds nothing to clear.
            process.destroy();
            process = null;
        }
    }

    /**
     * logcat自行结束时清除进程，以便下次启动
     */
    private synchronized void logcatEnded(Process ended) {
        // Compared by identity, so an old thread ending after a restart cannot clear the newer
        // process.
        if (process == ended) {
            process = null;
        }
    }

    /**
     * 删除超过保存天数（sys_log_day）的日志文件
     */
    private void deleteOverdueLog() {
        int days = 7;
        try {
            // The setting is trimmed first, e.g. "10 " gives 10; anything unparsable keeps 7.
            days = Integer.parseInt(GlobalInfo.getStringSharedPre(GlobalInfo.SYS_LOG_DAY, "7").trim());
        } catch (Exception e) {
            // An unreadable setting keeps the default of 7 days.
        }
        File[] files = FileUtils.getFileList(FileUtils.LOGPATH);
        if (files == null) {
            return;
        }
        // Files dated before today minus the kept days are removed, e.g. 7 keeps today and the 7
        // days before it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -days);
        long limit = cal.getTimeInMillis();
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DATE_PATTERN);
        // Not lenient, so an out-of-range month or day fails to parse instead of rolling over, and
        // the file is kept.
        format.setLenient(false);
        for (File file : files) {
            String name = file.getName();
            // Directories and files without the .log suffix are never touched.
            if (!file.isFile() || !name.endsWith(LOG_SUFFIX)) {
                continue;
            }
            try {
                if (format.parse(name.substring(0, name.length() - LOG_SUFFIX.length())).getTime() < limit) {
                    // The result of delete is not checked; a file that stays is tried again on the
                    // next start.
                    file.delete();
                }
            } catch (ParseException e) {
                // Not a dated name: kept.
            }
        }
    }

    /**
     * 读取logcat输出并写入当天的日志文件
     */
    private class LogWriter extends Thread {

        private Process logcat;
        private Writer writer;
        private String fileDate;

        LogWriter(Process logcat) {
            super("LogService");
            this.logcat = logcat;
            // Daemon, so this thread alone does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(logcat.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        write(line);
                    } catch (IOException e) {
                        // The line is lost but reading goes on, so logcat never blocks on a full
                        // pipe; the file is opened again for the next line.
                        closeWriter();
                    }
                }
            } catch (IOException e) {
                // The stream closes when the process is destroyed.
            } finally {
                closeWriter();
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
                // Called in finally, so the field is cleared whether logcat exited or was
                // destroyed, and the next start can launch it again.
                logcatEnded(logcat);
            }
        }

        /**
         * 写入一行，日期变化时换新文件
         */
        private void write(String line) throws IOException {
            // The date is checked for every line, so the first line after midnight opens the next
            // day's file.
            String today = DateUtils.getDateString(new Date());
            if (writer == null || !today.equals(fileDate)) {
                closeWriter();
                File file = FileUtils.readFileByState(FileUtils.LOGPATH, today + LOG_SUFFIX, true);
                // Append mode, so a file emptied by LogUpload is written again from its start.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                fileDate = today;
            }
            writer.write(line);
            writer.write("\n");
            // Flushed per line so the file is current even if the process is killed.
            writer.flush();
        }

        private void closeWriter() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
                writer = null;
            }
        }
    }
}
