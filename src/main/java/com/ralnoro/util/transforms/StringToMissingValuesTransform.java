package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;

/**
 * Turns the text of a missing value (".", "._", ".A" to ".Z") into that MissingValues instance; any other
 * input comes back unchanged.
 */
public class StringToMissingValuesTransform implements TransformInterface {

    public static final StringToMissingValuesTransform defaultInstance = new StringToMissingValuesTransform();

    public Object transform(Object input) {
        if (input instanceof String) {
            MissingValues mv = MissingValues.getInstance((String) input);
            if (mv != null) {
                return mv;
            }
        }
        return input;
    }
}
