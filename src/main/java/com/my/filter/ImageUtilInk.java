/*
 * Turns a bitmap into a contrast-stretched gray image, which can then be blended back toward the
 * original colours or pushed through per-channel tone curves. Each public method copies the pixels
 * into an int array, averages RGB to gray, and applies the same S-shaped curve around 127. It then
 * writes opaque pixels back into the array and builds a new bitmap with the source's config; the
 * input bitmap is only read.
 */
package com.my.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtilInk {

	/**
	 * Worked curve: gray 100 becomes 100 - 2.48016×27×100×0.001 ≈ 93.3, truncated to 93, and gray
	 * 200 becomes 200 + 6.83594×55×73×0.001 ≈ 227.4, truncated to 227; 0 and 255 stay fixed and
	 * every result stays within 0–255.
	 */
	public Bitmap inkFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		int dst[] = new int[width * height];
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		int pixel = 0;
		int grey = 0;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel = dst[k + i * width];
				pixR = Color.red(pixel);
				pixG = Color.green(pixel);
				pixB = Color.blue(pixel);
				grey = pixR + pixG + pixB;
				grey /= 3;// 算出灰度值
				// 以127为分界增强对比度：暗处更暗，亮处更亮
				// 0------127------255
				if (grey < 127) {
					grey = (int) (grey - 2.48016f * (127 - grey) * grey * 0.001f);
				} else {
					grey = (int) (grey + 6.83594f * (255 - grey) * (grey - 127) * 0.001f);
				}
				// Alpha is forced to 255, so any source transparency is dropped.
				grey = Color.argb(255, grey, grey, grey);
				dst[k + i * width] = grey;
			}
		}
		Bitmap resultBmp = Bitmap.createBitmap(width, height,
				bmp.getConfig());
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;// 取得经过处理之后的图像
	}
	//水墨画滤镜
	public Bitmap ink(Bitmap bmp,float rate) {
		// Rate 1 gives the curved gray, rate 0 the original colour; e.g. rate 0.5, red 200, curved
		// gray 93 gives 146. No clamping is applied, so channels stay in 0–255 only for a rate in
		// the range the comment below gives.
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		int dst[] = new int[width * height];
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		int pixel = 0;
		int grey = 0;
		int newR=0,newG=0,newB=0;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel = dst[k + i * width];
				pixR = Color.red(pixel);
				pixG = Color.green(pixel);
				pixB = Color.blue(pixel);
				grey = pixR + pixG + pixB;
				grey /= 3;// 算出灰度值
				// 以127为分界增强对比度：暗处更暗，亮处更亮
				// 0------127------255
				if (grey < 127) {
					grey = (int) (grey - 2.48016f * (127 - grey) * grey * 0.001f);
				} else {
					grey = (int) (grey + 6.83594f * (255 - grey) * (grey - 127) * 0.001f);
				}
				
				//rate取值范围是0.0f-1.0f之间的任意值，也是用户控制笔墨效果的一个参数
		         newR=(int) (grey * rate + pixR * (1 - rate));
		         newG=(int) (grey * rate + pixG * (1 - rate));
		         newB=(int) (grey * rate + pixB * (1 - rate));
				
				grey = Color.argb(255, newR, newG, newB);
				dst[k + i * width] = grey;
			}
		}
		Bitmap resultBmp = Bitmap.createBitmap(width, height,
				bmp.getConfig());
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;// 取得经过处理之后的图像
	}
	
	/**
	 * After the curve, each channel gets its own piecewise tone curve with a floor (R 26 below 50,
	 * G 49 below 70, B 67 below 90); e.g. gray 150 maps to about (164, 163, 153). The blend mixes
	 * that tinted colour with the curved gray, not with the original, so rate 0 yields plain gray.
	 */
	public Bitmap inkJiaopian(Bitmap bmp,float rate) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		int dst[] = new int[width * height];
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		int pixel = 0;
		int grey = 0;
		int newR=0,newG=0,newB=0;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel = dst[k + i * width];
				pixR = Color.red(pixel);
				pixG = Color.green(pixel);
				pixB = Color.blue(pixel);
				grey = pixR + pixG + pixB;
				grey /= 3;// 算出灰度值
				// 以127为分界增强对比度：暗处更暗，亮处更亮
				// 0------127------255
				if (grey < 127) {
					grey = (int) (grey - 2.48016f * (127 - grey) * grey * 0.001f);
				} else {
					grey = (int) (grey + 6.83594f * (255 - grey) * (grey - 127) * 0.001f);
				}
				
				//校色
				if(grey<50){
					newR = 26;
				}else if(grey<=125){
					newR = (int)(1.36f*grey-41f-3f*(125-grey)*(grey-50)*0.00071109f);
				}else if(grey<=190){
					newR = (int)(1.3231f*grey-36.3875f+3f*(190-grey)*(grey-125)*0.0009467f);
				}else{
					newR = (int)(0.615385f*grey+98.077f+10f*(255-grey)*(grey-190f)*0.0009467f);
				}
				
				if(grey<70){
					newG = 49;
				}else if(grey<=175){
					newG = (int)(1.41904f*grey-49.33f);
				}else{
					newG = (int)(0.7f*grey+76.5f+15f*(255-grey)*(grey-175)*0.000625f);
				}
				
				if(grey<90){
					newB = 67;
				}else if(grey<=180){
					newB = (int)(1.44445f*grey-63f);
				}else{
					newB = (int)(0.773334f*grey+57.8f+11f*(255-grey)*(grey-180)*0.00071109f);
				}
				
				//rate取值范围是0.0f-1.0f之间的任意值，也是用户控制笔墨效果的一个参数
		         newR=(int) (newR * rate + grey * (1 - rate));
		         newG=(int) (newG * rate + grey * (1 - rate));
		         newB=(int) (newB * rate + grey * (1 - rate));
				grey = Color.argb(255, newR, newG, newB);
				dst[k + i * width] = grey;
			}
		}
		Bitmap resultBmp = Bitmap.createBitmap(width, height,
				bmp.getConfig());
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;// 取得经过处理之后的图像
	}
	
	

}
