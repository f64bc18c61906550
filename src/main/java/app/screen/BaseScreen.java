/*
 * Base for screens that each own one LoadingStage, assigned by the subclass constructor before any
 * lifecycle call. show puts the stage into its loading state and routes input and the back key to
 * it. render polls the shared asset manager every frame until it reports done, then marks the
 * stage loaded and fades its root from 0.3 to full alpha over 0.3 seconds. pause and resume are
 * passed on to the stage.
 */
package app.screen;

import app.arcade.LoadingStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.galravo.sweetwonderland.SweetWonderlandGame;

public abstract class BaseScreen implements Screen {
	protected LoadingStage stage = null;

	/**
	 * False from show until the first frame after loading completes, so the reveal runs once per
	 * show.
	 */
	private boolean revealed = true;

	@Override
	public void show() {
		stage.showLoading();

		revealed = false;
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void hide() {
		stage.clear();
		stage.hide();

		Gdx.input.setInputProcessor(null);
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// update() loads the next queued step and returns true once the queue is empty.
		if (!revealed && SweetWonderlandGame.getAssetManager().update()) {
			revealed = true;
			stage.setLoaded();

			stage.getRoot().getColor().a = 0.3f;
			stage.resetState();

			stage.getRoot().addAction(Actions.alpha(1.0f, 0.3f));
		}

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resume() {
		stage.onEnter();
	}

	@Override
	public void pause() {
		stage.onExit();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {}
}
