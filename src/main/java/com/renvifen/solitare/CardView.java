/*
 * A playing card view that shows one of two drawables, follows touch gestures and moves itself
 * between CardsContainer piles by changing its layout margins. A tap on a card in the container
 * named topLeft0 flips it and slides it onto fl.topLeftContainers[1]. On face-up cards,
 * ACTION_DOWN records the drag origin and checks for a double touch, ACTION_MOVE drags the card
 * along with any cards stacked after it in a bottom pile, and ACTION_UP drops it on a bottom or
 * foundation pile or sends it back. Every flip adjusts the shared counter fl.onTop, and when it
 * reaches 52, finalizeGame starts a timer that moves playable cards to the foundations every 200
 * ms. setDimensions must run before moveTo, animateTo or any touch, because it creates params and
 * sets fl.
 */
package com.renvifen.solitare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CardView extends ImageView implements View.OnTouchListener {

    // General fields
    public CardsContainer myContainer = null;
    /**
     * Assigned only in setDimensions; the flip counters, drag bounds and drop tests below all read
     * it, so it must be set before touches arrive.
     */
    private MyFrameLayout fl;
    public Drawable top, bottom; // front and back of the card
    public boolean onTop = false; // is the card lying on top?
    /**
     * Compared for equality with the top card of a foundation; equal values let a card stack there
     * when its rank is exactly one higher.
     */
    public int color = 0;
    /**
     * A drop on a bottom pile needs this to differ from the pile's last card, giving alternating
     * colours.
     */
    public boolean red = false;
    /**
     * Rank as used by the rules: 1 is treated as an ace and 13 as a king, and stacking always
     * needs a difference of exactly 1.
     */
    public int number = 0;
    /**
     * Defaults only; setDimensions replaces both with the sizes read from fl.
     */
    public int cardWidth = 107;
    public int cardHeight = 150;
    /**
     * Created in setDimensions; its leftMargin and topMargin are the card's resting position, and
     * dragging edits them directly.
     */
    public FrameLayout.LayoutParams params;

    // Fields for gesture detection
    private int startDragX = 0;
    private int startDragY = 0;
    /**
     * Margins at ACTION_DOWN; ACTION_MOVE adds the finger's raw displacement to them.
     */
    private int startDragLeftMargin = 0;
    private int startDragTopMargin = 0;
    private long lastClickTime = 0;
    private long actualTime = 0;

    // animation stuffs
    public int finalX = 0;
    /**
     * Target of the last moveTo or animateTo, set before any animation ends; CardsContainer stacks
     * the next card relative to finalY, so it lines up even while this card is still sliding.
     */
    public int finalY = 0;

    /**
     * True while animateTo runs; ACTION_UP returns false during that time, so no drop is evaluated
     * for a card in flight.
     */
    private boolean isMoving = false;

    // target to selection animation
    private boolean isDragging = false;
    /**
     * Shared between both outline styles in onDraw, which is why onDraw sets the alpha before
     * every use.
     */
    private Paint paint = null;

    public CardView(Context context, Drawable top, Drawable bottom) {
        super(context);
        this.top = top;
        this.bottom = bottom;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(55);
        // Every card starts showing its back, which matches onTop being false.
        setBackgroundDrawable(bottom);
    }

    public void setDimensions(MyFrameLayout fl) {
        this.fl = fl;
        cardWidth = this.fl.cardWidth;
        cardHeight = this.fl.cardHeight;

        params = new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.TOP);
        setLayoutParams(params);
        // The touch listener is registered only here, so a card that never gets dimensions ignores
        // touches.
        setOnTouchListener(this);
    }

    /**
     * Moves at once, keeping finalX/finalY and the margins equal.
     */
    public void moveTo(int x, int y) {
        finalX = x;
        finalY = y;
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    public void animateTo(final int x, final int y) {
        isMoving = true;
        finalX = x;
        finalY = y;

        // Translates by the difference from the current margins; for example, from leftMargin 20
        // to x 120 the view slides 100 px over 400 ms. The margins stay at the old spot until the
        // animation ends.
        TranslateAnimation anim = new TranslateAnimation(0.f, x - params.leftMargin, 0, y - params.topMargin);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Clearing the translation in the same callback that sets the margins keeps the
                // offset from being applied twice, so the card comes to rest exactly at x, y.
                clearAnimation();
                invalidate();
                moveTo(x, y);
                isMoving = false;
            }
        });
        startAnimation(anim);
    }

    /**
     * The counter and face change at once, but onTop only turns true when the 300 ms slide ends,
     * so onTouch still treats the card as face down until it arrives at fl.topLeftContainers[1].
     */
    private void flipAndAnimate() {
        if (!onTop) {
            fl.onTop++;
            finalizeGame();
            setBackgroundDrawable(top);

            TranslateAnimation animTranslate = new TranslateAnimation(0.f, fl.topLeftContainers[1].x - params.leftMargin,
                    0, fl.topLeftContainers[1].y - params.topMargin);
            animTranslate.setInterpolator(new DecelerateInterpolator());
            animTranslate.setDuration(300);
            animTranslate.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    invalidate();
                    moveTo(fl.topLeftContainers[1].x, fl.topLeftContainers[1].y);
                    onTop = true;
                }
            });
            startAnimation(animTranslate);
        }
    }

    /**
     * Turns the card face up with no animation; the guard keeps a repeated call from counting the
     * same card twice.
     */
    public void flipToTop() {
        if (!onTop) {
            fl.onTop++;
            finalizeGame();
            onTop = true;
            setBackgroundDrawable(top);
        }
    }

    public void flipToBottom() {
        if (onTop) {
            fl.onTop--;
            onTop = false;
            setBackgroundDrawable(bottom);
        }
    }

    /**
     * Runs after every increment of fl.onTop, so the end-game scan starts on the flip that brings
     * the count to 52.
     */
    private void finalizeGame() {
        if (fl.onTop == 52) {
            fl.showWinner();

            // The Handler is created on the thread that called this method, here the touch thread;
            // the Timer runs on its own thread and posts each scan back through the Handler so
            // that views are changed only on the first thread.
            final Handler handler = new Handler();
            final Timer t = new Timer();
            TimerTask scanTask = new TimerTask() {

                public void run() {
                    handler.post(new Runnable() {

                        public void run() {
                            // A new deal lowers fl.onTop, and the scan ends with the game it
                            // finishes.
                            if (fl.onTop != 52) {
                                t.cancel();
                                return;
                            }
                            // Indexes 0 to 6 stand for the bottom piles and the rest for cards in
                            // fl.topLeftContainers[1]; with 3 cards there, i runs from 0 to 9, and
                            // i = 7, 8, 9 check cards 0, 1, 2.
                            for (int i = 0; i < fl.topLeftContainers[1].cards.size() + 7; i++) {
                                if (i < 7) {
                                    CardView last = fl.bottomContainers[i].getLast();
                                    if (last != null) {
                                        // Tries the four foundations in order and stops at the
                                        // first move, so each card moves at most once per 200 ms
                                        // tick.
                                        for (int j = 0; j < 4; j++) {
                                            CardView lastT = fl.topRightContainers[j].getLast();
                                            // An ace goes to an empty foundation.
                                            if (lastT == null && last.number == 1) {
                                                last.myContainer.remove(last);
                                                fl.topRightContainers[j].addAndAnimate(last);
                                                break;
                                            }
                                            if (lastT != null)
                                                if (last.color == lastT.color) {
                                                    if (last.number - lastT.number == 1) {
                                                        last.myContainer.remove(last);
                                                        lastT.myContainer.addAndAnimate(last);
                                                        break;
                                                    }
                                                }
                                        }
                                    }
                                } else {
                                    CardView last = fl.topLeftContainers[1].cards.get(i - 7);
                                    if (last != null) {
                                        for (int j = 0; j < 4; j++) {
                                            CardView lastT = fl.topRightContainers[j].getLast();
                                            if (lastT == null && last.number == 1) {
                                                last.myContainer.remove(last);
                                                fl.topRightContainers[j].addAndAnimate(last);
                                                break;
                                            }
                                            if (lastT != null)
                                                if (last.color == lastT.color) {
                                                    if (last.number - lastT.number == 1) {
                                                        last.myContainer.remove(last);
                                                        lastT.myContainer.addAndAnimate(last);
                                                        break;
                                                    }
                                                }
                                        }
                                    }
                                }
                            }

                            // Counts foundation cards to tell whether the scan can stop.
                            int cardCount = 0;
                            for (int i = 0; i < 4; i++)
                                cardCount += fl.topRightContainers[i].cards.size();
                            // The timer and its thread stop once the four foundations hold the
                            // whole deck.
                            if (cardCount == 52)
                                t.cancel();
                        }
                    });
                }
            };
            // The first scan runs without delay, then one runs every 200 ms.
            t.schedule(scanTask, 0, 200);
        }
    }

    private void onDoubleTouch() {
        // Only the last card of its container may jump to a foundation.
        if (myContainer.cards.indexOf(this) != myContainer.cards.size() - 1)
            return;
        if (number == 1) {// an ace goes to the first empty foundation
            // If no foundation is empty, the ace stays where it is.
            for (int i = 0; i < 4; i++) {
                if (fl.topRightContainers[i].cards.size() == 0) {
                    // Before a card leaves a bottom pile, the card under it is turned face up.
                    if (myContainer.isBottom) {
                        int myIndex = myContainer.cards.indexOf(this);
                        if (myIndex != 0)
                            myContainer.cards.get(myIndex - 1).flipToTop();
                    }
                    myContainer.remove(this);
                    fl.topRightContainers[i].addAndAnimate(this);
                    return;
                }
            }
        } else
            for (int i = 0; i < 4; i++) {
                CardView last = fl.topRightContainers[i].getLast();
                if (last != null)
                    if (last.color == color) {
                        // Example: a 5 goes onto a foundation whose top is a 4 with the same
                        // color; a 6 or a 3 is not taken.
                        if (number - last.number == 1) {
                            if (myContainer.isBottom) {
                                int myIndex = myContainer.cards.indexOf(this);
                                if (myIndex != 0)
                                    myContainer.cards.get(myIndex - 1).flipToTop();
                            }
                            myContainer.remove(this);
                            fl.topRightContainers[i].addAndAnimate(this);
                            break;
                        }
                    }
            }
    }

    public boolean onTouch(View v, MotionEvent e) {
        // A touch on the stock is handled whatever the card's face, and it runs before the onTop
        // check.
        if (e.getAction() == MotionEvent.ACTION_DOWN && myContainer.name.equals("topLeft0")) {
            // The card is removed, counted and given its slide before it joins
            // fl.topLeftContainers[1], so it is already listed there while it moves.
            myContainer.remove(this);
            flipAndAnimate();
            fl.topLeftContainers[1].add(this);
            return true;
        }

        if (!onTop)
            return false;

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // In topLeft1 only the last card can move; for the others the move is taken but
                // has no effect.
                if (myContainer.name.equals("topLeft1")) {
                    int myIndex = myContainer.cards.indexOf(this);
                    if (myContainer.cards.size() > myIndex + 1)
                        return true;
                }

                isDragging = true;
                int moveX = (int) e.getRawX();
                int moveY = (int) e.getRawY();

                // Example: a touch down at rawX 300 with leftMargin 40, then a move to rawX 350,
                // gives newLeft 90.
                int newLeft = moveX - startDragX + startDragLeftMargin;
                int newTop = moveY - startDragY + startDragTopMargin;

                // Keeps the card entirely inside fl's width and height.
                if (newLeft < 0)
                    newLeft = 0;
                else if (newLeft > fl.getWidth() - cardWidth)
                    newLeft = fl.getWidth() - cardWidth;

                if (newTop < 0)
                    newTop = 0;
                else if (newTop > fl.getHeight() - cardHeight)
                    newTop = fl.getHeight() - cardHeight;

                params.leftMargin = newLeft;
                params.topMargin = newTop;
                this.setLayoutParams(params);

                if (myContainer.isBottom) {
                    int myIndex = myContainer.cards.indexOf(this);
                    if (myIndex < myContainer.cards.size() - 1) {
                        for (int i = myIndex + 1; i < myContainer.cards.size(); i++) {
                            // The cards after this one follow it, spaced by yOffset; with a
                            // yOffset of 30 they sit at newTop+30, newTop+60 and so on.
                            myContainer.cards.get(i).moveTo(newLeft, newTop + myContainer.yOffset * (i - myIndex));
                        }
                    }
                }

                return true;

            case MotionEvent.ACTION_DOWN:
                actualTime = fl.getTime();
                // A touch counts as a double touch when it comes less than fl.doubleTouchDelta
                // after the recorded time; lastClickTime is not updated in that case, so a third
                // quick touch is compared with the first.
                if (actualTime - lastClickTime < fl.doubleTouchDelta)
                    onDoubleTouch();
                else
                    lastClickTime = actualTime;

                startDragX = (int) e.getRawX();
                startDragY = (int) e.getRawY();
                startDragLeftMargin = params.leftMargin;
                startDragTopMargin = params.topMargin;
                // Bringing this card forward and then each following card in order keeps the
                // dragged run drawn above the other views, in its stacking order.
                this.bringToFront();

                if (myContainer.isBottom) {
                    int myIndex = myContainer.cards.indexOf(this);
                    if (myIndex < myContainer.cards.size() - 1)
                        for (int i = myIndex + 1; i < myContainer.cards.size(); i++)
                            myContainer.cards.get(i).bringToFront();
                }

                return true;

            case MotionEvent.ACTION_UP:
                isDragging = false;
                if (isMoving)
                    return false;

                // Lokalizing new position from the motion event
                int x = params.leftMargin;
                // The drop is judged by the card's top-left margin, not by the finger position.
                int y = params.topMargin;

                boolean isDropped = false;

                // try to drop on the bottom
                for (int i = 0; i < 7; i++) {
                    int xx = fl.bottomContainers[i].x;
                    int yy = fl.bottomContainers[i].getLastY();

                    // Hit test within half a card on each axis; for a 107x150 card, that is less
                    // than 53 px horizontally (integer division) and less than 75 px vertically,
                    // measured from the pile's x and its last card's finalY.
                    if (Math.abs(x - xx) < cardWidth / 2 && Math.abs(y - yy) < cardHeight / 2) {
                        CardView last = fl.bottomContainers[i].getLast();
                        if (last == null) {
                            // An empty bottom pile only takes a king (13); any other card goes
                            // back to its own container.
                            if (number == 13) { // a kiraly dobva
                                int myIndex = myContainer.cards.indexOf(this);
                                if (myIndex != 0)
                                    myContainer.cards.get(myIndex - 1).flipToTop();
                                moveToContainer(fl.bottomContainers[i]);
                            } else
                                moveToContainer(myContainer);
                            isDropped = true;
                        } else {
                            if (last.red != red) { // piros fekete
                                // A card needs the opposite colour and a rank one lower; number >
                                // 1 keeps an ace out of the bottom piles.
                                if (last.number - number == 1 && number > 1) { // folytonos
                                    int myIndex = myContainer.cards.indexOf(this);
                                    if (myIndex != 0)
                                        myContainer.cards.get(myIndex - 1).flipToTop();

                                    // moveToContainer carries this card and every card after it.
                                    moveToContainer(last.myContainer);
                                } else
                                    moveToContainer(myContainer);
                            } else
                                moveToContainer(myContainer);
                            isDropped = true;
                        }

                        // The first pile in range decides the drop: even a rejected drop sets
                        // isDropped, and no other pile is tried.
                        break;
                    }
                }

                if (!isDropped)// try to drop on the top
                    for (int i = 0; i < 4; i++) {
                        int xx = fl.topRightContainers[i].x;
                        int yy = fl.topRightContainers[i].y;

                        if (Math.abs(x - xx) < cardWidth / 2 && Math.abs(y - yy) < cardHeight / 2) {
                            int myIndex = myContainer.cards.indexOf(this);
                            // Only the last card of its container can go to a foundation: an ace
                            // onto an empty one, or a card of the same color that is one rank
                            // higher.
                            if (myIndex == myContainer.cards.size() - 1) {
                                CardView last = fl.topRightContainers[i].getLast();

                                if (last == null) {
                                    if (number == 1) {
                                        if (myIndex != 0)
                                            myContainer.cards.get(myIndex - 1).flipToTop();
                                        myContainer.remove(this);
                                        fl.topRightContainers[i].addAndAnimate(this);
                                        isDropped = true;
                                    }
                                } else {
                                    if (last.color == color) { // szin
                                        if (number - last.number == 1) { // folytonos
                                            if (myContainer.isBottom) {
                                                if (myIndex != 0)
                                                    myContainer.cards.get(myIndex - 1).flipToTop();
                                            }
                                            myContainer.remove(this);
                                            last.myContainer.addAndAnimate(this);
                                            isDropped = true;
                                        }
                                    }
                                }
                            }

                            // A foundation in range ends the search even when it rejects the card;
                            // isDropped then stays false, and the card returns to its own
                            // container below.
                            break;
                        }
                    }

                if (!isDropped)
                    moveToContainer(myContainer);

                return true;
        }
        return false;
    }

    /**
     * Takes the cards from this one to the end of the source list, in order; the index never
     * changes, because each removal shifts the next card into it. Each card is then added with
     * addAndAnimate, which stacks it under the one before. Passing the card's own container
     * animates the run back to its old places.
     */
    private void moveToContainer(CardsContainer container) {
        ArrayList<CardView> cards = new ArrayList<CardView>();
        int myIndex = myContainer.cards.indexOf(this);
        while (myIndex < myContainer.cards.size()) {
            cards.add(myContainer.cards.get(myIndex));
            myContainer.remove(myContainer.cards.get(myIndex));
        }
        for (int i = 0; i < cards.size(); i++)
            container.addAndAnimate(cards.get(i));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // While a drag is under way, a dark outline is drawn at alpha 177; a face-up card in a
        // bottom pile that is not dragged gets only a faint top line at alpha 55, marking its edge
        // where cards overlap.
        super.onDraw(canvas);
        // TOUCH related
        if (isDragging) {
            paint.setAlpha(177);
            canvas.drawLine(0, 0, cardWidth, 0, paint);
            canvas.drawLine(0, 0, 0, cardHeight, paint);
            // The right and bottom lines are drawn at width-1 and height-1 so that they fall
            // inside the view.
            canvas.drawLine(cardWidth - 1, 0, cardWidth - 1, cardHeight, paint);
            canvas.drawLine(0, cardHeight - 1, cardWidth, cardHeight - 1, paint);
        } else if (onTop)
            if (myContainer.isBottom) {
                paint.setAlpha(55);
                canvas.drawLine(0, 0, cardWidth, 0, paint);
            }
    }

    /*
    * animation parameters...
    */
    class AnimParams {
        public long duration = 0;
        public long interval = 0;
        public int startX = 0;
        public int startY = 0;
        public int endX = 0;
        public int endY = 0;
        public int startScaleX = 0;
        public int startScaleY = 0;
        public int endScaleX = 0;
        public int endScaleY = 0;
        public float step = 0;
        public float actual = 0;
    }
}
