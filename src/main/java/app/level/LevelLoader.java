/*
 * Loads one level's definition from an XML asset into public fields, and reads a list of level
 * entries with positions from a second asset. loadLevel parses the goal counts, the collect lists
 * and eight board rows, and resets the per-level progress counters. For a fixed set of level ids
 * it then builds hard-coded guide data: highlighted position paths, translated help texts and a
 * position for each text. Most fields are overwritten or reset on every call, so one instance can
 * be reused from level to level. loadLevel rethrows any failure as a GdxRuntimeException, while
 * listLevels catches errors and returns what it had read.
 */
package app.level;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;

import app.graphics.ActionEffects;
import app.manager.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class LevelLoader {

	/**
	 * Constant names must match the text of the Mode element exactly, because loadLevel converts
	 * that text with valueOf; any other spelling fails the load.
	 */
	public enum GoalType
	{
        Score,
        CellType,
        Fall,
        Kill,
        Block,
        Collect,
        Star,
        KillBoss,
        KillBullet,
        KillCookie
	}

	public enum LevelCategory
	{
		Action,
		Arcade,
		Challenge,
		Puzzle;

		/**
		 * The returned index is the file-name prefix of a level asset and does not follow
		 * declaration order: Arcade, declared second, maps to 3. Java requires the return after
		 * the switch even though all four constants are handled; a null category throws at the
		 * switch itself.
		 */
		public static int indexOf(LevelCategory category)
		{
			switch(category)
			{
				case Action:	return 0;
				case Challenge:	return 1;
				case Puzzle:	return 2;
				case Arcade:	return 3;
			}
			return 0;
		}
	}
	
	/**
	 * Taken from the Level element inside the file, not from the id passed to loadLevel, and the
	 * guide branches below compare against this parsed value.
	 */
	public int levelId;
	public GoalType goalType;
	public int time;
	public int moves;
	public int initialMoves;
	public int star1;
	public int star2;
	public int star3;
	public int starCount;
	public int keys;
	public int boats;
	public int kills;
	public List<Square.SquareType> collectTypes;
	public List<Integer> collectTargets;
	public int monstersLeft;
	/**
	 * Allocated 8 by 8 here, but loadLevel replaces each inner array with the comma-split Row
	 * text, so a row's length is the number of fields in its element and not necessarily 8.
	 */
	public String[][] rows = new String[8][8];

	public ArrayList<ArrayList<String>> helpTexts;
	public MatchList paths;
	public boolean hasGuide;
	public boolean reverseMode;
	public float scale;
	public ArrayList<Position> helpPositions;
	public int hintIndex;

	public int typeCount;

	/**
	 * Progress counters that loadLevel sets to zero; nothing in this class increments them.
	 */
	public int starsCollected;
	public int keysCollected;
	public int boatsCollected;
	public int killsDone;
    public int cracksLeft;
    public int chainsLeft;

	/**
	 * Each starts equal to its matching goal count on every load.
	 */
	public int keysToDrop;
	public int boatsToDrop;
	public int killsToSpawn;
	public int starsToDrop;

	public LevelCategory category;
	
	public LevelLoader()
	{
	}
	
	/**
	 * Fields are assigned in document order, so an exception partway through leaves the earlier
	 * fields holding the new level's values and the later ones holding the previous level's.
	 */
	public void loadLevel(int levelId, int mode) {

		try {
			// category is fixed to Arcade, whose index is 3, so loadLevel(5, m) reads
			// levels/3_Level5.xml.
			category = LevelCategory.Arcade;

			// load the xml file
			XmlReader xmlReader = new XmlReader();

			XmlReader.Element xmlLevel;
			xmlLevel = xmlReader.parse(ActionEffects.readAsset("levels/" + LevelCategory.indexOf(category) + "_Level" + levelId + ".xml"));

			// read general info
			this.levelId = Integer.parseInt(xmlLevel.getChildByName("Level").getText());
			// Each getChildByName(...).getText() chain needs the element to exist; a missing
			// element yields null, and the exception that follows is wrapped by the catch at the
			// end.
			goalType = LevelLoader.GoalType.valueOf(xmlLevel.getChildByName("Mode").getText());
			time = Integer.parseInt(xmlLevel.getChildByName("Time").getText());
			initialMoves =  Integer.parseInt(xmlLevel.getChildByName("Move").getText());
			// moves starts equal to initialMoves, and initialMoves keeps the value from the file.
			moves = initialMoves;
			typeCount = Integer.parseInt(xmlLevel.getChildByName("Type").getText());
			time = Integer.parseInt(xmlLevel.getChildByName("Time").getText());
			star1 = Integer.parseInt(xmlLevel.getChildByName("Star1").getText());
			star2 = Integer.parseInt(xmlLevel.getChildByName("Star2").getText());
			star3 = Integer.parseInt(xmlLevel.getChildByName("Star3").getText());
            starCount = Integer.parseInt(xmlLevel.getChildByName("Star").getText());
            // Each goal count is read once and mirrored into a *ToDrop or *ToSpawn field, while the
            // matching *Collected or *Done counter is reset to 0 for the new level.
            starsToDrop = starCount;
			starsCollected = 0;
			keys = Integer.parseInt(xmlLevel.getChildByName("Key").getText());
			keysToDrop = keys;
			keysCollected = 0;
			boats = Integer.parseInt(xmlLevel.getChildByName("Boat").getText());
			boatsToDrop = boats;
            boatsCollected = 0;
			kills = Integer.parseInt(xmlLevel.getChildByName("Kill").getText());
			killsToSpawn = kills;
            killsDone = 0;
			
			String collectTypeText = xmlLevel.getChildByName("CollectType").getText();
			// Entries are not trimmed, so text such as "A, B" passes " B" to valueOf and fails.
			collectTypes = new ArrayList<Square.SquareType>();
			// An empty CollectType leaves collectTypes empty, never null. Each entry must match a
			// Square.SquareType constant name exactly; otherwise valueOf throws and the load fails.
			if(collectTypeText != null && !collectTypeText.equals(""))
				for(String s : collectTypeText.split(","))
					if(!s.equals(""))
						collectTypes.add(Square.SquareType.valueOf(s));

			// Each entry must be an integer; a non-numeric one throws NumberFormatException and
			// the load fails here, before the rows are read.
			String collectTargetText = xmlLevel.getChildByName("CollectTarget").getText();
			collectTargets = new ArrayList<Integer>();
			// As with CollectType, empty fields are skipped, so "3,,5" gives [3, 5], and a space
			// after a comma makes parseInt throw.
			if(collectTargetText != null && !collectTargetText.equals(""))
				for(String s : collectTargetText.split(","))
					if(!s.equals(""))
						collectTargets.add(Integer.parseInt(s));
			
			// These are set to zero before the rows are read; nothing in this method derives them
			// from the row data.
			chainsLeft = 0;
			cracksLeft = 0;
			
			// read row data
			for (int i = 0; i < 8; ++i) {
				XmlReader.Element xmlRow = xmlLevel.getChildByName("Row" + i);
				// A limit of -1 keeps trailing empty fields: "a,b," gives three entries with the
				// last one empty, where split without a limit would give two. Row0 through Row7
				// must all be present.
				rows[i] = xmlRow.getText().split(",",-1);
			}

			// Only hintIndex, hasGuide, reverseMode and scale are reset here. paths, helpTexts and
			// helpPositions are assigned only inside guided branches, so an unguided level keeps
			// whatever an earlier load left in them.
			hintIndex = 0;
			hasGuide = false;
			reverseMode = false;
			// 0.45 stays for every level without a guide branch, including level 8, whose branch
			// sets nothing. Guided levels use 0.6, except level 17, which uses 0.5.
			scale = 0.45f;
			// Each guided branch fills paths, helpTexts and helpPositions with the same number of
			// entries, so one index is valid in all three: level 1 has five of each, levels 2 and
			// 22 have two, and the rest have one.
			if (this.levelId == 1) {
				scale = 0.6f;
				hasGuide = true;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(2, 1)); path1.add(new Position(3, 1));
					path1.add(new Position(2, 2));
					path1.add(new Position(2, 3));
					paths.add(path1);
				}
				{
					PositionList path2 = new PositionList();
					path2.add(new Position(6, 2));
					path2.add(new Position(6, 3)); path2.add(new Position(5, 3)); path2.add(new Position(4, 3));
					paths.add(path2);
				}
				{
					PositionList path3 = new PositionList();
					path3.add(new Position(3, 4));
					path3.add(new Position(3, 5)); path3.add(new Position(1, 5));
					path3.add(new Position(2, 5));
					path3.add(new Position(3, 6));
					path3.add(new Position(3, 7));
					paths.add(path3);
				}
				{
					PositionList path4 = new PositionList();
					path4.add(new Position(4, 5)); path4.add(new Position(5, 5));
					path4.add(new Position(4, 4));
					path4.add(new Position(4, 6));
					path4.add(new Position(4, 7));
					paths.add(path4);
				}
				{
					PositionList path5 = new PositionList();
					path5.add(new Position(3, 7)); path5.add(new Position(4, 7));
					paths.add(path5);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					// The text is translated when the level loads, so it follows whatever language
					// the manager holds at that moment.
					text.add(LanguageManager.getInstance().translate("help_swap_1"));
					helpTexts.add(text);
				}
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_2"));
					helpTexts.add(text);
				}
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_3"));
					helpTexts.add(text);
				}
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_4"));
					helpTexts.add(text);
				}
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_5"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(270, 370));
				helpPositions.add(new Position(-20, 250));
				helpPositions.add(new Position(270, 200));
				helpPositions.add(new Position(-20, 150));
				helpPositions.add(new Position(-70, 100));
			}
			else if (this.levelId == 2) {
				scale = 0.6f;
				hasGuide = true;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(1, 3));
					path1.add(new Position(2, 3));
					path1.add(new Position(2, 1)); path1.add(new Position(2, 2));
					path1.add(new Position(2, 4));
					path1.add(new Position(2, 5));
					paths.add(path1);
				}
				{
					PositionList path2 = new PositionList();
					path2.add(new Position(2, 5)); path2.add(new Position(3, 5));
					paths.add(path2);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_6"));
					helpTexts.add(text);
				}
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_7"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(270, 330));
				helpPositions.add(new Position(270, 160));
			}
			else if (this.levelId == 4) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(1, 5)); path1.add(new Position(1, 6));
					path1.add(new Position(2, 6));
					path1.add(new Position(3, 6));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_8"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(240, 100));
			}
			else if (this.levelId == 7) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(4, 6)); path1.add(new Position(4, 5));
					path1.add(new Position(2, 2)); path1.add(new Position(3, 2)); path1.add(new Position(4, 2)); path1.add(new Position(5, 2));
					path1.add(new Position(2, 3)); path1.add(new Position(3, 3)); path1.add(new Position(4, 3)); path1.add(new Position(5, 3));
					path1.add(new Position(2, 4)); path1.add(new Position(3, 4)); path1.add(new Position(4, 4)); path1.add(new Position(5, 4));
					path1.add(new Position(2, 5)); path1.add(new Position(3, 5)); path1.add(new Position(5, 5));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_9"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(360, 350));
			}
			else if (this.levelId == 8) {
			}
			else if (this.levelId == 9) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(5, 2)); path1.add(new Position(5, 3));
					path1.add(new Position(4, 3));
					path1.add(new Position(3, 3));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_10"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(-50, 330));
			}
			else if (this.levelId == 12) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(1, 4)); path1.add(new Position(2, 4));
					path1.add(new Position(1, 3));
					path1.add(new Position(1, 2));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_11"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(270, 280));
			}
			else if (this.levelId == 14) {
				hasGuide = true;
				// Only this branch sets reverseMode.
				reverseMode = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(2, 2)); path1.add(new Position(3, 2)); path1.add(new Position(4, 2)); path1.add(new Position(5, 2));
					path1.add(new Position(3, 3)); path1.add(new Position(4, 3));
					path1.add(new Position(3, 4)); path1.add(new Position(4, 4));
					path1.add(new Position(2, 5)); path1.add(new Position(3, 5)); path1.add(new Position(4, 5)); path1.add(new Position(5, 5));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_12"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(370, 360));
			}
			else if (this.levelId == 17) {
				hasGuide = true;
				scale = 0.5f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(3, 5)); path1.add(new Position(4, 5));
					path1.add(new Position(3, 6));
					path1.add(new Position(3, 7));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_13"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(270, 250));
			}
			else if (this.levelId == 19) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(3, 1)); path1.add(new Position(3, 2));
					path1.add(new Position(2, 1));
					path1.add(new Position(1, 1));
					path1.add(new Position(2, 0));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_14"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(240, 350));
			}
			else if (this.levelId == 22) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(4, 2)); path1.add(new Position(5, 2));
					path1.add(new Position(4, 3));
					path1.add(new Position(4, 4));
					path1.add(new Position(4, 1));
					paths.add(path1);
				}
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(4, 5)); path1.add(new Position(3, 5));
					path1.add(new Position(4, 4));
					path1.add(new Position(4, 6)); path1.add(new Position(2, 4));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_15"));
					helpTexts.add(text);
				}
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_16"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				// Both steps of level 22 use the same help position.
				helpPositions.add(new Position(0, 320));
				helpPositions.add(new Position(0, 320));
			}
			else if (this.levelId == 27) {
				hasGuide = true;
				scale = 0.6f;
				paths = new MatchList();
				{
					PositionList path1 = new PositionList();
					path1.add(new Position(3, 4)); path1.add(new Position(4, 4));
					path1.add(new Position(3, 3));
					path1.add(new Position(3, 2)); path1.add(new Position(2, 2)); path1.add(new Position(4, 2)); path1.add(new Position(5, 2));
					path1.add(new Position(3, 5)); path1.add(new Position(2, 5)); path1.add(new Position(4, 5)); path1.add(new Position(5, 5));
					paths.add(path1);
				}
				helpTexts = new ArrayList<ArrayList<String>>();
				{
					ArrayList<String> text = new ArrayList<String>();
					text.add(LanguageManager.getInstance().translate("help_swap_17"));
					helpTexts.add(text);
				}
				helpPositions = new ArrayList<Position>();
				helpPositions.add(new Position(270, 370));
			}
		}
		catch (Exception e) {
			// levelId here is the parameter, not the field, so the message names the requested
			// level even if the Level element was never read; a failed loadLevel(5, m) reports
			// "Level 5 could not be loaded".
			throw new GdxRuntimeException("Level " + levelId + " could not be loaded", e);
		}
	}
	
	/**
	 * As a non-static inner class, each entry is tied to the LevelLoader instance that created it.
	 */
	public class LevelEntry {
		public Position position;
	}
	
	public List<LevelEntry> listLevels() {
		List<LevelEntry> levels = new ArrayList<LevelEntry>();
		
		try {
			// load the xml file
			XmlReader xmlReader = new XmlReader();

			XmlReader.Element xmlLevel;
			xmlLevel = xmlReader.parse(ActionEffects.readAsset("levels/ListLevel.xml"));
			for (XmlReader.Element element : xmlLevel.getChildrenByName("Level")) {
				LevelEntry entry = new LevelEntry();
				
				// Value must parse as an integer; a non-numeric Value throws, and the listing
				// stops at this element.
				int levelId = Integer.parseInt(element.getAttribute("Value"));
				// An empty Y attribute places the entry at (0, 0), and X is read only when Y is
				// non-empty.
				if (!element.getAttribute("Y").equals("")) {
					entry.position = new Position(Integer.parseInt(element.getAttribute("X")), Integer.parseInt(element.getAttribute("Y")));
				}
				else {
					entry.position = new Position(0, 0);
				}
				
				levels.add(entry);
			}
		}
		catch (Exception e) {
			// On any failure the stack trace is printed and the entries added before the failing
			// element are still returned, so a bad element shortens the list instead of failing
			// the call.
			e.printStackTrace();
		}
		
		return levels;
	}
}
