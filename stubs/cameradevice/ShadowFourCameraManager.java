/*
 * Stand-in for the camera device, not part of the app: a Robolectric shadow that gives the phone four
 * cameras, "0" to "3", each offering the stream sizes that MainActivity asks for. It is registered for
 * every Robolectric run in src/test/resources/robolectric.properties.
 */
package cameradevice;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.invokeConstructor;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@Implements(CameraManager.class)
public class ShadowFourCameraManager extends ShadowCameraManager {
    // the format code that StreamConfigurationMapBuilder takes for JPEG
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    @RealObject private CameraManager manager;

    @Implementation
    protected void __constructor__(Context context) throws CameraAccessException {
        invokeConstructor(CameraManager.class, manager, from(Context.class, context));
        // the cameras live as long as the test, beside every CameraManager of it
        if (getCameraIdList().length > 0) {
            return;
        }
        for (String id : new String[] {"0", "1", "2", "3"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder()
                            .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 768))
                            .addOutputSize(ImageFormat.RAW_PRIVATE, new Size(4056, 3040))
                            .addOutputSize(ImageFormat.RAW_PRIVATE, new Size(400, 400))
                            .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(4056, 3040))
                            .addOutputSize(new Size(1280, 768))
                            .build());
            addCamera(id, characteristics);
        }
    }
}
