/*
 * Draws a thin, half-transparent gray horizontal line under each visible RecyclerView row,
 * spanning the list's width inside its left and right padding.
 */
package com.mt.myapplication.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  private Paint paint = new Paint();

  public DividerItemDecoration() {
    paint.setColor(Color.GRAY);
    // An alpha of 128 out of 255 gives the gray about half opacity.
    paint.setAlpha(128);
    paint.setAntiAlias(false);
    paint.setStrokeWidth(2);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();
    final int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The line sits at the child's bottom edge plus its bottom margin, so a bottom of 120 with a
      // margin of 4 is drawn at y 124.
      final int childTop = child.getBottom() + params.bottomMargin;
      c.drawLine(left, childTop, right, childTop, paint);
    }
  }

}
