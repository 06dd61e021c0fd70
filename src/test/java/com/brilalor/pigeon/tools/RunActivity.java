/*
 * Runs the app outside a device: main hands the nested Start class to JUnit, and its one test
 * starts PigeonBackend, puts its URL in the pigeon.server system property and opens an activity
 * under Robolectric. For each screen it prints the visible view tree and clicks the policy agree
 * button if the screen has one. The next activity start the app asked for becomes the next screen
 * to build. The loop ends when no start request appears within the polling window; the backend is
 * then stopped and the process exits with 0 on success, 1 otherwise.
 */
package com.brilalor.pigeon.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalor.pigeon.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.PigeonBackend;

/**
 * Starts the app as a user would: the backend stand-in, then the given activity (the launcher by
 * default) under Robolectric. Prints each screen it shows, agrees on the policy page, and follows
 * the activities the app starts.
 */
public class RunActivity {

    public static void main(String[] args) {
        // A default is set only when the property is absent, so a value given with -D on the
        // command line is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // The test class is created by JUnit and cannot receive main's arguments, so the first
        // argument, an activity class name, travels through a system property; later arguments are
        // ignored.
        if (args.length > 0) {
            System.setProperty("activity", args[0]);
        }
        // JUnitCore with RobolectricTestRunner provides the Android environment that a plain main
        // method lacks.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only if the run had no failures, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void run() throws Exception {
            PigeonBackend server = PigeonBackend.start(0);
            // Set before any activity is built, so whatever reads pigeon.server during the run
            // gets this server's URL.
            System.setProperty("pigeon.server", server.url());
            System.out.println("Backend stand-in at " + server.url());
            // With no argument the run starts at SplashActivity; a misspelled class name throws
            // ClassNotFoundException, which fails the test.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                    Class.forName(System.getProperty("activity", "com.brilalor.pigeon.ui.SplashActivity")));
            while (intent != null) {
                // The class is taken from the intent's component, and the intent itself is passed
                // so its extras reach the activity; setup drives create, start and resume.
                // asSubclass throws ClassCastException for a class that is not an Activity.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Runs queued main-looper tasks so posted UI work has happened before the tree is
                // printed.
                shadowOf(Looper.getMainLooper()).idle();
                print(activity);
                // findViewById returns null on screens without this id, so the click only happens
                // where the button exists; the cast requires it to be a TextView or subclass.
                View agree = activity.findViewById(R.id.bt_policy_page_agree);
                if (agree != null) {
                    System.out.println("Tapping " + ((TextView) agree).getText());
                    agree.performClick();
                }
                // A null here means nothing was started within the polling window, which ends the
                // loop.
                intent = nextStartedActivity();
            }
            server.stop();
        }

        /**
         * Polls up to 50 rounds with a 100 ms sleep, about five seconds, and idles the main looper
         * each round so work posted from other threads runs. getNextStartedActivity removes the
         * intent it returns, so each start request is followed once.
         */
        private static Intent nextStartedActivity() throws InterruptedException {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null) {
                    return intent;
                }
                Thread.sleep(100);
            }
            return null;
        }

        private static void print(Activity activity) {
            System.out.println("Screen " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView(), "  ");
        }

        /**
         * Depth-first, two more spaces per level; a view that is not VISIBLE is skipped together
         * with all of its children.
         */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
            // NO_ID is -1; requiring a positive id also leaves out other negative ids, which
            // cannot be resource ids with entry names.
            if (view.getId() != View.NO_ID && view.getId() > 0) {
                line.append(" @").append(view.getResources().getResourceEntryName(view.getId()));
            }
            // Empty text is left out, so such a view prints only its class and id.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
