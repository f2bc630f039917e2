/*
 * Holds static string constants for the assistant: a digit-string id, a display name, an icon file
 * name and URL, and a prefix for drawing requests.
 */
package com.my.other;

//小搭助手工具类
public class AiAssistantUtil {

    public static final String AI_PHONE="00000311388";
    public static final String AI_NAME="小搭";
    public static final String AI_ICON_NAME=".00000311388_icon_20240313131944.jpg";
    public static final String AI_ICON_URL="https://cdn.example/00000311388_icon_20240313131944.jpg";

    public static final String AI_PAINT_MSG_HEAD="请你帮我画张图，关键信息为：";
}
