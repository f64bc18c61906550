package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class HorizontalFrame extends Group {

	public HorizontalFrame(TextureRegion left, TextureRegion mid, TextureRegion right, float width, float height) {
		// The middle is 2 wider and starts 1 left of the left cap. With width 200 and caps of 20
		// it spans 19 to 181, overlapping each cap by 1.
		Actor midPart = new TiledGroup(mid, width - left.b() - right.b() + 2, height);
		midPart.d(left.b() - 1, 0);
		c(midPart);
		
		ImageActor leftPart = new ImageActor(left);
		c(leftPart);
		
		ImageActor rightPart = new ImageActor(right);
		rightPart.d(width - right.b(), 0);
		c(rightPart);
		
		f(width, height);
	}
}
