/*
 * Moves an actor along a Catmull-Rom curve to a fixed end point, starting from wherever the actor
 * stands when the action begins. create only records the end point. begin builds the curve and the
 * duration. Each update then samples the curve at the interpolated progress and moves the actor
 * there.
 */
package app.motion;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class CurveMoveAction extends TemporalAction {
	private float startX, startY;
	private float endX, endY;
	Vector2 point;

	CatmullRomSpline<Vector2> spline;

	public static CurveMoveAction create(float x, float y) {
		CurveMoveAction action = new CurveMoveAction();			
		action.endX = x;
		action.endY = y;
		return action;
	}

	@Override
	protected void update(float p) {
		point = new Vector2();
		spline.valueAt(point, p);
		actor.setPosition(point.x, point.y);
	}

	@Override
	protected void begin() {
		startX = target.getX();
		startY = target.getY();

		// start and end points are doubled so the spline passes through both of them
		Vector2[] points = new Vector2[] { new Vector2(startX, startY), new Vector2(startX, startY),
				new Vector2(startX + 72, startY - 72), new Vector2(startX - 108, startY - 72),
				new Vector2(startX + (endX - startX) * 2 / 3, startY + (endY - startY) * 2 / 3), new Vector2(endX, endY),
				new Vector2(endX, endY) };

		// The two middle detour points sit at fixed offsets from the start, whatever the end point
		// is, so every path first swings the same way before it heads two thirds of the way to the
		// end.
		spline = new CatmullRomSpline<Vector2>(points, false);

		// duration grows with the straight-line distance
		float length = (float) Math.sqrt((endY - startY) * (endY - startY) + (endX - startX) * (endX - startX));
		// For example, a distance of 300 units gives 300 * 0.3 / 100 = 0.9 seconds, and a start
		// equal to the end gives a duration of 0.
		setDuration(length * 0.3f / 100);
	}
}
