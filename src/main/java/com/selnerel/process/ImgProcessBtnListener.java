/*
 * Callbacks for an image-processing dialog; CropImgDialog calls only confirm, passing the cropped
 * bitmap at the input's scale.
 */
package com.selnerel.process;

import android.graphics.Bitmap;

import com.community.dialog.ShareImgDialog;

public interface ImgProcessBtnListener {
	
	public void close();
	
	public void confirm(Bitmap bitmap);
	
	public void close(String text, String textForSearch, boolean isPublic, ShareImgDialog.ShareLocationInfo shareLocationInfo, ShareImgDialog.ShareNearbyInfo shareNearbyInfo);
	
}
