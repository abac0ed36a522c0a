/*
 * Checks whether a string is an 11-digit mobile number.
 */
package com.welvonor.funclassroom.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherUtil
{
    /**
     * 判断手机号码是否合法
     */
    public static boolean isMobileValid(String mobile)
    {
        boolean flag = false;
        if(mobile != null && mobile.length() == 11)
        {
            // The length check of 11 plus the trailing $ make find cover the whole string, so
            // "13812345678" passes and "12812345678" fails.
            Pattern p = Pattern.compile("[1](3|4|5|7|8)[0-9]{9}$");
            Matcher m = p.matcher(mobile);
            flag = m.find();
        }

        return flag;
    }
}
