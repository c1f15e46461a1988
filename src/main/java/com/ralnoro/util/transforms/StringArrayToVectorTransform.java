package com.ralnoro.util.transforms;

import java.util.Arrays;
import java.util.Vector;

/**
 * Turns an array of strings into a Vector holding them in order; a null array gives an empty Vector.
 */
public class StringArrayToVectorTransform implements TransformInterface {

    /**
     * @param input a String[] or null.
     */
    public Object transform(Object input) {
        return input == null ? new Vector() : new Vector(Arrays.asList((String[]) input));
    }
}
