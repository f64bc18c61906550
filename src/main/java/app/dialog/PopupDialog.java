package app.dialog;

import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

/**
 * Base popup. The first act() call that passes the check in the None state builds and slides in
 * the content. Popups nested as children are dismissed before their parent.
 */
public class PopupDialog extends Group {
	// Fields
	protected Group content;
	protected RegionImage background;
	protected DialogState state = DialogState.None;
	protected BoardListener.Animatable callback = null;
	
	// Methods
	/** Lifecycle initialize<br>
	 *  init -> [active]
	 */
	protected void activate(){
		state = DialogState.Active;
	}
	
	/** Draw content*/
	protected void showContent(){
		// Slide in dialog content from left
		ActionEffects.slideInFromLeft(content, Actions.run(new Runnable(){
			@Override
			public void run() {
				// Runs only after the slide-in action finishes, so subclasses reach Active only
				// once the content is fully in place.
				activate();
			}
		}));
	}
	
	/** Default init content of dialog*/
	protected void buildContent(){
		background = new RegionImage(TextureCache.getAllAtlas().findRegion("blur"));
		background.setPosition(0, 0);
		background.setSize(760, 1150);
		addActor(background);
		content = new Group();
		content.setPosition(0, 100);
		content.setVisible(false);
		addActor(content);
	}
	
	/** Find the most top dialog opened and close that!*/
	public void dismissTopmost(){
		// Child popups are dismissed first. This dialog slides out only when it holds no popup
		// child, so one call closes the innermost popups.
		boolean hasChild = false;
		for(Actor ac : getChildren()){
			if(ac instanceof PopupDialog){
				((PopupDialog)ac).dismissTopmost();
				hasChild = true;
			}
		}
		if(!hasChild)
			slideOut(Actions.run(new Runnable() {
				@Override
				public void run() {
					// onDismissed runs before close(), so subclass hooks fire before the callback
					// and before removal.
					onDismissed();
					close();
				}
			}));
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// State machine
		switch(state){
			// The state leaves None before buildContent, so the content is built once and never
			// rebuilt on later frames.
			case None:
				if(hasParent()){
					// UI is attached to stage
					state = DialogState.Init;
					// Do rendering dialog
					buildContent();
					showContent();
				}
				break;
			case Active:
				break;
		}
	}
	
	public void close(){
		// A null callback means nobody is notified. The dialog is still removed.
		if(callback != null)
			callback.onComplete();
		remove();
	}
	
	/** Plays the out animation on the content with the given action as callback
	 */
	protected void slideOut(RunnableAction callback){
		ActionEffects.slideOutToRight(content, callback);
	}
	
	public void setCallback(BoardListener.Animatable callback){
		this.callback = callback;
	}
	
	enum DialogState{
		None,
		Init,
		Active,
		IncreasePoint,
		Out,
	}
	
	protected void onDismissed(){
		
	}
}
