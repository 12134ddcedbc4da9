/*
 * Likes and then unlikes ad 2001 on its detail screen. After each click the test waits for the
 * like view to be enabled again, then checks the label and its colour: the zero string in monsoon
 * when not liked, and the one-like plural in purple when liked.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

/** Like and unlike an ad; the count and its colour follow the server. */
public class LikeAdTest extends AppRun {

    @Test
    public void likeThenUnlike() {
        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        TextView likes = detail.findViewById(R.id.chk_like_text);
        // The initial label is read only after the like view is enabled, so the count has loaded
        // first.
        waitUntil(() -> detail.findViewById(R.id.view_like).isEnabled());
        assertEquals(detail.getString(R.string.item_detail_like_count_zero), likes.getText().toString());

        detail.findViewById(R.id.view_like).performClick();
        waitUntil(() -> detail.findViewById(R.id.view_like).isEnabled());
        // With quantity 1, the plural resource picks its singular form, and the second 1 fills in
        // the count.
        assertEquals(detail.getResources().getQuantityString(R.plurals.item_detail_like_counts, 1, 1), likes.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.purple), likes.getCurrentTextColor());

        detail.findViewById(R.id.view_like).performClick();
        waitUntil(() -> detail.findViewById(R.id.view_like).isEnabled());
        assertEquals(detail.getString(R.string.item_detail_like_count_zero), likes.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.monsoon), likes.getCurrentTextColor());
    }
}
