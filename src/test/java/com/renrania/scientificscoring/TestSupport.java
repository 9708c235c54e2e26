package com.renrania.scientificscoring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** A rule that starts the stand-in server for each test, points the app at it and seeds the signed-in member. */
public final class TestSupport extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Exception {
        server = new StandInServer(Paths.get("stubs/server"), 0);
        System.setProperty("scoring.api", server.url() + "/api/djgjapi/");
        System.setProperty("scoring.service", server.url() + "/api/djgjapi/");
        System.setProperty("scoring.face", server.url() + "/rest/2.0/face/v3/");
        signIn("10001", "mt-10001", "");
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void signIn(String userid, String membertoken, String logId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("userid", userid).putString("membertoken", membertoken).putString("log_id", logId).commit();
    }

    /** runs the main looper until the condition holds (answers from the server arrive on other threads) */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
