/*
 * Shows a booster icon with a small badge giving how many uses remain, and animates using one.
 * isHit tests a point against the widget's bounds and, on a hit, shows the count minus one without
 * changing it. playBump puts the real count back and slides the icon home. consume really lowers
 * the count and blows the icon up and out. The count starts at 10 until setCount replaces it.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import app.graphics.TextureCache;
import app.manager.FontManager;

public class BoosterWidget extends Group {

	private FittingLabel countLabel;
	private int count = 10;
	private RegionImage icon;
	private float scale = 1.0f;

	public BoosterWidget(TextureRegion region) {
		icon = new RegionImage(region);
		icon.setSize(49, 65);
		addActor(icon);

		// The badge sits at x 36, over the icon's lower right. The label gets the badge's size and
		// position so the number is centred on it.
		Actor basket = new RegionImage(TextureCache.playScreenAtlas.findRegion("icon_booster"));
		basket.setSize(34, 33);
		basket.setPosition(36, 0);
		addActor(basket);

		BitmapFont font = FontManager.getInstance().getFont("booster");
		countLabel = new FittingLabel("" + count, font);
		countLabel.setFontScale(0.9f);
		countLabel.setSize(basket.getWidth(), basket.getHeight());
		countLabel.setPosition(basket.getX(), basket.getY());
		countLabel.setAlignment(Align.center);
		addActor(countLabel);

		setSize(icon.getWidth(), icon.getHeight());
		setOrigin(Align.center);
	}

	private void previewDecrement() {
		if (count > 0)
			countLabel.setText("" + (count - 1));
	}

	public void playBump() {
		countLabel.setText("" + count);
		// Slides the icon back to (0, 0) over 0.3 seconds, undoing any offset it was given.
		icon.addAction(Actions.moveTo(0, 0, 0.3f));
	}

	public RegionImage getIcon() {
		return icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		countLabel.setText("" + count);
	}

	/**
	 * Bounds are compared in the parent's coordinates, edges included, against the group size that
	 * the constructor set from the 49 by 65 icon.
	 */
	public boolean isHit(float x, float y) {
		if (x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight()) {
			previewDecrement();
			return true;
		}
		return false;
	}

	public void consume(final boolean animate) {
		this.count--;
		countLabel.setText("" + count);
		
		// The icon grows to five times its size while fading out over 0.3 seconds. Only when
		// animate is true is it then restored to scale 1, position (0, 0) and full opacity;
		// otherwise it stays invisible.
		icon.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(5f, 5f, 0.3f), Actions.alpha(0f, 0.3f)),
		Actions.run(new Runnable() {
			@Override
			public void run() {
				if (animate) {
					BoosterWidget.this.icon.setScale(scale, scale);
					BoosterWidget.this.icon.setPosition(0, 0);
					BoosterWidget.this.icon.setColor(1, 1, 1, 1);
				}
			}

		})));		
	}
}
