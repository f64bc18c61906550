/*
 * A label that shrinks its font to fit its bounds and can reveal its text one character at a time.
 * fitText handles wrapped text by stepping the scale down until the preferred height fits. It
 * handles single-line text by scaling once in proportion to the width.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class FittingLabel extends Label {

	float elapsed = 0.0f;
	String fullText = null;
	float charInterval = 0.0f;

	public FittingLabel(String text, BitmapFont font) {
		super(text, new Label.LabelStyle(font, new Color(1, 1, 1, 1)));
		setOrigin(Align.center);
	}

	public void fitText() {
		// An empty text gives nothing to measure, so the scale is left as it is.
		if (getText().length == 0)
			return;
		// A preferred width of 0 is taken to mean wrapped text. Each pass lowers the scale by a
		// further 5 percent of the starting scale, to 0.95, then 0.90 and so on, until the height
		// fits.
		if (getPrefWidth() == 0.0f && getPrefHeight() > getHeight()) {
			// break on wrap
			float scale = 1.0f;
			float fontScale = getFontScaleX();
			do {
				scale -= 0.05f;
				setFontScale(fontScale * scale);
			} while (getPrefHeight() > getHeight());
		} else {
			if (getPrefWidth() > getWidth()) {
				float fontScale = getFontScaleX();
				// Proportional scaling: scale 1 with getPrefWidth() at 300 and getWidth() at 240 gives 0.8.
				fontScale = fontScale * getWidth() / getPrefWidth();
				setFontScale(fontScale);
			}
		}
	}

	/**
	 * Spreads the label across 85 percent of the actor's width, centred on it, with ytop as the
	 * label's y, then fits the text to that width.
	 */
	public void alignTo(Actor actor, float ytop) {
		setWidth(actor.getWidth() * 0.85f);
		setAlignment(Align.center);
		setPosition(actor.getX() + (actor.getWidth() - getWidth()) / 2f, ytop);
		fitText();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// reveals the text one character per interval
		if (fullText != null) {
			elapsed += delta;
			// For example, an interval of 0.05 seconds with 0.12 seconds elapsed gives 2
			// characters; the text is not changed until the first character is due.
			int length = (int) (elapsed / charInterval);
			if (length > fullText.length()) {
				length = fullText.length();
			}
			if (length > 0) {
				super.setText(fullText.subSequence(0, length));
			}
		}
	}
}
