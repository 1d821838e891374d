/*
 * Models one delivery job built from an XML node's attributes: an id, origin and destination city
 * numbers, reward, type, season, ferry penalty and required speed. setupElement writes the same
 * attribute names back, so a job can be saved and reloaded, but the ferry-used flag is not stored
 * and starts false. City numbers are looked up in the city map of the main object's game data to
 * get names and locations. The reward from getCalcReward and the display text depend on the ferry
 * flag, which callers set after construction.
 */
package telroro.trj;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;

public class TRJBusiness  implements TRJCounter{

	private TRJMain main;
	private String no;
	private String fromNo;
	private String toNo;
	private int reward;
	private String type;
	private String season;
	private int ferryPenalty = 0;
	/**
	 * Runtime-only flag set from outside and never written to XML; it switches getCalcReward
	 * between the full reward and the reduced one.
	 */
	private boolean isFerryUsed = false;
	private int needspeed = 0;

	public TRJBusiness(TRJMain main, Node node) {
		super();
		setMain(main);
		setNo(CGFXMLUtil.getAttributeByName(node, "no"));
		setType(CGFXMLUtil.getAttributeByName(node, "type"));
		setFromNo(CGFXMLUtil.getAttributeByName(node, "from"));
		setToNo(CGFXMLUtil.getAttributeByName(node, "to"));
		setFerryPenalty(CGFXMLUtil.getAttributeIntegerByName(node, "ferrypenalty"));
		setFerryUsed(false);
		setNeedspeed(CGFXMLUtil.getAttributeIntegerByName(node, "needspeed"));
		// If the reward attribute does not parse as an integer, the exception is ignored and
		// reward keeps the int default of 0.
		try {
			int n = Integer.parseInt(CGFXMLUtil.getAttributeByName(node, "reward"));
			setReward(n);
		} catch (NumberFormatException ex) {
		}
		setSeason(CGFXMLUtil.getAttributeByName(node, "season"));
	}

	public void setupElement(Element elm) {
		elm.setAttribute("no", getNo());
		elm.setAttribute("type", getType());
		elm.setAttribute("from", getFromNo());
		elm.setAttribute("to", getToNo());
		elm.setAttribute("ferrypenalty",String.valueOf(getFerryPenalty()));	
		elm.setAttribute("needspeed",String.valueOf(getNeedspeed()));	
		elm.setAttribute("reward", String.valueOf(getReward()));
		elm.setAttribute("season", getSeason());

	}

