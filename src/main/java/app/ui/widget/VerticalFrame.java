/*
 * Builds a vertical bar of a given height from fixed bottom and top caps, with the middle region
 * tiled between them.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class VerticalFrame extends Group {

	public VerticalFrame(TextureRegion top, TextureRegion mid, TextureRegion bottom, float width, float height) {
		// The middle strip reaches one pixel into each cap. For example, height 200 with 20-pixel
		// caps gives 162 high at y 19. The caps are added later, so they draw over it.
		Actor midPart = new TiledGroup(mid, width, height - top.getRegionHeight() - bottom.getRegionHeight() + 2);
		midPart.setPosition(0, bottom.getRegionHeight() - 1);
		addActor(midPart);
		
		ImageActor bottomPart = new ImageActor(bottom);
		addActor(bottomPart);
		
		ImageActor topPart = new ImageActor(top);
		topPart.setPosition(0, height - top.getRegionHeight());
		addActor(topPart);
		
		setSize(width, height);
	}
}
