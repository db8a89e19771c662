/*
 * A vertical list of phone-number rows built in code, each an EditText with optional pick and add
 * buttons. addItem appends a row while rows plus currentCount stay below maxCount. setMaxCount and
 * setCurrentCount can shrink the room, and trim then drops rows from the end. isAddNumber and
 * disableAddFunction only affect rows added afterwards, so set them before the first addItem.
 */
package com.calletec.util;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvivia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of phone-number fields. Rows plus the numbers already held (setCurrentCount) never pass
 * the maximum.
 */
public class PhoneListView extends LinearLayout {
	/** Rows get a button that takes a number from the call records. */
	public boolean isAddNumber = false;
	private boolean isAddEnabled = true;
	/**
	 * With currentCount at 0, this default allows ten rows.
	 */
	private int maxCount = 10;
	private int currentCount = 0;
	private int textColor = Color.BLACK;
	private List<EditText> phones = new ArrayList<EditText>();

	public PhoneListView(Context context) {
		this(context, null);
	}

	public PhoneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addItem() {
		// Example: maxCount 10 and currentCount 7 allow three rows, and a fourth addItem returns
		// without adding anything.
		if (phones.size() + currentCount >= maxCount) {
			return;
		}
		LinearLayout row = new LinearLayout(getContext());
		final EditText txtPhone = new EditText(getContext());
		txtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		txtPhone.setTextColor(textColor);
		// Width 0 with weight 1 lets the field fill whatever width the buttons leave.
		row.addView(txtPhone, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (isAddNumber) {
			Button btnPick = new Button(getContext());
			btnPick.setText(R.string.choose_phone);
			btnPick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.createContactsDialog(getContext(), false, new DialogUtil.ContactDialogCallBack() {
						@Override
						public void callBack(String picked) {
							// The pick arrives as "number#"; only the first number is kept.
							txtPhone.setText(picked.split("#")[0]);
						}
					}).show();
				}
			});
			row.addView(btnPick);
		}
		if (isAddEnabled) {
			Button btnAdd = new Button(getContext());
			btnAdd.setText(R.string.btn_add);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Appends a new row at the end, not after this row, and the maximum still
					// applies.
					addItem();
				}
			});
			row.addView(btnAdd);
		}
		// phones and the child rows stay in the same order, one row per field. trim relies on this
		// when it removes the last of each.
		phones.add(txtPhone);
		addView(row);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		trim();
	}

	/** Numbers already held elsewhere; rows past the room left are removed. */
	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
		trim();
	}

	private void trim() {
		// Example: four rows with maxCount 10, then setCurrentCount(8), removes two rows and
		// leaves two. Text in the removed rows is lost.
		while (!phones.isEmpty() && phones.size() + currentCount > maxCount) {
			phones.remove(phones.size() - 1);
			removeViewAt(getChildCount() - 1);
		}
	}

	public void setTextColor(int color) {
		// Kept for rows added later as well as applied to existing ones.
		textColor = color;
		for (EditText txt : phones) {
			txt.setTextColor(color);
		}
	}

	/** Rows get no add button of their own. */
	public void disableAddFunction() {
		isAddEnabled = false;
	}

	/** The non-empty numbers joined by "#". */
	public String getPhones() {
		StringBuilder sb = new StringBuilder();
		for (EditText txt : phones) {
			String phone = txt.getText().toString().trim();
			if (!TextUtils.isEmpty(phone)) {
				// Blank rows are skipped and no trailing separator is added; for example, "139",
				// "" and "138" give "139#138".
				sb.append(sb.length() > 0 ? "#" : "").append(phone);
			}
		}
		return sb.toString();
	}
}
