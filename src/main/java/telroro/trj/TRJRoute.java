package telroro.trj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telroro.cgf.CGFLocation;

/**
 * 交通路。
 *
 */
public class TRJRoute
{
	/** fromLoc From {@link CGFLocation} */
	private CGFLocation fromLoc;

	/** toLoc To {@link CGFLocation} */
	private CGFLocation toLoc;

	/** 交通路の輸送コスト */
	private int cost;

	/** 交通路の移動コスト */
	private int moveCost;

	/** 路線No */
	private String railNo;

	/** フェリーコスト */
	private int ferryCost;

	/**
	 * 距離が3以下の場合は距離を、それより遠い場合は0を移動コストとする。
	 * @param loc1
	 * @param loc2
	 * @param score
	 * @param ferryCost
	 * @param railNo
	 */
	public TRJRoute(final CGFLocation loc1, final CGFLocation loc2, final int score, final int ferryCost, final String railNo)
	{
		// Move cost is the distance when it is 3 or less, otherwise 0. For example, distance 2
		// gives 2 and distance 5 gives 0.
		this(loc1, loc2, score, loc1.distance(loc2) > 3 ? 0 : loc1.distance(loc2), ferryCost, railNo);
	}

	/**
	 * @param loc1
	 * @param loc2
	 * @param score
	 * @param moveCost
	 * @param ferryCost 
	 * @param railNo
	 */
	public TRJRoute(final CGFLocation loc1, final CGFLocation loc2, final int score, final int moveCost, final int ferryCost, final String railNo)
	{
		setFromLoc(loc1);
		setToLoc(loc2);
		setCost(score);
		setMoveCost(moveCost);
		setFerryCost(ferryCost);
		setRailNo(railNo);
	}

	/**
	 * fromLocフィールドを設定する。
	 * @param  fromLoc
	 */
	public void setFromLoc(final CGFLocation fromLoc)
	{
		this.fromLoc = fromLoc;
	}

	/**
	 * fromLocフィールドを返す。
	 * @return fromLoc を戻す。
	 */
	public CGFLocation getFromLoc()
	{
		return fromLoc;
	}

	/**
	 * toLocフィールドを設定する。
	 * @param  toLoc
	 */
	public void setToLoc(final CGFLocation toLoc)
	{
		this.toLoc = toLoc;
	}

	/**
	 * toLocフィールドを返す。
	 * @return toLoc を戻す。
	 */
	public CGFLocation getToLoc()
	{
		return toLoc;
	}

	/**
	 * costフィールドを返す。
	 * @return cost を戻す。
	 */
	public int getCost()
	{
		return cost;
	}

	/**
	 * costフィールドを設定する。
	 * @param score
	 */
	public void setCost(final int score)
	{
		this.cost = score;
	}

	/**
	 * moveCostフィールドを設定する。
	 * @param  moveCost
	 */
	public void setMoveCost(final int moveCost)
	{
		this.moveCost = moveCost;
	}

	/**
	 * moveCostフィールドを返す。
	 * @return moveCost を戻す。
	 */
	public int getMoveCost()
	{
		return moveCost;
	}

	/**
	 * routeに対する合計所要移動コストを求める。
	 * @param col
	 * @return int 合計移動コスト
	 */
	public static int totalMoveCost(final Collection col)
	{
		int result = 0;
		Iterator ite;
		TRJRoute route;

		ite = col.iterator();

		while (ite.hasNext())
		{
			route = (TRJRoute)ite.next();
			result += route.getMoveCost();
		}

		return result;
	}

	/**
	 * routeに対する合計所要輸送コストを求める。
	 * @param col
	 * @return int 合計輸送コスト。
	 */
	public static int totalCost(final Collection col)
	{
		int result = 0;
		Iterator ite;
		TRJRoute route;

		ite = col.iterator();

		while (ite.hasNext())
		{
			route = (TRJRoute)ite.next();
			// Transport cost includes the ferry cost. totalMoveCost does not.
			result += route.getCost() + route.getFerryCost();
		}

		return result;
	}

	/**
	 * routeList最後のToLocを返す。
	 * @param list
	 * @return CGFLocation
	 */
	public static CGFLocation getLastLoc(final List list)
	{
		// An empty list gives null rather than throwing.
		if (list.size() == 0)
			return null;

		final TRJRoute lastRoute = (TRJRoute)list.get(list.size() - 1);

		return lastRoute.getToLoc();
	}

	/**
	 * 指定されたConnectionMapに本インスタンスを双方向で登録する。
	 *
	 */
	public void putToConnectionMap(final Map connectMap)
	{
		Set connectSet;

		// Registers both directions. The HashSets drop repeated neighbours by equals/hashCode.
		connectSet = (Set)connectMap.get(getFromLoc());

		if (connectSet == null)
		{
			connectSet = new HashSet();
			connectMap.put(getFromLoc(), connectSet);
		}

		connectSet.add(getToLoc());

		connectSet = (Set)connectMap.get(getToLoc());

		if (connectSet == null)
		{
			connectSet = new HashSet();
			connectMap.put(getToLoc(), connectSet);
		}

		connectSet.add(getFromLoc());
	}

	/**
	 * RouteListをConnectionMapに登録する。
	 * @param list
	 * @param map
	 */
	public static void routeListPutToConnectionMap(final List list, final Map map)
	{
		Iterator ite;
		ite = list.iterator();

		while (ite.hasNext())
		{
			final TRJRoute route = (TRJRoute)ite.next();
			route.putToConnectionMap(map);
		}
	}

