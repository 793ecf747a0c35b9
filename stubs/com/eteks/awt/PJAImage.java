package com.eteks.awt;

// Stand-in for the outside pure-Java image of this name, which no registry serves: a plain
// image of the given size. ImageFactory never selects the creator that uses it.

import java.awt.image.BufferedImage;

public class PJAImage extends BufferedImage {
    public PJAImage(int width, int height) {
        super(width, height, TYPE_INT_ARGB);
    }
}
