/*
 * Gates a course screen behind face verification. On first creation it launches
 * FaceLivenessExpActivity for a result. It then shows the course and resource ids from its own
 * intent only when that result carries isSamePerson true, and finishes otherwise.
 */
package com.renrania.scientificscoring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renrania.scientificscoring.BaseImplActivity;
import com.renrania.scientificscoring.R;

/**
 * 课程播放：先验证学员人脸，是本人才显示课程，否则关闭
 */
public class CoursePlayActivity extends BaseImplActivity {
    private static final int REQUEST_FACE = 1;

    @Override
    public int getLayout() {
        return R.layout.activity_course_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // Skipped when restoring state, so recreating the screen does not start a second
        // verification.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, FaceLivenessExpActivity.class), REQUEST_FACE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FACE) {
            return;
        }
        // Only the extra decides, so a null result intent closes the screen; extras course_id 101
        // and course_resource_id res-101 give 课程 101（资源 res-101）.
        if (data != null && data.getBooleanExtra("isSamePerson", false)) {
            TextView tv_course_play = findViewById(R.id.tv_course_play);
            tv_course_play.setText("课程 " + getIntent().getStringExtra("course_id") + "（资源 " + getIntent().getStringExtra("course_resource_id") + "）");
        } else {
            finish();
        }
    }
}
