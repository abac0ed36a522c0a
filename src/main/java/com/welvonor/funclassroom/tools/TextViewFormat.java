/*
 * Adds two U+3000 spaces at the very start and after each \n, so every line is indented.
 */
package com.welvonor.funclassroom.tools;

public class TextViewFormat {

    /**
     * 段落首行缩进两个全角空格
     */
    public static String formatString(String text) {
        return "\u3000\u3000" + text.replace("\n", "\n\u3000\u3000");
    }
}
