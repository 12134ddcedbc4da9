/*
 * FrameLayout that can force its own measured width and positions a child with id real_header,
 * either shifted left by half its width or centered on the screen. setHeaderWidth stores the width
 * that onMeasure applies, finds the child, measures it, sets its margins and raises it above its
 * siblings. It must run after the child has been inflated.
 */
package com.ebay.flookcore.ui.views.stickygrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ebay.flookcore.R;

public class HeaderLayout extends FrameLayout {

    private View realHeader;
    /**
     * 1 means no width has been set and the parent's spec is used unchanged, so an explicit width
     * of 1 cannot be told apart from that.
     */
    private int mHeaderWidth = 1;

    public HeaderLayout(Context context) {
        super(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        // Looked up again on every setHeaderWidth call.
        realHeader = findViewById(R.id.real_header);
    }

    public void setHeaderWidth(int width) {
        setHeaderWidth(width, 0);
    }
    public void setHeaderWidth(int width, int where) {
    	mHeaderWidth = width;
    	init();
    	
    	WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        
        // Measures with unspecified width and height, so the width is the child's natural content
        // width.
        realHeader.measure(0, 0);
        int realHeaderWidth = realHeader.getMeasuredWidth();
        
    	int margin = 0;
		if(where==0) {
			// For example, a 200px header gets a -100 left margin, which puts its center on this
			// layout's left edge; any other where value centers it instead, e.g.
			// (1080/2)-(200/2)=440.
			margin = realHeaderWidth / -2;
		} else {
			// center the header on the screen
			margin = (screenWidth / 2) - (realHeaderWidth / 2);
		}
		((FrameLayout.LayoutParams) realHeader.getLayoutParams()).setMargins(margin, getResources().getDimensionPixelSize(R.dimen.sticky_header_margin), 0, getResources().getDimensionPixelSize(R.dimen.sticky_header_margin));
		// Draws the header above the other children.
		realHeader.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (mHeaderWidth == 1) {
        	width = widthMeasureSpec;
        } else {
            // Keeps the parent's measure mode but replaces the size with the stored width.
            width = MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(width, heightMeasureSpec);
    }

    /**
     * Only delegates to the parent class.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
