package com.galravo.sweetwonderland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {

	@Test
	public void startsWithTheGameView() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		assertNotNull(activity);
		assertEquals(SweetWonderlandGame.Platform.Android, SweetWonderlandGame.platform);
	}
}
