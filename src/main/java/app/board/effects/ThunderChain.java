/*
 * Runs a three-stage lightning effect on one board cell, each stage started by the end of the one
 * before it. An icon for the square type fades in and grows, then gives way to a BoltSpread across
 * two rows; when that completes, a second icon grows and then gives way to a ZapTileFlash. When
 * the flash completes, this group removes itself and calls the caller's callback, so the caller is
 * told once, after all three stages. Each stage is a child of this group and gets the same Swiper.
 */
package app.board.effects;

import app.graphics.TextureCache;
import app.level.BoardListener.Animatable;
import app.level.BoardListener.Swiper;
import app.level.Position;
import app.level.Square;
import app.manager.SoundManager;
import app.ui.widget.RegionImage;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ThunderChain extends Group {
    public ThunderChain(final Position origin,
                        final Square.SquareType type,
                        final int cols,final int rows,
                        final Swiper swiper,
                        final Animatable onFinish){

        // If the image is 72 by 72, this half-cell offset centres it on the lower right corner of
        // the origin cell, the same point on which BoltSpread centres its burst.
        final float x=(origin.row+0.5f )*72;
        final float y=(rows-1-origin.col-0.5f )*72;  // 1- to flip vertically
        // Region names are the square type's string form followed by 2 here and by 3 for the
        // second stage.
        final RegionImage image=new RegionImage(TextureCache.getMainIconAtlas().findRegion(type+"2"),72,72);

        image.setPosition(x,y);
        // Fully transparent until the 0.1 s delay ends, when alpha(1) shows it at once.
        image.setColor(1,1,1,0);

        // scaleBy adds 1.2 to the scale, taking it from the default 1 to 2.2 over 0.2 s.
        image.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.alpha(1),
                Actions.scaleBy(1.2f,1.2f,0.2f),
                Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        image.remove();
                        // This thunder plays together with the one BoltSpread plays for each of
                        // its bolts, so up to three start in the same frame.
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);

                        // cols and rows become BoltSpread's grid width and height.
                        BoltSpread spread = new BoltSpread(origin,type,cols, rows, swiper,
                                new Animatable() {
                                    @Override
                                    public void onComplete() {
                                        final RegionImage nextImage=new RegionImage(TextureCache.getMainIconAtlas().findRegion(type+"3"),72,72);
                                        nextImage.setPosition(x,y);
                                        nextImage.addAction(
                                                Actions.sequence(
                                                        Actions.scaleBy(1.2f,1.2f,0.2f),
                                                        Actions.run(new Runnable(){
                                                            @Override
                                                            public void run() {
                                                                nextImage.remove();
                                                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
                                                                // ZapTileFlash gets the row count and the same
                                                                // swiper; its callback ends the chain.
                                                                ZapTileFlash zapTileFlash = new ZapTileFlash(origin, type, rows, swiper,
                                                                        new Animatable(){
                                                                            public void onComplete(){
                                                                                // This group's remove() runs before the caller's
                                                                                // callback.
                                                                                ThunderChain.this.remove();
                                                                                if (onFinish!=null){
                                                                                    onFinish.onComplete();
                                                                                }
                                                                            }
                                                                        });
                                                                ThunderChain.this.addActor(zapTileFlash);
                                                            }
                                                        })));

                                        // The second icon is added only when BoltSpread completes,
                                        // which happens once its bolts have left the stage.
                                        ThunderChain.this.addActor(nextImage);

                                    }
                                });
                        ThunderChain.this.addActor(spread);
                    }
                })

                ));

        this.addActor(image);

    }

}
