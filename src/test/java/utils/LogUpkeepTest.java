package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUpkeepTest {
    @After
    public void closePorts() {
        Harness.closeAppPorts();
    }

    private static File logOf(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // The name holds the local date n days back, e.g. util_2024_05_01_cn.zendelio.mro.lt.txt
        // for a day in early May 2024.
        return new File(Constant.LogFilePath, "util_" + new SimpleDateFormat("yyyy_MM_dd").format(c.getTime()) + "_cn.zendelio.mro.lt.txt");
    }

    /** The app logs into today's utilcode file in LogFilePath; fast fetch keeps today and 13 days back, deletes the rest. */
    @Test
    public void appLogsToTodaysFileAndFastFetchKeepsFourteenDays() throws Exception {
        Harness.startStandIns();
        File[] old = new File(Constant.LogFilePath).listFiles();
        // listFiles gives null when the folder does not exist, and then there is nothing to
        // delete.
        if (old != null) for (File f : old) f.delete();
        Activity auth = Harness.launchApp();
        TextView code = auth.findViewById(R.id.tv_machineCode);
        assertTrue(Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 10_000));
        File today = logOf(0);
        assertTrue(Harness.waitUntil(() -> today.exists() && read(today).contains("AuthActivity"), 5_000));

        // 13 days back is the oldest kept and 14 the first dropped, which pins the boundary of the
        // fourteen days.
        int[] kept = {1, 13}, dropped = {14, 30};
        for (int d : kept) Files.writeString(logOf(d).toPath(), "day " + d);
        for (int d : dropped) Files.writeString(logOf(d).toPath(), "day " + d);
        File other = new File(Constant.LogFilePath, "crash.txt");
        Files.writeString(other.toPath(), "x");

        auth.findViewById(R.id.ll_fast_fetch).performClick();
        // the kept files are moved back after the folder is emptied, today's last: wait for them too
        assertTrue(Harness.waitUntil(() -> !logOf(14).exists() && !logOf(30).exists() && !other.exists()
                && read(logOf(1)).length() > 0 && read(logOf(13)).length() > 0
                && read(today).contains("AuthActivity"), 5_000));
        for (int d : kept) assertEquals("day " + d, read(logOf(d)));
        assertTrue(read(today).contains("AuthActivity"));
    }

    /**
     * A missing or unreadable file reads as "", so the polls above keep waiting instead of
     * throwing.
     */
    private static String read(File f) {
        try { return Files.readString(f.toPath()); } catch (Exception e) { return ""; }
    }
}
