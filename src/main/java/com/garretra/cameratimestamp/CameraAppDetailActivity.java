/*
 * Shows and edits one saved stamp configuration, a StampConfig loaded from TimestampDatabaseHelper
 * by the "cameraAppId" extra. The settings are the album folder, the copy folder, text size,
 * margin, colour, position and border, photo quality, date format, font, location details and
 * logo. onCreate loads the record, fills the views and attaches listeners that change the
 * in-memory cameraApp and set the dirty flag. saveIfDirty writes the record back on back press and
 * in onStop. Folder and logo pickers report back through onActivityResult, keyed by the REQUEST_
 * constants. Static helpers keep a reward-coin balance, encrypted in Preferences with the device's
 * ANDROID_ID, that rewarded-video callbacks add to and that unlocks premium settings.
 */
package com.garretra.cameratimestamp;

import android.support.v4.provider.DocumentFile;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.cameratimestamp.database.StampRenderer;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.model.ListItem;
import com.garretra.cameratimestamp.model.NamedIndex;
import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.InputDialog;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.ui.OnSwitchChangeListener;
import com.garretra.middletier.ui.SelectFolderActivity;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.CryptoUtils;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.FontUtils;
import com.garretra.middletier.utility.Geocoder;
import com.garretra.middletier.utility.LogUtil;
import com.garretra.middletier.utility.Preferences;
import com.google.android.gms.ads.AdRequest;
import net.margaritov.preference.colorpicker.ColorPickerDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The activity is its own listener for the three seek bars, for rewarded-video events and for
 * colour picker results, so those callbacks arrive in the methods below.
 */
