/*
 * Starts MainActivity under Robolectric, takes the GamePanel it installed, and drives the surface
 * callbacks by hand so the real MainThread runs. The helpers draw each frame into a private bitmap
 * rather than the surface. They hold the holder's monitor, which the loop also takes around update
 * and draw, so a frame or touch never falls inside an update. Each frame() refreshes the shared
 * texts and pixels, and ball, count and pixel read only that last frame, so call frame() before
 * them. Timing checks use the wall clock, measured from the created field.
 */
package com.soltanor.aulonkuqi.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the game as Android starts it: the launcher activity is set up, the host creates the
 * surface, the game loop runs, and the test touches the panel and draws frames into a bitmap
 * between the loop's updates, reading what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameTest {
    /**
     * At xxhdpi a dp is 3 px, so the 360x640 dp qualifiers give a 1080x1920 px panel.
     */
    private static final int WIDTH = 1080, HEIGHT = 1920;
    /**
     * LOGO and PITCH are compared exactly. The kicker and kick sprite colours go through near,
     * which allows small shading differences.
     */
    private static final int LOGO = Color.rgb(26, 35, 126), PITCH = Color.rgb(27, 94, 32);
    private static final int KICKER = Color.rgb(211, 47, 47);
    private static final int KICK_LEFT = Color.rgb(30, 136, 229), KICK_RIGHT = Color.rgb(142, 36, 170);

    private GamePanel panel;
    private long created;
    private final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final int[] pixels = new int[WIDTH * HEIGHT];
    private final List<String> texts = new ArrayList<>();
    /**
     * Records every string passed to drawText before drawing it, so tests can check on-screen text
     * by value.
     */
    private final Canvas canvas = new Canvas(screen) {
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    };

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, and child 0 of the content
        // view is the view set in onCreate.
        ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        panel = (GamePanel) content.getChildAt(0);
        // Taken just before the surface is created, since the tests time the logo and the first
        // ball from that moment.
        created = System.nanoTime();
        surface(true);
    }

    @After
    public void leave() {
        // Destroying the surface after each test is what stops the game loop, as
        // leavingStopsLoopAndComingBackRebuildsGame checks.
        surface(false);
    }

    @Test
    public void launchShowsLogoThenPitchOnRelease() {
        assertEquals(WIDTH, panel.getWidth());
        assertEquals(HEIGHT, panel.getHeight());
        assertTrue(loopRunning());
        frame();
        assertEquals(LOGO, pixel(WIDTH / 2, HEIGHT / 2));
        tap(WIDTH / 2, HEIGHT / 2);
        assertTrue(frame().contains("PRESS TO START"));
        assertEquals(PITCH, pixel(WIDTH / 2, HEIGHT / 4));
    }

    @Test
    public void releaseStartsGameWithKickerAtBottomCentre() {
        tap(WIDTH / 2, HEIGHT / 2);
        frame();
        // Sampled 20 px above the bottom edge, centred, where the kicker stands once a game
        // starts.
        assertFalse(near(pixel(WIDTH / 2, HEIGHT - 20), KICKER));
        tap(WIDTH / 2, HEIGHT / 2);
        List<String> shown = frame();
        assertTrue(shown.toString(), shown.contains("Score: 0") && shown.contains("Best: 0"));
        assertTrue(near(pixel(WIDTH / 2, HEIGHT - 20), KICKER));
    }

    @Test
    public void logoTimesOutThenBallsAppearGrowAndFall() {
        // Nobody touches the screen here, so the prompt can only appear once the logo times out on
        // its own.
        frames(5000, () -> texts.contains("PRESS TO START"));
        assertTrue(millisSinceCreated() >= 3000);
        tap(WIDTH / 2, HEIGHT / 2);
        float[] first = waitForBall();
        assertTrue(millisSinceCreated() >= 4000);
        assertTrue(first[1] < HEIGHT / 3f);
        sleep(300);
        frame();
        float[] later = ball();
        assertTrue(later[1] > first[1]);
        assertTrue(later[2] > first[2]);
    }

    @Test
    public void kickScoresAndBallRisesAndShrinksAway() {
        startGame();
        waitForBall();
        // Soon after it appears: once the ball is drawn about 30 px across.
        frames(2000, () -> ball()[2] >= 30);
        float[] kicked = ball();
        tap(kicked[0], kicked[1]);
        frames(1000, () -> texts.contains("Score: 1"));
        // The sprite depends on which half the kick was in: x 500 is at most 540, so KICK_LEFT is
        // expected.
        int sprite = kicked[0] <= WIDTH / 2f ? KICK_LEFT : KICK_RIGHT;
        int other = sprite == KICK_LEFT ? KICK_RIGHT : KICK_LEFT;
        assertTrue(count(sprite) > 100);
        assertEquals(0, count(other));

        float size = kicked[2], y = kicked[1];
        long end = System.currentTimeMillis() + 1500;
        do {
            float[] rising = ball();
            if (rising != null) {
                // The ball's height may rise by at most 2 px between frames, to allow for edge
                // rounding, and y must never grow. A step from 30 to 32 passes, but 30 to 33
                // fails.
                assertTrue("grew from " + size + " to " + rising[2], rising[2] <= size + 2);
                assertTrue(rising[1] <= y);
                size = rising[2];
                y = rising[1];
            }
            sleep(5);
            frame();
        } while (System.currentTimeMillis() < end);
        // By 1.5 s after the kick the ball has left the screen.
        assertNull(ball());
    }

    @Test
    public void kickAtTopOfScreenKeepsDrawing() {
        startGame();
        // The tap lands in the frame that spawns the first ball, due 4000 ms after the surface
        // was created, so it is handled before that ball is first drawn, while its centre is still
        // the top-left corner. Frames stop for less than the kick sprite's 1000 ms.
        frames(4000, () -> millisSinceCreated() >= 3500);
        // Holding the holder's monitor stalls the loop's next update. Sleeping to 4100 ms inside
        // it puts the tap after the 4000 ms spawn time but before any update runs.
        synchronized (panel.getHolder()) {
            sleep(4100 - millisSinceCreated());
            tap(5, 5);
        }
        sleep(100);
        // The kick sprite is drawn at the top, at 1 px or more, instead of throwing.
        frame();
    }

    @Test
    public void touchThatMovesOrLastsTooLongScoresNothing() {
        startGame();
        float[] ball = waitForBall();
        // Down and up are 60 px apart, so this is a moved touch.
        touch(MotionEvent.ACTION_DOWN, ball[0] - 30, ball[1]);
        touch(MotionEvent.ACTION_UP, ball[0] + 30, ball[1]);
        sleep(200);
        assertTrue(frame().contains("Score: 0"));

        // No frame is drawn while the finger is held, so the ball stays where the screen shows it.
        ball = ball();
        // Held for 3.6 s between down and up.
        touch(MotionEvent.ACTION_DOWN, ball[0], ball[1]);
        sleep(3600);
        touch(MotionEvent.ACTION_UP, ball[0], ball[1]);
        sleep(200);
        assertTrue(frame().contains("Score: 0"));
    }

    @Test
    public void gameOverShowsFinalScoreAndBestStartsNext() {
        startGame();
        float[] ball = waitForBall();
        tap(ball[0], ball[1]);
        frames(1000, () -> texts.contains("Score: 1"));
        // No kick is made after the first, so waiting up to 12 s lets the game run out and show
        // the final score.
        frames(12000, () -> texts.contains("YOUR SCORE: 1"));
        assertNull(ball());
        sleep(200);
        tap(WIDTH / 2, HEIGHT / 2);
        List<String> shown = frame();
        assertTrue(shown.toString(), shown.contains("Score: 0") && shown.contains("Best: 1"));
    }

    @Test
    public void leavingStopsLoopAndComingBackRebuildsGame() {
        startGame();
        waitForBall();
        // Destroying and recreating the surface restarts at the prompt with no ball, so one tap
        // starts a game.
        surface(false);
        assertFalse(loopRunning());

        // Reset because ball timing restarts with the new surface.
        created = System.nanoTime();
        surface(true);
        assertTrue(loopRunning());
        assertTrue(frame().contains("PRESS TO START"));
        assertNull(ball());
        tap(WIDTH / 2, HEIGHT / 2);
        assertTrue(frame().contains("Score: 0"));
        waitForBall();
    }

    /** Does the host's part of creating or destroying the panel's surface. */
    private void surface(boolean create) {
        SurfaceHolder holder = panel.getHolder();
        // The shadow's fake holder keeps the callbacks the panel registered, and each one gets the
        // panel's own holder, as the system would pass it.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(panel)).getFakeSurfaceHolder().getCallbacks()) {
            if (create)
                callback.surfaceCreated(holder);
            else
                callback.surfaceDestroyed(holder);
        }
    }

    private boolean loopRunning() {
        // Counts any live MainThread in the JVM, not only one started by this panel.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof MainThread && t.isAlive());
    }

    /** Draws one frame between the loop's updates and returns the texts it shows. */
    private List<String> frame() {
        texts.clear();
        synchronized (panel.getHolder()) {
            panel.draw(canvas);
        }
        // Fills the shared pixel array that ball, count and pixel read.
        screen.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return texts;
    }

    /** Draws frames until the condition holds. */
    private void frames(long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            frame();
            if (condition.getAsBoolean())
                return;
            sleep(5);
        }
        fail("not shown within " + timeoutMillis + " ms; last texts " + texts);
    }

    private float[] waitForBall() {
        // The 6 s timeout covers the first ball's 4000 ms delay plus the logo.
        frames(6000, () -> ball() != null);
        return ball();
    }

    /** The centre x, y and height of the yellow ball pixels of the last frame, or null. */
    private float[] ball() {
        long sumX = 0, sumY = 0, n = 0;
        int top = HEIGHT, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Yellow means red and green above 200 and blue below 180. The centre is the mean of
            // every such pixel, so other yellow on screen would move it.
            if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 180) {
                sumX += i % WIDTH;
                sumY += i / WIDTH;
                n++;
                top = Math.min(top, i / WIDTH);
                bottom = Math.max(bottom, i / WIDTH);
            }
        }
        // Height counts rows inclusively: matches in rows 100 to 129 give 30.
        return n == 0 ? null : new float[] {(float) sumX / n, (float) sumY / n, bottom - top + 1};
    }

    private int count(int colour) {
        int n = 0;
        for (int p : pixels)
            if (near(p, colour))
                n++;
        return n;
    }

    private int pixel(int x, int y) {
        // Row-major layout: (540, 960) is index 960*1080+540 = 1037340.
        return pixels[y * WIDTH + x];
    }

    private static boolean near(int a, int b) {
        // Sum of the absolute RGB differences, ignoring alpha. 211,47,47 against 205,50,49 gives
        // 6+3+2 = 11, so the two count as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /** The first release ends the logo, the next starts a game. */
    private void startGame() {
        tap(WIDTH / 2, HEIGHT / 2);
        tap(WIDTH / 2, HEIGHT / 2);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0. The event goes back to the pool
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        synchronized (panel.getHolder()) {
            panel.dispatchTouchEvent(event);
        }
        event.recycle();
    }

    private long millisSinceCreated() {
        // nanoTime is monotonic, and integer division truncates it to whole milliseconds.
        return (System.nanoTime() - created) / 1000000;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of letting it continue early.
            throw new AssertionError(e);
        }
    }
}
