package app.graphics;

public class FloatMath {

    /**
     * Computed in double; e.g. offset 10, position 50, scale 2, width 100 gives 11.
     */
    public static float scaleOffset(double scale, float offset, float position, double width){
        return (float)(offset + (double)position * scale/width);
    }
}
