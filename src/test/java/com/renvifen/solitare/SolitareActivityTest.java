package com.renvifen.solitare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
		assertEquals(80, fl.cardWidth);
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
		
		// Every card shows at its pile's place, so a touch on the window reaches the stock's top card.
		for(CardView cv : fl.cardsArray)
			assertEquals(new Rect(cv.finalX, cv.finalY, cv.finalX + 80, cv.finalY + 112),
					new Rect(cv.getLeft(), cv.getTop(), cv.getRight(), cv.getBottom()));
		CardView top = fl.topLeftContainers[0].getLast();
		View window = sa.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, top.finalX + 10, top.finalY + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, top.finalX + 10, top.finalY + 10, 0));
		assertSame(top, fl.topLeftContainers[1].getLast());
	}

	@Test
	public void menuShowsResumesDealsAndExits() {
		SolitareActivity sa = Robolectric.buildActivity(SolitareActivity.class).setup().get();
		MyMenuLayout menu = sa.menuLayout;
		press(sa, KeyEvent.KEYCODE_BACK);
		assertTrue(menu.isVisible);
		assertEquals(View.VISIBLE, menu.getVisibility());
		for(int i = 1; i <= 3; i++)
		{
			View button = menu.getChildAt(i);
			assertEquals(new Rect(270, 100 + 105 * (i - 1), 530, 170 + 105 * (i - 1)),
					new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom()));
		}
		press(sa, KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isVisible);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		
		press(sa, KeyEvent.KEYCODE_MENU);
		menu.getChildAt(2).performClick();
		assertFalse(menu.isVisible);
		
		MyFrameLayout fl = sa.layout;
		fl.topRightContainers[0].add(fl.topLeftContainers[0].removeLast());
		fl.showWinner();
		press(sa, KeyEvent.KEYCODE_BACK);
		menu.getChildAt(1).performClick();
		assertFalse(menu.isVisible);
		assertEquals(View.INVISIBLE, fl.textViewWinner.getVisibility());
		for(int i = 0; i < 7; i++)
			assertEquals(i + 1, fl.bottomContainers[i].cards.size());
		assertEquals(24, fl.topLeftContainers[0].cards.size());
		assertEquals(0, fl.topRightContainers[0].cards.size());
		assertEquals(7, fl.onTop);
		
		press(sa, KeyEvent.KEYCODE_BACK);
		menu.getChildAt(3).performClick();
		assertTrue(sa.isFinishing());
	}
	
	private static void press(SolitareActivity sa, int keyCode) {
		sa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		sa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
