// Stand-in for the animation helper me.maxwin.view.Anim of the maxwin view library, which is not
// available here. Written from the app's calls: each method only plays an animation on the view;
// the callers set visibility themselves.
package me.maxwin.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class Anim {

	private static final long DURATION = 300;

	public Anim() {
	}

	/** 左右晃动，提示输入有误 */
	public static void animyaohuang(View view) {
		Animation a = new TranslateAnimation(0, 10, 0, 0);
		a.setInterpolator(new CycleInterpolator(7));
		a.setDuration(700);
		view.startAnimation(a);
	}

	/** 向上展开 */
	public static void animxiangshang(View view) {
		slide(view, 0, 0, 1, 0);
	}

	/** 向下收缩 */
	public static void animxiangxia(View view) {
		slide(view, 0, 0, -1, 0);
	}

	/** 向右 */
	public static void animxiangyou(View view) {
		slide(view, -1, 0, 0, 0);
	}

	/** 向左 */
	public static void animxiangzuo(View view) {
		slide(view, 1, 0, 0, 0);
	}

	/** 转一圈 */
	public static void animxuanzhuan(View view) {
		rotate(view, 360);
	}

	public static void animxuanzhuan90(View view) {
		rotate(view, 90);
	}

	public static void animxuanzhuan270(View view) {
		rotate(view, 270);
	}

	private static void slide(View view, float fromX, float toX, float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(DURATION);
		view.startAnimation(a);
	}

	private static void rotate(View view, float degrees) {
		Animation a = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(DURATION * 2);
		view.startAnimation(a);
	}
}
