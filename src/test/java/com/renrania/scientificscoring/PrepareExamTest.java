/*
 * Exercises the exam-preparation tab of MainActivity against the server from TestSupport. It
 * covers the category labels and course lists the tab fills, category switches across a pause and
 * resume, the banner, opening an activated course, and the location lookup and field checks that
 * come before activation. setUp stores the terms agreement and clears the shared address. start()
 * signs in with a given member token, builds the activity and waits for the loading dialog to
 * close. ResolvingGeocoder replaces Geocoder, so every location fix resolves to one fixed
 * district.
 */
package com.renrania.scientificscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrania.scientificscoring.activity.CoursePlayActivity;
import com.renrania.scientificscoring.activity.MainActivity;
import com.renrania.scientificscoring.utils.ToolsUtil;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrepareExamTest.ResolvingGeocoder.class)
public class PrepareExamTest {
    @Rule
    public final TestSupport app = new TestSupport();
    /**
     * Held across helpers so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** a geocoding service that resolves every fix to one district */
    @Implements(Geocoder.class)
    public static class ResolvingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored. The postal code set here is what the activation request
            // is later expected to carry as district_code.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("四川省");
            address.setLocality("成都市");
            address.setSubLocality("武侯区");
            address.setPostalCode("510107");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        // Without this flag the terms dialog would open on start. commit writes synchronously, so
        // the flag is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        // ToolsUtil is a process-wide singleton, so without this reset an address found in one
        // test would carry into the next.
        ToolsUtil.getInstance().setLocalAddress(null);
    }

    private void start(String membertoken) throws InterruptedException {
        // Overwrites the token TestSupport seeded, so one test can start again as a different
        // member.
        TestSupport.signIn("10001", membertoken, "");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The loading dialog stays up while requests are pending, so waiting for it to close means
        // their answers have been applied.
        TestSupport.waitFor(() -> !progressShowing());
    }

    private boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loading dialog is recognised by its frame-animation view, because other dialogs
            // may be showing at the same time.
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_frame_loading) != null) {
                return true;
            }
        }
        return false;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * contentEquals compares characters, whether or not the text has spans.
     */
    private TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View courseRow(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so pending adapter binds have produced their rows. The name label's parent
        // is taken as the clickable course row. An absent name throws NullPointerException, which
        // fails the test.
        return (View) findText(view(R.id.nest_main), name).getParent();
    }

    private int itemCount(int id) {
        return ((RecyclerView) view(id)).getAdapter().getItemCount();
    }

    private void tapLabel(int position) throws InterruptedException {
        ((LinearLayout) view(R.id.linear_rt_option)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exactly the highlight at position must be VISIBLE and every other one INVISIBLE.
     * getCreatedFromResId then checks which drawable resource that highlight's background was
     * inflated from.
     */
    private void assertHighlight(int position, int art) {
        LinearLayout highlights = view(R.id.linear_main_level);
        for (int i = 0; i < highlights.getChildCount(); i++) {
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, highlights.getChildAt(i).getVisibility());
        }
        assertEquals(art, shadowOf(highlights.getChildAt(position).getBackground()).getCreatedFromResId());
    }

    @Test
    public void examListFillsFromServer() throws Exception {
        start("mt-10001");
        LinearLayout labels = view(R.id.linear_rt_option);
        // Member mt-10001 is expected to get three categories, with position 0 highlighted using
        // the left art.
        assertEquals(3, labels.getChildCount());
        assertEquals("初中学考", ((TextView) labels.getChildAt(1)).getText().toString());
        assertHighlight(0, R.drawable.icon_main_page_option_left);
        assertEquals(1, itemCount(R.id.rv_option_list));
        assertEquals(1, itemCount(R.id.rv_option_minor_list));
        assertEquals("高中副科", ((TextView) view(R.id.tv_option_minor)).getText().toString());
        assertEquals("已激活", ((TextView) courseRow("高中数学").findViewById(R.id.tv_course_state)).getText().toString());
    }

    @Test
    public void emptyAnswerEmptiesListsAndRefusedTokenClosesProgress() throws Exception {
        // mt-10002 gets an empty answer, which must empty both lists and hide the minor heading.
        start("mt-10002");
        assertEquals(0, ((LinearLayout) view(R.id.linear_rt_option)).getChildCount());
        assertEquals(0, itemCount(R.id.rv_option_list));
        assertEquals(0, itemCount(R.id.rv_option_minor_list));
        assertEquals(View.GONE, view(R.id.tv_option_minor).getVisibility());

        // A token the server refuses must still close the loading dialog, since start waits for
        // that, and must leave the main list empty.
        start("unknown-token");
        assertEquals(0, itemCount(R.id.rv_option_list));
    }

    @Test
    public void categorySwitchMovesHighlightRefillsListsAndHoldsOnResume() throws Exception {
        start("mt-10001");
        tapLabel(1);
        assertHighlight(1, R.drawable.icon_main_page_option_middle);
        assertEquals("初中副科", ((TextView) view(R.id.tv_option_minor)).getText().toString());
        courseRow("初中语文");
        tapLabel(2);
        assertHighlight(2, R.drawable.icon_main_page_option_right);
        assertEquals("一字的分类名不出错", "职副科", ((TextView) view(R.id.tv_option_minor)).getText().toString());
        // The third category has no main-list courses, so the main adapter is empty while the
        // minor heading still changes.
        assertEquals(0, itemCount(R.id.rv_option_list));

        // Pausing and resuming reloads the tab; the third category must stay selected, and its
        // minor list must fill again.
        controller.pause().resume();
        TestSupport.waitFor(() -> !progressShowing());
        assertEquals("职副科", ((TextView) view(R.id.tv_option_minor)).getText().toString());
        assertEquals(1, itemCount(R.id.rv_option_minor_list));
    }

    @Test
    public void bannerTurnsPagesAndHoldsEachPictureOnceAfterResume() throws Exception {
        start("mt-10001");
        Banner banner = view(R.id.banner_exam_main);
        // The banner is expected to hold two pages once the picture list arrives.
        TestSupport.waitFor(() -> banner.getChildCount() == 2);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        // Advancing the main looper's clock by five seconds lets the banner's timed turn run,
        // hiding page 0 and showing page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());

        // After resume the first child must be a new view and the count must still be two, so the
        // pages are replaced rather than appended.
        View firstPage = banner.getChildAt(0);
        controller.pause().resume();
        TestSupport.waitFor(() -> banner.getChildAt(0) != firstPage);
        assertEquals(2, banner.getChildCount());
    }

    @Test
    public void tappingActivatedCourseOpensCoursePlay() throws Exception {
        start("mt-10001");
        courseRow("高中数学").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursePlayActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the tapped row's course id and resource id.
        assertEquals("101", intent.getStringExtra("course_id"));
        assertEquals("res-101", intent.getStringExtra("course_resource_id"));
    }

    /**
     * Opens the activation dialog for the unactivated course, fills its three fields and confirms.
     * Returns the latest toast, which is the field error when a check fails before any request.
     */
    private String confirmActivation(String phone, String code, String card) {
        courseRow("高中物理").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("高中物理", ((TextView) dialog.findViewById(R.id.tv_pop_course_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_main_phone_num)).setText(phone);
        ((EditText) dialog.findViewById(R.id.edit_main_learn_state)).setText(code);
        ((EditText) dialog.findViewById(R.id.edit_main_card_num)).setText(card);
        dialog.findViewById(R.id.tv_activate_confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activationLocatesChecksFieldsAndActivatesOnServer() throws Exception {
        // Granting both location permissions up front lets the flow go straight to checking the
        // providers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        start("mt-10001");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled and, as the test expects, no other usable provider, the tap must open
        // location settings and leave no progress dialog behind.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        courseRow("高中物理").performClick();
        assertFalse("no provider: no endless progress", progressShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        courseRow("高中物理").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The coordinates do not matter, because the shadow geocoder returns the same address for
        // any fix.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.64);
        fix.setLongitude(104.04);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The geocoded city ends up in the ToolsUtil singleton.
        assertEquals("成都市", ToolsUtil.getInstance().getCityName());
        Dialog activate = ShadowDialog.getLatestDialog();
        // Two minutes later, a fix with a current timestamp arrives. It must not open a second
        // activation dialog, so the first one is still the latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("a later fix opens no second dialog", activate, ShadowDialog.getLatestDialog());
        // Dismissed so that each confirmActivation call opens a fresh dialog by tapping the row
        // again.
        activate.dismiss();

        // The checks run in order: phone missing, phone format, code, then card. Each case breaks
        // only the first check it is meant to hit, and a seven-digit number counts as badly
        // formed.
        assertEquals("请输入手机号", confirmActivation("", "KX8F3A", "6200101"));
        assertEquals("请输入正确的手机号", confirmActivation("1380013", "KX8F3A", "6200101"));
        assertEquals("请输入激活码", confirmActivation("13800138000", "", ""));
        assertEquals("请输入卡号", confirmActivation("13800138000", "KX8F3A", ""));

        // A wrong code reaches the server, and the refusal toast arrives from another thread,
        // hence waitFor.
        confirmActivation("13800138000", "KX0000", "6200101");
        TestSupport.waitFor(() -> "激活码或卡号错误".equals(ShadowToast.getTextOfLatestToast()));

        confirmActivation("13800138000", "KX8F3A", "6200101");
        // On success, the row must read activated and the server's recorded request must carry the
        // geocoder's district and postal code.
        TestSupport.waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()) && !progressShowing());
        assertEquals("已激活", ((TextView) courseRow("高中物理").findViewById(R.id.tv_course_state)).getText().toString());
        assertEquals("武侯区", app.server.activations.get(0).get("district").getAsString());
        assertEquals("510107", app.server.activations.get(0).get("district_code").getAsString());
    }

    @Test
    public void refusedLocationPermissionShowsToast() throws Exception {
        start("mt-10001");
        // The coarse permission is marked as needing an explanation, and nothing is granted in
        // this test, so tapping the state label is expected to show the permission toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        View row = courseRow("高中物理");
        row.findViewById(R.id.tv_course_state).performClick();
        assertEquals("请授予应用位置权限,否则无法激活课程!!!!!", ShadowToast.getTextOfLatestToast());
    }
}
