/*
 * Hands out palette colors at random without giving the same color twice in a row. getInstance
 * lazily builds the single instance, keeps the first Context and reads eight color resources into
 * mColors. getRandomColor then calls nextRnd, which remembers its last pick in mLastColor.
 */
package com.ebay.flookcore.ui.utils;

import android.content.Context;

import com.ebay.flookcore.R;

import java.util.Random;

public class ColorHelper {

    private Random mRandom;
    private static int[] mColors;
    private static int mRange;
    private int mLastColor;
    private static Context mContext;
    private static ColorHelper mInstance;

    private ColorHelper() {
        mRandom = new Random();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static ColorHelper getInstance(Context context) {
        
        if (mInstance == null) {
            mInstance = new ColorHelper();
            mContext = context;
            loadColors();
        }
        return mInstance;
    }

    private static void loadColors() {
        mColors = new int[] { 
                mContext.getResources().getColor(R.color.light_blue),
                mContext.getResources().getColor(R.color.dark_blue),
                mContext.getResources().getColor(R.color.green),
                mContext.getResources().getColor(R.color.orange),
                mContext.getResources().getColor(R.color.dark_orange),
                mContext.getResources().getColor(R.color.pink),
                mContext.getResources().getColor(R.color.purple),
                mContext.getResources().getColor(R.color.teal_01)
        };
        
        mRange = mColors.length;
    }

    public int getRandomColor() {
        int index = nextRnd();

        // nextRnd returns 1..mRange, so shift it down by one to index the palette.
        return mColors[index - 1];
    }

    // Picks a value in 1..mRange that differs from the previous one
    private int nextRnd() {
        int i = 0;
        // 0 marks "no pick yet", which works because picks start at 1.
        if (mLastColor == 0) {
            i = mRandom.nextInt(mRange) + 1;
            mLastColor = i;
        } else {
            // With mRange 8 and a last pick of 3, nextInt(7)+1 gives 1..7, and values of 3 and up
            // shift to 4..8, so 3 is never returned.
            i = mRandom.nextInt(mRange - 1) + 1;
            if (i >= mLastColor)
                i++;
            mLastColor = i;
        }
        return i;
    }
}
