/*
 * Scrolls a tall content group up and down by dragging, keeping it between the top and bottom
 * edges of the stage. Touch down records the finger and content positions, and each drag moves the
 * content by the distance from that start. Touch up stops the event when the drag went far enough,
 * so children do not treat the drag as a click. Both clamps read the stage height, so the group
 * must be on a stage.
 */
package app.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class DragScrollGroup extends Group {

	private Group content;
	private float touchStartY = 0;
	/**
	 * Cleared on each touch up, so a tap with no drag leaves it at 0.
	 */
	private float dragDelta = 0;
	private float contentStartY;

	public DragScrollGroup(Group content) {
		super();
		this.content = content;
		addActor(content);

		setTouchable(Touchable.enabled);
		// A capture listener sees touches before the content's own actors do, which is what lets
		// touchUp stop the event before it reaches them.
		addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				touchStartY = y;
				contentStartY = DragScrollGroup.this.content.getY();
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// a real drag must not also count as a click
				boolean cancelClick = Math.abs(dragDelta) < 30 ? false : true;
				dragDelta = 0;
				if (cancelClick) {
					event.stop();
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				dragDelta = y - touchStartY;
				// Content y is clamped to the range getStage().getHeight() - content.getHeight() through 0;
				// with getHeight() at 1000 and the stage height at 400 that is -600 to 0.
				if (contentStartY + dragDelta > 0) {
					DragScrollGroup.this.content.setPosition(0, 0);
				} else if (contentStartY + DragScrollGroup.this.content.getHeight() + dragDelta < DragScrollGroup.this
						.getStage().getHeight()) {
					DragScrollGroup.this.content.setPosition(0,
							-DragScrollGroup.this.content.getHeight() + DragScrollGroup.this.getStage().getHeight());
				} else {
					DragScrollGroup.this.content.setPosition(0, contentStartY + dragDelta);
				}
			}
		});
	}

	/**
	 * Uses the same clamp as dragging: with content height 1000 and stage height 400, a y of 50
	 * becomes 0 and a y of -700 becomes -600.
	 */
	public void setScrollY(float y) {
		if (y > 0) {
			y = 0;
		} else if (content.getHeight() + y < getStage().getHeight()) {
			y = -content.getHeight() + getStage().getHeight();
		}
		content.setPosition(0, y);
	}
}
