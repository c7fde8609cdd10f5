package com.renvifen.solitare;

import java.util.ArrayList;

/**
 * A pile of cards, bottom to top. The last element is the topmost card.
 */
public class CardsContainer {
	public ArrayList<CardView> cards;
	public int x; // position of the container
	public int y;
	public String name; // to determine which container is this
	public int yOffset = 0; // container part (the space under a upturned card) (7 cards)
	public int yOffset0 = 0; // container part (the space under a upside down card) (7 cards)
	public boolean isBottom = false; // is this one of the 7 descendants at the bottom

	public CardsContainer() {
		cards = new ArrayList<CardView>();
	}

	public CardsContainer(boolean isBottom) {
		this.isBottom = isBottom;
		cards = new ArrayList<CardView>();
	}

	public void add(CardView child) {
		child.bringToFront();
		child.myContainer = this;
		cards.add(child);
	}

	/**
	 * The next card goes yOffset below a face-up last card, yOffset0 below a face-down one, or at
	 * (x, y) when empty. Positioning uses finalY and runs before add, while getLast is still the
	 * previous card.
	 */
	public void addAndMove(CardView child) {
		CardView last = getLast();
		if (last == null)
			child.moveTo(x, y);
		else
			if (last.onTop) {
				child.moveTo(x, last.finalY + yOffset);
			} else {
				child.moveTo(x, last.finalY + yOffset0);
			}
		add(child);
	}

	public void addAndAnimate(CardView child) {
		CardView last = getLast();
		if (last == null)
			child.animateTo(x, y);
		else
			if (last.onTop) {
				child.animateTo(x, last.finalY + yOffset);
			} else {
				child.animateTo(x, last.finalY + yOffset0);
			}
		add(child);
	}

	public CardView removeLast() {
		if (cards.size() == 0)
			return null;
		return cards.remove(cards.size() - 1);
	}

	public boolean remove(CardView child) {
		return cards.remove(child);
	}

	public CardView getLast() {
		if (cards.size() == 0)
			return null;
		return cards.get(cards.size() - 1);
	}

	public void clear() {
		cards.clear();
	}

	/**
	 * This gives the y a dropped card is compared against: the top card's resting y, or the base
	 * when empty.
	 */
	public int getLastY() {
		CardView last = getLast();
		if (last == null)
			return y;
		else
			return last.finalY;
	}
}
