package app.graphics;

public class FloatMath {

    /**
     * Computed in double; e.g. elapsed 2, start 10, distance 50, duration 100 gives 11.
     */
    public static float scaleOffset(double elapsed, float start, float distance, double duration){
        return (float)(start + distance * elapsed/duration);
    }
}
