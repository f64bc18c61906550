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
	/**
	 * Starts at 10 until setCount is called.
	 */
	private int count = 10;
	private RegionImage icon;
	private float scale = 1.0f;

	public BoosterWidget(TextureRegion region) {
		icon = new RegionImage(region);
		icon.f(49, 65);
		c(icon);

		Actor basket = new RegionImage(TextureCache.iconAtlas.c("icon_booster"));
		basket.f(34, 33);
		basket.d(36, 0);
		c(basket);

		BitmapFont font = FontManager.getInstance().getFont("booster");
		countLabel = new FittingLabel("" + count, font);
		countLabel.i(0.9f);
		countLabel.f(basket.C(), basket.r());
		countLabel.d(basket.D(), basket.E());
		countLabel.e(Align.center);
		c(countLabel);

		f(icon.C(), icon.r());
		c(Align.center);
	}

	/**
	 * Shows count - 1 without changing count; playBump or setCount puts the real value back.
	 */
	private void previewDecrement() {
		if (count > 0)
			countLabel.a("" + (count - 1));
	}

	public void playBump() {
		countLabel.a("" + count);
		icon.a(Actions.b(0, 0, 0.3f));
	}

	public RegionImage getIcon() {
		return icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		countLabel.a("" + count);
	}

	/**
	 * Inclusive bounds test against this widget's own position and extent; a hit also previews the
	 * decrement.
	 */
	public boolean isHit(float x, float y) {
		if (x >= D() && x <= D() + C() && y >= E() && y <= E() + r()) {
			previewDecrement();
			return true;
		}
		return false;
	}

	public void consume(final boolean animate) {
		// Decrements with no check against zero.
		this.count--;
		countLabel.a("" + count);
		
		icon.a(Actions.b(Actions.a(Actions.d(5f, 5f, 0.3f), Actions.a(0f, 0.3f)),
		Actions.a(new Runnable() {
			@Override
			public void run() {
				// Only with animate is the icon restored at the end of the sequence; scale is
				// always 1.0 here.
				if (animate) {
					BoosterWidget.this.icon.e(scale, scale);
					BoosterWidget.this.icon.d(0, 0);
					BoosterWidget.this.icon.c(1, 1, 1, 1);
				}
			}

		})));		
	}
}
