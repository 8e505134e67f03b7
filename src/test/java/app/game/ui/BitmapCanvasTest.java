/*
 * Checks that restoreCanvas undoes every save on the wrapped Canvas: four saves lift the count
 * from 1 to 5, and one restore returns it to 1.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCanvasTest {

	@Test
	public void restoreCanvasUndoesEverySavedState() {
		BitmapCanvas c = new BitmapCanvas(new Canvas(), 0, 0, 10, 10);
		for (int i = 0; i < 4; i++) {
			c.canvas.save();
		}
		c.restoreCanvas();
		assertEquals(1, c.canvas.getSaveCount());
	}
}
