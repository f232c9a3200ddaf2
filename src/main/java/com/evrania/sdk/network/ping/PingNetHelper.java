/*
 * Measures latency and packet loss to a fixed pair of hosts chosen by the game's track flag, then
 * reports each result to the tracking service. startPingNet starts one worker thread per host.
 * Each thread runs PingNet.ping, reads the loss figure from the ping output and posts a Bundle to
 * mHandler, whose handleMessage passes the values to R2SdkTrackApi. The singleton's mContext is
 * read only when a message is handled, so a second call to startPingNet replaces the context used
 * by reports still pending.
 */
package com.evrania.sdk.network.ping;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

import java.util.ArrayList;
import java.util.List;

public class PingNetHelper {
	private static final int UPDATE_CONTENT = 1111;
	private static final String PING_TIME = "pingtime";
	private static final String PING_IP = "pingip";
	private static final String PING_LOST = "pinglost";
	private static final String TAG = "r2_sdk_PingNetHelper";

	private Context mContext;
	private static volatile PingNetHelper instance;

	private PingNetHelper(){}

	public static PingNetHelper getInstance(){
		if(null == instance){
			synchronized (PingNetHelper.class){
				if(null == instance){
					instance = new PingNetHelper();
				}
			}
		}

		return instance;
	}

	public void startPingNet(Context pContext){

		if(null == pContext) {
			return;
		}
		mContext = pContext;
		final List<String> hosts = new ArrayList<>();
		if ("dny".equals(MetadataHelper.getGameTrackFlag(pContext))) {
			hosts.add("52.7.255.255");
			hosts.add("150.109.28.17");
		}else if ("ea".equals(MetadataHelper.getGameTrackFlag(pContext))){
			hosts.add("52.7.255.255");
			hosts.add("52.58.63.252");
		}
		// A flag other than the two matched values leaves the list empty, so nothing is pinged or
		// reported.
		if (hosts.size() == 0) {
			return;
		}
		for (final String item : hosts) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PingNetEntity entity = new PingNetEntity(item,4,5,new StringBuffer());
					entity = PingNet.ping(entity);
					String data = "" + entity.getResultBuffer();
					String packet_loss = "";
					try{
						if(data.contains("packet loss")){
							// the loss percentage sits between "received, " and "%"
							int receivedIndex = data.indexOf("received");
							int percentIndex = data.indexOf("%");
							// For output like "4 received, 25% packet loss", adding 10 skips
							// "received, " and the text up to "%" is "25", which becomes 0.25.
							String lossText = data.substring(receivedIndex+10,percentIndex).trim();
							R2Logger.d(TAG,"ping packet_loss1.." + lossText);
							double loss = Double.parseDouble(lossText) / 100.0;
							packet_loss = loss + "";
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					R2Logger.d(TAG, entity.getIp() + " 耗时：" + entity.getPingTime() + " 丢包率："+packet_loss + "\n");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(PING_IP,entity.getIp());
					bundle.putString(PING_TIME,entity.getPingTime());
					bundle.putString(PING_LOST,packet_loss);
					msg.setData(bundle);
					msg.what = UPDATE_CONTENT;
					Looper.prepare();
					mHandler.sendMessage(msg);
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		}
	}
	private String packet_loss = "";
	/**
	 * The Handler is bound to the looper of the thread that first builds the singleton, so
	 * handleMessage and the tracking call run on that thread, not on the ping threads.
	 */
	private Handler mHandler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_CONTENT) {
				String ping_time = msg.getData().getString(PING_TIME);
				String ping_ip = msg.getData().getString(PING_IP);
				String ping_lost = msg.getData().getString(PING_LOST);
				// An empty loss value, from output without "packet loss" or from a failed parse,
				// is reported as total loss.
				if(TextUtils.isEmpty(ping_lost)){
					ping_lost = "1.0";
				}
				R2SdkTrackApi.getInstance().trackServicesDelay(mContext,ping_time,ping_ip,ping_lost);
			}
		}
	};
	
}
