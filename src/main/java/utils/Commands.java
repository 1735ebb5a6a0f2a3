/*
 * Builds command strings made of hex text. Each string has a head chosen by cabinet type, a board
 * address, a command code, the converted location digits, trailing bytes for cabinet type "2", a
 * checksum from ChangeTool.getCrc and a fixed end byte. The board address lives in the shared
 * static macAddress, which is set by a mapping switch before each command is put together. Each
 * command is built with spaces, which are removed and the text upper-cased only after the checksum
 * is appended.
 */
package utils;

import cn.zendelio.mro.lt.entity.inner.SendData;

public class Commands {

    private final static String CmdFoot = "FE";
    private final static String CmdLockHead = "FF 0A";
    private final static String CmdMachineHead = "FF 0C";
    /**
     * Starts empty. A commandType or cabinet name that no switch matches keeps the value from the
     * previous call.
     */
    private static String macAddress = "";

    /**
     * Besides converting the location, this overload sets macAddress from commandType 1 to 4 as a
     * side effect.
     */
    private static String getReplaceAddress(String locationCode, int commandType) {
        String[] split = locationCode.split(",");
        StringBuilder builder = new StringBuilder();
        switch (commandType) {
            case 1:
                macAddress = "01";
                break;
            case 2:
                macAddress = "02";
                break;
            case 3:
                macAddress = "03";
                break;
            case 4:
                macAddress = "04";
                break;
            default:
        }
        // The parts are converted in place and joined with no separator, so "5,12" gives "05" +
        // "0C" = "050C".
        for (int i = 0; i < split.length; i++) {
            // A part that is not two characters long gets "0" prepended, e.g. "5" becomes "05". A
            // two-character part is read as decimal and turned into two hex digits, e.g. "12"
            // becomes "0C", "10" becomes "0A" and "16" becomes "10".
            if (split[i].length() != 2) {
                split[i] = "0" + split[i];
            } else {
                // intToHex(0) returns an empty string, and the padding turns it into "00".
                split[i] = String.format("%2s", intToHex(Integer.parseInt(split[i]))).replace(' ', '0');
            }
        }
        for (String s : split) {
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Does the same location conversion without touching macAddress.
     */
    private static String getReplaceAddress(String locationCode) {
        String[] split = locationCode.split(",");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < split.length; i++) {
            if (split[i].length() != 2) {
                split[i] = "0" + split[i];
            } else {
                split[i] = String.format("%2s", intToHex(Integer.parseInt(split[i]))).replace(' ', '0');
            }
        }
        for (String s : split) {
            buffer.append(s);
        }
        return buffer.toString();
    }

    /**
     * Each division by 16 appends the lowest digit first, so the buffer is reversed at the end.
     * For example, 26 appends "A" then "1" and returns "1A". Zero returns an empty string.
     */
    private static String intToHex(int value) {
        StringBuffer buffer = new StringBuffer();
        char[] ch = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        while (value != 0) {
            int y = value % 16;
            buffer.append(ch[y]);
            value = value / 16;
        }
        return buffer.reverse().toString();
    }

    public static String getCommand(SendData data) {
        String Code;
        // This call must come before the concatenation, because it sets the macAddress read there.
        String replaceAddress = getReplaceAddress(data.getRealCode(), data.getArea());
        // Cabinet type "2" uses the machine head, the shipment code and a foot. Any other value,
        // including null, uses the lock head with no foot.
        if ("2".equals(data.getCabType())) {
            Code = CmdMachineHead + macAddress + SpringMachine.SHIPMENT + replaceAddress + SpringMachine.getFoot();
        } else {
            Code = CmdLockHead + macAddress + LatticeLock.OPEN + replaceAddress;
        }
        // The checksum is taken over the text while it still contains spaces.
        Code = Code + ChangeTool.getCrc(Code) + CmdFoot;
        return Code.replace(" ", "").toUpperCase();
    }

    /**
     * Maps the cabinet name to an address. Any other name keeps the previous macAddress.
     */
    public static String getCommand(String locationCode, String cabName, String cabType) {
        switch (cabName) {
            case "主柜":
                macAddress = "01";
                break;
            case "A":
                macAddress = "02";
                break;
            case "B":
                macAddress = "03";
                break;
            case "C":
                macAddress = "04";
                break;
            default:
        }
        String Code;
        String replaceAddress = getReplaceAddress(locationCode);
        if ("2".equals(cabType)) {
            Code = CmdMachineHead + macAddress + SpringMachine.SHIPMENT + replaceAddress + SpringMachine.getFoot();
        } else {
            Code = CmdLockHead + macAddress + LatticeLock.OPEN + replaceAddress;
        }
        Code = Code + ChangeTool.getCrc(Code) + CmdFoot;
        return Code.replace(" ", "").toUpperCase();
    }

    /**
     * Same as getCommand, except that the foot is always SHIPMENTFOOT2, whatever
     * MachineIsMountGrated holds.
     */
    public static String getTestCommand(String locationCode, String cabName, String cabType) {
        switch (cabName) {
            case "主柜":
                macAddress = "01";
                break;
            case "A":
                macAddress = "02";
                break;
            case "B":
                macAddress = "03";
                break;
            case "C":
                macAddress = "04";
                break;
            default:
        }
        String Code;
        String replaceAddress = getReplaceAddress(locationCode);
        if ("2".equals(cabType)) {
            Code = CmdMachineHead + macAddress + SpringMachine.SHIPMENT + replaceAddress + SpringMachine.getTestFoot();
        } else {
            Code = CmdLockHead + macAddress + LatticeLock.OPEN + replaceAddress;
        }
        Code = Code + ChangeTool.getCrc(Code) + CmdFoot;
        return Code.replace(" ", "").toUpperCase();
    }

    /**
     * Unlike the other builders, this one removes no spaces and does no upper-casing, so
     * deviceCode appears exactly as passed.
     */
    public static String getDeviceBoardInfo(String deviceCode) {
        String Code = "FF080" + deviceCode + "B800";
        Code = Code + ChangeTool.getCrc(Code) + CmdFoot;
        return Code;
    }

    /**
     * Same layout as getDeviceBoardInfo, differing only in the fixed text after deviceCode.
     */
    public static String getMountGratedState(String deviceCode) {
        String Code = "FF080" + deviceCode + "B70A";
        Code = Code + ChangeTool.getCrc(Code) + CmdFoot;
        return Code;
    }

    /**
     * 格子锁
     */
    private static class LatticeLock {
        private final static String OPEN = "A2 0B";
    }

    private static class SpringMachine {
        private final static String SHIPMENT = "A3 0B";
        private final static String SHIPMENTFOOT1 = "01 03";
        private final static String SHIPMENTFOOT2 = "01 00";
        static String getFoot() {
            // The global flag decides which trailing bytes every getCommand shipment carries.
            if (Constant.MachineIsMountGrated) {
                return SHIPMENTFOOT1;
            }
            return SHIPMENTFOOT2;
        }
        static String getTestFoot() {
            return SHIPMENTFOOT2;
        }
    }
}
