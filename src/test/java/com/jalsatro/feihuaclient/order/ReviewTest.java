/*
 * Checks CommentActivity's grade filters over a product's seeded reviews, MyCommentActivity's
 * product and master tabs and the screens their rows open, and the rules ProductCommentActivity
 * keeps before it sends a review. Seeded data comes from the test server; order status read with
 * orderStatus shows whether a review was stored, moving from 4 to 5.
 */
package com.jalsatro.feihuaclient.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.CommentActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.MyCommentActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductCommentActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** a product's reviews by grade, my reviews, and the rules of writing one. */
public class ReviewTest extends OrderTestBase {
    /**
     * Id of CommentActivity's list, read with rows and row from OrderTestBase.
     */
    private static final int LIST = R.id.recycler_comment_list;

    @Test
    public void productReviewsFilterByGrade() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("id", 1).putExtra("type", "product");   // as the product page's "more reviews" starts it
        Activity reviews = launch(CommentActivity.class, intent);
        // Product 1 has three seeded reviews.
        assertEquals(3, rows(reviews, LIST));
        assertEquals("坐垫有点硬。", text(row(reviews, LIST, 0), R.id.tv_comment_comment));   // newest first
        assertEquals("小明", text(row(reviews, LIST, 0), R.id.tv_comment_user));

        click(reviews, R.id.rbtn_comment_good);
        // Good keeps two, bad keeps one; together they account for all three.
        assertEquals(2, rows(reviews, LIST));
        click(reviews, R.id.rbtn_comment_bad);
        assertEquals(1, rows(reviews, LIST));
        assertEquals("坐垫有点硬。", text(row(reviews, LIST, 0), R.id.tv_comment_comment));
        click(reviews, R.id.rbtn_comment_medium);
        // No medium review exists, so the adapter shows one row of view type 1, the empty row.
        assertEquals("none: the empty row", 1, ((RecyclerView) reviews.findViewById(LIST)).getAdapter().getItemViewType(0));
    }

    @Test
    public void myReviewsShowProductAndMasterReviews() {
        login();
        Activity mine = launch(MyCommentActivity.class);
        int list = R.id.recycler_myComment_comments;
        assertEquals(1, rows(mine, list));
        assertEquals("北欧布艺沙发", text(row(mine, list, 0), R.id.tv_productComment_productName));
        assertEquals("坐垫有点硬。", text(row(mine, list, 0), R.id.tv_productComment_comment));
        // Tapping the product part of the row opens that product's detail by productId.
        tap(row(mine, list, 0).findViewById(R.id.linear_factoryProduct_product));
        assertEquals(1, started(ProductDetailActivity.class).getIntExtra("productId", -1));

        click(mine, R.id.rbtn_myComment_mastercomment);
        assertEquals(1, rows(mine, list));
        assertEquals("准时上门，活干得细。", text(row(mine, list, 0), R.id.tv_comment_comment));
        // In the master tab the master part opens MasterDetailActivity by masterId.
        tap(row(mine, list, 0).findViewById(R.id.linear_mastercomment_master));
        assertEquals(1, started(MasterDetailActivity.class).getIntExtra("masterId", -1));
    }

    @Test
    public void writingAReviewNeedsAGradeAndAnOrder() throws Exception {
        login();
        // Without an orderId extra the review screen closes at once.
        assertTrue(launch(ProductCommentActivity.class).isFinishing());

        // Seeded order 2 is at status 4, so it can be reviewed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCommentActivity.class).putExtra("orderId", 2);
        Activity review = launch(ProductCommentActivity.class, intent);
        click(review, R.id.tv_right);   // no grade chosen
        waitForToast("请选择评分");
        // Without a grade the review is refused: the screen stays open and the status stays 4.
        assertFalse(review.isFinishing());
        assertEquals(4, orderStatus(2));

        ((RatingBar) review.findViewById(R.id.rating_productcomment_rate)).setRating(3);
        click(review, R.id.tv_right);   // no text: the review is still sent
        waitForToast("评价成功");
        // Once graded, the review is stored and order 2 moves to status 5.
        assertEquals(5, orderStatus(2));
    }
}
