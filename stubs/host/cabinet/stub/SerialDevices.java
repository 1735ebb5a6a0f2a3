// Stands in for the cabinet's two serial devices: the card reader (ReadPath) and the spring machine /
// lattice lock board (MachinePath). Each is a socat pseudo-terminal pair in a temp dir: the app opens
// one end (readerPath()/boardPath()), this emulator the other.
//
// Board frames (both ways): FF, LEN (whole frame), ADDR, CMD, data..., CRC(2) (utils.ChangeTool.getCrc
// over FF..data), FE. Commands: A3 spring shipment (0B, loc(2), foot(2)), A2 lock open (0B, loc(2)),
// B7 raster query (0A). Reply: FF, LEN, ADDR, CMD, filler (the command's data, padded with 00), STATUS,
// CRC(2), FE; 14 bytes after A3, 10 after B7/C2, 11 otherwise. A lane is (ADDR, loc): ADDR 01..04 =
// cabinet 主柜/A/B/C (or area 1..4); loc = the RealCode "row,col" as two bytes ("1,5" -> 0105).
package cabinet.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import utils.ChangeTool;

public final class SerialDevices {
    public static final int OK = 0x00, JAMMED = 0x01, EMPTY = 0x02, NO_DROP = 0x03;
    private static final String KEEPER = "cabinet-stub-serial-keeper";
    private static SerialDevices instance;

    private final Path dir;
    private final List<Process> socats = new ArrayList<>();
    private final List<java.io.Closeable> held = new ArrayList<>();
    private final OutputStream readerOut, boardOut;
    private final Thread boardThread, keeper;
    private volatile boolean silent, rasterFaulty, stopped;
    private volatile long replyDelayMs = 100;
    private final Map<String, Integer> laneStatus = new ConcurrentHashMap<>();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final List<String> badFrames = Collections.synchronizedList(new ArrayList<>());

    /** Starts both devices once; later calls return the running ones. */
    public static synchronized SerialDevices start() {
        if (instance == null || instance.stopped) instance = new SerialDevices();
        return instance;
    }

