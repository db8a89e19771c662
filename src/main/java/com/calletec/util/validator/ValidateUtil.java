/*
 * Collects validators and runs them in the order they were added, stopping at the first failure.
 */
package com.calletec.util.validator;

import android.content.Context;

import com.calletec.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ValidateUtil {
	public List<BaseValidator> validators = new ArrayList<>();

	public void AddValidator(BaseValidator validator) {
		validators.add(validator);
	}

	/**
	 * On the first failure it shows that validator's message as a toast, focuses its control and
	 * returns false without running later validators; an empty list returns true.
	 */
	public boolean Validate(Context context) {
		for (BaseValidator validator : validators) {
			if (!validator.validate()) {

				DialogUtil.showToast(context, validator.getErrorMessage());
				validator.getValidateControl().setFocusable(true);
				validator.getValidateControl().requestFocus();
				return false;
			}
		}
		return true;
	}
}
