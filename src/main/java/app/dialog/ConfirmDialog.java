/*
 * Shows a yes/no prompt with a caller-supplied text and reports the answer to a Pausable listener.
 * The base PopupDialog builds the content once the dialog has a parent, then slides it in. Each
 * button plays the slide-out and then calls close() and the matching listener method. A dismiss
 * through dismissTopmost counts as a cancel by way of onDismissed.
 */
package app.dialog;

import app.level.BoardListener;
import app.manager.FontManager;
import app.graphics.TextureCache;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.VerticalFrame;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ConfirmDialog extends PopupDialog {
	private String title;
	private BoardListener.Pausable listener;
	private BitmapFont font;
	
	public ConfirmDialog(String title, BoardListener.Pausable listener){
		super();
		this.listener = listener;
		this.title = title;
	}

	@Override
	protected void buildContent() {
		super.buildContent();
		Actor background = new VerticalFrame(TextureCache.getDialogScreenAtlas().findRegion("pause_header_bg"), TextureCache.getDialogScreenAtlas().findRegion("pause_middle_bg"), TextureCache.getDialogScreenAtlas().findRegion("pause_footer_bg"), 455, 300);
		// 640 is the layout width used across these dialogs, so this centres the frame
		// horizontally; if the frame is 455 wide, x is 92.5.
		background.setPosition((640 - background.getWidth()) / 2, 251);
		content.addActor(background);
		// Buttons - Yes, No
		ButtonWidget acceptBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_yes"));
		acceptBtn.setPosition(161, background.getY() + 20);
		content.addActor(acceptBtn);
		acceptBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
						// close() runs first, so the dialog is already removed from its parent
						// when the listener reacts to the answer.
						listener.onConfirm();
					}
				}));
			}
		}));
		ButtonWidget declineBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_no"));
		declineBtn.setPosition(379, background.getY() + 20);
		content.addActor(declineBtn);
		declineBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
						listener.onCancel();
					}
				}));
			}
		}));
		// Title
		font = FontManager.getInstance().getFont("fntMission");
		FittingLabel description = new FittingLabel(title, font);
		// The text box takes 80% of the frame width less 20; for a 455-wide frame that is 344.
		description.setSize(background.getWidth() * 0.8f - 20, 140);
		description.setWrap(true);
		description.setAlignment(Align.bottom);
		description.setPosition((640 - description.getWidth()) / 2, background.getY() + 130);
		description.setFontScale(.65f);
		description.fitText();
		content.addActor(description);
	}
	
	@Override
	protected void onDismissed(){
		if(listener != null)
			listener.onCancel();
	}
}
