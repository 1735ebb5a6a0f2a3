// Stands in for the cabinet's card reader (pref ReadPath) and spring machine / lattice lock board (pref
// MachinePath): socat pseudo-terminal pairs in a temp dir; the app opens one end, this emulator the other.
// Frames both ways: FF, LEN (whole frame), ADDR, CMD, data..., CRC(2) (utils.ChangeTool.getCrc), FE.
// Replies: FF, LEN, ADDR, CMD, filler (the command's data), STATUS, CRC, FE; 14 bytes after A3 (spring
// shipment), 10 after B7 (raster query)/C2, else 11 (A2 lock open). A lane is (ADDR, loc) as utils.Commands
// builds them: ADDR 01..04 = cabinet 主柜/A/B/C (area 1..4), loc = RealCode "row,col" as 2 bytes (0105).
package cabinet.stub;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import utils.ChangeTool;

public final class SerialDevices {
    /** Lane statuses the board answers (utils.SerialResultUtil: ok, motor jammed, lane empty, no drop seen). */
    public static final int OK = 0x00, JAMMED = 0x01, EMPTY = 0x02, NO_DROP = 0x03;
    private static final String KEEPER = "cabinet-stub-serial-keeper";
    private static SerialDevices instance;

    private final Path dir;
    private final List<Process> socats = new ArrayList<>();
    private final List<Closeable> held = new ArrayList<>();
    private OutputStream readerOut, boardOut;
    private final Thread keeper;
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

    public static synchronized void stop() {
        if (instance != null) instance.shutdown();
        instance = null;
    }

