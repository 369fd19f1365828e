/*
 * Launcher for the app here, where Robolectric is the device: it starts the feed stand-in and
 * points the proxy at it, launches the manifest's launcher activity, starts the activity that it
 * forwards to as the system would, waits for its list, prints what the screen shows and writes
 * target/start-app.png. Run it with: mvn -q test -Dtest=StartApp
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		new FeedServer("stubs/directory.txt").useAsProxy();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = launch(launch);
		for (int i = 0; i < 1000 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
			idle();
		}
		Activity screen = launch(shadowOf(launcher).getNextStartedActivity());
		for (int i = 0; i < 1000 && !listShown(screen.getWindow().getDecorView()); i++) {
			idle();
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start-app.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-app.png");
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name its component, whose class this builds and brings to the resumed
		// state on the test thread, unlike Android, which can also resolve an intent by its
		// filters and starts the activity from the system's side.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean listShown(View view) {
		if (view instanceof ListView) return view.isShown() && ((ListView) view).getCount() > 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (listShown(((ViewGroup) view).getChildAt(i))) return true;
			}
		}
		return false;
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
