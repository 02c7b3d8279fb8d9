/*
 * Holds one line of text with its pixel width, line height and descent, filled either from a
 * FontMetrics or from plain sizes; both setters return this for chaining.
 */
package com.kg.commons.utils;

import java.awt.FontMetrics;

/**
 * 一行文字及其尺寸
 */
class KgFontMetrics {
	private String string = null;
	private int width = 0;
	private int height = 0;
	/**
	 * 基线以下的高度(字体的下降高度),行高减去它近似为字体的上升高度
	 */
	private int padding = 0;

	/**
	 * Leaves the string and padding as they were.
	 */
	public KgFontMetrics setFontMetrics(int width,int height){
		this.width = width;
		this.height = height;
		return this;
	}

	public KgFontMetrics setFontMetrics(String string,FontMetrics fm){
		this.string = string;
		this.width = fm.stringWidth(string);
		this.height = fm.getHeight();
		this.padding = fm.getDescent();
		return this;
	}

	public String getString() {
		return string;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPadding() {
		return padding;
	}
}
