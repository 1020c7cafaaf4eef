/*
 * Feedback form screen with a contact field and a message field. Submit checks the fields in order
 * and shows a prompt for the first empty one; otherwise it finishes with a success toast. The back
 * button in the title bar just finishes.
 */
package com.jalnerex.readtxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerex.readtxt.R;

public class FeedBackActivity extends Activity{
    private TextView contact, feedback;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        ImageView title = (ImageView) findViewById(R.id.title_text);
        title.setImageResource(R.drawable.text_feedback);
        contact = (TextView) findViewById(R.id.phoneNum);
        feedback = (TextView) findViewById(R.id.editText);
        // The shared title layout is reused: its right button is hidden and its back button is
        // shown.
        findViewById(R.id.title_right).setVisibility(View.GONE);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedBackActivity.this.finish();
            }
        });
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Contact is checked first, so when both fields are empty only the contact prompt
                // appears.
                if(TextUtils.isEmpty(contact.getText().toString())){
                    Toast.makeText(FeedBackActivity.this,"请输入联系方式",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(feedback.getText().toString())){
                    Toast.makeText(FeedBackActivity.this,"请输入反馈信息",Toast.LENGTH_SHORT).show();
                }else{
                    // finish() only schedules closing, so the toast created right after it with
                    // this context still shows.
                    FeedBackActivity.this.finish();
                    Toast.makeText(FeedBackActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
