/*
 * Launches the app through Phone on a prepared phone and checks that the main activity opened and
 * is still running. It then walks the decor view to print every visible, non-empty text, and
 * renders the same view into a PNG. collectTexts does the recursive walk, and drawing reads the
 * decor only after launch has laid it out.
 */
package vn.zenberel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vn.zenberel.Phone;

/**
 * The start: the app launched as its host does, on a phone set up for it. Prints the texts of the
 * screen it arrives at and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		Phone.setUp();
		Activity main = Phone.launch();
		assertEquals(MainEnglishActivity.class, main.getClass());
		assertFalse(main.isFinishing());

		View decor = main.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("Main screen (" + main.getClass().getSimpleName() + "):" + texts);

		// The bitmap takes the decor's laid-out size, and createBitmap throws if either side is 0.
		// The target directory must already exist, or FileOutputStream throws.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole. Empty texts are skipped too.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
