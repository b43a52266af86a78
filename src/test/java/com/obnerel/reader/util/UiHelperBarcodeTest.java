/*
 * Checks how often `UiHelper.createBarcodeToSave` starts the barcode activity. While nothing is
 * saved, it starts it three times and then stops. Once the image file exists, it starts nothing,
 * even with the try counter reset to 0.
 */
package com.obnerel.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obnerel.commonsurport.barcode.ActSaveBarcode;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UiHelperBarcodeTest extends AppTestBase {
	@Test
	public void barcodeIsTriedThreeTimesAndNeverRemade() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Four calls, one more than the three tries allowed.
		for (int i = 0; i < 4; i++) {
			UiHelper.createBarcodeToSave(act);
		}
		// while no barcode gets saved: three tries, then none
		for (int i = 0; i < 3; i++) {
			assertEquals(ActSaveBarcode.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		assertNull(shadowOf(app).getNextStartedActivity());

		// Resetting the counter while creating the image file shows that the existing file alone
		// stops another start.
		new SPDataUtil(app).saveIntValue("barcode_creat_times", 0);
		new File(ActSaveBarcode.getBarcodeImgSavePath(app)).createNewFile();
		UiHelper.createBarcodeToSave(act);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
