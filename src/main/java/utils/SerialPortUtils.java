/*
 * Drives two serial ports at 9600 baud, a card reader and a spring machine, each through its own
 * cached instance, port and background reader thread. Callers get an instance from
 * getReadCardInstance or getMachineInstance and set a listener. For the machine, sendSerialPort
 * writes a hex command, sets how many reply bytes to wait for and starts a 10-second timeout. Each
 * thread polls its input stream, reads what has arrived and hands a decoded string, or null, to
 * its listener on that thread. The close methods set the status flags so the loops stop and the
 * getters open the port again.
 */
package utils;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口工具类
 */
public class SerialPortUtils {

    private final String TAG = "SerialPortUtils";

    private int baudrate = 9600;// 波特率
    private SerialPort readCardSerialPort = null; // 串口对象
    private SerialPort springMachineSerialPort = null; // 串口对象
    private InputStream readCardInputStream = null; // 输入流，用于接收串口数据
    private InputStream springMachineInputStream = null; // 输入流，用于接收串口数据
    private OutputStream readCardOutputStream = null; // 输出流，用于向串口发送数据
    private OutputStream springMachineOutputStream = null; // 输出流，用于向串口发送数据
    private ReadCardThread readCardThread;
    /**
     * Static, so getReadCardInstance can test it before any instance exists; it is set only after
     * both streams are obtained and is cleared by closeReadCardSerialPort.
     */
    private static boolean readCardSerialPortStatus = false; //串口状态---是否打开 false 为没有被打开
    /**
     * Volatile so the value written by closeReadCardSerialPort on the caller's thread is seen by
     * ReadCardThread's loop condition.
     */
    private volatile boolean readCardThreadStatus; //线程状态---是否运行中 false 为线程在运行
    private SpringMachineThread springMachineThread;
    private static boolean springMachineSerialPortStatus = false; //串口状态---是否打开 false 为没有被打开
    private volatile boolean springMachineThreadStatus; //线程状态---是否运行中 false 为线程在运行
    /**
     * Number of bytes SpringMachineThread waits to have available before it reads; sendSerialPort
     * sets it for each command and closeSpringMachineSerialPort sets it to -1.
     */
    private volatile int resultSize = 1;//数据结果长度
    private static SerialPortUtils readCardUtils;
    private static SerialPortUtils machineUtils;
    private OnReadCardDataReceiveListener onReadCardDataReceiveListener = null; // 读卡器串口数据监听器
    private OnMachineDataReceiveListener onMachineDataReceiveListener = null; // 弹簧机串口数据监听器
    /**
     * Time in milliseconds when the last command was sent, or 0 when no reply is pending;
     * sendSerialPort sets it and SpringMachineThread clears it on a reply or a timeout.
     */
    private volatile long timer;
    /**
     * Set true at the start of each machine wait and false once a reply has gone to the listener;
     * the timeout check fires only while it is true.
     */
    private Boolean isNext;


    /**
     * Opens the card-reader port on the first call and caches the instance. Later calls get that
     * instance until closeReadCardSerialPort clears it. Returns null if the open fails, and the next call
     * tries to open the port again.
     */
    public static SerialPortUtils getReadCardInstance() {
        if (!readCardSerialPortStatus && readCardUtils == null) {
            readCardUtils = new SerialPortUtils();
            if (readCardUtils.openReadCardSerialPort(Constant.readPath)) return readCardUtils;
            readCardUtils = null;
            return null;
        } else {
            return readCardUtils;
        }

    }

    /**
     * Same pattern for the spring-machine port, cleared by closeSpringMachineSerialPort.
     */
    public static SerialPortUtils getMachineInstance() {
        if (!springMachineSerialPortStatus && machineUtils == null) {
            machineUtils = new SerialPortUtils();
            if (machineUtils.openSpringMachineSerialPort(Constant.machinePath))
                return machineUtils;
            machineUtils = null;
            return null;

        } else {
            return machineUtils;
        }

    }


    /**
     * 打开串口
     */
    private Boolean openReadCardSerialPort(String path) {

        try {
            readCardSerialPort = new SerialPort(new File(path), baudrate);
            readCardInputStream = readCardSerialPort.getInputStream();
            readCardOutputStream = readCardSerialPort.getOutputStream();
            // If either stream is null, no thread is started and false is returned, so
            // getReadCardInstance drops the new instance.
            if (readCardInputStream != null && readCardOutputStream != null) {
                readCardSerialPortStatus = true; //设置串口的状态为已打开
                // The flag is cleared before start so the new thread's loop condition holds on its
                // first check.
                readCardThreadStatus = false; //线程状态
                readCardThread = new ReadCardThread();
                readCardThread.start();
                LogCat.d("打开读卡器串口成功");
                return true;
            } else return false;

        } catch (IOException e) {
            LogCat.e("openSerialPort: 打开读卡器串口异常：" + e.toString());
            return false;
        }
    }

