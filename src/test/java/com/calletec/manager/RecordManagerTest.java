/*
 * Tests how RecordManager stores, remarks, resolves and deletes dialed numbers, and how
 * DialogUtil's contacts dialog picks numbers from those records.
 */
package com.calletec.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.calletec.util.DialogUtil;

import java.util.HashMap;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
	private final RecordManager records = new RecordManager(RuntimeEnvironment.getApplication());

	@Test
	public void recordsKeepTheNewestFiftyTakeARemarkAndClear() {
		// i from 10 to 64 gives 13900001110 to 13900001164, 55 inserts. The third, i = 2, is
		// 13900001112, which id 3 still holds.
		for (int i = 0; i < 55; i++) {
			records.insertRecord("139000011" + (10 + i));
		}
		assertEquals(50, records.getRecords().size());
		records.updateRemark(3, "Mother");
		HashMap<String, String> one = records.getRecordById(3);
		assertEquals("13900001112", one.get("number"));
		assertEquals("Mother", one.get("note"));
		assertTrue(one.get("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		records.clear();
		assertTrue(records.getRecords().isEmpty());
	}

	@Test
	public void numbersSplitOnHashAndIdListsPickThem() {
		records.insertRecord("13900000020");
		// A "#"-joined string becomes one record per number, ids 2 and 3. The trailing "#" adds
		// nothing.
		records.insertRecord("13900000021#13900000022#");
		records.updateRemark(1, "Office");
		// A record with a remark is listed by its note instead of its number.
		assertEquals("{1=Office, 2=13900000021, 3=13900000022}", records.getRecords().toString());
		// Spaces around ids are ignored, and each returned number ends with "#".
		assertEquals("13900000020#13900000022#", records.getPhonesByIds(" 1 ,3"));
		assertEquals("", records.getPhonesByIds(""));
		records.deleteByIds("1, 2");
		assertEquals("{3=13900000022}", records.getRecords().toString());

		// After the delete, records 3 and 4 remain, so the dialog lists two rows.
		records.insertRecord("13900000023");
		final String[] picked = { null };
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog dialog = (AlertDialog) DialogUtil.createContactsDialog(screen, true,
				phones -> picked[0] = phones);
		dialog.show();
		ListView rows = dialog.getListView();
		assertEquals(2, rows.getCount());
		// Two taps check both rows, and OK passes their ids to getPhonesByIds.
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13900000022#13900000023#", picked[0]);
	}
}
