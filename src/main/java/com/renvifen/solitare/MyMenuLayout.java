/*
 * Draws a full-screen menu over the game, made of a translucent backdrop and three buttons stacked
 * around the vertical center. Its own onClick handles all three buttons and tells them apart by
 * the ids 0, 1 and 2 set in the constructor. New game deals through the activity's layout, resume
 * hides the menu, and exit finishes the activity. show and hide keep isVisible in step with the
 * view's visibility, and onSizeChanged recomputes the button positions from the new size.
 */
package com.renvifen.solitare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MyMenuLayout extends FrameLayout implements View.OnClickListener {

	public SolitareActivity sa;
	private ImageView bg;
	private Button buttonNewGame;
	private Button buttonResume;
	private Button buttonExit;
	/**
	 * Mirrors the visibility set by show and hide; calling setVisibility directly would leave it
	 * out of step.
	 */
	public boolean isVisible = false;
	/**
	 * Fixed button size in pixels, not scaled with the screen.
	 */
	private int buttonWidth = 260, buttonHeight = 70;
	
	public MyMenuLayout(Context context, SolitareActivity sa) {
		super(context);
		this.sa = sa;
		
		bg = new ImageView(context);
		
		int[] colors = new int[1];
		
		// Semi-transparent black backdrop
		colors[0] = 0xDC000000;
		
		// The single-pixel bitmap is stretched to fill bg, which FrameLayout's default layout
		// params size to match this menu.
		Bitmap backgroundBitmap = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
		Drawable background = new BitmapDrawable(backgroundBitmap);
		
		bg.setBackgroundDrawable(background);
		this.addView(bg);
		
		this.buttonNewGame = new Button(context);
		this.buttonNewGame.setOnClickListener(this);
		// onClick compares these ids, so each button needs a distinct one.
		this.buttonNewGame.setId(0);
		this.buttonNewGame.setTextSize(15);
		this.buttonNewGame.setTextColor(Color.WHITE);
		this.buttonNewGame.setTypeface(null, Typeface.BOLD);
		this.buttonNewGame.setText(R.string.buttonNewGame);
		this.buttonNewGame.setBackgroundResource(R.drawable.bottom);
		this.addView(buttonNewGame);
		
		this.buttonResume = new Button(context);
		this.buttonResume.setOnClickListener(this);
		this.buttonResume.setId(1);
		this.buttonResume.setTextSize(15);
		this.buttonResume.setTextColor(Color.WHITE);
		this.buttonResume.setTypeface(null, Typeface.BOLD);
		this.buttonResume.setText(R.string.buttonResume);
		this.buttonResume.setBackgroundResource(R.drawable.bottom);
		this.addView(buttonResume);
		
		this.buttonExit = new Button(context);
		this.buttonExit.setOnClickListener(this);
		this.buttonExit.setId(2);
		this.buttonExit.setTextSize(15);
		this.buttonExit.setTextColor(Color.WHITE);
		this.buttonExit.setTypeface(null, Typeface.BOLD);
		this.buttonExit.setText(R.string.buttonExit);
		this.buttonExit.setBackgroundResource(R.drawable.bottom);
		this.addView(buttonExit);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		FrameLayout.LayoutParams paramsBg = new FrameLayout.LayoutParams(this.getWidth(), this.getHeight(), Gravity.TOP);
		this.buttonNewGame.setLayoutParams(paramsBg);
		
		// Every button is centered horizontally at width / 2 - 130. Vertically, new game spans h/2
		// - 140 to h/2 - 70, resume is centered on h/2, and exit starts at h/2 + 70, leaving
		// 35-pixel gaps; for height 480 the tops are 100, 205 and 310.
		FrameLayout.LayoutParams paramsNewGame = new FrameLayout.LayoutParams(this.buttonWidth, this.buttonHeight, Gravity.TOP);
		paramsNewGame.leftMargin = this.getWidth() / 2 - this.buttonWidth / 2;
		paramsNewGame.topMargin = this.getHeight() / 2 - this.buttonHeight * 2;
		this.buttonNewGame.setLayoutParams(paramsNewGame);
		
		FrameLayout.LayoutParams paramsResume = new FrameLayout.LayoutParams(this.buttonWidth, this.buttonHeight, Gravity.TOP);
		paramsResume.leftMargin = this.getWidth() / 2 - this.buttonWidth / 2;
		paramsResume.topMargin = this.getHeight() / 2 - this.buttonHeight / 2;
		this.buttonResume.setLayoutParams(paramsResume);
		
		FrameLayout.LayoutParams paramsExit = new FrameLayout.LayoutParams(this.buttonWidth, this.buttonHeight, Gravity.TOP);
		paramsExit.leftMargin = this.getWidth() / 2 - this.buttonWidth / 2;
		paramsExit.topMargin = this.getHeight() / 2 + this.buttonHeight;
		this.buttonExit.setLayoutParams(paramsExit);
		// The new sizes are set during layout, after the measure pass, so the buttons are measured
		// again before they are laid out.
		measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}
	
	public void show()
	{
		this.isVisible = true;
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		this.isVisible = false;
		this.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if(this.buttonNewGame.getId() == v.getId())
		{
			// newGame also calls hide on this menu, so the fresh deal is shown at once.
			sa.layout.newGame();
		}
		else if(this.buttonResume.getId() == v.getId())
		{
			this.hide();
		}
		else if(this.buttonExit.getId() == v.getId())
		{
			sa.finish();
		}
	}
}
