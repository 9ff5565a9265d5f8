/*
 * Helpers shared by the Robolectric tests. Every test begins with firstStart, login drives the
 * form that start shows, and waitFor turns the main looper while the app's background work
 * completes. settings reads the file the app writes, and texts flattens a view tree into the
 * strings the tests compare.
 */
package com.zenletor.conference2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app's first start, a login through CommonUtilities, waiting, reading screens. */
final class TestSupport {

    static SharedPreferences settings() {
        // The file name must match the one the app writes; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("releaseInfo", 0);
    }

    /** Starts MainActivity once, so that the settings and the event's content are in place. */
    static MainActivity firstStart() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the login into MainActivity's form on the first start and waits for the CMS's answer. */
    static MainActivity login(String email, String password) {
        MainActivity activity = firstStart();
        // The form's children come in a fixed order: email field, password field, login button.
        ViewGroup form = (ViewGroup) content(activity);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        // "notset" is the value until the CMS answers; any other value ends the wait.
        waitFor(() -> !activity.commonUtilities.authenticationResponse().equals("notset"));
        return activity;
    }

    /** The view that the activity set as its content. */
    static View content(Activity activity) {
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // activity's own layout.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper, background work included, until the condition holds; 10 s at most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The real sleep gives background threads time to work, because they run outside
                // the paused main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moving the looper's clock 200 ms ahead runs every posted task that falls due within
            // that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // A last idle runs whatever was posted as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts and hints of the visible views under root, in screen order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Hidden and gone views are skipped together with all their children.
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            // An empty EditText yields its hint in brackets, for example "[Email]"; with no hint
            // set this gives "[null]".
            texts.add(view.getText().length() == 0 && view instanceof EditText ? "[" + view.getHint() + "]" : view.getText().toString());
        }
        if (root instanceof ViewGroup) {
            // Children are visited depth-first in index order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }
}
