/*
 * Runs one level of the match board game. Texture atlases are queued in showLoading, copied into
 * the static TextureCache fields in setLoaded, and cleared and unloaded again in hide. startLevel
 * builds the Board model and its CookieBoard view, and the inner View2 listener forwards each
 * board event to a protected hook on this screen. The inherited state field drives the flow: Wait
 * means playing; Mission, Pause and Shop dialogs stop the countdown; Finish and GameOver wait in
 * act until pendingActions drops to zero before the result dialog opens. On each frame act also
 * eases the shown score and time toward their real values, counts down timed levels and picks up
 * the lazily loaded booster atlases.
 */
package app.arcade;

import app.board.effects.AnimatedSprite;
import app.dialog.GameOverDialog;
import app.dialog.GameOverDialog2;
import app.dialog.MissionDialog;
import app.dialog.ShopDialog;
import app.dialog.WinDialog;
import app.graphics.GameSettings;
import app.graphics.TextureCache;
import app.level.Board;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.level.Square;
import app.manager.SoundManager;
import app.ui.widget.CookieActor;
import app.ui.widget.CookieBoard;
import app.ui.widget.RegionImage;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * A play screen contains a board.
 */
public class PlayScreen extends LoadingStage {
    /**
     * You got that many points in the level currently
     */
    protected int score;

    /**
     * The score which is being displayed
     */
    protected int displayedScore;

    /**
     * Is there a limitation in time?
     */
    protected boolean hasTimer;

    /**
     * The amount of time left to play
     */
    protected double timeLeft;

    /**
     * The time which is being displayed.
     */
    protected double displayedTime;

    /**
     * How many moves left
     */
    protected int remainingCount;

    /**
     * Is there a limitation in drop counts
     */
    protected boolean hasCounter;

    /**
     * The result screen can show up. Maintain a counter to track pending actions.
     */
    protected int pendingActions;

    /**
     * Level information.
     */
    protected LevelLoader level;

    /**
     * Stores current level state.
     */
    protected Board levelState;

    /**
     * True only while a timed level's clock is ticking in act. hasTimer says the level has a time
     * limit, and this flag says whether that limit is counting down right now.
     */
    protected boolean countdownRunning = false;

    /**
     * Pause dialog while it is open, otherwise null; its completion callback clears it, and
     * clearDialogs, showGameOver and showWinDialog detach it if it is still attached.
     */
    private GameOverDialog2 pauseMenu;

    /**
     * Mission dialog while it is open; its completion callback sets this back to null.
     */
    private MissionDialog missionMenu;

    /**
     * Shop dialog while it is open; its completion callback sets this back to null.
     */
    private ShopDialog shopMenu;

    /**
     * View built by startLevel. It is null before the first level and after hide, which is why
     * resumeGame, clearDialogs and showPauseMenu check it before use.
     */
    protected CookieBoard board = null;

    /**
     * Every atlas read here must have been queued in showLoading. The booster entries are reset to
     * null so the frame update fetches them again after lazy loading.
     */
    @Override
    public void setLoaded() {
        // The parent's loaded handling runs first; after that the static TextureCache fields hold
        // these atlases until hide sets them back to null.
        super.setLoaded();
        TextureCache.playScreenAtlas = SweetWonderlandGame.getAssetManager().get("play_screen.pak",
                TextureAtlas.class);
        TextureCache.peopleAtlas = SweetWonderlandGame.getAssetManager().get("people.pak", TextureAtlas.class);
        TextureCache.textAtlas = SweetWonderlandGame.getAssetManager().get("text.pak", TextureAtlas.class);
        TextureCache.mainEffectAtlas = SweetWonderlandGame.getAssetManager().get("main_effect.pak", TextureAtlas.class);
        TextureCache.bossAtlas = SweetWonderlandGame.getAssetManager().get("boss.pak", TextureAtlas.class);
        TextureCache.thunderAtlas = SweetWonderlandGame.getAssetManager().get("thunder.pak", TextureAtlas.class);
        TextureCache.crabAtlas = SweetWonderlandGame.getAssetManager().get("crab.pak", TextureAtlas.class);
        TextureCache.bossCatAtlas = SweetWonderlandGame.getAssetManager().get("boss_cat.pak", TextureAtlas.class);

        // booster object
        TextureCache.boosterAntAtlas = null;
        TextureCache.boosterGunAtlas = null;
        TextureCache.boosterPainterAtlas = null;
        TextureCache.boosterCandyAtlas = null;
    }

