/*
 * Collects a feedback subject and message and hands them to an email app that the user picks. The
 * submit handler checks the subject first and then the message; when either is empty it shows a
 * toast and returns. Only when both are filled does it build a mailto intent carrying the subject
 * and text as extras and open a chooser. The screen sends nothing itself; the chosen email app
 * does.
 */
package com.privivel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.privivel.utils.Common;

public class FeedbackActivity extends AppCompatActivity {

    EditText feedbackSubject, feedbackDescription;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);


        feedbackSubject = findViewById(R.id.feedback_subject);
        feedbackDescription = findViewById(R.id.feedback_decreption);

        activity = this;

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.txt_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (feedbackSubject.getText().length() == 0) {
                    Common.showToast(activity, "Enter Subject...");
                    return;
                } else if (feedbackDescription.getText().length() == 0) {
                    Common.showToast(activity, "Enter Feedback...!");
                    return;
                }
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email
                // addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject.getText().toString());
                emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackDescription.getText().toString());
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });
    }
}
