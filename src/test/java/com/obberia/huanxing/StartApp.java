package com.obberia.huanxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.views.activity.GuideActivity;
import com.obberia.huanxing.views.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as the phone's launcher would (README: mvn -B test -Dtest=StartApp).
 * It resolves the MAIN/LAUNCHER activity from the manifest, starts it, follows the activities it
 * opens to the screen it reaches, prints that screen's visible texts and writes target/start-N.png.
 * The first launch reaches the guide; after the guide's four taps the next launch reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launchesGuideThenMainScreen() throws Exception {
        List<Activity> first = launch(1, launcherIntent());
        Activity guide = first.get(first.size() - 1);
        assertTrue(guide instanceof GuideActivity);
        Button next = (Button) guide.findViewById(R.id.next);
        for (int tap = 0; tap < 4; tap++) {
            assertEquals(tap == 3, "开始使用".equals(next.getText().toString()));
            next.performClick();
            idle(2);
        }
        assertTrue(guide.isFinishing());
        // the guide's last tap opens the launcher page again, which now goes on to the main screen
        // (and, the first time, its hand overlay)
        List<Activity> second = launch(2, shadowOf(guide).getNextStartedActivity());
        assertTrue(second.get(1) instanceof MainActivity);
        assertEquals(2, SharedPre.getInstance().GetCount());
    }

    /** The manifest's MAIN/LAUNCHER activity, as the phone's launcher resolves it. */
    static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(main.getPackage(), found.get(0).activityInfo.name);
    }

    /** Starts the intent's activity and follows what it opens; prints and draws the screen reached. */
    static List<Activity> launch(int n, Intent intent) throws Exception {
        List<Activity> chain = new ArrayList<Activity>();
        while (intent != null && chain.size() < 5) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            chain.add(Robolectric.buildActivity(type, intent).setup().get());
            idle(3);
            intent = shadowOf(chain.get(chain.size() - 1)).getNextStartedActivity();
        }
        Activity screen = chain.get(chain.size() - 1);
        System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        for (String text : texts(root, new ArrayList<String>())) {
            System.out.println("   " + text);
        }
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getPath() + ")");
        return chain;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
