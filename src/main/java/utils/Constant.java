/*
 * Holds app-wide static settings: fixed type codes and names, server base addresses, runtime
 * values shared between screens, serial device paths, and file paths under the external app data
 * directory. The fields that are not final are assigned elsewhere and read directly, for example
 * MachineCode and CardNO by ReplenishmentActivity and MachineIsMountGrated by Commands.
 */
package utils;

import com.blankj.utilcode.util.PathUtils;

public class Constant {
    public final static String AppCode = "YOUR_APP_CODE";
    public final static String DefaultTypeCode = "Type";
    public final static String DefaultTypeName = "默认分类";
    public final static String AllTypeCode = "All";
    public final static String AllTypeName = "全部";

    /**
     * Unlike APIHOST, HOST is not final and can be reassigned at runtime.
     */
    public static String HOST = "http://api-server.example/api/";
    public static final String APIHOST = "http://api-server.example/api/";
    public static final String UPDATEHOST = "http://update-server.example/Srv/Base.svc/"; //安卓升级的接口地址
    public static final String UPDATEUrl = "http://update-server.example/";

    /**
     * Both stay null until assigned elsewhere, and ReplenishmentActivity sends them as they are.
     */
    public static String CardNO = null;
    public static String MachineCode = null;

    public static int OrderID = 110;

    /**
     * SpringMachine.getFoot reads this to choose the trailing bytes of shipment commands.
     */
    public static Boolean MachineIsMountGrated = false;

    public static String readPath = "/dev/ttyS0";
    public static String machinePath = "/dev/ttyS3";
    public static String CardType = "IC";

    public static boolean IsWarehouse = false;

    public static int PAGETYPE = 0;

    public static String CABTYPE = null;

    /**
     * Each path is computed once when the class loads. LogFilePath and EmailFilePath resolve to
     * the same directory.
     */
    public static final String LogFilePath = PathUtils.getExternalAppDataPath() + "/cache/log/";

    public static final String TempLogFilePath = PathUtils.getExternalAppDataPath() + "/cache/temp/";

    public static final String EmailFilePath = PathUtils.getExternalAppDataPath() + "/cache/log/";

    public static final String DefaultImage = PathUtils.getExternalAppDataPath() + "/files/default_img/default_image.png";
    public static final String AllImage = PathUtils.getExternalAppDataPath() + "/files/default_img/all.png";
}
