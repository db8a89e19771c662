/*
 * Checks a text field by handing non-blank input to a caller-supplied function.
 */
package com.calletec.util.validator;

import android.widget.EditText;

/**
 * 自定义验证器
 * 使用自定义校验方法校验输入控件
 */
public class CustomValidator extends BaseValidator {
	CustomValidatorFunc fun = null;

	public CustomValidator(EditText control, CustomValidatorFunc fun,
						   String errorMessage) {
		super(control, errorMessage);
		this.fun = fun;
	}

	/**
	 * 空值视为通过，否则调用自定义校验方法
	 */
	@Override
	public boolean validate() {
		// Text that trims to empty passes without calling fun, so a blank field fails only when a
		// required-field check is added separately.
		return getValidateControl().getText().toString().trim().equals("") ? true
				: fun.validate(getValidateControl());
	}

	/**
	 * 校验方法
	 *
	 */
	public interface CustomValidatorFunc {
		boolean validate(EditText control);
	}
}
