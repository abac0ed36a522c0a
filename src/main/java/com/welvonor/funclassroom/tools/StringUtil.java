/*
 * Text checks: a regex test for punctuation and whitespace anywhere in the string, and a width
 * count that weights each char above 0xff as two.
 */
package com.welvonor.funclassroom.tools;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"\\s-]");

    /**
     * 含有特殊字符时返回 true
     */
    public static boolean containsSpecialChar(String str) {
        return SPECIAL_CHAR.matcher(str).find();
    }

    /**
     * 字节长度：中文等非 ASCII 字符算两个字节
     */
    public static int getByteLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // "ab中" counts 1 + 1 + 2 = 4. Chars up to 0xff, including Latin-1 letters, count as
            // one.
            length += str.charAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }
}
