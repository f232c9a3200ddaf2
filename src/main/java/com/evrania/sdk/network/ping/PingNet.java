/*
 * Runs the system ping, copies every output line into the entity's buffer, and takes the average
 * round trip from the summary line.
 */
package com.evrania.sdk.network.ping;

import com.evrania.sdk.common.utils.IOUtil;
import com.evrania.sdk.common.utils.R2Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Description : 用系统的ping命令测网络延时, 输出写入entity的resultBuffer, 平均耗时(ms)写入pingTime
 */
public class PingNet {

    public static PingNetEntity ping(PingNetEntity entity) {
        // -c sets the packet count and -w sets the overall deadline in seconds.
        String command = "ping -c " + entity.getPingCount() + " -w " + entity.getTimeOut() + " " + entity.getIp();
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append("\n");
                // rtt min/avg/max/mdev = 1.0/2.0/3.0/0.5 ms
                if (line.contains("min/avg/max")) {
                    // The summary line traces like this: after '=' and trim comes "1.0/2.0/3.0/0.5
                    // ms", the split gives four parts, and index 1, "2.0", is stored as the text
                    // of the average.
                    String[] times = line.substring(line.indexOf('=') + 1).trim().split("/");
                    if (times.length > 1) {
                        entity.setPingTime(times[1]);
                    }
                }
            }
            // Waits for the process only after its output is fully read.
            process.waitFor();
        } catch (Exception e) {
            // On any failure the entity is still returned, holding the output read so far and
            // pingTime possibly still null.
            R2Logger.e("ping " + entity.getIp() + " failed: " + e);
        } finally {
            IOUtil.closeStream(reader);
        }
        return entity;
    }
}