    /**
     * Follows openReadCardSerialPort step for step, but logs nothing on success.
     */
    private Boolean openSpringMachineSerialPort(String path) {

        try {
            springMachineSerialPort = new SerialPort(new File(path), baudrate);
            springMachineInputStream = springMachineSerialPort.getInputStream();
            springMachineOutputStream = springMachineSerialPort.getOutputStream();
            if (springMachineInputStream != null && springMachineOutputStream != null) {
                springMachineSerialPortStatus = true; //设置串口的状态为已打开
                springMachineThreadStatus = false; //线程状态
                springMachineThread = new SpringMachineThread();
                springMachineThread.start();
                return true;
            } else return false;

        } catch (IOException e) {
            LogCat.e("openSerialPort: 打开弹簧机串口异常：" + e.toString());
            return false;
        }
    }


    /**
     * 关闭串口
     */
    public void closeReadCardSerialPort() {
        try {
            readCardSerialPortStatus = false;
            // Ends ReadCardThread's outer loop after its current pass; unlike the machine close,
            // the thread is not interrupted.
            readCardThreadStatus = true; //线程状态
            readCardSerialPort.close();
            readCardInputStream.close();
            readCardOutputStream.close();
            readCardUtils = null;


        } catch (IOException e) {
            LogCat.e("closeSerialPort: 关闭串口异常：" + e.toString());
            return;
        }
        LogCat.d("closeSerialPort: 关闭串口成功");
    }

    public void closeSpringMachineSerialPort() {
        try {
            springMachineSerialPortStatus = false;
            // Both the interrupt and the flag are tested in SpringMachineThread's loop condition.
            springMachineThread.interrupt();
            springMachineThreadStatus = true; //线程状态
            // A negative target ends the wait loop in SpringMachineThread at once, because available() is
            // never below zero.
            resultSize = -1;
            springMachineSerialPort.close();
            springMachineInputStream.close();
            springMachineOutputStream.close();
            machineUtils = null;

        } catch (IOException e) {
            LogCat.e("closeSerialPort: 关闭串口异常：" + e.toString());
            return;

        }
        LogCat.d("closeSerialPort: 关闭串口成功");
    }

    /**
     * 发送串口指令
     */
    public void sendSerialPort(String command) {
        try {

            LogCat.e("原始命令->" + command);
            // The command must be a hex string of at least 8 characters, or substring throws
            // StringIndexOutOfBoundsException, which the IOException catch does not handle.
            String type = command.substring(6, 8);
            LogCat.e("类型->" + type);

            // For example "AA01FFA3..." gives type "A3", so SpringMachineThread waits for 14 bytes. "C2"
            // or "B7" waits for 10, and any other type waits for 11.
            if ("A3".equals(type))
                this.resultSize = 14;
            else if ("C2".equals(type) || "B7".equals(type))
                this.resultSize = 10;
            else this.resultSize = 11;
            byte[] sendData = ChangeTool.hexStringToBytes(command); //string转byte[]
            // An empty conversion sends nothing and starts no timeout.
            if (sendData.length > 0) {
                // Starts the 10-second reply timeout that SpringMachineThread checks, before the write, so
                // a quick reply that clears it is not followed by a stale timeout.
                timer = System.currentTimeMillis();
                LogCat.e("10秒开始等待=" + timer);
                springMachineOutputStream.write(sendData);
                springMachineOutputStream.flush();
                LogCat.d("sendSerialPort: 串口数据发送成功，数据大小=" + this.resultSize + ",数据体=" + command);


            }

        } catch (IOException e) {
            // timer is already set by this point, so a failed write still ends in a null callback
            // from SpringMachineThread after 10 seconds.
            LogCat.e("sendSerialPort: 串口数据发送失败：" + e.toString());
        }
    }

    /**
     * 读卡器监听---设置
     */
    public void setOnReadCardOnDataReceiveListener(OnReadCardDataReceiveListener onReadCardDataReceiveListener) {
        this.onReadCardDataReceiveListener = onReadCardDataReceiveListener;
    }

