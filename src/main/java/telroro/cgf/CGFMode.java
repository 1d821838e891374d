/*
 * Base input mode: it turns mouse points into board locations, filters them, and passes them to
 * location-level handlers that subclasses can override. It decides which layers are visible from a
 * set of layer classes. When the cursor cell changes it moves the cursor layer, refreshes the info
 * layer and repaints only the rectangles those layers report. A right click switches the game data
 * to the mode named DialogMode and shows that mode's default dialog. The isMouseEnable flag gates
 * every point-level handler, and the board display flag is set once the cursor first moves.
 */
package telroro.cgf;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import telroro.cgf.layer.CGFCursolLayer;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.cgf.layer.CGFLayer;
import telroro.cgf.layer.CGFTerrainLayer;

/*******************************************************************************
 * 
 * モードを扱うクラス<br>
 * 
 * モードとは、マウスやキーボードの入力でUIを操作することができる状態のことを指す。<br>
 * モードごとに有効にする{@link CGFLayer レイヤ}を切り替える。
 * 
 */
public class CGFMode {
	/**
	 * デフォルトモードの名前
	 */
	public final static String MODE_NAME = "DefaultMode";

	private CGFMain main;

	// //////////////
	// 基本UI
	// //////////////

	// 盤面の表示状態
	private boolean isBoardDisplay = false;

	// /////////////////
	// レイヤ表示用の設定
	// /////////////////
	// 有効状態にするレイヤ
	private static final Class[] ENABLE_LAYERS = { CGFTerrainLayer.class,// 地形レイヤ
			CGFCursolLayer.class,// カーソルレイヤ
			CGFInfoBoardLayer.class,// インフォレイヤ
			CGFDialogLayer.class,// ダイアログ
	};
	/**
	 * Each mode gets its own HashSet copied from ENABLE_LAYERS, so replacing or editing it through
	 * the accessors does not touch the shared array or any other mode.
	 */
	private Set enableLayerSet = new HashSet(Arrays.asList(ENABLE_LAYERS));

	// マウス受付可能か？
	private boolean isMouseEnable = true;

	/*******************************************************************************
	 * コンストラクタ
	 */
	public CGFMode(CGFMain main) {
		super();
		setMain(main);
	}

	/*******************************************************************************
	 * このモードの名前を返すメソッド<br>
	 * 名前はサブクラスや{@link CGFDialogMode}で使用されているので、必ずオーバーライドすること
	 * 
	 * @return このモードの名前
	 */
	public String getModeName() {
		return MODE_NAME;
	}