    public static synchronized SerialDevices get() {
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) instance.shutdown();
        instance = null;
    }

    private SerialDevices() {
        // A copy of this class in another (Robolectric) class loader may still run: stop it.
        Thread.getAllStackTraces().keySet().stream().filter(t -> KEEPER.equals(t.getName())).forEach(Thread::interrupt);
        try {
            dir = Files.createTempDirectory("cabinet-serial");
            readerOut = new FileOutputStream(pair("reader"));
            File board = pair("board");
            boardOut = new FileOutputStream(board);
            InputStream boardIn = new FileInputStream(board);
            held.add(boardIn);
            boardThread = new Thread(() -> boardLoop(boardIn), "cabinet-stub-board");
            boardThread.setDaemon(true);
            boardThread.start();
        } catch (IOException e) {
            shutdown();
            throw new IllegalStateException("cannot make the serial pseudo-terminals (is socat installed?)", e);
        }
        keeper = new Thread(() -> {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException ignored) { }
            shutdown();
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    /** Starts socat for dir/NAME-app <-> dir/NAME-dev, waits for both links; returns the device end. */
    private File pair(String name) throws IOException {
        Path app = dir.resolve(name + "-app"), dev = dir.resolve(name + "-dev");
        Process p = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + app, "pty,raw,echo=0,link=" + dev)
                .redirectErrorStream(true).redirectOutput(dir.resolve(name + "-socat.log").toFile()).start();
        socats.add(p);
        long end = System.currentTimeMillis() + 10_000;
        while (!(Files.exists(app) && Files.exists(dev))) {
            if (!p.isAlive() || System.currentTimeMillis() > end)
                throw new IOException("socat for " + name + " did not come up: "
                        + Files.readString(dir.resolve(name + "-socat.log")));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IOException(e); }
        }
        // Keep the app's end open too: when the app closes its last fd there, socat would see a hang-up
        // and quit. This fd is never read, so it takes no data from the app.
        held.add(new FileInputStream(app.toFile()));
        return dev.toFile();
    }

    private synchronized void shutdown() {
        if (stopped) return;
        stopped = true;
        if (keeper != null) keeper.interrupt();
        for (Process p : socats) p.destroy();
        for (java.io.Closeable c : held) try { c.close(); } catch (IOException ignored) { }
        try { if (readerOut != null) readerOut.close(); } catch (IOException ignored) { }
        try { if (boardOut != null) boardOut.close(); } catch (IOException ignored) { }
    }

    // ---- for tests and the start runner ----
    /** The path the app opens as its card reader (SPStaticUtils "ReadPath"). */
    public String readerPath() { return dir.resolve("reader-app").toString(); }
    /** The path the app opens as its machine board (SPStaticUtils "MachinePath"). */
    public String boardPath() { return dir.resolve("board-app").toString(); }

    /** Clears lane faults, raster fault, silence and the command log; reply delay back to 100 ms. */
    public void reset() {
        laneStatus.clear();
        commands.clear();
        badFrames.clear();
        silent = false;
        rasterFaulty = false;
        replyDelayMs = 100;
    }

    /** Sends one reader frame: STX, the card number as 10 ASCII digits (zero-padded), CR LF, ETX. */
    public void swipe(String cardNo) {
        String digits = cardNo.length() >= 10 ? cardNo : "0".repeat(10 - cardNo.length()) + cardNo;
        byte[] frame = ("\u0002" + digits + "\r\n\u0003").getBytes(StandardCharsets.US_ASCII);
        try {
            synchronized (readerOut) {
                readerOut.write(frame);
                readerOut.flush();
            }
        } catch (IOException e) {
            throw new IllegalStateException("card reader write failed", e);
        }
    }

    /** Lane status by board address and location bytes in hex, e.g. ("01", "0105"); OK clears it. */
    public void setLaneStatus(String addrHex, String locHex, int status) {
        String key = (addrHex + locHex).toUpperCase();
        if (status == OK) laneStatus.remove(key); else laneStatus.put(key, status);
    }

    public void jam(String addrHex, String locHex) { setLaneStatus(addrHex, locHex, JAMMED); }
    public void empty(String addrHex, String locHex) { setLaneStatus(addrHex, locHex, EMPTY); }

    /** Same by cabinet ("主柜", "A".."C" or area "1".."4") and RealCode ("1,5"). */
    public void setLaneStatusOf(String cabinet, String realCode, int status) {
        int a = List.of("主柜", "A", "B", "C").indexOf(cabinet) + 1;
        if (a == 0) a = Integer.parseInt(cabinet);
        StringBuilder loc = new StringBuilder();
        for (String part : realCode.split(",")) loc.append(String.format("%02X", Integer.parseInt(part.trim())));
        setLaneStatus(String.format("%02X", a), loc.toString(), status);
    }

    public void jamLane(String cabinet, String realCode) { setLaneStatusOf(cabinet, realCode, JAMMED); }
    public void emptyLane(String cabinet, String realCode) { setLaneStatusOf(cabinet, realCode, EMPTY); }
    public void setRasterFaulty(boolean faulty) { rasterFaulty = faulty; }
    /** When silent the board answers nothing (the app's 10-second no-reply path). */
    public void setSilent(boolean s) { silent = s; }
    public void setReplyDelayMs(long ms) { replyDelayMs = ms; }
    /** Every well-formed command received, as upper-case hex without spaces. */
    public List<String> commands() { return new ArrayList<>(commands); }
    /** Frames dropped for a bad length, foot or CRC (hex). */
    public List<String> badFrames() { return new ArrayList<>(badFrames); }
    public void clearCommands() { commands.clear(); }

    // ---- the board ----
    private void boardLoop(InputStream in) {
        try {
            while (!stopped) {
                int b = in.read();
                if (b < 0) return;
                if (b != 0xFF) continue;
                int len = in.read();
                if (len < 0) return;
                byte[] frame = new byte[Math.max(len, 2)];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) len;
                for (int k = 2; k < len; k++) {
                    int c = in.read();
                    if (c < 0) return;
                    frame[k] = (byte) c;
                }
                onFrame(frame);
            }
        } catch (IOException e) {
            if (!stopped) e.printStackTrace();
        }
    }

    private void onFrame(byte[] f) throws IOException {
        int n = f.length;
        String hex = ChangeTool.bytesToHexString(f, n);
        if (n < 7 || (f[n - 1] & 0xFF) != 0xFE
                || !ChangeTool.getCrc(hex.substring(0, 2 * (n - 3))).equalsIgnoreCase(hex.substring(2 * (n - 3), 2 * (n - 1)))) {
            badFrames.add(hex);
            return;
        }
        commands.add(hex);
        if (silent) return;
        int cmd = f[3] & 0xFF;
        String addr = hex.substring(4, 6);
        int status = OK;
        if (cmd == 0xA3 || cmd == 0xA2) {
            Integer s = laneStatus.get(addr + (n >= 9 ? hex.substring(10, 14) : ""));
            status = s == null ? OK : s;
        } else if (cmd == 0xB7) {
            status = rasterFaulty ? 0x01 : OK;
        }
        int total = cmd == 0xA3 ? 14 : cmd == 0xB7 || cmd == 0xC2 ? 10 : 11;
        byte[] r = new byte[total];
        r[0] = (byte) 0xFF;
        r[1] = (byte) total;
        r[2] = f[2];
        r[3] = f[3];
        for (int k = 4; k < total - 4; k++) r[k] = k < n - 3 ? f[k] : 0; // filler: the command's data
        r[total - 4] = (byte) status;
        byte[] crc = ChangeTool.hexStringToBytes(ChangeTool.getCrc(ChangeTool.bytesToHexString(r, total - 3)));
        r[total - 3] = crc[0];
        r[total - 2] = crc[1];
        r[total - 1] = (byte) 0xFE;
        try { Thread.sleep(replyDelayMs); } catch (InterruptedException e) { return; }
        synchronized (boardOut) {
            boardOut.write(r);
            boardOut.flush();
        }
    }
}
