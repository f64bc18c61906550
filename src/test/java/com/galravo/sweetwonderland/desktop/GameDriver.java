/*
 * Boots one game per JVM and gives tests a way to drive it. start launches the LWJGL3 application
 * on a daemon thread. onGl and run post work to the GL thread and block for its result, and
 * waitUntil polls a condition there until a deadline. The current stage is the input processor;
 * find, findRegion and findText search actors depth first, and tap sends a touch down and up at an
 * actor's centre. field, get and set reach private state by reflection.
 */
package com.galravo.sweetwonderland.desktop;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.manager.LanguageManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.RegionImage;

/**
 * Starts the game on the desktop backend the way DesktopLauncher does (a window under Xvfb),
 * with fresh preferences, and drives it from the test thread: code runs on the GL thread
 * through onGl, taps go through the stage like a finger.
 */
public class GameDriver {
	/**
	 * Records platform calls for tests to assert on; start hands this instance to the game.
	 */
	public static final DesktopPlatform platform = new DesktopPlatform();
	/**
	 * Non-null once start has run; later start calls return at once, so all callers in one JVM
	 * share one game.
	 */
	private static Thread thread;

	public static void start() throws Exception {
		if (thread != null) {
			return;
		}
		// A nanoTime-based path gives each run an empty preferences file.
		File prefs = new File("target/prefs-" + System.nanoTime());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(320, 480);
		config.disableAudio(true);
		config.setPreferencesConfig(prefs.getPath(), Files.FileType.Local);
		SweetWonderlandGame.platform = SweetWonderlandGame.Platform.Desktop;
		// Lwjgl3Application runs its loop inside the constructor until exit, hence its own thread;
		// daemon so the JVM can end with the window open.
		thread = new Thread(() -> new Lwjgl3Application(new SweetWonderlandGame(platform), config));
		thread.setDaemon(true);
		thread.start();
		// stage() stays null until the game sets a Stage as input processor, so this waits for the
		// first screen.
		waitUntil(() -> Gdx.app != null && stage() != null, 30);
	}

	public static <T> T onGl(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		// A Throwable from the callable completes the future exceptionally, and get rethrows it
		// wrapped in ExecutionException.
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// A task not run within 30 s fails with TimeoutException.
		return result.get(30, TimeUnit.SECONDS);
	}

	public static void run(Runnable r) throws Exception {
		onGl(() -> {
			r.run();
			return null;
		});
	}

	/** Polls the condition on the GL thread until it holds. */
	public static void waitUntil(BooleanSupplier condition, int seconds) throws Exception {
		// Wall-clock deadline in ms: a 20 s wait ends at now + 20000.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Gdx.app is checked first because onGl needs it to post the task.
			if (Gdx.app != null && onGl(condition::getAsBoolean)) {
				return;
			}
			// 100 ms between polls, so a 10 s wait makes at most about 100 GL round trips.
			Thread.sleep(100);
		}
		// On timeout the message shows the stage, its root child count and root actions, to show
		// where the game stalled.
		assertTrue("condition not reached in " + seconds + " s on " + onGl(() -> stage() + " "
				+ stage().getRoot().getChildren().size + " " + stage().getRoot().getActions()), false);
	}

	public static Stage stage() {
		return Gdx.input == null ? null : (Stage) Gdx.input.getInputProcessor();
	}

	/** Waits until the shown stage is of the given class and has finished loading and building. */
	@SuppressWarnings("unchecked")
	public static <T extends Stage> T waitForStage(Class<T> type, int seconds) throws Exception {
		// Ready when it is the wanted type, the root is fully opaque, has no running actions and
		// has more than one child.
		waitUntil(() -> type.isInstance(stage()) && stage().getRoot().getColor().a == 1f
				&& stage().getRoot().getActions().size == 0 && stage().getRoot().getChildren().size > 1, seconds);
		return (T) onGl(GameDriver::stage);
	}

	/** Touches the middle of the actor and lifts the finger, through the stage. */
	public static void tap(Actor actor) throws Exception {
		run(() -> {
			// The centre in the actor's coordinates goes to stage space, then to screen pixels for
			// touchDown/touchUp; pointer 0, button 0.
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			Stage stage = actor.getStage();
			stage.stageToScreenCoordinates(p);
			stage.touchDown((int) p.x, (int) p.y, 0, 0);
			stage.touchUp((int) p.x, (int) p.y, 0, 0);
		});
	}

	/** The first actor of the class in the stage, depth first, or null. */
	public static <T extends Actor> T find(Group group, Class<T> type) {
		// Each child is tested before its subtree; group itself is never matched.
		for (Actor a : group.getChildren()) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
			if (a instanceof Group) {
				T t = find((Group) a, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The image of the named atlas region (or the button that holds it) shown on the stage, or null. */
	public static Actor findRegion(Group group, String name) {
		for (Actor a : group.getChildren()) {
			// Matches the AtlasRegion's name; images with other region types are skipped.
			if (a instanceof RegionImage && ((RegionImage) a).getRegion() instanceof AtlasRegion
					&& name.equals(((AtlasRegion) ((RegionImage) a).getRegion()).name)) {
				// An image directly inside a ButtonWidget yields the button, so callers tap and
				// test the button.
				return a.getParent() instanceof ButtonWidget ? a.getParent() : a;
			}
			if (a instanceof Group) {
				Actor found = findRegion((Group) a, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the named region shows and can be touched, then taps it. */
	public static Actor tapRegion(String name) throws Exception {
		waitUntil(() -> {
			Actor a = findRegion(stage().getRoot(), name);
			// Touchable and settled, so the tap isn't sent while the region ignores input or is
			// still animating in.
			return a != null && a.isTouchable() && settled(a);
		}, 20);
		Actor a = onGl(() -> findRegion(stage().getRoot(), name));
		tap(a);
		return a;
	}

	/** The back key, as the phone sends it. */
	public static void back() throws Exception {
		run(() -> stage().keyDown(4));
	}

	/** The button (or label) that shows the translation of key, or null. */
	public static Actor findText(Group group, String key) {
		// Matches the translation in the current language, so one key finds the button across
		// language switches.
		String text = LanguageManager.getInstance().translate(key);
		for (Actor a : group.getChildren()) {
			// getText returns a CharSequence, hence contentEquals rather than equals.
			if (a instanceof Label && text.contentEquals(((Label) a).getText())) {
				return a.getParent() instanceof ButtonWidget ? a.getParent() : a;
			}
			Actor found = a instanceof Group ? findText((Group) a, key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the button showing the translation of key can be touched, then taps it. */
	public static void tapText(String key) throws Exception {
		waitUntil(() -> {
			Actor a = findText(stage().getRoot(), key);
			return a != null && a.isTouchable() && settled(a);
		}, 20);
		tap(onGl(() -> findText(stage().getRoot(), key)));
	}

	/** On the stage, with no ancestor still moving in. */
	static boolean settled(Actor actor) {
		// Any running action on an ancestor means the actor is still moving with it; the actor's
		// own actions aren't checked here.
		for (Group g = actor.getParent(); g != null; g = g.getParent()) {
			if (g.getActions().size > 0) {
				return false;
			}
		}
		// An actor detached from the stage never counts as settled.
		return actor.getStage() != null;
	}

	/** The field of o (declared in its class or a superclass), made accessible. */
	static Field field(Object o, String name) {
		// Searches from the runtime class upward, so superclass private fields are found; a
		// subclass field of the same name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void set(Object o, String name, Object v) {
		try {
			field(o, name).set(o, v);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
