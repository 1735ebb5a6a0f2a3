/*
 * Stand-in for the android_serialport_api "SerialPort" library (not served by any registry).
 * The real library opens and configures a tty through JNI. This one opens the given device path
 * itself, as a FileInputStream and a FileOutputStream, so any character device or pseudo-terminal
 * (for example one made by socat) can stand in for the card reader / spring machine.
 * The baud rate is accepted but NOT applied: plain Java cannot set tty line settings, and a pty
 * has no baud rate. Configure a real serial line beforehand (e.g. with stty) if one is used.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    /**
     * Opens {@code device} for reading and writing.
     *
     * @param baudrate ignored (see the file comment)
     * @throws IOException if the device does not exist or cannot be opened both ways
     */
    public SerialPort(File device, int baudrate) throws IOException {
        // Input first: FileInputStream fails on a missing path, whereas FileOutputStream would
        // create an ordinary file there. Append mode, so that opening never truncates (which
        // matters if the path is an ordinary file used in place of a device).
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device, true);
        } catch (IOException | RuntimeException e) {
            inputStream.close();
            throw e;
        }
    }

    /** Bytes coming from the device. */
    public InputStream getInputStream() {
        return inputStream;
    }

    /** Bytes going to the device. */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /** Closes both streams; closing again is harmless. */
    public void close() throws IOException {
        try {
            inputStream.close();
        } finally {
            outputStream.close();
        }
    }
}
