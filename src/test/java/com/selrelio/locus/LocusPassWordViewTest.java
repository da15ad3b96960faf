package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocusPassWordViewTest {

	private final List<String> drawn = new ArrayList<>();
	private int tooShort = 0;

	private LocusPassWordView pad() {
		LocusPassWordView pad = new LocusPassWordView(RuntimeEnvironment.getApplication());
		pad.layout(0, 0, 300, 300);
		pad.setOnCompleteListener(drawn::add);
		pad.setOnPatternShortListener(() -> tooShort++);
		return pad;
	}

	/** A finger drawn over the 3x3 grid gives the points it crossed, numbered by rows, each once. */
	@Test
	public void strokeIsReportedAsThePointsItCrossed() {
		Strokes.draw(pad(), 0, 1, 2, 1, 5, 8);
		assertEquals(List.of("01258"), drawn);
		assertEquals(0, tooShort);
	}

	/** A stroke through fewer than four points is refused: no pattern, the short listener is told. */
	@Test
	public void strokeOfFewerThanFourPointsIsRefused() {
		LocusPassWordView pad = pad();
		Strokes.draw(pad, 4, 5, 8);
		assertEquals(0, drawn.size());
		assertEquals(1, tooShort);
		Strokes.draw(pad, 4, 5, 8, 7);
		assertEquals(List.of("4587"), drawn);
	}

	/** The saved pattern turns the lock on and only the same stroke verifies; clearing it turns the lock off. */
	@Test
	public void savedPatternVerifiesOnlyTheSameStroke() {
		LocusPassWordView pad = pad();
		assertFalse(LocusPassWordView.h());
		assertFalse(pad.verifyPassword("01258"));

		LocusPassWordView.savePassword("01258");
		assertTrue(LocusPassWordView.h());
		assertTrue(pad.verifyPassword("01258"));
		assertFalse(pad.verifyPassword("85210"));
		assertFalse(pad.verifyPassword("0125"));
		assertFalse(pad.verifyPassword(null));

		LocusPassWordView.savePassword(null);
		assertFalse(LocusPassWordView.h());
		assertFalse(pad.verifyPassword("01258"));
	}
}
