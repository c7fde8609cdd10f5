package com.renvifen.solitare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SolitareActivityTest {

	@Test
	public void startDeals() {
		SolitareActivity sa = Robolectric.buildActivity(SolitareActivity.class).setup().get();
		MyFrameLayout fl = sa.layout;
		for(int i = 0; i < 7; i++)
		{
			assertEquals(i + 1, fl.bottomContainers[i].cards.size());
			for(int j = 0; j <= i; j++)
				assertEquals(j == i, fl.bottomContainers[i].cards.get(j).onTop);
		}
		assertEquals(24, fl.topLeftContainers[0].cards.size());
		assertEquals(7, fl.onTop);
		assertFalse(sa.menuLayout.isVisible);
		assertEquals(View.INVISIBLE, sa.menuLayout.getVisibility());
	}
}
