package utils;

import static org.junit.Assert.assertEquals;

import cn.zendelio.mro.lt.entity.inner.SendData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class) // Constant (read for the foot) needs Android's paths
public class CommandsTest {
    @After
    public void noRaster() {
        Constant.MachineIsMountGrated = false;
    }

    /** Spring lane (CabType 2): FF 0C ADDR A3 0B ROW COL FOOT(2) CRC(2) FE; lock (else): FF 0A ADDR A2 0B ROW COL CRC(2) FE. */
    @Test
    public void shipmentFrameAddressesCabinetAndEncodesLane() {
        assertEquals("FF0C01A30B0103010012AFFE", Commands.getCommand(lane(1, "2", "1,3")));
        assertEquals("FF0A02A20B0101FF4FFE", Commands.getCommand(lane(2, "1", "1,1")));
        // a two-digit part of 16 and up still fills exactly one byte
        assertEquals("FF0A01A20B0110", Commands.getCommand(lane(1, "1", "1,16")).substring(0, 14));
        assertFrame(Commands.getCommand(lane(1, "1", "1,16")));
        for (int area = 1; area <= 4; area++) {
            String spring = Commands.getCommand(lane(area, "2", "2,10")), lock = Commands.getCommand(lane(area, "1", "12,5"));
            assertFrame(spring);
            assertFrame(lock);
            assertEquals("FF0C0" + area + "A30B020A0100", spring.substring(0, 18));
            assertEquals("FF0A0" + area + "A20B0C05", lock.substring(0, 14));
        }
        // with a raster fitted the spring foot asks for the drop check
        Constant.MachineIsMountGrated = true;
        assertEquals("0103", Commands.getCommand(lane(1, "2", "1,3")).substring(14, 18));
        assertFrame(Commands.getCommand(lane(1, "2", "1,3")));
        assertEquals("FF0801B70A9443FE", Commands.getMountGratedState("1"));
    }

    /** CRC-16/MODBUS, low byte first: the standard check value of "123456789" is 0x4B37. */
    @Test
    public void crcIsModbusLowByteFirst() {
        assertEquals("374B", ChangeTool.getCrc("313233343536373839"));
        assertEquals("9443", ChangeTool.getCrc("FF 08 01 B7 0A"));
    }

    /** The length byte counts the whole frame, the CRC covers FF..data, the foot is FE. */
    private static void assertFrame(String hex) {
        int n = hex.length() / 2;
        assertEquals(hex, n, Integer.parseInt(hex.substring(2, 4), 16));
        assertEquals(hex, ChangeTool.getCrc(hex.substring(0, 2 * n - 6)), hex.substring(2 * n - 6, 2 * n - 2));
        assertEquals(hex, "FE", hex.substring(2 * n - 2));
    }

    private static SendData lane(int area, String cabType, String realCode) {
        SendData d = new SendData();
        d.setArea(area);
        d.setCabType(cabType);
        d.setRealCode(realCode);
        return d;
    }
}
