/*
 * Guest login: doThirdPartyLogin reads a temporary login id on a worker thread and posts the
 * outcome back to the thread that called it. A non-empty id goes to onThirdPartyLoginFinished with
 * the guest account type as its tag. A null or empty id is reported as error -602.
 */
package com.evrania.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewTempLoginUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Description : 游客登陆<br>
 *
 */
public class R2LoginWithGuest extends R2NewLoginWithThirdPartyUidBindedHelper {

	public R2LoginWithGuest(Activity activity, R2Callback<ResponseLoginData> loginCallback) {
		super(activity, AcctConstants.ACCOUNT_TYPE_GUEST, loginCallback);
	}

	@Override
	public void doThirdPartyLogin() {

		// new Handler() binds to the calling thread's Looper, so doThirdPartyLogin must run on a
		// Looper thread such as the main thread; on other threads this constructor throws.
		final Handler handler = new Handler();

		Thread requestGuestId = new Thread(new Runnable() {

			@Override
			public void run() {

				// The id is read on the worker thread, off the calling thread.
				final String tempLoginId = R2NewTempLoginUtil.getTempLoginId(mainActivity.getApplicationContext());
				R2Logger.i("R2LoginWithGuest tempLoginId:" + tempLoginId);
				if(!TextUtils.isEmpty(tempLoginId)) {

					// The login continues on the handler's thread, not on the worker.
					handler.post(new Runnable() {

						@Override
						public void run() {
							//发送一个游客的流水号
							onThirdPartyLoginFinished(tempLoginId, AcctConstants.ACCOUNT_TYPE_GUEST);
						}
					});

				} else {

					//游客Id为空
					handler.post(new Runnable() {

						@Override
						public void run() {
							R2Logger.e("tempLoginId is null");
							if(loginCallback != null) {
								loginCallback.onError(new R2Error("-602", "tempLoginId is null"));
							}
						}
					});
				}
			}
		});
		requestGuestId.start();
	}
}
