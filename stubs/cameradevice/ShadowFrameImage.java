/*
 * Stand-in for the camera device, not part of the app: a Robolectric shadow that fills the planes of an
 * image taken from an ImageReader. Plane 0 holds width x height bytes, each further plane (the chroma
 * of YUV_420_888) a quarter of that, worked out from the frame's number, which ShadowImageReader gives
 * the image as its timestamp. It is registered for every Robolectric run in
 * src/test/resources/robolectric.properties.
 */
package cameradevice;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.Image;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject private Image image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) {
        Class<?> planeClass = ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.media.ImageReader$SurfaceImage$SurfacePlane");
        Object planes = Array.newInstance(planeClass, numPlanes);
        long frame = image.getTimestamp();
        for (int i = 0; i < numPlanes; i++) {
            int width = i == 0 ? getWidth() : getWidth() / 2;
            byte[] bytes = new byte[width * (i == 0 ? getHeight() : getHeight() / 2)];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) (frame + j);
            }
            Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                    from(image.getClass(), image), from(int.class, width), from(int.class, 1),
                    from(ByteBuffer.class, ByteBuffer.wrap(bytes))));
        }
        return planes;
    }
}
