/*
 * Lists where signature text is placed, with inside positions and outside (OUT_) positions, each
 * carrying a pos code and a seq code. valueByPos and valueBySeq map a code back to a constant by
 * scanning values() in declaration order. Both fall back to SOUTH_RIGHT, so the first declared
 * match wins when codes repeat.
 */
package com.kg.services.base.beans.enums;

import com.kg.services.base.beans.annotations.KgAnnotation;

public enum TextInfoPosType {

	/**
	 * 内部-左中位置
	 */
	@KgAnnotation(desc = "内部-左中位置")
	WEST_MIDDLE(-1, 1),
	
	/**
	 * 内部-右中位置
	 */
	@KgAnnotation(desc = "内部-右中位置")
	EAST_MIDDLE(-1, 2),

	
	/**
	 * 内部-顶部左边位置
	 * 
	 */
	@KgAnnotation(desc = "内部-右中位置")
	NORTH_LEFT(7, 3),

	/**
	 * 内部-右上角位置
	 */
	@KgAnnotation(desc = "内部-右上角位置")
	NORTH_RIGHT(-1, 4),

	
	/**
	 * 内部-顶部居中位置
	 */
	@KgAnnotation(desc = "内部-顶部居中位置")
	NORTH_CENTER(-1, 5),
	
	
	/**
	 * 内部-左下角位置
	 */
	@KgAnnotation(desc = "内部-左下角位置")
	SOUTH_LEFT(-1, 6),
	

	/**
	 * 内部-右下角位置；默认
	 *
	 */
	@KgAnnotation(desc = "内部-右下角位置")
	SOUTH_RIGHT(3, 7),

	/**
	 * 内部-底部居中位置
	 */
	@KgAnnotation(desc = "内部-底部居中位置")
	SOUTH_CENTER(-1, 8),
	
	
	/**
	 * 内部-垂直居中位置
	 */
	@KgAnnotation(desc = "内部-垂直居中位置")
	CENTER_MIDDLE(0, 9),
	
	
	
	/**
	 * KG外部-东南位置
	 */
	@KgAnnotation(desc = "外部-东南位置")
	OUT_SOUTH_EAST(6, 100),

	/**
	 * KG外部-南右位置
	 */
	@KgAnnotation(desc = "外部-南右位置")
	OUT_SOUTH_RIGHT(5, 101),


	/**
	 * KG外部-南中位置
	 */
	@KgAnnotation(desc = "外部-南中位置")
	OUT_SOUTH_MIDDLE(2, 101),

	/**
	 * KG外部-南左位置
	 */
	@KgAnnotation(desc = "外部-南左位置")
	OUT_SOUTH_LEFT(10, 101),
	
	/**
	 * KG外部-东上位置
	 */
	@KgAnnotation(desc = "外部-东上位置")
	OUT_EAST_TOP(25, 102),
	
	/**
	 * KG外部-东中位置
	 */
	@KgAnnotation(desc = "外部-东中位置")
	OUT_EAST_MIDDLE(8, 102),
	
	/**
	 * KG外部-东下位置
	 */
	@KgAnnotation(desc = "外部-东下位置")
	OUT_EAST_BUTTOM(5, 102),

	/**
	 * KG外部-东北位置
	 */
	@KgAnnotation(desc = "外部-东北位置")
	OUT_EAST_NORTH(24, 108),
	

	/**
	 * KG外部-北左位置
	 */
	@KgAnnotation(desc = "外部-北左位置")
	OUT_NORTH_LEFT(21, 109),
	

	/**
	 * KG外部-北中位置
	 */
	@KgAnnotation(desc = "外部-北中位置")
	OUT_NORTH_CENTER(22, 109),

	/**
	 * KG外部-北右位置
	 */
	@KgAnnotation(desc = "外部-北右位置")
	OUT_NORTH_RIGHT(23, 109),
	
	/**
	 * KG外部-西南位置
	 */
	@KgAnnotation(desc = "外部-西南位置")
	OUT_SOUTH_WEST(26, 112),
	
	
	/**
	 * KG外部-西下位置
	 */
	@KgAnnotation(desc = "外部-西下位置")
	OUT_WEST_BUTTOM(27, 113),

	/**
	 * KG外部-西中位置
	 */
	@KgAnnotation(desc = "外部-西中位置")
	OUT_WEST_MIDDLE(28, 113),
	
	/**
	 * KG外部-西上位置
	 */
	@KgAnnotation(desc = "外部-西上位置")
	OUT_WEST_TOP(29, 113),
	
	/**
	 * KG外部-西北位置
	 */
	@KgAnnotation(desc = "外部-西北位置")
	OUT_NORTH_WEST(20, 116),
	/**
	 * Reordering the constants above changes which constant the lookups return for shared codes.
	 */
	;

	private int pos = 0;
	private int seq = 0;

	TextInfoPosType(int pos, int seq) {
		this.pos = pos;
		this.seq = seq;
	}

	public int getPos() {
		return this.pos;
	}

	public int getSeq() {
		return this.seq;
	}

	/**
	 * Several constants share pos -1, so valueByPos(-1) returns WEST_MIDDLE, the first declared.
	 * Pos 5 gives OUT_SOUTH_RIGHT rather than OUT_EAST_BUTTOM, and an unmatched pos such as 99
	 * gives SOUTH_RIGHT.
	 */
	public static TextInfoPosType valueByPos(int pos) {
		for (TextInfoPosType type : values()) {
			if (type.getPos() == pos)
				return type;
		}
		return SOUTH_RIGHT;
	}

	/**
	 * 通过 seq 属性获取枚举类型，找不到时返回 SOUTH_RIGHT
	 */
	public static TextInfoPosType valueBySeq(int seq) {
		// Seq values repeat within groups: 101 is shared by OUT_SOUTH_RIGHT, OUT_SOUTH_MIDDLE and
		// OUT_SOUTH_LEFT, so valueBySeq(101) gives OUT_SOUTH_RIGHT.
		for (TextInfoPosType type : values()) {
			if (type.getSeq() == seq)
				return type;
		}
		return SOUTH_RIGHT;
	}

}
