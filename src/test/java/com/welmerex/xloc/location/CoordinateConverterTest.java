package com.welmerex.xloc.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoordinateConverterTest {

	private static final double SHIFT_X = 0.0052;
	private static final double SHIFT_Y = -0.0031;

	/** A grid whose shifted position is the grid point moved by (SHIFT_X, SHIFT_Y). */
	@Before
	public void loadShiftedGrid() {
		int[][] base = new int[2][660];
		for (int x = 0; x < 660; x++) {
			base[0][x] = (int) Math.round((72 + 0.1 * x + SHIFT_X) * 100000);
			// rows of the second table rise by 10000 each through getOffset's own step
			base[1][x] = (int) Math.round((10 + SHIFT_Y) * 100000);
		}
		CoordinateConverter.offsetBase = base;
		CoordinateConverter.offsetDelta = new byte[2][450][660];
		CoordinateConverter.dataLoaded = true;
	}

	@Test
	public void convertCoordinateUndoesTheGridShift() {
		double[] p = CoordinateConverter.convertCoordinate(116.3512, 39.9021, RuntimeEnvironment.getApplication());
		assertEquals(116.3512 - SHIFT_X, p[0], 1e-5);
		assertEquals(39.9021 - SHIFT_Y, p[1], 1e-5);
	}

	@Test
	public void getOffsetAddsRowDeltasToTheColumnBase() {
		CoordinateConverter.offsetDelta[0][0][3] = 7;
		CoordinateConverter.offsetDelta[0][1][3] = -2;
		assertEquals((CoordinateConverter.offsetBase[0][3] + 5) / 100000.0, CoordinateConverter.getOffset(0, 3, 2), 1e-12);
		assertEquals((CoordinateConverter.offsetBase[1][3] + 20000) / 100000.0, CoordinateConverter.getOffset(1, 3, 2), 1e-12);
	}

	@Test
	public void pointsOutsideTheGridGiveNull() {
		assertNull(CoordinateConverter.convertCoordinate(2.35, 48.85, RuntimeEnvironment.getApplication()));
		assertNull(CoordinateConverter.convertCoordinate(116.35, 60.0, RuntimeEnvironment.getApplication()));
	}
}
