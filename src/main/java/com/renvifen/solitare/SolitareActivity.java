package com.renvifen.solitare;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Starts the game: the menu first, since MyFrameLayout adds it, then the board with the 52 cards.
 * The deal runs from the board's first size change.
 */
public class SolitareActivity extends Activity {

	public MyMenuLayout menuLayout;
	public MyFrameLayout layout;
	
	// The suits in color order; the first two are red.
	private final String[] suits = {"c", "g", "l", "z"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.menuLayout = new MyMenuLayout(this, this);
		this.layout = new MyFrameLayout(this, this);
		
		for(int color = 0; color < 4; color++)
		{
			for(int number = 1; number <= 13; number++)
			{
				int front = this.getResources().getIdentifier(suits[color] + number, "drawable", this.getPackageName());
				CardView cv = new CardView(this, this.getResources().getDrawable(front), this.getResources().getDrawable(R.drawable.bottom));
				cv.color = color;
				cv.number = number;
				cv.red = color < 2;
				this.layout.cardsArray.add(cv);
			}
		}
		
		setContentView(this.layout);
	}
	
	/**
	 * Back and Menu show the menu, or hide it when it shows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(this.menuLayout.isVisible)
				this.menuLayout.hide();
			else
				this.menuLayout.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