public class CameraAppDetailActivity extends AAActivity implements
		SeekBar.OnSeekBarChangeListener, RewardedVideoAdListener, ColorPickerDialog.OnColorChangedListener {

	/**
	 * Each seek bar runs from 0 to (max - min), and the real value is progress + min. For text
	 * size the bar's max is 495, and a stored size of 40 is shown as progress 35.
	 */
	private static int maxTextSize = 500;
	private static int minTextSize = 5;
	/**
	 * Margin bounds in the same offset form: the bar's max is 295, and a margin of 20 sits at
	 * progress 15.
	 */
	private static int maxTextMargin = 300;
	private static int minTextMargin = 5;
	/**
	 * Quality ranges from 50 to 100, so the bar has max 50, and progress 35 stands for quality 85.
	 */
	private static int maxPhotoQuality = 100;
	private static int minPhotoQuality = 50;

	/**
	 * The record being edited. Listeners change only this object; it reaches the database through
	 * saveIfDirty, or directly in the album-result, stale-font and date-format-delete paths.
	 */
	private StampConfig cameraApp;
	private TextView titleText;
	private TextView nameText;
	private TextView photoDirText;
	private TextView copyDirText;
	private TextView textSizeText;
	private TextView textMarginText;
	private TextView photoQualityText;
	private DotView textColorDot;
	private TextView  useTextBorderText;
	private ImageView photoDirThumbnail;
	private OnOffSwitch includeLocationSwitch;
	private OnOffSwitch useFileTimeSwitch;
	private OnOffSwitch includeLogoSwitch;
	private ImageButton logoButton;

	private SeekBar textSizeSeekBar;
	private SeekBar textMarginSeekBar;
	private SeekBar photoQualitySeekBar;

	private RadioButton lowerLeftRadio;
	private RadioButton lowerRightRadio;
	private RadioButton upperLeftRadio;
	private RadioButton upperRightRadio;
	private RadioButton upperCenterRadio;
	private RadioButton lowerCenterRadio;
	private RadioButton autoMarginRadio;
	private RadioButton customMarginRadio;

	/**
	 * Set in onCreate from the launching intent. It is also written to the "appId" preference so
	 * that onActivityResult can reload the record when cameraApp is null.
	 */
	private static int cameraAppId;
	/**
	 * Set by every edit and cleared only by saveIfDirty, so each batch of edits costs at most one
	 * database write.
	 */
	private boolean dirty = false;
	private Spinner dateFormatSpinner;
	/**
	 * Index 0 holds "" and means the platform default typeface. The remaining entries are file
	 * names listed from the "fonts" asset folder, in the order the asset manager returns them.
	 */
	private String[] fontNames;
	private Spinner fontSpinner;
	private Spinner textSizeSpinner;
	/**
	 * Request code for the ACTION_PICK image chooser that supplies a logo; it is handled in the
	 * REQUEST_PICK_LOGO branch of onActivityResult.
	 */
	private static int REQUEST_PICK_LOGO = 1007;
	/**
	 * Colour of photoDirText as inflated, captured before any view is turned red, so the error
	 * colour can be undone once a valid folder is chosen.
	 */
	private int defaultTextColor;

	/**
	 * These three codes pick the branch in onActivityResult: the in-app folder chooser, the system
	 * document-tree chooser and the album list.
	 */
	public static int REQUEST_SELECT_FOLDER = 1002;
	public static int REQUEST_OPEN_DOCUMENT_TREE = 1004;
	public static int REQUEST_ALBUM = 1003;

	/**
	 * Each branch handles one picker; a non-OK result code leaves the record untouched, except
	 * that a cancelled logo pick with no stored logo shows the not-found icon.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The in-app folder chooser returns a plain path in the "selectedDirectory" extra. The
		// path must exist and be readable and writable before it becomes the copy folder.
		if (requestCode == REQUEST_SELECT_FOLDER) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String path = (String) bundle.get("selectedDirectory");
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(this, R.string.directory_not_exist, Toast.LENGTH_LONG).show();
				} else if (!file.canRead() || !file.canWrite()) {
					Toast.makeText(this, R.string.directory_cant_write, Toast.LENGTH_LONG).show();
				} else {
					// Reloads the record from the id saved under "appId" in onCreate when the
					// field is null on return.
					if (cameraApp == null) {
						int appId = Integer.parseInt(Preferences.get(this, "appId", null));
						TimestampDatabaseHelper db = new TimestampDatabaseHelper(this.getBaseContext());
						cameraApp = db.loadStamp(appId);
					}
					File oldPhotoDir = new File(cameraApp.getPhotoDirectory());
					File newPhotoDir = new File(path);
					// The copy folder may not be the album folder itself; the two are compared as
					// absolute paths and a toast is shown on a match.
					if (oldPhotoDir.getAbsolutePath().equals(newPhotoDir.getAbsolutePath())) {
						Toast.makeText(this, StringResources.get(R.string.cannot_share_same_directory), Toast.LENGTH_LONG).show();
					} else {
						cameraApp.setCopyDirectory(path);
						// A folder chosen this way is written through plain file paths, so any
						// earlier document-tree mode is switched off.
						cameraApp.setUseDocumentTree(false);
						dirty = true;
						copyDirText.setTextColor(defaultTextColor);
						copyDirText.setText(cameraApp.getCopyDirectory());
					}
				}
			}
		} else if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
			// The system tree chooser returns only a content URI. The code has to find the real
			// file-system path behind it, either from a file already in the folder or from a probe
			// file it writes itself.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				// Only the read and write grant bits may be made persistable, so the returned
				// flags are masked down to them. Keeping the grant lets the stored tree URI be
				// used again after a restart.
				final int takeFlags =data.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(uri, takeFlags);
				try {
					DocumentFile dir=DocumentFile.fromTreeUri(this, uri);
					if (!dir.exists()) {
						Toast.makeText(this, R.string.directory_not_exist, Toast.LENGTH_LONG).show();
					} else if (!dir.canRead() || !dir.canWrite()) {
						Toast.makeText(this, R.string.directory_cant_write, Toast.LENGTH_LONG).show();
					} else {
						//see if there is existing file
						DocumentFile[] files=dir.listFiles();
						// The first file whose URI resolves to a path decides the outcome: its
						// parent becomes the copy folder, or the same-folder toast is shown, and
						// the method returns either way. A file that throws while resolving is
						// skipped and the next one is tried.
						for (DocumentFile file:files) {
							try {
								String path = FileNames.resolvePath(file.getUri(),this);
								File existingFile = new File(path);
								File oldPhotoDir = new File(cameraApp.getPhotoDirectory());
								File newPhotoDir = new File(existingFile.getParentFile().getAbsolutePath());
								if (oldPhotoDir.getAbsolutePath().equals(newPhotoDir.getAbsolutePath())) {
									Toast.makeText(this, StringResources.get(R.string.cannot_share_same_directory), Toast.LENGTH_LONG).show();
								} else {
									cameraApp.setCopyDirectory(existingFile.getParentFile().getAbsolutePath());
									dirty = true;
									copyDirText.setTextColor(defaultTextColor);
									copyDirText.setText(cameraApp.getCopyDirectory());
									// The tree URI is kept, and document-tree writes are turned
									// on, only when the folder lies outside primary external
									// storage. Folders inside it are written through their plain
									// path.
									if (isOutsideExternalStorage(existingFile.getParentFile())) {
										cameraApp.setCopyDirectoryUri(uri.toString());
										cameraApp.setUseDocumentTree(true);
									} else {
										cameraApp.setUseDocumentTree(false);
									}
								}
								return;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						//save one file for testing
						DocumentFile fileDoc=dir.createFile("image/jpg", UUID.randomUUID().toString() + ".jpg");
						ContentResolver resolver=getContentResolver();
						OutputStream outputStream=resolver.openOutputStream(fileDoc.getUri());
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stamp);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
						outputStream.close();

						// resolvePath can return "" until the new file is indexed. The loop checks
						// at most six times with one-second sleeps between: after checks at
						// retryCount 0 to 4 and five sleeps, the sixth check sees retryCount 5 and
						// gives up.
						int retryCount = 0;

						// It may be some delay for the new file to be found
						String path = FileNames.resolvePath(fileDoc.getUri(),this);
						while (path.equals("")) {
							if (retryCount >= 5) {
								// On giving up, the probe's MediaStore row is removed by id when
								// one exists, then the file itself, and an error dialog ends the
								// handler.
								String id = FileNames.resolveMediaId(fileDoc.getUri(), this);
								if (id!=null) {
									Uri delurl = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Long.parseLong(id));
									this.getContentResolver().delete(delurl,null,null);
								}
								fileDoc.delete();
								new MessageDialog(this).show(StringResources.get(R.string.error), StringResources.get(R.string.select_directory_error), StringResources.get(android.R.string.ok));
								return;
							}
							Thread.sleep(1000);
							path = FileNames.resolvePath(fileDoc.getUri(), this);
							retryCount++;
						}
						// Same rule as the loop above: the parent of the resolved probe path
						// becomes the copy folder unless it equals the album folder.
						File selectedFolder = new File(path);
						File oldPhotoDir = new File(cameraApp.getPhotoDirectory());
						File newPhotoDir = new File(selectedFolder.getParentFile().getAbsolutePath());
						if (oldPhotoDir.getAbsolutePath().equals(newPhotoDir.getAbsolutePath())) {
							Toast.makeText(this, StringResources.get(R.string.cannot_share_same_directory), Toast.LENGTH_LONG).show();
						} else {
							cameraApp.setCopyDirectory(selectedFolder.getParentFile().getAbsolutePath());
							dirty = true;
							copyDirText.setTextColor(defaultTextColor);
							copyDirText.setText(cameraApp.getCopyDirectory());
							if (isOutsideExternalStorage(selectedFolder.getParentFile())) {
								cameraApp.setCopyDirectoryUri(uri.toString());
								cameraApp.setUseDocumentTree(true);
							} else {
								cameraApp.setUseDocumentTree(false);
							}
						}
						// The probe is removed from both MediaStore and the folder, so the chosen
						// folder is left as it was. This runs even when the same-folder toast was
						// shown.
						String id=FileNames.resolveMediaId(fileDoc.getUri(),this);
						if (id!=null) {
							Uri delurl = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Long.parseLong(id));
							ContentResolver contentResolver=this.getContentResolver();
							contentResolver.delete(delurl,null,null);
						}
						fileDoc.delete();
						LogUtil.log("path",path);
						dirty = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					new MessageDialog(this).show(StringResources.get(R.string.error), StringResources.get(R.string.select_directory_error), StringResources.get(android.R.string.ok));
				}
			}
		} else if (requestCode == REQUEST_ALBUM) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String path = (String) bundle.get("selectedDirectory");
				if (cameraApp == null) {
					int appId = Integer.parseInt(Preferences.get(this, "appId", null));
					TimestampDatabaseHelper db = new TimestampDatabaseHelper(this.getBaseContext());
					cameraApp = db.loadStamp(appId);
				}
				// An empty photo folder means the stamp is being set up for the first time. The
				// copy folder is derived and created, the stamp is enabled, a sample photo is
				// chosen, and the record is saved at once rather than waiting for saveIfDirty.
				if (cameraApp.getPhotoDirectory().equals("")) {
					cameraApp.setPhotoDirectory(path);
					String copyFilePath=getCopyFilePath(path);
					File copyFile = new File(copyFilePath);
					if (!copyFile.exists())
						copyFile.mkdirs();
					cameraApp.setCopyDirectory(copyFilePath);
					cameraApp.setEnabled(true);
					// An album without photos has no sample yet: it is stored as "".
					File samplePhoto = FileNames.findFirstPhoto(new File(cameraApp.getPhotoDirectory()));
					String sampleFilePath = samplePhoto != null ? samplePhoto.getAbsolutePath() : null;
					cameraApp.setSampleFilePath(sampleFilePath != null ? sampleFilePath : "");
					TimestampDatabaseHelper db = new TimestampDatabaseHelper(this);
					db.updateStamp(cameraApp);
					copyDirText.setText(cameraApp.getCopyDirectory());
					// The thumbnail is decoded only when a sample exists, and the album icon is
					// used when decoding fails. With no sample the image view keeps whatever it
					// already showed.
					if (sampleFilePath != null) {
						Bitmap bitmap = BitmapUtils.decodeThumbnail(cameraApp.getSampleFilePath(), CamerasActivity.thumbnailSize);
						if (bitmap != null) {
							photoDirThumbnail.setImageBitmap(bitmap);
						} else {
							photoDirThumbnail.setImageBitmap(BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_photo_album));
						}
					}
				} else {
					// When an album already existed, the sample is replaced only if the album's
					// first photo differs from the stored sample or the stored sample file is
					// gone. In that case the record is saved immediately.
					cameraApp.setPhotoDirectory(path);
					File file = new File(cameraApp.getSampleFilePath());
					File newFile = FileNames.findFirstPhoto(new File(cameraApp.getPhotoDirectory()));
					if (newFile != null) {
						if (!FileNames.isSameFile(newFile, file) || !file.exists()) {
							String sampleFilePath = newFile.getAbsolutePath();
							cameraApp.setSampleFilePath(sampleFilePath);
							TimestampDatabaseHelper db = new TimestampDatabaseHelper(this);
							db.updateStamp(cameraApp);
							if (sampleFilePath != null) {
								Bitmap bitmap = BitmapUtils.decodeThumbnail(cameraApp.getSampleFilePath(), CamerasActivity.thumbnailSize);
								if (bitmap != null) {
									photoDirThumbnail.setImageBitmap(bitmap);
								} else {
									photoDirThumbnail.setImageBitmap(BitmapFactory.decodeResource(
											getResources(), R.drawable.ic_photo_album));
								}
							}
						}
					} else {
						photoDirThumbnail.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_photo_album));
					}
				}
				// Marked dirty in every case, so the new photo folder is also saved on exit when
				// no immediate save happened.
				dirty = true;
				photoDirText.setTextColor(defaultTextColor);
				photoDirText.setText(cameraApp.getPhotoDirectory());
			}
		} else if (requestCode == REQUEST_PICK_LOGO) {
			// The chosen image is copied to a file named "logo" inside StoragePaths.dataDir,
			// replacing any earlier logo, and the record points at the copy rather than at the
			// original URI. Any failure shows its exception message in a dialog.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				File sdCard = new File(StoragePaths.dataDir);
				if (!sdCard.exists())
					sdCard.mkdirs();
				try {
					ContentResolver resolver = getContentResolver();
					InputStream sourceInputStream = resolver
							.openInputStream(selectedImage);
					File logoFile = new File(sdCard, "logo");
					FileOutputStream destinationOutputStream = new FileOutputStream(
							logoFile);
					FileNames.copy(sourceInputStream, destinationOutputStream);
					sourceInputStream.close();
					destinationOutputStream.close();
					Bitmap b = BitmapFactory
							.decodeFile(logoFile.getAbsolutePath());
					cameraApp.setLogoPath(logoFile.getAbsolutePath());
					logoButton.setImageBitmap(b);
					logoButton.setVisibility(View.VISIBLE);
					dirty = true;
				} catch (Exception ex) {
					new MessageDialog(this).show(
							StringResources.get(R.string.error),
							ex.getMessage(),
							StringResources.get(android.R.string.ok));
				}

			} else {
				// A cancelled pick with no logo stored yet shows the not-found icon. includeLogo
				// was already set to true by the switch, so the button stays visible.
				if (cameraApp.getLogoPath().isEmpty()) {
					logoButton.setImageResource(R.mipmap.ic_file_not_found);
					logoButton.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * A one-button error dialog; its click listener does nothing, so pressing OK only closes it.
	 */
	private void showPhotoDirNotSetError() {
		DialogUtils
				.showDialog(this,
						StringResources.get(R.string.error),
						StringResources
								.get(R.string.photo_directory_not_set),
						StringResources.get(android.R.string.ok), null, null,
						Integer.MIN_VALUE,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
												int arg1) {
							}

						}, null);
	}

	/**
	 * Called from both onBackPressed and onStop. After a back press the first call saves and
	 * clears the flag, so onStop does not write again.
	 */
	private void saveIfDirty() {
		if (dirty) {
			TimestampDatabaseHelper db = new TimestampDatabaseHelper(this);
			db.updateStamp(cameraApp);
			dirty = false;
		}
	}


	/**
	 * Everything is bound to the record loaded here. Later handlers assume the views, cameraApp
	 * and the "appId" preference all exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_app_detail);
		getSupportActionBar().hide();
		// setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(0xff59d9a4);
		}

		// The caller must supply the "cameraAppId" int extra; with no extras bundle at all,
		// getExtras() returns null here.
		cameraAppId = getIntent().getExtras().getInt("cameraAppId");
		TimestampDatabaseHelper db = new TimestampDatabaseHelper(
				this.getBaseContext());
		cameraApp = db.loadStamp(cameraAppId);
		// Stored as a string because Preferences.get returns one; onActivityResult parses it back
		// with Integer.parseInt.
		Preferences.put(this, "appId", cameraAppId + "");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		titleText = (TextView) findViewById(R.id.myTitleBarText);
		nameText = (TextView) findViewById(R.id.textViewName);

		photoDirText = (TextView) findViewById(R.id.textViewPhotoDirectory);
		photoDirThumbnail = (ImageView) findViewById(R.id.imageViewPhotoDirectory);
		copyDirText = (TextView) findViewById(R.id.textViewCopyDirectory);
		textSizeText = (TextView) findViewById(R.id.textViewTextSize);
		textMarginText = (TextView) findViewById(R.id.textViewTextMargin);
		photoQualityText = (TextView) findViewById(R.id.textViewPhotoQuality);
		textColorDot = (DotView) findViewById(R.id.dotViewTextColor);
		useTextBorderText = (TextView) findViewById(R.id.textViewUseTextBorder);
		// Read before any branch below can turn a text view red, so this is always the layout's
		// own colour.
		defaultTextColor = photoDirText.getCurrentTextColor();

		RelativeLayout photoFolderLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPhotoFolder);
		RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.relativeLayoutName);
		RelativeLayout copyFolderLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCopyFolder);
		RelativeLayout textColorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTextColor);
		RelativeLayout useTextBorderLayout = (RelativeLayout) findViewById(R.id.relativeLayoutUseTextBorder);

		includeLocationSwitch = (OnOffSwitch) findViewById(R.id.switchIncludeLocation);
		useFileTimeSwitch = (OnOffSwitch) findViewById(R.id.switchUseFileTime);
		includeLogoSwitch = (OnOffSwitch) findViewById(R.id.switchAddLogo);

		textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarTextSize);
		photoQualitySeekBar = (SeekBar) findViewById(R.id.seekBarPhotoQuality);
		textMarginSeekBar = (SeekBar) findViewById(R.id.seekBarTextMargin);
		autoMarginRadio = (RadioButton) findViewById(R.id.radioButtonAutoMargin);
		customMarginRadio = (RadioButton) findViewById(R.id.radioButtonMyMargin);

		lowerLeftRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerLeft);
		lowerRightRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerRight);
		upperLeftRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperLeft);
		upperRightRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperRight);
		lowerCenterRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerCenter);
		upperCenterRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperCenter);

		dateFormatSpinner = (Spinner) findViewById(R.id.spinnerDateFormat);
		fontSpinner = (Spinner) findViewById(R.id.spinnerFont);
		textSizeSpinner = (Spinner) findViewById(R.id.spinnerTextSize);

		// Converts each stored value into a zero-based progress using the min/max bounds. For
		// example, a photo quality of 90 becomes progress 40 on a bar with max 50.
		textSizeSeekBar.setMax(maxTextSize - minTextSize);
		textSizeSeekBar.setProgress(cameraApp.getTextSize() - minTextSize);
		textMarginSeekBar.setMax(maxTextMargin - minTextMargin);
		textMarginSeekBar.setProgress(cameraApp.getTextMargin() - minTextMargin);
		photoQualitySeekBar.setMax(maxPhotoQuality - minPhotoQuality);
		photoQualitySeekBar.setProgress(cameraApp.getPhotoQuality() - minPhotoQuality);

		// Tapping the colour row opens the picker seeded with the current colour; the result
		// arrives in onColorChanged.
		textColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showColorPickerDialog((Bundle) null);
			}
		});

		// The rename dialog starts with the current name. OK copies the dialog text into the
		// record and updates both the title bar and the name row; Cancel changes nothing.
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final InputDialog dlg = new InputDialog(
						CameraAppDetailActivity.this);
				dlg.show(StringResources.get(R.string.rename), null,
						StringResources.get(android.R.string.ok),
						StringResources.get(android.R.string.cancel), cameraApp.getName(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cameraApp.setName(dlg.getText());
						titleText.setText(cameraApp.getName());
						nameText.setText(cameraApp.getName());
						dirty = true;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, null, R.style.AppCompatLightEmeraldDialog);
			}
		});
		// A copy folder can only be chosen after an album has been set, because the folder
		// handlers compare against the photo folder.
		copyFolderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				if (cameraApp.getPhotoDirectory().equals("")) {
					showPhotoDirNotSetError();
				} else {
					chooseCopyDirectory();
				}

			}
		});

		// The current copy folder is sent to the album list as "photoCopiesDirectory"; the chosen
		// album comes back through REQUEST_ALBUM.
		photoFolderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				Intent intent = new Intent(getBaseContext(),
						AlbumsActivity.class);
				intent.putExtra("photoCopiesDirectory", cameraApp.getCopyDirectory());
				startActivityForResult(intent, REQUEST_ALBUM);


			}
		});

		// Only the automatic-margin button has a listener. When it is unchecked, the stored margin
		// is shown and the margin seek bar is enabled; when it is checked, the label reads
		// automatic and the bar is disabled.
		autoMarginRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
										 boolean isChecked) {
				cameraApp.setAutoMargin((isChecked));

				if (cameraApp.isAutoMargin()) {
					textMarginText.setText(StringResources
							.get(R.string.text_margin)
							+ StringResources
							.get(R.string.automatic));
					textMarginSeekBar.setEnabled(false);
				} else {
					textMarginText.setText(StringResources
							.get(R.string.text_margin)
							+ cameraApp.getTextMargin());
					textMarginSeekBar.setEnabled(true);
				}

				dirty = true;

			}
		});

		// Turning the switch on without both location permissions starts a permission request and
		// leaves the record unchanged; onRequestPermissionsResult finishes the change. Turning it
		// off always applies at once.
		includeLocationSwitch
				.setListener(new OnSwitchChangeListener() {

					@Override
					public void onSwitchChanged(boolean isChecked) {
						boolean hasLocationPermission = true;
						if (isChecked) {
							//check for android 6 runtime permission
							if (!hasLocationPermission()) {
								hasLocationPermission = false;
								requestLocationPermission();
							}
						}
						if (hasLocationPermission
								) {
							cameraApp.setIncludeLocation(isChecked);
							LinearLayout locationLayout = (LinearLayout) findViewById(R.id.linearLayoutLocationOptions);
							locationLayout
									.setVisibility(isChecked ? View.VISIBLE : View.GONE);
							dirty = true;
						}
					}

				});
		useFileTimeSwitch
				.setListener(new OnSwitchChangeListener() {

					@Override
					public void onSwitchChanged(boolean isChecked) {
						cameraApp.setUseFileTime(isChecked);
						dirty = true;
					}

				});
		// The border choice is handed to TextBorderHelper together with the record and label; the
		// stamp is marked dirty as soon as the helper has been called.
		useTextBorderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new TextBorderHelper(CameraAppDetailActivity.this,cameraApp,useTextBorderText).getDegrees();
				dirty = true;
			}
		});
		// Position codes used by the six radios: 0 lower left, 1 lower right, 2 upper left, 3
		// upper right, 4 lower center, 5 upper center. A radio being unchecked also sets dirty,
		// but only the newly checked one writes a position.
		lowerLeftRadio
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
												 boolean isChecked) {
						if (isChecked)
							cameraApp.setTextPosition(0);
						dirty = true;
					}
				});
		lowerRightRadio
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
												 boolean isChecked) {
						if (isChecked)
							cameraApp.setTextPosition(1);
						dirty = true;
					}
				});

		upperRightRadio
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
												 boolean isChecked) {
						if (isChecked)
							cameraApp.setTextPosition(3);
						dirty = true;
					}
				});

		upperLeftRadio
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
												 boolean isChecked) {
						if (isChecked)
							cameraApp.setTextPosition(2);
						dirty = true;
					}
				});

		lowerCenterRadio
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
												 boolean isChecked) {
						if (isChecked)
							cameraApp.setTextPosition(4);
						dirty = true;
					}

				});
		upperCenterRadio
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
												 boolean isChecked) {
						if (isChecked)
							cameraApp.setTextPosition(5);
						dirty = true;
					}

				});


		// The listeners are already attached, so any of these calls that changes a button's
		// checked state runs its listener, which sets dirty.
		autoMarginRadio.setChecked(cameraApp.isAutoMargin());
		customMarginRadio.setChecked(!cameraApp.isAutoMargin());
		lowerLeftRadio.setChecked(cameraApp.getTextPosition() == 0);
		lowerRightRadio.setChecked(cameraApp.getTextPosition() == 1);
		upperLeftRadio.setChecked(cameraApp.getTextPosition() == 2);
		upperRightRadio.setChecked(cameraApp.getTextPosition() == 3);
		lowerCenterRadio.setChecked(cameraApp.getTextPosition() == 4);
		upperCenterRadio.setChecked(cameraApp.getTextPosition() == 5);

		titleText.setText(cameraApp.getName());
		nameText.setText(cameraApp.getName());
		// An unset album is shown in red with the not-set message; otherwise the path is shown in
		// the normal colour.
		if (cameraApp.getPhotoDirectory().equals("")) {

			photoDirText.setTextColor(Color.RED);
			photoDirText
					.setText(StringResources
							.get(R.string.photo_directory_not_set));
		} else {
			photoDirText.setTextColor(defaultTextColor);
			photoDirText.setText(cameraApp.getPhotoDirectory());
		}

		copyDirText.setText(cameraApp.getCopyDirectory());
		// Text size mode 3 is the custom choice (the fourth spinner entry), and only it shows the
		// numeric size and the seek bar.
		if (cameraApp.getTextSizeMode() == 3) {
			textSizeText.setText(StringResources.get(R.string.text_size) + ": "
					+ cameraApp.getTextSize());
			textSizeSeekBar.setVisibility(View.VISIBLE);
		} else {
			textSizeText.setText(StringResources.get(R.string.text_size));
			textSizeSeekBar.setVisibility(View.GONE);
		}

		// Mirrors the automatic-margin listener. In the custom case the bar keeps its
		// layout-defined enabled state.
		if (cameraApp.isAutoMargin()) {
			textMarginText.setText(StringResources
					.get(R.string.text_margin)
					+ StringResources.get(R.string.automatic));
			textMarginSeekBar.setEnabled(false);
		} else {
			textMarginText.setText(StringResources.get(R.string.text_margin)
					+ cameraApp.getTextMargin());
		}
		photoQualityText.setText(StringResources.get(R.string.photo_quality)
				+ " " + cameraApp.getPhotoQuality());


		// The label is built as the border prompt, a question mark and a yes/no word for the
		// current setting.
		useTextBorderText.setText(StringResources.get(R.string.add_text_border)+"? "+StringResources.get((cameraApp.isUseTextBorder()?R.string.yes:R.string.no)));

		int color = cameraApp.getTextColor();
		textColorDot.setColor(color);

		includeLocationSwitch.setOn(cameraApp.isIncludeLocation());
		useFileTimeSwitch.setOn(cameraApp.isUseFileTime());
		includeLogoSwitch.setOn(cameraApp.isIncludeLogo());
		logoButton = (ImageButton) findViewById(R.id.imageButtonLogo);
		// With the logo on, the stored logo is shown, or the not-found icon when the file can't be
		// decoded; with it off the button is hidden.
		if (cameraApp.isIncludeLogo()) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(cameraApp.getLogoPath());
			if (bitmap != null)
				logoButton.setImageBitmap(bitmap);
			else {
				logoButton.setImageResource(R.mipmap.ic_file_not_found);
			}
		} else {
			logoButton.setVisibility(View.GONE);
		}

		// Enabling the logo with no stored path opens the image picker; the result is handled in
		// onActivityResult. With a path already stored, that logo is shown again. Disabling hides
		// the button but keeps the path.
		includeLogoSwitch
				.setListener(new OnSwitchChangeListener() {

					@Override
					public void onSwitchChanged(boolean isChecked) {
						cameraApp.setIncludeLogo(isChecked);
						if (isChecked) {
							if (cameraApp.getLogoPath().isEmpty()) {
								Intent i = new Intent(Intent.ACTION_PICK);
								i.setType("image/*");
								startActivityForResult(i, REQUEST_PICK_LOGO);
							} else {
								Bitmap bitmap = BitmapFactory
										.decodeFile(cameraApp.getLogoPath());
								if (bitmap != null)
									logoButton.setImageBitmap(bitmap);
								else {
									logoButton.setImageResource(R.mipmap.ic_file_not_found);
								}
								logoButton.setVisibility(View.VISIBLE);
							}
						} else
							logoButton.setVisibility(View.GONE);
						dirty = true;
					}

				});
		// Tapping the logo always opens the picker, so an existing logo can be replaced.
		logoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(i, REQUEST_PICK_LOGO);
			}
		});

		// ---bind the SeekBar object to the event listener---
		textSizeSeekBar.setOnSeekBarChangeListener(CameraAppDetailActivity.this);
		textMarginSeekBar
				.setOnSeekBarChangeListener(CameraAppDetailActivity.this);
		photoQualitySeekBar
				.setOnSeekBarChangeListener(CameraAppDetailActivity.this);
		// Builds the date-format, font and text-size spinners and selects the record's current
		// values.
		loadDateFormats();
		// When StoragePaths.isDebug is set and no reward coins are held, every control in the
		// premium settings group is disabled.
		if (StoragePaths.isDebug && getRewardCoins(this)<=0) {
			setGroupEnabled((LinearLayout) findViewById(R.id.linearLayoutPremiumSettings), false);
		}

		// Trial builds hide both the upgrade and the rewards buttons.
		if (StoragePaths.isTrial) {
			((TextView) findViewById(R.id.buttonUpgrade)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
		}
			loadAd("YOUR_BANNER_AD_UNIT_ID");

		// Checks that the stored copy folder is still usable. In document-tree mode the check goes
		// through the stored tree URI; otherwise it is a plain file check. A failure turns the
		// copy path red and shows a dialog.
		File sampleFile = new File(cameraApp.getCopyDirectory());
		if (cameraApp.isUseDocumentTree()) {
			DocumentFile dir=DocumentFile.fromTreeUri(this, Uri.parse(cameraApp.getCopyDirectoryUri()));
			if (!dir.exists() ||
					!dir.canWrite()) {
       				copyDirText.setTextColor(Color.RED);

				new MessageDialog(this).show(StringResources.get(R.string.error),
						StringResources.get(R.string.photo_directory_not_accessible),
						StringResources.get(android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
			}
		} else if (!sampleFile.exists() || !sampleFile.canWrite()) {
			copyDirText.setTextColor(Color.RED);
			new MessageDialog(this).show(StringResources.get(R.string.error),
					StringResources.get(R.string.photo_directory_not_accessible),
					StringResources.get(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		// The rewarded ad is only loaded under StoragePaths.isDebug; in other builds rewardedAd
		// stays null.
		if (StoragePaths.isDebug) {
			loadRewardedAd();
		}
		// The device's last known GPS fix is turned into an address, used only to label the
		// location checkboxes. It is looked up only in trial builds or when coins are held. Any
		// failure, or no fix, leaves address null and the labels plain.
		Address address = null;
		if (StoragePaths.isTrial || (getRewardCoins(this)>0)) {
			try {
				LocationManager locationManager =
						(LocationManager) CameraAppDetailActivity.this.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) {

					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						List<Address> addresses = new Geocoder().getFromLocation(CameraAppDetailActivity.this,
								location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && addresses.size() > 0) {
							address = addresses.get(0);
						}
					}
				}
			} catch (Exception ex) {
			}
		}
				// These checkboxes map to location option indices: 0 lat/lon, 1
				// degrees-minutes-seconds, 2 city, 5 country, 6 area, 7 sub-city, 8 sub-area, 9
				// street, 10 street number.
				CheckBox latLongCheckbox = (CheckBox) findViewById(R.id.checkBoxLocationLatLon);
				CheckBox dmsCheckbox = (CheckBox) findViewById(R.id.checkBoxLocationDMS);
				CheckBox cityNameCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationCityName);
				CheckBox cityNameCBCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationCountryName);
				CheckBox areaNameCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationAreaName);
				CheckBox subAreaNameCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationSubAreaName);
				CheckBox subCityNameCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationSubCityName);
				CheckBox streetNameCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationStreeName);
				CheckBox streetNumberCheckBox = (CheckBox)findViewById(R.id.checkBoxLocationStreeNumber);
				// Each label gets " (value)" appended, or the unavailable text when the address
				// lacks that field; for example "City" could become "City (Springfield)".
				if (address!=null) {
					if (address.getLocality() != null)
						cityNameCheckBox.setText(cityNameCheckBox.getText() + " (" + address.getLocality() + ")");
					else
						cityNameCheckBox.setText(cityNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
					if (address.getSubLocality() != null)
						subCityNameCheckBox.setText(subCityNameCheckBox.getText() + " (" + address.getSubLocality() + ")");
					else
						subCityNameCheckBox.setText(subCityNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
					if (address.getAdminArea()!=null)
						areaNameCheckBox.setText(areaNameCheckBox.getText() + " (" + address.getAdminArea() + ")");
					else
						areaNameCheckBox.setText(areaNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
					if (address.getSubAdminArea()!=null)
						subAreaNameCheckBox.setText(subAreaNameCheckBox.getText() + " (" + address.getSubAdminArea() + ")");
					else
						subAreaNameCheckBox.setText(subAreaNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
					if (address.getCountryName()!=null)
						cityNameCBCheckBox.setText(cityNameCBCheckBox.getText() + " (" + address.getCountryName() + ")");
					else
						cityNameCBCheckBox.setText(cityNameCBCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
					if (address.getThoroughfare()!=null)
						streetNameCheckBox.setText(streetNameCheckBox.getText() + " (" + address.getThoroughfare() + ")");
					else
						streetNameCheckBox.setText(streetNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
					if (address.getSubThoroughfare()!=null)
						streetNumberCheckBox.setText(streetNumberCheckBox.getText() + " (" + address.getSubThoroughfare() + ")");
					else
						streetNumberCheckBox.setText(streetNumberCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
				}
				// Checked states come from the stored option flags. setChecked does not fire the
				// click listeners added below, so this does not mark the stamp dirty.
				latLongCheckbox.setChecked(cameraApp.isLocationOptionEnabled(0));
				dmsCheckbox.setChecked(cameraApp.isLocationOptionEnabled(1));
				cityNameCheckBox.setChecked(cameraApp.isLocationOptionEnabled(2));
				cityNameCBCheckBox.setChecked(cameraApp.isLocationOptionEnabled(5));
				areaNameCheckBox.setChecked(cameraApp.isLocationOptionEnabled(6));
				subAreaNameCheckBox.setChecked(cameraApp.isLocationOptionEnabled(8));
				subCityNameCheckBox.setChecked(cameraApp.isLocationOptionEnabled(7));
				streetNameCheckBox.setChecked(cameraApp.isLocationOptionEnabled(9));
				streetNumberCheckBox.setChecked(cameraApp.isLocationOptionEnabled(10));

				// Click listeners read isChecked after the box has toggled, so the stored flag
				// follows the visible state. The name-based options also show the city-name notice
				// when switched on; lat/lon and DMS do not.
				latLongCheckbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(0,latLongCheckbox.isChecked());
						dirty=true;
					}
				});

				cityNameCBCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(5,cityNameCBCheckBox.isChecked());
						if (cityNameCBCheckBox.isChecked()){
							new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
									StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
						}
						dirty=true;
					}
				});

				areaNameCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(6,areaNameCheckBox.isChecked());
						if (areaNameCheckBox.isChecked()){
							new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
									StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
						}
						dirty=true;
					}
				});

				subAreaNameCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(8,subAreaNameCheckBox.isChecked());
						if (subAreaNameCheckBox.isChecked()){
							new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
									StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
						}
						dirty=true;
					}
				});

				dmsCheckbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(1,dmsCheckbox.isChecked());
						dirty=true;
					}
				});

				cityNameCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(2,cityNameCheckBox.isChecked());
						if (cityNameCheckBox.isChecked()){
							new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
									StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
						}
						dirty=true;
					}
				});

				subCityNameCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(7,subCityNameCheckBox.isChecked());
						if (subCityNameCheckBox.isChecked()){
							new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
									StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
						}
						dirty=true;
					}
				});

				streetNameCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cameraApp.setLocationOptionEnabled(9,streetNameCheckBox.isChecked());
						if (streetNameCheckBox.isChecked()){
							new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
									StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
						}
						dirty=true;
					}
				});
				streetNumberCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cameraApp.setLocationOptionEnabled(10,streetNumberCheckBox.isChecked());
				if (streetNumberCheckBox.isChecked()){
					new MessageDialog(CameraAppDetailActivity.this).show(StringResources.get(R.string.notice),
							StringResources.get(R.string.city_name_warning),StringResources.get(android.R.string.ok));
				}
				dirty=true;
			}
		});

		// The options panel follows the stored include-location flag; the switch listener and the
		// permission result toggle it afterwards.
		LinearLayout locationLayout = (LinearLayout) findViewById(R.id.linearLayoutLocationOptions);
		locationLayout.setVisibility(cameraApp.isIncludeLocation() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A custom date-format dialog. Test previews the typed pattern against the current time. OK
	 * checks the pattern again and, when it is valid, stores it as a new custom format, selects it
	 * for this stamp and rebuilds the spinners.
	 */
	private void showDateFormatDialog() {
		AlertDialog.Builder builder;
		final AlertDialog alertDialog;

		View checkBoxView = View.inflate(this, R.layout.add_dateformat_dlg, null);
		Button testButton = (Button) checkBoxView
				.findViewById(R.id.buttonTest);
		Button okButton = (Button) checkBoxView
				.findViewById(R.id.buttonOK);
		Button cancelButton = (Button) checkBoxView
				.findViewById(R.id.buttonCancel);
		final TextView dateTimeText = (TextView) checkBoxView.findViewById(R.id.textViewDateTime);
		final EditText formatInput = (EditText) checkBoxView.findViewById(R.id.editTextDateFormat);
		final TextView instructionText = (TextView) checkBoxView.findViewById(R.id.textViewDateFormatInstruction);


		instructionText.setText(Html.fromHtml(StringResources.get(R.string.date_format_instruction)));
		instructionText.setMovementMethod(LinkMovementMethod.getInstance());
		instructionText.setClickable(true);


		// SimpleDateFormat throws on an invalid pattern; that is caught here and reported with a
		// toast instead of a preview.
		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Date now = new java.util.Date();
					SimpleDateFormat sdf = new SimpleDateFormat(formatInput.getText().toString(), Locale.getDefault());
					String format = sdf.format(now);
					dateTimeText.setText(format);
				} catch (Exception ex) {
					Toast.makeText(CameraAppDetailActivity.this, StringResources.get(R.string.wrong_date_format), Toast.LENGTH_LONG).show();
				}
			}
		});
		builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResources.get(R.string.add_date_format));
		builder.setCancelable(true);
		if (checkBoxView != null)
			builder.setView(checkBoxView);
		// The buttons belong to the inflated view, so they can be wired after show(); the tint is
		// applied once the dialog exists.
		alertDialog = builder.create();
		alertDialog.show();
		DialogUtils.tintDialog(alertDialog, getResources().getColor(R.color.emerald_color));

		// Validation is repeated rather than relying on an earlier Test press, so an unchecked
		// pattern can't be saved.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				boolean invalidDateFormat = false;
				String format = "";
				try {
					Date now = new java.util.Date();
					SimpleDateFormat sdf = new SimpleDateFormat(formatInput.getText().toString(), Locale.getDefault());
					format = sdf.format(now);
					dateTimeText.setText(format);
				} catch (Exception ex) {
					Toast.makeText(CameraAppDetailActivity.this, StringResources.get(R.string.wrong_date_format), Toast.LENGTH_LONG).show();
					invalidDateFormat = true;
				}
				if (!invalidDateFormat) {
					TimestampDatabaseHelper database = new TimestampDatabaseHelper(CameraAppDetailActivity.this);
					// The database supplies the id for the new format. Date-format values of 1000
					// or more are treated as custom ids when the spinner selection is restored.
					int dateFormatIndex = database.getNextDateFormatId();
					NamedIndex index = new NamedIndex();
					index.setLabel(formatInput.getText().toString());
					index.setIndex(dateFormatIndex);
					database.insertDateFormat(index);
					CameraAppDetailActivity.this.cameraApp.setDateFormat(dateFormatIndex);
					dirty = true;
					alertDialog.dismiss();
					// The spinners are rebuilt so the new format appears and is selected from
					// cameraApp's new date format.
					loadDateFormats();
				}
			}
		});

		// Cancel only closes the dialog; nothing has been stored at that point.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});


	}

	/**
	 * Adapter for the date-format spinner. A ListItem's selected flag is used to mark custom
	 * formats, the only rows that get a working delete button. getItem returns the position rather
	 * than the ListItem.
	 */
	private class TimeFormatAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		private List<ListItem> formats;

		public TimeFormatAdapter(List<ListItem> formats) {
			this.formats = formats;
		}

		@Override
		public int getCount() {
			return formats.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View layout = inflater.inflate(R.layout.timeformat_item, null);
			((TextView) layout.findViewById(R.id.textViewItem))
					.setText(formats.get(position).getTitle());
			final ImageButton deleteButton = (ImageButton) layout.findViewById(R.id.imageButtonDelete);
			// Built-in formats and the trailing add-format row have the flag off, so their delete
			// button is hidden but still takes up space.
			if (formats.get(position).isSelected()) {
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// After confirmation the custom format is deleted by its stored id, every
						// saved stamp using that id is reset to built-in format 0 and saved, and
						// the list is rebuilt.
						new ConfirmDialog(CameraAppDetailActivity.this).show(null, StringResources.get(R.string.delete_item),
								StringResources.get(R.string.yes), StringResources.get(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										TimestampDatabaseHelper db = new TimestampDatabaseHelper(CameraAppDetailActivity.this);
										db.deleteDateFormat(formats.get(position).getPosition());
										ArrayList<StampConfig> cameraApps = db.getAllStamps();
										for (int i=0; i<cameraApps.size();i++) {
											if (cameraApps.get(i).getDateFormat()==formats.get(position).getPosition()) {
												cameraApps.get(i).setDateFormat(0);
												db.updateStamp(cameraApps.get(i));
											}
										}
										loadDateFormats();
									}
								});

					}
				});
			} else {
				deleteButton.setVisibility(View.INVISIBLE);
			}
			return layout;
		}
	}

	/**
	 * The spinner list has a fixed layout: positions 0 to 13 are built-in formats rendered by
	 * StampRenderer for the current time, then one row per custom format in database order, then a
	 * final "add format" row. With two custom formats these are at 14 and 15, and "add" is at 16.
	 */
	private void loadDateFormats() {
		TimestampDatabaseHelper database = new TimestampDatabaseHelper(
				this);
		ArrayList<NamedIndex> indices = database.getAllDateFormats();

		Date date1 = new Date();
		final List<ListItem> formats = new ArrayList<ListItem>();

		String[] renderedDateTimes = {StampRenderer.formatDate(date1, 0, this),
				StampRenderer.formatDate(date1, 1, this),
				StampRenderer.formatDate(date1, 2, this),
				StampRenderer.formatDate(date1, 3, this),
				StampRenderer.formatDate(date1, 4, this),
				StampRenderer.formatDate(date1, 5, this),
				StampRenderer.formatDate(date1, 6, this),
				StampRenderer.formatDate(date1, 7, this),
				StampRenderer.formatDate(date1, 8, this),
				StampRenderer.formatDate(date1, 9, this),
				StampRenderer.formatDate(date1, 10, this),
				StampRenderer.formatDate(date1, 11, this),
				StampRenderer.formatDate(date1, 12, this),
				StampRenderer.formatDate(date1, 13, this)};

		// Built-in rows carry their position as the format code and have the selected flag off.
		for (int i = 0; i <= 13; i++) {
			ListItem listItem = new ListItem();
			listItem.setTitle(renderedDateTimes[i]);
			listItem.setPosition(i);
			listItem.setSelected(false);
			formats.add(listItem);
		}
		// Custom rows preview their pattern with the current date and carry the database id, so
		// deletion and selection use the id, not the row position.
		for (int i = 0; i < indices.size(); i++) {
			SimpleDateFormat sdf1 = new SimpleDateFormat(indices.get(i).getLabel(), Locale.getDefault());
			ListItem listItem = new ListItem();
			listItem.setTitle(sdf1.format(date1));
			listItem.setPosition(indices.get(i).getIndex());
			listItem.setSelected(true);
			formats.add(listItem);
		}
		// Position -1 marks the add-format row; selecting it opens the dialog instead of storing a
		// format.
		ListItem listItem = new ListItem();
		listItem.setTitle(StringResources.get(R.string.add_format));
		listItem.setPosition(-1);
		listItem.setSelected(false);
		formats.add(listItem);

		TimeFormatAdapter adapter = new TimeFormatAdapter(formats);
		dateFormatSpinner.setAdapter(adapter);
		dateFormatSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// A built-in row stores its position as the format and also as the
						// built-in format. A custom row at position p stores indices.get(p -
						// 14).getIndex(); with two custom formats, position 15 stores the second
						// one's id.
						if (position <= 13) {
							cameraApp.setDateFormat(position);
							cameraApp.setBuiltInDateFormat(cameraApp.getDateFormat());
						} else if (position <= 14 + indices.size() - 1) {
							cameraApp.setDateFormat(indices.get(position - 14).getIndex());
						} else {
							// Selecting the add row first restores the selection to the record's
							// current format, so the spinner doesn't stay on "add", then opens the
							// dialog. Restoring the selection fires this listener again with that
							// position.
							int temp = cameraApp.getDateFormat();
							if (cameraApp.getDateFormat() >= 1000) {
								for (int i = 0; i < indices.size(); i++) {
									if (indices
											.get(i).getIndex() == temp) {
										dateFormatSpinner.setSelection(i + 14);
										break;
									}
								}
							} else {
								dateFormatSpinner.setSelection(temp);
							}

							showDateFormatDialog();

						}
						dirty = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		// Initial selection: values of 1000 or more are looked up by id among the custom rows; an
		// id that isn't found leaves the spinner's default selection. Smaller values are used
		// directly as positions.
		int temp = cameraApp.getDateFormat();
		if (cameraApp.getDateFormat() >= 1000) {
			for (int i = 0; i < indices.size(); i++) {
				if (indices.get(i)
						.getIndex() == temp) {
					dateFormatSpinner.setSelection(i + 14);
					break;
				}
			}
		} else {
			dateFormatSpinner.setSelection(temp);
		}
		AssetManager mg = getAssets();
		try {
			// Font entries are the file names in the "fonts" asset folder, after the default ""
			// entry.
			String[] files = mg.list("fonts");
			fontNames = new String[files.length + 1];
			fontNames[0] = "";
			for (int i = 0; i < files.length; i++) {
				fontNames[i + 1] = files[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both the closed spinner and its drop-down draw each font name in its own typeface,
		// falling back to the default when loading fails. Entry 0 is labelled "Android" in the
		// default face.
		ArrayAdapter<String> fontsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, fontNames) {
			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				if (position == 0) {
					((TextView) v).setTypeface(Typeface.DEFAULT);
					((TextView) v).setText("Android");
				} else {
					((TextView) v).setTypeface(FontUtils.loadTypeface(
							getAssets(),
							fontNames[position], Typeface.DEFAULT));
					((TextView) v).setText(fontDisplayName(fontNames[position]));
				}

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);

				if (position == 0) {
					((TextView) v).setTypeface(Typeface.DEFAULT);
					((TextView) v).setText("Android");
				} else {
					((TextView) v).setTypeface(FontUtils.loadTypeface(
							getAssets(),
							fontNames[position], Typeface.DEFAULT));
					((TextView) v).setText(fontDisplayName(fontNames[position]));
				}
				return v;
			}
		};
		fontsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		fontSpinner.setAdapter(fontsAdapter);
		fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
									   View view, int position, long id) {
				cameraApp.setFont(fontNames[position]);
				dirty = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// The stored font is matched by file name. If it is no longer among the assets, the
		// spinner shows the default and the record is reset to "" and saved at once.
		boolean found = false;
		for (int i = 0; i < fontNames.length; i++) {
			if (fontNames[i].equals(cameraApp.getFont())) {
				fontSpinner.setSelection(i);
				found = true;
				break;
			}
		}
		if (!found) {
			fontSpinner.setSelection(0);
			cameraApp.setFont("");
			database.updateStamp(cameraApp);

		}

		// Spinner index equals the stored text-size mode: 0 large, 1 medium, 2 small, 3 custom.
		String[] textSizes = {StringResources.get(R.string.large),
				StringResources.get(R.string.medium),
				StringResources.get(R.string.small),
				StringResources.get(R.string.custom)};
		ArrayAdapter<String> sizesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, textSizes) {
			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				return v;
			}

		};
		sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		textSizeSpinner.setAdapter(sizesAdapter);
		textSizeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Positions above 2 all map to mode 3, the custom size shown with the seek
						// bar.
						if (position == 0) {
							cameraApp.setTextSizeMode(0);
						} else if (position == 1) {
							cameraApp.setTextSizeMode(1);
						} else if (position == 2) {
							cameraApp.setTextSizeMode(2);
						} else {
							cameraApp.setTextSizeMode(3);
						}
						if (cameraApp.getTextSizeMode() == 3) {

							textSizeText
									.setText(StringResources
											.get(R.string.text_size)
											+ ": "
											+ cameraApp.getTextSize());
							textSizeSeekBar.setVisibility(View.VISIBLE);
						} else {
							textSizeText.setText(StringResources
									.get(R.string.text_size));
							textSizeSeekBar.setVisibility(View.GONE);
						}
						dirty = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		// Selecting the stored mode fires the listener above, which sets the label, the bar's
		// visibility and dirty.
		textSizeSpinner.setSelection(cameraApp.getTextSizeMode());

	}

	/**
	 * Strips everything from the first dot, so "Roboto.Bold.ttf" becomes "Roboto". A name with no
	 * dot, or one starting with a dot such as ".ttf" (p == 0), is returned unchanged.
	 */
	private String fontDisplayName(final String fontFileName) {
		int p = fontFileName.indexOf(".");
		if (p > 0)
			return fontFileName.substring(0, p);
		else
			return fontFileName;
	}

	/**
	 * The argument is not used. The picker starts from the current colour with an alpha slider, so
	 * the stored colour can include transparency.
	 */
	protected void showColorPickerDialog(Bundle savedInstanceState) {

		ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(CameraAppDetailActivity.this,
				cameraApp.getTextColor());
		mColorPickerDialog.setOnColorChangedListener(this);
		mColorPickerDialog.setAlphaSliderVisible(true);
		mColorPickerDialog.show();

	}

	/**
	 * Only the labels change while dragging, showing progress + min; for example quality progress
	 * 35 reads 85. The record is updated when the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		if (seekBar == textSizeSeekBar) {
			textSizeText.setText(StringResources.get(R.string.text_size) + ": "
					+ (progress + minTextSize));
		} else if (seekBar == photoQualitySeekBar) {
			photoQualityText.setText(StringResources.get(R.string.photo_quality)
					+ (progress + minPhotoQuality));
		} else if (seekBar == textMarginSeekBar) {
			textMarginText.setText(StringResources.get(R.string.text_margin)
					+ (progress + minTextMargin));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Commits the dragged value as progress + min. Because this runs only at the end of a touch,
	 * the setProgress calls in onCreate never write to the record.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == textSizeSeekBar) {
			cameraApp.setTextSize(seekBar.getProgress() + minTextSize);
			dirty = true;
		} else if (seekBar == photoQualitySeekBar) {
			cameraApp.setPhotoQuality(seekBar.getProgress() + minPhotoQuality);
			dirty = true;
		} else if (seekBar == textMarginSeekBar) {
			cameraApp.setTextMargin(seekBar.getProgress() + minTextMargin);
			dirty = true;
		}

	}

	/**
	 * Updates the preview dot and the record together.
	 */
	@Override
	public void onColorChanged(int color) {
		textColorDot.setColor(color);
		cameraApp.setTextColor(color);
		dirty = true;
	}

	/**
	 * Saves before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		saveIfDirty();

		super.onBackPressed();
	}

	/**
	 * Also covers leaving the screen without the back key, such as launching a picker or switching
	 * apps.
	 */
	@Override
	protected void onStop() {
		saveIfDirty();

		super.onStop();
	}

	/**
	 * Closes any progress dialog left open by the inherited activity when the user comes back.
	 */
	@Override
	protected void onRestart() {
		dismissProgressDialog();
		super.onRestart();
	}

	/**
	 * The copy folder is named after the album's last path segment, placed under
	 * StoragePaths.cameraDir: an album ".../DCIM/Camera" maps to cameraDir + "/Camera". Different
	 * albums with the same last name map to the same copy folder.
	 */
	public static String getCopyFilePath(String albumPath) {
		File sourceDirectory = new File(albumPath);
		return new File(StoragePaths.cameraDir + "/" + sourceDirectory.getName()).getAbsolutePath();
	}

	/**
	 * The folder-picking flow depends on the Android version. From Lollipop the user first chooses
	 * a storage type: internal storage goes to the in-app chooser, anything else to the system
	 * tree chooser after an instructions dialog. KitKat uses the in-app chooser with its warning
	 * shown. Older versions let it browse external SD cards from the storage root.
	 */
	private void chooseCopyDirectory() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			View checkBoxView = View.inflate(this, R.layout.photo_directory_selection1, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResources.get(R.string.select_directory));
			builder.setCancelable(true);
			builder.setView(checkBoxView);
			final AlertDialog dialog = builder.create();
			dialog.show();
			final RadioGroup rg = (RadioGroup) checkBoxView
					.findViewById(R.id.radioGroupStorage);

			Button btnOK = (Button) checkBoxView.findViewById(R.id.buttonOK);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// An id of -1 means no radio is checked, so the dialog stays open with a
					// prompt.
					if (rg.getCheckedRadioButtonId() == -1) {
						Toast.makeText(CameraAppDetailActivity.this, R.string.please_select, Toast.LENGTH_SHORT).show();
					} else if (rg.getCheckedRadioButtonId() == R.id.radioInternalStorage) {
						dialog.dismiss();
						Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
						intent.putExtra("writableOnly", true);
						intent.putExtra("showWarning", false);
						intent.putExtra("showNoPhotoWarning", false);
						intent.putExtra("showNoPhotoWarningMessage", StringResources.get(R.string.no_photos_question));
						intent.putExtra("notWritableMessage", StringResources.get(R.string.directory_cant_write));
						startActivityForResult(intent, REQUEST_SELECT_FOLDER);
					} else {
						dialog.dismiss();
						View checkBoxView = View.inflate(CameraAppDetailActivity.this, R.layout.photo_directory_selection2, null);
						TextView selectDir3=(TextView) checkBoxView.findViewById(R.id.textViewSelect_directory_step3);
						selectDir3.setText(R.string.select_directory_step3_2);
						TextView selectPhotoDirSteps=(TextView) checkBoxView.findViewById(R.id.textViewSelect_photo_directory_steps);
						selectPhotoDirSteps.setText(R.string.select_photo_directory_steps_2);
						AlertDialog.Builder builder = new AlertDialog.Builder(CameraAppDetailActivity.this);
						builder.setTitle(StringResources.get(R.string.select_directory));
						builder.setCancelable(true);
						builder.setView(checkBoxView);
						final AlertDialog dialog = builder.create();
						dialog.show();
						Button btnOK = (Button) checkBoxView.findViewById(R.id.buttonOK);
						btnOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
								// EXTRA_LOCAL_ONLY limits the system chooser to on-device storage;
								// the result is handled in the document-tree branch of
								// onActivityResult.
								Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
								intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
								startActivityForResult(intent, REQUEST_OPEN_DOCUMENT_TREE);
							}
						});
					}
				}
			});
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
			intent.putExtra("writableOnly", true);
			intent.putExtra("showWarning", true);
			intent.putExtra("showNoPhotoWarning", false);
			intent.putExtra("showNoPhotoWarningMessage", StringResources.get(R.string.no_photos_question));
			intent.putExtra("notWritableMessage", StringResources.get(R.string.directory_cant_write));
			startActivityForResult(intent, REQUEST_SELECT_FOLDER);
		} else {
			Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
			intent.putExtra("allowExternalSdCard", true);
			intent.putExtra("writableOnly", true);
			intent.putExtra("showNoPhotoWarning", false);
			intent.putExtra("showNoPhotoWarningMessage", StringResources.get(R.string.no_photos_question));
			intent.putExtra("notWritableMessage", StringResources.get(R.string.directory_cant_write));
			intent.putExtra(SelectFolderActivity.EXTRA_ROOT_PATH, getExternalRootPath());
			startActivityForResult(intent, REQUEST_SELECT_FOLDER);
		}
	}

	/**
	 * Returns the parent of the primary external storage folder, such as "/storage/emulated" for
	 * "/storage/emulated/0", or "/" when there is no parent.
	 */
	public static String getExternalRootPath() {
		return Environment.getExternalStorageDirectory().getParentFile() != null ? Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath() : "/";

	}

	/**
	 * Walks the view tree recursively. Each leaf view gets the requested enabled state, and nested
	 * groups are handled by the same method.
	 */
	private static void setGroupEnabled(ViewGroup vg, boolean enabled) {
		vg.setEnabled(false);
		int l = vg.getChildCount();
		for (int i = 0; i < l; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				setGroupEnabled((ViewGroup) v, enabled);
			} else
				v.setEnabled(enabled);
		}
	}

	/**
	 * Opens the store app's listing, falling back to the web listing when no app handles market:
	 * links.
	 */
	public void upgrade(View view) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + "com.example.cameratimestamp.pro")));
		} catch (ActivityNotFoundException ex) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.cameratimestamp.pro")));
		}
	}

	/**
	 * Preference key under which the encrypted coin balance is stored.
	 */
	private static String rewardStoreKey="ghdt57bTgdhs4a";
	/**
	 * Coins added each time onRewarded fires.
	 */
	private static int rewardCoinsPerVideo=20;
	private RewardedVideoAd rewardedAd;
	/**
	 * Set after a reward when coins were already held; earnRewards then does nothing for the rest
	 * of this activity's life.
	 */
	private boolean rewardShown=false;
	/**
	 * The stored value decrypts to the ANDROID_ID followed by the decimal count, so the id's
	 * length is cut off the front before parsing. A missing preference, an empty decryption or
	 * unparsable text all give 0.
	 */
	public static int getRewardCoins(Context context) {
		String key=rewardStoreKey;
		int rewardedCoins=0;
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String encryptedCoinsString=Preferences.get(context,key,"");
		if (!encryptedCoinsString.equals("")) {
			String coinsString= CryptoUtils.decrypt(encryptedCoinsString,androidId);
			if (coinsString.equals("")) coinsString="";
			else coinsString=coinsString.substring(androidId.length());
			try {
				rewardedCoins = Integer.parseInt(coinsString);
			} catch (Exception ex) {
				rewardedCoins=0;
			}
		}
		return rewardedCoins;
	}

	/**
	 * Spending is a negative add, so the balance is clamped at zero rather than going negative.
	 */
	public static int spendRewardCoins(Context context,int coins) {
		return addRewardCoins(context,-coins);
	}

	/**
	 * Reads the balance, adds, clamps at zero and stores the new total encrypted with the
	 * ANDROID_ID. For example, 10 coins minus 30 gives max(-20, 0) = 0, and 0 plus 20 gives 20.
	 * Returns the new total.
	 */
	public static int addRewardCoins(Context context, int coins) {
		String key=rewardStoreKey;
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		int currentCoins=getRewardCoins(context);
		int nextCoins=Math.max(coins+currentCoins,0);

		String encryptedCoins=CryptoUtils.encrypt(androidId+nextCoins,androidId);

		Preferences.put(context,key,encryptedCoins);
		return nextCoins;
	}

	/**
	 * The prompt replaces every '4' in the message text with the current balance. The video is
	 * shown only if loaded; when rewardedAd was never created the NullPointerException is caught
	 * and printed.
	 */
	public void earnRewards(View view) {
		if (rewardShown) return;
		final ConfirmDialog confirmDialog=new ConfirmDialog(this);
		int coins=getRewardCoins(this);
		String quest=StringResources.get(R.string.rewards_message).replace("4",""+coins);
		confirmDialog.show(StringResources.get(R.string.earn_rewards),
				quest,StringResources.get(R.string.watch_video),
				StringResources.get(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							if (rewardedAd.isLoaded()) {
								rewardedAd.show();
							}
						} catch (NullPointerException ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * A substring test on absolute paths: with external storage at "/storage/emulated/0",
	 * "/storage/emulated/0/Pictures" is inside (false) and "/storage/sdcard1/DCIM" is outside
	 * (true).
	 */
	private boolean isOutsideExternalStorage(File file) {
		File externalStorage = Environment.getExternalStorageDirectory();
		if (file.getAbsolutePath().contains(externalStorage.getAbsolutePath()))
			return false;
		else
			return true;
	}

	/**
	 * The rewards button stays hidden until onRewardedVideoAdLoaded makes it visible again.
	 */
	private void loadRewardedAd() {
		((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
		// Registering this activity routes onRewarded and the other video callbacks below to it.
		rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedAd.setRewardedVideoAdListener( this);
		rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
	}

	/**
	 * Reveals the rewards button hidden in loadRewardedAd, now that a video can be shown.
	 */
	@Override
	public void onRewardedVideoAdLoaded() {
		((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the per-video coins. The first coins since an empty balance need a restart to unlock
	 * premium features: after OK, a launch intent is scheduled 2000 ms ahead through AlarmManager
	 * and this activity finishes. Otherwise the new total is shown, and the button is hidden for
	 * the rest of this screen.
	 */
	@Override
	public void onRewarded(RewardItem rewardAd) {
		int previousCoins = CameraAppDetailActivity.getRewardCoins(this);
		int coins = CameraAppDetailActivity.addRewardCoins(this, rewardCoinsPerVideo);
		if (previousCoins <= 0) {
			new MessageDialog(this)
					.show(null, StringResources.get(R.string.gold_coins_earned).replace("4", "" + coins) + " " +
									StringResources.get(R.string.restart_message),
							StringResources.get(android.R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									CameraAppDetailActivity context = CameraAppDetailActivity.this;
									Intent intent = context.getBaseContext().getPackageManager().
											getLaunchIntentForPackage(context.getBaseContext().getPackageName());
									final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
									AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
									mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
									CameraAppDetailActivity.this.finish();
								}
							});
		} else {
			new MessageDialog(this).show(null,
					StringResources.get(R.string.gold_coins_earned).replace("4", "" + coins), StringResources.get(android.R.string.ok));
			((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
			rewardShown = true;
		}
	}

	/**
	 * The remaining ad callbacks need no handling; the button simply stays hidden if loading
	 * fails.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {

	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {

	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	/**
	 * Both fine and coarse location permission must be granted for the switch to apply directly.
	 */
	private boolean hasLocationPermission() {
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}
	/**
	 * Asks only for the location permissions still missing; code 701 is matched in
	 * onRequestPermissionsResult.
	 */
	private void requestLocationPermission() {

		List<String> permissionsNeeded=new ArrayList<String>();
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		}
		final int REQUEST_CHECK_PERMISSION = 701;
		android.support.v4.app.ActivityCompat.requestPermissions(this,
				permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
				REQUEST_CHECK_PERMISSION);
	}

	/**
	 * Finishes the include-location change the switch started. An empty result array or any denial
	 * turns the switch back off and leaves the record alone. Full grant sets the flag, shows the
	 * options panel and labels the checkboxes from a fresh address lookup, as onCreate does.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 701: {
				if (grantResults.length > 0) {
					boolean pass=true;
					for (int i=0;i<grantResults.length;i++) {
						if (grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
							// The switch is looked up again before being reset to off.
							includeLocationSwitch = (OnOffSwitch) findViewById(R.id.switchIncludeLocation);
							includeLocationSwitch.setOn(false);
							pass=false;
							break;
						}
					}
					// Unlike the switch listener, this path does not set dirty itself.
					if (pass) {
						cameraApp.setIncludeLocation(true);
						LinearLayout locationLayout = (LinearLayout) findViewById(R.id.linearLayoutLocationOptions);
						locationLayout
								.setVisibility(View.VISIBLE);
						Address address = null;
						try {
							LocationManager locationManager =
									(LocationManager) CameraAppDetailActivity.this.getSystemService(Context.LOCATION_SERVICE);
							if (locationManager != null) {

								Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (location != null) {
									List<Address> addresses = new Geocoder().getFromLocation(CameraAppDetailActivity.this,
											location.getLatitude(), location.getLongitude(), 1);
									if (addresses != null && addresses.size() > 0) {
										address = addresses.get(0);
									}
								}
							}
						} catch (Exception ex) {
						}
						if (address != null) {
							CheckBox cityNameCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationCityName);
							CheckBox cityNameCBCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationCountryName);
							CheckBox areaNameCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationAreaName);
							CheckBox subAreaNameCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationSubAreaName);
							CheckBox subCityNameCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationSubCityName);
							CheckBox streetNameCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationStreeName);
							CheckBox streetNumberCheckBox = (CheckBox) findViewById(R.id.checkBoxLocationStreeNumber);
							if (address.getLocality() != null)
								cityNameCheckBox.setText(cityNameCheckBox.getText() + " (" + address.getLocality() + ")");
							else
								cityNameCheckBox.setText(cityNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
							if (address.getSubLocality() != null)
								subCityNameCheckBox.setText(subCityNameCheckBox.getText() + " (" + address.getSubLocality() + ")");
							else
								subCityNameCheckBox.setText(subCityNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
							if (address.getAdminArea()!=null)
								areaNameCheckBox.setText(areaNameCheckBox.getText() + " (" + address.getAdminArea() + ")");
							else
								areaNameCheckBox.setText(areaNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
							if (address.getSubAdminArea()!=null)
								subAreaNameCheckBox.setText(subAreaNameCheckBox.getText() + " (" + address.getSubAdminArea() + ")");
							else
								subAreaNameCheckBox.setText(subAreaNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
							if (address.getCountryName()!=null)
								cityNameCBCheckBox.setText(cityNameCBCheckBox.getText() + " (" + address.getCountryName() + ")");
							else
								cityNameCBCheckBox.setText(cityNameCBCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
							if (address.getThoroughfare()!=null)
								streetNameCheckBox.setText(streetNameCheckBox.getText() + " (" + address.getThoroughfare() + ")");
							else
								streetNameCheckBox.setText(streetNameCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
							if (address.getSubThoroughfare()!=null)
								streetNumberCheckBox.setText(streetNumberCheckBox.getText() + " (" + address.getSubThoroughfare() + ")");
							else
								streetNumberCheckBox.setText(streetNumberCheckBox.getText() + " (" + StringResources.get(R.string.location_name_unavailable) + ")");
						}
					}
				} else {
					includeLocationSwitch = (OnOffSwitch) findViewById(R.id.switchIncludeLocation);
					includeLocationSwitch.setOn(false);
				}
				break;
			}

		}
	}
}
