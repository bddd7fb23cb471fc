/*
 * Runs up to four cameras at once from one screen. Two cameras stream YUV_420_888 frames into
 * on-screen TextureViews and into ImageReaders. Two more stream RAW_PRIVATE frames into
 * ImageReaders, and each of these writes its first few frames to files. The spinner sets
 * chooseSchemeCount and the camera ids. Start recreates the handler threads, attaches fresh
 * TextureViews and opens the cameras; each StateCallback.onOpened picks a size by scheme and calls
 * its createSessiondeviceN, which builds a reader, a session and a repeating request. Each camera
 * index 1 to 4 has its own device, handler thread, reader and session fields, and Stop releases
 * them in order.
 */
package com.obmera.thundersoftmulticamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

/**
 * Acts as the click listener for both buttons, so onClick tells them apart by view id. All camera
 * state lives in per-index fields, so camera N's callbacks and reader listener run on handler
 * thread N.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CAMERA-TEST";

    // vendor session parameter that overrides the resource cost validation
    public static final CaptureRequest.Key<Byte> mBypass_Resource_Check = new CaptureRequest.Key<>("org.codeaurora.qcamera3.sessionParameters.overrideResourceCostValidation", byte.class);

    /**
     * Stay null until chooseScheme assigns them. They are passed to openCamera, and
     * CameraId3/CameraId4 are also parsed to int to name the saved files.
     */
    private String CameraId1;
    private String CameraId2;
    private String CameraId3;
    private String CameraId4;

    // maximum number of raw frames saved per raw data camera
    private int MAX_SAVE_COUNT_ONE = 5;
    private int MAX_SAVE_COUNT_TWO = 5;

    /**
     * Count how many raw frames each RAW_PRIVATE reader has saved. They are incremented only in
     * listener3/listener4 on handler threads 3 and 4, and reset in startCamera, in the raw
     * sessions' onConfigured and in stopCamera.
     */
    private int currentSaveCountOne = 0;
    private int currentSaveCountTwo = 0;

    // camera manager
    private CameraManager manager;

    // camera
    private CameraDevice device1;
    /**
     * Each is set in its onOpened and cleared to null on disconnect, on error or in stopCamera, so
     * stopCamera never closes a device twice.
     */
    private CameraDevice device2;
    private CameraDevice device3;
    private CameraDevice device4;

    // handler thread
    private Handler mBackgroudHandle1;
    /**
     * Handlers bound to the looper of the matching handlerThread. stopBackground sets them to
     * null, and startBackground creates new ones, so every openCamera, reader listener and session
     * callback must run after startBackground.
     */
    private Handler mBackgroudHandle2;
    private Handler mBackgroudHandle3;
    private Handler mBackgroudHandle4;

    /**
     * Each thread is started in startBackground and quit and joined in stopBackground; a thread is
     * only set to null once its join succeeds.
     */
    private HandlerThread handlerThread1;
    private HandlerThread handlerThread2;
    private HandlerThread handlerThread3;
    private HandlerThread handlerThread4;

    // camera imageReader
    private ImageReader imageReader1;
    /**
     * Each reader is created inside its createSessiondeviceN with room for two images, so its
     * listener must close every image it acquires.
     */
    private ImageReader imageReader2;
    private ImageReader imageReader3;
    private ImageReader imageReader4;


    // capture request to start previewing
    private CaptureRequest request1;
    /**
     * Built in the preview sessions' onConfigured from the matching builder and then used as the
     * repeating request.
     */
    private CaptureRequest request2;


    // session
    private CameraCaptureSession session1;
    /**
     * Each session is stored only from onConfigured, after its repeating request was attempted, so
     * stopCamera sees null for any session whose configuration failed or has not finished yet.
     */
    private CameraCaptureSession session2;
    private CameraCaptureSession session3;
    private CameraCaptureSession session4;

    // textureView
    private TextureView textureView1;
    /**
     * Assigned in onSurfaceTextureAvailable just before openCamera, so createSessiondevice1/2 can
     * read a view whose SurfaceTexture already exists.
     */
    private TextureView textureView2;

    // surface
    private Surface surface1;
    /**
     * Each wraps the SurfaceTexture of textureView1 or textureView2, is a target of both the
     * session and the preview request, and is released in stopCamera.
     */
    private Surface surface2;

    // capture builder
    private CaptureRequest.Builder device1PreviewBuilder;
    /**
     * Kept as fields so the preview session's onConfigured callback, which runs later, can build
     * the repeating request from them.
     */
    private CaptureRequest.Builder device2PreviewBuilder;

    // all button
    private Button startPreview;
    private Button stopPreview;

    /**
     * The spinner is locked while cameras run, because changing the scheme would change CameraId
     * fields that the open devices and listeners still use.
     */
    private Spinner spinner;


    // all layout view
    private LinearLayout container1;
    private LinearLayout container2;

    // textView display saving RawData count
    private TextView textView1;
    private TextView textView2;

    /**
     * Holds -1 until the spinner reports a selection. The four onOpened switches read it to choose
     * each camera's stream size, and onDestroy sets it back to -1.
     */
    private int chooseSchemeCount = -1;

    // all camera scheme
    private final String [] CAMERA_SCHEME = {"RGB*2 YUV + 6 DOF*2 raw data",
                                            "RGB*2 YUV + Eye tracking *2 raw data",
                                            "6 DOF*2 YUV + Eye tracking*2 raw data",
                                            "RGB* 2 YUV + FPGA camera*2 raw data",
                                            "6 DOF*2 YUV + FPGA camera*2 raw data"};

    // all camera size
    // camera1/2 size: for YUV_420_888
    // camera3/4 size: for RAW_PRIVATE
    private final int [] CAMERA_WIDTH =  {1280,3264, 400,4056};
    /**
     * Read by index together with CAMERA_WIDTH. Index 0 (1280x768) is the YUV size for cameras 1
     * and 2. Index 2 (400x400) and index 3 (4056x3040) are the RAW_PRIVATE sizes for cameras 3 and
     * 4.
     */
    private final int [] CAMERA_HEIGHT = {768,2448, 400,3040};

    // listener1 and listener2 for YUV_420_888 raw data
    private ImageReader.OnImageAvailableListener listener1 =new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Runs on handler thread 1. Each call takes one image from imageReader1's two-image
            // pool.
            Image image1 = reader.acquireNextImage();
            // Only plane 0 is copied, which for YUV_420_888 is the luma plane. Its remaining()
            // byte count includes any row-stride padding, not just width times height.
            ByteBuffer byteBuffer = image1.getPlanes()[0].getBuffer();
            byte[] bytes =new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);
            // Closing hands the buffer back to the reader. With maxImages 2, two unclosed images
            // would make the next acquireNextImage throw IllegalStateException.
            image1.close();
        }
    };

    private ImageReader.OnImageAvailableListener listener2 =new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Same steps as listener1, run on handler thread 2 for imageReader2.
            Image image2 = reader.acquireNextImage();
            ByteBuffer byteBuffer = image2.getPlanes()[0].getBuffer();
            byte[] bytes =new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);
            image2.close();
        }
    };

    //for RAW_PRIVATE raw data
    private ImageReader.OnImageAvailableListener listener3 =new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Runs on handler thread 3. Each RAW_PRIVATE frame's plane 0 is copied out, because
            // the buffer becomes invalid once the image is closed below, while the file write
            // happens later on another thread.
            Image image3 = reader.acquireNextImage();
            ByteBuffer byteBuffer = image3.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);

            Log.d(TAG, "xyz listener3  before  currentSaveCountOne = "+ currentSaveCountOne);

            // Saves a frame while one more still fits under the limit. With MAX_SAVE_COUNT_ONE 5:
            // a count of 4 gives 5 <= 5, so the frame is saved as number 5; a count of 5 gives 6
            // <= 5, so later frames are copied and then dropped.
            if (currentSaveCountOne + 1 <= MAX_SAVE_COUNT_ONE) {
                currentSaveCountOne ++;
                Log.d(TAG, "xyz listener3  currentSaveCountOne = "+currentSaveCountOne);
                // The id "2" becomes 2 in the file name "camera2count…". The last argument 1
                // routes progress to textView1. A non-numeric id would make parseInt throw
                // NumberFormatException here on the handler thread.
                saveRawDataIntoFile(Integer.parseInt(CameraId3), currentSaveCountOne, bytes, 1);
            }
            // The image is closed whether or not the frame was saved, so the two-image pool never
            // fills up.
            image3.close();
        }
    };
    //for RAW_PRIVATE raw data
    private ImageReader.OnImageAvailableListener listener4 =new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Mirrors listener3 for imageReader4 on handler thread 4, with its own counter,
            // MAX_SAVE_COUNT_TWO, CameraId4 and textView2.
            Image image4 = reader.acquireNextImage();
            ByteBuffer byteBuffer = image4.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);

            Log.d(TAG, "xyz listener4  before  currentSaveCountTwo = "+ currentSaveCountTwo);

            if (currentSaveCountTwo + 1 <= MAX_SAVE_COUNT_TWO) {
                currentSaveCountTwo ++;
                Log.d(TAG, "xyz listener4  currentSaveCountTwo = "+currentSaveCountTwo);
                saveRawDataIntoFile(Integer.parseInt(CameraId4),currentSaveCountTwo , bytes,2);
            }
            image4.close();
        }
    };

    // stateCallback to open camera1
    private CameraDevice.StateCallback stateCallback1 = new CameraDevice.StateCallback() {
        // Runs on handler 1, as passed to openCamera. It stores the device, then builds the
        // preview session at CAMERA_WIDTH[0] x CAMERA_HEIGHT[0] (1280x768) for schemes 0, 1 and 2.
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(TAG, "onOpened: stateCallback1 ");
            device1 = camera;

            // For any other chooseSchemeCount value, no case matches, so the device stays open
            // with no session until stopCamera closes it.
            switch(chooseSchemeCount)
            {
                // RGB*2 YUV + 6 DOF*2 raw data
                case 0:
                    createSessiondevice1(device1, CAMERA_WIDTH[0], CAMERA_HEIGHT[0]); //only with YUV data
                    break;
                // RGB*2 YUV + Eye tracking*2 raw data
                case 1:
                    createSessiondevice1(device1, CAMERA_WIDTH[0], CAMERA_HEIGHT[0]); //YUV_420_888
                    break;

                // 6 DOF*2 YUV + Eye tracking*2 raw data
                case 2:
                    createSessiondevice1(device1, CAMERA_WIDTH[0], CAMERA_HEIGHT[0]);//YUV_420_888
                    break;
            }
        }

        // Closing and clearing device1 here means stopCamera later skips this device instead of
        // closing it again.
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            device1 = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            device1 = null;
        }
    };

    // stateCallback to open camera2
    private CameraDevice.StateCallback stateCallback2 = new CameraDevice.StateCallback() {
        // Same as stateCallback1 but for camera 2 on handler 2. All three handled schemes use the
        // 1280x768 YUV size.
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(TAG, "onOpened: stateCallback2");
            device2 = camera;

            switch(chooseSchemeCount)
            {
                // RGB*2 YUV + 6 DOF*2 raw data
                case 0:
                    createSessiondevice2(device2, CAMERA_WIDTH[0], CAMERA_HEIGHT[0]); //only with YUV data
                    break;
                // RGB*2 YUV + Eye tracking*2 raw data
                case 1:
                    createSessiondevice2(device2, CAMERA_WIDTH[0], CAMERA_HEIGHT[0]); //YUV_420_888
                    break;

                // 6 DOF*2 YUV + Eye tracking*2 raw data
                case 2:
                    createSessiondevice2(device2, CAMERA_WIDTH[0], CAMERA_HEIGHT[0]);//YUV_420_888
                    break;
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            device2 = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            device2 = null;
        }
    };


    /**
     * Opens the first raw camera. Scheme 0 streams at index 3 (4056x3040). Schemes 1 and 2 use
     * index 2 (400x400), so the raw size depends on chooseSchemeCount at the moment the device
     * opens.
     */
    private CameraDevice.StateCallback stateCallback3 = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(TAG, "onOpened: stateCallback3");
            device3 = camera;

            switch(chooseSchemeCount)
            {
                // RGB*2 YUV + 6 DOF*2 raw data
                case 0:
                    createSessiondevice3(device3, CAMERA_WIDTH[3], CAMERA_HEIGHT[3]); //RAW_PRIVATE
                    break;

                // RGB*2 YUV + Eye tracking*2 raw data
                case 1:
                    createSessiondevice3(device3, CAMERA_WIDTH[2], CAMERA_HEIGHT[2]); // RAW_PRIVATE
                    break;

                // 6 DOF*2 YUV + Eye tracking*2 raw data
                case 2:
                    createSessiondevice3(device3, CAMERA_WIDTH[2], CAMERA_HEIGHT[2]); // RAW_PRIVATE
                    break;
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            device3 = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            device3 = null;
        }
    };

    /**
     * Mirrors stateCallback3 for camera 4 on handler 4, with the same size choice per scheme.
     */
    private CameraDevice.StateCallback stateCallback4 = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            device4 = camera;

            switch(chooseSchemeCount)
            {
                // RGB*2 YUV + 6 DOF*2 raw data
                case 0:
                    createSessiondevice4(device4, CAMERA_WIDTH[3], CAMERA_HEIGHT[3]); //RAW_PRIVATE
                    break;

                // RGB*2 YUV + Eye tracking*2 raw data
                case 1:
                    createSessiondevice4(device4, CAMERA_WIDTH[2], CAMERA_HEIGHT[2]); // RAW_PRIVATE
                    break;

                // 6 DOF*2 YUV + Eye tracking*2 raw data
                case 2:
                    createSessiondevice4(device4, CAMERA_WIDTH[2], CAMERA_HEIGHT[2]); // RAW_PRIVATE
                    break;
            }

        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            device4 = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            device4 = null;
        }
    };

    /****
     * create session and send infiniate previewing request for YUV raw data display
     * @param device camera device to create data for preview
     * @param width  width of image size
     * @param height height of image size
     */
    private void createSessiondevice1(final CameraDevice device, int width, int height) {
        // The TextureView was assigned in onSurfaceTextureAvailable before openCamera was called,
        // so this texture exists by the time onOpened reaches here.
        SurfaceTexture surfaceTexture = textureView1.getSurfaceTexture();

        Log.d(TAG, "createSessiondevice1: textureView1.weight = "+textureView1.getWidth()+" texttureView2.height = "+textureView1.getHeight());

        // The Surface is kept in surface1 so that stopCamera can release it after the session is
        // gone.
        surface1 = new Surface(surfaceTexture);
        Log.d(TAG, "createSessiondevice1: Surface no null");


        try {
            // TEMPLATE_PREVIEW fills the builder with the device's preview defaults. If it fails,
            // the method returns before creating a reader or session, so session1 stays null.
            device1PreviewBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            Log.d(TAG, "createSessiondevice1: Exception "+ e.getMessage());
            return;
        }
        Log.d(TAG, "createSessiondevice1: imageReader1.width = "+width+" imageReader1.height = "+height);

        // The two-image limit is why listener1 must close each image it acquires.
        imageReader1 =ImageReader.newInstance(width, height, ImageFormat.YUV_420_888,2);
        imageReader1.setOnImageAvailableListener(listener1, mBackgroudHandle1);

        // Every target added to the request must also be in the session's output list passed
        // below. Otherwise setRepeatingRequest rejects the request.
        device1PreviewBuilder.addTarget(imageReader1.getSurface());
        device1PreviewBuilder.addTarget(surface1);
        try {
            // Session setup is asynchronous. onConfigured or onConfigureFailed later runs on
            // handler 1, so the repeating request cannot be started from this method directly.
            device.createCaptureSession(Arrays.asList(surface1, imageReader1.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    Log.d(TAG, "onConfigured: ");

                    if (null == device) {
                        return;
                    }

                    // build() takes a snapshot of the builder's current settings and targets;
                    // later builder changes do not affect request1.
                    request1 = device1PreviewBuilder.build();

                    try {
                        // The capture callback is null, so only the reader listener and the
                        // TextureView see the frames; no per-frame results are reported.
                        session.setRepeatingRequest(request1, null, mBackgroudHandle1);
                    } catch (CameraAccessException e) {
                        Log.d(TAG, "onConfigured: Exception "+ e.getMessage());
                    }
                    // session1 is stored even when setRepeatingRequest threw, so stopCamera still
                    // closes this session.
                    session1 = session;
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    // Failure is only logged. session1 stays null, and the device stays open until
                    // a disconnect, an error or stopCamera.
                    Log.d(TAG, "createSessiondevice1: onConfigureFailed: ");
                }
            }, mBackgroudHandle1);
        } catch (CameraAccessException e) {
            Log.d(TAG, "createSessiondevice1: Execption "+ e.getMessage());

        }
    }

    /****
     * create session and send infiniate previewing request for YUV raw data display
     * @param device camera device to create data for preview
     * @param width  width of image size
     * @param height height of image size
     */
    private void createSessiondevice2(final CameraDevice device, int width, int height) {
        // Same flow as createSessiondevice1 for camera 2, using textureView2, imageReader2,
        // device2PreviewBuilder and handler 2.
        SurfaceTexture surfaceTexture = textureView2.getSurfaceTexture();
        Log.d(TAG, "createSessiondevice2: textureView2.weight = "+textureView2.getWidth()+" texttureView2.height = "+textureView2.getHeight());
        surface2 = new Surface(surfaceTexture);
        Log.d(TAG, "createSessiondevice2: Surface no null");

        // CaptureReque.Builder的设置参数会初始化默认值
        try {
            device2PreviewBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            Log.d(TAG, "createSessiondevice2: Exception "+ e.getMessage());
            return;
        }
        Log.d(TAG, "createSessiondevice2: imageReader2.width = "+width+" imageReader2.height = "+height);
        imageReader2 =ImageReader.newInstance(width, height, ImageFormat.YUV_420_888,2);
        imageReader2.setOnImageAvailableListener(listener2, mBackgroudHandle2);
        device2PreviewBuilder.addTarget(surface2);
        device2PreviewBuilder.addTarget(imageReader2.getSurface());
        try {
            device.createCaptureSession(Arrays.asList(surface2, imageReader2.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    if (null == device) {
                        return;
                    }
                    // Built only once the session exists, from the builder that holds both
                    // surface2 and the imageReader2 surface.
                    request2 = device2PreviewBuilder.build();
                    try {
                        session.setRepeatingRequest(request2, null, mBackgroudHandle2);
                    } catch (CameraAccessException e) {
                        Log.d(TAG, "onConfigured: Exception "+ e.getMessage());
                    }
                    // Stored whether or not setRepeatingRequest succeeded, so stopCamera always
                    // closes a configured session.
                    session2 = session;
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.d(TAG, "createSessiondevice2: onConfigureFailed: ");
                }
            }, mBackgroudHandle2);
        } catch (CameraAccessException e) {
            Log.d(TAG, "createSessiondevice2: Exception "+ e.getMessage());

        }
    }

    /****
     * create session and send repeating request to get RAW_PRIVATE data
     * @param device  camera device to create raw data
     * @param width  width of image size
     * @param height height of image size
     */
    private void createSessiondevice3(final CameraDevice device, int width, int height) {
        Log.d(TAG, "createSessiondevice3: ");
        try {
            // The builder is final because the session callback below builds the request from it
            // after configuration finishes.
            final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Sets the vendor key declared as mBypass_Resource_Check to 2 on this camera's request
            // only. createSessiondevice4 does not set it.
            builder.set(mBypass_Resource_Check, (byte) 2);
            Log.d(TAG, "createSessiondevice3: imageReader3.width = "+width+" imageReader3.height = "+height);


            // RAW_PRIVATE output with two buffers. listener3 must close each image, and it copies
            // the bytes first because the image is closed before the save thread runs.
            imageReader3 = ImageReader.newInstance(width, height, ImageFormat.RAW_PRIVATE, 2);

            imageReader3.setOnImageAvailableListener(listener3, mBackgroudHandle3);
            builder.addTarget(imageReader3.getSurface());
            // The reader surface is the only output, so this camera shows no preview.
            device.createCaptureSession(Collections.singletonList(imageReader3.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (null != device) {
                        CaptureRequest request = builder.build();


                        try {
                            // Resetting right before streaming starts lets every new session save
                            // a fresh set of up to MAX_SAVE_COUNT_ONE frames.
                            currentSaveCountOne = 0;
                            // The capture callback only logs each stage for camera 3. Frames reach
                            // listener3 through the reader, not through this callback.
                            session.setRepeatingRequest(request, new CameraCaptureSession.CaptureCallback() {
                                @Override
                                public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                                    Log.d(TAG, "camera 3 onCaptureStarted: ");
                                }
                                @Override
                                public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                                    super.onCaptureProgressed(session, request, partialResult);
                                    Log.d(TAG, "camera 3 onCaptureProgressed: ");
                                }

                                @Override
                                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                                    super.onCaptureCompleted(session, request, result);
                                    Log.d(TAG, "camera 3 onCaptureCompleted: ");
                                }

                                @Override
                                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                                    super.onCaptureFailed(session, request, failure);
                                    Log.d(TAG, "camera 3 onCaptureFailed: ");
                                }
                            }, mBackgroudHandle3);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        session3 = session;
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.d(TAG, "createSessiondevice3: onConfigureFailed: ");
                }
            }, mBackgroudHandle3);
        } catch (CameraAccessException e) {
            Log.d(TAG, "createSessiondevice3: Exception "+ e.getMessage());
        }
    }

    /****
     * create session and send repeating request to get RAW_PRIVATE data
     * @param device  camera device to create raw data
     * @param width  width of image size
     * @param height height of image size
     */
    private void createSessiondevice4(final CameraDevice device, int width, int height) {
        // Same flow as createSessiondevice3 for camera 4, using imageReader4, listener4 and
        // handler 4.
        Log.d(TAG, "createSessiondevice4: ");
        try {
            // Unlike camera 3, this request does not set mBypass_Resource_Check.
            final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Log.d(TAG, "createSessiondevice4: imageReader4.width = "+width+" imageReader4.height = "+height);
            imageReader4 = ImageReader.newInstance(width, height, ImageFormat.RAW_PRIVATE, 2);
            imageReader4.setOnImageAvailableListener(listener4, mBackgroudHandle4);
            builder.addTarget(imageReader4.getSurface());
            device.createCaptureSession(Collections.singletonList(imageReader4.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (null != device) {
                        CaptureRequest request = builder.build();

                        try {
                            // Starts the save count for camera 4 from zero for this session, so
                            // listener4 saves up to MAX_SAVE_COUNT_TWO frames again.
                            currentSaveCountTwo = 0;
                            session.setRepeatingRequest(request, new CameraCaptureSession.CaptureCallback() {
                                @Override
                                public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                                    Log.d(TAG, "camera 4 onCaptureStarted: ");
                                }
                                @Override
                                public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                                    super.onCaptureProgressed(session, request, partialResult);
                                    Log.d(TAG, "camera 4 onCaptureProgressed: ");
                                }

                                @Override
                                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                                    super.onCaptureCompleted(session, request, result);
                                    Log.d(TAG, "camera 4 onCaptureCompleted: ");
                                }

                                @Override
                                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                                    super.onCaptureFailed(session, request, failure);
                                    Log.d(TAG, "camera 4 onCaptureFailed: ");
                                }
                            }, mBackgroudHandle4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stored even if setRepeatingRequest threw, so stopCamera stops and closes
                        // this session.
                        session4 = session;
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.d(TAG, "createSessiondevice4: onConfigureFailed: ");
                }
            }, mBackgroudHandle4);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        checkCamera();
        startBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    /**
     * Quits the handler threads first. The stopBackground call inside stopCamera then finds thread
     * fields that were joined and set to null, and only clears the handlers again.
     */
    @Override
    protected void onDestroy() {
        stopBackground();
        chooseSchemeCount = -1;
        stopCamera();
        super.onDestroy();
    }

    /**
     * Binds the views, registers this activity as click listener and sets the idle state: Start
     * and the spinner enabled, Stop disabled.
     */
    private void initView() {
        startPreview = findViewById(R.id.start_btn);
        stopPreview = findViewById(R.id.stop_btn);
        spinner = findViewById(R.id.scheme_choose);
        container1 = findViewById(R.id.camera_surface1);
        container2 = findViewById(R.id.camera_surface2);
        textView1 = findViewById(R.id.textview);
        textView2 = findViewById(R.id.textview2);

        startPreview.setOnClickListener(this);
        stopPreview.setOnClickListener(this);

        setButtonEnable(startPreview);
        setButtonDisable(stopPreview);
        setSpinnerEnable(spinner);

        // set spinner attributes
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: choose scheme count "+ position+ ":   "+ CAMERA_SCHEME[position]);
                chooseSchemeCount = position;
                chooseScheme(chooseSchemeCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Log.d(TAG, "initView: ");
    }

    /**
     * Only logs each camera's supported output formats and sizes for RAW_PRIVATE, SurfaceTexture,
     * JPEG and YUV_420_888. Nothing is stored. It returns early without permission and does not
     * ask for it.
     */
    private void checkCamera() {
        if (hasNOPermission()) {
            return;
        }
        try {
            String[] cameraIdList = manager.getCameraIdList();
            // Reads ids at index 0 and 1 directly, so it expects the device to report at least two
            // cameras.
            Log.d(TAG, "checkCamera: cameraIdList "+ cameraIdList[0] + "  "+cameraIdList[1]+"  "+cameraIdList.length );



            for (String id : cameraIdList) {
                Log.d(TAG, "camera id : "+id );
                // Checks every reported camera id, not just the four used by the schemes.
                CameraCharacteristics cc = manager.getCameraCharacteristics(id);
                StreamConfigurationMap streamConfigurationMap = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (streamConfigurationMap != null) {
                    int[] outputFormats = streamConfigurationMap.getOutputFormats();
                    for (int format : outputFormats) {
                        Log.d(TAG, "support format : "+format );
                    }
                    // These logged sizes are the ones the CAMERA_WIDTH/CAMERA_HEIGHT pairs must
                    // match for each format. RAW_PRIVATE is optional, so a camera may list no sizes.
                    Size[] outputSizes = streamConfigurationMap.getOutputSizes(ImageFormat.RAW_PRIVATE);
                    for (Size size : outputSizes != null ? outputSizes : new Size[0]) {
                        Log.d(TAG, "xyz RAW_PRIVATE support size : "+size.getWidth() +"x"+size.getHeight());
                    }
                    // SurfaceTexture.class asks for the sizes a TextureView-backed preview stream
                    // can use.
                    outputSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                    for (Size size : outputSizes) {
                        Log.d(TAG, "xyz preview support size : "+size.getWidth() +"x"+size.getHeight());
                    }
                    outputSizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
                    for (Size size : outputSizes) {
                        Log.d(TAG, "xyz JPEG support size : "+size.getWidth() +"x"+size.getHeight());
                    }
                    outputSizes = streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888);
                    for (Size size : outputSizes) {
                        Log.d(TAG, "xyz YUV_420_888 support size : "+size.getWidth() +"x"+size.getHeight());
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when CAMERA is not granted, and shows a short Toast in that case.
     */
    private boolean hasNOPermission () {
        boolean hasCamera = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!hasCamera) {
            Toast.makeText(MainActivity.this, "Need CAMERA permission",Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /****
     * get cameraId according to scheme count to open cameras for preview and write rawdata into text file
     * @param chooseSchemeCount current chooseSchemeCount
     */
    private void chooseScheme(int chooseSchemeCount){

        // Cases 0, 1 and 2 all map the four cameras to ids "0" to "3". Any other index leaves the
        // CameraId fields as they were, which is null before the first match.
        switch(chooseSchemeCount)
        {
            // RGB*2 YUV + 6 DOF*2 raw data
            case 0:
                CameraId1 = "0";
                CameraId2 = "1";
                CameraId3 = "2";
                CameraId4 = "3";
                Log.d(TAG, "xyz chooseScheme0: "+chooseSchemeCount+" set CameraId:  CameraId1 = "+ CameraId1+" CameraId2 = "+CameraId2+" CameraId3 = "+CameraId3 + " CameraId4 = "+CameraId4);
                break;

            // RGB*2 YUV + Eye tracking*2 raw data
            case 1:
                CameraId1 = "0";
                CameraId2 = "1";
                CameraId3 = "2";
                CameraId4 = "3";
                Log.d(TAG, "xyz chooseScheme1: "+chooseSchemeCount+" set CameraId:  CameraId1 = "+ CameraId1+" CameraId2 = "+CameraId2+" CameraId3 = "+CameraId3 + " CameraId4 = "+CameraId4);
                break;

            // 6 DOF*2 YUV + Eye tracking*2 raw data
            case 2:
                CameraId1 = "0";
                CameraId2 = "1";
                CameraId3 = "2";
                CameraId4 = "3";
                Log.d(TAG, "xyz chooseScheme2: "+chooseSchemeCount+" set CameraId:  CameraId1 = "+ CameraId1+" CameraId2 = "+CameraId2+" CameraId3 = "+CameraId3 + " CameraId4 = "+CameraId4);
                break;
        }
        Log.d(TAG, "chooseScheme: "+chooseSchemeCount+" set CameraId:  CameraId1 = "+ CameraId1+" CameraId2 = "+CameraId2+" CameraId3 = "+CameraId3 + " CameraId4 = "+CameraId4);
    }
    /****
     * click event for different operator
     * @param v current view
     */
    @Override
    public void onClick(View v) {
        // Compares against generated R.id values. Both buttons call back here, and other views are
        // ignored.
        switch (v.getId()) {
            case R.id.start_btn:
                startCamera();
                break;
            case R.id.stop_btn:
                stopCamera();
                break;
        }
    }

    /**
     * deal with logic of start appropriate cameras for previewing and write raw data into text file
     */
    public void startCamera(){

        // Counters restart at zero so each run saves a full set of raw frames, on top of the
        // resets in the raw sessions' onConfigured.
        currentSaveCountOne = 0;
        currentSaveCountTwo = 0;
        // The handlers must exist before the cameras are opened, because openCamera and the
        // ImageReader listeners are given these fields. With a null handler, the callbacks would
        // run on the calling thread's looper instead. The threads already running are quit first.
        stopBackground();
        startBackground();
        // Start and the spinner are locked and Stop unlocked. The helpers post to the UI thread,
        // so the change can show up after this method returns.
        setButtonDisable(startPreview);
        setSpinnerDisable(spinner);
        setButtonEnable(stopPreview);
        Log.d(TAG, "startCamera: currentSaveCountOne = "+currentSaveCountOne+" currentSaveCountTwo = "+ currentSaveCountTwo);

        // The preview cameras open only once each new TextureView's surface becomes available,
        // after layout. The raw cameras are requested directly by startRawdataCamera, so cameras 3
        // and 4 are opened first.
        startPreviewCamera(container1, 1);
        startPreviewCamera(container2, 2);
        startRawdataCamera();
    }

    // for preview with YUV data

    /**
     * open camera1 or camera2 for previewing with YUV data
     * @param container layout to display preview data
     * @param i index of the preview camera (1 or 2)
     */
    public void startPreviewCamera(LinearLayout container, int i){
        // Every call builds a new TextureView and replaces whatever the container held, so the
        // previous preview view is dropped.
        Log.d(TAG, "startPreviewCamera: xyz");

        final TextureView textureView =new TextureView(MainActivity.this);

        // A view that is never attached never receives a surface, so with a null container the
        // camera for this index is never opened.
        if (container == null) {
            Log.d(TAG, "startCamera: container = null");
        }else {
            container.removeAllViews();
            container.addView(textureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }


        Log.d(TAG, "startPreviewCamera: 1");

        // The listener runs on the UI thread. openCamera is called from here so that the texture
        // exists before onOpened builds a session on it.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The permission is checked again here because openCamera needs CAMERA granted at
                // the time of the call.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "startPreviewCamera: 1.5");
                    return;
                }

                Log.d(TAG, "startPreviewCamera: 2");
                try {
                    // i must be 1 or 2; any other value attaches a view but opens no camera.
                    switch (i){
                        case 1:
                            Log.d(TAG, "startPreviewCamera: ??");
                            // Assigned before openCamera so createSessiondevice1, running on
                            // handler 1, reads this view's SurfaceTexture.
                            textureView1 = textureView;
                            manager.openCamera(CameraId1, stateCallback1, mBackgroudHandle1);
                            Log.i(TAG, "textureView1: device1width =  "+ width + " device1height = "+height);
                            break;
                        case 2:
                            Log.d(TAG, "startPreviewCamera: ?????");
                            textureView2 = textureView;
                            manager.openCamera(CameraId2, stateCallback2, mBackgroudHandle2);
                            Log.i(TAG, "textureView2: device1width = "+ width + " device1height = "+height);
                            break;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();

                }
                Log.d(TAG, "startPreviewCamera: openCamera chooseSchemeCount = "+chooseSchemeCount);
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // Returning true lets the TextureView release the SurfaceTexture itself when the view
            // is destroyed.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

    }

    /**
     * open camera for capturing rawdata with scheme specific formats
     */
    public void startRawdataCamera(){

        Log.d(TAG, "startRawdataCamera: ");
        // Without permission, nothing is opened and no message is shown.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            // Both opens share one try, so if opening camera 3 throws, camera 4 is not attempted.
            manager.openCamera(CameraId3, stateCallback3, mBackgroudHandle3);
            manager.openCamera(CameraId4, stateCallback4, mBackgroudHandle4);
        } catch (CameraAccessException e) {
            Log.d(TAG, "startRawdataCamera: openCamera fail"+e.getMessage());
        }
    }

    /**
     * deal with logic of stopping cameras by stopping repeating requests and closing sessions and devices
     * stopping background thread and setting button and spinner enable
     */
    public void stopCamera(){
        // Tears down in order: raw sessions, preview sessions, devices, handler threads, then
        // readers and surfaces. Readers and surfaces are released last, after nothing can deliver
        // frames into them.
        Log.d(TAG, "stopCamera: ");

        if(session3 != null){
            try {
                // Stopping the repeating request before close ends the frame stream while the
                // session is still valid.
                session3.stopRepeating();
                session3.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // Cleared even if stopping threw, so a later stopCamera does not try this session
            // again.
            session3 = null;
        }
        if(session4 != null){
            try {
                session4.stopRepeating();
                session4.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            session4 = null;
        }

        // stop preview camera1 and camera2
        if (session1 != null){
            try {
                session1.stopRepeating();
                session1.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            session1 = null;
        }
        if (session2 != null){
            try {
                session2.stopRepeating();
                session2.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            session2 = null;
        }
        // stop device3
        if(device3 != null){
            // Closing a device also ends any session still attached to it, including one whose
            // onConfigured arrives late.
            device3.close();
            device3 =null;
        }
        // stop device4
        if(device4 != null){
            device4.close();
            device4 =null;
        }

        if(device1 != null){
            device1.close();
            device1 =null;
        }

        if(device2 != null){
            device2.close();
            device2 =null;
        }

        // quitSafely lets messages that are already due run, and join blocks the calling thread
        // until each handler thread ends. After this point, no listener or camera callback from
        // these threads runs any more, so the readers and preview surfaces can be released.
        stopBackground();
        // Arrays.asList accepts null entries, so readers never created in this run are skipped by
        // the null check. The fields themselves are not cleared.
        for (ImageReader reader : Arrays.asList(imageReader1, imageReader2, imageReader3, imageReader4)) {
            if (reader != null) {
                reader.close();
            }
        }
        for (Surface surface : Arrays.asList(surface1, surface2)) {
            if (surface != null) {
                surface.release();
            }
        }

        // Returns the controls to the idle state that initView sets, so a new scheme can be
        // chosen.
        setSpinnerEnable(spinner);
        setButtonEnable(startPreview);
        setButtonDisable(stopPreview);

        // runOnUiThread runs at once when already on the UI thread, which is the case for the Stop
        // click and for onDestroy.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView1.setText(R.string.stop_raw_data);
                textView2.setText(R.string.stop_raw_data);
                Log.d(TAG, "textView.setText: stop camera");
            }
        });

        // Reset after the threads are joined, so no listener can increment the counters after this
        // point.
        currentSaveCountOne = 0;
        currentSaveCountTwo = 0;
        Log.d(TAG, "stopCamera: currentSaveCountOne = "+currentSaveCountOne+" currentSaveCountTwo = "+ currentSaveCountTwo);
    }

    /**
     * start the named background handler threads and create their handlers for camera callbacks
     */
    public void startBackground() {
        handlerThread1 = new HandlerThread("CameraBackgroud1");
        handlerThread1.start();
        // getLooper waits until the new thread has prepared its looper, so the Handler is always
        // bound to a live looper.
        mBackgroudHandle1 = new Handler(handlerThread1.getLooper());

        handlerThread2 = new HandlerThread("CameraBackgroud2");
        handlerThread2.start();
        mBackgroudHandle2 = new Handler(handlerThread2.getLooper());

        handlerThread3 = new HandlerThread("CameraBackgroud3");
        handlerThread3.start();
        mBackgroudHandle3 = new Handler(handlerThread3.getLooper());

        handlerThread4 = new HandlerThread("CameraBackgroud4");
        handlerThread4.start();
        mBackgroudHandle4 = new Handler(handlerThread4.getLooper());

    }
    /**
     * quit the handler threads, wait for them to finish, and clear the related handlers
     */
    private void stopBackground() {
        // quitSafely lets already-due messages finish, and join waits for the thread to end. If
        // join is interrupted, the thread field stays set, but the handler is cleared anyway.
        if (handlerThread1 != null) {
            handlerThread1.quitSafely();
            try {
                handlerThread1.join();
                handlerThread1 = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBackgroudHandle1 = null;
        if (handlerThread2 != null) {
            handlerThread2.quitSafely();
            try {
                handlerThread2.join();
                handlerThread2 = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBackgroudHandle2 = null;
        if (handlerThread3 != null) {
            handlerThread3.quitSafely();
            try {
                handlerThread3.join();
                handlerThread3 = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBackgroudHandle3 = null;
        if (handlerThread4 != null) {
            handlerThread4.quitSafely();
            try {
                handlerThread4.join();
                handlerThread4 = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBackgroudHandle4 = null;

    }
    /**
     * create a new thread to write raw data into text file with file name
     * indicate rawdata camera index and its' saving times
     * @param cameraId index to indicate current camera
     * @param savedTime current time index for saving
     * @param bytes raw data
     * @param textViewNum which textView shows the saving progress (1 or 2)
     */
    private void saveRawDataIntoFile(final int cameraId, final int savedTime, final byte[] bytes, final int textViewNum) {
        // A new thread is started for every saved frame, so with a limit of 5 per camera, up to
        // ten writes can run at the same time across both raw cameras.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FileOutputStream fileOutputStream = null;

                boolean saveRawdatafileSucceed =false;
                // Files go under the app's private files directory in a "rawdata" subfolder,
                // created on first use.
                File dir = new File(MainActivity.this.getFilesDir().getPath() + File.separator + "rawdata"  );
                if(!dir.exists()) {
                    Log.d(TAG, "create directory: " + dir.getPath());
                    // The mkdirs result is only logged. If the folder is missing, the
                    // FileOutputStream below fails, and the catch records the failure.
                    boolean result = dir.mkdirs();
                    Log.d(TAG, "mkdirs : " + result);
                }

                // A millisecond timestamp in the name keeps files from later runs from overwriting
                // earlier ones with the same camera and count.
                long startTime = System.currentTimeMillis();
                Log.d(TAG, "xyz time ==========================================="+ startTime);

                // Camera id 2 with savedTime 3 gives files/rawdata/camera2count3_<millis>.txt. The
                // contents are the raw plane bytes, not text.
                File file = new File(MainActivity.this.getFilesDir().getPath() + File.separator + "rawdata"+File.separator+"camera"+cameraId+"count"+savedTime+"_"+startTime+ ".txt");
                Log.d(TAG, "xyz saveRawData: file = " + (MainActivity.this.getFilesDir().getPath() + File.separator + "rawdata"  +File.separator+"camera"+cameraId+"count"+savedTime+ ".txt"));
                try{
                    fileOutputStream = new FileOutputStream(file);
                    // Writes the whole copied plane in one call. On any exception,
                    // saveRawdatafileSucceed stays false and the UI is not updated.
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                    saveRawdatafileSucceed =true;
                }catch (Exception e){
                    e.printStackTrace();
                }finally {

                    // The UI is updated only after a successful write, and always on the UI
                    // thread.
                    if (saveRawdatafileSucceed ){
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(1 == textViewNum){
                                    // A savedTime below the limit shows the count, and reaching it
                                    // shows the finish text. With limit 5: 1 to 4 show digits, and
                                    // 5 shows finish_camera3_raw_data. Nothing orders the save
                                    // threads, so a lower count can be posted after the finish
                                    // text.
                                    if(savedTime < MAX_SAVE_COUNT_ONE){
                                        textView1.setText(String.valueOf(savedTime));
                                        Log.d(TAG, "Camera3 Save Rawdata number = "+savedTime);
                                    }else{
                                        textView1.setText(R.string.finish_camera3_raw_data);
                                        Log.d(TAG, "Camera3 Save Rawdata number = "+savedTime);
                                        Log.d(TAG, "Camera3 Rawdata is done");
                                    }
                                }else if(2 == textViewNum) {
                                    if (savedTime < MAX_SAVE_COUNT_TWO) {
                                        textView2.setText(String.valueOf(savedTime));
                                        Log.d(TAG, "Camera4 Save Rawdata number = " + savedTime);
                                    } else {
                                        textView2.setText(R.string.finish_camera4_raw_data);
                                        Log.d(TAG, "Camera4 Save Rawdata number = " + savedTime);
                                        Log.d(TAG, "Camera4 Rawdata is done");
                                    }
                                }
                            }
                        });
                    }
                    Log.d(TAG, " saveRawdatafileSucceed = "+saveRawdatafileSucceed);

                    // The stream is closed in the finally block, so a failed write does not leave
                    // the file handle open.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Posts to the UI thread because callers include code that may run off it. The button is made
     * clickable and shown in the enable color.
     */
    private void setButtonEnable(final Button button) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setButtonEnable");
                button.setClickable(true);
                button.setBackgroundColor(getResources().getColor(R.color.colorEnable,null));
            }
        });
    }

    /**
     * Turns off clickability and recolors the button without disabling the view, which is what
     * keeps it from calling onClick while cameras are in a given state.
     */
    private void setButtonDisable(final Button button) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setButtonDisable");
                button.setClickable(false);
                button.setBackgroundColor(getResources().getColor(R.color.colorDisable,null));
            }
        });
    }

    /**
     * Unlike the buttons, the spinner is also enabled, so it accepts selections again.
     */
    private void setSpinnerEnable(final  Spinner spinner) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setSpinnerEnable");
                spinner.setSelected(true);
                spinner.setClickable(true);
                spinner.setEnabled(true);
                spinner.setBackgroundColor(getResources().getColor(R.color.colorEnable,null));
            }
        });
    }

    /**
     * Disables the spinner fully while cameras run, so chooseScheme cannot change the CameraId
     * fields in use.
     */
    private void setSpinnerDisable(final Spinner spinner) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setSpinnerDisable");
                spinner.setClickable(false);
                spinner.setSelected(false);
                spinner.setEnabled(false);
                spinner.setBackgroundColor(getResources().getColor(R.color.colorDisable,null));
            }
        });
    }

}
