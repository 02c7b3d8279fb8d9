/*
 * Exercises ImageUtils on small generated images and checks the results by size, single pixel
 * values and counts of inked pixels in a region. white builds an opaque white canvas, inked counts
 * pixels that are neither transparent nor white, and text makes one bold 14-point line at a given
 * position. The tests cover PNG decoding, text inside and outside the image, wrapping,
 * watermarking and the pixel transforms.
 */
package com.kg.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kg.services.base.beans.KgTextInfo;
import com.kg.services.base.beans.enums.TextInfoPosType;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilsTest {

	private static BufferedImage white(int width, int height) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return bi;
	}

	/**
	 * 区域内不是白色也不透明的像素个数
	 */
	private static int inked(BufferedImage bi, int x0, int y0, int x1, int y1) {
		int count = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int rgb = bi.getRGB(x, y);
				// Alpha must be non-zero and RGB not pure white; e.g. 0x00ff0000 is not counted
				// although it is red.
				if ((rgb >>> 24) != 0 && (rgb & 0xffffff) != 0xffffff) {
					count++;
				}
			}
		}
		return count;
	}

	private static List<KgTextInfo> text(TextInfoPosType pos) {
		KgTextInfo info = new KgTextInfo("Kg 2026", new Font(Font.SANS_SERIF, Font.BOLD, 14));
		info.setPosType(pos);
		List<KgTextInfo> list = new ArrayList<KgTextInfo>();
		list.add(info);
		return list;
	}

	@Test
	public void arrangeDecodesPng() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(white(30, 20), "png", png);
		BufferedImage bi = ImageUtils.arrange(png.toByteArray());
		assertEquals(30, bi.getWidth());
		// 0xffffffff is opaque white, so decoding keeps the pixel fully opaque.
		assertEquals(0xffffffff, bi.getRGB(5, 5));
	}

	@Test
	public void addTextDrawsInsideOrGrowsTheCanvas() {
		BufferedImage inside = ImageUtils.addText(white(120, 60), text(TextInfoPosType.SOUTH_RIGHT));
		assertEquals(120, inside.getWidth());
		assertEquals(60, inside.getHeight());
		// Inside positions keep the canvas size, and SOUTH_RIGHT must put ink in the lower half,
		// rows 30 to 59.
		assertTrue(inked(inside, 0, 30, 120, 60) > 0);

		BufferedImage out = ImageUtils.addText(white(120, 60), text(TextInfoPosType.OUT_SOUTH_MIDDLE));
		assertEquals(120, out.getWidth());
		assertTrue(out.getHeight() > 60);
		// OUT_ positions grow the canvas; the original area must stay free of ink, so the text
		// goes only into the added rows.
		assertEquals(0, inked(out, 0, 0, 120, 60));
		assertTrue(inked(out, 0, 60, 120, out.getHeight()) > 0);

		BufferedImage west = ImageUtils.addText(white(120, 60), text(TextInfoPosType.OUT_WEST_MIDDLE));
		assertTrue(west.getWidth() > 120);
		assertEquals(60, west.getHeight());
		// The added columns are on the left: ink is counted from x=0 up to the added width.
		assertTrue(inked(west, 0, 0, west.getWidth() - 120, 60) > 0);

		BufferedImage north = ImageUtils.addText(white(120, 60), text(TextInfoPosType.OUT_NORTH_CENTER));
		assertEquals(120, north.getWidth());
		assertTrue(north.getHeight() > 60);
		assertTrue(inked(north, 0, 0, 120, north.getHeight() - 60) > 0);
		// The original image moves to the bottom rows, and the text is in the rows added above it.
		assertEquals(0, inked(north, 0, north.getHeight() - 60, 120, north.getHeight()));
	}

	/**
	 * 每行取到放得下的最后一个字符; 一个字符也放不下时自成一行
	 */
	@Test
	public void wrapsTextToTheImageWidth() {
		List<KgTextInfo> texts = text(TextInfoPosType.OUT_SOUTH_MIDDLE);
		KgTextInfo info = texts.get(0);
		info.setSignText("WWWW");
		// Metrics use the same font name, style and size as the KgTextInfo, and the test relies on
		// w matching the width addText measures.
		FontMetrics fm = white(1, 1).createGraphics()
				.getFontMetrics(new Font(info.getFontName(), info.getFontStyle(), info.getFontSize()));
		int w = fm.stringWidth("W");
		// A width of 2w fits "WW" per line, so "WWWW" takes 2 lines; a width of w-1 fits no W, so
		// each character gets its own line, 4 lines in all.
		assertEquals(60 + 2 * fm.getHeight(), ImageUtils.addText(white(2 * w, 60), texts).getHeight());
		assertEquals(60 + 4 * fm.getHeight(), ImageUtils.addText(white(w - 1, 60), texts).getHeight());
	}

	@Test
	public void watermarkIsDrawnOnTransparentBackground() {
		BufferedImage mark = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = mark.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 40);
		g.dispose();
		BufferedImage bi = ImageUtils.watermark(white(100, 100), mark, 1f);
		// The background alpha is 1, nearly but not fully transparent; the red mark shows at
		// (50,30) but not at (50,70).
		assertEquals(1, bi.getRGB(2, 2) >>> 24);
		assertEquals(0xffff0000, bi.getRGB(50, 30));
		assertEquals(1, bi.getRGB(50, 70) >>> 24);
	}

	@Test
	public void transforms() {
		BufferedImage bi = white(40, 20);
		bi.setRGB(3, 3, 0xff000000);
		BufferedImage alpha = ImageUtils.alpha(bi);
		assertEquals(1, alpha.getRGB(0, 0) >>> 24);
		// alpha gives white pixels alpha 1 and keeps black opaque.
		assertEquals(0xff000000, alpha.getRGB(3, 3));

		BufferedImage gray = white(40, 20);
		gray.setRGB(3, 3, 0xff000000);
		gray = ImageUtils.decrypt(gray);
		assertEquals(0xffd3d3d3, gray.getRGB(0, 0));
		// decrypt maps white to 0xd3d3d3 and black to 0x424242, both opaque.
		assertEquals(0xff424242, gray.getRGB(3, 3));

		BufferedImage invalid = ImageUtils.invalidImg(white(40, 40), 1);
		assertEquals(0xff808080, invalid.getRGB(20, 10));
		assertEquals(0xffffffff, invalid.getRGB(20, 20));

		BufferedImage rotated = ImageUtils.rotate(bi, 1);
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
		// A turn of 1 maps (x,y) to (h-1-y,x), so (3,3) in the 40x20 image goes to (16,3); a turn
		// of -1 maps it to (y,w-1-x), i.e. (3,36).
		assertEquals(0xff000000, rotated.getRGB(16, 3));
		BufferedImage back = ImageUtils.rotate(bi, -1);
		assertEquals(0xff000000, back.getRGB(3, 36));
		assertEquals(0xffffffff, back.getRGB(3, 16));

		BufferedImage resized = ImageUtils.resize(bi, 2);
		assertEquals(80, resized.getWidth());
		assertEquals(40, resized.getHeight());

		BufferedImage filled = ImageUtils.filler(bi, 50, 30, 10, 5);
		assertEquals(50, filled.getWidth());
		assertEquals(0, filled.getRGB(0, 0) >>> 24);
		// filler puts the image on a transparent 50x30 canvas at offset (10,5), so pixel (3,3)
		// lands at (13,8).
		assertEquals(0xff000000, filled.getRGB(13, 8));
	}
}
