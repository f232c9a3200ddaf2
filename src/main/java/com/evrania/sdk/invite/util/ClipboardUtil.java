/*
 * Returns the text of the first item on the system clipboard, or an empty string if the clipboard
 * is empty, reading fails, or the text has 500 or more characters.
 */
package com.evrania.sdk.invite.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evrania.sdk.common.utils.R2Logger;

public class ClipboardUtil {
	
	public static String getClipContent(Context context) {
	    String clipboardContent = "";
	    try {
	    	ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		    if (clipboardManager.hasPrimaryClip()) {
		    	R2Logger.d("clipboard exists content");
		    	ClipData clipData = clipboardManager.getPrimaryClip();
		    	int itemCount = clipData.getItemCount();
		    	R2Logger.d("clipboard itemCount: " + itemCount);
		    	if (itemCount > 0) {
		    		ClipData.Item item = clipData.getItemAt(0);
		    		CharSequence charSequence = item.getText();
		    		clipboardContent = charSequence.toString();
		    		R2Logger.d("clipboard content: " + clipboardContent);
		    	}
		    } else {
		    	R2Logger.d("clipboard not exists content");
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    // A 500-character text fails this check and yields "". A null text item throws at toString
	    // inside the try, leaving the empty default.
	    if (clipboardContent.length() < 500) {
	    	return clipboardContent;
	    }
		return "";
	}
    
}
