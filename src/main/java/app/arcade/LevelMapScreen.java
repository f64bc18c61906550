/*
 * Builds a vertically scrolling level map whose content and state come from the asset manager and
 * from preferences keyed by the current mode. showLoading queues 19 background textures, a help
 * banner texture and two atlases; setLoaded copies the two atlases into TextureCache static
 * fields, which addDecorations and buildLevelMap read later. resetState reads the mode, makes sure
 * level 1 is active and calls buildLevelMap. That method stacks the backgrounds into mapGroup
 * inside a DragScrollGroup, then adds decorations, 200 level buttons, the player marker and the
 * overlays, and may play a walk to the next level. hide clears the references and unloads the same
 * assets.
 */
package app.arcade;

import app.board.effects.AnimatedSprite;
import app.dialog.ResultScreen;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.DragScrollGroup;
import app.ui.widget.FacebookAvatar;
import app.ui.widget.LevelButton;
import app.ui.widget.RegionImage;
import app.ui.widget.TiledGroup;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class LevelMapScreen extends LoadingStage implements BoardListener.Renderer {
	/**
	 * Content scrolled by the DragScrollGroup: backgrounds, clouds, sign, decorations, level
	 * buttons and the player marker all live in this group's coordinates.
	 */
	private Group mapGroup;
	/**
	 * Read from the "CurrentMode" preference in resetState and used as the prefix of every
	 * per-level key; for example mode 0 and level 5 give "0_Star5".
	 */
	private int currentMode;
	/**
	 * Entries from LevelLoader, indexed by level number; across this screen position.row is used
	 * as x and position.col as y.
	 */
	private List<LevelLoader.LevelEntry> levelNodes;
	private ResultScreen levelDialog;
	private Group playerMarker;

	/**
	 * Places the monsters, the boss and two wobbling images at fixed offsets from the nodes of
	 * levels 11, 13, 17, 27, 45, 55 and 73. levelNodes and mapGroup must already exist, and the
	 * boss atlas must have been set by setLoaded.
	 */
	private void addDecorations() {
		AnimatedSprite m = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("Monster_Type6"), 0.3f);
		m.setPosition(levelNodes.get(13).position.row + 290, levelNodes.get(13).position.col - 50);
		m.setScale(0.85f);
		mapGroup.addActor(m);

		Actor img = new RegionImage(TextureCache.getAllAtlas().findRegion("quick_mission_chef"));
		img.setPosition(levelNodes.get(17).position.row - 60, levelNodes.get(17).position.col - 10);
		img.setOrigin(162, 82);
		// Each cycle turns -1, +2, then -1 degrees over 0.4 s, so the image wobbles about its
		// origin and ends each cycle at its starting angle.
		img.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-1.0f, 0.1f), Actions.rotateBy(2.0f, 0.2f), Actions.rotateBy(-1.0f, 0.1f))));
		img.setScale(0.3f);
		mapGroup.addActor(img);

		m = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("Monster_Type4"), 0.3f);
		m.setPosition(levelNodes.get(27).position.row + 290, levelNodes.get(27).position.col - 20);
		m.setScale(0.85f);
		mapGroup.addActor(m);

		m = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("Monster_Type3"), 0.3f);
		m.setPosition(levelNodes.get(45).position.row + 45, levelNodes.get(45).position.col - 70);
		m.setScale(0.85f);
		mapGroup.addActor(m);

		m = new AnimatedSprite(TextureCache.bossAtlas.createSprites("boss"), 0.1f);
		m.setPosition(levelNodes.get(55).position.row - 170, levelNodes.get(55).position.col + 60);
		m.setScale(0.6f);
		mapGroup.addActor(m);

		m = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("Monster_Type5"), 0.3f);
		m.setPosition(levelNodes.get(73).position.row + 50, levelNodes.get(73).position.col + 65);
		m.setScale(0.85f);
		mapGroup.addActor(m);

		img = new RegionImage(TextureCache.getMainIconAtlas().findRegion("CookieStar"));
		img.setPosition(levelNodes.get(11).position.row + 15, levelNodes.get(11).position.col - 35);
		img.setOrigin(Align.bottom);
		img.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-1.0f, 0.1f), Actions.rotateBy(2.0f, 0.2f), Actions.rotateBy(-1.0f, 0.1f))));
		img.setScale(0.7f);
		mapGroup.addActor(img);
	}

	private void buildLevelMap() {
		// add backgrounds
		mapGroup = new Group();
		// h sums the getHeight() of each stacked background, so each image starts where the previous one
		// ends, and h ends up as the full map extent used below.
		int h = 0;
		Actor act;
		for (int i = 1; i <= 19; i++) {
			act = new RegionImage(new TextureRegion(SweetWonderlandGame.getAssetManager().get("backgrounds/map_bg" + i + ".jpg", Texture.class)));
			act.setPosition(0, h);
			mapGroup.addActor(act);
			h += act.getHeight();
		}

		// Side clouds appear only when getWidth() exceeds the 640 map width. The second strip uses a
		// horizontally flipped copy of the same region.
		if (getWidth() > 640) {
			getWidth();
			// The strip is 81 wide and as tall as the map; subtracting its width puts its right
			// edge at x = 21, so it overlaps the map by 21 px. The flipped strip starts at 619,
			// which is 21 px inside the right edge.
			act = new TiledGroup(TextureCache.levelScreenAtlas.findRegion("cloud"), 81, h);
			act.setPosition(21 - act.getWidth(), 0);
			mapGroup.addActor(act);

			TextureRegion region = new TextureRegion(TextureCache.levelScreenAtlas.findRegion("cloud"));
			region.flip(true, false);
			act = new TiledGroup(region, 81, h);
			act.setPosition(640 - 21, 0);
			mapGroup.addActor(act);
		}

		// add coming soon sign
		act = new RegionImage(TextureCache.levelScreenAtlas.findRegion("coming_soon"));
		// Placed getHeight() below h, against the far end of the stacked backgrounds.
		act.setPosition(0, h - act.getHeight());
		mapGroup.addActor(act);

		// Only the 640 × h area counts as the scroll extent; the clouds lie partly outside it.
		mapGroup.setSize(640, h);

		// Half of the amount by which getWidth() exceeds 640; for example, getWidth() = 800 gives dx = 80. The
		// home button and the help banner use the same offset.
		float dx = (getWidth() - 640) / 2;
		DragScrollGroup scrollGroup = new DragScrollGroup(mapGroup);
		scrollGroup.setPosition(dx, 0);
		addActor(scrollGroup);

		// load level data
		levelNodes = new LevelLoader().listLevels();

		// Must run after levelNodes is loaded and mapGroup exists, because decorations are
		// positioned from nodes and added to the group.
		addDecorations();

		// add level buttons
		final int levelCount = 200;
		// Buttons use levelNodes.get(i) for i from 1 to 200, so the list needs at least 201
		// entries; entry 0 is used only by the marker code when markerLevel drops to 0.
		for (int i = 1; i <= levelCount; i++) {
			// Missing keys default to a locked level with 0 stars.
			boolean active = SweetWonderlandGame.getPreferences().getBooleanOr(currentMode + "_Active" + i, false);
			int stars = SweetWonderlandGame.getPreferences().getIntOr(currentMode + "_Star" + i, 0);

			if (active && i >= levelNodes.size()) {
				levelNodes.size();
			}
			// Levels 1 to 3 are always shown unlocked, whatever the stored flag.
			if (i <= 3) active = true;
			final LevelButton btnLevel = new LevelButton(i, stars, active);
			// Centres the button horizontally on the node's x and places it 15 above the node's y.
			btnLevel.setPosition(levelNodes.get(i).position.row - btnLevel.getWidth() / 2, levelNodes.get(i).position.col + 15);
			mapGroup.addActor(btnLevel);

			final int levelNo = i;
			btnLevel.setAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					// The chosen level is stored and flushed before the dialog opens, so the
					// marker and scroll position follow it the next time the map is built.
					SweetWonderlandGame.getPreferences().putInt(currentMode + "_CurrentLevel", levelNo);
					SweetWonderlandGame.getPreferences().flush();

					levelDialog = new ResultScreen(levelNo, LevelMapScreen.this);
					addActor(levelDialog);
				}
			}));
		}

		int currentLevel = SweetWonderlandGame.getPreferences().getIntOr(currentMode + "_CurrentLevel", 1);
		boolean isNext = SweetWonderlandGame.getPreferences().getBooleanOr("IsNextLevel", false);
		// after a won level the marker starts on the previous level and walks to the current one
		int markerLevel = currentLevel;
		// For example currentLevel 6 after a win puts the marker on node 5, and the animation
		// below walks it to node 6.
		if (isNext) markerLevel--;

		// The marker sits 19 left of and 105 above the node; the walk below applies the same
		// offsets to the target node.
		float px = levelNodes.get(markerLevel).position.row - 19, py = levelNodes.get(markerLevel).position.col + 105;

		playerMarker = new Group();
		playerMarker.setPosition(px, py);
		mapGroup.addActor(playerMarker);
		Actor img = new FacebookAvatar(SweetWonderlandGame.getPreferences().getString("UserName"), TextureCache.getAllAtlas().findRegion("fb_user"), 39, 39);
		playerMarker.addActor(img);

		// The 55 × 60 frame at (-8, -15) surrounds the 39 × 39 avatar.
		img = new RegionImage(TextureCache.levelScreenAtlas.findRegion("fb_frame_map"), 55, 60);
		img.setPosition(-8, -15);
		playerMarker.addActor(img);

		// Scrolls so the current level's node sits at mid-screen; for a node y of 1200 and a
		// height of 960 the scroll is -1200 + 480 = -720.
		scrollGroup.setScrollY(-levelNodes.get(currentLevel).position.col + getHeight() / 2);

		addHelpBanner();

		ButtonWidget btnHome = new ButtonWidget(TextureCache.getAllAtlas().findRegion("btn_home"));
		// Top-left corner of the 640-wide column, inset 5 px from its edges.
		btnHome.setPosition(dx + 5, getHeight() - btnHome.getHeight() - 5);
		btnHome.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
			}
		}));
		addActor(btnHome);

		// play animation
		if (SweetWonderlandGame.getPreferences().getBooleanOr("IsNextLevel", false)) {
			// The flag is cleared and flushed here, so the walk plays only once per won level.
			SweetWonderlandGame.getPreferences().putBoolean("IsNextLevel", false);
			SweetWonderlandGame.getPreferences().flush();

			// The offset between the previous node and the current node; for nodes (300, 800) and
			// (360, 950) the marker moves by (60, 150) over 1 s.
			float moveX = levelNodes.get(currentLevel).position.row - levelNodes.get(currentLevel - 1).position.row;
			float moveY = levelNodes.get(currentLevel).position.col - levelNodes.get(currentLevel - 1).position.col;
			playerMarker.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveBy(moveX, moveY, 1.0f), Actions.delay(0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					// Reads the level again from preferences when the walk ends, instead of using
					// the local currentLevel.
					levelDialog = new ResultScreen(SweetWonderlandGame.getPreferences().getIntOr(currentMode + "_CurrentLevel", 1), LevelMapScreen.this);
					addActor(levelDialog);

					ScreenManager.getInstance().getGame().showInterstitial(currentMode);
				}
			})));
		} else {
			// Without a walk, the constant 4 is passed in place of currentMode.
			ScreenManager.getInstance().getGame().showInterstitial(4);
		}

		// Passes this screen as the BoardListener.Renderer only when the game reports a login.
		if (ScreenManager.getInstance().getGame().isLoggedIn())
			ScreenManager.getInstance().getGame().renderImage(this, currentMode);
	}

	private void addHelpBanner() {
		float dx = (getWidth() - 640) / 2;
		Texture texture = SweetWonderlandGame.getAssetManager().get("backgrounds/loading_help_bg.png", Texture.class);
		RegionImage bg = new RegionImage(new TextureRegion(texture));
		bg.setSize(640, 110);
		// Same horizontal offset as the map, 640 × 110, placed 1 px below the top edge.
		bg.setPosition(dx, getHeight() - bg.getHeight() - 1);
		addActor(bg);
	}

	//<editor-fold desc="LoadingStage">
	@Override
	public void setLoaded() {
		super.setLoaded();

		// These statics stay set until hide clears them; resetState, and through it buildLevelMap,
		// read them.
		TextureCache.levelScreenAtlas = SweetWonderlandGame.getAssetManager().get("level_screen.pak", TextureAtlas.class);
		TextureCache.bossAtlas = SweetWonderlandGame.getAssetManager().get("boss.pak", TextureAtlas.class);
	}

	@Override
	public void resetState() {
		super.resetState();

		SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Menu, true);

		// Mode defaults to 0. The first visit to a mode marks level 1 active and saves it at once.
		currentMode = SweetWonderlandGame.getPreferences().getIntOr("CurrentMode", 0);
		if (!SweetWonderlandGame.getPreferences().getBooleanOr(currentMode + "_Active1", false)) {
			SweetWonderlandGame.getPreferences().putBoolean(currentMode + "_Active1", true);
			SweetWonderlandGame.getPreferences().flush();
		}

		buildLevelMap();
	}

	@Override
	public void showLoading() {
		super.showLoading();

		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		// Linear filtering applies only to the map backgrounds; the help banner loads with default
		// parameters.
		param.magFilter = param.minFilter = Texture.TextureFilter.Linear;
		// load background
		for (int i = 1; i <= 19; i++)
			SweetWonderlandGame.getAssetManager().load("backgrounds/map_bg" + i + ".jpg", Texture.class, param);
		SweetWonderlandGame.getAssetManager().load("backgrounds/loading_help_bg.png", Texture.class);

		TextureAtlasLoader.TextureAtlasParameter atlasParameter = new TextureAtlasLoader.TextureAtlasParameter();
		SweetWonderlandGame.getAssetManager().load("level_screen.pak", TextureAtlas.class, atlasParameter);
		SweetWonderlandGame.getAssetManager().load("boss.pak", TextureAtlas.class, atlasParameter);
	}

	@Override
	protected void onBack() {
		ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
	}
	//</editor-fold>

	//<editor-fold desc="Screen">
	@Override
	public void hide() {
		super.hide();

		// Cleared together with the unload calls below; setLoaded assigns them again on the next
		// load.
		TextureCache.levelScreenAtlas = null;
		TextureCache.bossAtlas = null;

		mapGroup = null;
		levelNodes = null;
		levelDialog = null;
		playerMarker = null;

		// Unloads exactly the 19 backgrounds queued in showLoading, keeping loads and unloads
		// balanced.
		for (int i = 1; i <= 19; i++) {
			SweetWonderlandGame.getAssetManager().unload("backgrounds/map_bg" + i + ".jpg");
		}
		SweetWonderlandGame.getAssetManager().unload("backgrounds/loading_help_bg.png");
		SweetWonderlandGame.getAssetManager().unload("level_screen.pak");
		SweetWonderlandGame.getAssetManager().unload("boss.pak");
	}
	//</editor-fold>
}
