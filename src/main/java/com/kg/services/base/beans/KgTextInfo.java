/*
 * Holds the text and font settings for a text signature: the string to draw, font name, packed
 * colour, size, style, a TextInfoPosType placement and whether lines wrap. The defaults are a
 * 12-point plain black font named 宋体, placed at SOUTH_RIGHT with wrapping on. Constructors and
 * setters override these defaults, and the getters expose the values to whatever code draws the
 * text.
 */
package com.kg.services.base.beans;

import com.kg.services.base.beans.enums.TextInfoPosType;

import java.awt.Color;
import java.awt.Font;

/**
 * 文字签章信息
 * 
 */
public class KgTextInfo {

	/**
	 * 要签署的文字
	 */
	private String signText = null;

	/**
	 * 字体名称
	 */
	private String fontName = "宋体";

	/**
	 * 字体颜色
	 */
	private int fontColor = Color.BLACK.getRGB();

	/**
	 * 字体大小
	 */
	private int fontSize = 12;

	/**
	 * 字体样式
	 */
	private int fontStyle = Font.PLAIN;

	/**
	 * 字体位置
	 */
	private TextInfoPosType posType = TextInfoPosType.SOUTH_RIGHT;

	/**
	 * 是否自动换行
	 */
	private boolean breakWord = true;

	/**
	 * Keeps every default and leaves signText null until setSignText is called.
	 */
	public KgTextInfo() {

	}

	public KgTextInfo(String signText) {
		super();
		this.signText = signText;
	}

	/**
	 * Copies only name, size and style from the font, so fontColor is not touched by this
	 * constructor. A null font keeps all three defaults: new KgTextInfo("x", null) gives 宋体, 12,
	 * PLAIN.
	 */
	public KgTextInfo(String signText, Font font) {
		super();
		this.signText = signText;
		if (font != null) {
			// getFontName returns the font face name, which for a logical font can differ from the
			// name given to the Font constructor.
			this.fontName = font.getFontName();
			this.fontSize = font.getSize();
			this.fontStyle = font.getStyle();
		}
	}

	/**
	 * 签章文字
	 * 
	 * @param signText
	 */
	public void setSignText(String signText) {
		this.signText = signText;
	}

	/**
	 * 签署文字的位置 左上角
	 * 
	 * @param breakWord
	 *            文字是否自动换行
	 */
	public void setPosByTop_Left(boolean breakWord) {
		// Each setPosBy method sets the position and the wrapping flag together, so calling one
		// overwrites any earlier setBreakWord choice.
		this.posType = TextInfoPosType.NORTH_LEFT;
		this.breakWord = breakWord;
	}

	/**
	 * 签署文字的位置 垂直居中
	 * 
	 * @param breakWord
	 *            文字是否自动换行
	 */
	public void setPosByMiddle_Center(boolean breakWord) {
		this.posType = TextInfoPosType.CENTER_MIDDLE;
		this.breakWord = breakWord;
	}

	/**
	 * 签署文字的位置 底部居中
	 * 
	 * @param breakWord
	 *            文字是否自动换行
	 */
	public void setPosByButtom_Center(boolean breakWord) {
		this.posType = TextInfoPosType.SOUTH_CENTER;
		this.breakWord = breakWord;
	}

	/**
	 * 签署文字的位置 左下角
	 * 
	 * @param breakWord
	 *            文字是否自动换行
	 */
	public void setPosByButtom_Left(boolean breakWord) {
		this.posType = TextInfoPosType.SOUTH_LEFT;
		this.breakWord = breakWord;
	}

	/**
	 * 签署文字的位置，右下角
	 * 
	 * @param breakWord
	 *            文字是否自动换行
	 */
	public void setPosByButtom_Right(boolean breakWord) {
		this.posType = TextInfoPosType.SOUTH_RIGHT;
		this.breakWord = breakWord;
	}

	/**
	 * 签章文字的字体 Font.PLAIN(正常) Font.BOLD(加粗) Font.ITALIC(斜体)
	 */
	public void setFontStyle(int fontStyle) {
		// Style flags can be combined, so Font.BOLD | Font.ITALIC gives 3.
		this.fontStyle = fontStyle;
	}

	/**
	 * 字体名称
	 * 
	 * @param fontName
	 *            字体名称，如 ：Font.SANS_SERIF;Font.MONOSPACED;Font.SERIF;Font.
	 *            DIALOG;Font.DIALOG_INPUT;宋体，黑体，微软雅黑等等
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * 字体颜色 Color.XXX
	 */
	public void setFontColor(int fontColor) {
		// Takes a packed RGB int such as Color.RED.getRGB(), not a Color object; the default is
		// Color.BLACK.getRGB().
		this.fontColor = fontColor;
	}

	/**
	 * 字体大小
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 签署文字的位置，以单元格的方式
	 * 
	 * @param floatType
	 */
	public void setPosType(TextInfoPosType floatType) {
		// A null argument is ignored and posType keeps its previous value, so getPosType never
		// returns null.
		if (floatType != null)
			this.posType = floatType;
	}

	/**
	 * 文字是否自动换行
	 * 
	 * @param breakWord
	 */
	public void setBreakWord(boolean breakWord) {
		this.breakWord = breakWord;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public String getSignText() {
		return signText;
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontColor() {
		return fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public TextInfoPosType getPosType() {
		return posType;
	}

	public boolean isBreakWord() {
		return breakWord;
	}

	@Override
	public String toString() {
		return "KgTextInfo [signText=" + signText + ", fontName=" + fontName + ", fontColor=" + fontColor
				+ ", fontSize=" + fontSize + ", fontStyle=" + fontStyle + ", posType=" + posType + ", breakWord="
				+ breakWord + "]";
	}

	

}
