package app.graphics;

import app.manager.FontManager;
import app.motion.CurveMoveAction;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Base64Coder;

import java.util.ArrayList;

public class ActionEffects {
	
	/**
	 * The +0.1 and -0.1 amounts cancel, so the pair ends where it started.
	 */
	public static void bounce(Actor actor) {
		actor.a(
				Actions.a(
				Actions.b(
						Actions.c(0.1f, 0.1f, 0.3f, Interpolation.f)
						, Actions.b(0.05f)
						, Actions.c(-0.1f, -0.1f, 0.3f, Interpolation.f)
						)
				)
				);
	}
	
	public static void bounceScaled(Actor actor, float amount) {
		actor.a(
				Actions.a(
				Actions.b(
						Actions.c(amount, amount, 1.2f, Interpolation.f)
						, Actions.b(0.05f)
						, Actions.c(-amount, -amount, 1.2f, Interpolation.f)
						)
				)
				);
	}
	
	public static void fadeOutThen(Actor actor, RunnableAction action)
	{
		actor.a(
				Actions.b(
						Actions.a(0.0f, 0.3f)
						, action
						)
				);
	}
	
	public static void slideInFromLeft(Actor actor, RunnableAction action) {
		actor.d(-actor.z().F(), actor.E());
		actor.c(true);
		actor.a(Actions.b(
				Actions.b((actor.z().F()-640)/2, actor.E(), 0.4f)
				, action
				)
				);
	}
	
	public static void slideInFromBottom(Actor actor, RunnableAction action) {
		// Saved before the actor.d call below, which passes 1150; the later action targets this
		// saved value.
		float y = actor.E();
		actor.d(actor.D(), 1150f);
		actor.c(true);
		actor.a(Actions.b(
				Actions.a(0.0f)
				,Actions.a(
				Actions.a(1f, 0.1f)
				,Actions.b(actor.D(),y, 0.4f, Interpolation.m)
				)
				, action
				));
	}
	
	public static void slideOutToBottom(Actor actor, RunnableAction action) {
		actor.a(Actions.b(
				Actions.a(
						Actions.a(0.0f, 0.4f)
						, Actions.b(actor.D(), -1150f, 0.4f)
						)
				, action
				)
				);
	}
	
	public static void slideOutToRight(Actor actor, RunnableAction action) {
		actor.a(Actions.b(
				Actions.a(760f, 0.0f, 0.3f)
				, action
				)
				);
	}
	
	/**
	 * Same cancelling pair as bounce, with a caller-given amount and time; i is passed straight to
	 * Actions.a.
	 */
	public static void bounceRepeated(Actor actor, float amount, float time, int i) {
		actor.a(Actions.a(i,
				Actions.b(
					Actions.c(amount, amount, time, Interpolation.f)
					, Actions.b(0.05f)
					, Actions.c(-amount, -amount, time, Interpolation.f)
					)
				)
				);
	}
	
	public static void moveToTarget(Actor actor, float x, float y, float width, float height, RunnableAction action) {
		// duration = 0.3 * distance / 100, at least 0.1
		float duration = 0.3f * (float)Math.sqrt( (y-actor.E())*(y-actor.E()) + (x-actor.D())*(x-actor.D()) )/100f;
		// E.g. a distance of 500 gives 1.5; any distance under about 33.3 is raised to the 0.1
		// floor.
		if (duration < 0.1f) duration = 0.1f;
		
		// Offsets the target by half the difference between the actor's C() and the given width;
		// r() and height below work the same way.
		x = x - (actor.C()-width)/2;
		y = y - (actor.r()-height)/2;
		// If actor.C() or actor.r() is 0, the ratios below become infinite or NaN; float division
		// does not throw.
		actor.a(
				Actions.b(
					Actions.a(
							Actions.d(width/actor.C(), height/actor.r(), duration),
							CurveMoveAction.create(x, y)
							)
					
					, action
					)
				);
	}
	
	public static void spinToTarget(Actor actor, float x, float y, float width, float height, RunnableAction action) {
		// duration = 0.3 * distance / 100, at least 0.1
		float duration = 0.3f * (float)Math.sqrt( (y-actor.E())*(y-actor.E()) + (x-actor.D())*(x-actor.D()) )/100f;
		// Same timing rule as moveToTarget: distance 500 gives 1.5, and short moves get at least
		// 0.1.
		if (duration < 0.1f) duration = 0.1f;

		x = x - (actor.C()-width)/2;
		y = y - (actor.r()-height)/2;
		
		actor.a(
				Actions.b(
					Actions.a(
							Actions.d(width/actor.C(), height/actor.r(), duration),
							Actions.b(x, y, duration, Interpolation.h),
							Actions.c(1440f, duration)
							)
							
							
					
					, action
					)
				);
	}
	
