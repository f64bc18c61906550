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

/**
 * Shows per-level scores for gameId, falling back to the locally saved score when not logged in.
 */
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
		TiledGroup row = new TiledGroup(TextureCache.getDialogScreenAtlas().c("fb_panel_bg"), z().F(), 162);
		c(row);

		Actor title = new RegionImage2(TextureCache.getDialogScreenAtlas().c("fb_panel_best_score"));
		title.d((C() - title.C()) / 2f, r() - title.r() + 8);
		c(title);

		table = new Table();
		table.j(80);
		table.i(20);
		table.c0();

		ScrollPane pane = new ScrollPane(table);

		Table container = new Table();
		container.e(true);
		container.e(pane).d().b();
		c(container);

		connectButton = null;
		// A single "Guest" row with the score saved under gameId + "_Score" + level, such as
		// "3_Score12"; usernames doubles as names, so "Guest" is shown.
		if (!ScreenManager.getInstance().getGame().isLoggedIn()) {
			List<String> usernames = new ArrayList<String>();
			usernames.add("Guest");
			List<Integer> scores = new ArrayList<Integer>();
			scores.add(SweetWonderlandGame.getPreferences().a(gameId + "_Score" + level, 0));
			addRows(usernames, scores, usernames);
			// The connect button appears only when signingIn is true and the user is not logged
			// in.
			if (signingIn) {
				Group connectGroup = new Group();
				connectButton = new QueuedRegionButton(TextureCache.getDialogScreenAtlas().c("fb_connect"), null,
						new BoardListener.Marker() {
				});
				connectGroup.c(connectButton);
				connectButton.d(0, -27);
				table.e(connectGroup).c().a(0);
			}
		}
	}

	/**
	 * The three lists are parallel: scores and names need at least as many entries as usernames.
	 */
	public void addRows(List<String> usernames, List<Integer> scores, List<String> names) {
		// When G() is false the table is left as it is.
		if (!G()) {
			return;
		}

		table.Q();
		String me = SweetWonderlandGame.getPreferences().c("UserName");
		// An empty list gets the local user's entry added in place, so the caller's lists must be
		// mutable.
		if (usernames.size() == 0) {
			usernames.add(me);
			scores.add(SweetWonderlandGame.getPreferences().a(gameId + "_Score" + level, 0));
			names.add(SweetWonderlandGame.getPreferences().c("FullName"));
		}

		for (int i = 0; i < usernames.size(); i++) {
			boolean isMe = usernames.get(i).equals(me);
			String name = names.get(i);

			Group row = new Group();

			Actor avatar = new FacebookAvatar(usernames.get(i),
					TextureCache.getAllAtlas().c("fb_user"), 72, 72);
			avatar.d(6, 8);
			row.c(avatar);

			Actor frameActor = new RegionImage2(TextureCache.getDialogScreenAtlas().c("fb_frame"));
			frameActor.d(0,2);
			row.c(frameActor);

			Actor score = new FittingLabel("" + String.valueOf(scores.get(i)), FontManager.getInstance().getFont("play_target"));
			score.d(90, 27);
			row.c(score);

			String original = name;
			// Names of 14 or more characters become their first 11 plus "...", 14 in total; 13
			// characters are shown unchanged.
			if (original.length() >= 14) {
				name = original.substring(0, 11) + "...";
			}

			BitmapFont font = FontManager.getInstance().getFont("fntPlay");
			FittingLabel nameLabel = new FittingLabel(name, font);
			nameLabel.d(0, -25);
			row.c(nameLabel);

			table.e(row).c(210);
		}
	}
}
