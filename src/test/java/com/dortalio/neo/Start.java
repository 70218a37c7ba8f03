/*
 * Starts the back end on BackEnd.PORT, builds the LoginActivity and prints the text of each
 * visible text view. It then draws the window into a bitmap saved as target/start.png, and the
 * finally block stops the back end even if a step throws.
 */
package com.dortalio.neo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortalio.neo.backend.BackEnd;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** README's start: the stand-in back end, then the launcher screen; prints its texts, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BackEnd backEnd = new BackEnd().start(BackEnd.PORT);
		try {
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			View v = a.getWindow().getDecorView();
			print(v);
			// The bitmap takes the laid-out decor view's size, and PNG being lossless, the quality
			// of 100 has no effect.
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			// The path is relative to the working directory, so the target directory must already
			// exist.
			try (FileOutputStream o = new FileOutputStream("target/start.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			System.out.println("Saved target/start.png");
		} finally {
			backEnd.stop();
		}
	}

	private static void print(View v) {
		// An invisible view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty text view prints its hint in brackets after the empty text.
			System.out.println(v.getClass().getSimpleName() + ": " + t.getText()
					+ (t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
