/*
 * Static helpers that attach scene2d action chains to actors: looping scale pulses, fades, slides,
 * moves toward a target box and spins. Most take a RunnableAction that is placed at the end of a
 * sequence, so it runs only after the animation finishes. The class also builds a mission hint
 * panel from atlas regions and reads assets, choosing between plain files and Base64 `.asq` files
 * by GameSettings.useCompiledAssets.
 */
package app.graphics;

import app.manager.FontManager;
import app.motion.CurveMoveAction;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;

import java.util.ArrayList;

public class ActionEffects {
	
	/**
	 * Scales up by 0.1 over 0.3s, pauses 0.05s, then scales back by the same amount, so each 0.65s
	 * cycle ends at the starting scale and the loop never drifts.
	 */
	public static void bounce(Actor actor) {
		actor.addAction(
				Actions.forever(
				Actions.sequence(
						Actions.scaleBy(0.1f, 0.1f, 0.3f, Interpolation.pow2)
						, Actions.delay(0.05f)
						, Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.pow2)
						)
				)
				);
	}
	
	/**
	 * Same cancelling pair as bounce, but each leg lasts 1.2s, giving a 2.45s cycle.
	 */
	public static void bounceScaled(Actor actor, float amount) {
		actor.addAction(
				Actions.forever(
				Actions.sequence(
						Actions.scaleBy(amount, amount, 1.2f, Interpolation.pow2)
						, Actions.delay(0.05f)
						, Actions.scaleBy(-amount, -amount, 1.2f, Interpolation.pow2)
						)
				)
				);
	}
	
	/**
	 * The actor is left in place and only made transparent; the caller's action decides what
	 * happens next.
	 */
	public static void fadeOutThen(Actor actor, RunnableAction action)
	{
		actor.addAction(
				Actions.sequence(
						Actions.alpha(0.0f, 0.3f)
						, action
						)
				);
	}
	
	public static void slideInFromLeft(Actor actor, RunnableAction action) {
		// Starts one full stage width left of x = 0, so the actor is off screen before it becomes
		// visible.
		actor.setPosition(-actor.getStage().getWidth(), actor.getY());
		actor.setVisible(true);
		// The target x centres a 640-unit span in the stage; for example, a stage width of 760
		// gives x = 60.
		actor.addAction(Actions.sequence(
				Actions.moveTo((actor.getStage().getWidth()-640)/2, actor.getY(), 0.4f)
				, action
				)
				);
	}
	
	public static void slideInFromBottom(Actor actor, RunnableAction action) {
		// Saved before the actor.setPosition call below, which passes 1150; the later action targets this
		// saved value.
		float y = actor.getY();
		actor.setPosition(actor.getX(), 1150f);
		actor.setVisible(true);
		// The instant alpha(0) runs first, so the 0.1s fade always starts from fully transparent
		// while the actor moves back to the saved y.
		actor.addAction(Actions.sequence(
				Actions.alpha(0.0f)
				,Actions.parallel(
				Actions.alpha(1f, 0.1f)
				,Actions.moveTo(actor.getX(),y, 0.4f, Interpolation.sineOut)
				)
				, action
				));
	}
	
	/**
	 * Fades out and moves to y = -1150 together over 0.4s, then runs the action; the actor is not
	 * removed.
	 */
	public static void slideOutToBottom(Actor actor, RunnableAction action) {
		actor.addAction(Actions.sequence(
				Actions.parallel(
						Actions.alpha(0.0f, 0.4f)
						, Actions.moveTo(actor.getX(), -1150f, 0.4f)
						)
				, action
				)
				);
	}
	
	/**
	 * Moves 760 units right in 0.3s, keeping its y, then runs the action.
	 */
	public static void slideOutToRight(Actor actor, RunnableAction action) {
		actor.addAction(Actions.sequence(
				Actions.moveBy(760f, 0.0f, 0.3f)
				, action
				)
				);
	}
	
	/**
	 * Same cancelling pair as bounce, with a caller-given amount and time; count is passed straight
	 * to Actions.repeat.
	 */
	public static void bounceRepeated(Actor actor, float amount, float time, int count) {
		// Each repetition lasts 2 * time + 0.05 seconds.
		actor.addAction(Actions.repeat(count,
				Actions.sequence(
					Actions.scaleBy(amount, amount, time, Interpolation.pow2)
					, Actions.delay(0.05f)
					, Actions.scaleBy(-amount, -amount, time, Interpolation.pow2)
					)
				)
				);
	}
	
	/**
	 * For example, a 100-wide actor sent to a 50-wide box at x = 200 is aimed at x = 175. The
	 * computed duration drives only the scale, while CurveMoveAction sets the move on its own
	 * terms.
	 */
	public static void moveToTarget(Actor actor, float x, float y, float width, float height, RunnableAction action) {
		// duration = 0.3 * distance / 100, at least 0.1
		float duration = 0.3f * (float)Math.sqrt( (y-actor.getY())*(y-actor.getY()) + (x-actor.getX())*(x-actor.getX()) )/100f;
		// For example, a distance of 500 gives 1.5s, while a distance of 20 gives 0.06s, which is
		// raised to 0.1s.
		if (duration < 0.1f) duration = 0.1f;
		
		// Offsets the target by half the difference between the actor's getWidth() and the given
		// width; getHeight() and height below work the same way.
		x = x - (actor.getWidth()-width)/2;
		y = y - (actor.getHeight()-height)/2;
		// If actor.getWidth() or actor.getHeight() is 0, the ratios below become infinite or NaN;
		// float division does not throw.
		actor.addAction(
				Actions.sequence(
					Actions.parallel(
							Actions.scaleTo(width/actor.getWidth(), height/actor.getHeight(), duration),
							CurveMoveAction.create(x, y)
							)
					
					, action
					)
				);
	}
	
	/**
	 * Same target and duration maths as moveToTarget, but the move is a straight pow2Out moveTo
	 * that shares the computed duration, plus four full turns (1440 degrees) in the same time.
	 */
	public static void spinToTarget(Actor actor, float x, float y, float width, float height, RunnableAction action) {
		// duration = 0.3 * distance / 100, at least 0.1
		float duration = 0.3f * (float)Math.sqrt( (y-actor.getY())*(y-actor.getY()) + (x-actor.getX())*(x-actor.getX()) )/100f;
		if (duration < 0.1f) duration = 0.1f;

		x = x - (actor.getWidth()-width)/2;
		y = y - (actor.getHeight()-height)/2;
		
		actor.addAction(
				Actions.sequence(
					Actions.parallel(
							Actions.scaleTo(width/actor.getWidth(), height/actor.getHeight(), duration),
							Actions.moveTo(x, y, duration, Interpolation.pow2Out),
							Actions.rotateBy(1440f, duration)
							)
							
							
					
					, action
					)
				);
	}
	
	/**
	 * Only values.get(0) is read, so an empty list throws IndexOutOfBoundsException. The 760x1150
	 * blur sits at the panel origin, and the message group is placed at (x, y).
	 */
	public static Group buildMissionPanel(float x, float y, ArrayList<String> values) {

		Group panel = new Group();

		Actor blurBg = new RegionImage(TextureCache.getAllAtlas().findRegion("blur"));
		blurBg.setPosition(0,0);
		blurBg.setSize(760,1150);
		panel.addActor(blurBg);

		Group msgGroup = new Group();
		msgGroup.setPosition(x,y);
		Actor msgBg = new RegionImage(TextureCache.getAllAtlas().findRegion("instruction_bg"));
		msgBg.setSize(400,154);
		msgBg.setPosition(-10,-20);
		msgGroup.addActor(msgBg);

		FittingLabel hintValue = new FittingLabel(values.get(0), FontManager.getInstance().getFont("fntMission"));
        hintValue.setFontScale(0.6f);
        // The label box is 380x124. Its position, (-10 + 10, -20 + 20) = (0, 0), puts it at the
        // message group's own origin, inset inside the background.
        hintValue.setSize(msgBg.getWidth()-20, msgBg.getHeight()-30);
        hintValue.setPosition(msgBg.getX()+10, msgBg.getY()+20);
        hintValue.setWrap(true);
        hintValue.setAlignment(Align.center);
		hintValue.fitText();
        msgGroup.addActor(hintValue);

		panel.addActor(msgGroup);

		return panel;
	}
	
	/**
	 * String.replace changes every ".xml" in the name, so "levels/1.xml" becomes "levels/1.asq";
	 * names without ".xml" are checked unchanged.
	 */
	public static boolean assetExists(String assetName) {
		if (!GameSettings.useCompiledAssets) {
			assetName = assetName.replace(".xml", ".asq");	
		}
		return Gdx.files.internal(assetName).exists();
	}
	
	/**
	 * Can return null, because decodeBase64 yields null when decoding fails.
	 */
	public static String readAsset(String assetName) {
		String result = null;
		// the .asq variant holds the Base64-encoded content
		if (!GameSettings.useCompiledAssets) {
			assetName = assetName.replace(".xml", ".asq");
			result = decodeBase64(Gdx.files.internal(assetName).readString("UTF-8"));
		}
		else {
			result = Gdx.files.internal(assetName).readString("UTF-8");
		}
		return result;
	}
	
	/**
	 * The alpha set to 0 first lets the 0.1s fade-in run from transparent. scaleTo without a
	 * duration snaps to 0.5 at once, while the move to (x, y + height) takes 1s. The fade-out and
	 * the action follow, for about 1.1s in all.
	 */
	public static void flyToAndFade(Actor actor, float x, float y, RunnableAction action) {
		actor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		actor.addAction(Actions.parallel(
				Actions.alpha(1f, 0.1f)
				, Actions.sequence(
						Actions.parallel(Actions.moveTo(x, y + actor.getHeight(), 1f), Actions.scaleTo(0.5f, 0.5f ))
						, Actions.alpha(0f, 0.1f)
						, action
						)
				)
				);
	}
	
	/**
	 * Each cycle lasts 2 * duration + 0.04s, moving alpha between 0.3 and 1.
	 */
	public static void blink(Actor actor, float duration) {
		actor.addAction(
				Actions.forever(
						Actions.sequence(Actions.alpha(0.3f, duration),Actions.delay(0.02f),Actions.alpha(1.0f,duration), Actions.delay(0.02f))
				)
		);
	}

	/**
	 * The instant reset from -360 to 0 leaves the same visible angle, so the loop has no jump. The
	 * action is returned unattached, and the caller must add it.
	 */
	public static Action spin(float time) {
		return Actions.forever(Actions.sequence(Actions.rotateTo(-360f, time), Actions.rotateTo(0.0f)));
	}

	/**
	 * In each repetition, both branches last duration. For example, duration 0.4 gives rotation
	 * legs of 0.1s, 0.2s and 0.1s, and the -20, +40, -20 degrees net to zero.
	 */
	public static Action wiggle(float duration, int number){
		return Actions.repeat(number,
				Actions.parallel(
							Actions.sequence(Actions.alpha(0.6f, duration / 2f)
									, Actions.alpha(1f, duration / 2f))
							, Actions.sequence(
									Actions.rotateBy(-20, duration / 4, Interpolation.linear)
									, Actions.rotateBy(40, duration / 2, Interpolation.linear)
									, Actions.rotateBy(-20, duration / 4, Interpolation.linear)
										)
								)
								);

	}

	/**
	 * setColor also resets the tint to white before the 0.4s fade-in.
	 */
	public static void fadeIn(Actor actor, RunnableAction action)
	{
		actor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		actor.setVisible(true);
		actor.addAction(
				Actions.sequence(
						Actions.alpha(0.0f)
						, Actions.alpha(1.0f, 0.4f)
						, action
						)
				);
	}
	
	/**
	 * Rises 50 units over 0.9s while fading in, then fades out in 0.1s. The actor stays attached
	 * but invisible.
	 */
	public static void popIn(Actor actor, RunnableAction action) {
		actor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		actor.addAction(
				Actions.parallel(
						Actions.alpha(1f, 0.1f)
						, Actions.sequence(
								Actions.moveBy(0.0f, 50f, 0.9f, Interpolation.linear)
								, Actions.alpha(0.0f, 0.1f)
								, action
								)	
						)
				);
				
	}
	
	/**
	 * Any exception is swallowed, and null is returned instead.
	 */
	public static String encodeBase64(String token) {
    	String result = null;
    	try {
    		result =  Base64Coder.encodeString(token);
    	}
    	catch (Exception e) {
    	}
		return result;
    }   
    
    /**
     * Returns null on failure, so callers must handle null.
     */
    public static String decodeBase64(String token) {
    	String result = null;
    	try {
    		result =  Base64Coder.decodeString(token);
    	}
    	catch (Exception e) {
    	}
		return result;
    }

	/**
	 * label is final so the anonymous Runnable below can capture it.
	 */
	public static void riseAndRemove(final FittingLabel label, float duration, float rise) {
		label.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		label.addAction(
				Actions.sequence(
					Actions.parallel(
							Actions.alpha(1f, 0.15f)
							, Actions.moveBy(0.0f, rise, duration)
					)
					, Actions.alpha(0.0f, 0.15f)
					,Actions.run(new Runnable() {
						@Override
						public void run() {
							label.remove();
						}
					})
					));

	}

}
