/*
 * Renders the terrain layer. createImage gathers every level used by cell terrains and border
 * terrains into an ascending set. For each level it sweeps all map locations and draws that
 * level's cell tiles and cell-side borders, so higher levels paint over lower ones. A tile larger
 * than its square is clipped on each side whose neighbour shares its level, so it overhangs only
 * onto neighbours of another level. Ferries are drawn last, over all terrain, as translucent red
 * bands with a cost badge, and getCellLevel gives the tile pass and the clipping checks the same
 * level for every cell.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import telroro.cgf.CGFCell;
import telroro.cgf.CGFCellSide;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFLocationIterator;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.cgf.layer.CGFTerrainLayer;
import telroro.trj.TRJBorderTerrain;
import telroro.trj.TRJCell;
import telroro.trj.TRJFerry;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJTerrain;

public class TRJTerrainLayer extends CGFTerrainLayer {
    /**
     * Loaded once in the constructor and drawn as the badge at each ferry's cost location.
     */
    private BufferedImage ferryCostImage;
    private Color ferryFontColor = new Color(0,0,0,255);
    
    public TRJTerrainLayer(TRJMain main, CGFSize size, List areaList) {
        super(main, size,areaList);
        ferryCostImage = CGFUtil.getImage("resource/ferry_cost.png");
    }

    /**
     * Empty, so an update at a single location redraws nothing.
     */
    public void updateAtLocation(CGFLocation loc) {
    }
    public void createImage() {
        //レベル一覧を取得
        Set levelSet = new TreeSet();
        // The TreeSet keeps levels unique and ascending; terrain levels 2 and 0 with border levels
        // 1 and 2 give the pass order 0, 1, 2.
        Iterator ite = getMain().getGameData().getTerrainMap().values().iterator();
        while(ite.hasNext()){
            TRJTerrain terrain = (TRJTerrain)ite.next();
            Integer i = new Integer(terrain.getLevel());
            levelSet.add(i);
        }
        // Each border terrain adds both its vertical and its horizontal level, so a border can sit
        // at a level that no cell terrain uses.
        Iterator borderIte = getMain().getGameData().getBorderTerrainMap().values().iterator();
        while(borderIte.hasNext()){
            TRJBorderTerrain border = (TRJBorderTerrain)borderIte.next();
        Integer i = new Integer(border.getLevelV());
        levelSet.add(i);
        i = new Integer(border.getLevelH());
        levelSet.add(i);
    }
        
        // Every level sweeps the whole map, so cost is levels times cells; within a sweep, each
        // cell's tile is drawn before its borders.
        Iterator levelIte = levelSet.iterator();
        while(levelIte.hasNext()){
            int level = ((Integer)levelIte.next()).intValue();
            
            Iterator locIte = new CGFLocationIterator(getMain().getGameData().getMapSize());
            while(locIte.hasNext()){
                CGFLocation loc = (CGFLocation)locIte.next();

                drawTerrain(loc, level);
                drawBorder(loc,level);
                
            }
        }
        // Ferries come after all level passes so they lie over every tile and border.
        drawAllFerry();
    }
    
    /**
     * A cell is drawn only in the pass for its own level and returns at once in every other pass.
     */
    public void drawTerrain(CGFLocation loc, int level){

        int cellLevel = getCellLevel(loc);
        if(cellLevel != level){
            return;
        }
        
        TRJCell cell = (TRJCell)getMain().getGameData().getCellTable().getData(loc);
        
        // The default image is replaced by the cell terrain's image only when getMagerCity is
        // empty, getCenter is non-empty or the terrain's display is non-empty, the same test
        // getCellLevel uses; a null terrain only prints an error and keeps the default.
        BufferedImage img = getMain().getGameData().getDefaultTerrain().getImage();
        //地形のイメージ取得
        if(CGFUtil.isEmpty(cell.getMagerCity()) || 
                CGFUtil.isEmpty(cell.getCenter()) == false ||
                cell.getTerrain() == null ||
                CGFUtil.isEmpty(cell.getTerrain().getDisplay()) == false){
            if(cell.getTerrain() == null){
                System.err.println("undefined terrain at " + loc);
            }else{
                img =  cell.getTerrain().getImage();
            }
        }
        
        //取得できなかった場合
        if(img == null){
            // A null image skips the cell with only an error message.
            System.err.println("no image terrain " + cell.getTerrain().getTerrain());
            return;
        }
        //矩形の位置取得
        Point p = getMain().getGameData().getLocationPoint(loc);
        //矩形作成
        Rectangle rect = new Rectangle(p.x,p.y,img.getWidth(),img.getHeight());
        
        //マスのサイズ取得
        CGFSize sqSize = getMain().getGameData().getSquareSize();
        //イメージの矩形
        Rectangle imageRect = new Rectangle(0,0,img.getWidth(),img.getHeight());
        //マスの座標から、イメージの座標補正
        rect.x += (getMain().getGameData().getSquareSize().width-imageRect.getWidth())/2;
        // Centres the image on the square; a 40-pixel-wide image on a 32-pixel square moves x by
        // -4, overhanging 4 pixels on each side.
        rect.y += (getMain().getGameData().getSquareSize().height-imageRect.getHeight())/2;
        
        //イメージの幅がマスの幅より大きい場合
        if(imageRect.width > sqSize.width){
            // The horizontal overhang is split with left getting half rounded down and right the
            // rest, so a 41-wide image on a 32-wide square gives left 4 and right 5; each side is
            // trimmed only when the neighbour there has the same level, and null cell data there
            // counts as the default level.
            CGFLocation loc2;
            
            int left=0,right=0;
            left = (imageRect.width - sqSize.width) / 2;//切る幅
            right = imageRect.width - sqSize.width - left;
            //左側調整
            loc2 = new CGFLocation(loc.row, loc.col-1);
            if(getCellLevel(loc2) == level){//一つ左と高さが同じ場合
                // Moving the crop origin right by left while shrinking the width drops exactly the
                // left overhang.
                imageRect.x += left;//左」にずらす
                imageRect.width -= left;//右を削る
            }
            //右側調整
            loc2 = new CGFLocation(loc.row,loc.col+1);
            if(getCellLevel(loc2) == level){//一つ右と高さが同じ場合
                imageRect.width -= right;
            }
        }
        //イメージの高さがマスの高さより大きい場合
        if(imageRect.height > sqSize.height){
            // The same split is applied vertically, with top half the excess rounded down and
            // bottom the rest, checked against the cells above and below.
            CGFLocation loc2;
            
            int top=0,bottom=0;
            top = (imageRect.height - sqSize.height) / 2;//切る幅
            bottom = imageRect.height - sqSize.height - top;
            //上側調整
            loc2 = new CGFLocation(loc.row-1, loc.col);
            if(getCellLevel(loc2) == level){//一つ上と高さが同じ場合
                imageRect.y += top;//上」にずらす
                imageRect.height -= top;//下を削る
            }
            //下側調整
            loc2 = new CGFLocation(loc.row+1,loc.col);
            if(getCellLevel(loc2) == level){//一つ下と高さが同じ場合
                imageRect.height -= bottom;
            }
        }
        //上下左右の調整が行われていた場合
        if(imageRect.width < img.getWidth() || imageRect.height < img.getHeight()){
            img = img.getSubimage(imageRect.x,imageRect.y,imageRect.width,imageRect.height);
        }
        //描画範囲を調整
        rect.x += imageRect.x;
        rect.y += imageRect.y;
        rect.width=  imageRect.width;
        rect.height = imageRect.height;
        //現在のマップに画像を合成
        drawImage(img,rect);
    }
    /**
     * The horizontal border is centred across the square's width and straddles the location
     * point's y by half its height; the vertical one is centred down the square's height and
     * straddles its x.
     */
    public void drawBorder(CGFLocation loc, int level){
        CGFCell cell= (CGFCell)getMain().getGameData().getCellTable().getData(loc);
        //横の地形取得
        CGFCellSide cellSideH = cell.getSideH();
        if(cellSideH != null && cellSideH.getBorderTerrain() != null){
            BufferedImage img = cellSideH.getBorderTerrain().getImageH();
            // The two sides are matched against separate levels, getLevelH and getLevelV, so a
            // cell's two borders can be drawn in different passes.
            if(level == ((TRJBorderTerrain)cellSideH.getBorderTerrain()).getLevelH()){
                Point p = getMain().getGameData().getLocationPoint(loc);
                CGFSize cellSize = getMain().getGameData().getSquareSize();
                // A 10-pixel-high border image is lifted 5 pixels so its middle lies on the
                // location point's y.
                p.y = p.y - (img.getHeight()/2);
                p.x = p.x + (cellSize.width-img.getWidth())/2;
                Rectangle rect= new Rectangle(p.x,p.y,img.getWidth(),img.getHeight());
                drawImage(img,rect);
            }
        }
        CGFCellSide cellSideV = cell.getSideV();
        if(cellSideV != null && cellSideV.getBorderTerrain() != null){
            BufferedImage img = cellSideV.getBorderTerrain().getImageV();
            //縦の地形のレベル照合
            if(level == ((TRJBorderTerrain)cellSideV.getBorderTerrain()).getLevelV()){
                Point p = getMain().getGameData().getLocationPoint(loc);
                CGFSize cellSize = getMain().getGameData().getSquareSize();
                p.x = p.x - img.getWidth()/2;
                p.y = p.y + (cellSize.height - img.getHeight())/2;
                Rectangle rect= new Rectangle(p.x,p.y,img.getWidth(),img.getHeight());
                drawImage(img,rect);
            }
        }
    }
    /**
     * Returns the default terrain's level for a null cell, for a null terrain, or when the
     * terrain-selection test fails; otherwise the level of the cell's terrain.
     */
    private int getCellLevel(CGFLocation loc){
        TRJCell cell= (TRJCell)getMain().getGameData().getCellTable().getData(loc);
        int cellLevel = ((TRJTerrain)getMain().getGameData().getDefaultTerrain()).getLevel();
        
        if(cell == null){
            return cellLevel;
        }
        
        if(CGFUtil.isEmpty(cell.getMagerCity()) || 
                CGFUtil.isEmpty(cell.getCenter()) == false ||
                cell.getTerrain() == null ||
                CGFUtil.isEmpty(cell.getTerrain().getDisplay()) == false){
            if(cell.getTerrain() == null){
                System.err.println("undefined terrain at " +loc);
            }else{
                cellLevel =  cell.getTerrain().getLevel();
            }
        }
        return cellLevel;
    }
    
    /**
     * A null ferry list draws nothing; ferries are painted in list order, later ones over earlier
     * ones.
     */
    public void drawAllFerry(){
            List ferryList=((TRJGameData)getMain().getGameData()).getFerryList();
            if(ferryList == null){
                return;
            }
            Iterator ite = ferryList.iterator();
            while(ite.hasNext()){
                TRJFerry ferry = (TRJFerry)ite.next();
                updateFerry(ferry);
            }
    }
    public void updateFerry(TRJFerry ferry){

        Color color = new Color(255,0,0,255);

        // The offset scales with the base scale and is truncated to int, so a scale of 1.5 gives
        // 9.
        int offset = (int)(6*TRJGameData.getBaseScale());
        List list1 = CGFUtil.getLinePointList(getMain(), 
                ferry.getPortLoc1(), ferry.getViaLoc1(),
                offset,-offset,0);
        List list2 = null;
        // The middle leg is built only when the two via locations differ; with equal vias the
        // first and last legs join directly.
        if(ferry.getViaLoc1().equals(ferry.getViaLoc2()) == false){
            list2 = CGFUtil.getLinePointList(getMain(), 
                    ferry.getViaLoc1(), ferry.getViaLoc2(),
                    offset,0,0);
        }
        List list3 = CGFUtil.getLinePointList(getMain(), 
                ferry.getViaLoc2(), ferry.getPortLoc2(),
                offset,0,-offset);

        
        //フェリー描画
        Polygon polygon = new Polygon();
        // The polygon takes points 0 and 1 of each leg going out from the first port to the
        // second, then points 2 and 3 of each leg in reverse leg order, closing a band around the
        // route; each leg list must hold at least four points.
        Point p = (Point)list1.get(0);
        polygon.addPoint(p.x,p.y);
        p = (Point)list1.get(1);
        polygon.addPoint(p.x,p.y);
        if(list2 != null){
            p = (Point)list2.get(0);
            polygon.addPoint(p.x,p.y);
            p = (Point)list2.get(1);
            polygon.addPoint(p.x,p.y);
        }
        p = (Point)list3.get(0);
        polygon.addPoint(p.x,p.y);
        p = (Point)list3.get(1);
        polygon.addPoint(p.x,p.y);
        p = (Point)list3.get(2);
        polygon.addPoint(p.x,p.y);
        p = (Point)list3.get(3);
        polygon.addPoint(p.x,p.y);
        if(list2 != null){
            p = (Point)list2.get(2);
            polygon.addPoint(p.x,p.y);
            p = (Point)list2.get(3);
            polygon.addPoint(p.x,p.y);
        }
        p = (Point)list1.get(2);
        polygon.addPoint(p.x,p.y);
        p = (Point)list1.get(3);
        polygon.addPoint(p.x,p.y);
        
        fillPolygon(polygon,color,0.7f);
        
        // The badge sits at the cost location's point, moved by the ferry's horizontal and
        // vertical offsets.
        p = getMain().getGameData().getLocationPoint(ferry.getCostLoc());
        p.x += ferry.getHoffset();
        p.y += ferry.getVoffset();
        drawImage(ferryCostImage,p,0.7f);
        
        // The cost is written in the mono font, keeping its style at size 9, placed 4 and 13
        // scaled pixels in from the badge's corner.
        Font font = CGFUtil.changeFontStyleSize(getMain().getFontManager().getMonoFont(),
                getMain().getFontManager().getMonoFont().getStyle(),9);
        drawString(String.valueOf(ferry.getCost()),
                new Point(p.x+(int)(4*TRJGameData.getBaseScale()),p.y+(int)(13*TRJGameData.getBaseScale())),
                font,ferryFontColor,0.7f);
    }

}
