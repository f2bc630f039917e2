/*
 * Picks one random entry from one of four subtitle sources and returns its C lines, either as
 * SubtitleLine objects or as one newline-joined string. Both methods draw a category from 1 to 4,
 * then a source id within that category's range, then an index into the list that source returns.
 * Each non-empty line has ASCII commas turned into full-width ones and its spaces removed. Any
 * exception is swallowed, so callers get an empty or partial result rather than an error.
 */
package com.pelnoren.subtitle;

import com.tool.subtitle.SubtitleLine;

import java.util.ArrayList;
import java.util.Random;

public class SubtitleUtil {
	public static ArrayList<SubtitleLine> getRandomSubtitle() {
		ArrayList<SubtitleLine> mSubtitleLineList = new ArrayList<>();
		try {
			Random mRandom = new Random();
			// Yields 1 to 4; the cases below draw ids from 1 up to 12, 14, 10 or 9 respectively.
			int numberType = Math.abs(mRandom.nextInt()) % 4 + 1;
			MySubTitle mySubTitle = null;
			int numberCount, numberId;
			ArrayList<MySubTitle> mArrayList;
			switch (numberType) {
			// 第一类
			case 1:
				numberCount = 12;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle1().getSubtitle(numberId);
				// An empty list makes this modulo divide by zero; the ArithmeticException is
				// caught below and an empty list is returned.
				int numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			// 第二类
			case 2:
				numberCount = 14;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle2().getSubtitle(numberId);
				numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			// 第三类
			case 3:
				numberCount = 10;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle3().getSubtitle(numberId);
				numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			// 第四类
			case 4:
				numberCount = 9;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle4().getSubtitle(numberId);
				numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			}
			// Example: "a, b c" becomes "a，bc". replaceAll takes a regex, but both patterns here
			// are single literal characters. The second SubtitleLine argument is always empty.
			if (!mySubTitle.strC1.isEmpty()) {
				SubtitleLine mSubtitleLine = new SubtitleLine(
						mySubTitle.strC1.replaceAll(",", "，").replaceAll(" ", ""), "");
				mSubtitleLineList.add(mSubtitleLine);
			}
			if (!mySubTitle.strC2.isEmpty()) {
				SubtitleLine mSubtitleLine = new SubtitleLine(
						mySubTitle.strC2.replaceAll(",", "，").replaceAll(" ", ""), "");
				mSubtitleLineList.add(mSubtitleLine);
			}
			if (!mySubTitle.strC3.isEmpty()) {
				SubtitleLine mSubtitleLine = new SubtitleLine(
						mySubTitle.strC3.replaceAll(",", "，").replaceAll(" ", ""), "");
				mSubtitleLineList.add(mSubtitleLine);
			}
		} catch (Exception ex) {
		}
		// Lines added before a failure stay in the returned list.
		return mSubtitleLineList;
	}
	
	/**
	 * Same selection as getRandomSubtitle, but the normalised lines are joined into one string.
	 */
	public static String getRandomSubtitleStr() {
		StringBuilder resultStr = new StringBuilder();
		try {
			Random mRandom = new Random();
			int numberType = Math.abs(mRandom.nextInt()) % 4 + 1;
			MySubTitle mySubTitle = null;
			int numberCount, numberId;
			ArrayList<MySubTitle> mArrayList;
			switch (numberType) {
			// 第一类
			case 1:
				numberCount = 12;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle1().getSubtitle(numberId);
				int numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			// 第二类
			case 2:
				numberCount = 14;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle2().getSubtitle(numberId);
				numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			// 第三类
			case 3:
				numberCount = 10;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle3().getSubtitle(numberId);
				numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			// 第四类
			case 4:
				numberCount = 9;
				numberId = Math.abs(mRandom.nextInt()) % numberCount + 1;
				mArrayList = new Film3Subtitle4().getSubtitle(numberId);
				numberSubId = Math.abs(mRandom.nextInt()) % mArrayList.size();
				mySubTitle = mArrayList.get(numberSubId);
				break;
			}
			if (!mySubTitle.strC1.isEmpty()) {
				resultStr.append(mySubTitle.strC1.replaceAll(",", "，").replaceAll(" ", ""));
			}
			if (!mySubTitle.strC2.isEmpty()) {
				// A newline goes only before C2 and C3: C1 "x" and C2 "y" give "x", newline, "y".
				// If C1 is empty and C2 is not, the result begins with a newline.
				resultStr.append("\n");
				resultStr.append(mySubTitle.strC2.replaceAll(",", "，").replaceAll(" ", ""));
			}
			if (!mySubTitle.strC3.isEmpty()) {
				resultStr.append("\n");
				resultStr.append(mySubTitle.strC3.replaceAll(",", "，").replaceAll(" ", ""));
			}
		} catch (Exception ex) {
		}
		// Empty if anything fails before the first append.
		return resultStr.toString();
	}
}
