/*
 * Fails a text field that is empty or whitespace only, which the other validators let pass.
 */
package com.calletec.util.validator;

import android.widget.EditText;

/**
 * 非空校验器
 * 校验输入控件不为空
 */
public class RequiredFeildValidator extends BaseValidator {

	public RequiredFeildValidator(EditText control, String errorMessage) {
		super(control, errorMessage);
	}

	/**
	 * 校验输入控件不为空
	 */
	@Override
	public boolean validate() {
		return !getValidateControl().getText().toString().trim().equals("");
	}

}
