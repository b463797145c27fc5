package cloud.talririo.com;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The tests' application: it decodes and draws once on the main thread as it starts, so that
 * Robolectric's native graphics are loaded before worker threads decode or draw (their first use
 * racing on workers aborts the JVM).
 */
public class TestApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icab_ldot2);
		new Canvas(bitmap.copy(Bitmap.Config.ARGB_8888, true)).drawColor(0);
		// Decoding a file also sets up the native file and buffer classes.
		File file = new File(getCacheDir(), "first.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		BitmapFactory.decodeFile(file.getPath());
	}
}
