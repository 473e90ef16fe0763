/*
 * Two desktop tests that follow camera photos into the app's image screens. The first takes two
 * photos from the lobby and then opens the image gallery pseudo-app, where it expects to find
 * exactly those two items. The second taps the wallpaper gallery's first tile, which starts the
 * camera for a result. The test then drives PhotoCameraActivity itself and hands its result back
 * to MainActivity by hand. Finally it checks that the active kid's stored desktop background names
 * a file that exists.
 */
package com.dorlebex.desktop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The camera's pictures reach the kid's image gallery and the desktop wallpaper. */
@RunWith(DorlebexTestRunner.class)
public class CameraAndImagesTest extends DesktopTestBase {

    @Test
    public void lobbyCameraPhotosShowInTheKidsImageGallery() {
        MainActivity activity = start();
        openDesktop(activity);
        registerKid();
        // Storage is reported as mounted before the photos are taken, so the camera's files are
        // written where the gallery lists them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        takeLobbyPhotos(activity, 2);

        GalleryFragment gallery = openApp(activity, "com.dorlebex.apps.gallery");
        // The count must be exactly 2, the two photos taken above.
        assertTrue("both photos listed", AppTestSupport.waitUntil(() -> gallery.mAdapter.getItemCount() == 2, 10000));
    }

    @Test
    public void cameraPhotoBecomesTheDesktopWallpaper() {
        GalleryFragment wallpapers = openGallery("com.dorlebex.apps.wallpapers");
        MainActivity activity = (MainActivity) wallpapers.getActivity();
        tapTile(grid(wallpapers), 0); // "take a photo"
        // peek waits without taking the intent off the queue, so the get on the next line still
        // returns it.
        assertTrue("camera opened", AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric does not launch the activity that was asked for, so the camera is built from
        // the same intent; setup runs it through create, start and resume.
        ActivityController<PhotoCameraActivity> camera = Robolectric.buildActivity(PhotoCameraActivity.class, shot.intent).setup();
        capture(camera.get()).performClick();
        // The camera's result code and intent are delivered to MainActivity as if the camera had
        // returned on its own.
        shadowOf(activity).receiveResult(shot.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());

        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        // The background is read back from the database row of the active kid, the first entry
        // that loadKids returns for that id.
        String wallpaper = app.getDatabase().getKidsTable().loadKids(app.getActiveSession().getActiveKidID()).get(0).getKidDesktopBackgroundURL();
        assertTrue("the photo was saved as the wallpaper", wallpaper != null && new File(wallpaper).isFile());
    }
}