	public CGFMain getMain() {
		return main;
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	/*******************************************************************************
	 * レイヤの有効化メソッド<br>
	 * 表示状態が変わったレイヤがあればtrueを返す。
	 */
	public boolean updateLayers() {

		boolean result = false;

		// Each layer is set visible exactly when its own class is in the set, and a subclass of a
		// listed class does not match. The result is true if at least one layer changed, for
		// example a layer going from hidden to shown.
		Iterator ite = getMain().getGameData().getLayerList().values()
				.iterator();

		while (ite.hasNext()) {
			CGFLayer layer = (CGFLayer) ite.next();

			boolean oldIsVisible = layer.isVisible();

			// 有効レイヤセットに含まれるレイヤだけ有効にする。
			if (getEnableLayerSet().contains(layer.getClass())) {
				layer.setVisible(true);
			} else {
				layer.setVisible(false);
			}

			if (oldIsVisible != layer.isVisible()) {
				result = true;
			}
		}

		return result;
	}

	/*******************************************************************************
	 * マウスを移動させたときに呼ばれるメソッド
	 */
	public void moveMouse(Point point) {
		// マウス入力を受け付けない場合何もしない
		if (!isMouseEnable()) {
			return;
		}

		// The point must lie inside the board rectangle and map to a valid location before the
		// location-level handler runs; any other point is ignored.
		Rectangle rect = getMain().getGameData().getBoardRectangle();
		// 盤面範囲にないならば何も無し
		if (!rect.contains(point))
			return;

		CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
		// 有効座標ではなければ何も無し
		if (!getMain().getGameData().isEnableLoc(loc))
			return;

		moveMouse(loc);

	}

	protected void moveMouse(CGFLocation newLoc) {
		// 現在のカーソル座標
		CGFLocation oldLoc = getMain().getGameData().getCursolLocation();
		// カーソルを描画するレイヤ
		CGFCursolLayer layer = (CGFCursolLayer) getMain().getGameData()
				.getLayer("cursolLayer");

		// Nothing happens while the cursor stays in the same cell, so repeated moves inside one
		// cell cause no repaint. The new location is stored before the layers are updated and the
		// cursor layer is moved.
		if (!newLoc.equals(oldLoc)) {

			setBoardDisplay(true);

			// 座標情報を更新
			getMain().getGameData().setCursolLocation(newLoc);
			// 表示範囲変更を考慮してレイヤーを有効化する
			updateLayers();
			// カーソルレイヤの移動
			List updateList = layer.moveToCursol(oldLoc, newLoc);

			if (getInfoLayer() != null) {
				// インフォレイヤのメッセージリストを作成
				getInfoLayer().setMessageList(createMessageList(newLoc));

				// The list from moveToCursol is extended in place, so it must support addAll. All
				// changed rectangles are then repainted in one call.
				updateList.addAll(getInfoLayer().drawBoard());
			}
			getMain().getGameData().repaintRectangleList(updateList);
		}
	}

	/**
	 * moveMouse skips the info update when this returns null.
	 */
	protected CGFInfoBoardLayer getInfoLayer() {
		CGFInfoBoardLayer infoLayer = (CGFInfoBoardLayer) getMain()
				.getGameData().getLayer("InfoBoardLayer");
		return infoLayer;
	}

	/**
	 * The default message is one string built from the location, in the fixed-size list that
	 * Arrays.asList returns. Overriding this changes what the info layer shows on each cursor
	 * move.
	 */
	public List createMessageList(CGFLocation loc) {
		String[] msgArray = { loc.toString() };
		return Arrays.asList(msgArray);
	}

	/*******************************************************************************
	 * マウスがクリックされた時に呼ばれるメソッド<br>
	 * クリック処理を行いたいモードは{@link #click(CGFLocation)}をoverrideする
	 */
	public synchronized void click(Point point) {
		// マウス入力を受け付けない場合何もしない
		if (!isMouseEnable()) {
			return;
		}

		// click and rightClick are synchronized on this mode, so two clicks on the same mode never
		// run their handlers at the same time; moves, drags and releases are not synchronized.
		Rectangle rect = getMain().getGameData().getBoardRectangle();
		// 盤面範囲にないならば何も無し
		if (!rect.contains(point)) {
			setMouseEnable(true);
			return;
		}

		CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
		// 有効座標ではなければ何も無し
		if (!getMain().getGameData().isEnableLoc(loc)) {
			return;
		}
		click(loc);
	}

	public synchronized void rightClick(Point point) {
		// マウス入力を受け付けない場合何もしない
		if (!isMouseEnable()) {
			return;
		}

		Rectangle rect = getMain().getGameData().getBoardRectangle();
		// 盤面範囲にないならば何も無し
		if (rect.contains(point)) {

			CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
			// 有効座標ではなければ何も無し
			if (!getMain().getGameData().isEnableLoc(loc)) {
				return;
			}
			rightClick(loc);
		}
	}

	protected void click(CGFLocation loc) {
	}

	/**
	 * The mode registered as DialogMode must be a CGFDialogMode with an action named default,
	 * because the current mode is cast right after the switch. The clicked location itself is not
	 * used.
	 */
	protected void rightClick(CGFLocation loc) {
		// ダイアログモードに変更
		getMain().getGameData().changeCurrentMode("DialogMode");
		// 基本ダイアログを表示
		CGFDialogAction action = ((CGFDialogMode) getMain().getGameData()
				.getCurrentMode()).getAction("default");
		((CGFDialogMode) getMain().getGameData().getCurrentMode())
				.dispDialog(action);
	}

	// ////////////////////////////////////////////
	// 状態へのアクセッサ
	// ////////////////////////////////////////////
	public boolean isBoardDisplay() {
		return isBoardDisplay;
	}

	public void setBoardDisplay(boolean isBoardDisplay) {
		this.isBoardDisplay = isBoardDisplay;
	}

	public Set getEnableLayerSet() {
		return enableLayerSet;
	}

	public void setEnableLayerSet(Set enableLayerSet) {
		this.enableLayerSet = enableLayerSet;
	}

	public void cancel() {
	}

	public void commit() {
	}

	public void draggMouse(Point point) {
		if (!isMouseEnable()) {
			return;
		}

		// Unlike moveMouse, this makes no board rectangle check; only isEnableLoc filters the
		// point.
		CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
		// 有効座標ではなければ何も無し
		if (!getMain().getGameData().isEnableLoc(loc)) {
			return;
		}

		draggMouse(loc);
	}

	// ドラッグ中のマウスカーソルの移動
	public void draggMouse(CGFLocation loc) {
		// This overload is public and can be called directly, so it repeats the mouse check before
		// delegating. moveMouse then moves the cursor only if the cell changed.
		if (!isMouseEnable()) {
			return;
		}

		// 通常のmoveMouseに委任
		moveMouse(loc);
	}

	// マウスリリース時（ドロップ）
	public void releaseMouse(Point point) {
		if (!isMouseEnable()) {
			return;
		}

		// The location is passed on without an isEnableLoc check, so an override of
		// releaseMouse(CGFLocation) also receives locations outside the valid area.
		CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
		releaseMouse(loc);
	}

	// マウスリリース時（ドロップ）
	public void releaseMouse(CGFLocation locationAtPoint) {
		// 何もしない
	}

	/**
	 * マウス操作の有効無効化
	 * 
	 * @param isMouseEnable
	 *            true:有効
	 */
	public void setMouseEnable(boolean isMouseEnable) {
		// While the flag is false, every point-level handler returns at once, moves included, so
		// the cursor stays put until the flag is set again.
		this.isMouseEnable = isMouseEnable;
	}

	public boolean isMouseEnable() {
		return isMouseEnable;
	}

	public void finish() {
	}

}