    private SerialDevices() {
        // A copy of this class in another (Robolectric) class loader may still run: stop it.
        Harness.stopOtherCopies(KEEPER);
        try {
            dir = Files.createTempDirectory("cabinet-serial");
            readerOut = new FileOutputStream(pair("reader"));
            File board = pair("board");
            boardOut = new FileOutputStream(board);
            InputStream boardIn = new FileInputStream(board);
            held.add(boardIn);
            Thread t = new Thread(() -> boardLoop(boardIn), "cabinet-stub-board");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            shutdown();
            throw new IllegalStateException("cannot make the serial pseudo-terminals (is socat installed?)", e);
        }
        keeper = Harness.startKeeper(KEEPER, this::shutdown);
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    /** socat for dir/NAME-app <-> dir/NAME-dev; waits for both links; returns the device end. */
    private File pair(String name) throws IOException {
        Path app = dir.resolve(name + "-app"), dev = dir.resolve(name + "-dev"), log = dir.resolve(name + "-socat.log");
        Process p = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + app, "pty,raw,echo=0,link=" + dev)
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        socats.add(p);
        for (long end = System.currentTimeMillis() + 10_000; !(Files.exists(app) && Files.exists(dev)); ) {
            if (!p.isAlive() || System.currentTimeMillis() > end) throw new IOException("socat for " + name + " did not come up: " + Files.readString(log));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IOException(e); }
        }
        // Hold the app's end open too: when the app closes its last fd there, socat would see a hang-up
        // and quit. This fd is never read, so it takes no data from the app.
        held.add(new FileInputStream(app.toFile()));
        return dev.toFile();
    }

    private synchronized void shutdown() {
        if (stopped) return;
        stopped = true;
        if (keeper != null) keeper.interrupt();
        socats.forEach(Process::destroy);
        held.add(readerOut);
        held.add(boardOut);
        for (Closeable c : held) try { if (c != null) c.close(); } catch (IOException ignored) { }
        File[] left = dir == null ? null : dir.toFile().listFiles();
        if (left != null) for (File f : left) f.delete();
        if (dir != null) dir.toFile().delete();
    }

    // ---- for tests and the start runner ----
    /** The path the app opens as its card reader (pref "ReadPath"). */
    public String readerPath() { return dir.resolve("reader-app").toString(); }
    /** The path the app opens as its machine board (pref "MachinePath"). */
    public String boardPath() { return dir.resolve("board-app").toString(); }

    /** Clears lane statuses, raster fault, silence and the logs; reply delay back to 100 ms. */
    public void reset() {
        laneStatus.clear();
        commands.clear();
        badFrames.clear();
        silent = rasterFaulty = false;
        replyDelayMs = 100;
    }

    /** Sends one reader frame in one write: STX, the card number as 10 ASCII digits (zero-padded), CR LF, ETX. */
    public void swipe(String cardNo) {
        String digits = "0".repeat(Math.max(0, 10 - cardNo.length())) + cardNo;
        try {
            synchronized (this) {
                readerOut.write(("\u0002" + digits + "\r\n\u0003").getBytes(StandardCharsets.US_ASCII));
                readerOut.flush();
            }
        } catch (IOException e) {
            throw new IllegalStateException("card reader write failed", e);
        }
    }

    /** A lane's status by board address and location bytes in hex, e.g. ("01", "0105"); OK clears it. */
    public void setLaneStatus(String addrHex, String locHex, int status) {
        String key = (addrHex + locHex).toUpperCase();
        if (status == OK) laneStatus.remove(key); else laneStatus.put(key, status);
    }

    public void jam(String addrHex, String locHex) { setLaneStatus(addrHex, locHex, JAMMED); }
    public void empty(String addrHex, String locHex) { setLaneStatus(addrHex, locHex, EMPTY); }

    /** The same by cabinet ("主柜", "A".."C" or area "1".."4") and RealCode ("1,5"). */
    public void setLaneStatusOf(String cabinet, String realCode, int status) {
        int a = List.of("主柜", "A", "B", "C").indexOf(cabinet) + 1;
        StringBuilder loc = new StringBuilder();
        for (String part : realCode.split(",")) loc.append(String.format("%02X", Integer.parseInt(part.trim())));
        setLaneStatus(String.format("%02X", a > 0 ? a : Integer.parseInt(cabinet)), loc.toString(), status);
    }

    public void jamLane(String cabinet, String realCode) { setLaneStatusOf(cabinet, realCode, JAMMED); }
    public void emptyLane(String cabinet, String realCode) { setLaneStatusOf(cabinet, realCode, EMPTY); }
    /** B7 answers 01 (faulty) instead of 00. */
    public void setRasterFaulty(boolean faulty) { rasterFaulty = faulty; }
    /** When silent the board answers nothing (the app's 10-second no-reply path). */
    public void setSilent(boolean s) { silent = s; }
    public void setReplyDelayMs(long ms) { replyDelayMs = ms; }
    /** Every well-formed command received, upper-case hex without spaces. */
    public List<String> commands() { return new ArrayList<>(commands); }
    /** Frames dropped for a bad foot or CRC (hex). */
    public List<String> badFrames() { return new ArrayList<>(badFrames); }
    public void clearCommands() { commands.clear(); }

    // ---- the board ----
    private void boardLoop(InputStream in) {
        try {
            for (int b; !stopped && (b = in.read()) >= 0; ) {
                if (b != 0xFF) continue; // sync on FF
                int len = in.read();
                if (len < 0) return;
                byte[] f = new byte[Math.max(len, 2)];
                f[0] = (byte) 0xFF;
                f[1] = (byte) len;
                for (int k = 2, c; k < len; k++) {
                    if ((c = in.read()) < 0) return;
                    f[k] = (byte) c;
                }
                onFrame(f);
            }
        } catch (IOException e) {
            if (!stopped) e.printStackTrace();
        }
    }

    private void onFrame(byte[] f) throws IOException {
        int n = f.length;
        String hex = ChangeTool.bytesToHexString(f, n);
        if (n < 7 || (f[n - 1] & 0xFF) != 0xFE || !ChangeTool.getCrc(hex.substring(0, 2 * n - 6)).equalsIgnoreCase(hex.substring(2 * n - 6, 2 * n - 2))) {
            badFrames.add(hex);
            return;
        }
        commands.add(hex);
        if (silent) return;
        int cmd = f[3] & 0xFF, status = OK;
        if ((cmd == 0xA3 || cmd == 0xA2) && n >= 10) status = laneStatus.getOrDefault(hex.substring(4, 6) + hex.substring(10, 14), OK);
        else if (cmd == 0xB7) status = rasterFaulty ? 0x01 : OK;
        int total = cmd == 0xA3 ? 14 : cmd == 0xB7 || cmd == 0xC2 ? 10 : 11;
        byte[] r = new byte[total];
        System.arraycopy(f, 0, r, 0, 4);
        r[1] = (byte) total;
        for (int k = 4; k < total - 4; k++) r[k] = k < n - 3 ? f[k] : 0; // filler: the command's data
        r[total - 4] = (byte) status;
        System.arraycopy(ChangeTool.hexStringToBytes(ChangeTool.getCrc(ChangeTool.bytesToHexString(r, total - 3))), 0, r, total - 3, 2);
        r[total - 1] = (byte) 0xFE;
        try { Thread.sleep(replyDelayMs); } catch (InterruptedException e) { return; }
        synchronized (this) {
            boardOut.write(r);
            boardOut.flush();
        }
    }
}
