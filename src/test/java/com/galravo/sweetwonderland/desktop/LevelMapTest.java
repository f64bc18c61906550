/*
 * Tests the level map, the level dialog and the walk of the player marker after a win. Each test
 * first opens the home screen and writes the preferences it needs, then enters the map by a tap or
 * by ScreenManager. It walks the actor tree to compare each level button, star image and the
 * marker with the node positions from LevelLoader.listLevels. Ad requests are counted in
 * platform.calls by their printed form, such as "showInterstitial(4)". The counts taken before a
 * step are compared with those after it.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.arcade.ArcadeGameScreen;
import app.arcade.HomeScreen;
import app.arcade.LevelMapScreen;
import app.arcade.LuckySpinScreen;
import app.dialog.ResultScreen;
import app.level.LevelLoader;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.ui.widget.DragScrollGroup;
import app.ui.widget.FacebookAvatar;
import app.ui.widget.ImageActor;
import app.ui.widget.LevelButton;
import app.ui.widget.RegionImage;

/** The level map (job 15), the level dialog (job 16) and the walk after "Next" on a win (job 17). */
public class LevelMapTest {
	/**
	 * Read once for the class. Index i is level i's node, so button i - 1 is compared with
	 * nodes.get(i), and node 0 has no button.
	 */
	static List<LevelLoader.LevelEntry> nodes;

	@BeforeClass
	public static void up() throws Exception {
		start();
		waitForStage(LuckySpinScreen.class, 60);
		nodes = onGl(() -> new LevelLoader().listLevels());
		assertEquals(202, nodes.size()); // levels/ListLevel: nodes 0..201
	}

