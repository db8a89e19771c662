/*
 * Holds a text control and its error message; validate() passes by default and is meant to be
 * overridden to test the control's text.
 */
package com.calletec.util.validator;

import android.widget.EditText;

public abstract class BaseValidator {
	private EditText _controlToValidate;
	private String _errorMessage;


	public BaseValidator(EditText control, String errorMessage) {
		this._controlToValidate = control;
		this._errorMessage = errorMessage;
	}

	public boolean validate() {
		return true;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public EditText getValidateControl() {
		return _controlToValidate;
	}
}
