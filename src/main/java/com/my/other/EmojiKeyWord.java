/*
 * Builds a new map from emoji strings to drawable resource ids on every call; the keys are written
 * as percent-encoded UTF-8 and decoded at runtime.
 */
package com.my.other;

import com.melvitro.memory.R;

import java.net.URLDecoder;
import java.util.HashMap;

public class EmojiKeyWord {
    public static HashMap<String, Integer> getEmojiMap() {
        HashMap<String, Integer> mapEmoji = new HashMap<>();
        try {
            // If a decode throws, the entries after it are skipped and the returned map holds only
            // those already added.
            mapEmoji.put(URLDecoder.decode("%F0%9F%98%82", "UTF-8"), R.drawable.emoji1);
            mapEmoji.put(URLDecoder.decode("%F0%9F%98%8D", "UTF-8"), R.drawable.emoji2);
            mapEmoji.put(URLDecoder.decode("%F0%9F%98%85", "UTF-8"), R.drawable.emoji3);
            mapEmoji.put(URLDecoder.decode("%F0%9F%98%A9", "UTF-8"), R.drawable.emoji4);
            mapEmoji.put(URLDecoder.decode("%F0%9F%98%B4", "UTF-8"), R.drawable.emoji5);
            mapEmoji.put(URLDecoder.decode("%F0%9F%98%A4", "UTF-8"), R.drawable.emoji6);
        } catch (Exception ignored) {
        }
        return mapEmoji;
    }
}
