/*
 * Builds a horizontal bar of a given width from fixed left and right caps, with the middle region
 * tiled between them.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class HorizontalFrame extends Group {

	public HorizontalFrame(TextureRegion left, TextureRegion mid, TextureRegion right, float width, float height) {
		// The middle strip reaches one pixel under each cap. For example, width 200 with 20-pixel
		// caps gives a strip 162 wide starting at x 19. The caps are added afterwards, so they
		// draw over it.
		Actor midPart = new TiledGroup(mid, width - left.getRegionWidth() - right.getRegionWidth() + 2, height);
		midPart.setPosition(left.getRegionWidth() - 1, 0);
		addActor(midPart);
		
		ImageActor leftPart = new ImageActor(left);
		addActor(leftPart);
		
		ImageActor rightPart = new ImageActor(right);
		rightPart.setPosition(width - right.getRegionWidth(), 0);
		addActor(rightPart);
		
		setSize(width, height);
	}
}
