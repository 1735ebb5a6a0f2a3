/*
 * Trims the log directory to the daily log files of today and the previous thirteen days. It
 * copies each of those files into a temporary directory, empties the log directory, and then moves
 * the copies back. The copies must exist before deleteAllInDir runs, or the kept logs would be
 * lost along with the rest.
 */
package utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description: 日志删除线程
 * @Package utils
 */

public class DeleteLogThread extends Thread {

    @Override
    public void run() {
        super.run();

        //需要保留的日志文件名
        List<String> keptFiles = new ArrayList<>();
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy_MM_dd");
        Calendar today = Calendar.getInstance();
        // i runs from 1 to 13, which covers yesterday back to thirteen days ago. Today's file is
        // handled below, giving fourteen names in all.
        for (int i = 1; i < 14; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -i);

            // The name must match the log writer's pattern exactly, for example
            // util_<yyyy_MM_dd>_<process>.txt, as utilcode 1.31.1 writes it. A file with any other name is deleted.
            String filename = "util_" + simpleTimeFormat.format(cal.getTime()) + "_" + AppUtils.getAppPackageName() + ".txt";
            if (FileUtils.isFileExists(Constant.LogFilePath + filename)) {
                FileUtils.createOrExistsFile(Constant.TempLogFilePath + filename);
                FileUtils.copy(Constant.LogFilePath + filename, Constant.TempLogFilePath + filename);
                keptFiles.add(filename);
            }
        }

        //单独拷贝今天的日志
        String filename = "util_" + simpleTimeFormat.format(today.getTime()) + "_" + AppUtils.getAppPackageName() + ".txt";
        if (FileUtils.isFileExists(Constant.LogFilePath + filename)) {
            FileUtils.createOrExistsFile(Constant.TempLogFilePath + filename);
            FileUtils.copy(Constant.LogFilePath + filename, Constant.TempLogFilePath + filename);
            keptFiles.add(filename);
        }

        //清空原先的文件
        FileUtils.deleteAllInDir(Constant.LogFilePath);
        //重新拷贝文件
        for (String file : keptFiles) {
            // Only the names collected above are restored; every other file was removed by the
            // clear above.
            FileUtils.createOrExistsFile(Constant.LogFilePath + file);
            FileUtils.move(Constant.TempLogFilePath + file, Constant.LogFilePath + file);
        }
    }
}
