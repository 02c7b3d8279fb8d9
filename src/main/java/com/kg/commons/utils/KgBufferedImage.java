/*
 * Holds the canvas and text layout that _fillerBi returns to addText.
 */
package com.kg.commons.utils;

import java.awt.image.BufferedImage;

class KgBufferedImage {	
public	KgRectangle kgRectangle = null;
public	BufferedImage bi = null;
}
