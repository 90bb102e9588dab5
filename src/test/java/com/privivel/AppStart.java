/*
 * Drives the app end to end under Robolectric with native graphics. start fills in the sign-in
 * form, taps sign in and waits for the screen to finish. It then builds MainActivity from the
 * intent that sign-in started, waits for the daily picture and the categories, prints every
 * visible text and draws the window to a PNG under target. push hands a data message to the
 * messaging service and prints the title and text of each notification posted.
 */
package com.privivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.privivel.firebase.MyFirebaseService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): not part of the test run. Signs in as the seed user on the sign-in
 * screen, launches MainActivity, prints the screen's texts and writes its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // setup runs the activity through create, start and resume, so the click listener exists
        // before the fields are filled.
        LoginSelectionActivity login = Robolectric.buildActivity(LoginSelectionActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_mobile)).setText("9000000001");
        ((TextView) login.findViewById(R.id.edt_password)).setText("secret");
        login.findViewById(R.id.txt_sign_in).performClick();
        // The reply is delivered on the main looper, which waitFor idles; finishing shows that the
        // success branch ran and stored the user.
        waitFor(login::isFinishing);

        // Robolectric only records startActivity, so MainActivity is built from the recorded
        // intent. The preferences written at sign-in make it stay rather than return to sign-in.
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Both conditions depend on server replies, and the category rows appear only after
        // getCategory's reply sets the adapter.
        waitFor(() -> main.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE
                && ((ViewGroup) main.findViewById(R.id.recycler_categories)).getChildCount() > 0);
        // Picasso hands its images to the screen after a delay: let the clock move for them.
        for (int i = 0; i < 10; i++) {
            // The real sleep gives background threads time to work, and idleFor advances
            // Robolectric's clock so delayed posts to the main looper run. Ten rounds give about
            // one second of each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== screen: " + main.getClass().getSimpleName() + " ==\n" + texts);

        // The bitmap takes the decor view's laid-out size, and the class's NATIVE graphics mode
        // lets draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the run.
        File file = new File("target/screen-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void push() {
        Bundle data = new Bundle();
        data.putString("Type", "1");
        data.putString("BookName", "Lanterns in the Fog");
        data.putString("Message", "A new chapter is out.");
        // The service is created by Robolectric and called directly with a message built from the
        // bundle, without any messaging server.
        Robolectric.buildService(MyFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far is printed. EXTRA_TEXT is read as a CharSequence
        // because it can hold styled text.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Walks the view tree depth-first and appends each non-empty TextView text on its own line. A
     * view that is not VISIBLE ends the walk for its whole subtree, so text under a hidden parent
     * is left out.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Edit fields and buttons are TextViews too, so their texts are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
