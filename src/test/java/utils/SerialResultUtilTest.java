/*
 * Plain JUnit tests of SerialResultUtil's parsing of board replies, using frames built with
 * ChangeTool.getCrc. reply makes a valid frame for A3, A2 or B7 with a chosen status byte. The
 * shipment tests map that status to success or to a fault text. Missing, corrupt or merged frames
 * must become failures. Raster replies map to states 1, 0 or 2.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SerialResultUtilTest {
    /** A board reply: FF LEN ADDR CMD data.. STATUS CRC(2) FE, 14 bytes after A3, 11 after A2, 10 after B7. */
    private static String reply(String cmd, int status) {
        // For A3 the frame is 14 bytes: the 8-character header FF0E01A3 is padded with 00 up to 20
        // characters, then status, CRC and FE bring it to 28 characters.
        int len = "A3".equals(cmd) ? 14 : "A2".equals(cmd) ? 11 : 10;
        StringBuilder b = new StringBuilder(String.format("FF%02X01%s", len, cmd));
        while (b.length() < 2 * (len - 4)) b.append("00");
        b.append(String.format("%02X", status));
        return b + ChangeTool.getCrc(b.toString()) + "FE";
    }

    @Test
    public void shipmentReplyReadsStatusByte() {
        ShipmentResult ok = SerialResultUtil.handleResult(reply("A3", 0));
        assertTrue(ok.isSuccess());
        assertEquals("出货成功", ok.getResultMsg());
        assertTrue(SerialResultUtil.handleResult(reply("A2", 0)).isSuccess());
        assertEquals("开门成功", SerialResultUtil.handleResult(reply("A2", 0)).getResultMsg());
        // Indexed by status; Math.min(s, 4) sends 7 to the last entry, and slot 0 is never read.
        String[] faults = {null, "电机故障", "货道缺货", "光栅未检测到出货", "未知错误07"};
        for (int s : new int[]{1, 2, 3, 7}) {
            ShipmentResult r = SerialResultUtil.handleResult(reply("A3", s));
            assertFalse(r.isSuccess());
            assertEquals(s, r.getState());
            assertEquals(faults[Math.min(s, 4)], r.getResultMsg());
        }
    }

    @Test
    public void noOrMalformedReplyIsAFailure() {
        ShipmentResult none = SerialResultUtil.handleResult(null);
        assertFalse(none.isSuccess());
        // A null reply has state -1 and the no-response text, unlike a corrupt frame.
        assertEquals(-1, none.getState());
        assertEquals("串口无响应", none.getResultMsg());
        String good = reply("A3", 0);
        // Each frame is built from a valid one, changing only one thing.
        String[] bad = {
                good.substring(0, 22) + "0000FE",            // CRC wrong
                good.substring(0, good.length() - 2) + "FF", // no FE foot
                "FF0D" + good.substring(4),                  // length byte disagrees
                good.substring(0, 12),                       // cut short
                good + good,                                 // two frames run together
                "FF0E01A3ZZ",                                // not hex
        };
        for (String b : bad) {
            ShipmentResult r = SerialResultUtil.handleResult(b);
            assertFalse(b, r.isSuccess());
            assertEquals(b, "数据错误", r.getResultMsg());
        }
    }

    /** Raster check (B7): state 1 fitted and clear, 0 faulty, 2 no or bad answer. */
    @Test
    public void rasterReplyStates() {
        // The status maps inverted: 0 gives state 1, 1 gives state 0.
        assertEquals(1, SerialResultUtil.handleGratedResult(reply("B7", 0)).getState());
        assertEquals(0, SerialResultUtil.handleGratedResult(reply("B7", 1)).getState());
        assertEquals(2, SerialResultUtil.handleGratedResult(null).getState());
        // Replacing FE removes the foot, which must give state 2 just as no reply does.
        assertEquals(2, SerialResultUtil.handleGratedResult(reply("B7", 0).replace("FE", "00")).getState());
    }
}
