/*
 * Carries the ping parameters into PingNet and holds its output and average time.
 */
package com.evrania.sdk.network.ping;

/**
 * Description : 一次ping的参数和结果
 */
public class PingNetEntity {

    private final String ip;
    private final int pingCount;
    private final int timeOut;
    /**
     * The caller's buffer is stored as given; PingNet appends to it, so the caller reads the
     * output there.
     */
    private final StringBuffer resultBuffer;
    /**
     * Stays null until PingNet finds the summary line. The average is kept as printed text, for
     * example "2.0".
     */
    private String pingTime;

    /**
     * @param ip           ping的地址
     * @param pingCount    发送的包数
     * @param timeOut      超时(秒)
     * @param resultBuffer ping命令的输出
     */
    public PingNetEntity(String ip, int pingCount, int timeOut, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.timeOut = timeOut;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }
}