    @Override
    public void resetState() {
        // Booster atlases are queued here and not in showLoading. act copies each one into
        // TextureCache once the asset manager reports it loaded, and hide unloads only those that
        // have finished loading.
        super.resetState();

        // One default parameter object is shared by all four booster load calls.
        TextureAtlasLoader.TextureAtlasParameter param = new TextureAtlasLoader.TextureAtlasParameter();
        // Add atlas to indicate booster object
        SweetWonderlandGame.getAssetManager().load("booster_ant.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("booster_gun.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("booster_painter.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("booster_candy.pak", TextureAtlas.class, param);
    }

    @Override
    public void showLoading() {
        super.showLoading();

        // Linear min and mag filtering smooths the background when it is drawn at a size other
        // than its own.
        TextureLoader.TextureParameter t2dParam = new TextureLoader.TextureParameter();
        t2dParam.magFilter = t2dParam.minFilter = Texture.TextureFilter.Linear;
        SweetWonderlandGame.getAssetManager().load("backgrounds/play_bg.jpg", Texture.class, t2dParam);

        //texture
        TextureAtlasLoader.TextureAtlasParameter param = new TextureAtlasLoader.TextureAtlasParameter();
        // Each path queued here must also be read back in setLoaded and unloaded in hide, or the
        // atlas is either missing or kept loaded.
        SweetWonderlandGame.getAssetManager().load("play_screen.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("people.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("text.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("main_effect.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("boss.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("thunder.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("crab.pak", TextureAtlas.class, param);
        SweetWonderlandGame.getAssetManager().load("boss_cat.pak", TextureAtlas.class, param);

    }

    @Override
    public void onExit() {
        // Only an active game in the Wait state opens the pause menu; while a dialog or a result
        // is showing, the exit request is ignored.
        if (state == LoadingStage.State.Wait) {
            showPauseMenu();
        }
    }

    @Override
    public void onBack() {
        // Same rule as onExit: the back key pauses only during play.
        if (state == LoadingStage.State.Wait) {
            showPauseMenu();
        }
    }

    @Override
    public void hide() {
        super.hide();

        // The static references are cleared before the assets are unloaded below, so TextureCache
        // does not keep pointing at atlases that the asset manager may dispose.
        TextureCache.playScreenAtlas = null;

        TextureCache.peopleAtlas = null;
        TextureCache.textAtlas = null;
        TextureCache.mainEffectAtlas = null;
        TextureCache.bossAtlas = null;
        TextureCache.thunderAtlas = null;
        TextureCache.crabAtlas = null;
        TextureCache.bossCatAtlas = null;


        TextureCache.boosterAntAtlas = null;
        TextureCache.boosterGunAtlas = null;
        TextureCache.boosterPainterAtlas = null;
        TextureCache.boosterCandyAtlas = null;

        // The level, board and dialog references are dropped so the next startLevel builds all of
        // them again.
        level = null;
        levelState = null;
        board = null;
        pauseMenu = null;
        missionMenu = null;
        shopMenu = null;

        // Each unload here matches an unconditional load in showLoading.
        SweetWonderlandGame.getAssetManager().unload("backgrounds/play_bg.jpg");

        SweetWonderlandGame.getAssetManager().unload("play_screen.pak");
        SweetWonderlandGame.getAssetManager().unload("people.pak");
        SweetWonderlandGame.getAssetManager().unload("text.pak");
        SweetWonderlandGame.getAssetManager().unload("main_effect.pak");
        SweetWonderlandGame.getAssetManager().unload("boss.pak");
        SweetWonderlandGame.getAssetManager().unload("thunder.pak");
        SweetWonderlandGame.getAssetManager().unload("crab.pak");
        SweetWonderlandGame.getAssetManager().unload("boss_cat.pak");

        // Booster atlases load lazily and may still be loading when the screen hides, so each is
        // unloaded only if isLoaded reports it.
        if (SweetWonderlandGame.getAssetManager().isLoaded("booster_ant.pak")) {
            SweetWonderlandGame.getAssetManager().unload("booster_ant.pak");
        }

        if (SweetWonderlandGame.getAssetManager().isLoaded("booster_gun.pak")) {
            SweetWonderlandGame.getAssetManager().unload("booster_gun.pak");
        }

        if (SweetWonderlandGame.getAssetManager().isLoaded("booster_painter.pak")) {
            SweetWonderlandGame.getAssetManager().unload("booster_painter.pak");
        }

        if (SweetWonderlandGame.getAssetManager().isLoaded("booster_candy.pak")) {
            SweetWonderlandGame.getAssetManager().unload("booster_candy.pak");
        }


    }

    /**
     * Handles board events.
     */
    class View2 implements BoardListener.View2 {
        public void onScore(float x, float y, int points) {
            addScore(x, y, points);
        }

        public void onTimeBonus(float x, float y, float seconds) {
            onTimeBonusGained(x, y, seconds);
        }

        public void onMonsterMove(float x, float y, float toX, float toY, CookieActor item) {
            onBossHit(x, y, toX, toY, item);
        }

        public void onLockBroken(CookieActor item) {
            onPieceClear(item);
        }

        public void onItemDropped(CookieActor item, Square.SquareType toSquareType) {
            onPieceDropped(item, toSquareType);
        }

        public void onTargetCollected(CookieActor item, Square.SquareType squareType, boolean removed) {
            onPieceCollected(item, squareType, removed);
        }

        public void onJumperRemoved(CookieActor item, boolean hit) {
            onPieceHit(item, hit);
        }

        public void onPointerAdded(AnimatedSprite animation) {
            onSpecialActor(animation);
        }

        /**
         * The board reports the end of play; onLevelEnd picks the win or lose animation and the
         * matching result state.
         */
        public void onGameFinished() {
            onLevelEnd();
        }

        /**
         * Each coin adds one to the stored coin count for the level's category.
         */
        public void onCoin(float x, float y) {
            awardCoin(x, y);
        }

        /**
         * A failed board refresh ends the level in the Finish state, so act opens the win dialog
         * once pending animations have finished.
         */
        public void onRefreshFail() {
            setFinished();
        }

        public void onMonsterDie(CookieActor item, Square.SquareType squareType) {
            onMonsterDied(item, squareType);
        }

        public void onCongrats(int combo) {
            onComboCount(combo);
        }

        /**
         * The move result goes to onMoveResult, which spends a move in move-limited levels or
         * starts the clock in timed ones.
         */
        public void onMoveUsed(boolean moveResult) {
            onMoveResult(moveResult);
        }

        public void onBackplaneBroken(Actor actor) {
            onIceCracked(actor);
        }

        public void onBullet(float x, float y) {
            onBulletFired(x,y);
        }

        @Override
        public void onBoardReady() {
            onBoardSettled();
        }
    }

    protected void onMonsterDied(CookieActor monster, Square.SquareType squareType) {
        throw new NullPointerException();
    }

    protected void updateHud() {
        throw new NullPointerException();
    }

    protected void onComboCount(int combo) {
        throw new NullPointerException();
    }

    protected void onMoveResult(boolean moveResult) {
        // In a move-limited level every reported move decrements the counter, whether or not it
        // succeeded.
        if (hasCounter) {
            remainingCount--;
            // The auto-move starts only when a successful move brings the count to exactly zero.
            // With 1 move left, a true result makes it 0 and starts the auto-move; a false result
            // also makes it 0 but does not.
            if (remainingCount == 0 && moveResult) {
                board.prepareAutoMove();
            }
        } else if (hasTimer && !countdownRunning && moveResult) {
            // the first move starts the countdown
            countdownRunning = true;
            onCountdownStarted();
        }
    }

    protected void onIceCracked(Actor actor) {
        throw new NullPointerException();
    }

    protected void onBulletFired(float x, float y) {
        throw new NullPointerException();
    }

    protected void onBoardSettled() {
        throw new NullPointerException();
    }

    public void startPlaying() {
        // The board was hidden in startLevel while the mission dialog was showing and becomes
        // visible only here, after its intro starts.
        state = LoadingStage.State.Wait;
        board.playIntro();
        board.setVisible(true);
    }

    public void onEnter() {
        // Entering the screen resumes play the same way as leaving the pause menu.
        resumeGame();
    }

    public void resumeGame() {
        // The board can still be null if the screen is entered before startLevel has built one.
        if (board != null) {
            board.stopped = false;
        }

        state = LoadingStage.State.Wait;
        // On resume a timed level's clock restarts at once. On a fresh level initLevelState leaves
        // it stopped until the first successful move.
        if (hasTimer) {
            countdownRunning = true;
        }
        SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Play, true);
    }

    protected void onLevelEnd() {
        // The result animation starts first. Setting Finish or GameOver then lets act open the
        // matching dialog once that animation has released pendingActions.
        if (isWin()) {
            showWinResult();
            state = LoadingStage.State.Finish;
        } else {
            showLoseResult();
            state = LoadingStage.State.GameOver;
        }
    }

    private void showLoseResult() {
        LevelLoader.GoalType goaltype = levelState.level.goalType;
        // Monster goals add a monster sound and the cookie goal adds a cookie sound, on top of the
        // two fail sounds that every loss plays.
        if (goaltype == LevelLoader.GoalType.KillBoss
                || goaltype == LevelLoader.GoalType.KillBullet
                || goaltype == LevelLoader.GoalType.Kill) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterWinOrAppear);
        } else if (goaltype == LevelLoader.GoalType.KillCookie) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.CookieJumperWinOrAppear);
        }
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FailMission);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FailMission2);

        // Held until the lose text has slid off screen; the run action below releases it, which
        // lets act open the game-over dialog.
        pendingActions++;
        final RegionImage chef = new RegionImage(TextureCache.peopleAtlas.findRegion("game_over_dialog_chef"));
        // The chef is centred horizontally and stands on the bottom edge.
        chef.setPosition((getWidth() - chef.getWidth()) / 2, 0);
        addActor(chef);
        final RegionImage youLose = new RegionImage(TextureCache.textAtlas.findRegion("txt_you_lose"));
        float imgW = youLose.getWidth();
        float imgH = youLose.getHeight();

        // The centre is computed from the full width before the size is cut to a third, so the
        // text grows from this x to a centred full-size image.
        float dstX = (getWidth() - youLose.getWidth()) / 2;
        youLose.setPosition(dstX, 550);
        youLose.setSize(imgW / 3, imgH / 3);
        youLose.setColor(1, 1, 1, 0);
        // Timeline: wait 0.8 s, grow to full size while fading in over 0.2 s, hold for 1 s, slide
        // below the screen in 0.2 s, then release the pending count and dismiss the chef.
        youLose.addAction(Actions.sequence(Actions.delay(0.8f),
                Actions.parallel(Actions.sizeTo(imgW, imgH, 0.2f, Interpolation.swingOut), Actions.alpha(1.0f, 0.2f)),
                Actions.delay(1.0f),
                Actions.moveTo(dstX, -imgH, 0.2f),
                Actions.run(new Runnable() {
                    public void run() {
                        pendingActions--;
                        youLose.remove();
                        // pendingActions has already been released by this point, so the game-over
                        // dialog may open while the chef is still fading out over 0.1 s.
                        chef.addAction(Actions.sequence(Actions.alpha(0.0f, 0.1f),
                                Actions.run(new Runnable() {
                                    public void run() {
                                        chef.remove();
                                    }
                                })));
                    }
                })
        ));
        addActor(youLose);
    }

    private void showWinResult() {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.WinDancingBg);

        final RegionImage youWin;
        // Positions below are laid out for a 640-wide design, and deltaX keeps them centred on a
        // wider stage; for example, a 720-wide stage gives deltaX 40.
        float deltaX = (getWidth() - 640) / 2;

        // Released only when the win text finishes. The dancing chef is not counted, so it may
        // still be sliding away when the win dialog opens.
        pendingActions++;
        // Four star-burst sprites, added before the chef and text so they are drawn beneath them:
        // one centred at height 410, two at height 815 on either side, and a pink-tinted one at
        // 660 between them.
        AnimatedSprite winBack = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("star_bg"), 0.17f, 1);
        winBack.setColor(0.6f, 1, 0.6f, 1);
        winBack.setPosition(getWidth() / 2 - winBack.getWidth() / 2, 410 - winBack.getHeight() / 2);
        winBack.setStartOffset(0.2f);
        addActor(winBack);

        winBack = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("star_bg"), 0.17f, 1);
        winBack.setColor(0.6f, 1, 0.6f, 1);
        winBack.setPosition(130 + deltaX - winBack.getWidth() / 2, 815 - winBack.getHeight() / 2);
        winBack.setStartOffset(0.2f);
        addActor(winBack);

        winBack = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("star_bg"), 0.17f, 1);
        winBack.setColor(0.6f, 1, 0.6f, 1);
        winBack.setPosition(510 + deltaX - winBack.getWidth() / 2, 815 - winBack.getHeight() / 2);
        winBack.setStartOffset(0.2f);
        addActor(winBack);

        winBack = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("star_bg"), 0.17f, 1);
        winBack.setColor(1, 0.6f, 1, 1);
        winBack.setPosition(320 + deltaX - winBack.getWidth() / 2, 660 - winBack.getHeight() / 2);
        addActor(winBack);

        // dancing chef
        final AnimatedSprite chef = new AnimatedSprite(TextureCache.peopleAtlas.createSprites("chefwin"), 0.07f, 4, true);
        chef.setPosition(320 + deltaX - chef.getWidth() / 2, 100);
        chef.setStartOffset(0.5f);
        // With looping stopped the chef's animation ends, and the DismissListener then slides it
        // down and removes it.
        chef.stopLooping();
        chef.setFinishListener(new DismissListener(this, chef));
        addActor(chef);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.WinDancingVoice);

        youWin = new RegionImage(TextureCache.textAtlas.findRegion("you_win"));
        youWin.getWidth();
        float imgH = youWin.getHeight();

        // Unlike the lose text, which animates its size, this text animates its scale from a third
        // up to full size.
        float dstX = (getWidth() - youWin.getWidth()) / 2;
        youWin.setPosition(dstX, 680);
        youWin.setScale(1f / 3, 1f / 3);
        youWin.setColor(1, 1, 1, 0);
        // Same timeline as the lose text, but with a 1.5 s opening delay so the chef and stars
        // show first.
        youWin.addAction(Actions.sequence(Actions.delay(1.5f),
                Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.swingOut), Actions.alpha(1.0f, 0.2f)),
                Actions.delay(1.0f),
                Actions.moveTo(dstX, -imgH, 0.2f),
                Actions.run(new Runnable() {
                    public void run() {
                        pendingActions--;
                        youWin.remove();
                    }
                })
        ));
        addActor(youWin);
    }

    public LevelLoader getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    /**
     * The move counter: moves left in a move-limited level.
     */
    public int getMoveCount() {
        return remainingCount;
    }

    public void startLevel() {
        // The level must be set before initLevelState reads its time and move limits, and
        // clearDialogs detaches any previous board before it is replaced below.
        prepareLevel();
        initLevelState();
        clearDialogs();

        LevelLoader.GoalType goaltype = level.goalType;
        // Only the Kill and KillBoss goals set the track flag that is passed to switchScreenMusic.
        Boolean mainTrack = goaltype == LevelLoader.GoalType.Kill || goaltype == LevelLoader.GoalType.KillBoss;
        SoundManager.getInstance().switchScreenMusic(SoundManager.ScreenKind.Play, true, mainTrack.booleanValue(), true);

        levelState = new Board();
        // A fresh Board model is loaded from the level, and the CookieBoard view below is built on
        // top of it.
        levelState.loadLevel(level, false);
        board = new CookieBoard(levelState);
        // x is fixed at 32; y centres a 960-high layout and adds 44. For example, a 1024-high
        // stage gives (1024 - 960) / 2 + 44 = 76.
        board.setPosition(32,
                (getHeight() - 960) / 2 + 44);
        board.initBoard();
        board.setListener(new View2());
        // Hidden until startPlaying, so only the mission dialog is seen at first.
        board.setVisible(false);

        // initLevelState has just set Wait, which is the state showMissionDialog requires before
        // it opens.
        showMissionDialog();
    }

    protected void setFinished() {
        // act turns Finish into the win dialog once pendingActions reaches zero.
        state = LoadingStage.State.Finish;
    }

    protected void prepareLevel() {
        throw new NullPointerException();
    }

    protected void initLevelState() {
        // A time of zero or less means no timer. Even with a timer, the clock stays stopped until
        // the first successful move or a resume.
        hasTimer = false;
        countdownRunning = false;
        int passTime = level.time;
        displayedTime = timeLeft = passTime;
        if (passTime > 0) {
            hasTimer = true;
        }

        hasCounter = false;
        // Likewise, zero or fewer moves means the level has no move limit.
        int initialMoves = level.initialMoves;
        remainingCount = initialMoves;
        if (initialMoves > 0) {
            hasCounter = true;
        }

        // The shown score restarts together with the real one, so act does not count up from the
        // previous level.
        score = 0;
        displayedScore = 0;
        pendingActions = 0;
        System.out.println("System Wait");
        state = LoadingStage.State.Wait;
    }

    protected void clearDialogs() {
        // Only a pause menu that is still attached is removed here; mission and shop dialogs are
        // left as they are.
        if (pauseMenu != null && pauseMenu.hasParent()) {
            pauseMenu.remove();
        }
        if (board != null) {
            board.remove();
        }
        updateHud();
    }

    protected boolean isWin() {
        throw new NullPointerException();
    }

    protected void onTimerExpired() {
        throw new NullPointerException();
    }

    /**
     * Shows game over dialog.
     */
    protected void showGameOver() {
        // Close pause dialog if opened.
        if (pauseMenu != null && pauseMenu.hasParent()) {
            pauseMenu.remove();
        }

        // Shows a game over dialog.
        state = LoadingStage.State.None;
        // The low-time sound loop is switched off together with the countdown, so it does not keep
        // playing behind the dialog.
        SoundManager.getInstance().setLowerTimeLoop(false);
        countdownRunning = false;
        addActor(new GameOverDialog(this));
        SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Play, false);
    }

    public void showMissionDialog() {
        // The Mission state also keeps the pause menu from opening over this dialog, because
        // showPauseMenu requires Wait.
        if (state == LoadingStage.State.Wait) {
            countdownRunning = false;
            state = LoadingStage.State.Mission;
            missionMenu = new MissionDialog(this);
            missionMenu.setCallback(new BoardListener.Animatable() {
                public void onComplete() {
                    missionMenu = null;
                }
            });
            addActor(missionMenu);
        }
    }

    public void showPauseMenu() {
        if (state == LoadingStage.State.Wait) {
            countdownRunning = false;
            // Before pausing, the low-time loop is switched off and playScreenMusic gets the same
            // false flag as the result dialogs.
            SoundManager.getInstance().setLowerTimeLoop(false);
            SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Play, false);
            if (board != null) {
                // resumeGame clears this flag again when play continues.
                board.stopped = true;
            }

            state = LoadingStage.State.Pause;
            pauseMenu = new GameOverDialog2(this);
            pauseMenu.setCallback(new BoardListener.Animatable() {
                public void onComplete() {
                    pauseMenu = null;
                }
            });
            addActor(pauseMenu);
        }
    }

    /**
     * This stops the countdown and the board. The Shop state makes onExit and onBack do nothing
     * while it is open.
     */
    public void showShop() {
        countdownRunning = false;
        // The board must already have been built by startLevel, because it is used here without a
        // null check.
        board.stopped = true;
        state = LoadingStage.State.Shop;
        shopMenu = new ShopDialog(this);
        shopMenu.setCallback(new BoardListener.Animatable() {
            public void onComplete() {
                shopMenu = null;
            }
        });
        addActor(shopMenu);
    }

    /**
     * ShopDialog calls this after it has closed. showShop stopped the board and the countdown, so
     * play resumes as in resumeGame.
     */
    public void onShopClosed() {
        resumeGame();
    }

    protected void showWinDialog() {
        // Close pause dialog if opened.
        if (pauseMenu != null && pauseMenu.hasParent()) {
            pauseMenu.remove();
        }

        // Shows a win dialog.
        state = LoadingStage.State.None;
        SoundManager.getInstance().setLowerTimeLoop(false);
        countdownRunning = false;
        addActor(new WinDialog(this));
        SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Play, false);
    }

    public int getBonus() {
        return 0;
    }

    protected void addScore(float x, float y, int points) {
        // Only the real score changes here; act eases displayedScore up to it over the following
        // frames.
        score += points;
    }

    protected void onTimeBonusGained(float x, float y, float seconds) {
        throw new NullPointerException();
    }

    protected void onBossHit(float x, float y, float toX, float toY, CookieActor item) {
        throw new NullPointerException();
    }

    protected void onPieceClear(CookieActor item) {
        throw new NullPointerException();
    }

    protected void onPieceDropped(CookieActor item, Square.SquareType toSquareType) {
        throw new NullPointerException();
    }

    protected void onPieceCollected(CookieActor item, Square.SquareType squareType, boolean removed) {
        throw new NullPointerException();
    }

    protected void onPieceHit(CookieActor item, boolean hit) {
        throw new NullPointerException();
    }

    protected void onSpecialActor(AnimatedSprite animation) {
        throw new NullPointerException();
    }

    protected void onCountdownStarted() {
        throw new NullPointerException();
    }

    protected void awardCoin(float x, float y) {
        // Coins are stored per category under the category index followed by "_Coin". For example,
        // index 2 reads "2_Coin", treats a missing key as 0, adds one and writes the result back.
        int coins = SweetWonderlandGame.getPreferences().getIntOr(LevelLoader.LevelCategory.indexOf(level.category) + "_Coin", 0)
                + 1;
        SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(level.category) + "_Coin", coins);
        // The flush writes the new count to storage immediately instead of waiting for a later
        // save.
        SweetWonderlandGame.getPreferences().flush();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Nothing below runs until loading has finished, because the atlases and the board may not
        // exist yet.
        if (!loaded) {
            return;
        }

        if (displayedScore < score) {
            // Each frame the shown score rises by 5% of the remaining gap, but by at least 5, and
            // snaps to the score if that would overshoot. For example, 1000 behind gives +50, 60
            // behind gives 3 raised to 5, and 3 behind snaps straight to the score.
            int deltaScore = (int) ((score - displayedScore) * 0.05);
            if (deltaScore < 5) {
                deltaScore = 5;
            }
            if (displayedScore + deltaScore <= score) {
                displayedScore += deltaScore;
            } else {
                displayedScore = score;
            }
        }

        // The countdown runs only while countdownRunning is set. It is set by the first successful
        // move or by resumeGame, and cleared by any dialog, the pause menu or expiry.
        if (countdownRunning && hasTimer) {
            timeLeft -= delta;
            // Clearing countdownRunning first makes expiry fire once, because later frames skip this
            // whole block.
            if (timeLeft <= 0) {
                countdownRunning = false;
                displayedTime = 0;
                SoundManager.getInstance().setLowerTimeLoop(false);
                onTimerExpired();
                // When time runs out, the board gets its auto-move, just as it does when the last
                // move is used in onMoveResult.
                board.prepareAutoMove();
            } else {
                // The low-time loop is off above 10 seconds left and on at 10 or below.
                if (timeLeft > 10) {
                    SoundManager.getInstance().setLowerTimeLoop(false);
                } else {
                    SoundManager.getInstance().setLowerTimeLoop(true);
                }
                // The shown time moves toward timeLeft at timeCountSpeed units per second and snaps
                // to it once within one step, so it never oscillates around the target.
                if (displayedTime + GameSettings.timeCountSpeed * delta < timeLeft) {
                    displayedTime += GameSettings.timeCountSpeed * delta;
                } else if (displayedTime - GameSettings.timeCountSpeed * delta > timeLeft) {
                    displayedTime -= GameSettings.timeCountSpeed * delta;
                } else {
                    displayedTime = timeLeft;
                }
            }

            updateHud();
        }

        // Result dialogs wait until the win or lose animation has released pendingActions. state
        // is set to None first so this fires only once.
        if (state == LoadingStage.State.Finish && pendingActions == 0) {
            state = LoadingStage.State.None;
            showWinDialog();
        } else if (state == LoadingStage.State.GameOver && pendingActions == 0) {
            state = LoadingStage.State.None;
            showGameOver();
        }
        // Pick up booster atlases once they are loaded
        if (TextureCache.boosterAntAtlas == null && SweetWonderlandGame.getAssetManager().isLoaded("booster_ant.pak")) {
            TextureCache.boosterAntAtlas =
                    SweetWonderlandGame.getAssetManager().get("booster_ant.pak", TextureAtlas.class);
        }

        if (TextureCache.boosterGunAtlas == null && SweetWonderlandGame.getAssetManager().isLoaded("booster_gun.pak")) {
            TextureCache.boosterGunAtlas =
                    SweetWonderlandGame.getAssetManager().get("booster_gun.pak", TextureAtlas.class);
        }

        if (TextureCache.boosterPainterAtlas == null && SweetWonderlandGame.getAssetManager().isLoaded("booster_painter.pak")) {
            TextureCache.boosterPainterAtlas =
                    SweetWonderlandGame.getAssetManager().get("booster_painter.pak", TextureAtlas.class);
        }

        if (TextureCache.boosterCandyAtlas == null && SweetWonderlandGame.getAssetManager().isLoaded("booster_candy.pak")) {
            TextureCache.boosterCandyAtlas =
                    SweetWonderlandGame.getAssetManager().get("booster_candy.pak", TextureAtlas.class);
        }
    }
}
