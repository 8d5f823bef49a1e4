/*
 * Tests the bouncing-ball Activity under Robolectric, launching it through Start.launch from the
 * package's launch intent. Each test calls launch first, which fills the shared controller and app
 * fields that the helpers read. sample polls the ball's x and y every millisecond while idling the
 * main looper. drawnBall renders the view to a bitmap and finds the red pixels' bounds. Assertions
 * compare these against edges derived from the radius, the step and the bar heights.
 */
package com.solranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Drives the Activity as the launcher starts it. Its thread runs until destroy and writes the
 * position fields unsynchronized, so the tests only sample them while the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class BounceTest
{
	// Robolectric's default screen is 320 x 470 px, so scale = 470 / 180 and the step is 4 * 1.3.
	static final float RADIUS = 28 * 470 / 180f, STEP = 4 * 1.3f;

	/**
	 * Both are null until launch runs, so every test calls launch before any helper.
	 */
	ActivityController<?> controller;
	bounce app;

	void launch() throws Exception
	{
		controller = Start.launch();
		app = (bounce) controller.get();
	}

	/** Samples the ball's position every millisecond for the given time, idling the main looper. */
	float[][] sample(int millis) throws Exception
	{
		float[][] at = new float[millis][];
		for (int i = 0; i < millis; i++)
		{
			Thread.sleep(1);
			// Runs the work queued on the main looper before each read, so posted redraws take
			// effect.
			shadowOf(Looper.getMainLooper()).idle();
			at[i] = new float[] {app.locationX, app.locationY};
		}
		return at;
	}

	/**
	 * Draws the view and returns the red pixels' bounding box {left, top, right, bottom}, then the
	 * ball's x read just before and just after drawing.
	 */
	float[] drawnBall()
	{
		Bitmap bitmap = Bitmap.createBitmap(app.v.getWidth(), app.v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float before = app.locationX;
		app.v.draw(canvas);
		// The box starts inverted, with left and top at the bitmap size and right and bottom at
		// -1, so the first red pixel sets all four; with no red pixel the width comes out
		// negative.
		float[] box = {bitmap.getWidth(), bitmap.getHeight(), -1, -1, before, app.locationX};
		assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == Color.RED)
				{
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
		return box;
	}

	@Test
	public void launchShowsRedBallOnWhiteFullSize() throws Exception
	{
		launch();
		ViewGroup content = app.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		assertSame(app.v, content.getChildAt(0));
		assertEquals(content.getWidth(), app.v.getWidth());
		assertEquals(content.getHeight(), app.v.getHeight());
		assertEquals(RADIUS, app.scaleRadius, 0.001);
		float[] ball = drawnBall();
		// RADIUS is 28 * 470 / 180 = 73.11, truncated to 73, so the box must be about 146 pixels
		// wide; the tolerance of 3 absorbs edge pixels.
		assertEquals(2 * (int) RADIUS, ball[2] - ball[0], 3);
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void radiusScaleIsClampedOnTallScreen() throws Exception
	{
		launch();
		// The expected radius is 28 * 2.8 = 78.4, the capped scale, not 1000dp-based.
		assertEquals(28 * 2.8f, app.scaleRadius, 0.001);
	}

	@Test
	public void threadMovesBallAndViewRedrawsIt() throws Exception
	{
		launch();
		sample(50);
		float x = app.locationX, y = app.locationY;
		// Clearing here means the check below proves a redraw during these 100 ms, not one left
		// from launch.
		shadowOf(app.v).clearWasInvalidated();
		sample(100);
		assertTrue(shadowOf(app.v).wasInvalidated());
		assertNotEquals(x + "," + y, app.locationX + "," + app.locationY);
		float[] ball = drawnBall();
		float center = (ball[0] + ball[2]) / 2;
		// The thread can move the ball while drawing, so the drawn center only has to fall between
		// the x before and after, widened by a step and a pixel.
		assertTrue(center + " drawn", center > Math.min(ball[4], ball[5]) - STEP - 1 && center < Math.max(ball[4], ball[5]) + STEP + 1);
	}

	@Test
	public void ballStaysInsideAndTurnsAtEachEdge() throws Exception
	{
		launch();
		// Focus makes the Activity measure the bars; the 50 ms sample lets the thread pick up the
		// new bottom edge.
		controller.windowFocusChanged(true);
		sample(50);
		int bottom = 470 - app.statusBarHeight - app.titleBarHeight;
		// For x this gives low 72.11 and high 320 - 73 + 2 = 249.
		float[] low = {RADIUS - 1, RADIUS - 1}, high = {320 - (int) RADIUS + 2, bottom - (int) RADIUS + 2};
		float[] min = {1e9f, 1e9f}, max = {-1e9f, -1e9f};
		float[][] at = sample(2500);
		for (int i = 0; i < at.length; i++)
			for (int k = 0; k < 2; k++)
			{
				// q is the previous sample; at i = 0 it is the same sample, so d is 0.
				float p = at[i][k], q = at[Math.max(i - 1, 0)][k];
				assertTrue(p + " within edges", p >= low[k] && p <= high[k]);
				min[k] = Math.min(min[k], p);
				max[k] = Math.max(max[k], p);
				// Away from the edges the ball moves by whole steps.
				float d = Math.abs(p - q) / STEP;
				// Moves are checked only two steps clear of both edges, where the step need not be
				// whole.
				if (Math.min(p, q) > low[k] + 2 * STEP && Math.max(p, q) < high[k] - 2 * STEP)
					assertEquals(Math.round(d), d, 0.01);
			}
		for (int k = 0; k < 2; k++)
		{
			// Extremes within a step and a pixel of each edge show the ball reached all four
			// edges.
			assertEquals(low[k], min[k], STEP + 1);
			assertEquals(high[k], max[k], STEP + 1);
		}
	}

	@Test
	public void barsMeasuredOnFocusRaiseBottomEdge() throws Exception
	{
		launch();
		// Before focus no bars are counted, so y peaks near 470 - 73 + 2 = 399.
		float before = max(sample(1500));
		controller.windowFocusChanged(true);
		int bars = app.statusBarHeight + app.titleBarHeight;
		int[] location = new int[2];
		app.v.getLocationInWindow(location);
		assertEquals(location[1], bars);
		assertTrue(bars > 0);
		sample(50);
		float after = max(sample(1500));
		assertEquals(470 - (int) RADIUS + 2, before, STEP + 1);
		assertEquals(470 - bars - (int) RADIUS + 2, after, STEP + 1);
	}

	@Test
	public void destroyEndsThread() throws Exception
	{
		// Threads alive before launch are removed, leaving exactly the one this launch started.
		Set<Thread> before = threads();
		launch();
		Set<Thread> started = threads();
		started.removeAll(before);
		assertEquals(1, started.size());
		controller.destroy();
		Thread thread = started.iterator().next();
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	static Set<Thread> threads()
	{
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof bounce.bounceThread)
				threads.add(thread);
		return threads;
	}

	static float max(float[][] at)
	{
		// Only y (index 1) counts; an empty array returns -1e9.
		float max = -1e9f;
		for (float[] p : at)
			max = Math.max(max, p[1]);
		return max;
	}
}
