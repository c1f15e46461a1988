package com.ralnoro.util.transforms;

/**
 * Turns one object into another.
 */
public interface TransformInterface {

    /**
     * @param input the object to transform.
     * @return the transformed object.
     * @throws TransformException when the input cannot be transformed.
     */
    Object transform(Object input) throws TransformException;
}
