/*
 * Four string constants holding short language codes.
 */
package com.gallabex.translate;

/**
 * 源语言和目标语言缩写
 * com.gallabex.translate
 */
public class Language {

    public static final String EN = "en";        // 英语
    public static final String ZH = "zh";            // 中文
    public static final String JP = "jp";          // 日语
    public static final String KOR = "kor";         // 韩语
}
