/*
 * Drives SolitareActivity under Robolectric by sending touches straight to cards, taps to the
 * window and key presses to the activity, then checks which container each card ends in and where
 * it lands. The fields set in start are shared by every test. Most tests first rebuild a position
 * with lay, and only then drag or touch. They call idle after a move and before any check on
 * margins or face state, because the cards fly to their places on the main looper.
 */
package com.renvifen.solitare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Plays the game as SolitareActivity joins it, in an 800x480 window: 73x102 cards, the stock at
 * (124, 10), the waste at (207, 10), the foundations from (373, 10) and the piles from (124, 122).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SolitareActivityTest {

	/**
	 * Kept so that turningKeepsPilesAndMovesThem can send a configuration change to the same
	 * activity.
	 */
	private ActivityController<SolitareActivity> controller;
	private SolitareActivity sa;
	private MyFrameLayout fl;
	/**
	 * Index 0 of topLeftContainers is the stock and index 1 is the waste.
	 */
	private CardsContainer stock, waste;
	private CardsContainer[] piles, foundations;
	
	@Before
	public void start() {
		// setup carries the activity through create, start, resume and first layout, so startDeals
		// can check the deal with no further step.
		controller = Robolectric.buildActivity(SolitareActivity.class).setup();
		sa = controller.get();
		fl = sa.layout;
		stock = fl.topLeftContainers[0];
		waste = fl.topLeftContainers[1];
		piles = fl.bottomContainers;
		foundations = fl.topRightContainers;
	}

	@Test
	public void startDeals() {
		assertEquals(73, fl.cardWidth);
		for(int i = 0; i < 7; i++)
		{
			// Pile i holds i + 1 cards and only its last is face up: 28 cards lie on the piles, 7
			// of them face up, which is the onTop count checked below.
			assertEquals(i + 1, piles[i].cards.size());
			for(int j = 0; j <= i; j++)
				assertEquals(j == i, piles[i].cards.get(j).onTop);
		}
		// 52 - 28 = 24 cards are left for the stock.
		assertEquals(24, stock.cards.size());
		assertEquals(7, fl.onTop);
		assertFalse(sa.menuLayout.isVisible);
		assertEquals(View.INVISIBLE, sa.menuLayout.getVisibility());
		
		// Every card shows at its pile's place, so a touch on the window reaches the stock's top card.
		for(CardView cv : fl.cardsArray)
			assertEquals(new Rect(cv.finalX, cv.finalY, cv.finalX + 73, cv.finalY + 102),
					new Rect(cv.getLeft(), cv.getTop(), cv.getRight(), cv.getBottom()));
		CardView top = stock.getLast();
		// A point 10 px inside the card's corner, sent through the window rather than to the card.
		tapWindow(top.finalX + 10, top.finalY + 10);
		assertSame(top, waste.getLast());
	}
	
	@Test
	public void touchOnStockDrawsToWaste() {
		CardView cv = stock.getLast();
		// One ACTION_DOWN is enough to draw; no ACTION_UP is sent.
		touch(cv, MotionEvent.ACTION_DOWN, cv.finalX, cv.finalY);
		assertSame(cv, waste.getLast());
		assertEquals(23, stock.cards.size());
		// The drawn card turns face up, so onTop goes from 7 to 8 at once, before any idle.
		assertEquals(8, fl.onTop);
		idle();
		assertTrue(cv.onTop);
		assertEquals(207, cv.params.leftMargin);
		assertEquals(10, cv.params.topMargin);
	}
	
	@Test
	public void clickOnEmptyStockTurnsWasteBack() {
		// Draws all 24 cards one at a time, always at the stock's place (124, 10).
		while(stock.cards.size() > 0)
			touch(stock.getLast(), MotionEvent.ACTION_DOWN, 124, 10);
		idle();
		// Copied because turning the waste back empties waste.cards.
		List<CardView> drawn = new ArrayList<CardView>(waste.cards);
		// (134, 20) lies inside the empty stock's 73x102 area at (124, 10).
		tapWindow(134, 20);
		assertEquals(0, waste.cards.size());
		assertEquals(24, stock.cards.size());
		for(int i = 0; i < 24; i++)
		{
			CardView cv = stock.cards.get(i);
			// The order reverses: the waste's top card, drawn.get(23), becomes stock index 0.
			assertSame(drawn.get(23 - i), cv);
			assertFalse(cv.onTop);
			assertEquals(10, cv.finalY);
		}
		// Back to 7, since the turned-back cards are all face down.
		assertEquals(7, fl.onTop);
	}
	
	@Test
	public void dragMovesStackOntoTableauAndTurnsUpCardBeneath() {
		// Colors 0 and 1 are red and colors 2 and 3 are black.
		CardView hidden = card(0, 9), black6 = card(2, 6), red5 = card(0, 5), red7 = card(1, 7);
		lay(piles[0], hidden, black6, red5);
		// Flipped after lay, because lay turns every card it lays face up.
		hidden.flipToBottom();
		lay(piles[1], red7);
		// Dragging black6 carries red5, which lies on top of it.
		drag(black6, piles[1]);
		assertEquals(Arrays.asList(red7, black6, red5), piles[1].cards);
		assertEquals(Arrays.asList(hidden), piles[0].cards);
		assertTrue(hidden.onTop);
		// Piles step 20 px per card in this window: red7 at 122, black6 at 142, red5 at 162.
		assertEquals(122 + 20, black6.params.topMargin);
		assertEquals(122 + 40, red5.params.topMargin);
		assertEquals(207, red5.params.leftMargin);
	}
	
	@Test
	public void tableauTakesKingsOnEmptyPilesAndSendsWrongCardsBack() {
		CardView black8 = card(2, 8), hidden = card(3, 2), king = card(2, 13);
		lay(piles[0], black8);
		// Laying no cards just empties pile 2 into the stock.
		lay(piles[2]);
		lay(piles[3], hidden, king);
		hidden.flipToBottom();
		drag(king, piles[2]);
		assertEquals(Arrays.asList(king), piles[2].cards);
		assertTrue(hidden.onTop);
		
		// A queen on an empty pile, a black 7 and a red 6 on the black 8 all go back.
		CardView queen = card(0, 12), black7 = card(3, 7), red6 = card(0, 6);
		lay(piles[4], queen);
		lay(piles[5]);
		lay(piles[6], black7);
		lay(piles[1], red6);
		// Each of these drops fails: the queen is not a king, black7 is the same color as black8,
		// and red6 is not one below 8.
		drag(queen, piles[5]);
		drag(black7, piles[0]);
		drag(red6, piles[0]);
		assertEquals(Arrays.asList(queen), piles[4].cards);
		assertEquals(Arrays.asList(black7), piles[6].cards);
		assertEquals(Arrays.asList(red6), piles[1].cards);
		assertEquals(Arrays.asList(black8), piles[0].cards);
		// Sent back as the pile's only card, so it sits at the pile's own x and y.
		assertEquals(piles[1].x, red6.params.leftMargin);
		assertEquals(piles[1].y, red6.params.topMargin);
		
		// In the waste only the top card can be dragged.
		CardView red7 = card(0, 7), top = card(1, 2);
		lay(waste, red7, top);
		// red7 lies under top in the waste, so the drag is refused and red7 stays at the waste's x
		// of 207.
		drag(red7, piles[0]);
		assertEquals(Arrays.asList(red7, top), waste.cards);
		assertEquals(207, red7.params.leftMargin);
	}
	
	@Test
	public void foundationTakesAceThenSameSuitOneHigher() {
		CardView hidden = card(1, 9), ace = card(2, 1), two = card(2, 2), otherThree = card(3, 3);
		CardView three = card(2, 3), onThree = card(0, 2);
		lay(piles[0], hidden, ace);
		hidden.flipToBottom();
		lay(piles[1], two);
		lay(piles[2], otherThree);
		lay(piles[4], three, onThree);
		// Foundation 0 starts empty here, so the ace of color 2 goes onto it.
		drag(ace, foundations[0]);
		drag(two, foundations[0]);
		assertEquals(Arrays.asList(ace, two), foundations[0].cards);
		assertTrue(hidden.onTop);
		assertEquals(373, two.params.leftMargin);
		assertEquals(10, two.params.topMargin);
		
		// Another suit, and a card with a card on top of it, go back.
		drag(otherThree, foundations[0]);
		// The three of the right suit is refused because onThree lies on it.
		drag(three, foundations[0]);
		assertEquals(2, foundations[0].cards.size());
		assertEquals(Arrays.asList(otherThree), piles[2].cards);
		assertEquals(Arrays.asList(three, onThree), piles[4].cards);
		assertEquals(piles[4].y, three.params.topMargin);
	}
	
	@Test
	public void doubleTouchSendsCardsToFoundations() {
		// Foundation 0 already holds the ace of color 2, so two can go onto it.
		CardView placed = card(2, 1), hidden = card(1, 5), ace = card(0, 1), hidden2 = card(3, 4), two = card(2, 2);
		lay(foundations[0], placed);
		lay(piles[0], hidden, ace);
		hidden.flipToBottom();
		lay(piles[1], hidden2, two);
		hidden2.flipToBottom();
		// Foundation 0 is taken, so this ace goes to foundation 1 at x 373 + 83.
		doubleTouch(ace);
		doubleTouch(two);
		idle();
		assertEquals(Arrays.asList(ace), foundations[1].cards);
		assertEquals(Arrays.asList(placed, two), foundations[0].cards);
		assertTrue(hidden.onTop);
		assertTrue(hidden2.onTop);
		assertEquals(373 + 83, ace.params.leftMargin);
		assertEquals(10, two.params.topMargin);
		
		// A card with a card on top of it stays in its pile.
		CardView three = card(2, 3), onThree = card(1, 2);
		lay(piles[2], three, onThree);
		// This three would fit on the two on foundation 0, but onThree lies on it.
		doubleTouch(three);
		idle();
		assertEquals(Arrays.asList(three, onThree), piles[2].cards);
		assertEquals(2, foundations[0].cards.size());
	}
	
	@Test
	public void lastCardFaceUpWinsAndFillsFoundations() throws InterruptedException {
		// 51 cards lie face up and last lies face down on the stock.
		CardView last = layAllButOneFaceUp();
		assertEquals(View.INVISIBLE, fl.textViewWinner.getVisibility());
		
		// The winner text shows right after this touch, before any idle.
		touch(last, MotionEvent.ACTION_DOWN, 124, 10);
		assertEquals(View.VISIBLE, fl.textViewWinner.getVisibility());
		// At most 100 passes of 100 ms each.
		waitForScan(100);
		for(int i = 0; i < 4; i++)
			for(int j = 0; j < 13; j++)
			{
				assertEquals(i, foundations[i].cards.get(j).color);
				assertEquals(j + 1, foundations[i].cards.get(j).number);
			}
		// With all 52 cards on the foundations, the piles and the waste must be empty.
		assertEquals(0, count(piles) + waste.cards.size());
		
		// A new game ends the scan, so an ace of the new deal stays in its pile.
		touch(layAllButOneFaceUp(), MotionEvent.ACTION_DOWN, 124, 10);
		press(KeyEvent.KEYCODE_BACK);
		sa.menuLayout.getChildAt(1).performClick();
		// If the scan still ran, it would move this lone ace to a foundation.
		CardView ace = card(0, 1);
		lay(piles[0], ace);
		// Waits the full 10 passes here, because the foundations never reach 52 cards.
		waitForScan(10);
		assertEquals(Arrays.asList(ace), piles[0].cards);
		assertEquals(0, count(foundations));
	}
	
	/**
	 * Lays every card face up but one, which is returned face down on the stock. Two aces lie on
	 * their foundations, one on pile 5 and one in the waste, the kings on the piles and the rest in
	 * the waste.
	 */
	private CardView layAllButOneFaceUp() {
		CardView last = card(3, 13);
		last.flipToBottom();
		for(CardView cv : new ArrayList<CardView>(fl.cardsArray))
		{
			if(cv == last)
				continue;
			// Removing the card from its container before adding it keeps each card in only one
			// container.
			cv.myContainer.remove(cv);
			cv.flipToTop();
			// Aces of colors 0 and 1 go onto the foundation with their own index.
			if(cv.number == 1 && cv.color < 2)
				foundations[cv.color].addAndMove(cv);
			else if(cv.number == 1 && cv.color == 2)
				piles[5].addAndMove(cv);
			else if(cv.number == 13)
				piles[cv.color].addAndMove(cv);
			else
				waste.addAndMove(cv);
		}
		// Every other card has left its container, so the stock ends up holding only last.
		last.myContainer.remove(last);
		stock.addAndMove(last);
		return last;
	}
	
	/** The scan runs on a timer in real time and posts its moves to the main looper. */
	private void waitForScan(int passes) throws InterruptedException {
		// Stops early once every card is on a foundation.
		for(int wait = 0; wait < passes && count(foundations) < 52; wait++)
		{
			Thread.sleep(100);
			idle();
		}
	}
	
	@Test
	public void menuShowsResumesDealsAndExits() {
		MyMenuLayout menu = sa.menuLayout;
		// The first Back shows the menu and the second hides it again.
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(menu.isVisible);
		assertEquals(View.VISIBLE, menu.getVisibility());
		for(int i = 1; i <= 3; i++)
		{
			View button = menu.getChildAt(i);
			// Buttons are 260x70 and placed 105 px apart from y 100; for example, i = 2 gives
			// (270, 205, 530, 275).
			assertEquals(new Rect(270, 100 + 105 * (i - 1), 530, 170 + 105 * (i - 1)),
					new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom()));
		}
		press(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isVisible);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		
		press(KeyEvent.KEYCODE_MENU);
		// Child 2 resumes the game by hiding the menu.
		menu.getChildAt(2).performClick();
		assertFalse(menu.isVisible);
		
		// A card on foundation 0 and the winner text shown let the test check that a new game
		// clears both.
		foundations[0].add(stock.removeLast());
		fl.showWinner();
		press(KeyEvent.KEYCODE_BACK);
		// Child 1 deals again.
		menu.getChildAt(1).performClick();
		assertFalse(menu.isVisible);
		assertEquals(View.INVISIBLE, fl.textViewWinner.getVisibility());
		for(int i = 0; i < 7; i++)
			assertEquals(i + 1, piles[i].cards.size());
		assertEquals(24, stock.cards.size());
		assertEquals(0, foundations[0].cards.size());
		assertEquals(7, fl.onTop);
		
		press(KeyEvent.KEYCODE_BACK);
		// Child 3 finishes the activity.
		menu.getChildAt(3).performClick();
		assertTrue(sa.isFinishing());
	}
	
	@Test
	public void turningKeepsPilesAndMovesThem() {
		// One draw gives a face-up card in the waste and an onTop of 8, so the test can check that
		// both survive the turn.
		touch(stock.getLast(), MotionEvent.ACTION_DOWN, 124, 10);
		idle();
		List<CardsContainer> all = all();
		List<List<CardView>> before = new ArrayList<List<CardView>>();
		for(CardsContainer c : all)
			before.add(new ArrayList<CardView>(c.cards));
		
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
		// The checks below read the same fl and the same containers, so they pass only if the
		// layout is kept and laid out again rather than rebuilt.
		controller.configurationChange();
		idle();
		assertEquals(480, fl.getWidth());
		assertEquals(57, fl.cardWidth);
		// 13 containers: 7 piles, 4 foundations, the stock and the waste.
		for(int i = 0; i < 13; i++)
		{
			CardsContainer c = all.get(i);
			assertEquals(before.get(i), c.cards);
			for(CardView cv : c.cards)
			{
				assertEquals(c.x, cv.getLeft());
				assertEquals(57, cv.getWidth());
			}
		}
		assertEquals(67 + 10, waste.getLast().getLeft());
		// In portrait the piles step 8 px per card, so the 7th card of pile 6 sits 6 * 8 below the
		// pile.
		assertEquals(piles[6].y + 6 * 8, piles[6].getLast().getTop());
		assertEquals(8, fl.onTop);
	}
	
	/**
	 * The order is fixed so that index i of before matches container i.
	 */
	private List<CardsContainer> all() {
		List<CardsContainer> all = new ArrayList<CardsContainer>(Arrays.asList(piles));
		all.addAll(Arrays.asList(foundations));
		all.addAll(Arrays.asList(fl.topLeftContainers));
		return all;
	}
	
	/**
	 * Each color and number pair occurs once among the 52 cards, so the first match is the only
	 * one.
	 */
	private CardView card(int color, int number) {
		for(CardView cv : fl.cardsArray)
			if(cv.color == color && cv.number == number)
				return cv;
		throw new IllegalArgumentException();
	}
	
	/**
	 * Lays the cards face up on the pile, after the pile's own cards go to the stock face down.
	 */
	private void lay(CardsContainer pile, CardView... cards) {
		// The pile's old cards go face down onto the stock, which grows by that many.
		while(pile.cards.size() > 0)
		{
			CardView cv = pile.removeLast();
			cv.flipToBottom();
			stock.addAndMove(cv);
		}
		for(CardView cv : cards)
		{
			cv.myContainer.remove(cv);
			cv.flipToTop();
			pile.addAndMove(cv);
		}
	}
	
	private static int count(CardsContainer[] containers) {
		int n = 0;
		for(CardsContainer c : containers)
			n += c.cards.size();
		return n;
	}
	
	private static void touch(CardView cv, int action, int rawX, int rawY) {
		// Sending the event to the card itself skips the window's hit testing.
		cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
	}
	
	private static void drag(CardView cv, CardsContainer to) {
		// The press starts at the card's place, and the move and release land on the target's last
		// card position.
		touch(cv, MotionEvent.ACTION_DOWN, cv.finalX, cv.finalY);
		touch(cv, MotionEvent.ACTION_MOVE, to.x, to.getLastY());
		touch(cv, MotionEvent.ACTION_UP, to.x, to.getLastY());
		// Lets the drop, or the flight back, finish.
		idle();
	}
	
	private static void doubleTouch(CardView cv) {
		// Two taps in a row, with no idle between them.
		for(int i = 0; i < 2; i++)
		{
			touch(cv, MotionEvent.ACTION_DOWN, cv.finalX, cv.finalY);
			touch(cv, MotionEvent.ACTION_UP, cv.finalX, cv.finalY);
		}
	}
	
	private void tapWindow(int x, int y) {
		// Going through the decor view lets the window pick which view gets the touch.
		View window = sa.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
	
	private void press(int keyCode) {
		// Both down and up are sent, and onKeyDown runs only on the down, so each press toggles
		// the menu once.
		sa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		sa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
	
	/** Runs the main looper past the card flights. */
	private static void idle() {
		// Advances the looper's clock by one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
