/*
 * Shows a panel of players' best scores for one level, with an avatar, frame, score and name in
 * each row. loadScores asks the game to request the scores and passes this panel as the listener.
 * populate builds the background, title and scrollable table. addRows fills the table from
 * parallel lists of user names, scores and display names. When the player is not logged in,
 * populate shows a single guest row with the locally saved score and, while signing in, a connect
 * button below it.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import app.graphics.TextureCache;
import app.level.BoardListener;
import app.manager.FontManager;
import app.manager.ScreenManager;
import com.galravo.sweetwonderland.SweetWonderlandGame;

public class FriendsLeaderboard extends Group implements BoardListener.Layout {

	private Table table;
	private int level;
	private int gameId;
	private QueuedRegionButton connectButton;

	public FriendsLeaderboard(int gameId, int level) {
		this.gameId = gameId;
		this.level = level;
	}

	public void loadScores() {
		ScreenManager.getInstance().getGame().requestScores(gameId, level, this);
	}

	@Override
	public void populate(boolean signingIn, final BoardListener.Animatable connect) {
		// The panel must already be on a stage, because the background spans the stage width at a
		// height of 162.
		TiledGroup row = new TiledGroup(TextureCache.getDialogScreenAtlas().findRegion("fb_panel_bg"), getStage().getWidth(), 162);
		addActor(row);

		Actor title = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("fb_panel_best_score"));
		// The title is centred across the panel and its top sits 8 units above the panel's top
		// edge, using the panel's size at the time populate runs.
		title.setPosition((getWidth() - title.getWidth()) / 2f, getHeight() - title.getHeight() + 8);
		addActor(title);

		table = new Table();
		// The 80-unit top padding keeps the rows below the title.
		table.padTop(80);
		table.padLeft(20);
		table.left();

		ScrollPane pane = new ScrollPane(table);

		Table container = new Table();
		container.setFillParent(true);
		container.add(pane).fill().expand();
		addActor(container);

		connectButton = null;
		if (!ScreenManager.getInstance().getGame().isLoggedIn()) {
			List<String> usernames = new ArrayList<String>();
			usernames.add("Guest");
			List<Integer> scores = new ArrayList<Integer>();
			// The preferences key is the game id, then "_Score", then the level; for example game
			// 3, level 12 reads "3_Score12", with 0 if it is missing.
			scores.add(SweetWonderlandGame.getPreferences().getIntOr(gameId + "_Score" + level, 0));
			// usernames is also passed as the list of display names, so the row is labelled Guest.
			addRows(usernames, scores, usernames);
			if (signingIn) {
				Group connectGroup = new Group();
				connectButton = new QueuedRegionButton(TextureCache.getDialogScreenAtlas().findRegion("fb_connect"), null,
						new BoardListener.Marker() {
				});
				connectGroup.addActor(connectButton);
				// The button goes in a cell of height 0 and is moved 27 units down, so it hangs
				// below the row without adding to the table's height.
				connectButton.setPosition(0, -27);
				table.add(connectGroup).expandX().height(0);
			}
		}
	}

	public void addRows(List<String> usernames, List<Integer> scores, List<String> names) {
		// When hasParent() is false the table is left as it is.
		if (!hasParent()) {
			return;
		}

		table.clearChildren();
		String me = SweetWonderlandGame.getPreferences().getString("UserName");
		// An empty result is replaced by one row for the stored user, with the locally saved score
		// and full name; this changes the caller's lists.
		if (usernames.size() == 0) {
			usernames.add(me);
			scores.add(SweetWonderlandGame.getPreferences().getIntOr(gameId + "_Score" + level, 0));
			names.add(SweetWonderlandGame.getPreferences().getString("FullName"));
		}

		for (int i = 0; i < usernames.size(); i++) {
			boolean isMe = usernames.get(i).equals(me);
			// The three lists are read at the same index, so names and scores must be at least as
			// long as usernames.
			String name = names.get(i);

			Group row = new Group();

			Actor avatar = new FacebookAvatar(usernames.get(i),
					TextureCache.getAllAtlas().findRegion("fb_user"), 72, 72);
			avatar.setPosition(6, 8);
			row.addActor(avatar);

			Actor frameActor = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("fb_frame"));
			frameActor.setPosition(0,2);
			row.addActor(frameActor);

			Actor score = new FittingLabel("" + String.valueOf(scores.get(i)), FontManager.getInstance().getFont("play_target"));
			score.setPosition(90, 27);
			row.addActor(score);

			String original = name;
			// Names of 14 characters or more are cut to their first 11 plus "...", so a
			// 20-character name shows as 14 characters, while a 13-character name stays whole.
			if (original.length() >= 14) {
				name = original.substring(0, 11) + "...";
			}

			BitmapFont font = FontManager.getInstance().getFont("fntPlay");
			FittingLabel nameLabel = new FittingLabel(name, font);
			nameLabel.setPosition(0, -25);
			row.addActor(nameLabel);

			// Each row is 210 wide, and rows are added side by side in a single table row.
			table.add(row).width(210);
		}
	}
}
