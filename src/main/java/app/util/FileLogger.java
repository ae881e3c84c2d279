/*
 * Appends text lines to a log file off the caller's thread: log posts each line as a message to a
 * Handler, and FileLogHandler, running on the Looper it was given, writes it. Before every write
 * the log directory and file are created if absent, and a file already larger than maxSize is
 * deleted and started anew, so the log keeps only the latest lines.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileLogger {
    public final Handler handler;

    public FileLogger(Handler handler) {
        this.handler = handler;
    }

    public void log(String text){
        // Message code 1 carries the text; the handler shown ignores the code and casts obj to
        // String.
        handler.sendMessage(handler.obtainMessage(1,text));
    }


    public static class FileLogHandler extends Handler {
        /* 日志文件保存位置 */
        public final String path;
        public final String fileName;

        /* 日志文件最大大小 */
        public final int maxSize;

        public FileLogHandler(Looper looper, String path, String fileName, int maxSize) {
            super(looper);
            this.path = path;
            this.maxSize = maxSize;
            this.fileName = fileName;
        }

        public final File getLogFile(String logPath, String fileName) {
            File file = new File(logPath);
            if (!file.exists())
                file.mkdirs();

            File logFile = new File(file, fileName);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (logFile.length() > maxSize) {
                try {
                    // 上一个日志文件已经写满了,删除并重新创建
                    logFile.delete();
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return logFile;
        }

        public final void writeLine(OutputStreamWriter writer, String line) throws IOException {
            writer.append(line);
        }

        @Override
        public void handleMessage(Message msg) {
            FileWriter fw = null;
            String logStr = (String) msg.obj;
            File logFile = getLogFile(path, fileName);
            try {
                // true opens the file in append mode; each message opens and closes its own
                // writer, and write failures are dropped.
                fw = new FileWriter(logFile, true);
                writeLine(fw, logStr + "\n");
                fw.flush();
                fw.close();
            } catch (IOException e) {
                if (fw != null) try {
                    fw.flush();
                    fw.close();
                } catch (IOException ioe) {
                }
            }
        }
    }
}
