/*
 * Robolectric tests of the album picker. The first fills a test MediaStore provider with one dated
 * and one undated photo, waits for the grid to be filled off the main thread, and checks that only
 * the dated folder is listed and returned. The second holds back the loading task, backs out and
 * destroys the screen, then runs the task late; it passes when no exception is thrown.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import com.garretra.cameratimestamp.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsActivityTest {

	@Test
	public void listsOnlyFoldersWithDatedPhotosAndReturnsTheChosenOne() throws Exception {
		File root = RuntimeEnvironment.getApplication().getFilesDir();
		// The rows list is static, so it is cleared first to drop photos an earlier test may have
		// left.
		TestPhotos.MediaStoreImages.rows.clear();
		TestPhotos.MediaStoreImages.add(TestPhotos.jpeg(new File(root, "Camera"), "a.jpg", "2024:05:01 10:00:00"));
		TestPhotos.MediaStoreImages.add(TestPhotos.jpeg(new File(root, "Screenshots"), "b.jpg", null));
		Robolectric.setupContentProvider(TestPhotos.MediaStoreImages.class, MediaStore.AUTHORITY);

		Activity activity = Robolectric.buildActivity(AlbumsActivity.class,
				new Intent().putExtra("photoCopiesDirectory", "")).setup().get();
		// Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper each time
		// so the posted result can set the adapter.
		for (int i = 0; i < 100 && ((GridView) activity.findViewById(R.id.gridViewAlbums)).getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		GridView grid = (GridView) activity.findViewById(R.id.gridViewAlbums);
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		activity.findViewById(R.id.buttonOK).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(new File(root, "Camera").getAbsolutePath(), result.getStringExtra("selectedDirectory"));
		assertEquals(1L, result.getLongExtra("selectedCoverID", 0));
	}

	@Test
	public void theBackKeyWhileTheAlbumsLoadClosesTheScreen() {
		ArrayList<Runnable> loading = new ArrayList<>();
		// Tasks are queued into this list instead of run, so the load can be finished by hand
		// after the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		try {
			ActivityController<AlbumsActivity> controller = Robolectric.buildActivity(AlbumsActivity.class,
					new Intent().putExtra("photoCopiesDirectory", "")).setup();
			controller.get().onBackPressed();
			controller.destroy();
			loading.get(0).run();
			ShadowLooper.idleMainLooper();
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}
}
