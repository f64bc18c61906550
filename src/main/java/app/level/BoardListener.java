/*
 * Declares the callbacks through which board and screen code reaches platform services: score and
 * level submission, sharing, analytics logging, interstitial ads, sign-in, achievements,
 * leaderboards and language queries. The nested interfaces carry board events to the view and
 * completion, confirm and cell-hit callbacks back to callers. Only declarations are given here, so
 * what each call does rests with the implementing classes.
 */
package app.level;

import app.board.effects.AnimatedSprite;
import app.ui.widget.CookieActor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface BoardListener {
    void submitWinLevel(int levelIndex, int moves, int score, int fails, int mode);

    void shareHighScore(int highestScore, int star);

    void logScreenView(String screen);

    void shareWinLevel(int levelIndex, int highestScore, int stars, int starRating);

    void submitScore(int score, int mode, Selectable selectable);

    void showInterstitial(int triggerPoint);

    /**
     * The Layout passed in exposes populate(animated, callback), whose Animatable callback has the
     * single method onComplete.
     */
    void requestScores(int mode, int level, Layout layout);

    void submitLevelScore(int score, int level, boolean newLevel, int stars, int mode, Selectable selectable);

    void submitStarScore(int stars, int mode);

    void renderImage(Renderer renderer, int mode);

    boolean logIn(Clickable clickable);

    void logClick(String name, String item);

    void logLanguageChange(String change);

    void unlockTripAchievement(int levelCount, int mode);

    void logDialogView(String dialog);

    void onStarCollected();

    void onMonsterKilled();

    void logOut();

    boolean rateGame();

    void shareGame();

    String getDeviceLanguageName();

    String getLanguageCode();

    void requestExit();

    void onPerfectScore();

    boolean isLoggedIn();

    void showAchievements();

    void setLayoutSize(int layoutWidth, int layoutHeight);

    String getEnglishLanguageName();

    void showLeaderboards();

    /**
     * Receives board events for display: scores, coins, bullets and time bonuses at float
     * positions, and per-cookie events for broken locks, dropped items, collected targets, monster
     * deaths and monster moves.
     */
    interface View2 {
        void onBackplaneBroken(Actor actor);
        void onScore(float x, float y, int points);
        void onLockBroken(CookieActor cookie);
        void onItemDropped(CookieActor cookie, Square.SquareType type);
        void onTargetCollected(CookieActor cookie, Square.SquareType type, boolean flag);
        void onMonsterDie(CookieActor cookie, Square.SquareType type);
        void onMoveUsed(boolean used);
        void onCongrats(int level);
        void onCoin(float x, float y);
        void onGameFinished();
        void onTimeBonus(float x, float y, float seconds);
        void onJumperRemoved(CookieActor cookie, boolean flag);
        void onBullet(float x, float y);
        void onMonsterMove(float x, float y, float targetX, float targetY, CookieActor cookie);
        void onPointerAdded(AnimatedSprite sprite);
        void onRefreshFail();
        void onBoardReady();
    }

    /**
     * Marker, Renderer, Selectable and Clickable declare no methods. They only type the
     * objects handed to the callbacks.
     */
    interface Marker { }

    interface Animatable { void onComplete(); }

    /**
     * Reports one hit cell by row and column.
     */
    interface Swiper { void onCellHit(int row, int col); }

    /**
     * Carries the two outcomes of a confirm prompt, onConfirm or onCancel.
     */
    interface Pausable { void onConfirm(); void onCancel(); }

    interface Renderer { }

    interface Layout { void populate(boolean animated, Animatable callback); }

    interface Selectable { }

    interface Clickable { }
}
