package com.ralrito.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws arrows to show the user
 */
public class TutorialView extends View {
	/**
	 * Shared by curves and arrowheads. drawArrowhead leaves it on FILL, so each curve pass sets
	 * STROKE again.
	 */
	private final Paint paint = new Paint();
	private final Path path = new Path();
	private final List<Point[]> quadCurvePoints = new ArrayList<Point[]>();
	private final List<Point[]> quarticCurvePoints = new ArrayList<Point[]>();
	private final int arrowheadSizeX;
	private final int arrowheadSizeY;

	public TutorialView(Context context) {
		super(context);
		Resources res = getResources();
		// Semi-transparent black (alpha 0x99) dims the screen behind the arrows.
		setBackgroundColor(Color.parseColor("#99000000"));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Util.convertDpToPixels(3f, res));
		paint.setAntiAlias(true);
		arrowheadSizeX = (int)Util.convertDpToPixels(12f,res);
		arrowheadSizeY = (int)Util.convertDpToPixels(12f,res);
	}

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		setBackgroundColor(Color.parseColor("#99000000"));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Util.convertDpToPixels(3f, res));
		paint.setAntiAlias(true);
		arrowheadSizeX = (int)Util.convertDpToPixels(12f,res);
		arrowheadSizeY = (int)Util.convertDpToPixels(12f,res);
	}

	public TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Resources res = getResources();
		setBackgroundColor(Color.parseColor("#99000000"));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Util.convertDpToPixels(3f, res));
		paint.setAntiAlias(true);
		arrowheadSizeX = (int)Util.convertDpToPixels(12f,res);
		arrowheadSizeY = (int)Util.convertDpToPixels(12f,res);
	}

	/**
	 * Draw a quadratic curve, we need to specify 3 points.
	 * @param tail center point of the tail of the arrow.
	 * @param middle control point of the curve.
	 * @param head center point of the arrow head.
     */
	public void drawArrow(Point tail, Point middle, Point head){
		// Arrows accumulate until clear() is called. Each call adds one more.
		quadCurvePoints.add(new Point[]{ tail, middle, head });
		invalidate();
	}

	/**
	 * Draw a quartic curve. We need to specify 5 points.
	 * @param tail center point of the tail of the arrow.
	 * @param middle1 first control point of the curve.
	 * @param middle2 second control point of the curve.
     * @param middle3 third control point of the curve.
     * @param head center point of the arrow head.
     */
	public void drawArrow(Point tail, Point middle1, Point middle2, Point middle3, Point head){
		quarticCurvePoints.add(new Point[]{ tail, middle1, middle2, middle3, head });
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(Point[] points: quadCurvePoints) {
			// Reset to STROKE each pass because the previous arrowhead left the paint filled.
			paint.setStyle(Paint.Style.STROKE);
			path.reset();
			path.moveTo(points[0].x, points[0].y);
			path.quadTo(points[1].x, points[1].y, points[2].x, points[2].y);
			canvas.drawPath(path, paint);
			// A quadratic curve ends tangent to the line from its control point to its end point,
			// so the head points along that line.
			float ang = (float)findAngle(points[1].x, points[1].y, points[2].x, points[2].y);
			drawArrowhead(points[2].x, points[2].y, ang, arrowheadSizeX, arrowheadSizeX, canvas);
		}
		for(Point[] points: quarticCurvePoints) {
			paint.setStyle(Paint.Style.STROKE);
			path.reset();
			path.moveTo(points[0].x, points[0].y);
			drawQuarticBezierCurve(points[0],points[1],points[2],points[3],points[4],path);
			canvas.drawPath(path, paint);
			// Likewise, a quartic curve ends tangent to the line from the third control point to
			// the head.
			float ang = (float)findAngle(points[3].x, points[3].y, points[4].x, points[4].y);
			drawArrowhead(points[4].x, points[4].y, ang, arrowheadSizeX, arrowheadSizeX, canvas);
		}
	}

	/**
	 * The triangle (0,0), (0,sizey), (sizex,sizey/2) points along +x. Shifting by half its size
	 * centres it on the location before rotation. With size 12 it spans -6 to 6 on both axes.
	 */
	private void drawArrowhead(int locx, int locy, float angle, int sizex, int sizey, Canvas c) {
		int hx = sizex / 2;
		int hy = sizey / 2;

		c.save();
		c.translate(locx, locy);
		c.rotate(angle);
		c.translate(-hx, -hy);

		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(0, 1 * sizey);
		path.lineTo(1 * sizex, 1 * hy);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		c.drawPath(path, paint);

		c.restore();
	}

	/**
	 * Returns degrees. Adding PI when the end lies left of the start covers the half-plane atan
	 * cannot reach. A vertical segment divides to ±Infinity, so atan gives ±90.
	 */
	private double findAngle(float sx, float sy, float ex, float ey) {

		// arctan = angle in radians from the positive x-axis, clockwise.
		double arctanr = 0;

		arctanr = Math.atan((ey - sy)/(ex - sx));

		if (sx > ex) {
			arctanr = arctanr + Math.PI;
		}

		// arctan = angle in degrees
		return arctanr * (180 / Math.PI);

	}

	private void drawQuarticBezierCurve(Point p0, Point p1, Point p2, Point p3, Point p4, Path path) {
		float t = 0.0f;

		while (t <= 1.0f) {
			// B(t) = (1−t)^4 * P0 + 4(1−t)^3 * t * P1 + 6(1−t)^2 * t^2 * P2 + 4(1−t) * t^3 * P3 + t^4 * P4
			float u = 1.0f - t;
			float u2 = u * u;
			float u3 = u2 * u;
			float u4 = u3 * u;
			float t2 = t * t;
			float t3 = t2 * t;
			float t4 = t3 * t;

			float x = p0.x * u4
					+ 4.0f * u3 * t * p1.x
					+ 6.0f * u2 * t2 * p2.x
					+ 4.0f * u * t3 * p3.x
					+ p4.x * t4;

			float y = p0.y * u4
					+ 4.0f * u3 * t * p1.y
					+ 6.0f * u2 * t2 * p2.y
					+ 4.0f * u * t3 * p3.y
					+ p4.y * t4;

			if (t == 0.0f) {
				path.moveTo(x, y);
			}
			else {
				path.lineTo(x, y);
			}
			// A step of 0.001 samples about 1000 points, joined by straight segments.
			t += 0.001;
		}
	}

	public void clear(){
		quadCurvePoints.clear();
		quarticCurvePoints.clear();
		invalidate();
	}
}
