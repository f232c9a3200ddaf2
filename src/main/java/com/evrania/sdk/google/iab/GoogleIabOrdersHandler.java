/*
 * Uploads pay results saved in a local database to the server, repeating until the table is empty.
 * One process-wide instance holds the application context. start() calls work(), which spawns a
 * thread that runs working(). Each pass sends every stored row, deletes the rows that were
 * accepted, and re-reads the table. After any failure, a 90-second wait comes before the next
 * pass.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;

import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;

/**
 * this class is used to handle the pay results 
 *
 */
public class GoogleIabOrdersHandler {

	private static volatile GoogleIabOrdersHandler instance = null;

	private Context mContext = null;
	private PayResultDbHelper dbHelper = null;
	private ArrayList<R2PayResult> payResults = null;
	private volatile boolean isWorking = false;
	private volatile boolean allFinished = true;

	public static void start(Context context) {
		if (context == null) {
			return;
		}
		// always get the instance first
		GoogleIabOrdersHandler mHandler = getInstance(context.getApplicationContext());

		mHandler.work();
	}

	public static GoogleIabOrdersHandler getInstance(Context context){

		if (instance == null) {
			synchronized (GoogleIabOrdersHandler.class) {
				if (instance == null) {
					instance = new GoogleIabOrdersHandler(context);
				}
			}
		}
		return instance;
	}

	private GoogleIabOrdersHandler(Context context) {

		mContext = context;

		dbHelper = new PayResultDbHelper(mContext);
	}

	/**
	 * Because the method is synchronized, a second caller blocks until the running loop ends, then
	 * finds isWorking false and runs a fresh pass.
	 */
	public synchronized void working() {

		GoogleIabLogger.e("GoogleIabOrdersHandler working() called");

		if (isWorking) {
			GoogleIabLogger.e("THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
			return;
		}
		isWorking = true;

		int i,size;
		payResults = dbHelper.getAllPayResults();

		R2PayResult payResult;
		while (payResults != null && payResults.size() > 0) {//loop send all results in the db

			// A failed send sets allFinished to false, and only the end of the loop resets it.
			// Once any send fails, every later pass waits 90 seconds first.
			if (!allFinished) {//has failed result before,sleep
				try {
					Thread.sleep(90 * 1000);
				} catch (InterruptedException e) {
				}
			}

			size = payResults.size();

			for (i=0; i<size; i++) {
				payResult = payResults.get(i);

				if (!PayResultSender.notifySdkServer(payResult,mContext)) {
					// A rejected row is kept and retried on the next pass. The loop only stops
					// when every row has been accepted and deleted.
					allFinished = false;
				} else {
					dbHelper.deletePayResult(payResult);
				}
			}

			payResults = dbHelper.getAllPayResults();
		}

		GoogleIabLogger.e("NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
		isWorking = false;
		allFinished = true;
	}

	public void work() {

		// This unsynchronized check avoids starting an extra thread while a loop is visibly
		// running.
		if (isWorking) {
			GoogleIabLogger.e("An Active Handler Thread for sending orders is already running,return");
			return;
		}

		new Thread() {
			public void run() {
				try {
					working();
				}catch(Exception e) {
					// a pass that threw ends as a finished one, so a later work() call sends again
					isWorking = false;
					allFinished = true;
				}
			}
		}.start();
	}
}