	public static Group buildMissionPanel(float x, float y, ArrayList<String> values) {

		Group p = new Group();

		Actor img1 = new RegionImage2(TextureCache.getAllAtlas().c("blur"));
		img1.d(0,0);
		img1.f(760,1150);
		p.c(img1);

		Group msgGroup = new Group();
		msgGroup.d(x,y);
		Actor c = new RegionImage2(TextureCache.getAllAtlas().c("instruction_bg"));
		c.f(400,154);
		c.d(-10,-20);
		msgGroup.c(c);

		// Only the first element of values is used; an empty list throws
		// IndexOutOfBoundsException.
		FittingLabel hintValue = new FittingLabel(values.get(0), FontManager.getInstance().getFont("fntMission"));
        hintValue.i(0.6f);
        hintValue.f(c.C()-20, c.r()-30);
        hintValue.d(c.D()+10, c.E()+20);
        hintValue.d(true);
        hintValue.e(1);
		hintValue.fitText();
        msgGroup.c(hintValue);

		p.c(msgGroup);

		return p;
	}
	
	public static boolean assetExists(String assetName) {
		// String.replace changes every ".xml" in the name, not just the extension.
		if (!GameSettings.useCompiledAssets) {
			assetName = assetName.replace(".xml", ".asq");	
		}
		return Gdx.e.b(assetName).a();
	}
	
	public static String readAsset(String assetName) {
		String result = null;
		// the .asq variant holds the Base64-encoded content
		if (!GameSettings.useCompiledAssets) {
			assetName = assetName.replace(".xml", ".asq");
			result = decodeBase64(Gdx.e.b(assetName).b("UTF-8"));
		}
		else {
			result = Gdx.e.b(assetName).b("UTF-8");
		}
		return result;
	}
	
	public static void shake(Actor actor, float x, float y, RunnableAction action) {
		actor.c(1.0f, 1.0f, 1.0f, 0.0f);
		actor.a(Actions.a(
				Actions.a(1f, 0.1f)
				, Actions.b(
						Actions.a(Actions.b(x, y + actor.r(), 1f), Actions.f(0.5f, 0.5f ))
						, Actions.a(0f, 0.1f)
						, action
						)
				)
				);
	}
	
	public static void wobble(Actor actor, float duration) {
		actor.a(
				Actions.a(
						Actions.a(Actions.a(0.3f, duration),Actions.b(0.02f),Actions.a(1.0f,duration), Actions.b(0.02f))
				)
		);
	}

	public static Action spin(float time) {
		return Actions.a(Actions.b(Actions.d(-360f, time), Actions.c(0.0f)));
	}

	/**
	 * The -20, +40 and -20 steps sum to zero over duration/4 + duration/2 + duration/4, which is
	 * one full duration.
	 */
	public static Action wiggle(float duration, int number){
		return Actions.a(number,
				Actions.a(
							Actions.b(Actions.a(0.6f, duration / 2f)
									, Actions.a(1f, duration / 2f))
							, Actions.b(
									Actions.b(-20, duration / 4, Interpolation.a)
									, Actions.b(40, duration / 2, Interpolation.a)
									, Actions.b(-20, duration / 4, Interpolation.a)
										)
								)
								);

	}

	public static void fadeIn(Actor actor, RunnableAction action)
	{
		actor.c(1.0f, 1.0f, 1.0f, 0.0f);
		actor.c(true);
		actor.a(
				Actions.b(
						Actions.a(0.0f)
						, Actions.a(1.0f, 0.4f)
						, action
						)
				);
	}
	
	public static void popIn(Actor actor, RunnableAction action) {
		actor.c(1.0f, 1.0f, 1.0f, 0.0f);
		actor.a(
				Actions.a(
						Actions.a(1f, 0.1f)
						, Actions.b(
								Actions.a(0.0f, 50f, 0.9f, Interpolation.a)
								, Actions.a(0.0f, 0.1f) //alpha
								, action
								)	
						)
				);
				
	}
	
	public static String encodeBase64(String token) {
    	String result = null;
    	// Any exception is swallowed, and the caller gets null instead.
    	try {
    		result =  Base64Coder.c(token);
    	}
    	catch (Exception e) {
    	}
		return result;
    }   
    
    public static String decodeBase64(String token) {
    	String result = null;
    	// Any exception is swallowed, so callers such as readAsset must handle a null result.
    	try {
    		result =  Base64Coder.b(token);
    	}
    	catch (Exception e) {
    	}
		return result;
    }

	/**
	 * dialog is final so the anonymous Runnable below can capture it.
	 */
	public static void dismissDialog(final FittingLabel dialog, float speed, float offsetBy) {
		dialog.c(1.0f, 1.0f, 1.0f, 0.0f);
		dialog.a(
				Actions.b(
					Actions.a(
							Actions.a(1f, 0.15f)
							, Actions.a(0.0f, offsetBy, speed)
					)
					, Actions.a(0.0f, 0.15f) //alpha
					,Actions.a(new Runnable() {
						@Override
						public void run() {
							dialog.K();
						}
					})
					));

	}

}
