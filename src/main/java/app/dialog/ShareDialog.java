/*
 * Shows a share-high-score dialog: a banner, a strip across the full stage width, a star
 * background with three stars, a message, a tell-it button and a close button. It overrides
 * showContent and slideOut so the dialog slides in from and out to the bottom. activate() is
 * deferred until the slide-in finishes. buildContent reads getStage().getWidth(), so the dialog
 * must already belong to a stage when content is built. Tell-it closes and passes the stored score
 * and stars to shareHighScore, then logs. The close button only closes and logs.
 */
package app.dialog;

import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.HorizontalFrame;
import app.ui.widget.ImageActor;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

/**
 * Share high score dialog
 *
 */
public class ShareDialog extends PopupDialog {

	private BitmapFont font;

	private int score;
	private int stars;

	/**
	 * score and stars are only forwarded to shareHighScore. The three star images are added whatever
	 * stars holds.
	 */
	public ShareDialog(int score, int stars) {
		this.score = score;
		this.stars = stars;
	}

	@Override
	protected void showContent() {
		// activate() runs only in the completion action, after content has finished sliding in.
		ActionEffects.slideInFromBottom(content, Actions.run(new Runnable() {
			@Override
			public void run() {
				activate();
			}
		}));
	}

	@Override
	protected void buildContent() {
		super.buildContent();

		Actor actor;

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
		// Centres the 640-wide banner on the stage width at y = 496.
		actor.setPosition((getStage().getWidth() - 640f)/ 2, 960 - 464);
		content.addActor(actor);

		actor = new HorizontalFrame(TextureCache.getDialogScreenAtlas().findRegion("mission_bg_left"), TextureCache.getDialogScreenAtlas().findRegion("mission_bg_center"),
				TextureCache.getDialogScreenAtlas().findRegion("mission_bg_right"), getStage().getWidth(), 264);
		actor.setPosition(0, 960 - 581);
		content.addActor(actor);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
		actor.setPosition(59, 960 - 398);
		// Stretches the star background to 541x118 whatever the region's own size.
		actor.setSize(541, 118);
		content.addActor(actor);
		Actor starBg = actor;

		// The outer stars take mirrored values 10 and -10 and the middle star none. The offsets
		// 80, 214 and 343 are added to starBg.getX(), so all three follow starBg.
		actor = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_active"));
		// Centring the origin makes rotateBy turn the star about its middle rather than its
		// bottom-left corner.
		actor.setOrigin(actor.getWidth() / 2f, actor.getHeight() / 2f);
		actor.rotateBy(10);
		actor.setPosition(starBg.getX() + 80, 960 - 371);
		content.addActor(actor);

		actor = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_active"));
		actor.setPosition(starBg.getX() + 214, 960 - 361);
		content.addActor(actor);

		actor = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_active"));
		actor.setOrigin(actor.getWidth() / 2f, actor.getHeight() / 2f);
		actor.rotateBy(-10);
		actor.setPosition(starBg.getX() + 343, 960 - 373);
		content.addActor(actor);

		font = FontManager.getInstance().getFont("fntMission");
		FittingLabel label = new FittingLabel(LanguageManager.getInstance().translate("share_high_score"), font);
		label.setFontScale(0.8f);
		label.setWidth(getStage().getWidth());
		label.setAlignment(Align.center);
		label.setPosition(0, 960 - 505);
		label.fitText();
		content.addActor(label);

		ButtonWidget button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_tell_it"), FontManager.getInstance().getFont("button"));
		// Centred using the button's width after its label is added.
		button.setPosition((getStage().getWidth() - button.getWidth()) / 2, 960 - 621);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						ScreenManager.getInstance().getGame().shareHighScore(score, stars);
						ScreenManager.getInstance().getGame().logClick("ShareDlg", "TellIt_Yes");
					}
				}));
			}
		}));

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("close_icon"));
		// The close icon sits at a fixed x of 540, not relative to the stage width like the
		// centred items.
		button.setPosition(540, 960 - 391);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						ScreenManager.getInstance().getGame().logClick("ShareDlg", "TellIt_Close");
					}
				}));
			}
		}));

		// Content starts at the origin; showContent and slideOut move it from there.
		content.setPosition(0.0f, 0.0f);

	}

	@Override
	protected void slideOut(RunnableAction action) {
		// Mirrors showContent, so the dialog leaves toward the edge it came from; each button's
		// action runs after the slide.
		ActionEffects.slideOutToBottom(content, action);
	}
}
