/*
 * Draws a looping sprite animation with faded, offset echoes of earlier frames behind it. Each
 * act() runs the actions and advances the clock; draw() renders the lagging copies first and the
 * current frame last, placing and fading each sprite just before it is drawn.
 */
package app.board.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public  class TrailAnimation extends Actor {


    float elapsed = 0f;
    float frameDuration;
    Array<Sprite> frames;
    Sprite currentFrame;
    Animation<Sprite> animation;
    /**
     * Number of echo copies drawn behind the current frame.
     */
    private int trailCount = 2;
    /**
     * Each copy lags this many frames behind the one before it.
     */
    private int stepFrames = 2;
    private float offsetX;
    private float offsetY;

    public TrailAnimation (Array<Sprite> frames, float frameDuration, float offsetX, float offsetY) {
        this.frames = frames;
        // Because the mode is LOOP, the finish branch in act() runs only if the play mode is later
        // changed to NORMAL.
        this.animation = new Animation<Sprite>(frameDuration, frames, Animation.PlayMode.LOOP);
        this.frameDuration = frameDuration;
        this.offsetX= offsetX;
        this.offsetY= offsetY;
        currentFrame = animation.getKeyFrame(0);
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
    }

    protected void sizeChanged () {
        super.sizeChanged();
        for (Sprite sprite : frames){
            sprite.setSize(getWidth(),getHeight());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;

        if (animation.getPlayMode() == Animation.PlayMode.NORMAL) {
            if (animation.isAnimationFinished(elapsed)) {
                onFinished();
                remove();
            }
        }
    }

    protected void onFinished(){}

    public void setRotation(float degree) {
        super.setRotation(degree);
        for (Sprite sprite : frames) {
            // Each frame turns about its own centre, unlike AnimatedSprite, which uses the actor
            // origin.
            sprite.setOriginCenter();
            sprite.setRotation(degree);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // older trail copies lag behind, are offset further and fade out
        for (int i = trailCount;i>=0;i--){
            // With 0.07 s frames, copy 1 lags 0.14 s and copy 2 lags 0.28 s; a copy whose lagged
            // time is still negative is not drawn yet.
            float subElapsed = elapsed-frameDuration*i*stepFrames;
            if (subElapsed>=0) {
                currentFrame = animation.getKeyFrame(subElapsed);
                // Position and alpha are set just before each draw because the same Sprite can
                // serve more than one copy in a pass.
                currentFrame.setPosition(this.getX() + this.offsetX*i, this.getY() + this.offsetY*i);
                // Alpha drops by a factor of 2.3 per step: at actor alpha 1, copy 1 draws at about
                // 0.43 and copy 2 at about 0.19.
                float alpha = this.getColor().a/(float)Math.pow(2.3f,i);
                if (alpha<0){
                    alpha = 0;
                }
                currentFrame.setAlpha(alpha);
                currentFrame.draw(batch);
            }
        }
    }

}
