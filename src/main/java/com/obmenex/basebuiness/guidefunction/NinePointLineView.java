/*
 * Draws nine gray dots in a 3x3 grid inside the square on the view's shorter side, starting at the
 * top-left corner.
 */
package com.obmenex.basebuiness.guidefunction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 手势密码的九宫格：在可用区域内画出 3x3 个点
 */
public class NinePointLineView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NinePointLineView(Context context) {
		super(context);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		for (int i = 0; i < 9; i++) {
			// Index i maps to column i % 3 and row i / 3. With a 300-pixel side, dot 4 sits at
			// (150, 150) with a radius of about 16.7.
			canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, cell / 6, paint);
		}
	}
}
