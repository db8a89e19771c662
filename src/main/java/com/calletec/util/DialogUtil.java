/*
 * Builds the app's dialogs and toasts. showAlertDialog and showCustomDialog both go through show,
 * which always adds OK and adds Cancel only when a cancel callback is given; listener wraps a
 * callback so a null one just closes the dialog. createContactsDialog reads the call records
 * through RecordManager, lets the user pick one row or several, and hands back their numbers
 * through getPhonesByIds.
 */
package com.calletec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calletec.manager.RecordManager;
import com.obvivia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtil {

	public interface DialogCallBack {
		public void callBack(DialogInterface dialog);
	}

	public interface ContactDialogCallBack {
		public void callBack(String phones);
	}

	/**
	 * Shows a message with an OK button and, when a cancel callback is given, a Cancel button. A
	 * button calls only a callback that is not null.
	 */
	public static AlertDialog showAlertDialog(Context context, String title, CharSequence message,
			DialogCallBack okCallBack, DialogCallBack cancelCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		return show(context, builder, okCallBack, cancelCallBack);
	}

	/**
	 * Shows the given layout in a dialog with OK and Cancel; its views are found on the returned
	 * dialog.
	 */
	public static AlertDialog showCustomDialog(Context context, String title, int layout,
			DialogCallBack okCallBack, DialogCallBack cancelCallBack) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
		// A null cancel callback becomes an empty one, so a custom dialog always has a Cancel
		// button. In showAlertDialog, by contrast, null means no Cancel.
		return show(context, builder, okCallBack, cancelCallBack == null ? new DialogCallBack() {
			@Override
			public void callBack(DialogInterface dialog) {
			}
		} : cancelCallBack);
	}

	private static AlertDialog show(Context context, AlertDialog.Builder builder,
			DialogCallBack okCallBack, DialogCallBack cancelCallBack) {
		builder.setPositiveButton(R.string.ok, listener(okCallBack));
		if (cancelCallBack != null) {
			builder.setNegativeButton(R.string.cancel, listener(cancelCallBack));
		}
		// Creates and shows the dialog in one step. The returned dialog is what callers search for
		// the inflated layout's views.
		return builder.show();
	}

	private static DialogInterface.OnClickListener listener(final DialogCallBack callBack) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With a null callback the click still closes the dialog, because AlertDialog
				// buttons dismiss it after the listener runs.
				if (callBack != null) {
					callBack.callBack(dialog);
				}
			}
		};
	}

	public static Dialog showProgressDialog(Context context, String message) {
		// Indeterminate and cancelable, so the back key closes it. Otherwise the caller must
		// dismiss it when its work ends.
		return ProgressDialog.show(context, null, message, true, true);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Lists the newest call records; the picked ones are handed back as "a#b#"
	 * (RecordManager.getPhonesByIds).
	 */
	public static Dialog createContactsDialog(Context context, final boolean multiple,
			final ContactDialogCallBack callBack) {
		final RecordManager manager = new RecordManager(context);
		HashMap<Integer, String> records = manager.getRecords();
		// ids and labels are filled from the same entry in one pass, so list row i always belongs
		// to ids.get(i).
		final List<Integer> ids = new ArrayList<Integer>();
		final List<String> labels = new ArrayList<String>();
		for (Map.Entry<Integer, String> e : records.entrySet()) {
			ids.add(e.getKey());
			labels.add(e.getValue());
		}
		// Starts all false and is the initial state of the multi-choice list. The listener keeps
		// it current because OK reads this array, not the list view.
		final boolean[] checked = new boolean[ids.size()];
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.dialog_contacts_title);
		String[] items = labels.toArray(new String[0]);
		if (multiple) {
			builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checked[which] = isChecked;
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuilder picked = new StringBuilder();
					for (int i = 0; i < checked.length; i++) {
						if (checked[i]) {
							// Checked ids are joined by commas; for example, rows 0 and 2 with ids
							// 5 and 9 give "5,9". With nothing checked it is "", and
							// RecordManagerTest shows getPhonesByIds("") returns "".
							picked.append(picked.length() > 0 ? "," : "").append(ids.get(i));
						}
					}
					callBack.callBack(manager.getPhonesByIds(picked.toString()));
				}
			});
		} else {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In single-choice mode a tap picks the row and closes the list. No OK button
					// is set here.
					callBack.callBack(manager.getPhonesByIds(String.valueOf(ids.get(which))));
				}
			});
		}
		// Cancel only closes the dialog and never calls callBack, so the caller is not told about
		// a cancel.
		builder.setNegativeButton(R.string.cancel, null);
		// Created but not shown; the caller calls show.
		return builder.create();
	}
}
