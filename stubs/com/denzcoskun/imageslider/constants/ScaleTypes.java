/*
 * Stand-in for the image-slider library's scale types: how a slide's image fits its frame.
 */
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
