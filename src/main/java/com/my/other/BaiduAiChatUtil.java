/*
 * Renders assistant reply text into a TextView, turning a few Markdown-like markers into bold
 * text. setTxt normalizes newlines first, then on API 24 and later picks one marker type in order:
 * double stars, single backticks, dollar signs. The text goes through HtmlUtil.transferStr, each
 * marked span is wrapped in strong tags, and setHtmlTxt parses the result with Html.fromHtml. Text
 * with no marker, older versions and any exception fall back to plain setText.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduAiChatUtil {
    @TargetApi(Build.VERSION_CODES.N)
    public static void setTxt(Activity activity, TextView mTextView, String contentOfAi) {
        // contentOfAi must not be null, since this runs outside the try. Each replaceAll is one
        // pass: any run of three or more newlines becomes two. The
        // newline-newline-star rule must run before newline-star, or a blank line before a star
        // would grow to three newlines.
        contentOfAi = contentOfAi.replaceAll("\n{3,}", "\n\n")
                .replaceAll("\n\n\\*", "\n\n")
                .replaceAll("\n\\*", "\n\n");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Pattern p = null;
                Matcher m = null;
                // Double stars win over the other markers; backticks are only looked at here when
                // no star pair matches.
                if (contentOfAi.contains("**")) {
                    contentOfAi = HtmlUtil.transferStr(contentOfAi);
                    // Lazy match between star pairs that may span lines but not a backtick, so a
                    // **b** c becomes a, then b in strong tags, then c.
                    p = Pattern.compile("\\*{2}([^\\`]*?)\\*{2}");
                    m = p.matcher(contentOfAi);
                    // replaceAll resets the matcher, so the match found by find() is replaced too,
                    // along with every later one.
                    if (m.find()) {
                        contentOfAi = m.replaceAll("<strong>$1</strong>");//这里的$1是组号，即group(1);
                        setHtmlTxt(mTextView, contentOfAi);
                    } else {
                        if (contentOfAi.contains("`")) {
                            // A run of backticks counts as one delimiter, so triple-backtick text
                            // gets a single strong pair; the dot does not cross newlines, so a
                            // pair must sit on one line.
                            p = Pattern.compile("\\`{1,}(.*?)\\`{1,}");
                            m = p.matcher(contentOfAi);
                            contentOfAi = m.replaceAll("<strong>$1</strong>");
                            setHtmlTxt(mTextView, contentOfAi);
                        } else {
                            setHtmlTxt(mTextView, contentOfAi);
                        }
                    }
                } else {
                    // Without stars, backticks are handled only when no double backtick appears;
                    // otherwise the text goes on to the dollar check.
                    if (contentOfAi.contains("`") && !contentOfAi.contains("``")) {
                        contentOfAi = HtmlUtil.transferStr(contentOfAi);
                        p = Pattern.compile("\\`{1,}(.+?)\\`{1,}");
                        m = p.matcher(contentOfAi);
                        contentOfAi = m.replaceAll("<strong>$1</strong>");
                        setHtmlTxt(mTextView, contentOfAi);
                    } else {
                        if (contentOfAi.contains("$")) {
                            contentOfAi = HtmlUtil.transferStr(contentOfAi);
                            p = Pattern.compile("\\${1}(.+?)\\${1}");
                            m = p.matcher(contentOfAi);
                            contentOfAi = m.replaceAll("<strong>$1</strong>");
                            // Inside dollar spans a TeX times command becomes a star, so $2 \times
                            // 3$ shows 2 * 3 in bold.
                            contentOfAi = contentOfAi.replaceAll("\\\\times", "*");
                            setHtmlTxt(mTextView, contentOfAi);
                        } else {
                            mTextView.setText(contentOfAi);
                        }
                    }
                }
            } else {
                mTextView.setText(contentOfAi);
            }
        } catch (Exception e){
            // Shows the text as it stood when the exception hit, which may already have gone
            // through transferStr.
            mTextView.setText(contentOfAi);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static void setHtmlTxt(TextView mTextView, String contentOfAi) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setTxt calls this only on API 24 and later; on a parse failure the raw markup
                // string is shown.
                mTextView.setText(Html.fromHtml(contentOfAi, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mTextView.setText(Html.fromHtml(contentOfAi));
            }
        } catch (Exception e) {
            mTextView.setText(contentOfAi);
        }
    }
}