	/** Home screen, then the given settings (key, value pairs), flushed. */
	static void home(Object... kv) throws Exception {
		// The home screen is shown first, so the values are written after the screen has loaded
		// its own settings.
		run(() -> ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN));
		waitForStage(HomeScreen.class, 30);
		run(() -> {
			for (int i = 0; i < kv.length; i += 2) {
				// Values come in key and value pairs. A Boolean is stored with putBoolean and
				// anything else is cast to Integer, so a String value throws and an odd-length
				// list runs past the end.
				if (kv[i + 1] instanceof Boolean)
					SweetWonderlandGame.getPreferences().putBoolean((String) kv[i], (Boolean) kv[i + 1]);
				else
					SweetWonderlandGame.getPreferences().putInt((String) kv[i], (Integer) kv[i + 1]);
			}
			SweetWonderlandGame.getPreferences().flush();
		});
	}

	static int count(String call) throws Exception {
		// Counts exact matches, so the argument must match the printed text, parentheses included.
		return onGl(() -> Collections.frequency(platform.calls, call));
	}

	/**
	 * Depth first, in child order, so the buttons come back in the order the map adds them. The
	 * group g itself is never tested.
	 */
	static List<Actor> all(Group g, Class<?> type) {
		List<Actor> out = new ArrayList<>();
		for (Actor a : g.getChildren()) {
			if (type.isInstance(a)) out.add(a);
			if (a instanceof Group) out.addAll(all((Group) a, type));
		}
		return out;
	}

	static List<String> texts(Group g) {
		List<String> out = new ArrayList<>();
		for (Actor a : all(g, Label.class)) out.add(((Label) a).getText().toString());
		return out;
	}

	/** How many images in the group show the named atlas region. */
	static int regions(Group g, String name) {
		int n = 0;
		for (Actor a : all(g, Actor.class)) {
			TextureRegion r = a instanceof RegionImage ? ((RegionImage) a).getRegion()
					: a instanceof ImageActor ? ((ImageActor) a).getRegion() : null;
			if (r instanceof AtlasRegion && ((AtlasRegion) r).name.equals(name)) n++;
		}
		return n;
	}

	static Vector2 marker(Stage s) {
		// The marker is the group holding the avatar, so its position, not the avatar's, is
		// returned.
		Actor g = find(s.getRoot(), FacebookAvatar.class).getParent();
		return new Vector2(g.getX(), g.getY());
	}

	static Vector2 markerAt(int level) {
		// A node's row is x and its col is y. The marker sits 19 to the left of and 105 above the
		// node.
		return new Vector2(nodes.get(level).position.row - 19, nodes.get(level).position.col + 105);
	}

	/** A finger put down at (x, y) on the stage, moved by dy and lifted. */
	static void drag(Stage s, float x, float y, float dy) {
		Vector2 a = s.stageToScreenCoordinates(new Vector2(x, y));
		Vector2 b = s.stageToScreenCoordinates(new Vector2(x, y + dy));
		s.touchDown((int) a.x, (int) a.y, 0, 0);
		// A single touchDragged moves the whole distance dy in one step.
		s.touchDragged((int) b.x, (int) b.y, 0);
		s.touchUp((int) b.x, (int) b.y, 0, 0);
	}

	@Test
	public void mapShowsOpenAndLockedLevelsTheMarkerScrollsAndGoesHome() throws Exception {
		// These settings make level 10 active with two stars, give level 2 three stars and make 10
		// the current level.
		home("3_Active10", true, "3_Star10", 2, "3_Star2", 3, "3_CurrentLevel", 10);
		int ads = count("showInterstitial(4)");
		tapRegion("btn_play");
		LevelMapScreen map = waitForStage(LevelMapScreen.class, 30);
		// Entering the map from the play button asks for exactly one interstitial with trigger 4.
		assertEquals(ads + 1, count("showInterstitial(4)"));
		List<Actor> buttons = onGl(() -> all(map.getRoot(), LevelButton.class));
		assertEquals(200, buttons.size());
		for (int i = 1; i <= 200; i++) {
			LevelButton b = (LevelButton) buttons.get(i - 1);
			// Under these settings only levels 1 to 3 and 10 are open.
			boolean open = i <= 3 || i == 10;
			assertEquals(nodes.get(i).position.row, b.getX() + b.getWidth() / 2, 0.01f);
			assertEquals(nodes.get(i).position.col + 15, b.getY(), 0.01f);
			assertEquals("level " + i, open, b.isTouchable());
			// An open button shows just its number, and a locked one shows no text.
			assertEquals(open ? Collections.singletonList("" + i) : Collections.emptyList(), texts(b));
			assertEquals(i == 10 ? 2 : i == 2 ? 3 : 0, regions(b, "level_star_active"));
			// Every open button shows three stars in all. Level 10 has two active and one
			// inactive, level 2 three active and none inactive, and levels 1 and 3 three inactive.
			// Locked buttons show none.
			assertEquals(open ? 3 - regions(b, "level_star_active") : 0, regions(b, "level_star_inactive"));
		}
		assertEquals(markerAt(10), onGl(() -> marker(map)));

		// the view starts on level 10's node; a drag scrolls it (and is not a click), clamped at the bottom
		Group content = onGl(() -> (Group) find(map.getRoot(), DragScrollGroup.class).getChildren().first());
		// The content starts placed so that level 10's node is at mid-height.
		assertEquals(map.getHeight() / 2 - nodes.get(10).position.col, content.getY(), 0.01f);
		Actor b10 = buttons.get(9);
		// The drag starts on level 10's button and moves 100, so the content must move 100 too.
		run(() -> drag(map, b10.localToStageCoordinates(new Vector2(45, 45)).x, b10.localToStageCoordinates(new Vector2(45, 45)).y, 100));
		assertEquals(map.getHeight() / 2 - nodes.get(10).position.col + 100, content.getY(), 0.01f);
		run(() -> drag(map, 300, 500, 2000));
		// A 2000 drag would scroll past the end, and y is clamped at 0.
		assertEquals(0, content.getY(), 0.01f);
		Thread.sleep(1000);
		// A second later no dialog is open, so the drag that began on level 10's button was not
		// taken as a click.
		assertNull(onGl(() -> find(map.getRoot(), ResultScreen.class)));

		tapRegion("btn_home");
		waitForStage(HomeScreen.class, 30);
		// a visit to the map leaves no texture behind
		int textures = onGl(Texture::getNumManagedTextures);
		tapRegion("btn_play");
		waitForStage(LevelMapScreen.class, 30);
		back();
		waitForStage(HomeScreen.class, 30);
		// The count of managed textures must be the same after a second visit, so the map frees
		// all it loads.
		assertEquals(textures, (int) onGl(Texture::getNumManagedTextures));
	}

	@Test
	public void levelButtonOpensTheLevelDialogWhichClosesAndPlays() throws Exception {
		// The current level starts at 9, so the check after the tap shows that choosing level 10
		// stores it.
		home("3_Active10", true, "3_Star10", 2, "3_Coin", 77, "3_Score10", 1234, "3_CurrentLevel", 9);
		tapRegion("btn_play");
		LevelMapScreen map = waitForStage(LevelMapScreen.class, 30);
		Actor b10 = onGl(() -> all(map.getRoot(), LevelButton.class).get(9));
		tap(b10);
		waitUntil(() -> find(map.getRoot(), ResultScreen.class) != null, 10);
		assertEquals(10, (int) onGl(() -> SweetWonderlandGame.getPreferences().getInt("3_CurrentLevel")));
		ResultScreen dialog = onGl(() -> find(map.getRoot(), ResultScreen.class));
		// Texts are read only once the close icon has settled, after the dialog's entry animation.
		waitUntil(() -> findRegion(dialog, "close_icon") != null && settled(findRegion(dialog, "close_icon")), 10);
		// levels/3_Level10: CellType, 24 moves, 24 cells with a backplane (rows 5-7)
		LanguageManager lang = LanguageManager.getInstance();
		List<String> shown = onGl(() -> texts(dialog));
		for (String s : new String[] { "Level 10", String.format(lang.translate("mission_clear"), 24),
				String.format(lang.translate("mission_in_move"), 24), "77", "Guest", "1234" })
			assertTrue(s + " in " + shown, shown.contains(s));
		// The dialog repeats the two stars saved for level 10.
		assertEquals(2, (int) onGl(() -> regions(dialog, "win_star_active")));

		tapRegion("close_icon");
		waitUntil(() -> find(map.getRoot(), ResultScreen.class) == null, 10);
		tap(b10);
		// Play in the dialog must open the game screen on level 10.
		tapRegion("btn_play2");
		waitUntil(() -> stage() instanceof ArcadeGameScreen && ((ArcadeGameScreen) stage()).getLevel() != null
				&& ((ArcadeGameScreen) stage()).getLevel().levelId == 10, 60);
	}

	@Test
	public void nextAfterAWinWalksTheMarkerAndOpensTheNextLevel() throws Exception {
		// what WinDialog's Next stores before it shows the map
		home("CurrentMode", 3, "3_CurrentLevel", 11, "IsNextLevel", true);
		int ads3 = count("showInterstitial(3)"), ads4 = count("showInterstitial(4)");
		AtomicReference<Vector2> first = new AtomicReference<>();
		// Kept in an array so the lambda can post itself again.
		Runnable[] watch = new Runnable[1];
		// runs between frames, so it sees the marker one frame after the map is built
		watch[0] = () -> {
			// Runs once a frame until the map and its avatar exist, so it records where the marker
			// is first drawn.
			if (stage() instanceof LevelMapScreen && find(stage().getRoot(), FacebookAvatar.class) != null)
				first.set(marker(stage()));
			else
				Gdx.app.postRunnable(watch[0]);
		};
		run(() -> {
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LEVEL);
			Gdx.app.postRunnable(watch[0]);
		});
		waitUntil(() -> first.get() != null, 30);
		LevelMapScreen map = onGl(() -> (LevelMapScreen) stage());
		// The marker starts on the node of level 10, the level just won.
		assertTrue(first.get() + "", markerAt(10).epsilonEquals(first.get(), 0.01f));
		waitUntil(() -> find(map.getRoot(), ResultScreen.class) != null
				&& texts(find(map.getRoot(), ResultScreen.class)).contains("Level 11"), 10);
		// It has reached level 11's node by the time the dialog for level 11 shows.
		assertTrue(markerAt(11).epsilonEquals(onGl(() -> marker(map)), 0.01f));
		// The walk asks for a trigger 3 interstitial, and none with trigger 4.
		assertEquals(ads3 + 1, count("showInterstitial(3)"));
		assertEquals(ads4, count("showInterstitial(4)"));
		// With true as the default, false here means the flag was written back as false, not
		// removed.
		assertFalse(onGl(() -> SweetWonderlandGame.getPreferences().getBooleanOr("IsNextLevel", true)));
	}
}
