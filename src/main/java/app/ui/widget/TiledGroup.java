package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TiledGroup extends Group {
	
	public TiledGroup(TextureRegion region, float width, float height) {
		float requestedWidth = width;
		float requestedHeight = height;
		
		// From here width and height hold the tile size, not the requested size.
		width = region.getRegionWidth();
		height = region.getRegionHeight();
		
		// Rounds up: 100 over tiles of 30 gives 3, then 4 tiles covering 120. The excess is
		// clipped in draw.
		int xTiles = (int)(requestedWidth / width);
		if(xTiles * width < requestedWidth) xTiles++;

		int yTiles = (int)(requestedHeight / height);
		if(yTiles * height < requestedHeight) yTiles++;
		
		for(int y = 0; y < yTiles; y++)
			for(int x = 0; x < xTiles; x++) {
				ImageActor tile = new ImageActor(region);
				tile.setPosition(x * width, y * height);
				addActor(tile);
			}

		setSize(requestedWidth, requestedHeight);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Clip the tiles to the group's bounds
		batch.flush();
		// The batch is flushed just before this, so sprites queued earlier are not clipped.
		// With the group wholly outside the current clip nothing is pushed, so nothing is drawn
		// or popped.
		if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
			super.draw(batch, parentAlpha);
			clipEnd();
		}
	}
}
