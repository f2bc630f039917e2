/*
 * Holds shared int constants grouped by prefix: RC_ codes, one duration, two colour values and
 * INTENT_FROM_ codes, plus a default icon address.
 */
package com.my.other;

public class MyParamsUtil {

    public static final String DEFAULT_ICON_URL = "http://cdn.example/default_icons/default_1.jpg";

    /**
     * RC_ values run from 1 to 25 with no repeats. A new one must take an unused number, or two
     * results matched by value could not be told apart.
     */
    public static final int RC_OPEN_CAMERA = 1;
    public static final int RC_OPEN_ALBUM_FOR_ICON = 2;
    public static final int RC_OPEN_ALBUM_FOR_IMG_PROCESS = 3;
    public static final int RC_OPEN_ALBUM_TO_CHANG_IMG_OF_CARD = 4;
    public static final int RC_OPEN_ALBUM_FOR_CHAT = 5;
    public static final int RC_OPEN_CAMERA_FOR_CHAT = 6;
    public static final int RC_OPEN_ALBUM_FOR_ACTIVITY_CHAT = 7;
    public static final int RC_OPEN_CAMERA_FOR_ACTIVITY_CHAT = 8;
    public static final int RC_OPEN_ALBUM_FOR_VERIFY_SHOP = 9;
    public static final int RC_OPEN_ALBUM_FOR_EMOJI = 10;
    public static final int RC_OPEN_ALBUM_FOR_TRANSLATE = 11;
    public static final int RC_OPEN_ALBUM_FOR_EXTRACT = 12;
    public static final int RC_OPEN_ALBUM_FOR_PDF = 13;
    public static final int RC_OPEN_ALBUM_FOR_LONG_IMG = 14;
    public static final int RC_OPEN_ALBUM_FOR_SKETCH = 15;
    public static final int RC_OPEN_ALBUM_FOR_REMOVE_WRITING = 16;
    public static final int RC_OPEN_ALBUM_FOR_SUBTITLE = 17;
    public static final int RC_OPEN_ALBUM_FOR_QUESTION = 18;
    public static final int RC_OPEN_ALBUM_FOR_EDIT = 19;
    public static final int RC_LONG_CLICK_FOR_IMG_PROCESS = 20;
    public static final int RC_OPEN_CAMERA_FOR_QUESTION = 21;
    public static final int RC_OPEN_ALBUM_FOR_DISCUSS = 22;
    public static final int RC_OPEN_CAMERA_FOR_DISCUSS = 23;
    public static final int RC_OPEN_FILE_FOR_CHAT = 24;
    public static final int RC_OPEN_FILE_FOR_EVENT_CHAT = 25;

    /**
     * A single shared value, so every animation that reads it changes together.
     */
    public static final int SUBVIEW_ANIM_DURATION = 333;

    /**
     * The two values differ only in their top byte; their lower three bytes are the same.
     */
    public static final int likeRedInDiscuss = 0xFFD93925;
    public static final int likeRedInBigImgDialog = 0xD0D93925;

    /**
     * INTENT_FROM_ values run from 0 to 5 without repeats, and 0 is the default kind.
     */
    public static final int INTENT_FROM_DEFAULT = 0;
    public static final int INTENT_FROM_LOGIN = 1;
    public static final int INTENT_FROM_FILM_IMG = 2;
    public static final int INTENT_FROM_PUSH_OPEN_BIG_IMAGE = 3;
    public static final int INTENT_FROM_BASIC_PROCESS = 4;
    public static final int INTENT_FROM_SHORTCUT = 5;
}
