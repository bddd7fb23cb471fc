/*
 * Robolectric tests that drive MainActivity only through its screen and check what it leaves
 * behind: the saved files under files/rawdata, messages under the log tag CAMERA-TEST, button and
 * spinner states and colours, and the camera devices it holds. The helper launch grants
 * permissions and sets the activity up. The helper start picks a scheme, clicks Start, attaches a
 * SurfaceTexture to each preview, then drains the camera loopers and joins the activity's threads,
 * so results are final before any assertion. Within one test the files and the log persist, so
 * code that starts twice deletes the files or clears the log first.
 */
package com.obmera.thundersoftmulticamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheSchemesAndTheButtons() {
        // camera "0" has no RAW_PRIVATE stream, as a plain colour camera may; JPEG (0x21) and YUV every camera has
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Camera "0" is removed before it is added again, so this launch sees one offering only
        // the three sizes below, in place of the four-camera setup the shadow manager builds.
        CameraCharacteristics noRaw = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noRaw).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 768)).addOutputSize(0x21, new Size(1280, 768))
                .addOutputSize(new Size(1280, 768)).build());
        shadowOf(manager).removeCamera("0");
        shadowOf(manager).addCamera("0", noRaw);
        MainActivity activity = launch(Manifest.permission.CAMERA).get();
        Spinner spinner = activity.findViewById(R.id.scheme_choose);
        String[] schemes = new String[spinner.getCount()];
        for (int i = 0; i < schemes.length; i++) {
            schemes[i] = spinner.getItemAtPosition(i).toString();
        }
        assertArrayEquals(activity.getResources().getStringArray(R.array.camera_schemes), schemes);
        assertEquals(5, schemes.length);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(activity.findViewById(R.id.start_btn).isClickable());
        assertFalse(activity.findViewById(R.id.stop_btn).isClickable());
        assertEquals(activity.getColor(R.color.colorEnable), background(activity, R.id.start_btn));
        assertEquals(activity.getColor(R.color.colorDisable), background(activity, R.id.stop_btn));
        assertNotNull(activity.getSupportActionBar());
        // The message shows that launch still queried the YUV_420_888 sizes of the replaced camera
        // and found its only size, even with no RAW_PRIVATE output.
        assertTrue(logged("xyz YUV_420_888 support size : 1280x768"));
    }

    @Test
    public void schemeDecidesTheRawStreams() throws Exception {
        // scheme 0 streams 4056x3040 (the test below), 1 and 2 stream 400x400, 3 and 4 stream nothing
        for (int scheme = 1; scheme <= 4; scheme++) {
            // Cleared so that logged() sees only this scheme's messages.
            ShadowLog.clear();
            ActivityController<MainActivity> controller = launch(Manifest.permission.CAMERA);
            start(controller.get(), scheme, null);
            File[] files = rawFiles(controller.get());
            // Schemes 1 and 2 give ten files, two raw cameras times five frames each; schemes 3
            // and 4 give none.
            assertEquals("scheme " + scheme, scheme <= 2 ? 10 : 0, files.length);
            for (File file : files) {
                // 400 * 400 = 160000 bytes, the size of plane 0 of a 400x400 frame.
                assertEquals(400 * 400, file.length());
                // Deleting the files keeps them out of the next scheme's count.
                assertTrue(file.delete());
            }
            assertTrue(logged("onOpened: stateCallback1") && logged("onOpened: stateCallback2")
                    && logged("onOpened: stateCallback3"));
            // Only schemes that stream raw data create a session, so this message appears exactly
            // for schemes 1 and 2.
            assertEquals(scheme <= 2, logged("createSessiondevice"));
            // Destroying closes this activity's cameras, so the next iteration's activity opens
            // them again.
            controller.destroy();
        }
    }

    @Test
    public void startShowsThePreviewsAndLocksTheScheme() throws Exception {
        MainActivity activity = launch(Manifest.permission.CAMERA).get();
        List<SurfaceTexture> framesShown = Collections.synchronizedList(new ArrayList<>());
        start(activity, 1, framesShown::add);
        for (int container : new int[] {R.id.camera_surface1, R.id.camera_surface2}) {
            ViewGroup group = activity.findViewById(container);
            assertEquals(1, group.getChildCount());
            // The texture must be one that received a frame, which shows that camera output
            // reached each preview.
            assertTrue(framesShown.contains(((TextureView) group.getChildAt(0)).getSurfaceTexture()));
        }
        assertFalse(activity.findViewById(R.id.start_btn).isClickable());
        assertFalse(activity.findViewById(R.id.scheme_choose).isEnabled());
        assertTrue(activity.findViewById(R.id.stop_btn).isClickable());
        assertEquals(activity.getColor(R.color.colorDisable), background(activity, R.id.start_btn));
        assertEquals(activity.getColor(R.color.colorEnable), background(activity, R.id.stop_btn));
    }

    @Test
    public void startSavesTheFirstFiveFramesOfEachRawCamera() throws Exception {
        MainActivity activity = launch(Manifest.permission.CAMERA).get();
        start(activity, 0, null);
        File[] files = rawFiles(activity);
        assertEquals(10, files.length);
        // Sorted names put camera2 before camera3, with counts 1 to 5 in order; for example i = 7
        // expects camera3count3_<digits>.txt.
        for (int i = 0; i < 10; i++) {
            int count = i % 5 + 1;
            assertTrue(files[i].getName(), files[i].getName().matches("camera" + (i < 5 ? 2 : 3) + "count" + count + "_\\d+\\.txt"));
            // 4056 * 3040 = 12330240 bytes, plane 0 at the largest raw size.
            assertEquals(4056 * 3040, files[i].length());
            try (FileInputStream in = new FileInputStream(files[i])) {
                assertEquals(count, in.read()); // frame n of the stand-in starts with the byte n
            }
        }
        assertEquals(activity.getString(R.string.finish_camera3_raw_data), text(activity, R.id.textview));
        assertEquals(activity.getString(R.string.finish_camera4_raw_data), text(activity, R.id.textview2));
    }

    @Test
    public void stopClosesTheCamerasAndStartBeginsAgain() throws Exception {
        MainActivity activity = launch(Manifest.permission.CAMERA).get();
        start(activity, 1, null);
        List<CameraDevice> devices = devices(activity);
        activity.findViewById(R.id.stop_btn).performClick();
        // Idling runs the UI updates that Stop posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertClosed(devices);
        assertEquals(activity.getString(R.string.stop_raw_data), text(activity, R.id.textview));
        assertEquals(activity.getString(R.string.stop_raw_data), text(activity, R.id.textview2));
        assertTrue(activity.findViewById(R.id.start_btn).isClickable());
        assertTrue(activity.findViewById(R.id.scheme_choose).isEnabled());
        assertFalse(activity.findViewById(R.id.stop_btn).isClickable());

        // Removing the first run's files means the second run's names must begin again at count1,
        // which shows that the frame counters reset on Stop.
        for (File file : rawFiles(activity)) {
            assertTrue(file.delete());
        }
        start(activity, 1, null);
        File[] files = rawFiles(activity);
        assertEquals(10, files.length);
        assertTrue(files[0].getName().startsWith("camera2count1_") && files[9].getName().startsWith("camera3count5_"));
    }

    @Test
    public void leavingTheAppClosesTheCameras() throws Exception {
        ActivityController<MainActivity> controller = launch(Manifest.permission.CAMERA);
        start(controller.get(), 1, null);
        List<CameraDevice> devices = devices(controller.get());
        // Walking through the whole lifecycle to destroy must close all four devices without Stop
        // being clicked.
        controller.pause().stop().destroy();
        assertClosed(devices);
    }

    @Test
    public void withoutCameraPermissionNoCameraOpens() throws Exception {
        // No permission is granted, so the activity must refuse at launch with a toast.
        MainActivity activity = launch().get();
        assertEquals("Need CAMERA permission", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("checkCamera"));
        // Start still clicks and attaches previews, so the absence of any onOpened message proves
        // that no camera was opened.
        start(activity, 0, null);
        assertFalse(logged("onOpened"));
    }

    /**
     * Permissions are granted before setup because the activity checks them while it is being
     * created. The final idle runs work that setup posted.
     */
    static ActivityController<MainActivity> launch(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Picks the scheme, clicks Start, shows both previews as a renderer would, and waits for the cameras. */
    static void start(MainActivity activity, int scheme, SurfaceTexture.OnFrameAvailableListener preview)
            throws InterruptedException {
        Spinner spinner = activity.findViewById(R.id.scheme_choose);
        spinner.setSelection(scheme);
        // Idling delivers the spinner's selection to the activity before Start is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.start_btn).performClick();
        for (int container : new int[] {R.id.camera_surface1, R.id.camera_surface2}) {
            // This assumes that Start placed exactly one TextureView in each container and gave it
            // a listener.
            TextureView view = (TextureView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
            SurfaceTexture texture = new SurfaceTexture(0);
            texture.setOnFrameAvailableListener(preview);
            view.setSurfaceTexture(texture);
            // Calling the listener by hand makes the surface available, as no renderer runs under
            // Robolectric. This is the step that lets the activity open its cameras.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        }
        // waits until the camera threads have nothing left to do and the raw-data saves are written
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Idling each live camera looper runs its queue until it is empty, including the chain
            // of frames that the capture session posts one after another.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads whose class is nested in MainActivity are joined after the frames arrive, so
            // the file saves they perform are complete.
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                thread.join();
            }
        }
        // The last idle runs UI updates posted by the cameras and the savers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File[] rawFiles(MainActivity activity) {
        File[] files = new File(activity.getFilesDir(), "rawdata").listFiles();
        // listFiles gives null when the directory does not exist, as when no frame was saved; an
        // empty array stands in. Sorting gives a stable order by name.
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True when any message under CAMERA-TEST begins with the given text.
     */
    static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CAMERA-TEST")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private static List<CameraDevice> devices(MainActivity activity) {
        List<CameraDevice> devices = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            // The activity's private fields device1 to device4 are read by reflection.
            devices.add(ReflectionHelpers.getField(activity, "device" + i));
        }
        return devices;
    }

    private static void assertClosed(List<CameraDevice> devices) {
        for (CameraDevice device : devices) {
            // A closed device throws IllegalStateException on createCaptureSession; an empty
            // output list and no-op callbacks are enough, since only the throw matters. A null
            // device throws a different exception and fails the assertion.
            assertThrows(IllegalStateException.class, () -> device.createCaptureSession(
                    Collections.emptyList(), new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, null));
        }
    }

    private static int background(MainActivity activity, int id) {
        // This cast requires the activity to have set the button's background to a plain colour.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }
}
