/*
 * Builds one 72 by 72 scene2d group that draws a board square from a Square's fields: a plain tile
 * or an animated main sprite, chain and ice overlays, booster icons and particle effects. The
 * constructor calls updateTile first, adds chain and ice only when damage or layers is positive,
 * adds boosters, and then sizes the group. Later calls to updateTile, updateChain and updateIce
 * reuse the field that holds each child, so an overlay is swapped in place rather than stacked.
 * Each clear method removes its child and nulls the field, so the next update builds a new one.
 * slideTo, swapWith and swapWithEffect move the group with scene2d actions and run the caller's
 * RunnableAction at the end.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

import app.board.effects.AnimatedSprite;
import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.Square;
import app.manager.SoundManager;

import java.util.ArrayList;

public class CookieActor extends Group {
    private RegionImage tileImage;
    private RegionImage chainImage;
    private RegionImage iceImage;
    /**
     * Animated sprite for monster, hidden and monster3 squares; plain tiles leave it untouched and
     * draw through tileImage instead.
     */
    private AnimatedSprite mainImage;
    private RegionImage bloodImage;
    /**
     * Non-null only while a boss fire animation is playing; startBossFire uses it as a guard
     * against starting a second one.
     */
    private AnimatedSprite fireEffect;

    /**
     * Stays null when the square has no booster; otherwise it holds every child that addBoosters
     * added, so clearBoosters can remove them together.
     */
    private ArrayList<Actor> boosters;

    public CookieActor(Square s) {
        updateTile(s);

        if (s.damage > 0) {
            updateChain(s);
        }

        if (s.layers > 0) {
            updateIce(s);
        }

        addBoosters(s);
        // A monster3 boss sprite is 220 by 220 and offset below the cell, so the group takes the
        // sprite's size; updateTile has already created mainImage on that path. Every other square
        // is one 72 by 72 cell.
        if (!s.isType(Square.SquareType.monster3)) {
            setSize(72, 72);
        } else {
            setSize(mainImage.getWidth(), mainImage.getHeight());
        }

        setOrigin(Align.center);
    }

    /**
     * Most region names join a booster prefix with the square's type name, for example
     * "booster_boom_" followed by s.getType(). Each case adds its children, sets their draw order
     * and records them in boosters. A booster that none of the cases matches leaves an empty list.
     */
    private void addBoosters(Square s) {
        if (s.booster == Square.Booster.None) {
            return;
        }

        boosters = new ArrayList<Actor>();
        switch (s.booster) {
            case Boom:
                Actor boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_boom_" + s.getType().toString()), 72, 72);
                addActor(boosterImage);
                // setZIndex only takes effect once the actor has a parent, so it is called after
                // addActor.
                boosterImage.setZIndex(2);
                ActionEffects.bounce(boosterImage);
                boosters.add(boosterImage);
                break;
            case ThunderV:
                boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_thunderv_" + s.getType().toString()), 72, 72);
                addActor(boosterImage);
                boosterImage.setZIndex(4);
                ActionEffects.bounce(boosterImage);
                boosters.add(boosterImage);
                break;
            case ThunderH:
                boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_thunderh_" + s.getType().toString()), 72, 72);
                addActor(boosterImage);
                boosterImage.setZIndex(4);
                ActionEffects.bounce(boosterImage);
                boosters.add(boosterImage);
                break;
            case Special:
                boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_special_" + s.getType().toString()));
                boosterImage.setSize(72, 72);
                addActor(boosterImage);
                boosterImage.setZIndex(4);
                boosters.add(boosterImage);

                // The Special booster stacks a static icon at z 4 under an animated overlay at z
                // 5, scaled to 90 percent and placed with a fixed offset for each type. A type
                // outside Type1 to Type6 leaves the overlay at its default position.
                Actor animated = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("booster_special"), 0.5f);
                animated.setDebug(false);
                animated.setSize(animated.getWidth() * 0.9f, animated.getHeight() * 0.9f);

                switch (s.getType()) {
                    case Type1:
                        animated.setPosition(16.199999f, 25.199999f);
                        break;
                    case Type2:
                        animated.setPosition(16.199999f, 26.099998f);
                        break;
                    case Type3:
                        animated.setPosition(17.1f, 23.4f);
                        break;
                    case Type4:
                        animated.setPosition(16.199999f, 18.9f);
                        break;
                    case Type5:
                        animated.setPosition(16.199999f, 18.9f);
                        break;
                    case Type6:
                        animated.setPosition(17.1f, 25.199999f);
                        break;
                }
                addActor(animated);
                animated.setZIndex(5);
                boosters.add(animated);
                break;
            case Power:
                boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_power_" + s.getType().toString()), 72, 72);
                addActor(boosterImage);
                ActionEffects.bounce(boosterImage);
                boosterImage.setZIndex(4);
                boosters.add(boosterImage);
                break;
            case Coin:
                boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("coin"), 40, 43);
                // With getWidth() of 40 the first argument is 72 - 40 - 3 = 29.
                boosterImage.setPosition(72 - boosterImage.getWidth() - 3, 3);
                boosterImage.setDebug(false);
                addActor(boosterImage);
                boosterImage.setZIndex(2);
                ActionEffects.bounce(boosterImage);
                boosters.add(boosterImage);
                break;
            case Bullet:
                boosterImage = new RegionImage(TextureCache.playScreenAtlas.findRegion("bullet"), 40, 40);
                boosterImage.setPosition(72 - boosterImage.getWidth() - 3, 3);
                boosterImage.setDebug(false);
                addActor(boosterImage);
                ActionEffects.bounce(boosterImage);
                boosters.add(boosterImage);
                break;
            case Time:
                // Both offsets stay 0 for a type outside Type1 to Type6. All four clock layers
                // share this offset: the point at z 3, two hands at z 4 and the background at z 5.
                float addH = 0f;
                float addW = 0f;
                switch (s.getType()) {
                    case Type1:
                    case Type2:
                    case Type3:
                    case Type4:
                    case Type5:
                    case Type6:
                        addH = 15.299999f;
                        addW = 14.4f;
                }
                boosterImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_clock_point_" + s.getType().toString()));
                boosterImage.setPosition(addW, addH);
                boosterImage.setDebug(false);
                addActor(boosterImage);
                boosterImage.setZIndex(3);
                boosterImage.setSize(boosterImage.getWidth() * .9f, boosterImage.getHeight() * .9f);
                boosters.add(boosterImage);

                Actor clockImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_clock_small"));
                clockImage.setPosition(addW, addH);
                clockImage.setDebug(false);
                addActor(clockImage);
                clockImage.addAction(ActionEffects.spin(3));
                clockImage.setZIndex(4);
                clockImage.setSize(clockImage.getWidth() * .9f, clockImage.getHeight() * .9f);
                // The origin is set after the 90 percent resize, so it sits at the centre of the
                // scaled hand, and spin rotates the hand about that point.
                clockImage.setOrigin(clockImage.getWidth() / 2.0f, clockImage.getHeight() / 2.0f);
                boosters.add(clockImage);

                clockImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_clock_big"));
                clockImage.setPosition(addW, addH);
                clockImage.setDebug(false);
                addActor(clockImage);
                // The big hand gets spin(18) and the small hand spin(3); otherwise the two hands
                // are set up the same way.
                clockImage.addAction(ActionEffects.spin(18));
                clockImage.setZIndex(4);
                clockImage.setSize(clockImage.getWidth() * .9f, clockImage.getHeight() * .9f);
                clockImage.setOrigin(clockImage.getWidth() / 2.0f, clockImage.getHeight() / 2.0f);
                boosters.add(clockImage);

                clockImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("booster_clock_bg_" + s.getType().toString()));
                clockImage.setPosition(addW, addH);
                clockImage.setDebug(false);
                addActor(clockImage);
                clockImage.setZIndex(5);
                clockImage.setSize(clockImage.getWidth() * .9f, clockImage.getHeight() * .9f);
                boosters.add(clockImage);

                break;
        }
    }

    /**
     * The icon is not recorded in boosters, so clearBoosters leaves it in place.
     */
    public void addPowerIcon() {
        RegionImage powerImage = new RegionImage(TextureCache.playScreenAtlas.findRegion("power2"));
        powerImage.setSize(50, 35);
        powerImage.setOrigin(Align.center);
        powerImage.setPosition(22, 0);
        addActor(powerImage);
    }

    public AnimatedSprite getMainImage() {
        return mainImage;
    }

    /**
     * Requires a non-null mainImage. The fire sprite covers mainImage's bounds and is inserted
     * just after it in draw order, and mainImage is hidden until the finish listener rewinds it,
     * shows it again and clears fireEffect. A call while a fire is already running does nothing.
     */
    public void startBossFire() {
        if (fireEffect == null) {
            fireEffect = new AnimatedSprite(TextureCache.bossAtlas.createSprites("boss_fire"), 0.08f, 1);
            fireEffect.setPosition(mainImage.getX(), mainImage.getY());
            fireEffect.setSize(mainImage.getWidth(), mainImage.getHeight());
            fireEffect.setFinishListener(new BoardListener.Animatable() {
                @Override
                public void onComplete() {
                    mainImage.rewind();
                    mainImage.setVisible(true);
                    fireEffect = null;
                }
            });
            addActorAfter(mainImage, fireEffect);
            mainImage.setVisible(false);
        }
    }

    public void setOriginToBottom() {
        setOrigin(Align.bottom);
    }

    /**
     * Nulling the list makes a second call do nothing.
     */
    public void clearBoosters() {
        if (boosters != null) {
            for (Actor a : boosters) {
                a.remove();
            }
            boosters = null;
        }
    }

    public void clearChain() {
        if (chainImage != null) {
            chainImage.remove();
            chainImage = null;
        }
    }

    /**
     * Monster and hidden squares get an animated sprite named by label(). A hidden square uses the
     * "Monster_" prefix and a 0.3 speed, and first drops both tile and sprite so they are rebuilt.
     * A monster that keeps its sprite only updates its blood marker. monster3 builds a new boss
     * sprite on every call. Any other square creates its tile once and afterwards only swaps the
     * region. The special particles and boom effect at the end are not held in any field.
     */
    public void updateTile(Square s) {

        // For level above 1 or icon_special, an existing mainImage is dropped (only when hasParent()
        // holds) so a fresh one is built below.
        if (s.level > 1 || s.isType(Square.SquareType.icon_special)) {
            if (mainImage != null && mainImage.hasParent()) {
                mainImage.remove();
                mainImage = null;
            }
        }

        if (s.isMonster() || s.hidden) {
            float speed = 0.1f;
            String cookieName = s.label();
            if (s.hidden) {
                speed = 0.3f;
                cookieName = "Monster_" + cookieName;
                if (tileImage != null && tileImage.hasParent()) {
                    tileImage.remove();
                    tileImage = null;
                }
                if (mainImage != null && mainImage.hasParent()) {
                    mainImage.remove();
                    mainImage = null;
                }
            }

            if (mainImage == null) {
                mainImage = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites(cookieName), speed);
                // Each sprite gets its own random start offset between -3 and -0.02, so sprites
                // created together do not start from the same offset.
                mainImage.setStartOffset(-MathUtils.random(0.02f, 3));
                mainImage.setSize(72, 72);

                addActor(mainImage);
            } else {
                // This branch runs only when mainImage survived the removals above. The region
                // name comes from hp, so an hp of 2 gives "blood2".
                if (s.isMonster()) {
                    if (bloodImage == null) {
                        bloodImage = new RegionImage(TextureCache.playScreenAtlas.findRegion("blood" + s.hp));
                        bloodImage.setSize(35, 48);
                        bloodImage.setDebug(false);
                        // With getWidth() of 35 the first argument is 72 - 35 - 3 = 34.
                        bloodImage.setPosition(72 - bloodImage.getWidth() - 3, 3);

                        addActor(bloodImage);
                    } else {
                        bloodImage.setRegionWithSize(TextureCache.playScreenAtlas.findRegion("blood" + s.hp), 35, 48);
                    }
                }
            }
        } else {
            if (s.isType(Square.SquareType.monster3)) {
                mainImage = new AnimatedSprite(TextureCache.bossAtlas.createSprites("boss"), 0.1f);
                mainImage.setSize(220, 220);
                // offsetW is half of how far getHeight() exceeds 144; with getHeight() of 220 it is 38, giving
                // arguments -31 and -95.
                float offsetW = (mainImage.getHeight() - 144) / 2;
                mainImage.setPosition(7f - offsetW, -offsetW - 72f + 15);
                addActor(mainImage);
            } else {
                // tileImage is null on the first call, and also after a hidden square removed it.
                if (tileImage == null) {
                    tileImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion(s.label()));
                    // A CookieStar plays its sound and shows the tile only from sparkle's finish
                    // listener, which also calls starParticles.resetEffect().
                    if (s.isType(Square.SquareType.CookieStar)) {//Stars

                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CookieStarAppear);

                        // The tile starts fully transparent; sparkle's finish listener fades it to
                        // alpha 1 over 0.2 seconds.
                        tileImage.setColor(1f, 1f, 1f, 0f);
                        final ParticleActor starParticles = new ParticleActor("effects/starCookieMan.p", TextureCache.playScreenAtlas);
                        starParticles.setPosition(36f, 36f);
                        addActor(starParticles);

                        // Z index 0 draws the star particles beneath every other child.
                        starParticles.setZIndex(0);

                        AnimatedSprite sparkle = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("special"), 0.03f, 1);
                        // Centres sparkle in the 72 by 72 cell: with getWidth() of 40 the first argument
                        // is 16.
                        sparkle.setPosition((72f - sparkle.getWidth()) / 2f, (72f - sparkle.getHeight()) / 2f);
                        sparkle.setDebug(false);
                        addActor(sparkle);

                        sparkle.setFinishListener(new BoardListener.Animatable() {
                            @Override
                            public void onComplete() {
                                tileImage.addAction(Actions.sequence(Actions.alpha(1, 0.2f)));
                                starParticles.resetEffect();
                            }
                        });

                        sparkle.setZIndex(1);
                    }
                    addActor(tileImage);

                    // Star tiles skip toBack(), which every other new tile gets.
                    if (!s.isType(Square.SquareType.CookieStar)) {
                        // toBack puts the new tile beneath any children already in the group, so
                        // they draw over it.
                        tileImage.toBack();
                    }
                    tileImage.setSize(72, 72);
                } else {
                    // An existing tile only swaps its region, so the star appearance effect plays
                    // only when the tile is first created.
                    tileImage.setRegion(TextureCache.getMainIconAtlas().findRegion(s.label()));
                    tileImage.setSize(72, 72);
                }
            }
        }

        if (s.level > 1 || s.isType(Square.SquareType.icon_special)) {
            ParticleActor specialParticles;
            specialParticles = new ParticleActor("effects/special_bg.p", TextureCache.playScreenAtlas);
            addActor(specialParticles);
            specialParticles.resetEffect();

            // Level 4 adds an animated boom effect, scaled to 90 percent and placed at a fixed
            // offset, on top of the special particles.
            if (s.level == 4) {
                AnimatedSprite boomEffect = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("boom_effect"), 0.14f);
                boomEffect.setSize((boomEffect.getWidth() * 0.9f), (boomEffect.getHeight() * 0.9f));
                boomEffect.setPosition(43.199997f, 51.3f);
                boomEffect.setDebug(false);
                addActor(boomEffect);
            }
        }
    }

    public void clearIce() {
        if (iceImage != null) {
            iceImage.remove();
            iceImage = null;
        }
    }

    public void fadeOutAndRemove() {
        // remove() runs only after the 0.15 second action ends.
        addAction(Actions.sequence(Actions.alpha(0, 0.15f), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    /**
     * The region name comes from layers, so layers 2 looks up "ice2". If the atlas has no region
     * with that name, the overlay is removed and the field is nulled.
     */
    public void updateIce(Square s) {
        TextureAtlas.AtlasRegion region = TextureCache.getMainIconAtlas().findRegion("ice" + s.layers);

        if (region != null) {
            if (iceImage != null) {
                iceImage.setRegion(region);
                iceImage.setSize(72, 72);
            } else {
                iceImage = new RegionImage(region);

                iceImage.setSize(72, 72);
                iceImage.setZIndex(3);
                addActor(iceImage);
            }
        } else {
            clearIce();
        }
    }

    /**
     * Works the same way as updateIce, using "chain" plus damage; a missing region removes the
     * chain overlay.
     */
    public void updateChain(Square s) {
        TextureAtlas.AtlasRegion region = TextureCache.getMainIconAtlas().findRegion("chain" + s.damage);

        if (region != null) {
            if (chainImage != null) {
                chainImage.setRegion(region);
                chainImage.setSize(72, 72);
            } else {
                chainImage = new RegionImage(region);

                chainImage.setSize(72, 72);
                addActor(chainImage);
            }
        } else {
            clearChain();
        }
    }

    /**
     * Over 0.2 seconds the group moves to the target while scaling up by 0.4 and back down.
     * runnableAction runs only after the move and the scale pulse have both finished.
     */
    public void slideTo(final float toX, final float toY, final RunnableAction runnableAction) {
        addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(toX, toY, 0.2f)), runnableAction
        ));
    }

    /**
     * The two actors trade positions at the same time. toFront makes this actor draw above other
     * while they cross, and other scales down and then up, mirroring this actor's pulse.
     */
    public void swapWith(final CookieActor other, final RunnableAction runnableAction) {
        float from1x = getX();
        float from1y = getY();

        final float from2x = other.getX();
        final float from2y = other.getY();

        toFront();
        // runnableAction is attached only to this actor; other runs the mirrored sequence with
        // equal timing, so both finish together.
        addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(from2x, from2y, 0.2f)), runnableAction)
        );
        other.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(from1x, from1y, 0.2f))));
    }

    /**
     * Each actor moves to the other's position and then back to its own, with mirrored scale
     * pulses. setZIndex(999) lifts this actor to the top of its parent's children for the first
     * leg. At the midpoint this actor returns to its old layer and other is raised instead.
     * runnableAction runs after this actor gets back.
     */
    public void swapWithEffect(final CookieActor other, final RunnableAction runnableAction) {

        float from1x = getX();
        final float from1y = getY();
        final float from2x = other.getX();
        final float from2y = other.getY();

        final int layer1 = getZIndex();
        final int layer2 = other.getZIndex();

        setZIndex(999);

        addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(from2x, from2y, 0.2f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                setZIndex(layer1);
            }
        }), Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)),Actions.moveTo(from1x, from1y, 0.2f)), runnableAction));

        other.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(from1x, from1y, 0.2f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                other.setZIndex(999);
            }
        }), Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(from2x, from2y, 0.2f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Once other is back, it returns to its saved layer, and both actors are set
                // exactly to their starting positions.
                other.setZIndex(layer2);
                other.setPosition(from2x, from2y);
                setPosition(from1x, from1y);
            }
        })));
    }
}
