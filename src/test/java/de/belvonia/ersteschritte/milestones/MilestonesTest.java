/*
 * These Robolectric tests cover the milestone diary, which is tab 1 of TabNavigation, together
 * with PhotoActivity and the mail built from a milestone. They work through the MilestoneStore and
 * BabyStore singletons, which startDiary resets with reloadDataStores. The tests drive the screens
 * as a user would: listOf lays out the list so its rows exist, rows are clicked or long-pressed,
 * and the main looper is idled so posted work runs. Results are then read back from the stores
 * after another reload. installCamera supplies a camera activity and the MediaScanner provider,
 * writePng makes image files with the JVM's ImageIO, and sendMail gathers the steps the mail tests
 * share.
 */
package de.belvonia.ersteschritte.milestones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.MilestoneStore;
import de.belvonia.ersteschritte.helper.ImageGetter;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

@RunWith(RobolectricTestRunner.class)
public class MilestonesTest {

	@Test
	@Config(qualifiers = "+w820dp-h1180dp")
	public void diaryAddSaveStarReloadDelete() {
		TabNavigation activity = startDiary(true);
		ListView list = listOf(activity);
		// With one baby and no milestones, the list holds only the row at position 0, and clicking
		// it opens an empty editor.
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();

		// The editor's fields are looked up under the root view that holds the save button.
		View detail = activity.findViewById(R.id.sendMailBtn).getRootView();
		((EditText) detail.findViewById(R.id.etSubject)).setText("Erstes Lachen");
		((EditText) detail.findViewById(R.id.etSize)).setText("52");
		((EditText) detail.findViewById(R.id.etWeight)).setText("3800");
		Button save = (Button) detail.findViewById(R.id.sendMailBtn);
		// For a new milestone the button with id sendMailBtn is labelled and acts as save. In
		// sendMail the same id builds a mail for a stored milestone.
		assertEquals("Speichern", save.getText().toString());
		save.performClick();
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();

		list = listOf(activity);
		// The saved milestone now sits at position 1, behind the row at 0. Its subject line ends
		// with the subject, the size in cm and the weight in g, joined by commas.
		View row = list.getChildAt(1);
		assertTrue(((TextView) row.findViewById(R.id.subject)).getText().toString()
				.endsWith("Erstes Lachen, 52 cm, 3800 g"));
		// The star click must reach the store, because after reloadDataStores the first milestone
		// still has its subject and is a favourite.
		row.findViewById(R.id.bt_star).performClick();

		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		assertEquals("Erstes Lachen", MilestoneStore.getInstance().get(0).getSubject());
		assertTrue(MilestoneStore.getInstance().get(0).getIsFavorite());

		list = listOf(activity);
		// The long press starts the mode whose Delete item actionItem finds by its content
		// description.
		list.getChildAt(1).performLongClick();
		ShadowLooper.idleMainLooper();
		actionItem(activity, "Delete").performClick();
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		assertEquals(0, MilestoneStore.getInstance().size());
	}

