/*
 * Provides form checks that subclasses share. checkPasswordStrength reports problems only through
 * its numeric return code, while isValidMobile shows a toast for each failure and returns a
 * boolean.
 */
package com.wa.sdk.wa.user.cn.account;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountFormFragment extends BaseFragment {

    /**
     * Checks run in order and the first failure wins. For example, "123456" passes the length and
     * digit checks but returns 5 for having no ASCII letter, and "abc" returns 2.
     */
    protected int checkPasswordStrength(String password) {
        if(StringUtil.isEmpty(password)){
            return 1; /** 密码为空 */
        }
        if(password.length() < 6){
            return 2; /** 密码长度不能少于6位 */
        }
        if(password.length() > 16){
            return 3; /** 密码长度不能超过16位 */
        }

        Pattern num = Pattern.compile("\\d");

        Matcher isNum = num.matcher(password);
        if(!isNum.find()){
            return 4; /** 需要包含数字 */
        }

        Pattern letter = Pattern.compile("[a-zA-Z]");

        Matcher isLetter = letter.matcher(password);
        if(!isLetter.find()){
            return 5; /** 需要包含字母 */
        }

        return 0; /** 密码检查通过 */
    }

    protected boolean isValidMobile(String mobile) {
        if (StringUtil.isEmpty(mobile)) {
            showShortToast(R.string.wa_sdk_mobile_is_empty);
            return false;
        }

        // The regex covers the whole string, so only exactly eleven digits starting with 1 pass; a
        // 12-digit number fails despite the length test.
        if (mobile.length() >= 11 && mobile.matches("1\\d{10}"))
            return true;

        showShortToast(R.string.wa_sdk_please_enter_right_phone);
        return false;
    }

}
