/*
 * Checks MainActivity's first-start terms dialog, its bottom tabs and their fragments, the
 * double-back exit, and the Mine tab's links to face collection and feedback. Each test builds its
 * own activity, either through start() or through a kept ActivityController. The helpers find the
 * AlertDialog that is still open and the attached fragment of a given class. Idling the main
 * looper after clicks lets fragment transactions and dialog dismissals finish before the
 * assertions read state.
 */
package com.renrania.scientificscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.renrania.scientificscoring.activity.FaceDetectExpActivity;
import com.renrania.scientificscoring.activity.FeedbackActivity;
import com.renrania.scientificscoring.activity.MainActivity;
import com.renrania.scientificscoring.fragment.MineFragment;
import com.renrania.scientificscoring.fragment.PrepareExamFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestSupport app = new TestSupport();


    /**
     * setup() runs create, start and resume, so any dialog or fragment the activity adds on start
     * is already in place when this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first AlertDialog that is still showing, or null. Dismissed dialogs stay in
     * Robolectric's shown list, so isShowing is what separates an open dialog from a closed one.
     */
    private AlertDialog privacyTerms() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Returns the first attached fragment that is an instance of type (subclasses included), or
     * null when none is attached.
     */
    private Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForPrivacyTermsAndShowsExamTab() {
        MainActivity activity = start();
        AlertDialog terms = privacyTerms();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.isShowing());
        RadioButton tab1 = activity.findViewById(R.id.rt_main_tab1);
        assertTrue(tab1.isChecked());
        assertEquals(Typeface.DEFAULT_BOLD, tab1.getTypeface());
        assertTrue(shown(activity, PrepareExamFragment.class).isVisible());

        // Empties the shown-dialog list, so the second start can only find a dialog it opened
        // itself. Both starts share one application, so a stored agreement carries over between
        // them.
        ShadowDialog.reset();
        start();
        assertNull("agreed once, not asked again", privacyTerms());
    }

    @Test
    public void refusingPrivacyTermsClosesTheApp() {
        MainActivity activity = start();
        // The negative button is expected to finish the activity; idling runs the click's queued
        // work before the check.
        privacyTerms().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mineTabShowsMineFragmentAndMovesBold() {
        // Keeps the controller so the same activity can be recreated later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RadioButton tab1 = activity.findViewById(R.id.rt_main_tab1);
        RadioButton tab4 = activity.findViewById(R.id.rt_main_tab4);
        tab4.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MineFragment.class).isVisible());
        assertTrue(shown(activity, PrepareExamFragment.class).isHidden());
        assertEquals(Typeface.DEFAULT_BOLD, tab4.getTypeface());
        // Only the checked tab is bold: selecting tab 4 must also reset tab 1 to the default
        // typeface.
        assertEquals(Typeface.DEFAULT, tab1.getTypeface());
        tab1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, PrepareExamFragment.class).isVisible());
        assertTrue(shown(activity, MineFragment.class).isHidden());

        // Recreation restores the saved fragments and runs onCreate again. Counting visible
        // fragments checks that restored and newly added screens do not overlap, and that the exam
        // tab is the one shown.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        int visible = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            visible += fragment.isVisible() ? 1 : 0;
        }
        assertEquals("one screen after recreation", 1, visible);
        assertTrue(shown(activity, PrepareExamFragment.class).isVisible());
    }

    @Test
    public void backTwiceClosesEveryActivity() {
        MainActivity activity = start();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The same ACTION_DOWN event goes straight to onKeyDown twice. The first press only shows
        // the hint toast. The second finishes MainActivity and also the separately built
        // FeedbackActivity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void mineOpensFaceCollectionAndFeedbackWhichChecksFieldsAndSubmits() {
        MainActivity activity = start();
        activity.findViewById(R.id.rt_main_tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_mine_face).performClick();
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity takes them off in order: face collection first, then feedback.
        assertEquals(FaceDetectExpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_mine_feedback).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the feedback screen from the recorded intent, so it gets the extras the tab sent.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        FeedbackActivity feedback = controller.get();

        RadioGroup types = feedback.findViewById(R.id.group_feedback);
        // The first radio button is the default feedback type.
        assertEquals(types.getChildAt(0).getId(), types.getCheckedRadioButtonId());
        TextView submit = feedback.findViewById(R.id.tv_feedback_submit);
        submit.performClick();
        assertEquals("请填写你的意见反馈，感谢您的支持~（必填）", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("课程很好");
        // The counter shows the entered length over 100; the four characters typed give 4/100.
        assertEquals("4/100", ((TextView) feedback.findViewById(R.id.textView6)).getText().toString());
        // Content is checked before phone, and only when both are filled does submit report
        // success.
        submit.performClick();
        assertEquals("请输入手机号码，以便于工作人员与您联系", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_feedback_phone)).setText("13800138000");
        submit.performClick();
        assertEquals("提交成功，请等待审核~", ShadowToast.getTextOfLatestToast());
    }
}
