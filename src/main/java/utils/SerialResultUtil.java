/*
 * Turns the board's hex reply into a ShipmentResult: both public methods first pass the text
 * through checkFrame, which parses it with ChangeTool and rejects it unless header, trailer,
 * length byte and CRC all match, and then read the status byte. Null text, a bad frame and each
 * status get a fixed message.
 */
package utils;

/**
 * 解析主板的回复帧（SerialPortUtils 交来的十六进制文本，null 表示10秒内无回复）。
 * 回复帧：FF, LEN(整帧字节数), 地址, 命令(回显), 数据..., 状态, CRC(2字节, ChangeTool.getCrc 算 FF..状态), FE。
 * 状态字节是倒数第4个字节。A3 回复14字节，B7/C2 回复10字节，其余（A2 开锁）11字节。
 */
public class SerialResultUtil {

    /**
     * 出货/开锁结果。state 为状态字节（00 成功，01 电机故障，02 货道缺货，03 光栅未检测到出货），
     * 无回复或数据错误时为 -1。
     */
    public static ShipmentResult handleResult(String hex) {
        if (hex == null) {
            return new ShipmentResult(false, -1, "串口无响应");
        }
        byte[] frame = checkFrame(hex);
        if (frame == null) {
            return new ShipmentResult(false, -1, "数据错误");
        }
        // Example: in a 10-byte reply the status is at index 6, just before the two CRC bytes and
        // FE.
        int status = frame[frame.length - 4] & 0xFF;
        switch (status) {
            case 0x00:
                // A2 为格子锁开门
                return new ShipmentResult(true, status, (frame[3] & 0xFF) == 0xA2 ? "开门成功" : "出货成功");
            case 0x01:
                return new ShipmentResult(false, status, "电机故障");
            case 0x02:
                return new ShipmentResult(false, status, "货道缺货");
            case 0x03:
                return new ShipmentResult(false, status, "光栅未检测到出货");
            default:
                // Any other status keeps its value in state and is appended as two hex digits,
                // e.g. 0x1A gives 1A.
                return new ShipmentResult(false, status, "未知错误" + String.format("%02X", status));
        }
    }

    /**
     * 光栅状态查询（B7）结果。state：1 光栅正常（状态00），0 光栅故障（状态非00），2 无回复或数据错误。
     */
    public static ShipmentResult handleGratedResult(String hex) {
        byte[] frame = hex == null ? null : checkFrame(hex);
        if (frame == null) {
            return new ShipmentResult(false, 2, hex == null ? "光栅无响应" : "光栅回复数据错误");
        }
        if ((frame[frame.length - 4] & 0xFF) == 0x00) {
            return new ShipmentResult(true, 1, "光栅正常");
        }
        return new ShipmentResult(false, 0, "光栅故障");
    }

    /**
     * 校验帧头FF、帧尾FE、长度字节与实际长度、CRC；不合格返回 null。
     */
    private static byte[] checkFrame(String hex) {
        try {
            byte[] frame = ChangeTool.hexStringToBytes(hex);
            int n = frame.length;
            if (n < 8 || (frame[0] & 0xFF) != 0xFF || (frame[n - 1] & 0xFF) != 0xFE
                    || (frame[1] & 0xFF) != n) {
                return null;
            }
            // The CRC covers bytes 0 to n-4, everything before the two CRC bytes, which is why n-3
            // bytes are passed.
            String crc = ChangeTool.getCrc(ChangeTool.bytesToHexString(frame, n - 3));
            String got = ChangeTool.bytesToHexString(new byte[]{frame[n - 3], frame[n - 2]}, 2);
            return crc.equals(got) ? frame : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
