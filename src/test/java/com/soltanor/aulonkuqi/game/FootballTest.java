package com.soltanor.aulonkuqi.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class FootballTest {
    private static final float W = 1080, H = 1920;

    /**
     * For each screen quarter (rows) and each path the seed picks (columns, select 1 to 4): the x
     * limit the ball drifts to, or NaN where it falls straight.
     */
    private static final float[][] LIMITS = {
            {Float.NaN, W / 2, 3 * W / 4, W - W / 8},
            {W / 8, Float.NaN, 3 * W / 4, W - W / 8},
            {W / 8 + 30, W / 4, Float.NaN, W - W / 8},
            {W / 8, W / 4, W / 2, Float.NaN}};

    @Test
    public void ballFallsAlongThePathItsQuarterAndSeedPick() {
        float[] starts = {W / 8, 3 * W / 8, 5 * W / 8, 7 * W / 8 - 1};
        for (int quarter = 0; quarter < 4; quarter++) {
            for (int select = 1; select <= 4; select++) {
                long seed = 0;
                while (new Random(seed).nextInt(4) + 1 != select)
                    seed++;
                Football ball = new Football(null, starts[quarter], 300, W, H, seed);
                float y = 300;
                for (int i = 0; i < 200; i++) {
                    ball.update();
                    assertTrue(ball.getY() > y);
                    y = ball.getY();
                }
                float limit = LIMITS[quarter][select - 1];
                String path = "quarter " + quarter + ", select " + select;
                if (Float.isNaN(limit))
                    assertEquals(path, starts[quarter], ball.getX(), 0);
                else
                    // A drift stops within one step past its limit.
                    assertEquals(path, limit, ball.getX(), 40);
            }
        }
    }
}
