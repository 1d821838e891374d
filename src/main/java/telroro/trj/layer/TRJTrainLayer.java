/*
 * Draws each player's train over the board and returns the rectangles drawn, for hit tests.
 * repaintAll gathers train locations from the players and visits each distinct location once.
 * drawLoc stacks the trains there, moving each later one up and to the right, and draws each as
 * the player's image, a silhouette recoloured by changeColor and a shadow, skipping trains outside
 * the requested rectangle. getTrainRect and getAllRectList compute the same rectangles without
 * drawing.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSize;
import telroro.cgf.layer.CGFLayer;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJTrainImageManager;

public class TRJTrainLayer extends CGFLayer {
	public static final String LAYER_NAME = "trainLayer";

	public TRJTrainLayer( TRJMain main,CGFSize size){
		super(main,size);
		
		// Same value as getDefaultTransparency.
		setTransparency(0.9f);
	}
	public String getLayerName(){
		return LAYER_NAME;
	}

	//指定の座標に汽車をまとめて描画
	public List drawLoc(BufferedImage board,Rectangle rect,CGFLocation loc){

		// Holds only the rectangles that intersect rect; each is one pixel wider and taller than
		// the train image.
		List result = new ArrayList();
		Graphics2D gc = board.createGraphics();

		//都市のプレイヤー取得
		List list = getTrainListAtLocation(loc);

		int i=0;
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			TRJPlayer player  = (TRJPlayer)ite.next();
			//汽車のイメージ取得
			BufferedImage trainImage = new BufferedImage(
					TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getWidth(),
					TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getHeight(),
					BufferedImage.TYPE_INT_ARGB
			);
			// The player's train image is redrawn at the default train size into a new ARGB image,
			// so changeColor recolours that copy and leaves the player's own image unchanged.
			Graphics2D gc2 = trainImage.createGraphics();
			gc2.drawImage(player.getTrainImage(),0,0,
										TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getWidth(),
										TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getHeight(),
										null);
			gc2.dispose();
			//色付け
			changeColor(trainImage,player.getColor());
			//汽車の位置取得
			Point p2 =calcPoint(loc,i); 
			//長方形作成
			Rectangle rec = new Rectangle(
						p2.x,
						p2.y,
						trainImage.getWidth()+1,
						trainImage.getHeight()+1
			);
			//指定の描画範囲と重なりがある場合
			if(rect.intersects(rec)){
				//汽車描画
				gc.drawImage(player.getTrainImage(),
						rec.x+1,
						rec.y+1,
						rec.width-1,
						rec.height-1,
						null
				);
				//汽車+黒い縁取り
				gc.drawImage(trainImage,
							rec.x,
							rec.y,
							rec.width-1,
							rec.height-1,
							null
				);
				//影
				gc.drawImage(player.getShadowImage(),
						rec.x,
						rec.y,
						rec.width-1,
						rec.height-1,
						null
				);
				//長方形のヒット判定用のListに登録
				result.add(rec); 				
			}
			// i counts every train at the location, including those outside rect, so stack
			// positions do not depend on the clip.
			i++;
		}
		gc.dispose();
		return result;
	}
	
	//汽車の位置座標取得(i:何両目か 0オリジン)
	private Point calcPoint(CGFLocation loc,int i){
		// Raises the location point by 5 pixels, then moves each further train 2 right and 4 up; i
		// = 2 gives (x+4, y-13).
		TRJGameData gameData = ((TRJMain)getMain()).getGameData();

		Point p= gameData.getLocationPoint(loc);
		//陸マス補正
		p.y = p.y -5;
		Point p2 = new Point(p.x + i*2, p.y - i*4);
		return p2;
	}
	
	//指定座標にある汽車の矩形List取得
	public List getTrainRect(CGFLocation loc){
		// Gives the same rectangles drawLoc builds, sized from the default train image plus one
		// pixel, but for every train at loc with no clip test.
		List result = new ArrayList();
		
		List list = getTrainListAtLocation(loc);
		for(int i=0;i<list.size();i++){
			//汽車の位置取得
			Point p2 =calcPoint(loc,i); 
			//長方形作成
			Rectangle rec = new Rectangle(
						p2.x,
						p2.y,
			TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getWidth()+1,
			TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getHeight()+1
			);
			result.add(rec);
		}
			
		return result;
	}
	
	/**
	 * Lists the train location of each player that has one; a shared location appears once per
	 * train.
	 */
	private List createTrainLocList(){
		List result = new ArrayList();
		//全プレイヤー取得
		List playerList = ((TRJMain)getMain()).getGameData().getPlayerList();
		Iterator ite = playerList.iterator();
		while(ite.hasNext()){
			TRJPlayer player = (TRJPlayer)ite.next();
			CGFLocation loc = player.getTrainLoc();
			
			//汽車が存在する場合
			if(loc != null){
				result.add(loc);
			}
		}
		return result;		
	}
	public List repaintAll(BufferedImage board,Rectangle rect){
		List locList = createTrainLocList();
		List result = new ArrayList();
		List drawnLocList = new ArrayList();
		Iterator ite = locList.iterator();
		while(ite.hasNext()){
			CGFLocation loc = (CGFLocation)ite.next();
			// drawLoc already draws every train at a location, so a repeated location is skipped
			// to avoid painting the stack twice; contains compares with equals.
			if(drawnLocList.contains(loc)){
				continue;
			}
			drawnLocList.add(loc);
			result.addAll(drawLoc(board,rect,loc));
		}
		return result;
	}
	
	
	public List getAllRectList(){
		// Collects the rectangles for each listed location without clipping.
		List locList = createTrainLocList();
		List result = new ArrayList();
		Iterator ite = locList.iterator();
		while(ite.hasNext()){
			CGFLocation loc = (CGFLocation)ite.next();
			result.addAll(getTrainRect(loc));
		}
		return result;
	}
	
	//trainImageの色をcolorに変更（透明度の情報を残す）
	public static void changeColor(BufferedImage trainImage,Color color){
		//イメージの全ピクセルをループ
		for(int x=0;x<trainImage.getWidth();x++){
			for(int y=0;y<trainImage.getHeight();y++){
				int rgbs= trainImage.getRGB(x, y);
				// Keeps each pixel's alpha and takes red, green and blue from color, so 0x80123456
				// with pure red becomes 0x80FF0000, a solid silhouette with the original edges.
				int alpha = rgbs>>>24; //透明度のみ計算
				Color newColor = new Color(
						color.getRed(),
						color.getGreen(),
						color.getBlue(),
						alpha
				);
				trainImage.setRGB(x,y,newColor.getRGB());
			}
		}
	}
	
	//指定座標に汽車がいるプレイヤーのList
	public List getTrainListAtLocation(CGFLocation loc){
		List result = new ArrayList();
		//全プレイヤ取得
		TRJGameData gameData = ((TRJMain)getMain()).getGameData();
		List playerList = gameData.getPlayerList();
		// Only the first getNinzu() players are checked; a player matches when its train location
		// equals loc, and list order sets the stacking index.
		for(int i=0;i< gameData.getNinzu();i++){
			TRJPlayer player = (TRJPlayer)playerList.get(i);
			//指定の座標の汽車がいた場合
			if(player.getTrainLoc() != null && player.getTrainLoc().equals(loc)){
				result.add(player);
			}
		}
		return result;
	}

	public float getDefaultTransparency() {
		return 0.9f;
	}
	/**
	 * Empty; the layer holds no state to clear.
	 */
	public void clearAll() {
	}
	public void paint(BufferedImage boardImage) {
		// Painting the whole board uses a clip rectangle covering the entire image.
		this.repaintAll(boardImage,new Rectangle(0,0,boardImage.getWidth(),boardImage.getHeight()));
	}
	public void paintRectangle(BufferedImage boardImage, Rectangle rect) {
		this.repaintAll(boardImage,rect);
	}
}
