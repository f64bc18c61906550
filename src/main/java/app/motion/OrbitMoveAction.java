/*
 * Moves an actor around an ellipse centred on a fixed point, and can turn the actor to follow the
 * path. create stores the centre, radii, speed, duration and interpolation. The start angle is
 * taken from the actor's position relative to the centre on the first update. Each update then
 * places the actor straight from the angle, so the radii set the size of the orbit and the actor's
 * starting distance from the centre does not.
 */
package app.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class OrbitMoveAction extends TemporalAction {

    private float startAngle;
    private float speed;
    private float radiusX;
    private float radiusY;
    private Vector2 center;
    private boolean angleReady;
    private boolean rotateWithPath;

    /**
     * Equal radii give a circular orbit with the interpolation from Interpolation.linear.
     */
    public static OrbitMoveAction create(float centerX, float centerY, float radius, float speed,
            boolean rotateWithPath, float time) {
        return create(centerX, centerY, radius, radius, speed, rotateWithPath, time, Interpolation.linear);
    }

    public static OrbitMoveAction create(float centerX, float centerY, float radiusX, float radiusY, float speed,
            boolean rotateWithPath, float time, Interpolation interpolation) {		
        OrbitMoveAction action = new OrbitMoveAction();
        action.setRadius(radiusX, radiusY);
        action.setDuration(time);
        action.setCenter(centerX, centerY);
        action.angleReady = false;
        action.setSpeed(speed);
        action.setRotateWithPath(rotateWithPath);
        action.setInterpolation(interpolation);
        return action;
    }

    protected void setCenter(float centerX, float centerY) {
        center = new Vector2(centerX, centerY);
    }

    protected void setRotateWithPath(boolean rotate) {
        this.rotateWithPath = rotate;
    }

    protected void setSpeed(float speed) {
        // The sign is flipped here, so a positive speed makes the angle fall during the action;
        // speed counts whole turns over the duration.
        this.speed = -speed;
    }

    public void setRadius(float x, float y) {
        radiusX = x;
        radiusY = y;
    }

    @Override
    protected void begin() {
    }

    @Override
    protected void update(float percent) {
        // The start angle is read once, on the first frame, because the actor's position is only
        // known once the action runs; angle() gives degrees from 0 to 360.
        if (!angleReady) {
            Vector2 position = new Vector2(actor.getX(), actor.getY());

            float degrees = position.sub(center).angle();
            startAngle = (float) Math.toRadians(degrees);
            angleReady = true;
        }

        // turns made so far, offset by the actor's starting angle around the center
        float angle = (float) (2 * Math.PI * ((speed) * percent / 1.0f));
        // For example, speed 2 is stored as -2, so at percent 0.5 the offset is 2π * -1, one full
        // turn back from startAngle.
        angle += startAngle;

        // With radiusX 100, radiusY 50 and an angle of 0, the actor is placed at the centre plus
        // (100, 0).
        actor.setPosition(center.x + radiusX * (float) Math.cos(angle), center.y + radiusY * (float) Math.sin(angle));

        if (rotateWithPath) {
            // Subtracting 90 degrees turns the rotation from the radius direction to the direction
            // along the path.
            float directionAngle = (float) (Math.toDegrees(angle)) - 90;
            actor.setRotation(directionAngle);
        }
    }
}