	/**
	 * 本ルートの所要距離を返す。
	 * @return 所要距離
	 */
	public int getDistance()
	{
		return getFromLoc().distance(getToLoc());
	}

	/**
	 * toString
	 * @return String
	 */
	@Override
	public String toString()
	{
		return getFromLoc() + "-" + getToLoc();
	}

	/**
	 * 指定されたrouteListの経路文字列を返す。
	 * @param maxPointRouteList
	 * @return String
	 */
	public static String getRouteString(final List maxPointRouteList)
	{
		final StringBuffer buf = new StringBuffer(1000);
		Iterator ite;
		TRJRoute route;

		ite = maxPointRouteList.iterator();

		while (ite.hasNext())
		{
			route = (TRJRoute)ite.next();

			// Only the first route writes its from location, so three points A, B, C with costs 3
			// and 5 give "A-B(3)-C(5)". An empty list gives "".
			if (buf.length() == 0)
				buf.append(route.getFromLoc());

			buf.append("-");
			buf.append(route.getToLoc() + "(" + route.getCost() + ")");
		}

		return buf.toString();
	}

	/**
	 * 順番を逆転させたRouteListを生成する。
	 * @param routeList
	 * @return 逆順にしたRouteList
	 */
	public static List reverseRouteList(final List routeList)
	{
		final List resultList = new ArrayList();

		for (int i = routeList.size() - 1; i >= 0; i--)
		{
			final TRJRoute route = (TRJRoute)routeList.get(i);
			// Uses the six-argument constructor so the existing moveCost is kept rather than
			// recomputed from distance. The input list is not changed.
			final TRJRoute revRoute = new TRJRoute(route.getToLoc(), route.getFromLoc(), route.getCost(), route.getMoveCost(), route.getFerryCost(), route.getRailNo());
			resultList.add(revRoute);
		}

		return resultList;

	}

	/**
	 * ferryCostフィールドを設定する。
	 * @param  ferryCost
	 */
	public void setFerryCost(final int ferryCost)
	{
		this.ferryCost = ferryCost;
	}

	/**
	 * ferryCostフィールドを返す。
	 * @return ferryCost を戻す。
	 */
	public int getFerryCost()
	{
		return ferryCost;
	}

	/**
	 * routeListの合計フェリーコストを求める。
	 * @param routeList
	 * @return 合計フェリーコスト
	 */
	public static int totalFerryCost(final List routeList)
	{
		int result = 0;
		Iterator ite;
		TRJRoute route;

		ite = routeList.iterator();

		while (ite.hasNext())
		{
			route = (TRJRoute)ite.next();
			result += route.getFerryCost();
		}

		return result;
	}

	/**
	 * routeListの合計距離を求める。
	 * @param routeList
	 * @return 合計距離
	 */
	public static int totalLength(final List routeList)
	{
		// Sums plain distances, not costs.
		int result = 0;
		Iterator ite;
		TRJRoute route;

		ite = routeList.iterator();

		while (ite.hasNext())
		{
			route = (TRJRoute)ite.next();
			result += route.getDistance();
		}

		return result;
	}

	/**
	 * routeList最初のFromLocを返す。
	 * @param list
	 * @return CGFLocation
	 */
	public static CGFLocation getFirstLoc(final List list)
	{
		if (list.size() == 0)
			return null;

		final TRJRoute firstRoute = (TRJRoute)list.get(0);

		return firstRoute.getFromLoc();
	}

	/**
	 * routeList上で指定された座標に最も近い座標を返す。
	 * @param routeList
	 * @param targetLoc
	 * @return CGFLocation
	 */
	public static CGFLocation getNearestLoc(final List routeList, final CGFLocation targetLoc)
	{
		// The list must be non-empty, because getFirstLoc returns null for an empty one and
		// distance would then be called on null.
		CGFLocation result = getFirstLoc(routeList);

		int minD = result.distance(targetLoc);

		Iterator ite;
		TRJRoute route;

		ite = routeList.iterator();

		while (ite.hasNext())
		{
			route = (TRJRoute)ite.next();

			//# From は重複するので除外
			final CGFLocation loc = route.getToLoc();
			final int d = loc.distance(targetLoc);

			// Strict less-than keeps the earliest point on a tie.
			if (d < minD)
			{
				minD = d;
				result = loc;
			}
		}

		return result;
	}

	/**
	 * railNoフィールドを設定する。
	 * @param  railNo
	 */
	public void setRailNo(final String railNo)
	{
		this.railNo = railNo;
	}

	/**
	 * railNoフィールドを返す。
	 * @return railNo を戻す。
	 */
	public String getRailNo()
	{
		return railNo;
	}

	/**
	 * 指定された座標が指定されたrouteListの経路上にあるかどうかを判定する。
	 * @param routeList
	 * @param loc
	 * @return 経路上にある場合はtrue
	 */
	public static boolean isOnRoute(final List routeList, final CGFLocation loc)
	{
		// A null list or location counts as not on the route.
		if (routeList == null)
			return false;

		if (loc == null)
			return false;

		final Iterator ite = routeList.iterator();

		while (ite.hasNext())
		{
			final TRJRoute route = (TRJRoute)ite.next();

			if (loc.equals(route.getFromLoc()))
				return true;
			if (loc.equals(route.getToLoc()))
				return true;
		}

		return false;
	}

}
