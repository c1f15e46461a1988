package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.CalculatedObjectFactoryInterface;

/**
 * The icons of the expression builder's trees: the look and feel's own tree icons.
 */
public class DefaultImageIconFactory implements CalculatedObjectFactoryInterface.ImageIconFactoryInterface {
}
