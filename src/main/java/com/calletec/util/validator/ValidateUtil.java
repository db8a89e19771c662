package com.calletec.util.validator;

import android.content.Context;

import com.calletec.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ValidateUtil {
	public List<BaseValidator> validators = new ArrayList<>();

	public void AddValidator(BaseValidator b) {
		validators.add(b);
	}

	public boolean Validate(Context context) {
		for (BaseValidator b : validators) {
			// Stops at the first failure in insertion order, so only one message shows.
			if (!b.validate()) {

				DialogUtil.showTotast(context, b.getErrorMessage());
				b.getValidateControl().setFocusable(true);
				b.getValidateControl().requestFocus();
				return false;
			}
		}
		return true;
	}
}
