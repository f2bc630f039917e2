/*
 * Holds one subtitle pair, chineseLine and englishLine, which the constructor sets and which are
 * only read back afterwards.
 */
package com.tool.subtitle;

public class SubtitleLine {
    private String chineseLine="";
    private String englishLine="";
    public SubtitleLine(String ch,String en){
        chineseLine=ch;
        englishLine=en;
    }

    public String getChineseLine() {
        return chineseLine;
    }

    public String getEnglishLine() {
        return englishLine;
    }
}