    /**
     * 弹簧机监听---设置
     */
    public SerialPortUtils setOnMachineDataReceiveListener(OnMachineDataReceiveListener onMachineDataReceiveListener) {
        this.onMachineDataReceiveListener = onMachineDataReceiveListener;
        return this;
    }

    /**
     * 弹簧机监听器
     */
    public interface OnMachineDataReceiveListener {
        /**
         * Called on SpringMachineThread with the reply as a hex string, or with null on a timeout
         * or an empty read.
         */
        public void onDataReceive(String data);
    }


    /**
     * 读卡器监听器
     */
    public interface OnReadCardDataReceiveListener {
        /**
         * Called on ReadCardThread with the value extracted by ChangeTool.getStringIn, or with
         * null when one byte or fewer was read.
         */
        public void onDataReceive(String data);
    }

    /**
     * 读取串口数据的线程
     */
    private class ReadCardThread extends Thread {

        @Override
        public void run() {
            super.run();
            // One read returns at most 14 bytes, so a longer message arrives over more than one
            // callback.
            final byte[] buffer = new byte[14];
            while (!readCardThreadStatus && !this.isInterrupted()) {
                LogCat.d("进入线程1run");
                int size = 0; //创建一个大小
                try {
                    // Spins until bytes are available; the stop flag is tested only after this
                    // wait ends and a read has been made.
                    while (size == 0) {
                        size = readCardInputStream.available();
                    }
                    size = readCardInputStream.read(buffer); //读取数据并将数据放到buffer字节数组里
                    if (onReadCardDataReceiveListener != null) {
                        // A single byte, or -1 at end of stream, is reported as null instead of
                        // being decoded.
                        if (size > 1) {
                            // Decodes the bytes with the platform's default charset.
                            String data = new String(buffer, 0, size);
                            LogCat.d("run: 读卡器接收到了数据=" + data);
                            LogCat.d("run: 接收到了数据大小：" + size);
                            String id = ChangeTool.getStringIn(data);
                            onReadCardDataReceiveListener.onDataReceive(id);
                        } else {
                            onReadCardDataReceiveListener.onDataReceive(null);
                        }

                    }
                } catch (IOException e) {
                    LogCat.e("run: 数据读取异常：" + e.toString());
                }
            }
        }
    }

    /**
     * 读取串口数据的线程
     */

    private class SpringMachineThread extends Thread {

        @Override
        public void run() {
            super.run();
            LogCat.d("进入线程2run");


            // One read takes at most 64 bytes, even if more are available.
            final byte[] buffer = new byte[64];
            while (!springMachineThreadStatus && !this.isInterrupted()) {
                try {
                    isNext = true;

                    int size = 0;//创建一个大小

                    // Example: after an A3 command resultSize is 14, so with 9 bytes available
                    // this keeps polling; after close sets -1, the loop ends at once.
                    while (size < resultSize) {

                        try {
                            size = springMachineInputStream.available();

                            // Example: with timer at 1000, a check at 11001 passes 11000 and
                            // reports null; zeroing timer keeps this to one callback while polling
                            // goes on.
                            if (timer != 0 && (System.currentTimeMillis()) > (timer + 10000) && isNext) {
                                LogCat.e("十秒等待完成，出货失败");
                                timer = 0;
                                if (onMachineDataReceiveListener != null) {
                                    onMachineDataReceiveListener.onDataReceive(null);
                                }


                            }

                        } catch (Exception e) {
                            // Failures of available, such as on a closed stream, are printed and
                            // polling continues.
                            e.printStackTrace();
                        }
                    }
                    LogCat.d("跳出while，size=" + size);
                    // Clears the pending timeout as soon as enough bytes have arrived, before
                    // reading them.
                    timer = 0;
                    // This can read more than resultSize bytes when more have arrived, up to the
                    // 64-byte buffer.
                    size = springMachineInputStream.read(buffer); //读取数据并将数据放到buffer字节数组里
                    // With no listener set, the bytes are still read and so are dropped.
                    if (onMachineDataReceiveListener != null) {
                        isNext = false;
                        if (size > 0) {

                            // Only the first size bytes of the buffer are hex-encoded, so bytes
                            // left from an earlier, longer read are not included.
                            String data = ChangeTool.bytesToHexString(buffer, size);
                            LogCat.d("run: 接收到了数据结果：" + data + "  size=" + size);
                            onMachineDataReceiveListener.onDataReceive(data);


                        } else {
                            onMachineDataReceiveListener.onDataReceive(null);
                        }
                    }


                } catch (IOException e) {
                    LogCat.e("run: 数据读取异常：" + e.toString());
                }
            }
        }
    }

}
