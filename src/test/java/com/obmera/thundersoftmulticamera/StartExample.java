package com.obmera.thundersoftmulticamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host, Robolectric, with the camera stand-in of stubs/:
 * {@code mvn -q test -Dtest=StartExample -Dscheme=N} (N from 0 to 4). It grants the camera permission, picks
 * scheme N, clicks Start, shows the previews, prints the screen and the saved files, then clicks Stop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = MainActivityTest.launch(Manifest.permission.CAMERA).get();
        MainActivityTest.start(activity, Integer.parseInt(System.getProperty("scheme", "0")), null);
        show(activity);
        for (File file : MainActivityTest.rawFiles(activity)) {
            System.out.println("files/rawdata/" + file.getName() + ": " + file.length() + " bytes");
        }
        activity.findViewById(R.id.stop_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity);
    }

    private static void show(MainActivity activity) {
        System.out.println("== scheme: " + ((Spinner) activity.findViewById(R.id.scheme_choose)).getSelectedItem()
                + " | Start clickable: " + activity.findViewById(R.id.start_btn).isClickable()
                + " | Stop clickable: " + activity.findViewById(R.id.stop_btn).isClickable()
                + " | texts: \"" + MainActivityTest.text(activity, R.id.textview) + "\", \""
                + MainActivityTest.text(activity, R.id.textview2) + "\"");
    }
}
