/*
 * Draws a user's profile picture, starting with the placeholder region passed in. The constructor
 * starts a background thread. Unless the ID is empty or "Guest", that thread finds a cached jpg in
 * external and then local storage, or downloads one of the requested pixel size and writes it to
 * whichever storage is available. A texture is then built on the render thread through
 * postRunnable and replaces the picture field. Until that happens, draw keeps showing the
 * placeholder.
 */
package app.ui.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookAvatar extends Actor {

	private final String userId;
	/**
	 * Read by draw every frame. It is replaced only from the posted runnables, so every write
	 * happens on the render thread.
	 */
	private TextureRegion picture;

	public FacebookAvatar(String userId, TextureRegion avatarRegion, int width, int height) {
		this.userId = userId;
		picture = avatarRegion;
		setSize(width, height);

		// The width and height given here set the actor's size and are also the pixel size
		// requested from the download.
		startLoading(width, height);
	}

	/**
	 * Runs off the render thread. Texture creation happens only inside the Runnables handed to
	 * Gdx.app.postRunnable, never on this thread.
	 */
	private void loadPicture(int width, int height) {
		String path = "SweetWonderlandCache/facebook/fb" + userId + ".jpg";
		// Use a cached picture if one exists, otherwise download it and cache it
		FileHandle file = Gdx.files.external(path);
		// The same file name is tried on local storage, matching the fallback the download uses
		// when external storage is unavailable.
		if (!file.exists())
			file = Gdx.files.local("fb" + userId + ".jpg");
		if (file.exists()) {
			final FileHandle cachedFile = file;
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					try {
						if (cachedFile.exists()) {
							Texture picTexture = new Texture(cachedFile);
							picTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							picture = new TextureRegion(picTexture);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} else {
			try {
				// The requested size goes into the query string, so width 100 and height 100 ask
				// for a 100 by 100 image.
				URL pictureURL = new URL("https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height);
				HttpURLConnection connection = (HttpURLConnection) pictureURL.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setUseCaches(true);
				connection.connect();
				InputStream inputStream = connection.getInputStream();
				FileHandle imageFile;
				if (Gdx.files.isExternalStorageAvailable())
					imageFile = Gdx.files.external(path);
				else
					imageFile = Gdx.files.local("fb" + userId + ".jpg");
				BufferedOutputStream bout = new BufferedOutputStream(imageFile.write(false));
				BufferedInputStream bin = new BufferedInputStream(inputStream);
				byte[] buf = new byte[16384];
				int read;
				// Copies in 16 KB chunks until read reports end of stream. Both streams are closed
				// before the texture is queued, so the render thread opens a complete file.
				while ((read = bin.read(buf)) > 0)
					bout.write(buf, 0, read);
				bout.flush();
				bout.close();
				bin.close();

				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						try {
							if (imageFile.exists()) {
								Texture picTexture = new Texture(imageFile);
								picTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
								picture = new TextureRegion(picTexture);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			} catch (Exception e) {
				// An exception during connection or writing is only printed, and picture keeps
				// whatever region it holds.
				e.printStackTrace();
			}
		}
	}

	private void startLoading(final int width, final int height) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// For these two IDs the thread ends at once, so the placeholder stays.
				if (!"".equals(userId) && !"Guest".equals(userId))
					loadPicture(width, height);
			}

		}).start();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Alpha is the smaller of getColor().a and parentAlpha.
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha
				: getColor().a);
		// Rotates around the actor's centre, not around its origin, and always draws at scale 1.
		batch.draw(picture, getX(), getY(), getWidth() / 2.0f, getHeight() / 2.0f, getWidth(), getHeight(), 1f, 1f, getRotation());
	}
}
