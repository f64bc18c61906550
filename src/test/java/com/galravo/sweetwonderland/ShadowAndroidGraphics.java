/*
 * Robolectric routes AndroidGraphics.checkGL20 calls to the @Implementation method here, so the
 * game view is built as on a GL 2.0 device; other methods run unchanged.
 */
package com.galravo.sweetwonderland;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU under Robolectric: libGDX asks the device through native EGL whether it
 * has OpenGL ES 2.0, which no JVM can answer, so the answer is yes.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
