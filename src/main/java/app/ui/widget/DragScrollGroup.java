package app.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class DragScrollGroup extends Group {

	private Group content;
	private float touchStartY = 0;
	private float dragDelta = 0;
	private float contentStartY;

	public DragScrollGroup(Group content) {
		super();
		this.content = content;
		c(content);

		a(Touchable.enabled);
		a(new InputListener() {
			@Override
			public boolean a(InputEvent event, float x, float y, int pointer, int button) {
				touchStartY = y;
				// Captured on touch down so each drag is measured from where it began.
				contentStartY = DragScrollGroup.this.content.E();
				return true;
			}

			@Override
			public void b(InputEvent event, float x, float y, int pointer, int button) {
				// a real drag must not also count as a click
				boolean cancelClick = Math.abs(dragDelta) < 30 ? false : true;
				// Reset so the next touch starts from 0.
				dragDelta = 0;
				if (cancelClick) {
					event.k();
				}
			}

			@Override
			public void b(InputEvent event, float x, float y, int pointer) {
				dragDelta = y - touchStartY;
				// Content y is clamped to the range z().A() - content.r() through 0; with r() at
				// 1000 and z().A() at 400 that is -600 to 0.
				if (contentStartY + dragDelta > 0) {
					DragScrollGroup.this.content.d(0, 0);
				} else if (contentStartY + DragScrollGroup.this.content.r() + dragDelta < DragScrollGroup.this
						.z().A()) {
					DragScrollGroup.this.content.d(0,
							-DragScrollGroup.this.content.r() + DragScrollGroup.this.z().A());
				} else {
					DragScrollGroup.this.content.d(0, contentStartY + dragDelta);
				}
			}
		});
	}

	/**
	 * Same clamp as the drag handler; the two need to stay in step.
	 */
	public void setScrollY(float y) {
		if (y > 0) {
			y = 0;
		} else if (content.r() + y < z().A()) {
			y = -content.r() + z().A();
		}
		content.d(0, y);
	}
}
