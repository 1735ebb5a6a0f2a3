/*
 * Result of parsing one serial reply: a success flag, a numeric state and a message, set once in
 * the constructor and only read afterwards.
 */
package utils;

/**
 * 串口回复的解析结果。state 的含义见 SerialResultUtil 的各方法。
 */
public class ShipmentResult {
    private boolean success;
    private int state;
    private String resultMsg;

    public ShipmentResult(boolean success, int state, String resultMsg) {
        this.success = success;
        this.state = state;
        this.resultMsg = resultMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getState() {
        return state;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
