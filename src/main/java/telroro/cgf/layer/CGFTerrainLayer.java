/*
 * Draws each map cell's terrain into the full-size layer's area images, then in a second pass
 * draws the border images on each cell's horizontal and vertical sides. Both passes go through the
 * inherited drawImage, so placement is in map pixels and drawing is clipped to the enabled areas.
 * Because the borders are drawn after all terrain, they stay on top of the terrain of neighbouring
 * cells.
 */
package telroro.cgf.layer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFCell;
import telroro.cgf.CGFCellSide;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFLocationIterator;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFTerrain;

/**
 * マップに表示される地形のレイヤ。
 * 
 */

public class CGFTerrainLayer extends CGFFullSizeLayer{
	public static final String LAYER_NAME = "terrainLayer";
	
	public CGFTerrainLayer(CGFMain main, CGFSize size, List enableAreaList) {
		super(main, size, enableAreaList);
		
	}

	public String getLayerName() {
		return LAYER_NAME;
	}

	/**
	 * マップとまったく同じサイズの画像を作る。
	 */
	public void createImage() {
		/* マップのそれぞれの位置の地形を描画 */
		Iterator ite =
			new CGFLocationIterator(getMain().getGameData().getMapSize());
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			
			drawTerrain(loc);
		}
		/* マップのそれぞれの位置の壁を描画 */
		ite = new CGFLocationIterator(getMain().getGameData().getMapSize());
		// A second full pass adds the borders only after every cell's terrain is done.
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			
			drawBorder(loc);
		}
	}
	
	/**
	 * This empty override means update draws nothing for this layer; only createImage draws.
	 */
	public void updateAtLocation(CGFLocation loc) {
		
	}
		
	/**
	 * 地形の描画
	 * @param loc 描画する位置(セルの位置)
	 */
	public void drawTerrain(CGFLocation loc) {
		CGFCell cell =
			(CGFCell)getMain().getGameData().getCellTable().getData(loc);
		
		CGFTerrain terrain = cell.getTerrain();
		
		// A cell with no terrain is logged and skipped, leaving whatever its image already held.
		if (terrain == null) {
			System.out.println(
				"unkown terrain " + "[" + cell.getLocation() + "]");
			
			return;
		}		
		
		BufferedImage img = terrain.getImage();						
		Point p = getMain().getGameData().getLocationPoint(loc);
		// The terrain image is drawn at its own size, unscaled, so an image bigger than a square
		// spills into the neighbouring cells.
		Rectangle rect = new Rectangle(p.x, p.y,
									   img.getWidth(), img.getHeight());
		drawImage(img, rect);						
	}
	
	/**
	 * 地形の境界を描画
	 * @param loc 描画する位置(セルの位置)
	 */
	public void drawBorder(CGFLocation loc) {
		CGFCell cell =
			(CGFCell)getMain().getGameData().getCellTable().getData(loc);
		
		/* 水平方向の境界 */
		CGFCellSide cellSideH = cell.getSideH();
		
		if (cellSideH != null &&
			cellSideH.getBorderTerrain() != null) {						
			BufferedImage img =
				cellSideH.getBorderTerrain().getImageH();
			
			Point p = getMain().getGameData().getLocationPoint(loc);
			CGFSize cellSize = getMain().getGameData().getSquareSize();						
			// The horizontal border is centred on the cell's top edge and across the cell width.
			// For example, with a 32-wide square and a 32x8 image, y moves up 4 and x stays the
			// same.
			p.y -= img.getHeight()/2;
			p.x += (cellSize.width - img.getWidth())/2;
			Rectangle rect =
				new Rectangle(p.x, p.y, img.getWidth(), img.getHeight());
			drawImage(img, rect);						
		}
		/* 垂直方向の境界 */

		CGFCellSide cellSideV = cell.getSideV();
		
		if (cellSideV != null &&
			cellSideV.getBorderTerrain() != null) {						
			BufferedImage img =
				cellSideV.getBorderTerrain().getImageV();
			
			Point p = getMain().getGameData().getLocationPoint(loc);
			CGFSize cellSize = getMain().getGameData().getSquareSize();						
			// The vertical border is centred on the cell's left edge and down the cell height. For
			// example, an 8x32 image on a 32-high square moves x left by 4 and leaves y unchanged.
			p.x -= img.getWidth()/2;
			p.y += (cellSize.height - img.getHeight())/2;
			Rectangle rect =
				new Rectangle(p.x, p.y, img.getWidth(), img.getHeight());
			drawImage(img, rect);						
		}	
	}	
}
