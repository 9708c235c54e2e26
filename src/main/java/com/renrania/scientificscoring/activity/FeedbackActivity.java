/*
 * Feedback form screen with a radio group for the feedback type, a content field with a live
 * character counter, a phone field and a submit button. Submit checks that content and phone are
 * non-blank. It shows a toast for the first problem found, or a centered confirmation if both are
 * filled.
 */
package com.renrania.scientificscoring.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrania.scientificscoring.BaseImplActivity;
import com.renrania.scientificscoring.R;

public class FeedbackActivity extends BaseImplActivity {
    private RadioGroup group_feedback;//反馈类型
    private EditText edit_feedback_content,edit_feedback_phone;//反馈内容，手机号码
    private TextView tv_feedback_submit,tv_feedback_count;//提交，字数个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initListener();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_feedback;
    }

    /**
     * Called from onCreate after initView, since both listeners use views bound there.
     */
    protected void initListener() {
        edit_feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed text, so surrounding spaces are ignored: "  abc " shows 3/100.
                // The 100 is only displayed; nothing here limits longer input.
                tv_feedback_count.setText(edit_feedback_content.getText().toString().trim().length()+"/"+100);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_feedback_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is checked before phone, so with both blank only the content message
                // appears.
                if(TextUtils.isEmpty(edit_feedback_content.getText().toString().trim())){
                    showToast("请填写你的意见反馈，感谢您的支持~（必填）");
                }else if(TextUtils.isEmpty(edit_feedback_phone.getText().toString().trim())){
                    showToast("请输入手机号码，以便于工作人员与您联系");
                }else{
                    showToast("提交成功，请等待审核~", Gravity.CENTER);
                }
            }
        });

    }

    private void initView(){
        group_feedback=findViewById(R.id.group_feedback);
        edit_feedback_content=findViewById(R.id.edit_feedback_content);
        edit_feedback_phone=findViewById(R.id.edit_feedback_phone);
        tv_feedback_submit=findViewById(R.id.tv_feedback_submit);
        // The counter view is bound through the id textView6.
        tv_feedback_count=findViewById(R.id.textView6);
        // Simulates a tap on the first option so that a feedback type starts selected.
        group_feedback.getChildAt(0).performClick();
    }
}