	public TRJMain getMain() {
		return main;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getFromNo() {
		return fromNo;
	}

	public void setFromNo(String fromNo) {
		this.fromNo = fromNo;
	}

	public String getToNo() {
		return toNo;
	}

	public void setToNo(String toNo) {
		this.toNo = toNo;
	}

	public int getReward() {
		return reward;
	}
	
	/**
	 * フェリー使用時計算後の報酬額取得
	 * @return 報酬額（フェリー使用時ペナルティを含む）
	 */
	public int getCalcReward() {
		// Example: reward 500 with penalty 100 gives 400 when the ferry is used and 500 otherwise;
		// a penalty larger than the reward gives a negative result.
		if (isFerryUsed()) {
			return getReward() - getFerryPenalty();
		}
		else {
			return getReward();
		}
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	/**
	 * Job numbers are compared as strings, so "10" sorts before "9"; the argument must be a
	 * TRJCounter or the cast throws ClassCastException.
	 */
	public int compareTo(Object o) {
		TRJCounter another = (TRJCounter)o;
		return getNo().compareTo(another.getNo());
	}

	/**
	 * イベント用テキスト出力
	 */
	public String toTextString() {
		// Both the from and to numbers must be keys in the city map, because the looked-up city
		// objects are used without a null check.
		Map cityMap = getMain().getGameData().getCityMap();
		TRJCity fromCity = (TRJCity)cityMap.get(this.getFromNo());
		TRJCity toCity = (TRJCity)cityMap.get(this.getToNo());
		String sstype = "";
		if (!CGFUtil.isEmpty(getSeason())) {
			sstype = "[" + getSeason() + "]";
		}
		boolean isKanaDisp = getMain().getGameData().isKanaDisp();
		String fromCityName = isKanaDisp ? fromCity.getKana() : fromCity.getName();
		String toCityName = isKanaDisp ? toCity.getKana() : toCity.getName();

		// Before a ferry choice is made, a job with a penalty shows both outcomes, e.g. reward 500
		// and penalty 100 give "A->B(500/400)"; otherwise only the one reward that applies is
		// shown.
		if ((!isFerryUsed()) && (getFerryPenalty() > 0)) {
			return sstype  + fromCityName  + "->" + toCityName + "(" + this.getReward() + "/" + (getReward() - getFerryPenalty()) + ")";	
		}
		else {
			return sstype  + fromCityName  + "->" + toCityName + "(" + getCalcReward() + ")";	
		}

	}


	/**
	 * 指定した都市で荷物が積み下ろしできる？
	 */
	public boolean canUnload(String cityNo) {
		// A job can be handled at either end, origin or destination; cityNo must not be null
		// because equals is called on it.
		if (cityNo.equals(this.getFromNo())) {
			return true;
		}
		if (cityNo.equals(this.getToNo())) {
			return true;
		}
		return false;
	}

	/**
	 * 接続マップを使ってこの荷物を積み込む都市の最も近いロケーション
	 * @param connectMap
	 */
	public CGFLocation fromLoc(Map connectMap) {
		TRJCity fromCity = (TRJCity)getMain().getGameData().getCityMap().get(this.getFromNo());
		return fromCity.nearestCityLoc(connectMap);

	}

	/**
	 * 接続マップを使ってこの荷物を引き下ろす都市の最も近いロケーション
	 * @param connectMap nullの場合は都市のロケーション
	 */
	public CGFLocation toLoc(Map connectMap) {
		// With no connection map there is nothing to search, so the destination city's own
		// location is returned instead.
		if (connectMap == null) {
			return this.toLoc();
		}
		TRJCity toCity = (TRJCity)getMain().getGameData().getCityMap().get(this.getToNo());
		return toCity.nearestCityLoc(connectMap);
	}

	public CGFLocation fromLoc() {
		TRJCity fromCity = (TRJCity)getMain().getGameData().getCityMap().get(this.getFromNo());
		return fromCity.getLocation();
	}

	public CGFLocation toLoc() {
		TRJCity toCity = (TRJCity)getMain().getGameData().getCityMap().get(this.getToNo());
		return toCity.getLocation();
	}

	/**
	 * publicなobjectメソッドのオーバーライド（パラメータクラス向け）
	 */
	@Override
	public String toString() {
		return toTextString();
	}
	/**
	 * フェリー時報酬削減額を設定する。
	 * @param ferryPenalty フェリー時報酬削減額
	 */
	public void setFerryPenalty(int ferryPenalty) {
		this.ferryPenalty = ferryPenalty;
	}


	/**
	 * フェリー時報酬削減額を取得する。
	 * @return フェリー時報酬削減額
	 */
	public int getFerryPenalty() {
		return this.ferryPenalty;
	}


	/**
	 * フェリーを使用するか否かを設定する。
	 * @param isFerryUsed フェリーを使用するか否か。
	 */
	public void setFerryUsed(boolean isFerryUsed) {
		this.isFerryUsed = isFerryUsed;
	}


	/**
	 * フェリーを使用するか否かを取得する。
	 * @return フェリーを使用するか否か。
	 */
	public boolean isFerryUsed() {
		return this.isFerryUsed;
	}
	/**
	 * @param needspeed The needspeed to set.
	 */
	public void setNeedspeed(int needspeed) {
		this.needspeed = needspeed;
	}
	/**
	 * @return Returns the needspeed.
	 */
	public int getNeedspeed() {
		return needspeed;
	}
}
