/*
 * Matches a text field's trimmed value against a regular expression, with ready-made patterns for
 * common inputs; blank input passes, so a required check must be added separately.
 */
package com.calletec.util.validator;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 正则校验器
 * <p/>
 * 校验输入控件的正则
 */
public class RegularExpressionValidator extends BaseValidator {

    public static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    public static final String REGEX_CHINA_PHONE = "^1\\d{10}$";

    public static final String REGEX_ACCOUNT = "^\\d+$";
    /**
     * For example, 0123 fails because the first digit must be 1 to 9.
     */
    public static final String REGEX_MONEY = "^[1-9]\\d*$";//不包含0的「整数」
    public static final String REGEX_PHONE = "^\\d+$";


    public static final String REGEX_CARD = "^\\d{16}$";
    //用户身份证号码
    public static final String REGEX_ID_CARD = "^\\d{14}(\\d{1}|\\d{4}|(\\d{3}[xX]))$";
    /**
     * Two digits, a slash, then two digits: 12/25 matches, 1/25 does not.
     */
    public static final String REGEX_VALIDATE = "^\\d{2}/\\d{2}$";
    public static final String REGEX_SECURITY = "^\\d{3}$";
    public static final String REGEX_NUM = "^\\d+$";
    public static final String REGEX_PASSWORD = "^\\w+$";
    private String _regular = "";


    public RegularExpressionValidator(EditText control,
                                      String regularExpression, String errorMessage) {
        super(control, errorMessage);
        _regular = regularExpression;
    }

    /**
     * 空值视为通过，否则校验正则
     */
    @Override
    public boolean validate() {
        String value = getValidateControl().getText().toString().trim();

        if (value.equals("")) {

            return true;
        } else {
            // The pattern is compiled on each call, and matches() tests the whole trimmed value,
            // so " 12345 " trims to 12345 and passes REGEX_NUM.
            Pattern pattern = Pattern.compile(_regular);

            return pattern.matcher(value).matches();
        }
    }

}
