/*
 * Decodes, recolours, resizes, rotates and pads raster images, and stamps text or a second image
 * onto them. The text path is the largest: addText sorts the entries, _fillerBi asks _getRectangle
 * to measure every OUT_ entry and grow the canvas by the largest block on each side, and _getPoint
 * then places each line from the original size plus the original's offset inside the grown canvas.
 * Line breaking runs through _getStrings, _getStrs and _getStr. The OUT_ lines measured during
 * layout reach drawing through a map carried in KgRectangle. Several methods draw into the image
 * they are given and return it, while others return a new image.
 */
package com.kg.commons.utils;

import com.kg.lang.KgStringUtils;
import com.kg.services.base.beans.KgTextInfo;
import com.kg.services.base.beans.enums.TextInfoPosType;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageUtils {



	/**
	 * Redraws the image onto a new canvas of the same size in a 5-5-5 RGB layout, which has no
	 * alpha channel and keeps five bits per colour component.
	 */
	private static BufferedImage _arrange(BufferedImage bi) throws IOException{
		BufferedImage bufferedImage = new BufferedImage(bi.getWidth(), 
				bi.getHeight(), BufferedImage.TYPE_USHORT_555_RGB);
		Graphics2D g2D = (Graphics2D)bufferedImage.getGraphics();	
		g2D.drawImage(bi, 0, 0, null);
		g2D.dispose();		
		return bufferedImage;
	}

	/**
	 * Samples only pixel (1,1), or the last row or column of an image one pixel wide or high; the
	 * test passes only for opaque white there on a TYPE_BYTE_INDEXED image.
	 */
	private static boolean isNeedArrange(BufferedImage bi){
		int rgb = bi.getRGB(Math.min(1, bi.getWidth()-1), Math.min(1, bi.getHeight()-1));
		int R  = (rgb & 0xff0000) >> 16; 
		int G  = (rgb & 0xff00) >> 8 ; 
		int B  = rgb & 0xff;

		if(rgb==-1&&R==255&&G==255&&B==255&&BufferedImage.TYPE_BYTE_INDEXED==bi.getType()){
			return true;
		}
		return false;
	}
	
	/**
	 * Decodes encoded image bytes and swaps in the 5-5-5 RGB copy only when isNeedArrange accepts
	 * the decoded image; any other image comes back as decoded. Undecodable data ends in an
	 * IOException, and read errors from ImageIO propagate as well.
	 */
	public static BufferedImage arrange(byte[] imgdata) throws IOException{
	
		// ImageIO.read returns null for data it cannot decode.
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(imgdata));
		if(bi==null){
			throw new IOException("unsupported image format");
		}
		if(isNeedArrange(bi)){
			bi = _arrange(bi);
		}
		return bi;
	}
	

	/**
	 * 在图片中间叠加灰色错误标志
	 * @param bi
	 * @param percent
	 * @return
	 */
	public static BufferedImage invalidImg(BufferedImage bi,double percent){
		// Draws on the given image and returns it. The band is 30*percent pixels tall and centred
		// vertically; its top and bottom thirds are filled across the full width and the middle
		// third is left alone. For a 100-pixel-high image and percent 1: height 30, start
		// 50-15=35, bars cover y 35..44 and 55..64.
		Graphics2D g = bi.createGraphics();
		g.setColor(new Color(128, 128, 128));
		double height = (float)(30.0*percent);
		int start = (int)((bi.getHeight()/2) - height/2.0);
		g.fillRect(0, start, bi.getWidth(), (int) (height/3));
		g.fillRect(0, (int) (start+(height/3)*2), bi.getWidth(), (int) (height/3));
		g.dispose();
		return bi;
	}

	/**
	 * 在图片中间叠加灰色错误标志
	 * @param bi
	 * @param Xpercent
	 * @param Ypercent
	 * @return
	 */
	public static BufferedImage invalidImg(BufferedImage bi,double Xpercent,double Ypercent){
		// Draws on the given image and returns that same image.
		Graphics2D g = bi.createGraphics();
		g.setColor(new Color(128, 128, 128));
		// Same bars as the single-scale version, both as high as Ypercent gives; the bars span the
		// whole width, so Xpercent does not change them.
		double height = (float)(30.0*Ypercent);
		int start = (int)((bi.getHeight()/2) - height/2.0);
		g.fillRect(0, start, bi.getWidth(), (int) (height/3));
		g.fillRect(0, (int) (start+(height/3)*2), bi.getWidth(), (int) (height/3));
		g.dispose();
		return bi;
	}


    /**
     * 按比例缩放
     *
     * @param image
     *            待缩放的图片
     * @param scaleX
     *            水平方向缩放倍数
     * @param scaleY
     *            垂直方向缩放倍数
     * @return
     */
    public static BufferedImage resize(BufferedImage image,double scaleX,double scaleY) {
        // Nearest-neighbour sampling blends no colours; filter with a null destination builds a
        // new image sized to the scaled bounds and leaves the input as it was.
        AffineTransform transform = AffineTransform.getScaleInstance(scaleX,
            scaleY);
        AffineTransformOp op = new AffineTransformOp(transform,
            AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(image, null);
    }

    /**
     * Scales both axes by the same factor.
     */
    public static BufferedImage resize(BufferedImage image,double scale) {
        return resize( image, scale, scale) ;
    }

	/**
	 * 接近白色或全透明的像素设为浅灰色，其余像素设为深灰色
	 * @param bi
	 * @return
	 */
	public static BufferedImage decrypt(BufferedImage bi){
		// Recolours every pixel in place into one of two opaque greys and returns the same image.
		// Near-white means each of R, G and B is above 225; the alpha byte is not tested, so a
		// transparent white pixel also turns light grey.
		for(int y=bi.getMinY();y<bi.getHeight();y++){
			for(int x=bi.getMinX();x<bi.getWidth();x++){
				int rgb = bi.getRGB(x, y);
				int R  = (rgb & 0xff0000 ) >> 16; 
				int G  = (rgb & 0xff00 ) >> 8 ; 
				int B  = (rgb & 0xff);
				// && binds tighter than ||, so the test reads (near-white) or (the whole ARGB
				// value is 0, a fully transparent black pixel).
				if((255-R)<30&&(255-G)<30&&(255-B)<30||rgb==0){
					rgb = 0xffd3d3d3;
				}else{
					rgb = 0xff424242;
				}
					
				bi.setRGB(x, y, rgb);
			}
		}
		return bi;
	
		
	}
	
	/**
	 * 更改图片的背景色为透明
	 * @param bi
	 * @return
	 */
	public static BufferedImage alpha(BufferedImage bi){
		// Builds a new premultiplied ABGR copy and leaves the input untouched. Near-white pixels
		// of the copy (each channel above 225) become almost fully transparent, and every other
		// pixel is written back as read.
		ImageIcon imageIcon = new ImageIcon(bi);
	    BufferedImage _bi = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(),
	        BufferedImage.TYPE_4BYTE_ABGR_PRE);
	    Graphics2D g2D = (Graphics2D)_bi.getGraphics();	    
	    g2D.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getImageObserver());
	    int alpha = 0;
	    for(int y = _bi.getMinY();y<_bi.getHeight();y++){
	    	for(int x = _bi.getMinX();x<_bi.getWidth();x++){
	    		int rgb = _bi.getRGB(x, y);
	    		int R  = (rgb & 0xff0000 ) >> 16; 
				int G  = (rgb & 0xff00 ) >> 8 ; 
				int B  = (rgb & 0xff);
				if((255-R)<30&&(255-G)<30&&(255-B)<30){
					// alpha stays 0, so the alpha byte becomes 1 out of 255 while the low 24
					// colour bits are kept.
					rgb = ((alpha + 1) << 24) | (rgb & 0x00ffffff);			
				}
				_bi.setRGB(x, y, rgb);
	    	}	    	
	    }
	    return _bi;
	}
	/**
	 * 在图片上叠加文字，图片外侧的文字会扩展画布
	 * @param bi
	 * @param textInfoList
	 * @return
	 */	
	public static BufferedImage addText(BufferedImage bi,List<KgTextInfo> textInfoList){ 
		// A null or empty list returns the input itself. When no OUT_ text needs room, the text is
		// drawn straight onto the caller's image; otherwise it goes onto a larger new canvas, and
		// that canvas is returned.
		if(textInfoList==null||textInfoList.size()==0){
			return bi;
		}
		BufferedImage oldbi = bi;
		int oriWidth = oldbi.getWidth(null);
		int oriHeight = oldbi.getHeight(null);	
		// Sorts the caller's list in place by the sequence of the position; an element with a null
		// posType compares equal to everything.
		Collections.sort(textInfoList, new Comparator<KgTextInfo>() {
			public int compare(KgTextInfo t1, KgTextInfo t2) {
				if(t2.getPosType()==null||t1.getPosType()==null){
					return 0;
				}
				return Integer.compare(t1.getPosType().getSeq(), t2.getPosType().getSeq());
			}
		});
		// Has to run after the sort and before any drawing: it measures OUT_ entries, may replace
		// the image with a larger canvas, and reports the original's x and y offset inside it in
		// rectangle[2] and rectangle[3].
		KgBufferedImage _kgbi = _fillerBi(oldbi,textInfoList);
		bi = _kgbi.bi;
		int[] rectangle = _kgbi.kgRectangle.rectangle;
		Map<KgTextInfo,List<KgFontMetrics>> maps = _kgbi.kgRectangle.maps;		
		Graphics2D g1 = bi.createGraphics();
		for (KgTextInfo kgTextInfo : textInfoList) {				
			List<KgFontMetrics> list = null;
			Font font = new Font(kgTextInfo.getFontName(),kgTextInfo.getFontStyle(),kgTextInfo.getFontSize()); 
			// OUT_ entries reuse the lines measured during layout, so the drawn text matches the
			// space reserved for it; other entries are wrapped here against the original width,
			// not the grown canvas width.
			if(kgTextInfo.getPosType()!=null&&kgTextInfo.getPosType().toString().startsWith("OUT_")){
				list = maps.get(kgTextInfo);
			}else{
				FontMetrics fm = g1.getFontMetrics(font);
				list = _getStrings(fm, oriWidth, kgTextInfo);
			}
			// Entries without text are skipped. An entry with a null position may still be
			// measured above but is never drawn, since _getPoint cannot switch on null.
			if(list.size()==0){
				continue;
			}
			TextInfoPosType pos = kgTextInfo.getPosType();
			if(pos==null){
				continue;
			}

			// Color(int) reads only the low 24 bits, so the text colour is always opaque.
			g1.setColor(new Color(kgTextInfo.getFontColor())); 
			g1.setFont(font); 
			int width = bi.getWidth(null);
			int height = bi.getHeight(null);
			for (int i=0;i<list.size();i++) {
				KgFontMetrics kgFontMetrics = list.get(i); 
				String string = kgFontMetrics.getString();			
				// oriWidth and oriHeight stay the original size, while rectangle[2] and
				// rectangle[3] shift each point past any space added on the left or top.
				int[] point = _getPoint(oriWidth, oriHeight,rectangle[2],rectangle[3],width, height, kgTextInfo.getPosType(),kgFontMetrics,list.size(),i);
				g1.drawString(string,point[0],point[1]);
			}	                  
		}		
		g1.dispose();
		return bi;
	} 
	
	/**
	 * Returns the widest line, keeping the first one on ties, or null for an empty list.
	 */
	private static KgFontMetrics _getMaxWidth(List<KgFontMetrics> kgFontMetricses){
		KgFontMetrics fm = null;
		for (KgFontMetrics kgFontMetrics : kgFontMetricses) {
			if(fm==null||fm.getWidth()<kgFontMetrics.getWidth()){
				fm = kgFontMetrics;
			}			
		}
		return fm;
	}
	
	/**
	 * Walks the sorted entries once, skips any without an OUT_ position, and grows a {width,
	 * height, x offset, y offset} box from the original size. Each side keeps only the largest
	 * block placed there, so entries on one side share one band instead of stacking. The measured
	 * line lists go into a LinkedHashMap for addText to draw later, even when a list is empty.
	 */
	private static KgRectangle _getRectangle(BufferedImage bi,List<KgTextInfo> textInfos){
		int oriWidth = bi.getWidth(null);
	    int oriHeight = bi.getHeight(null);
	    KgRectangle kgRectangle = new KgRectangle();
	    int[] rectangle = new int[]{oriWidth,oriHeight,0,0};//宽、高、原图x偏移、原图y偏移
		Graphics2D g = bi.createGraphics();
		Map<KgTextInfo,List<KgFontMetrics>> maps = new LinkedHashMap<KgTextInfo, List<KgFontMetrics>>();
	 	// Band sizes per side in the order top, right, bottom, left, matching how the switch in
	 	// the helper updates indices 0 to 3.
	 	int[] out_padding = new int[]{0,0,0,0};
		for (KgTextInfo kgTextInfo : textInfos) {
			TextInfoPosType pos = kgTextInfo.getPosType();
			if(pos==null||!pos.toString().startsWith("OUT_")){
				continue;
			}
			Font font = new Font(kgTextInfo.getFontName(),kgTextInfo.getFontStyle(),kgTextInfo.getFontSize()); 
			
			FontMetrics fm = g.getFontMetrics(font);
			int lineHeight = fm.getHeight(); 
			List<KgFontMetrics> list = _getStrings(fm, oriWidth, kgTextInfo);
			maps.put(kgTextInfo, list);

			KgFontMetrics maxStringWidthFontMetrics = _getMaxWidth(list);
			if(maxStringWidthFontMetrics==null){
				// 没有文字时不扩展画布
				continue;
			}
			// The block height is the font line height times the number of wrapped lines; the
			// width is the widest line plus its padding.
			rectangle = _getRectangle(out_padding,bi,rectangle, pos,maxStringWidthFontMetrics,lineHeight*list.size());
			// The left and top bands become the offset at which the original is drawn, since text
			// on those sides sits before it.
			rectangle[2] = out_padding[3];
			rectangle[3] = out_padding[0];
		}
		g.dispose();
		kgRectangle.rectangle = rectangle;
		kgRectangle.maps = maps;
		return kgRectangle;
	}
	
	/**
	 * Grows rectangle on the sides the position touches and updates both arrays in place; a side
	 * grows only by how far the new block exceeds that side's current band. Example: a 200x100
	 * image with a 30-pixel-high south block gets height 130; a later 20-pixel south block leaves
	 * it at 130; a 45-pixel one gives 130-30+45=145. Positions without the OUT_ prefix fall to
	 * default and change nothing.
	 */
	private static int[] _getRectangle(int[] out_padding,BufferedImage bi,
			int[] rectangle,
			TextInfoPosType posType,KgFontMetrics fm,int strHeight){		
		int newwidth = rectangle[0];
		int newheight = rectangle[1];
		int _strWidth = (fm.getWidth()+fm.getPadding());
		switch (posType) {
			case OUT_SOUTH_EAST: //偏右偏下
				rectangle[0] = out_padding[1] < _strWidth ? newwidth - out_padding[1] + _strWidth : newwidth;
				out_padding[1] = Math.max(out_padding[1], _strWidth);
				rectangle[1] = out_padding[2] < strHeight ? newheight - out_padding[2] + strHeight : newheight;
				out_padding[2] = Math.max(out_padding[2], strHeight);
				break;
				
			case OUT_SOUTH_MIDDLE://偏下
			case OUT_SOUTH_RIGHT:				
			case OUT_SOUTH_LEFT:
				rectangle[1] = out_padding[2] < strHeight ? newheight - out_padding[2] + strHeight: newheight;
				out_padding[2] = Math.max(out_padding[2], strHeight);
				break;
			case OUT_EAST_BUTTOM://偏右
			case OUT_EAST_MIDDLE:
			case OUT_EAST_TOP:
				rectangle[0] = out_padding[1] < _strWidth ? newwidth - out_padding[1] + _strWidth : newwidth;
				out_padding[1] = Math.max(out_padding[1], _strWidth);
				break;
			case OUT_EAST_NORTH://偏右偏上
				rectangle[1] = out_padding[0] < strHeight ? newheight - out_padding[0] + strHeight : newheight;
				out_padding[0] = Math.max(out_padding[0], strHeight);
				rectangle[0] = out_padding[1] < _strWidth ? newwidth - out_padding[1] + _strWidth : newwidth;
				out_padding[1] = Math.max(out_padding[1], _strWidth); 
				break;				
			case OUT_NORTH_CENTER://偏上
			case OUT_NORTH_LEFT:			
			case OUT_NORTH_RIGHT:
				rectangle[1] = out_padding[0] < strHeight ? newheight - out_padding[0] + strHeight : newheight;
				out_padding[0] = Math.max(out_padding[0], strHeight);
				break;
			case OUT_SOUTH_WEST://偏左偏下
				rectangle[1] = out_padding[2] < strHeight ? newheight - out_padding[2] + strHeight : newheight;
				out_padding[2] = Math.max(out_padding[2], strHeight);
				rectangle[0] = out_padding[3] < _strWidth ? newwidth - out_padding[3] + _strWidth : newwidth;
				out_padding[3] = Math.max(out_padding[3], _strWidth);
				break;
			case OUT_WEST_BUTTOM://偏左
			case OUT_WEST_MIDDLE:
			case OUT_WEST_TOP:
				rectangle[0] = out_padding[3] < _strWidth ? newwidth - out_padding[3] + _strWidth : newwidth;
				out_padding[3] = Math.max(out_padding[3], _strWidth);
				break;
			case OUT_NORTH_WEST://偏左偏上
				rectangle[0] = out_padding[3] < _strWidth ? newwidth - out_padding[3] + _strWidth : newwidth;
				out_padding[3] = Math.max(out_padding[3], _strWidth);
				rectangle[1] = out_padding[0] < strHeight ? newheight - out_padding[0] + strHeight : newheight;
				out_padding[0] = Math.max(out_padding[0], strHeight); 
				break;				
			default:
				break;
		}
		return rectangle;
	}
	
	/**
	 * 按图片外侧文字所需的空间扩展画布
	 * @param bi
	 * @param textInfos
	 * @return
	 */
	private static KgBufferedImage _fillerBi(BufferedImage bi,List<KgTextInfo> textInfos){		
		// Returns the input itself when no side grew, so addText then draws on the caller's image;
		// otherwise the original is copied into a transparent canvas at the left and top band
		// offset.
		int oriWidth = bi.getWidth(null);
	    int oriHeight = bi.getHeight(null);    
	    
		KgRectangle kgrectangle = _getRectangle(bi, textInfos);
		int[] rectangle = kgrectangle.rectangle;
		BufferedImage newbi = null;
		if(oriWidth==rectangle[0]&&oriHeight==rectangle[1]){
			newbi = bi;
		}else{
			newbi = filler(bi,rectangle[0],rectangle[1],rectangle[2],rectangle[3]);
		}
		KgBufferedImage kgbi = new KgBufferedImage();
		kgbi.kgRectangle = kgrectangle;
		kgbi.bi = newbi;
		return kgbi;
	}
	
	/**
	 * 水印坐标
	 * @param position
	 * @param oriWidth
	 * @param oriHeight
	 * @param strWidth
	 * @param strHeight
	 * @return
	 */
	public static int[] getPoint(TextInfoPosType position,int oriWidth,int oriHeight,int strWidth,int strHeight){
		// Treats the text as one line with no offset, inside a canvas of the original size.
		// position must not be null, because a switch on a null enum throws NullPointerException.
		KgFontMetrics kgFontMetrics = new KgFontMetrics().setFontMetrics(strWidth, strHeight);
		return _getPoint(oriWidth, oriHeight, 0, 0, oriWidth, oriHeight, position,kgFontMetrics,1,0);
		
}
	
	/**
	 * 获取垂直中间，按照行号
	 * @param oriHeight
	 * @param pointY
	 * @param picHeight
	 * @param strHeight
	 * @param count
	 * @param i
	 * @param fontsize
	 * @return
	 */
	private static	int _getMiddle(int oriHeight,int pointY,int picHeight,int strHeight,int count,int i,int fontsize){
		// Returns the baseline y for line i of count lines centred vertically on the original. The
		// base is half the free height plus fontsize (line height minus padding), and pointY is
		// added only when positive. Example: oriHeight 100, strHeight 20, fontsize 16, count 3:
		// base 40+16=56, lines at 36, 56 and 76.
		int middle = 0;
		if(pointY>0){	
			middle = Math.round(((float) oriHeight - strHeight))/2+fontsize+pointY;
		}else{
			middle = Math.round(((float) oriHeight - strHeight))/2+fontsize;			
		}
		
			
		if(count>1){
			middle = middle-Math.round(((count-1)/2.0f-i)*strHeight);
		}
		return middle;
	
	}
	
	/**
	 * 获取水平居中的横坐标
	 * @param oriWidth
	 * @param pointX
	 * @param picWidth
	 * @param strWidth
	 * @param count
	 * @param padding
	 * @return
	 */
	private static	int _getCenter(int oriWidth,int pointX,int picWidth,int strWidth,int count,int padding){
		// Returns the left x that centres a line of strWidth on the original width, plus padding,
		// plus pointX when positive. Example: oriWidth 200, strWidth 50, padding 4 gives
		// 150/2+4=79. The halving is integer division, so any remainder is dropped.
		int center = 0;
		if(pointX>0){
			center = Math.round(((float) oriWidth - strWidth))/2+padding+pointX;
		}else{
			center = Math.round(((float) oriWidth - strWidth))/2+padding;			
		}
		return center;
	
	}

	/**
	 * 获取指定位置第i行文字的坐标
	 * @param oriWidth
	 * @param oriHeight
	 * @param pointX 原图在画布中的x偏移
	 * @param pointY 原图在画布中的y偏移
	 * @param picWidth
	 * @param picHeight
	 * @param position
	 * @param kgFontMetrics
	 * @param count 总行数
	 * @param i 行号
	 * @return
	 */
	private static int[] _getPoint(int oriWidth,int oriHeight,int pointX,int pointY,int picWidth,int picHeight,
			TextInfoPosType position,
			KgFontMetrics kgFontMetrics
			,int count,int i){
		
		// Returns the drawString point for line i of count lines: x is the left edge and y the
		// baseline. OUT_ cases place text in the bands around the original, using its size and its
		// offset in the canvas; the other cases place it inside the original. position must not be
		// null.
		int[] point = new int[2];
		int lineHeight = kgFontMetrics.getHeight();	
		int strHeight = kgFontMetrics.getHeight();
		int strWidth = kgFontMetrics.getWidth();	
		int padding = kgFontMetrics.getPadding();
		// _getMiddle uses this as the distance from a line's top to its baseline.
		int fontsize = kgFontMetrics.getHeight()-padding; 
		switch (position) {
			case OUT_SOUTH_EAST: //偏右偏下	
				point[0]= oriWidth+pointX;
				// Lines go below the original, one line height each. Example: oriHeight 100, line
				// height 20, padding 4, no top band: baselines 116 and 136.
				point[1] = oriHeight+lineHeight*(i+1)-padding+pointY;
				break;	
			case OUT_SOUTH_MIDDLE://居中	
				point[0] = _getCenter(oriWidth,pointX,picWidth, strWidth,count,padding);
				point[1] = oriHeight+lineHeight*(i+1)-padding+pointY;
				break;
			case OUT_SOUTH_RIGHT://偏右	
				point[0] = pointX + (oriWidth-strWidth);
				point[1] = oriHeight+lineHeight*(i+1)-padding+pointY;
				break;					
			case OUT_SOUTH_LEFT://偏左	
				point[0] = pointX +padding;
				point[1] = oriHeight+lineHeight*(i+1)-padding+pointY;
				break;
			case OUT_EAST_BUTTOM://偏右偏底			
				point[0] = oriWidth+pointX;
				// Bottom-aligned: the last line's baseline sits padding above the original's
				// bottom edge, and each earlier line sits one line height higher.
				point[1] = pointY + oriHeight-padding-lineHeight*(count-1-i);
				break;
			case OUT_EAST_MIDDLE://居中
				point[0] = oriWidth+pointX;
				point[1] = _getMiddle(oriHeight,pointY, picHeight,strHeight,count, i,fontsize);
				break;
			case OUT_EAST_TOP:
				point[0] = oriWidth+pointX;				
				point[1] = pointY + lineHeight*(i+1);
				break;	
			case OUT_EAST_NORTH://偏右偏上		
				point[0] = oriWidth+pointX;
				// North bands start at the canvas top, so no y offset is added.
				point[1] = lineHeight*(i+1)-padding;
				break;				
			case OUT_NORTH_CENTER:
				point[0] = _getCenter(oriWidth,pointX,picWidth, strWidth,count,padding);
				point[1] = lineHeight*(i+1)-padding;
				break;
			case OUT_NORTH_LEFT://偏左
				point[0] = pointX+padding;
				point[1] = lineHeight*(i+1)-padding;
				break;
			case OUT_NORTH_RIGHT://偏右	
				point[0] = pointX+oriWidth-strWidth;
				point[1] = lineHeight*(i+1)-padding;
				break;
			case OUT_SOUTH_WEST://偏左偏下
				// West bands start at the canvas's left edge, so x is just the padding.
				point[0] = padding;
				point[1] = oriHeight + lineHeight*(i+1)-padding+pointY;
				break;
			case OUT_WEST_BUTTOM://偏左偏下
				point[0] = padding;
				point[1] = pointY + oriHeight-padding-lineHeight*(count-1-i);
				break;
			case OUT_WEST_MIDDLE:
				point[0] = padding;		
				point[1] = _getMiddle(oriHeight,pointY, picHeight,strHeight,count, i,fontsize);
				break;
			case OUT_WEST_TOP://偏左偏上
				point[0] = padding;
				point[1] = pointY + lineHeight*(i+1);
				break;
			case OUT_NORTH_WEST://偏左偏上
				point[0] = padding;
				point[1] = lineHeight*(i+1)-padding;
				break;				
			// The positions from here to default lie inside the original, shifted by its offset in
			// the canvas.
			case WEST_MIDDLE:
				point[0] = pointX+padding;		
				point[1] = _getMiddle(oriHeight,pointY, picHeight,strHeight,count,i,fontsize);								
				break;
			
			case SOUTH_LEFT:
				point[0] = pointX +padding;
				point[1] = pointY + oriHeight-padding-lineHeight*(count-1-i);
				break;	
				
			case SOUTH_CENTER:
				point[0] = _getCenter(oriWidth,pointX,picWidth, strWidth,count,padding);
				point[1] = oriHeight-padding-lineHeight*(count-1-i)+pointY;
				break;
			case SOUTH_RIGHT:
				point[0] = pointX + oriWidth-strWidth;
				point[1] = pointY + oriHeight-padding-lineHeight*(count-1-i);
				break;
			case NORTH_RIGHT:
				point[0] = pointX +  oriWidth-strWidth;
				point[1] = pointY +   (lineHeight)*(i+1);
				break;
			case NORTH_CENTER:
				// Passing 0 here adds no padding to the centred x.
				point[0] = _getCenter(oriWidth,pointX,picWidth, strWidth,count,0);
				point[1] = pointY +   (lineHeight)*(i+1);
				break;
			case CENTER_MIDDLE:
				point[0] = _getCenter(oriWidth,pointX,picWidth, strWidth,count,0);
				point[1] = _getMiddle(oriHeight, pointY, picHeight, strHeight, count, i, fontsize);
				break;
			case NORTH_LEFT:
				point[0] = pointX + padding;
				point[1] = pointY +   (lineHeight)*(i+1);
				break;
			case EAST_MIDDLE:
				point[0] = oriWidth - strWidth + pointX;
				point[1] = _getMiddle(oriHeight, pointY, picHeight, strHeight, count, i, fontsize);
				break;
			default:
				// Any other position gets the same bottom-centred placement as SOUTH_CENTER.
				point[0] = _getCenter(oriWidth,pointX,picWidth, strWidth,count,padding);
				point[1] = oriHeight - padding - lineHeight*(count-1-i) + pointY;
				break;
		}		
		return point;		
	}

	/**
	 * Returns the longest prefix whose summed per-character widths stay within width, or the whole
	 * string if they never overflow.
	 */
	private static String _getStr(String str,FontMetrics fm,int width){
		int lineWidth = 0;
		int j=str.length();
		for (int i=0;i<str.length();i++) {			
			int charWidth = fm.stringWidth(str.substring(i,i+1)); //获取单个字符的像素宽度
			lineWidth+=charWidth;
			if(lineWidth>width){
				// Cuts before the character that overflows; a first character wider than the width
				// still makes a line of its own, so each cut uses up at least one character.
				j=Math.max(i,1);
				break;
			}			
		}
		return str.substring(0, j);
	}
	
	/**
	 * Splits str into lines no wider than width where it can. Example: width 100 at 30 pixels per
	 * character: "abcde" is 150 wide, _getStr overflows at the fourth character and cuts "abc",
	 * then "de" (60) fits, giving two lines.
	 */
	private static List<KgFontMetrics> _getStrs(String str,FontMetrics fm,int width){
		List<KgFontMetrics> list = new ArrayList<KgFontMetrics>();
		
		// Recursion ends when what remains fits or is a single character; each step uses up at
		// least one character.
		if(fm.stringWidth(str)<=width||str.length()==1){
			list.add(new KgFontMetrics().setFontMetrics(str, fm));
			return list;
		}	
		String s = _getStr(str, fm,width);
		list.add(new KgFontMetrics().setFontMetrics(str.substring(0, s.length()), fm));
		
		list.addAll(_getStrs(str.substring(s.length()), fm, width));
		return list;
	}
	
	/**
	 * Returns an empty list when KgStringUtils finds the text blank, so the caller skips the
	 * entry. The text splits only on \r\n, and a trailing \r\n adds no empty line. With breakWord
	 * set, each piece is wrapped to width; otherwise pieces stay whole and may be wider than the
	 * image.
	 */
	private static List<KgFontMetrics> _getStrings(FontMetrics fm,int width, KgTextInfo textInfo) {
		List<KgFontMetrics> list = new ArrayList<KgFontMetrics>();		
		if(KgStringUtils.isNotBlank(textInfo.getSignText() )){
			String[] strings = textInfo.getSignText().split("\r\n");
			for (String string : strings) {
				if(textInfo.isBreakWord()){
					list.addAll(_getStrs(string, fm, width));
				}else {					
					list.add(new KgFontMetrics().setFontMetrics(string, fm));
				}				
			}
		}	
		return list;
    }
	
	/**
	 * 图像按90度的倍数顺时针旋转
	 * @param buffimg
	 * @param angle 旋转的90度倍数
	 * @return
	 */
	public static BufferedImage rotate(BufferedImage buffimg,int angle){
		// angle counts clockwise quarter turns and may be negative. 0 returns the very same image;
		// any other value returns a new one.
		if(angle!=0){
			angle = 90*angle;
			int w = buffimg.getWidth();
			int h = buffimg.getHeight();
			BufferedImage tempimg = null;	
			Graphics2D graphics2D = null;
			int type = buffimg.getColorModel().getTransparency();
			// Half turns keep the w x h size and spin about the centre, while odd quarter turns
			// swap width and height. Java's % keeps the sign, so -1 gives -90, which takes the
			// last branch, and 5 gives 450, which matches the 90 branch.
			if(angle%180 ==0) { 
				tempimg = new BufferedImage(w, h, type); 
				graphics2D = tempimg.createGraphics(); 
				//绕图像中心旋转
				graphics2D.rotate(Math.toRadians(angle), w/2, h/2);
			}else if(angle%90==0){ 
				tempimg = new BufferedImage(h, w, type); 
				graphics2D = tempimg.createGraphics();  
				if(angle%360==-270){
					// Rotating 90 degrees (or -270) around (h/2, h/2) moves the w x h image exactly
					// into the h x w canvas; 270 and -90 degrees use w/2 for the same result.
					graphics2D.rotate(Math.toRadians(angle), h/2, h/2);
				}else if(angle%360==90) { 
					graphics2D.rotate(Math.toRadians(angle), h/2, h/2);
				}else{
					graphics2D.rotate(Math.toRadians(angle), w/2, w/2);
				}
			}	
			
			graphics2D.drawImage(buffimg, 0, 0, null);
			graphics2D.dispose();
			return tempimg;
		}
		return buffimg;
	}
	
	/**
	 * 将图片绘制到指定大小的新画布的(x,y)处
	 * @param bi
	 * @param newwidth
	 * @param newheight
	 * @param x
	 * @param y
	 * @return
	 */
	public static BufferedImage filler(BufferedImage bi,int newwidth,int newheight,int x,int y) {
	    // Returns a new premultiplied ABGR canvas that is transparent wherever the image does not
	    // cover it; anything drawn past the canvas edges is clipped.
	    BufferedImage new_bi = new BufferedImage(newwidth, newheight,
	        BufferedImage.TYPE_4BYTE_ABGR_PRE);
	    Graphics2D g2D = (Graphics2D)new_bi.getGraphics();	    
	    g2D.drawImage(bi, x, y, null);
	    g2D.dispose();
	    return new_bi;
	}
	
	/**
	 * 
	 * @param bi
	 * @param img 水印
	 * @param alpha
	 * @return
	 */ 
	public static BufferedImage watermark(BufferedImage bi,BufferedImage img,float alpha){
		// A null watermark returns the input untouched. Otherwise drawing happens on the copy made
		// by alpha, so near-white areas of the result are almost transparent and the caller's
		// image is not changed.
		if(img!=null){
			bi = alpha(bi);
			double oriWidth = bi.getWidth();
			double oriHeight = bi.getHeight();
			double imgWidth = img.getWidth(null);
			double imgHeight = img.getHeight(null);
			// percent is the larger of the width and height ratios. Above 1, both sides shrink by
			// it, which keeps the aspect ratio and fits the watermark inside the base. Example:
			// base 200x100, watermark 400x100: ratios 2 and 1, so it is drawn at 200x50.
			double percent = imgWidth/oriWidth;
			if(percent<imgHeight/oriHeight){ 
				percent = imgHeight/oriHeight;
			}

			if(percent>1){
				imgWidth = imgWidth/percent;
				imgHeight = imgHeight/percent;
			}
	
			Graphics2D g2d = bi.createGraphics();
			// alpha is the watermark's opacity over the base; a value outside 0 to 1 makes
			// getInstance throw IllegalArgumentException.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					alpha));
		    // For the centred point the y value is a baseline that includes the height, so the
		    // image top is one height above it.
		    int[] point = getPoint(TextInfoPosType.CENTER_MIDDLE,(int)oriWidth,(int)oriHeight,(int)imgWidth,(int)imgHeight);		
			g2d.drawImage(img, point[0], point[1]-(int)imgHeight, (int)imgWidth, (int)imgHeight, null);
		}
		return bi;
	}

}