	@Test
	public void diaryWithoutBabyOpensBabyScreen() {
		TabNavigation activity = startDiary(false);
		assertEquals(YourBabyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoWithFrameIsSavedWithMilestone() throws IOException {
		installCamera();

		TabNavigation activity = startDiary(true);
		ListView list = listOf(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.btnAddPhoto).performClick();
		// The add-photo button starts an activity for a result. Its intent is used to build a real
		// PhotoActivity, and later to hand that activity's result back to the diary.
		ShadowActivity.IntentForResult photoRequest = shadowOf(activity).getNextStartedActivityForResult();

		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoRequest.intent).setup().get();
		ListView picker = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The picker dialog's list gets a size and a layout so that its rows exist as children.
		// Row 0 carries the label that installCamera gave the camera.
		picker.measure(0, 0);
		picker.layout(0, 0, 480, 800);
		assertEquals("Kamera", ((TextView) picker.getChildAt(0)).getText().toString());
		picker.performItemClick(picker.getChildAt(0), 0, 0);
		Intent cameraIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
		// the camera's part: it writes its photo into the file it was given
		File shot = new File(((Uri) cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePng(shot);
		// Reports success for the capture request, with the photo now present in the file the
		// camera was handed.
		shadowOf(photo).receiveResult(cameraIntent, Activity.RESULT_OK, null);

		photo.findViewById(R.id.btn_setborder).performClick();
		// Setting a border shows the first frame, and the right arrow moves on to the next one, so
		// the frame shown is rahmen_2.
		photo.findViewById(R.id.arrowright).performClick();
		ImageView frame = (ImageView) photo.findViewById(R.id.milestonephotoborder);
		assertEquals(R.drawable.rahmen_2, shadowOf(frame.getDrawable()).getCreatedFromResId());
		// Accepting the frame finishes the activity and returns, under currentPhotoPath, a new
		// non-empty file in the same folder as the shot.
		photo.findViewById(R.id.btn_acceptborder).performClick();
		assertTrue(photo.isFinishing());
		String framed = shadowOf(photo).getResultIntent().getStringExtra("currentPhotoPath");
		assertNotEquals(shot.getAbsolutePath(), framed);
		assertEquals(shot.getParentFile(), new File(framed).getParentFile());
		assertTrue(new File(framed).length() > 0);

		// Hands the photo screen's result back to the diary. Pressing save then stores the framed
		// path with the milestone.
		shadowOf(activity).receiveResult(photoRequest.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		activity.findViewById(R.id.sendMailBtn).performClick();
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		assertEquals(framed, MilestoneStore.getInstance().get(0).getPhotoPath());
	}

	@Test
	public void mailChooserCarriesSubjectTextAndPhoto() throws IOException {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lachen.png");
		writePng(photo);
		// sendMail stores the milestone with this photo and returns the ACTION_SEND intent taken
		// from the chooser.
		Intent send = sendMail(photo.getPath());

		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Erstes Lachen", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("Neues von Lena"));
		assertTrue(text.contains("Am " + MilestoneStore.getInstance().get(0).getDateStr()));
		// The escapes spell the German word for size, including its umlaut and sharp s.
		assertTrue(text.contains("Gr\u00f6\u00dfe: 52 cm"));
		assertTrue(text.contains("Gewicht: 3800 g"));
		assertTrue(text.contains("Sie hat zum ersten Mal gelacht"));
		// The photo is attached as a file uri under EXTRA_STREAM.
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void uncheckedMailPartsStayOutOfTheMail() throws IOException {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lachen.png");
		writePng(photo);
		// Unchecks weight, text and photo. Only the size is left among the optional parts.
		Intent send = sendMail(photo.getPath(), R.id.cbWeight, R.id.cbText, R.id.cbPhoto);

		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("Gr\u00f6\u00dfe: 52 cm"));
		assertFalse(text.contains("3800"));
		assertFalse(text.contains("gelacht"));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Kept reachable, so its finalizer never writes its list during a later test. */
	private static MilestoneStore storeMadeWithBabies;

	@Test
	public void milestonesAreSavedOnTheFirstBabySwitch() {
		startDiary(true);
		// The existing comment says a baby's id is the clock's time. Advancing the clock by one
		// second therefore gives the second baby an id different from the first baby's.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);	// a baby's id is the clock's time
		Baby max = new Baby("Max", new Date(), false);
		BabyStore.getInstance().add(max);
		int lena = BabyStore.getInstance().getCurrent().get_id();
		// a store made while babies exist, as at the app's start, in place of the app's one
		BabyStore.getInstance().unregisterObserver(MilestoneStore.getInstance());
		MilestoneStore store = storeMadeWithBabies = new MilestoneStore();
		// The milestone belongs to the current baby, which is still the first one.
		store.add(new Milestone(52, 3800, "Erstes Lachen", "", ""));
		// Switching the current baby notifies the observing store, and that store has to save the
		// first baby's milestones before it takes up the second's.
		BabyStore.getInstance().setCurrent(max);
		BabyStore.getInstance().unregisterObserver(store);
		// Puts the app's own store back as an observer, so later code sees the usual wiring.
		BabyStore.getInstance().registerObserver(MilestoneStore.getInstance());
		// Loading the first baby again finds the milestone, so the switch has saved it.
		store.load(lena);
		assertEquals(1, store.size());
	}

	@Test
	public void removingTheOnlyBabyEmptiesTheDiary() {
		startDiary(true);
		MilestoneStore.getInstance().add(new Milestone(52, 3800, "Erstes Lachen", "", ""));
		// The app's store observes BabyStore, so removing the current and only baby clears its
		// milestones.
		BabyStore.getInstance().removeCurrent();
		assertEquals(0, MilestoneStore.getInstance().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mailImageIsTheRequestedFile() throws IOException {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lachen.png");
		writePng(photo);
		// writePng makes images 160 pixels wide, so a width of 160 shows that the requested file
		// itself was decoded.
		assertEquals(160, new ImageGetter(null).getDrawable(photo.getPath()).getBounds().width());
	}

	@Test
	public void longPressAfterScrollingMarksThePressedRow() {
		TabNavigation activity = startDiary(true);
		// Twenty entries make the list longer than its 800-pixel height. After setSelection(10),
		// child 1 no longer shows position 1.
		for (int i = 0; i < 20; i++) {
			MilestoneStore.getInstance().add(new Milestone(0, 0, "Eintrag " + i, "", ""));
		}
		listOf(activity).setSelection(10);
		View row = listOf(activity).getChildAt(1);
		row.performLongClick();
		// The subject of the long-pressed row must turn black, which shows that the pressed row is
		// the one marked, not whichever row sits at that adapter position.
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.subject)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "+w820dp-h1180dp")
	public void longPressOnAddRowSelectsNothingToDelete() {
		TabNavigation activity = startDiary(true);
		MilestoneStore.getInstance().add(new Milestone(0, 0, "Erstes Lachen", "", ""));
		ListView list = listOf(activity);
		// Long-presses the row at 0 first and then the milestone row. Delete then removes only the
		// milestone, because the row at 0 adds nothing to the selection.
		list.getChildAt(0).performLongClick();
		list.getChildAt(1).performLongClick();
		ShadowLooper.idleMainLooper();
		actionItem(activity, "Delete").performClick();
		assertEquals(0, MilestoneStore.getInstance().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newPhotoStaysShownAfterRotation() throws IOException {
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alt.png");
		// writePng leaves every pixel zero, so the stored photo is black. The picked photo is
		// filled with white, which lets the centre pixel tell the two apart.
		writePng(stored);
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "neu.png");
		java.awt.image.BufferedImage white = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = white.getGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 160, 120);
		javax.imageio.ImageIO.write(white, "png", picked);
		TabNavigation activity = startDiary(true);
		MilestoneStore.getInstance().add(new Milestone(0, 0, "Erstes Lachen", "", stored.getPath()));
		// Builds a second diary from the same intent so that a controller is at hand to recreate
		// it. The first activity only served startDiary.
		ActivityController<TabNavigation> diary = Robolectric.buildActivity(TabNavigation.class, activity.getIntent()).setup();
		ListView list = listOf(diary.get());
		list.performItemClick(list.getChildAt(1), 1, 0);
		ShadowLooper.idleMainLooper();
		diary.get().findViewById(R.id.btnDelPhoto).performClick();
		diary.get().findViewById(R.id.btnAddPhoto).performClick();
		Intent request = shadowOf(diary.get()).getNextStartedActivityForResult().intent;
		// Hands back a photo path directly, without running PhotoActivity.
		shadowOf(diary.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("currentPhotoPath", picked.getPath()));

		// Recreating the activity stands for a rotation. The new activity must still show the
		// white photo, not the stored black one.
		diary.recreate();
		ShadowLooper.idleMainLooper();
		ImageView photo = (ImageView) diary.get().findViewById(R.id.imgBabyPhoto);
		android.graphics.Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void cancelledCameraReturnsNoPhoto() {
		installCamera();

		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		ListView picker = ShadowAlertDialog.getLatestAlertDialog().getListView();
		picker.measure(0, 0);
		picker.layout(0, 0, 480, 800);
		picker.performItemClick(picker.getChildAt(0), 0, 0);
		Intent cameraIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
		// Cancels the capture. Saving afterwards must return a result with no photo path.
		shadowOf(photo).receiveResult(cameraIntent, Activity.RESULT_CANCELED, null);
		photo.findViewById(R.id.btn_save_milestonephoto).performClick();
		assertNull(shadowOf(photo).getResultIntent().getStringExtra("currentPhotoPath"));
	}

	@Test
	public void dollarSignInTextReachesTheMail() {
		startDiary(true);
		// startDiary runs first so the stores and a current baby exist. A dollar sign in the text
		// must reach the mail HTML unchanged.
		String html = new Milestone(0, 0, "Erster Zahn", "Die Zahnfee brachte 2 $", "").getMailContent(null);
		assertTrue(html.contains("Die Zahnfee brachte 2 $"));
	}

	@Test
	public void galleryPickFromAnotherProviderClosesThePhotoScreen() {
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		// Calls onActivityResult directly with a content uri whose authority is not the media
		// store's.
		photo.onActivityResult(PhotoActivity.IMAGE_GALERY, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/12")));
		assertTrue(photo.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoThatCannotBeDecodedLeavesFramesOff() throws IOException {
		File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "leer.jpg");
		// A zero-byte file cannot be decoded as an image, so the border button must stay disabled.
		empty.createNewFile();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtra("currentPhotoPath", empty.getPath())).setup().get();
		assertFalse(photo.findViewById(R.id.btn_setborder).isEnabled());
	}

	/**
	 * Opens the stored milestone "Erstes Lachen" from the list, presses the mail button, unchecks
	 * the given parts, presses it again and returns the ACTION_SEND intent inside the chooser.
	 */
	private static Intent sendMail(String photoPath, int... unchecked) {
		TabNavigation activity = startDiary(true);
		MilestoneStore.getInstance().add(new Milestone(52, 3800, "Erstes Lachen", "Sie hat zum ersten Mal gelacht", photoPath));
		// Writes the store so that the milestone is saved. It is then the row at position 1 of the
		// list.
		MilestoneStore.getInstance().write();
		ListView list = listOf(activity);
		list.performItemClick(list.getChildAt(1), 1, 0);
		ShadowLooper.idleMainLooper();

		Button mail = (Button) activity.findViewById(R.id.sendMailBtn);
		mail.performClick();
		for (int id : unchecked) {
			((CheckBox) activity.findViewById(id)).performClick();
		}
		mail.performClick();
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static TabNavigation startDiary(boolean withBaby) {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		if (withBaby) {
			BabyStore.getInstance().add(new Baby("Lena", new Date(), true));
			BabyStore.getInstance().write();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabNavigation.class);
		// Tab index 1 selects the diary.
		intent.putExtra("activeTab", 1);
		TabNavigation activity = Robolectric.buildActivity(TabNavigation.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The milestone list, laid out so that its rows exist. */
	private static ListView listOf(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The exact 480x800 measure and layout make the ListView create its rows. Without them
		// getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** The action bar button whose content description is title. */
	private static View actionItem(Activity activity, String title) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one view may carry that content description, otherwise the test fails.
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** The device's part: mounted storage, a camera app and the media scanner. */
	private static void installCamera() {
		// Storage is marked as mounted, then the camera activity is registered with an
		// ACTION_IMAGE_CAPTURE filter. The DEFAULT category is required for an implicit
		// startActivity to resolve it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera).nonLocalizedLabel = "Kamera";
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

		// Registers MediaScanner under the media store's authority, so calls to that authority
		// reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	private static void writePng(File file) throws IOException {
		// A new TYPE_INT_RGB image has every pixel at zero, so the PNG is 160x120 and black.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", file);
	}

	/**
	 * The device's media scanner, which Android asks for a content uri of a camera's file://
	 * output: this one hands back the file itself, so the camera writes into the app's file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returns true so that the provider counts as successfully created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
