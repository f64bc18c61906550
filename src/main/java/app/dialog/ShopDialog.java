/*
 * Runs the shop popup over the play screen. buildContent loads the current level category's coin
 * and booster counts from preferences into fields, then lays out floating balloons, a frame, a row
 * of owned-booster counts and five purchase rows. A buy tap first checks the coins. buyBooster
 * then deducts the price and animates a cost label to the coin counter and a booster image to its
 * count, refreshing labels and button states only when each animation ends. activate may offer ten
 * bonus coins for sharing or rating after half a second, and closing writes every count back
 * through saveProgress before notifying the screen.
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
import app.manager.SoundManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage;
import app.ui.widget.VerticalFrame;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class ShopDialog extends PopupDialog {
	/**
	 * Working copies of the per-category counts, read in buildContent; the dialog edits these
	 * fields and the preferences change only in saveProgress or in a bonus confirm, which writes
	 * the coin key alone.
	 */
	private int coins;
	private int hammers;
	private int boomers;
	private int thunders;
	private int doubleThunders;
	private int colors;
	/**
	 * Purchase buttons, one per shop row; updateButtons switches their touchability as coins
	 * change.
	 */
	private ButtonWidget candyBuyButton;
	private ButtonWidget boomBuyButton;
	private ButtonWidget thunderBuyButton;
	private ButtonWidget superThunderBuyButton;
	private ButtonWidget painterBuyButton;
	private FittingLabel coinLabel;
	/**
	 * Top-row images of owned boosters; buyBooster flies a copy of the matching shop-row image
	 * onto these, so each pair below (top-row image, shop-row image) must stay aligned by type.
	 */
	private RegionImage hammerButton;
	private RegionImage hammerShopImage;
	private RegionImage boomButton;
	private RegionImage boomShopImage;
	private RegionImage thunderButton;
	private RegionImage thunderShopImage;
	private RegionImage superThunderButton;
	private RegionImage superThunderShopImage;
	private RegionImage colorButton;
	private RegionImage colorShopImage;
	/**
	 * Count badges over the top-row images, rewritten when a flying booster lands.
	 */
	private FittingLabel hammerCountLabel;
	private FittingLabel boomCountLabel;
	private FittingLabel thunderCountLabel;
	private FittingLabel superThunderCountLabel;
	private FittingLabel colorCountLabel;
	/**
	 * Equal to 2 selects the share prompt in activate; any other value falls through to the
	 * rate-prompt check.
	 */
	private int promoMode;
	/**
	 * Source of the level category that keys every preference, and the screen told when the shop
	 * closes.
	 */
	private PlayScreen screen;

	/**
	 * Stores the screen that the other methods read for the level category and for the close
	 * notification.
	 */
	public ShopDialog(PlayScreen screen) {
		ScreenManager.getInstance().getGame().logScreenView("ShopDlg");
		this.screen = screen;
	}

	/**
	 * Enables the buy buttons the coins pay for and disables the others. The thresholds here (10,
	 * 15, 20) must match both the click handlers and the prices in buyBooster.
	 */
	private void updateButtons() {
		if (coins >= 10) {
			candyBuyButton.setTouchable(Touchable.enabled);
			boomBuyButton.setTouchable(Touchable.enabled);
			thunderBuyButton.setTouchable(Touchable.enabled);
		} else {
			candyBuyButton.setTouchable(Touchable.disabled);
			boomBuyButton.setTouchable(Touchable.disabled);
			thunderBuyButton.setTouchable(Touchable.disabled);
		}

		if (coins >= 15) {
			superThunderBuyButton.setTouchable(Touchable.enabled);
		} else {
			superThunderBuyButton.setTouchable(Touchable.disabled);
		}

		if (coins >= 20) {
			painterBuyButton.setTouchable(Touchable.enabled);
		} else {
			painterBuyButton.setTouchable(Touchable.disabled);
		}
	}

	/**
	 * Writes all six counts under keys prefixed by the category index and flushes once at the end,
	 * so a failure partway leaves nothing committed by this call.
	 */
	private void saveProgress() {
		LevelLoader level = screen.getLevel();

		// With category index 2, for example, the coin key becomes "2_Coin"; buildContent reads
		// the same key names, so they must match exactly.
		SweetWonderlandGame.getPreferences()
				.putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Coin", coins);

		SweetWonderlandGame.getPreferences()
				.putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Hammer", hammers);

		SweetWonderlandGame.getPreferences()
				.putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Boom", boomers);

		SweetWonderlandGame.getPreferences()
				.putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Thunder", thunders);

		SweetWonderlandGame.getPreferences().putInt(
				LevelLoader.LevelCategory.indexOf(level.category) + "_DoubleThunder", doubleThunders);

		SweetWonderlandGame.getPreferences()
				.putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Color", colors);

		SweetWonderlandGame.getPreferences().flush();
	}

	@Override
	protected void activate() {
		super.activate();
		// Computed once here and captured by both confirm handlers, which write the coin key
		// without going through saveProgress.
		final int category = LevelLoader.LevelCategory.indexOf(screen.getLevel().category);
		// Both prompts are scheduled 0.5 s after activation and added as children of this dialog,
		// so they appear above the shop content.
		if (promoMode == 2) {
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					ConfirmDialog confirmDlg = new ConfirmDialog(
							String.format(
									LanguageManager.getInstance().translate("share_game_dlg"),
									"Sweet Wonderland"),
							new BoardListener.Pausable() {
								@Override
								public void onConfirm() {
									ScreenManager.getInstance().getGame().shareGame();
									// The bonus goes into the field first, then the label and
									// button states follow, so the added coins can unlock buy
									// buttons at once.
									coins += 10;
									coinLabel.setText(Integer.toString(coins));
									updateButtons();
									// Only the coin key is stored here; booster counts are left
									// for saveProgress.
									SweetWonderlandGame.getPreferences()
											.putInt(category + "_Coin", coins);
									SweetWonderlandGame.getPreferences().flush();

									FittingLabel label = new FittingLabel("+10 "
											+ LanguageManager.getInstance().translate("coins"),
											FontManager.getInstance().getFont("dialog_title"));
									// Centers the label on the 640-wide content area at height 500
									// before handing it to ActionEffects.riseAndRemove.
									label.setPosition((640f - label.getWidth()) / 2,
											500);
									ActionEffects.riseAndRemove(label,
											.7f, 100);
									content.addActor(label);
								}

								@Override
								public void onCancel() {
								}
							});

					ShopDialog.this.addActor(confirmDlg);
				}
			}, 0.5f);
		} else if (SweetWonderlandGame.getPreferences().getIntOr("ShowWinCount", 0) % 20 == 0
				&& SweetWonderlandGame.getPreferences().getIntOr("ShowRateCount", 0) >= 3
				&& Settings.shouldShowPrompt()) {
			// Reached only when ShowWinCount (0 if unset) is a multiple of 20, ShowRateCount is at
			// least 3 and Settings.shouldShowPrompt agrees; counts 40 and 3 pass, while 41 and 3
			// do not.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					ScreenManager.getInstance().getGame().logScreenView("Rate Dialog - Shop Dialog");
					ConfirmDialog confirmDlg = new ConfirmDialog(
							String.format(
									LanguageManager.getInstance().translate("rate_bonus_coin"),
									"Sweet Wonderland"),
							new BoardListener.Pausable() {
								@Override
								public void onConfirm() {
									ScreenManager.getInstance().getGame().logClick("Rate Dialog - Shop Dialog",
											"Rate");
									// Same credit path as the share bonus: field, label, buttons,
									// coin key, flush, then the rising "+10" label.
									coins += 10;
									coinLabel.setText(Integer.toString(coins));
									updateButtons();
									SweetWonderlandGame.getPreferences()
											.putInt(category + "_Coin", coins);
									SweetWonderlandGame.getPreferences().flush();
									// The coins are stored and flushed before the game's rate flow
									// starts.
									ScreenManager.getInstance().getGame().rateGame();
									FittingLabel label = new FittingLabel("+10 "
											+ LanguageManager.getInstance().translate("coins"),
											FontManager.getInstance().getFont("dialog_title"));
									label.setPosition((640f - label.getWidth()) / 2, 500);
									ActionEffects.riseAndRemove(label,
											.7f, 100);
									content.addActor(label);
								}

								@Override
								public void onCancel() {
									ScreenManager.getInstance().getGame().logClick("Rate Dialog - Shop Dialog",
											"No Rate");
									// Declining stores the current time under date_firstlaunch and
									// flushes it; no coins change.
									SweetWonderlandGame.getPreferences()
											.putLong("date_firstlaunch",
													System.currentTimeMillis());
									SweetWonderlandGame.getPreferences().flush();
								}
							});

					ShopDialog.this.addActor(confirmDlg);
				}
			}, 0.5f);
		}
	}

	@Override
	protected void buildContent() {
		super.buildContent();

		Settings settings = new Settings();
		// Counts shop openings in settings, starting from whatever getInt returns for the key.
		settings.putInt("Shop_Launch", settings.getInt("Shop_Launch") + 1);
		settings.flush();

		LevelLoader level = screen.getLevel();

		// Each count defaults to 0 when its key is missing, as in a category that has never saved.
		coins = SweetWonderlandGame.getPreferences()
				.getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Coin", 0);

		hammers = SweetWonderlandGame.getPreferences()
				.getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Hammer", 0);

		boomers = SweetWonderlandGame.getPreferences()
				.getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Boom", 0);

		thunders = SweetWonderlandGame.getPreferences()
				.getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Thunder", 0);

		doubleThunders = SweetWonderlandGame.getPreferences().getIntOr(
				LevelLoader.LevelCategory.indexOf(level.category) + "_DoubleThunder", 0);

		colors = SweetWonderlandGame.getPreferences()
				.getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Color", 0);

		float rotTime;
		float riseHeight;
		float time;

		// Balloon 1; all balloons share the same float duration
		riseHeight = 50;
		// One float duration is drawn for all four balloons; only the tilt duration is drawn again
		// per balloon.
		time = MathUtils.random(1.5f, 1.9f);

		rotTime = MathUtils.random(1.2f, 1.7f);

		Actor balloon1 = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("balloon1"));
		balloon1.setPosition(65, 818);
		content.addActor(balloon1);
		// A forever loop of a parallel lasts as long as its longer branch: with time 1.6 and
		// rotTime 1.7 the float takes 3.2 s and the tilt 3.4 s, so the balloon rests 0.2 s per
		// loop.
		SequenceAction sequenceAction = Actions.sequence(
				Actions.moveBy(0, riseHeight, time), Actions.moveBy(0, -riseHeight, time));
		// Each loop sways +50 then -50, so the balloon ends where it started. The rotation goes
		// -15, +30, -15 over rotTime/2, rotTime, rotTime/2, which nets to 0 degrees, so repeating it never drifts.
		balloon1.addAction(Actions.forever(Actions.parallel(sequenceAction, Actions
				.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(
						30, rotTime),
						Actions.rotateBy(-15, rotTime / 2)))));

		// Balloon 2
		rotTime = MathUtils.random(1.2f, 1.7f);

		Actor balloon2 = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("balloon2"));
		balloon2.setPosition(30, 629);
		content.addActor(balloon2);
		sequenceAction = Actions.sequence(Actions.moveBy(0, riseHeight, time),
				Actions.moveBy(0, -riseHeight, time));
		balloon2.addAction(Actions.forever(Actions.parallel(sequenceAction, Actions
				.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(
						30, rotTime),
						Actions.rotateBy(-15, rotTime / 2)))));

		// Balloon 3
		rotTime = MathUtils.random(1.2f, 1.7f);

		Actor balloon3 = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("balloon3"));
		balloon3.setPosition(486, 833);
		content.addActor(balloon3);
		sequenceAction = Actions.sequence(Actions.moveBy(0, riseHeight, time),
				Actions.moveBy(0, -riseHeight, time));
		balloon3.addAction(Actions.forever(Actions.parallel(sequenceAction, Actions
				.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(
						30, rotTime),
						Actions.rotateBy(-15, rotTime / 2)))));

		// Balloon 4
		rotTime = MathUtils.random(1.2f, 1.7f);

		Actor balloon4 = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("balloon4"));
		balloon4.setPosition(532, 663);
		content.addActor(balloon4);
		sequenceAction = Actions.sequence(Actions.moveBy(0, riseHeight, time),
				Actions.moveBy(0, -riseHeight, time));
		balloon4.addAction(Actions.forever(Actions.parallel(sequenceAction, Actions
				.sequence(Actions.rotateBy(-15, rotTime / 2), Actions.rotateBy(
						30, rotTime),
						Actions.rotateBy(-15, rotTime / 2)))));

		// Frame built from header, middle and footer regions; every later title and chef position
		// is taken from its x, y and height.
		Actor frameBg = new VerticalFrame(
				TextureCache.getDialogScreenAtlas().findRegion("pause_header_bg"),
				TextureCache.getDialogScreenAtlas().findRegion("pause_middle_bg"),
				TextureCache.getDialogScreenAtlas().findRegion("pause_footer_bg"),
				455, 623);
		// Horizontal centering on a 640-wide content area, the same formula used for the chef,
		// title and back button.
		frameBg.setPosition((640f - frameBg
				.getWidth()) / 2, 110);
		content.addActor(frameBg);

		Actor chef = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_dialog_chef"));
		// Sits on top of the frame, at frame y plus frame height. It is inserted relative to
		// frameBg rather than simply appended.
		chef.setPosition((640f - chef
				.getWidth()) / 2, frameBg.getY() + frameBg.getHeight());
		content.addActorBefore(frameBg, chef);

		Actor titleBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
		// Star background sits 63 below the frame's top edge, with the title text 35 below it.
		titleBg.setPosition((640f - titleBg.getWidth()) / 2,
				frameBg.getY() + frameBg.getHeight() - 63);
		content.addActor(titleBg);

		FittingLabel label = new FittingLabel(
				LanguageManager.getInstance().translate("dlg_title_shop"),
				FontManager.getInstance().getFont("dialog_title"));
		// Label width equals the frame width so that center alignment puts the title over the
		// frame's middle.
		label.setWidth(frameBg.getWidth());
		label.setPosition(frameBg.getX(), frameBg.getY() + frameBg.getHeight() - 35);
		label.setAlignment(Align.center);
		content.addActor(label);

		ButtonWidget back = new ButtonWidget(
				TextureCache.getDialogScreenAtlas().findRegion("btn_back_shop"));
		back.setPosition((640f - back.getWidth()) / 2, 63);
		content.addActor(back);

		// The dialog slides out first; only when that action ends does it close, save and tell the
		// screen, in that order.
		back.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						saveProgress();
						screen.onShopClosed();
					}
				}));
			}
		}));

		Actor coinBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("coin_bg"));
		coinBg.setPosition(249, 616);
		content.addActor(coinBg);

		Actor coinIcon = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("coin"));
		coinIcon.setPosition(212, 609);
		content.addActor(coinIcon);

		BitmapFont font = FontManager.getInstance()
				.getFont("play_target");
		// Coin counter; buyBooster uses its position as the landing point of the cost label.
		coinLabel = new FittingLabel("" + coins, font);
		coinLabel.setPosition(310, 635);
		content.addActor(coinLabel);

		hammerButton = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_hammer"));
		// Top-row slots are spaced 76 to 78 apart at y 536, each resized to 48 by 64, and the shop
		// images scale toward this size in flight.
		hammerButton.setPosition(132, 536);
		hammerButton.setSize(48, 64);
		content.addActor(hammerButton);

		Actor boosterPlus = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("icon_booster"));
		// The badge sits 32 to the right of its booster image; the count label below takes its
		// size and position so the number is centered on it.
		boosterPlus.setPosition(164, 536);
		content.addActor(boosterPlus);

		font = FontManager.getInstance().getFont("booster");
		hammerCountLabel = new FittingLabel("" + hammers, font);
		hammerCountLabel.setSize(boosterPlus.getWidth(),
				boosterPlus.getHeight());
		hammerCountLabel.setAlignment(Align.center);
		hammerCountLabel.setPosition(boosterPlus.getX(), boosterPlus.getY());
		content.addActor(hammerCountLabel);

		boomButton = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_boom"));
		boomButton.setPosition(210, 536);
		boomButton.setSize(48, 64);
		content.addActor(boomButton);

		boosterPlus = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("icon_booster"));
		boosterPlus.setPosition(242, 536);
		content.addActor(boosterPlus);

		boomCountLabel = new FittingLabel("" + boomers, font);
		boomCountLabel.setSize(boosterPlus.getWidth(),
				boosterPlus.getHeight());
		boomCountLabel.setAlignment(Align.center);
		boomCountLabel.setPosition(boosterPlus.getX(), boosterPlus.getY());
		content.addActor(boomCountLabel);

		thunderButton = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_thunderh"));
		thunderButton.setPosition(286, 536);
		thunderButton.setSize(48, 64);
		content.addActor(thunderButton);

		boosterPlus = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("icon_booster"));
		boosterPlus.setPosition(318, 536);
		content.addActor(boosterPlus);

		thunderCountLabel = new FittingLabel("" + thunders, font);
		thunderCountLabel.setSize(boosterPlus.getWidth(),
				boosterPlus.getHeight());
		thunderCountLabel.setAlignment(Align.center);
		thunderCountLabel.setPosition(boosterPlus.getX(), boosterPlus.getY());
		content.addActor(thunderCountLabel);

		superThunderButton = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_thunder"));
		superThunderButton.setPosition(362, 536);
		superThunderButton.setSize(48, 64);
		content.addActor(superThunderButton);

		boosterPlus = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("icon_booster"));
		boosterPlus.setPosition(394, 536);
		content.addActor(boosterPlus);

		superThunderCountLabel = new FittingLabel("" + doubleThunders, font);
		superThunderCountLabel.setSize(boosterPlus.getWidth(),
				boosterPlus.getHeight());
		superThunderCountLabel.setAlignment(Align.center);
		superThunderCountLabel.setPosition(boosterPlus.getX(), boosterPlus.getY());
		content.addActor(superThunderCountLabel);

		colorButton = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_color"));
		colorButton.setPosition(438, 536);
		colorButton.setSize(48, 64);
		content.addActor(colorButton);

		boosterPlus = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("icon_booster"));
		boosterPlus.setPosition(470, 536);
		content.addActor(boosterPlus);

		colorCountLabel = new FittingLabel("" + colors, font);
		colorCountLabel.setSize(boosterPlus.getWidth(),
				boosterPlus.getHeight());
		colorCountLabel.setAlignment(Align.center);
		colorCountLabel.setPosition(boosterPlus.getX(), boosterPlus.getY());
		content.addActor(colorCountLabel);

		Actor shopLine = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_line"));
		shopLine.setPosition(145, 486);
		content.addActor(shopLine);

		// Shop rows are 66 apart (420, 354, 288, 222, 156); in each, the image is 5 above the row
		// and the text and buy button 11 above it.
		Actor itemBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_booster_bg"));
		itemBg.setPosition(144, 420);
		itemBg.setSize(360, 60);
		content.addActor(itemBg);

		hammerShopImage = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_hammer"));
		hammerShopImage.setSize(43, 57);
		// The row image is tilted by -10 degrees; the flying copy made in buyBooster starts
		// untilted.
		hammerShopImage.rotateBy(-10);
		hammerShopImage.setPosition(135, 425);
		content.addActor(hammerShopImage);

		font = FontManager.getInstance().getFont("shop");
		FittingLabel text = new FittingLabel(LanguageManager.getInstance()
				.translate("shop_jelly_pop"), font);
		text.setWidth(215);
		text.setPosition(184, 431);
		// Width is fixed to 215 before fitText so the translated name is fitted into the space
		// left of the buy button.
		text.fitText();
		content.addActor(text);

		candyBuyButton = new ButtonWidget(TextureCache.getDialogScreenAtlas()
				.findRegion("btn_buy"));
		candyBuyButton.setPosition(402, 431);
		content.addActor(candyBuyButton);

		// The handler checks coins again because updateButtons runs only when a cost label lands:
		// with 10 coins a first tap leaves 0, the button stays touchable for the moment, and a
		// second tap here does nothing.
		candyBuyButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (coins >= 10) {
					buyBooster(candyBuyButton.getX(),
							candyBuyButton.getY(), 0);
					ScreenManager.getInstance().getGame().logClick("ShopDlg", "Buy Candy");
				}
			}
		}));

		// Same row pattern for the second booster, again priced at 10.
		itemBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_booster_bg"));
		itemBg.setPosition(144, 354);
		itemBg.setSize(360, 60);
		content.addActor(itemBg);

		boomShopImage = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_boom"));
		boomShopImage.setSize(43, 57);
		boomShopImage.rotateBy(-10);
		boomShopImage.setPosition(135, 359);
		content.addActor(boomShopImage);

		text = new FittingLabel(LanguageManager.getInstance().translate(
				"shop_jelly_boom"), font);
		text.setWidth(215);
		text.setPosition(184, 365);
		text.fitText();
		content.addActor(text);

		boomBuyButton = new ButtonWidget(TextureCache.getDialogScreenAtlas()
				.findRegion("btn_buy"));
		boomBuyButton.setPosition(402, 365);
		content.addActor(boomBuyButton);

		boomBuyButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Same guard as the first row, with the price 10 that buyBooster charges for type
				// 1.
				if (coins >= 10) {
					buyBooster(boomBuyButton.getX(),
							boomBuyButton.getY(), 1);
					ScreenManager.getInstance().getGame().logClick("ShopDlg", "Buy Boom");
				}
			}
		}));

		itemBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_booster_bg"));
		itemBg.setPosition(144, 288);
		itemBg.setSize(360, 60);
		content.addActor(itemBg);

		thunderShopImage = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_thunderh"));
		thunderShopImage.setSize(43, 57);
		thunderShopImage.rotateBy(-10);
		thunderShopImage.setPosition(135, 293);
		content.addActor(thunderShopImage);

		text = new FittingLabel(LanguageManager.getInstance().translate(
				"shop_sugar_blast"), font);
		text.setWidth(215);
		text.setPosition(184, 299);
		text.fitText();
		content.addActor(text);

		thunderBuyButton = new ButtonWidget(TextureCache
				.getDialogScreenAtlas().findRegion("btn_buy"));
		thunderBuyButton.setPosition(402, 299);
		content.addActor(thunderBuyButton);

		thunderBuyButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (coins >= 10) {
					buyBooster(thunderBuyButton.getX(),
							thunderBuyButton.getY(), 2);
					ScreenManager.getInstance().getGame().logClick("ShopDlg", "Buy Thunder");
				}
			}
		}));

		itemBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_booster_bg"));
		itemBg.setPosition(144, 222);
		itemBg.setSize(360, 60);
		content.addActor(itemBg);

		superThunderShopImage = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_thunder"));
		superThunderShopImage.setSize(43,
				57);
		superThunderShopImage.rotateBy(-10);
		superThunderShopImage.setPosition(135, 227);
		content.addActor(superThunderShopImage);

		text = new FittingLabel(LanguageManager.getInstance().translate(
				"shop_super_blast"), font);
		text.setWidth(215);
		text.setPosition(184, 233);
		text.fitText();
		content.addActor(text);

		superThunderBuyButton = new ButtonWidget(TextureCache
				.getDialogScreenAtlas().findRegion("btn_buy2"));
		superThunderBuyButton.setPosition(402, 233);
		content.addActor(superThunderBuyButton);

		superThunderBuyButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Threshold 15 matches the price buyBooster sets for type 3.
				if (coins >= 15) {
					buyBooster(superThunderBuyButton.getX(),
							superThunderBuyButton.getY(), 3);
					ScreenManager.getInstance().getGame().logClick("ShopDlg", "Buy Super Thunder");
				}
			}
		}));

		itemBg = new RegionImage(
				TextureCache.getDialogScreenAtlas().findRegion("shop_booster_bg"));
		itemBg.setPosition(144, 156);
		itemBg.setSize(360, 60);
		content.addActor(itemBg);

		colorShopImage = new RegionImage(
				TextureCache.playScreenAtlas.findRegion("btn_booster_color"));
		colorShopImage.setSize(43, 57);
		colorShopImage.rotateBy(-10);
		colorShopImage.setPosition(135, 161);
		content.addActor(colorShopImage);

		text = new FittingLabel(LanguageManager.getInstance().translate(
				"shop_color_pop"), font);
		text.setWidth(215);
		text.setPosition(184, 167);
		text.fitText();
		content.addActor(text);

		painterBuyButton = new ButtonWidget(TextureCache
				.getDialogScreenAtlas().findRegion("btn_buy3"));
		painterBuyButton.setPosition(402, 167);
		content.addActor(painterBuyButton);

		painterBuyButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Threshold 20 matches the price buyBooster sets for type 4.
				if (coins >= 20) {
					buyBooster(painterBuyButton.getX(),
							painterBuyButton.getY(), 4);
					ScreenManager.getInstance().getGame().logClick("ShopDlg", "Buy Painter");
				}
			}
		}));

		// Sets the initial touchability from the loaded coin count; with 12 coins the three
		// 10-coin rows are enabled and the other two are not.
		updateButtons();
		// The interstitial call is given the same category index used for the preference keys.
		ScreenManager.getInstance().getGame().showInterstitial(LevelLoader.LevelCategory.indexOf(level.category));
		// Shifts the content, laid out for a 960-high area, by a third of the extra height; a
		// 1136-high screen raises it by about 58.7.
		content.setPosition(0, (screen.getHeight() - 960f) / 3f);
	}

	@Override
	protected void onDismissed() {
		// Does the same saving and notification as the back button, but only when a screen is set.
		if (screen != null) {
			saveProgress();
			screen.onShopClosed();
		}
	}

	/**
	 * Type must be 0 to 4. Any other value leaves rowImage null, and getRegion then throws.
	 * Prices are 15 for type 3, 20 for type 4 and 10 otherwise.
	 */
	private void buyBooster(float rawX, float rawY, final int type) {
		int price;

		if (type == 3) {
			price = 15;
		} else if (type == 4) {
			price = 20;
		} else {
			price = 10;
		}

		// Coins are deducted at the tap, so a second tap before the cost label reaches the coin
		// counter sees what is left; the counter shows it when the label arrives.
		coins -= price;
		// The cost label starts just above and right of the tapped button and flies to 10 left of
		// and 40 below the coin counter.
		final FittingLabel costLabel = new FittingLabel("-" + price, FontManager
				.getInstance().getFont("fntCongra"));
		costLabel.setPosition(rawX + 15,
				rawY + 5);
		// The coin counter and the buttons are updated only when the label reaches the counter,
		// not at the moment of the tap.
		ActionEffects.flyToAndFade(costLabel,
				coinLabel.getX() - 10, coinLabel.getY() - 40, Actions.run(new Runnable() {
					@Override
					public void run() {
						costLabel.remove();
						coinLabel.setText("" + coins);
						updateButtons();
					}
				}));
		content.addActor(costLabel);

		// Type picks both the animation's source (the shop-row image) and its target (the top-row
		// image).
		RegionImage boosterImage = null;
		RegionImage rowImage = null;

		if (type == 0) {
			boosterImage = hammerButton;
			rowImage = hammerShopImage;
		} else if (type == 1) {
			boosterImage = boomButton;
			rowImage = boomShopImage;
		} else if (type == 2) {
			boosterImage = thunderButton;
			rowImage = thunderShopImage;
		} else if (type == 3) {
			boosterImage = superThunderButton;
			rowImage = superThunderShopImage;
		} else if (type == 4) {
			boosterImage = colorButton;
			rowImage = colorShopImage;
		}

		// The copy takes the row image's region and size and starts at its position, fully
		// transparent.
		final RegionImage flyingImage = new RegionImage(rowImage.getRegion(),
				rowImage.getWidth(), rowImage.getHeight());
		flyingImage.setPosition(rowImage.getX(), rowImage.getY());
		flyingImage.setColor(1, 1, 1, 0);

		// It fades in over 0.1 s while, in a parallel 0.4 s step, it moves to the target and
		// scales by target over own size; for 48 by 64 from 43 by 57 that is about 1.116 by 1.123.
		// It then fades out over 0.1 s before the count changes.
		flyingImage.addAction(Actions.parallel(Actions.alpha(1, 0.1f), Actions.sequence(Actions
				.parallel(Actions
						.moveTo(boosterImage.getX(), boosterImage.getY(),
								0.4f),
						Actions.scaleTo(
								boosterImage.getWidth()
										/ flyingImage.getWidth(),
								boosterImage.getHeight()
										/ flyingImage.getHeight(), 0.4f)),
				Actions.alpha(0, 0.1f), Actions.run(new Runnable() {
					@Override
					public void run() {
						flyingImage.remove();
						if (type == 0) {
							// A hammer purchase adds two; every other type adds one.
							hammers += 2;
							hammerCountLabel.setText("" + hammers);
						} else if (type == 1) {
							boomers++;
							boomCountLabel.setText("" + boomers);
						} else if (type == 2) {
							thunders++;
							thunderCountLabel.setText("" + thunders);
						} else if (type == 3) {
							doubleThunders++;
							superThunderCountLabel.setText("" + doubleThunders);
						} else if (type == 4) {
							colors++;
							colorCountLabel.setText("" + colors);
						}
					}
				}))));

		content.addActor(flyingImage);
		// The coin sound plays at the tap, before either animation ends.
		SoundManager.getInstance().playSound(
				SoundManager.SoundEffect.GetCoin);
	}
}
