/*
 * Plays a sequence of Sprite frames as a scene2d actor and copies the actor's position, size,
 * origin, rotation and scale onto every frame sprite, so the current frame draws where the actor
 * is. Each act() runs the actor's actions first, then advances the clock, then picks the key
 * frame; draw() tints that frame with the actor colour. In NORMAL mode the end of a run calls the
 * finish listener once and, by default, removes the actor, optionally after a fade set through
 * setTiming. setStartOffset holds back both frame selection and drawing.
 */
package app.board.effects;

import app.level.BoardListener.Animatable;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class AnimatedSprite extends Actor {
    /**
     * Seconds into the animation; negative while a start offset is pending, and nothing is drawn
     * during that time.
     */
    float elapsed = 0f;
    Array<Sprite> frames;
    Animation<Sprite> animation;
    Sprite currentFrame;
    private boolean looping = true;
    /**
     * Set on the first finished frame so the fade action or the listener call is not repeated on
     * later frames; rewind() clears it.
     */
    private boolean finishStarted = false;
    /**
     * endTime is the fade length and startTime the alpha to fade to; startTime stays at
     * Float.MAX_VALUE until setTiming is called, which keeps act() out of the fade branch.
     */
    private float endTime;
    private float startTime = Float.MAX_VALUE;
    private Animatable finishListener;

    /**
     * Plays the frames repeat times in a row, once, in NORMAL mode: repeat 3 with frames A,B gives
     * A,B,A,B,A,B, and repeat 0 or 1 gives a single pass. The repeated array holds the same Sprite
     * objects, so transforms applied through frames reach every copy.
     */
    public AnimatedSprite (Array<Sprite> frames, float frameDuration, int repeat) {
        super();
        this.frames = frames;
        Array<Sprite> repeated = new Array<Sprite>(frames);
        for (int i=1;i<repeat;i++) {
            repeated.addAll(frames);
        }
        this.animation = new Animation<Sprite>(frameDuration, repeated, Animation.PlayMode.NORMAL);
        currentFrame = animation.getKeyFrame(0);
        // Sizing to the first key frame fires sizeChanged(), which stretches every frame sprite to
        // that size.
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
    }

    /**
     * Builds a back-and-forth run: frames A,B,C with repeat 3 give A,B,C,C,B,A,A,B,C.
     */
    public AnimatedSprite (Array<Sprite> frames, float frameDuration, int repeat, boolean reversed) {
        super();
        this.frames = frames;
        Array<Sprite> repeated = new Array<Sprite>(frames);
        // each further repeat alternates between a reversed and a forward copy
        boolean forward = true;
        for (int i=1;i<repeat;i++) {
            if (forward) {
                for (int j=frames.size-1;j>=0;j--) {
                    repeated.add(frames.get(j));
                }
            } else {
                repeated.addAll(frames);
            }
            forward = !forward;
        }
        this.animation = new Animation<Sprite>(frameDuration, repeated, Animation.PlayMode.NORMAL);
        currentFrame = animation.getKeyFrame(0);
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
    }

    /**
     * Uses LOOP mode, so act() never ends the run and the listener is not called unless
     * setPlayMode switches it to NORMAL.
     */
    public AnimatedSprite(Array<Sprite> frames, float frameDuration) {
        super();
        this.frames = frames;
        this.animation = new Animation<Sprite>(frameDuration, frames, Animation.PlayMode.LOOP);
        currentFrame = animation.getKeyFrame(0);
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
    }

    /**
     * Shares the clone's Sprite objects, so moving or scaling either actor also moves the other's
     * frames. The new Animation uses the base frames with the clone's frame duration and play
     * mode; timing, listener and offset are not copied.
     */
    public AnimatedSprite(AnimatedSprite clone) {
        super();
        this.frames = clone.frames;
        this.animation = new Animation<Sprite>(
                clone.animation.getFrameDuration(),
                frames,
                clone.animation.getPlayMode());
        currentFrame = animation.getKeyFrame(0);
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
    }

    /**
     * Every frame sprite is updated, not only the current one, so a change of key frame needs no
     * repositioning.
     */
    protected void positionChanged () {
        super.positionChanged();
        for (Sprite sprite : frames){
            sprite.setPosition(getX(),getY());
        }
    }

    protected void sizeChanged () {
        super.sizeChanged();
        for (Sprite sprite : frames){
            sprite.setSize(getWidth(),getHeight());
        }
    }

    /**
     * The listener is dropped after one call, so a rewound animation needs setFinishListener again
     * to be notified.
     */
    protected void onFinished(){
        if (finishListener!=null) {
            finishListener.onComplete();
        }
        finishListener = null;
    }

    /**
     * Restarting does not re-add the actor if act() already removed it at the end of a run.
     */
    public void rewind(){
        elapsed = 0f;
        finishStarted = false;
    }

    /**
     * After this call, the end of a NORMAL run calls onFinished() once and leaves the actor in
     * place showing its last frame, instead of removing it.
     */
    public void stopLooping(){
        looping = false;
    }

    public void setFinishListener(Animatable listener){
        finishListener = listener;
    }

    public void rotateBy (float rotation) {
        super.rotateBy(rotation);
        for (Sprite sprite : frames) {
            sprite.setRotation(getRotation());
        }
    }

    public void setOrigin (float x, float y) {
        super.setOrigin(x, y);
        for (Sprite sprite : frames) {
            sprite.setOrigin(x, y);
        }
    }

    public void setRotation (float degree) {
        super.setRotation(degree);
        for (Sprite sprite : frames) {
            sprite.setRotation(getRotation());
        }
    }

    public void setScale (float scale) {
        setScale(scale, scale);
    }
    /**
     * Only a startTime below 1 turns on the fade at the end of a run.
     */
    public void setTiming(float startTime, float endTime){
        this.startTime=startTime;
        this.endTime=endTime;
    }

    public void setScale (float scaleX, float scaleY) {

        super.setScale(scaleX, scaleY);
        for (Sprite sprite : frames) {
            sprite.setScale(getScaleX(), getScaleY());
        }
    }

    public void scaleBy (float width, float height) {
        super.scaleBy(width, height);
        for (Sprite sprite : frames) {
            sprite.setScale(getScaleX(), getScaleY());
        }
    }

    /**
     * Delays the first frame by t seconds: with t = 0.5 the actor draws nothing for its first 0.5
     * s of act() calls.
     */
    public void setStartOffset(float t){
        elapsed = -t;
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;

        // super.act runs first, so actions keep advancing while the start is delayed.
        if (elapsed<0){
            return;
        }
        // In NORMAL mode a time past the end keeps returning the last frame.
        currentFrame = animation.getKeyFrame(elapsed);

        if (animation.getPlayMode() == Animation.PlayMode.NORMAL) {
            if (animation.isAnimationFinished(elapsed)) {
                if (looping) {
                    // With setTiming(0.3f, 0.15f) the actor fades to alpha 0.3 over 0.15 s, then
                    // the listener runs and the actor is removed.
                    if (startTime < 1) {
                        if (!finishStarted) {
                            finishStarted = true;
                            addAction(Actions.sequence(
                                    Actions.alpha(startTime, endTime),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFinished();
                                            remove();
                                        }
                                    })
                            ));
                        }
                    } else {
                        // Without a fade, the listener and the removal happen in the same frame
                        // that the run ends.
                        onFinished();
                        remove();
                    }
                } else {
                    if (!finishStarted) {
                        finishStarted = true;
                        onFinished();
                    }
                }
            }
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // Hides the actor during its start offset even though it is already on stage.
        if (elapsed<0){
            return;
        }

        // Only the actor colour is applied, including alpha changed by fade actions; parentAlpha
        // is not multiplied in.
        currentFrame.setColor(this.getColor());
        currentFrame.draw(batch);
    }

    /**
     * Only NORMAL mode reaches the finish logic in act(); in other modes the animation plays
     * without an end.
     */
    public void setPlayMode(Animation.PlayMode mode){
        animation.setPlayMode(mode);
    }
}
