/*
 * Stand-in for the camera device, not part of the app: a Robolectric shadow of a capture session whose
 * repeating request sends FRAMES_PER_REQUEST frames, one every FRAME_INTERVAL_MS on the request's
 * handler, into every target surface of the request, and none after stopRepeating or close. It is
 * registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package cameradevice;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class ShadowStreamingCaptureSession extends ShadowCameraCaptureSessionImpl {
    // more than the five frames that MainActivity saves for each raw camera
    private static final int FRAMES_PER_REQUEST = 8;
    // 30 frames a second
    private static final long FRAME_INTERVAL_MS = 33;

    @RealObject private CameraCaptureSession session;
    // the number of the current repeating request; stopRepeating and close move it on
    private final AtomicInteger repeating = new AtomicInteger();

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws CameraAccessException {
        int number = repeating.incrementAndGet();
        handler.post(() -> sendFrame(number, request, handler, 1));
        return super.setRepeatingRequest(request, callback, handler);
    }

    private void sendFrame(int number, CaptureRequest request, Handler handler, int frame) {
        try {
            Thread.sleep(FRAME_INTERVAL_MS);
        } catch (InterruptedException e) {
            return;
        }
        if (number != repeating.get()) {
            return;
        }
        for (Surface target : request.getTargets()) {
            target.unlockCanvasAndPost(target.lockCanvas(null));
        }
        if (frame < FRAMES_PER_REQUEST) {
            handler.post(() -> sendFrame(number, request, handler, frame + 1));
        }
    }

    @Implementation
    protected void stopRepeating() throws CameraAccessException {
        repeating.incrementAndGet();
        reflector(SessionReflector.class, session).stopRepeating();
    }

    @Implementation
    @Override
    protected void close() {
        repeating.incrementAndGet();
        super.close();
    }

    @ForType(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    interface SessionReflector {
        @Direct
        void stopRepeating() throws CameraAccessException;
    }
}
