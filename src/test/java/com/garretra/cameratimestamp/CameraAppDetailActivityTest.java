/*
 * Robolectric tests of the per-stamp detail screen. addStamp writes one dated photo into a Walks
 * folder under the files dir and adds it as an album through CamerasActivityTest; stored reads the
 * first stamp back from the database, and open starts the screen for a stamp's id. Each test
 * changes controls, then calls onBackPressed or onActivityResult and reads the stamp again to
 * check what was saved. The last test uses only the static reward-coin helpers and the stored
 * preference.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.utility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAppDetailActivityTest {

	/**
	 * Set by addStamp; the tests that call it use it afterwards as the photo folder.
	 */
	private File album;

	private StampConfig addStamp() throws Exception {
		album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Walks");
		TestPhotos.jpeg(album, "a.jpg", "2024:05:01 10:00:00");
		CamerasActivityTest.addAlbum(album);
		return stored();
	}

	private static StampConfig stored() {
		return new TimestampDatabaseHelper(RuntimeEnvironment.getApplication()).getAllStamps().get(0);
	}

	private static CameraAppDetailActivity open(StampConfig stamp) {
		return Robolectric.buildActivity(CameraAppDetailActivity.class,
				new Intent().putExtra("cameraAppId", stamp.getId())).setup().get();
	}

	/**
	 * Sets the bar, then calls onStopTrackingTouch on the activity itself as a finished drag
	 * would, because setProgress raises no touch events.
	 */
	private static void slide(CameraAppDetailActivity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		activity.onStopTrackingTouch(bar);
	}

	@Test
	public void showsTheStoredStampAndSavesEveryControlGroupOnBack() throws Exception {
		// Location permissions are granted before the screen opens, since the include-location
		// switch is turned on below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		StampConfig stamp = addStamp();
		CameraAppDetailActivity activity = open(stamp);
		assertEquals("Walks", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(album.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textViewPhotoDirectory)).getText().toString());
		assertEquals(stamp.getCopyDirectory(), ((TextView) activity.findViewById(R.id.textViewCopyDirectory)).getText().toString());

		// The bars hold offsets: progress 19 is saved as text size 24, 30 as quality 80 and margin
		// 10 as 15, per the asserts below, so the bases are 5, 50 and 5.
		slide(activity, R.id.seekBarTextSize, 19);
		slide(activity, R.id.seekBarPhotoQuality, 30);
		activity.findViewById(R.id.radioButtonMyMargin).performClick();
		assertFalse(((RadioButton) activity.findViewById(R.id.radioButtonAutoMargin)).isChecked());
		assertTrue(activity.findViewById(R.id.seekBarTextMargin).isEnabled());
		slide(activity, R.id.seekBarTextMargin, 10);
		assertEquals("Text margin: 15", ((TextView) activity.findViewById(R.id.textViewTextMargin)).getText().toString());
		activity.findViewById(R.id.radioButtonTextPositionUpperRight).performClick();
		assertFalse(((RadioButton) activity.findViewById(R.id.radioButtonTextPositionLowerLeft)).isChecked());
		Spinner fonts = (Spinner) activity.findViewById(R.id.spinnerFont);
		// Entry 1 of the font spinner shows the name without .ttf, while the saved font keeps the
		// file name.
		assertEquals("DejaVuSans", ((TextView) fonts.getAdapter().getView(1, null, fonts)).getText().toString());
		fonts.setSelection(1);
		// Called directly as the colour picker would; the saved colour is the same ARGB value.
		activity.onColorChanged(0xff00ff00);
		((Spinner) activity.findViewById(R.id.spinnerTextSize)).setSelection(2);
		// Spinner selections reach their listener through a posted callback, so the looper is
		// idled before the next change.
		ShadowLooper.idleMainLooper();
		((Spinner) activity.findViewById(R.id.spinnerDateFormat)).setSelection(6);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.switchUseFileTime).performClick();
		activity.findViewById(R.id.switchIncludeLocation).performClick();
		CheckBox latLon = (CheckBox) activity.findViewById(R.id.checkBoxLocationLatLon);
		// The checkbox starts from the stored setting, so the test asserts only that the saved
		// value differs from what was shown.
		boolean latLonShown = latLon.isChecked();
		latLon.performClick();
		activity.findViewById(R.id.relativeLayoutUseTextBorder).performClick();
		// The border switch lives in a dialog that the row opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.switchUseTextBorder).performClick();
		activity.findViewById(R.id.switchAddLogo).performClick();
		// Adding a logo starts an image pick, which this test never answers.
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper();
		activity.onBackPressed();

		StampConfig saved = stored();
		assertEquals(24, saved.getTextSize());
		assertEquals(80, saved.getPhotoQuality());
		assertFalse(saved.isAutoMargin());
		assertEquals(15, saved.getTextMargin());
		assertEquals(3, saved.getTextPosition());
		assertEquals("DejaVuSans.ttf", saved.getFont());
		assertEquals(0xff00ff00, saved.getTextColor());
		assertEquals(2, saved.getTextSizeMode());
		// Date format 6 is a built-in one, so both the chosen and the built-in index hold 6.
		assertEquals(6, saved.getDateFormat());
		assertEquals(6, saved.getBuiltInDateFormat());
		assertFalse(saved.isUseFileTime());
		assertTrue(saved.isIncludeLocation());
		assertNotEquals(latLonShown, saved.isLocationOptionEnabled(0));
		assertNotEquals(stamp.isUseTextBorder(), saved.isUseTextBorder());
		assertTrue(saved.isIncludeLogo());
	}

	@Test
	public void customDateFormatsAreAddedFrom1000AndDeletingResetsTheirStamps() throws Exception {
		StampConfig stamp = addStamp();
		CameraAppDetailActivity activity = open(stamp);
		Spinner formats = (Spinner) activity.findViewById(R.id.spinnerDateFormat);
		// The last entry opens the add-format dialog.
		formats.setSelection(formats.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDateFormat)).setText("yyyy-MM-dd qq");
		dialog.findViewById(R.id.buttonOK).performClick();
		// An invalid pattern is refused with a toast and nothing is stored, while the same dialog
		// takes the second try.
		assertEquals("The date format is not valid.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new TimestampDatabaseHelper(activity).getAllDateFormats().size());

		((EditText) dialog.findViewById(R.id.editTextDateFormat)).setText("dd.MM.yy");
		dialog.findViewById(R.id.buttonOK).performClick();
		activity.onBackPressed();
		// Custom formats are numbered from 1000, and the stamp picks up the new one on save.
		assertEquals(1000, new TimestampDatabaseHelper(activity).getAllDateFormats().get(0).getIndex());
		assertEquals(1000, stored().getDateFormat());

		activity = open(stored());
		formats = (Spinner) activity.findViewById(R.id.spinnerDateFormat);
		// Row 14 is the custom format's row; its delete button asks first, and confirming resets
		// the stamp to format 0.
		formats.getAdapter().getDropDownView(14, null, formats).findViewById(R.id.imageButtonDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, new TimestampDatabaseHelper(activity).getAllDateFormats().size());
		assertEquals(0, stored().getDateFormat());
	}

	@Test
	public void anotherAlbumAsPhotoFolderShowsItsPhotoAndIsSavedOnBack() throws Exception {
		StampConfig stamp = addStamp();
		File other = new File(album.getParentFile(), "Beach");
		File photo = TestPhotos.jpeg(other, "b.jpg", "2024:06:01 10:00:00");
		CameraAppDetailActivity activity = open(stamp);
		// The album result is fed straight to onActivityResult; the screen must then show the new
		// folder and a preview bitmap from its photo.
		activity.onActivityResult(CameraAppDetailActivity.REQUEST_ALBUM, Activity.RESULT_OK,
				new Intent().putExtra("selectedDirectory", other.getAbsolutePath()));
		assertEquals(other.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textViewPhotoDirectory)).getText().toString());
		assertTrue(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.imageViewPhotoDirectory)).getDrawable()).getBitmap().getWidth() > 0);
		activity.onBackPressed();
		assertEquals(other.getAbsolutePath(), stored().getPhotoDirectory());
		// The sample path becomes the new folder's photo.
		assertEquals(photo.getAbsolutePath(), stored().getSampleFilePath());
	}

	@Test
	public void aFirstAlbumWithoutPhotosIsSetUpWithNoSample() {
		// A stamp with no album yet is stored by hand, then given an empty folder, which must
		// leave the sample path empty.
		TimestampDatabaseHelper helper = new TimestampDatabaseHelper(RuntimeEnvironment.getApplication());
		StampConfig stamp = new StampConfig();
		stamp.setId(helper.getNextStampId());
		helper.insertStamp(stamp);
		File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Empty");
		empty.mkdirs();
		open(stored()).onActivityResult(CameraAppDetailActivity.REQUEST_ALBUM, Activity.RESULT_OK,
				new Intent().putExtra("selectedDirectory", empty.getAbsolutePath()));
		assertEquals(empty.getAbsolutePath(), stored().getPhotoDirectory());
		assertEquals("", stored().getSampleFilePath());
	}

	@Test
	public void copyFolderMayNotBeThePhotoFolder() throws Exception {
		StampConfig stamp = addStamp();
		CameraAppDetailActivity activity = open(stamp);
		// Choosing the photo folder as the copy folder is refused with a toast, and the old copy
		// folder survives the save.
		activity.onActivityResult(CameraAppDetailActivity.REQUEST_SELECT_FOLDER, Activity.RESULT_OK,
				new Intent().putExtra("selectedDirectory", album.getAbsolutePath()));
		assertEquals("The copy folder must not be the photo folder.", ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertEquals(stamp.getCopyDirectory(), stored().getCopyDirectory());
	}

	@Test
	public void rewardCoinsAddClampAtZeroAndAreStoredEncrypted() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Coins add up and are clamped at zero: 20 less 30 gives 0, not −10, and adding 5 then
		// gives 5.
		assertEquals(20, CameraAppDetailActivity.addRewardCoins(context, 20));
		assertEquals(0, CameraAppDetailActivity.spendRewardCoins(context, 30));
		assertEquals(5, CameraAppDetailActivity.addRewardCoins(context, 5));
		assertEquals(5, CameraAppDetailActivity.getRewardCoins(context));
		// The stored value must not hold the count as plain digits.
		assertFalse(Preferences.get(context, "ghdt57bTgdhs4a", "").contains("5"));
	}
}
