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

/**
 * Share high score dialog
 *
 */
public class ShareDialog extends PopupDialog {

	private BitmapFont font;

	private int stars;
	private int score;

	/**
	 * stars and score are only forwarded to shareScore. The three star images are added whatever
	 * stars holds.
	 */
	public ShareDialog(int stars, int score) {
		this.stars = stars;
		this.score = score;
	}

	@Override
	protected void showContent() {
		// activate() is deferred to the end of the slide-in action instead of running at once.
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

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("congra_bg"));
		// Second values are written as 960 minus a figure, e.g. 960 - 464 = 496.
		actor.d((z().F() - 640f)/ 2, 960 - 464);
		content.c(actor);

		actor = new HorizontalFrame(TextureCache.getDialogScreenAtlas().c("mission_bg_left"), TextureCache.getDialogScreenAtlas().c("mission_bg_center"),
				TextureCache.getDialogScreenAtlas().c("mission_bg_right"), z().F(), 264);
		actor.d(0, 960 - 581);
		content.c(actor);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("dialog_star_bg"));
		actor.d(59, 960 - 398);
		actor.f(541, 118);
		content.c(actor);
		Actor starBg = actor;

		// The outer stars take mirrored values 10 and -10 and the middle star none. The offsets
		// 80, 214 and 343 are added to starBg.D(), so all three follow starBg.
		actor = new RegionImage(TextureCache.getDialogScreenAtlas().c("win_star_active"));
		actor.c(actor.C() / 2f, actor.r() / 2f);
		actor.b(10);
		actor.d(starBg.D() + 80, 960 - 371);
		content.c(actor);

		actor = new RegionImage(TextureCache.getDialogScreenAtlas().c("win_star_active"));
		actor.d(starBg.D() + 214, 960 - 361);
		content.c(actor);

		actor = new RegionImage(TextureCache.getDialogScreenAtlas().c("win_star_active"));
		actor.c(actor.C() / 2f, actor.r() / 2f);
		actor.b(-10);
		actor.d(starBg.D() + 343, 960 - 373);
		content.c(actor);

		font = FontManager.getInstance().getFont("fntMission");
		FittingLabel label = new FittingLabel(LanguageManager.getInstance().translate("share_high_score"), font);
		label.i(0.8f);
		label.f(z().F());
		label.e(1);
		label.d(0, 960 - 505);
		label.V();
		content.c(label);

		ButtonWidget button = new ButtonWidget(TextureCache.getDialogScreenAtlas().c("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_tell_it"), FontManager.getInstance().getFont("button"));
		button.d((z().F() - button.C()) / 2, 960 - 621);
		content.c(button);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnStage(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						// The share is requested before the event is tracked.
						ScreenManager.getInstance().getGame().shareScore(stars, score);
						ScreenManager.getInstance().getGame().trackEvent("ShareDlg", "TellIt_Yes");
					}
				}));
			}
		}));

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().c("close_icon"));
		button.d(540, 960 - 391);
		content.c(button);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnStage(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						ScreenManager.getInstance().getGame().trackEvent("ShareDlg", "TellIt_Close");
					}
				}));
			}
		}));

		content.d(0.0f, 0.0f);

	}

	/**
	 * Every button action passes through here, so close() and what follows run only as the action
	 * handed to the slide-out, not at click time.
	 */
	@Override
	protected void runOnStage(RunnableAction action) {
		ActionEffects.slideOutToBottom(content, action);
	}
}
