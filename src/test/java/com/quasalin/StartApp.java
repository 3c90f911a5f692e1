/*
 * Launches the guide activity fully under Robolectric with native graphics, draws its window's
 * decor view into an ARGB bitmap and saves that bitmap as a PNG under target, so the first screen
 * can be looked at as an image.
 */
package com.quasalin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.xx.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README: mvn -B test -Dtest=StartApp): launches GuideActivity, the
 * launcher, under Robolectric (the stand-in server is up through the test listener) and writes the screen it
 * shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View screen = guide.getWindow().getDecorView();
		// The decor view has its laid-out size once setup() has run, so the bitmap matches the
		// window; a zero width or height would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
