/*
 * Robolectric tests of the face binding, verification, timeout and crash flows, run against the
 * TestSupport rule's server. Each test opens a face activity and feeds it a camera result through
 * capture. It waits for the activity to finish, then checks what the server recorded, what the
 * activity returned and what was stored in preferences. A user whose stored log_id is empty gets a
 * binding run; one with a log_id gets a verification run that reports isSamePerson.
 */
package com.renrania.scientificscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.renrania.scientificscoring.activity.CoursePlayActivity;
import com.renrania.scientificscoring.activity.FaceDetectExpActivity;
import com.renrania.scientificscoring.activity.FaceLivenessExpActivity;
import com.renrania.scientificscoring.activity.MainActivity;
import com.renrania.scientificscoring.utils.MyCrashHandler;
import com.renrania.scientificscoring.utils.ToolsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    /**
     * Read once at class load; the tests treat RED and BLUE as faces of two different people.
     */
    private static final String RED = picture("banner1.png"), BLUE = picture("banner2.png");
    @Rule
    public final TestSupport app = new TestSupport();

    private static String picture(String name) {
        try {
            // The pictures are handed to ImageInfo as Base64 text; an unreadable file fails class
            // loading with IllegalStateException.
            return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/pics", name)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Reads the log_id the app stored in preferences, which is empty before binding.
     */
    private String logId() {
        return ToolsUtil.getInstance().getUserBean(RuntimeEnvironment.getApplication()).getLog_id();
    }

    private FaceDetectActivity open(Class<? extends FaceDetectActivity> type) {
        // setup drives the activity through create, start and resume, so it is ready for a
        // capture.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** hands the camera's result to the activity as the face SDK does */
    private void capture(FaceDetectActivity activity, FaceStatusNewEnum status, String best, String other) {
        HashMap<String, ImageInfo> pictures = new HashMap<>();
        // Two pictures go under fixed keys: other under face_0_0.61 and best under face_1_0.93.
        // The assertions only hold if the activity uses the one under the second key.
        pictures.put("face_0_0.61", new ImageInfo(other));
        pictures.put("face_1_0.93", new ImageInfo(best));
        // Liveness activities complete through onLivenessCompletion, so they are checked first;
        // plain detection uses onDetectCompletion.
        if (activity instanceof FaceLivenessActivity) {
            ((FaceLivenessActivity) activity).onLivenessCompletion(status, "", pictures, pictures, 0);
        } else {
            activity.onDetectCompletion(status, "", pictures, pictures);
        }
    }

    private FaceDetectActivity collect(Class<? extends FaceDetectActivity> type, String best, String other) throws InterruptedException {
        FaceDetectActivity activity = open(type);
        capture(activity, FaceStatusNewEnum.OK, best, other);
        // Uploads run asynchronously, so the test polls until the activity finishes instead of
        // asserting straight away.
        TestSupport.waitFor(activity::isFinishing);
        return activity;
    }

    private boolean samePerson(Activity activity) {
        // Both a match and a mismatch must return RESULT_OK; only the isSamePerson extra differs.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBooleanExtra("isSamePerson", false);
    }

    @Test
    public void firstCollectionBindsBestPictureThenLaterOnesVerifyIt() throws Exception {
        for (Class<? extends FaceDetectActivity> type : java.util.List.of(FaceDetectExpActivity.class, FaceLivenessExpActivity.class)) {
            // Signing in with an empty log_id at the start of each pass puts both activity types
            // into binding mode.
            TestSupport.signIn("10001", "mt-10001", "");
            FaceDetectActivity binding = collect(type, RED, BLUE);
            // Binding stores the server-issued log_id locally and opens MainActivity.
            assertEquals(app.server.faceRegs.get("mt-10001").get("log_id").getAsString(), logId());
            assertFalse(app.server.faceRegs.get("mt-10001").get("face_token").getAsString().isEmpty());
            assertEquals(MainActivity.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());

            // Cleared so the indexes below count only verification logs, recorded as token:status.
            app.server.faceLogs.clear();
            assertTrue(samePerson(collect(type, RED, BLUE)));
            assertEquals("mt-10001:1", app.server.faceLogs.get(0));
            // Swapping the pictures makes BLUE the best one, so the match fails, the log records
            // status 0 and a retry toast appears.
            assertFalse(samePerson(collect(type, BLUE, RED)));
            assertEquals("mt-10001:0", app.server.faceLogs.get(1));
            assertEquals("人脸匹配失败，请重新匹配", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void coursePlayShowsCourseOnlyForTheSamePerson() throws Exception {
        collect(FaceDetectExpActivity.class, RED, BLUE);
        // face == RED compares references, which works because the loop iterates over the same two
        // constants.
        for (String face : new String[]{RED, BLUE}) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CoursePlayActivity.class)
                    .putExtra("course_id", "101").putExtra("course_resource_id", "res-101");
            Activity play = Robolectric.buildActivity(CoursePlayActivity.class, open).setup().get();
            Intent verify = shadowOf(play).getNextStartedActivityForResult().intent;
            assertEquals(FaceLivenessExpActivity.class.getName(), verify.getComponent().getClassName());
            FaceDetectActivity liveness = collect(FaceLivenessExpActivity.class, face, face);
            // The verifier's own result code and intent are handed back by hand, so
            // CoursePlayActivity.onActivityResult runs with them.
            shadowOf(play).receiveResult(verify, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
            if (face == RED) {
                assertTrue(((TextView) play.findViewById(R.id.tv_course_play)).getText().toString().contains("101"));
                assertFalse(play.isFinishing());
            } else {
                assertTrue(play.isFinishing());
            }
        }
    }

    @Test
    public void failedTokenRequestReturnsFailedMatchWhenBound() throws Exception {
        TestSupport.signIn("10001", "mt-10001", "1234");
        // With the server stopped every request fails, including the token request, yet a bound
        // user still gets a normal result.
        app.server.stop();
        for (Class<? extends FaceDetectActivity> type : java.util.List.of(FaceDetectExpActivity.class, FaceLivenessExpActivity.class)) {
            FaceDetectActivity verifying = collect(type, RED, BLUE);
            assertFalse(samePerson(verifying));
            // A failed verification must not navigate anywhere.
            assertNull(shadowOf(verifying).getNextStartedActivity());
        }
    }

    private View background(Activity activity) {
        // The first child of the layout root, whose visibility the timeout flow toggles.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void timeoutOffersRecollectAndReturn() throws Exception {
        FaceDetectActivity first = open(FaceDetectExpActivity.class);
        capture(first, FaceStatusNewEnum.DetectRemindCodeTimeout, RED, BLUE);
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        assertEquals(View.VISIBLE, background(first).getVisibility());
        // Recollect closes the dialog and hides that view for the next attempt.
        timeout.findViewById(R.id.tv_timeout_recollect).performClick();
        assertFalse(timeout.isShowing());
        assertEquals(View.GONE, background(first).getVisibility());

        capture(first, FaceStatusNewEnum.DetectRemindCodeTimeout, RED, BLUE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_timeout_return).performClick();
        assertTrue(first.isFinishing());

        // Then a bound user's timeout followed by return must still give the caller RESULT_OK with
        // isSamePerson false.
        TestSupport.signIn("10001", "mt-10001", "1234");
        FaceDetectActivity later = open(FaceLivenessExpActivity.class);
        capture(later, FaceStatusNewEnum.DetectRemindCodeTimeout, RED, BLUE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_timeout_return).performClick();
        assertFalse(samePerson(later));
    }

    @Test
    public void crashHandlerLogsAndClosesActivities() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            FaceDetectActivity liveness = open(FaceLivenessExpActivity.class);
            // Opening a liveness activity must have installed MyCrashHandler as the default
            // handler.
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("camera lost");
            });
            crashing.start();
            crashing.join();
            // Idling the main looper lets any main-thread work from the crash handling run before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(liveness.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("MyCrashHandler").get(0).msg.contains("camera lost"));
        } finally {
            // Restores the previous handler so later tests run with the default handling.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
