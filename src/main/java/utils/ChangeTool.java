package utils;

/**
 * 串口数据转换：十六进制文本与字节互转、帧校验码、读卡器卡号提取。
 */
public class ChangeTool {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "FF 0C01" -> {0xFF, 0x0C, 0x01}. Spaces are ignored; an odd digit count gets a leading "0".
     * A character that is not a hex digit throws IllegalArgumentException.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.replaceAll("\\s", "");
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("非十六进制数据：" + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * The first size bytes of buf as upper-case hex without spaces, e.g. {0xFF, 0x0A} -> "FF0A".
     */
    public static String bytesToHexString(byte[] buf, int size) {
        if (buf == null) {
            return "";
        }
        size = Math.min(size, buf.length);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(HEX[(buf[i] >> 4) & 0x0F]).append(HEX[buf[i] & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * 帧校验码：CRC-16/MODBUS（初值0xFFFF，多项式0xA001反向）算FF到数据末尾的全部字节，
     * 低字节在前，返回4位大写十六进制。例如 "FF 08 01 B7 0A" -> "9443"。
     */
    public static String getCrc(String hex) {
        int crc = 0xFFFF;
        for (byte b : hexStringToBytes(hex)) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return bytesToHexString(new byte[]{(byte) crc, (byte) (crc >> 8)}, 2);
    }

    /**
     * 读卡器帧：STX(0x02) + 卡号ASCII + CR LF + ETX(0x03)。取STX与CR之间的内容，只留字母和数字；
     * 没有卡号时返回null。
     */
    public static String getStringIn(String data) {
        if (data == null) {
            return null;
        }
        int start = data.indexOf('\u0002') + 1;
        int end = data.indexOf('\r', start);
        if (end < 0) {
            end = data.length();
        }
        String id = data.substring(start, end).replaceAll("[^0-9A-Za-z]", "");
        return id.isEmpty() ? null : id;
    }
}
