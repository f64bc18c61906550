/*
 * Game-over popup for a PlayScreen: it raises a per-level fail counter in preferences and offers
 * retry or return to the main screen. The base act() calls buildContent once the dialog is
 * attached, and that is where the counter is written. The content then slides in, and activate()
 * runs at the end of that animation. With a small random chance, activate schedules a rating
 * prompt as a child ConfirmDialog. That prompt can grant one bonus item for the level's category.
 * The screen field is used for the level data, for restarting and for the screen height used in
 * layout.
 */
package app.dialog;

import app.arcade.PlayScreen;
import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.level.Settings;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage;
import app.ui.widget.VerticalFrame;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class GameOverDialog extends PopupDialog {
	
	/** Used for retry or go back*/
	private PlayScreen screen;
	
	public GameOverDialog(final PlayScreen screen){
		super();
		this.screen = screen;
		ScreenManager.getInstance().getGame().logDialogView("GameOverDlg");
	}

	@Override
	protected void activate() {
		super.activate();
		// Check rate
		if(MathUtils.random(1, 20) == 2 && Settings.shouldShowPrompt()){
			// The prompt appears half a second after the content finishes sliding in.
			Timer.schedule(new Timer.Task() {
				public void run() {
							// Show dialog ask for jelly boom in exchange of rating this app
							ScreenManager.getInstance().getGame().logDialogView("Rate Dialog - Game Over");
							// The translated text is a format string whose %s receives a fixed
							// name string.
							ConfirmDialog dialog = new ConfirmDialog(String.format(LanguageManager.getInstance().translate("rate_bonus_boom"), "Sweet Wonderland")
							, new BoardListener.Pausable() {
										@Override
										public void onCancel() {
											ScreenManager.getInstance().getGame().logClick("Rate Dialog - Game Over", "Note Rate");
											// Cancelling overwrites the stored "date_firstlaunch"
											// timestamp with the current time.
											SweetWonderlandGame.getPreferences().putLong("date_firstlaunch", System.currentTimeMillis());
											SweetWonderlandGame.getPreferences().flush();
										}
										@Override
										public void onConfirm() {
											ScreenManager.getInstance().getGame().logClick("Rate Dialog - Game Over", "Rate");
											// Reward one jelly boom
											LevelLoader level = screen.getLevel();
											// The key is "<categoryIndex>_Boom", and the stored
											// count is read and written back plus one; for
											// category index 2 and a stored 3, "2_Boom" becomes 4.
											SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Boom"
													, SweetWonderlandGame.getPreferences().getInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Boom") + 1);
											SweetWonderlandGame.getPreferences().flush();
											ScreenManager.getInstance().getGame().rateGame();
											// Post effect
											FittingLabel rewarded = new FittingLabel("+1 " + LanguageManager.getInstance().translate("shop_jelly_boom"), FontManager.getInstance().getFont("dialog_title"));
											rewarded.setPosition((640 - rewarded.getWidth()) / 2, 500);
											ActionEffects.riseAndRemove(rewarded, 0.7f, 100);
											// The label goes into this dialog's content, not into
											// the prompt, because the prompt has already been
											// closed by this point.
											content.addActor(rewarded);
										}
									});
							// Add to UI
							addActor(dialog);
				}
			}, .5f);
		}
	}
	
	@Override
	protected void buildContent(){
		super.buildContent();
		// Banner
		Actor banner = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
		banner.setColor(1f, .8f, 0.2f, 1);
		banner.setPosition(0, 459);
		content.addActor(banner);
		// Add balloons
		float duration = MathUtils.random(1.5f, 1.9f);
		float rotTime = MathUtils.random(1.2f, 1.7f);
		Actor balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon1"));
		balloon.setPosition(65, 768);
		content.addActor(balloon);
		// Each balloon gets its own rotTime in 1.2–1.7. The steps -15, 30 and -15 sum to zero,
		// and their times add up to 2 × rotTime.
		balloon.addAction(Actions.forever( Actions.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2)) ));
		
		rotTime = MathUtils.random(1.2f, 1.7f);
		balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon2"));
		balloon.setPosition(30, 579);
		content.addActor(balloon);
		balloon.addAction(Actions.forever( Actions.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2)) ));
		
		rotTime = MathUtils.random(1.2f, 1.7f);
		balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon3"));
		balloon.setPosition(486, 783);
		content.addActor(balloon);
		balloon.addAction(Actions.forever( Actions.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2)) ));
		
		rotTime = MathUtils.random(1.2f, 1.7f);
		balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon4"));
		balloon.setPosition(532, 613);
		content.addActor(balloon);
		balloon.addAction(Actions.forever( Actions.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2)) ));
				// Background
		Actor background = new VerticalFrame(TextureCache.getDialogScreenAtlas().findRegion("pause_header_bg"), TextureCache.getDialogScreenAtlas().findRegion("pause_middle_bg"), TextureCache.getDialogScreenAtlas().findRegion("pause_footer_bg"), 455, 297);
		background.setPosition((640 - background.getWidth()) / 2, 271);
		content.addActor(background);
		// Chef
		Actor chef = new RegionImage(TextureCache.peopleAtlas.findRegion("game_over_dialog_chef"));
		// The chef sits 231 below the frame top and is inserted before the frame in child order,
		// so the frame is drawn over it.
		chef.setPosition((640 - chef.getWidth()) / 2, background.getY() + background.getHeight() - 231);
		content.addActorBefore(background, chef);
		// Title bg
		Actor titleBg = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
		// The star backdrop top is 63 below the frame top, and the title text sits 35 below it.
		titleBg.setPosition((640 - titleBg.getWidth()) / 2, background.getY() + background.getHeight() - 63);
		content.addActor(titleBg);
		FittingLabel titleLabel = new FittingLabel(LanguageManager.getInstance().translate("dlg_title_you_fail")
				, FontManager.getInstance().getFont("dialog_title"));
		titleLabel.setWidth(background.getWidth());
		titleLabel.setPosition(background.getX(), background.getY() + background.getHeight() - 35);
		titleLabel.setAlignment(Align.center);
		content.addActor(titleLabel);
		BitmapFont font = FontManager.getInstance().getFont("fntMission");
		FittingLabel description = new FittingLabel(LanguageManager.getInstance().translate("game_over_retry"), font);
		description.setWrap(true);
		description.setSize(background.getWidth(), 150);
		description.setAlignment(Align.center);
		description.setPosition(background.getX(), 353);
		description.fitText();
		content.addActor(description);
		// Fail count
		final LevelLoader level = screen.getLevel();
		// The key is "<categoryIndex>_Fail<levelId>", with a default of 0; for category 1, level
		// 12 and a stored 4, "1_Fail12" becomes 5. buildContent runs once per dialog, so each game
		// over counts once.
		int count = SweetWonderlandGame.getPreferences().getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Fail" + level.levelId, 0) + 1;
		SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Fail" + level.levelId, count);
		SweetWonderlandGame.getPreferences().flush();
		// Buttons - Yes, No
		ButtonWidget acceptBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_yes"));
		acceptBtn.setPosition(179, 225);
		content.addActor(acceptBtn);
		acceptBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
						// The interstitial request is made before the restart and takes the
						// category index.
						ScreenManager.getInstance().getGame().showInterstitial(LevelLoader.LevelCategory.indexOf(level.category));
						ScreenManager.getInstance().getGame().logClick("GameOverDlg", level.category + "_" + "Retry");
						screen.startLevel();
					}
				}));
			}
		}));
		ButtonWidget declineBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_no"));
		declineBtn.setPosition(381, 225);
		content.addActor(declineBtn);
		declineBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
						ScreenManager.getInstance().getGame().logClick("GameOverDlg", level.category + "_" + "Home");
						ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
					}
				}));
			}
		}));
		// This replaces the base offset of 100 with two thirds of the extra height above 960. A
		// 1140-tall screen gives 120, and a 960-tall screen gives 0. It is set before showContent
		// starts the slide-in.
		content.setPosition(0, (screen.getHeight() - 960) * 2 / 3);
	}
	
	@Override
	protected void onDismissed(){
		// A dismissal goes to the main screen just like "No", but without the click log.
		if(screen != null)
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
	}
}
