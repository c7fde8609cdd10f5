/*
 * Lays out and deals a seven-column solitaire table inside a FrameLayout. The table has two piles
 * at the top left, four at the top right and seven bottom piles, each backed by a CardsContainer
 * and outlined by an ImageView. The first size change deals a new game through newGame, and later
 * size changes call resizeGame, which keeps every card in its container and only recomputes sizes
 * and coordinates. Both paths run setupCardDimensions, then setupCardContainers, then
 * setupBorders, because container coordinates depend on the card size and the outlines depend on
 * the container coordinates.
 */
package com.renvifen.solitare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class MyFrameLayout extends FrameLayout {

	/**
	 * The cards newGame deals; randomize reorders this list itself, so its order changes with
	 * every new game.
	 */
	public ArrayList<CardView> cardsArray = new ArrayList<CardView>();
	public int yOffset = 0;
	/**
	 * Gap in pixels between piles and at the table edge; xOffset is the extra left margin used
	 * only when cards are sized by height, so the columns stay centered.
	 */
	public int border = 10, xOffset = 0;
	/**
	 * Set by newGame so that every later size change rescales the table instead of dealing again.
	 */
	public boolean init = false;
	
	public FrameLayout cardsFrame;
	public SolitareActivity sa;
	
	/**
	 * Used only as the 107:150 aspect ratio when scaling cards to the view.
	 */
	public final int cardOriginalWidth = 107, cardOriginalHeight = 150;
	public int cardWidth = 0, cardHeight = 0, onTop = 0;
	
	public TextView textViewWinner;
	
	public CardsContainer[] topLeftContainers = new CardsContainer[2];
	public CardsContainer[] topRightContainers = new CardsContainer[4];
	public CardsContainer[] bottomContainers = new CardsContainer[7];
	
	private ImageView[] topLeftBorders = new ImageView[2];
	private ImageView[] topRightBorders = new ImageView[4];
	private ImageView[] bottomBorders = new ImageView[7];
	
	public Date date = new Date();
    
	public long doubleTouchDelta = 400;
	
	public MyFrameLayout(Context context, SolitareActivity sa) {
		super(context);
		this.sa = sa;
		
		for(int i = 0; i < 2; i++)
			topLeftContainers[i] = new CardsContainer();
		for(int i = 0; i < 4; i++)
			topRightContainers[i] = new CardsContainer();
		for(int i = 0; i < 7; i++)
			bottomContainers[i] = new CardsContainer(true);
		
		Drawable borderDrawable = this.getResources().getDrawable(R.drawable.border);
		
		for(int i = 0; i < 2; i++)
		{
			topLeftBorders[i] = new ImageView(context);
			topLeftBorders[i].setBackgroundDrawable(borderDrawable);
		}
		for(int i = 0; i < 4; i++)
		{
			topRightBorders[i] = new ImageView(context);
			topRightBorders[i].setBackgroundDrawable(borderDrawable);
		}
		for(int i = 0; i < 7; i++)
		{
			bottomBorders[i] = new ImageView(context);
			bottomBorders[i].setBackgroundDrawable(borderDrawable);
		}
		
		// Tapping the empty stock slot moves all cards from the waste back, face down
		topLeftBorders[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cards are taken from the end of the waste and appended to the stock, so the
				// order is reversed: waste [A, B, C] becomes stock [C, B, A].
				if(onTop != 52 && topLeftContainers[0].cards.size() == 0)
				{
					while(topLeftContainers[1].cards.size() > 0)
					{
						CardView cv = topLeftContainers[1].removeLast();
						cv.flipToBottom();
						topLeftContainers[0].addAndMove(cv);
					}
				}
			}
			
		});
		
		this.textViewWinner = new TextView(context);
		this.textViewWinner.setTextSize(60);
		this.textViewWinner.setTextColor(Color.RED);
		this.textViewWinner.setGravity(Gravity.CENTER);
		this.textViewWinner.setShadowLayer(5, 0, 0, Color.BLACK);
		this.textViewWinner.setTypeface(null, Typeface.BOLD);
		this.textViewWinner.setText("YOU WIN");
		this.textViewWinner.setVisibility(View.INVISIBLE);
		
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background));
		
		// Cards and outlines live in this child frame so they can be cleared together with
		// removeAllViews; the winner text and the menu are added after it and are therefore drawn
		// above it.
		this.cardsFrame = new FrameLayout(context);
        this.addView(this.cardsFrame);
        this.addView(this.textViewWinner);
        
        this.addView(this.sa.menuLayout);
	}

	/**
	 * Replaces the stored date with the current time and returns it in milliseconds since the
	 * epoch.
	 */
	public long getTime()
	{
	    date = new Date();
	    return date.getTime();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// init is false only before the first deal, so the first size change deals and later ones
		// keep the game and rescale it.
		if(this.init)
		{
			this.resizeGame();
		}
		else
		{
			this.newGame();
		}
		// The cards and frames were added and sized during layout, after the measure pass, so they
		// are measured again at the new size before they are laid out.
		measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}
	
	public void randomize()
	{
		// Each of the n passes removes the card at a random index from 0 to n - 1 and appends it
		// to the end; the list keeps its size, and an empty list is left as it is.
		for(int i = 0; i < cardsArray.size(); i++)
		{
			int rp = (int) Math.floor(Math.random() * cardsArray.size());
			CardView tempcv = cardsArray.remove(rp);
			cardsArray.add(tempcv);
		}
	}
	
	public void resizeGame()
	{
		// setupBorders adds the outlines back before any card, so the cards are drawn above them.
		this.cardsFrame.removeAllViews();
		this.setupCardDimensions();
		this.setupCardContainers(true);
		this.setupBorders();
		
		for(int i = 0; i < 7; i++)
		{
			// Cards are placed from the bottom of the pile up, because each card's y is read from
			// the previous card's finalY.
			for(int j = 0; j < this.bottomContainers[i].cards.size(); j++)
			{
				this.bottomContainers[i].cards.get(j).setDimensions(this);
				this.cardsFrame.addView(this.bottomContainers[i].cards.get(j));
				
				if(j > 0)
				{
					CardView prev = this.bottomContainers[i].cards.get(j - 1);
					int yy;
					// A face-up previous card leaves a gap of yOffset and a face-down one the
					// smaller yOffset0; with cardHeight 143 those gaps are 28 and 14 pixels.
					if(prev.onTop)
						yy = prev.finalY + bottomContainers[i].yOffset;
					else
						yy = prev.finalY + bottomContainers[i].yOffset0;
					this.bottomContainers[i].cards.get(j).moveTo(this.bottomContainers[i].x, yy);
				}
				else
				{
					this.bottomContainers[i].cards.get(j).moveTo(this.bottomContainers[i].x, this.bottomContainers[i].y);
				}
					
			}
		}
		
		// Cards in the top-right and top-left piles are stacked at one point, with no offset.
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < this.topRightContainers[i].cards.size(); j++)
			{
				this.topRightContainers[i].cards.get(j).setDimensions(this);
				this.cardsFrame.addView(this.topRightContainers[i].cards.get(j));
				this.topRightContainers[i].cards.get(j).moveTo(this.topRightContainers[i].x, this.topRightContainers[i].y);
			}
		}
		
		for(int i = 0; i < 2; i++)
		{
			for(int j = 0; j < this.topLeftContainers[i].cards.size(); j++)
			{
				topLeftContainers[i].cards.get(j).setDimensions(this);
				this.cardsFrame.addView(this.topLeftContainers[i].cards.get(j));
				if(j == 0)
					topLeftContainers[i].cards.get(j).animateTo(this.topLeftContainers[i].x, this.topLeftContainers[i].y);
				else
					topLeftContainers[i].cards.get(j).moveTo(this.topLeftContainers[i].x, this.topLeftContainers[i].y);
			}
		}
	}
	
	public void newGame()
	{
		hideWinner();
		init = true;

		this.cardsFrame.removeAllViews();
		// Shuffling happens before the cards are added, so the frame's child order and the stock
		// order both follow the new order.
		this.randomize();

		this.setupCardDimensions();
		this.setupCardContainers(false);
		this.setupBorders();
		
		// Every card is turned face down and pushed onto the stock pile topLeftContainers[0] in
		// list order, so the last card of the shuffled list is its top.
		for(int i = 0; i < cardsArray.size(); i++)
		{
			cardsArray.get(i).setDimensions(this);
			cardsArray.get(i).flipToBottom();
			this.cardsFrame.addView(cardsArray.get(i));
			this.topLeftContainers[0].addAndMove(cardsArray.get(i));
		}
		this.onTop = 0;

		// Deal i + 1 cards to each bottom pile, turning the last one face up
		for(int i = 0; i < 7; i++)
		{
			// Pile i holds i cards before its last pass, so cards.get(i) is the card just dealt;
			// the deal takes 1 + 2 + ... + 7 = 28 cards from the stock's end.
			for(int j = 0; j < i + 1; j++)
			{
				this.bottomContainers[i].addAndMove(this.topLeftContainers[0].removeLast());
				if(j == i)
					this.bottomContainers[i].cards.get(i).flipToTop();
			}
		}
		
		// Dealing also closes the menu, which is how the menu's new-game button returns the player
		// to the table.
		this.sa.menuLayout.hide();
	}
	
	private void setupCardDimensions()
	{
		// Seven columns share the width, with a border before each column and one after the last.
		// For example, width 800 gives (800 - 10) / 7 - 10 = 102.86, floored to 102, and a height
		// of round(150 / 107 * 102) = 143.
		this.cardWidth = (int) Math.floor((float) (this.getWidth() - border) / 7 - border);
		this.cardHeight = Math.round((float) cardOriginalHeight / cardOriginalWidth * this.cardWidth);
		// The fit test counts two card rows, three borders and twelve bottom-pile offsets of
		// cardHeight / 5; for cardHeight 143 that is 286 + 30 + 343.2 = 659.2 pixels.
		this.xOffset = 0;
		// If the cards sized by width do not fit vertically, size them by height and center horizontally
		if((this.cardHeight * 2) + (this.border * 3) + (((float) this.cardHeight / 5) * 12) > this.getHeight())
		{
			// Solves 4.4 * cardHeight + 3 * border = height, since 2 rows plus 12 fifths make 4.4
			// card heights. For a 800 x 480 view, (480 - 30) / 4.4 = 102.27 gives cardHeight 102,
			// cardWidth round(107 / 150 * 102) = 73 and xOffset (800 - 511 - 60) / 2 = 114.
			this.cardHeight = (int) ((this.getHeight() - (this.border * 3)) / 4.4f);
			this.cardWidth = Math.round((float) cardOriginalWidth / cardOriginalHeight * this.cardHeight);
			this.xOffset = (this.getWidth() - (this.cardWidth * 7) - (this.border * 6)) / 2;
		}
	}
	
	private void setupCardContainers(boolean resize)
	{
		for(int i = 0; i < 7; i++)
		{
			// With resize false the piles are emptied and renamed for a new deal; with resize true
			// they keep their cards and only their coordinates change.
			if(!resize)
			{
				this.bottomContainers[i].clear();
				this.bottomContainers[i].name = "bottom" + i;
			}
			// Columns step by cardWidth + border, so cardWidth 102 puts them at x 10, 122, 234 and
			// so on; the bottom row starts one card height plus two borders down, below the top
			// row.
			this.bottomContainers[i].x = this.xOffset + this.border + i * (this.cardWidth + this.border);
			this.bottomContainers[i].y = this.border * 2 + this.cardHeight;
			// resizeGame spaces cards by yOffset below a face-up card and by yOffset0, half as
			// large, below a face-down one.
			this.bottomContainers[i].yOffset = this.cardHeight / 5;
			this.bottomContainers[i].yOffset0 = this.cardHeight / 10;
		}
		
		for(int i = 0; i < 2; i++)
		{
			if(!resize)
			{
				this.topLeftContainers[i].clear();
				this.topLeftContainers[i].name = "topLeft" + i;
			}
			this.topLeftContainers[i].x = this.xOffset + this.border + i * (this.cardWidth + this.border);
			this.topLeftContainers[i].y = this.border;
		}
		
		for(int i = 0; i < 4; i++)
		{
			if(!resize)
			{
				this.topRightContainers[i].clear();
				this.topRightContainers[i].name = "topRight" + i;
			}
			// Shifted three columns right, the four top-right piles fill columns 3 to 6, which
			// leaves column 2 of the top row empty.
			this.topRightContainers[i].x = this.xOffset + this.border + (i + 3) * (this.cardWidth + this.border);
			this.topRightContainers[i].y = this.border;
		}
	}
	
	private void setupBorders()
	{
		for(int i = 0; i < 7; i++)
		{
			// Each outline is 4 pixels larger than a card and shifted 2 pixels up and left,
			// framing the slot with a 2-pixel margin on every side.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.cardWidth + 4, this.cardHeight + 4, Gravity.TOP);
			params.leftMargin = this.bottomContainers[i].x - 2;
			params.topMargin = this.bottomContainers[i].y - 2;
			this.bottomBorders[i].setLayoutParams(params);
			// Both callers empty cardsFrame first, which this needs because a view can have only
			// one parent.
			this.cardsFrame.addView(this.bottomBorders[i]);
		}
		
		for(int i = 0; i < 2; i++)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.cardWidth + 4, this.cardHeight + 4, Gravity.TOP);
			params.leftMargin = this.topLeftContainers[i].x - 2;
			params.topMargin = this.topLeftContainers[i].y - 2;
			this.topLeftBorders[i].setLayoutParams(params);
			this.cardsFrame.addView(this.topLeftBorders[i]);
		}
		
		for(int i = 0; i < 4; i++)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.cardWidth + 4, this.cardHeight + 4, Gravity.TOP);
			params.leftMargin = this.topRightContainers[i].x - 2;
			params.topMargin = this.topRightContainers[i].y - 2;
			this.topRightBorders[i].setLayoutParams(params);
			this.cardsFrame.addView(this.topRightBorders[i]);
		}
	}
	
	public void showWinner()
	{
		this.textViewWinner.setVisibility(View.VISIBLE);
	}
	
	public void hideWinner()
	{
		this.textViewWinner.setVisibility(View.INVISIBLE);
	}
}
