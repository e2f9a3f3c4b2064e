/*
 * Drives the launch path as a screenshot script rather than an assertion test: launch builds
 * StartPageActivity and advances the main looper clock in 100 ms steps until the splash asks for a
 * next screen, then next builds that screen from the recorded intent. show numbers each capture
 * through the shot counter, so file names follow the order in which screens appeared, and the
 * second launch continues the numbering instead of overwriting the first. A screen that starts
 * nothing makes next throw an AssertionError.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.welcome.NewHandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's launcher under Robolectric: boots QIhuaAPP, launches StartPageActivity twice (a fresh
 * install, then a second launch), draws frames until each screen opens the next, prints each
 * screen's visible texts and saves it as target/screens/N-Name.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends QihuaTestCase {

    private int shot;

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        System.out.println("== first launch (fresh install)");
        Activity screen = launch();
        // The guide steps run only when the first launch lands on NewHandActivity; any other first
        // screen is just shown.
        if (screen instanceof NewHandActivity) {
            // The user swipes to the guide's last page and taps its button.
            ViewPager pager = screen.findViewById(R.id.newhand_viewpager);
            // Jumps to the last page without smooth scrolling; idling lets the pager instantiate
            // that page so its button exists among the pager's children.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
            // If no visible start button is found nothing is clicked, and next then fails because
            // no screen was started.
            clickStart(pager);
            screen = next(screen);
            show(screen);
        }
        System.out.println("== second launch");
        launch();
    }

    /** Launches the splash, lets its animation run to its end, and shows the screen it opens. */
    private Activity launch() throws Exception {
        Activity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        show(splash);
        Intent intent = null;
        // At most 50 frames of 100 ms, 5 s of simulated time; drawing each frame keeps
        // drawing-driven animation moving, and peekNextStartedActivity leaves the intent queued
        // for next to take.
        for (int frame = 0; frame < 50 && intent == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(splash);
            settle();
            intent = shadowOf(splash).peekNextStartedActivity();
        }
        Activity screen = next(splash);
        show(screen);
        return screen;
    }

    private static void clickStart(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.newhand_start);
            if (start != null && start.getVisibility() == View.VISIBLE) {
                start.performClick();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            // The intent itself is passed to buildActivity so the started screen sees its extras.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void show(Activity screen) throws Exception {
        shot++;
        Bitmap bitmap = draw(screen);
        String name = "target/screens/" + shot + "-" + screen.getClass().getSimpleName() + ".png";
        FileOutputStream out = new FileOutputStream(name);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println(screen.getClass().getSimpleName() + " -> " + name + texts);
    }

    private static Bitmap draw(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // Exact 480x800 specs make every capture the same size; measure and layout must precede
        // draw or the views have no size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint; a hint is bracketed so an empty field reads differently from a
            // label.
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            } else if (hint != null && hint.length() > 0) {
                out.append("\n  [").append(hint).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
