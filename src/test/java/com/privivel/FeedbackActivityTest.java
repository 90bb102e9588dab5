/*
 * Checks FeedbackActivity's submit button. With no subject it shows a toast and starts nothing,
 * and with a subject but no text it shows another toast. With both filled in, it starts a chooser
 * that wraps a mailto SENDTO intent carrying the subject and the text.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void checksSubjectThenOpensEmailChooserWithBoth() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.txt_feedback_submit).performClick();
        assertEquals("Enter Subject...", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, which shows the empty form
        // was refused before any intent was built.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.feedback_subject)).setText("Typo");
        activity.findViewById(R.id.txt_feedback_submit).performClick();
        assertEquals("Enter Feedback...!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_decreption)).setText("Chapter 2 has a typo.");
        activity.findViewById(R.id.txt_feedback_submit).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels inside the chooser as its EXTRA_INTENT, so it is unpacked
        // before its action, scheme and extras are checked.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Typo", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Chapter 2 has a typo.", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
