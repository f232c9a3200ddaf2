package com.evrania.sdk.r2api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.response.ResponseBaseData;

/**
 * The ad image pop-up. The SDK gateway (action "enplatAd", method "getAdImage") gives the image
 * address, its link, whether to show it and its size; the image is shown at most once in 24
 * hours (R2AdImage). Tapping the image opens the link; any close reports to the callback.
 */
public class R2AdImageDialog extends Dialog {

    private R2AdImage adImage;
    private R2AdCallback callback;
    private boolean linkOpened = false;

    /**
     * Fetches the ad and its image off the main thread, then shows it on the main thread. The
     * callback hears onAdNotShown, or onAdClosed once the shown image is closed.
     */
    public static void showWithCallback(final Activity activity, final R2AdCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context appContext = activity.getApplicationContext();
                final R2AdImage adImage = loadAdImage(appContext);
                final Bitmap bitmap = adImage.localSavedPath == null ? null : BitmapFactory.decodeFile(adImage.localSavedPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            callback.onAdNotShown(adImage.imageHttpPath == null ? "no ad image"
                                    : "the ad image is not to be shown now or failed to load");
                        } else if (activity.isFinishing()) {
                            callback.onAdNotShown("the activity is finishing");
                        } else {
                            new R2AdImageDialog(activity, adImage, bitmap, callback).show();
                            R2AdUtils.saveTimestampForShowingAdImage(appContext, adImage.originalImageName,
                                    R2AdUtils.getNowTimestamp());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the server for the ad; when it is to be shown now, loads the image into the local
     * cache (localSavedPath stays null otherwise).
     */
    private static R2AdImage loadAdImage(Context context) {
        ResponseBaseData response = new RTApiRequest(context, "enplatAd", "getAdImage").executeSync();
        if (response == null || !"0".equals(response.getCode())) {
            R2Logger.e("R2AdImageDialog: no ad from the server, response = " + response);
            return new R2AdImage(context, null);
        }
        R2AdImage adImage = new R2AdImage(context, response.getRespDataValueByKey("imageUrl"));
        adImage.linkUrl = response.getRespDataValueByKey("linkUrl");
        adImage.showingIt = "1".equals(response.getRespDataValueByKey("show"));
        adImage.width = response.getData().optInt("width", adImage.width);
        adImage.height = response.getData().optInt("height", adImage.height);
        if (adImage.needToShowIt()) {
            adImage.loadImageAndSaveLocallyIfNeeded();
        }
        return adImage;
    }

    private R2AdImageDialog(Activity activity, R2AdImage adImage, Bitmap bitmap, R2AdCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.adImage = adImage;
        this.callback = callback;
        setContentView(ResourceIdUtil.getLayoutId(activity, "r2_ad_image_view"));

        ImageView imageView = (ImageView) findViewById(ResourceIdUtil.getId(activity, "r2_ad_image_iv"));
        imageView.setImageBitmap(bitmap);
        // the image keeps the ad's proportions and fits in 80% of the screen
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels * 0.8f / adImage.width, metrics.heightPixels * 0.8f / adImage.height);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) (adImage.width * scale);
        params.height = (int) (adImage.height * scale);
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });

        findViewById(ResourceIdUtil.getId(activity, "r2_ad_image_close_bt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                R2AdImageDialog.this.callback.onAdClosed(linkOpened);
            }
        });
    }

    private void openLink() {
        if (!TextUtils.isEmpty(adImage.linkUrl)) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adImage.linkUrl)));
            linkOpened = true;
        }
        dismiss();
    }
}
