/*
 * Describes one train type read from a train element: type, name, capacity, speed, an optional
 * speed rank and the upgrades it can take. Each upgrade pairs a terrain code with a cost, and
 * getUpgrade finds the first upgrade for a given terrain code.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

/*
 * 電車のクラス
 *
 */
public class TRJTrain {
	
	private TRJMain main;
	private String type; // 電車の型
	private String name; // 電車の名前
	private int capacity; // 定員
	private int speed;	// 速度
	private List upgradeList = new ArrayList(); // Upgradeのリスト
	/**
	 * 0 means not set, and getSpeedrank then derives the rank from the speed.
	 */
	private int speedrank = 0; // スピード指数

	public TRJTrain(TRJMain main) {
		setMain(main);
	}
	
	public TRJTrain(TRJMain main, Node node) {
		setMain(main);
		
		setType(CGFXMLUtil.getAttributeByName(node, "type"));
		setName(CGFXMLUtil.getAttributeByName(node, "name"));
		// The attribute is spelled "capasity" in the data, so this exact name must be kept when
		// reading it.
		setCapacity(CGFXMLUtil.getAttributeIntegerByName(node, "capasity"));
		setSpeed(CGFXMLUtil.getAttributeIntegerByName(node, "speed"));
		// レベルファイルから指定できる
		setSpeedrank(CGFXMLUtil.getAttributeIntegerByName(node, "speedrank"));
		

		// Upgrade
		List list = CGFXMLUtil.getChildNodeList(node, "upgrade");
		// Upgrades keep document order, so getUpgrade returns the first one listed for a terrain
		// code.
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node upgradeNode = (Node)ite.next();
			Upgrade upgrade = new Upgrade(upgradeNode);
			getUpgradeList().add(upgrade);
		}
	}
	
	public TRJMain getMain() {
		return main;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCapacity() {
		return capacity;
	}
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public List getUpgradeList() {
		return upgradeList;
	}

	public void setUpgradeList(List upgradeList) {
		this.upgradeList = upgradeList;
	}
	
	/**
	 * Upgradeが取得できる。
	 * 
	 * @param ttype アップグレードの地形コード
	 * @return 一致した場合、Upgradeが返る。一致しない場合、null。
	 */
	public Upgrade getUpgrade(String ttype) {
		Upgrade upgrade;
		Iterator ite = getUpgradeList().iterator();
		while(ite.hasNext()) {
			upgrade = (Upgrade)ite.next();
			// ttype must not be null, since equals is called on it.
			if(ttype.equals(upgrade.getType())) {
				return upgrade;
			}
		}
		return null;
	}

	/**
	 * 速度指数の設定
	 * @param speedrank
	 */
	public void setSpeedrank(int speedrank) {
		this.speedrank = speedrank;
	}

	/**
	 * 速度指数をxmlに指定できる（省略時は計算）
	 * 
	 * @return speedrank スピード指数
	 */
	public int getSpeedrank() {
		if (speedrank != 0) {
			return speedrank;
		}
		// 速度から計算、6km/hごとに１上がる
		return (getSpeed()-27)/6 + 1;
	}

	// 車両の構成定義
	/** 
	 * 車両のアップグレード地形 
	 */
	public class Upgrade {
		private String type; //アップグレードの地形コード
		private int cost; //アップグレードのコスト
		
		public Upgrade(Node upgradeNode) {
			setType(CGFXMLUtil.getAttributeByName(upgradeNode, "type"));
			setCost(CGFXMLUtil.getAttributeIntegerByName(upgradeNode, "cost"));
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getCost() {
			return cost;
		}

		public void setCost(int cost) {
			this.cost = cost;
		}
	}
}
