/*
 * Keeps play records for each map in memory and saves them as XML in a fixed file. A sorted map
 * keyed by map number holds one MapData per map. Each MapData is a 5×4 grid of RecordListData,
 * indexed by mcLevel and then dfc, and each of those holds a list of RecordData. loadRecordFile
 * reads the map, the last issued game number and the set of finished game numbers from the file,
 * and saveRecordFile writes the same three back. Each type builds itself from a DOM node and
 * writes itself back with createNode, so reading and writing must use the same element and
 * attribute names.
 */
package telroro.trj;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

/**
 * レコードの取扱を管理するクラス。
 *
 */
public class TRJRecordManager
{
	/** レコードデータを格納しているXMLファイル */
	private static final String RECORD_FILE = "resource/record.dat";

	/** 地図No.をキーに各地図のレコード情報 {@link MapData} を持つレコードマップ */
	private SortedMap recordMap = new TreeMap();

	/** {@link TRJMain} */
	private TRJMain main = null;

	/** 最後に発行したゲームNo */
	private int gameNumber = 0;

	/** 終了したゲームNoを格納したSet */
	private Set finishedGNSet = new HashSet();

	/**
	 * コンストラクタ
	 * @param main
	 */
	public TRJRecordManager(final TRJMain main)
	{
		// isGameNumberEnable reaches its state through getMain().getRecordManager(), so main must
		// be set before that method is called.
		setMain(main);
	}

	/**
	 * レコードデータを読み込む。
	 */
	public void loadRecordFile()
	{
		final File file = new File(RECORD_FILE);

		// A missing or unreadable file leaves the record map empty, the game number at 0 and the
		// finished set empty, and reports nothing.
		if (file.canRead())
		{
			try
			{
				// Any exception here, such as a malformed attribute, is printed and stops loading
				// at that point, so map entries read before the failure stay in the map.
				final Document doc = CGFXMLUtil.loadXML(file.getPath());
				final Element docElement = doc.getDocumentElement();
				setGameNumber(CGFXMLUtil.getAttributeIntegerByName(docElement, "gamenumber"));

				List list;
				Node mapNode;
				Iterator ite;

				// The XPath is relative to the document, so each mapdata element must sit directly
				// under the recordtable root that saveRecordFile writes.
				list = CGFXMLUtil.readListByXPath(doc, "recordtable/mapdata");
				ite = list.iterator();

				while (ite.hasNext())
				{
					mapNode = (Node)ite.next();
					final MapData mapData = new MapData(mapNode);
					// Entries are put, not merged: a map number already present, or one repeated
					// in the file, is replaced by the later MapData.
					getRecordMap().put(mapData.getNo(), mapData);
				}

				list = CGFXMLUtil.readListByXPath(doc, "recordtable/finishedgame");
				// Only the finished set is cleared before reading. Calling load twice therefore
				// replaces the finished numbers but only overwrites map entries key by key.
				getFinishedGNSet().clear();
				ite = list.iterator();

				while (ite.hasNext())
				{
					final Node node = (Node)ite.next();
					final int gn = CGFXMLUtil.getAttributeIntegerByName(node, "no");
					// The set holds Integer objects, so the int passed to contains in
					// isGameNumberEnable autoboxes to an equal value and matches.
					getFinishedGNSet().add(new Integer(gn));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * レコードデータを保存する
	 */
	public void saveRecordFile()
	{
		final Document doc = CGFXMLUtil.createNewDocument();

		final Element elm = doc.createElement("recordtable");
		// The root element carries the game number, so the next load continues numbering from it.
		elm.setAttribute("gamenumber", String.valueOf(getGameNumber()));

		doc.appendChild(elm);

		MapData mapData;
		Node mapNode;
		Iterator ite;

		// TreeMap values come out in ascending key order. The keys are Strings, so the order is
		// lexicographic, for example "10" before "9".
		ite = getRecordMap().values().iterator();

		while (ite.hasNext())
		{
			mapData = (MapData)ite.next();
			mapNode = mapData.createNode(doc);
			elm.appendChild(mapNode);
		}

		// HashSet iteration order is unspecified, so finishedgame elements can be written in any
		// order. Load reads them back into a set, so their order does not matter.
		ite = getFinishedGNSet().iterator();

		while (ite.hasNext())
		{
			final Integer value = (Integer)ite.next();

			final Element gnElm = doc.createElement("finishedgame");
			gnElm.setAttribute("no", value.toString());
			elm.appendChild(gnElm);
		}

		try
		{
			// A write failure is only printed; the in-memory state is kept and the caller is not
			// told.
			CGFXMLUtil.saveXML(doc, RECORD_FILE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ゲームNoを1つ進めて返す。
	 * @return 新しいゲームNo
	 */
	public int nextGameNumber()
	{
		// After a fresh start or allClear the number goes from 0 to 1 on the first call. The new
		// value reaches the file only on the next saveRecordFile.
		setGameNumber(getGameNumber() + 1);

		return getGameNumber();
	}

	/**
	 * マップ情報に合わせてレコードマップを拡張するメソッド。
	 */
	public void createRecordData(final List mapInfoList)
	{
		boolean hasNewMapData = false;
		Iterator ite;

		ite = mapInfoList.iterator();

		while (ite.hasNext())
		{
			final TRJMapInfo info = (TRJMapInfo)ite.next();

			// A map already recorded keeps its stored no, title and region even if the map info
			// now differs.
			if (getRecordMap().containsKey(info.getNo()))
			{
				// 既にあるものは何もしない
			}
			else
			{
				hasNewMapData = true;
				getRecordMap().put(info.getNo(), new MapData(info));
			}
		}

		if (hasNewMapData)
		{
			// The file is written only when at least one map was added, so a call where every map
			// is already known writes nothing.
			saveRecordFile();
		}
	}

	/**
	 * mainフィールドを設定する。
	 * @param  main
	 */
	public void setMain(final TRJMain main)
	{
		this.main = main;
	}

	/**
	 * mainフィールドを返す。
	 * @return main を戻す。
	 */
	public TRJMain getMain()
	{
		return main;
	}

	/**
	 * recordMapフィールドを返す。
	 * @return recordMap を戻す。
	 */
	public SortedMap getRecordMap()
	{
		return recordMap;
	}

	/**
	 * 各地図単位のレコードリスト情報。 <br>
	 * InternalXML名：mapdata<br>
	 * Attribute:no,title,region<br>
	 * Child:recordlist*<br>
	 */
	public class MapData
	{
		/** 地図のNo */
		private String no;

		/** 地図の国・地域 */
		private String region;

		/** 地図のTitle */
		private String title;

		/** 地図×システム難易度別レコードリスト */
		private RecordListData[][] recordListData = new RecordListData[5][4];

		/**
		 * コンストラクタ
		 * @param mapInfo
		 */
		public MapData(final TRJMapInfo mapInfo)
		{
			setNo(mapInfo.getNo());
			setTitle(mapInfo.getTitle());
			setRegion(mapInfo.getRegion());

			// Every cell of the 5×4 grid gets an empty RecordListData whose mcLevel is the row i
			// and whose dfc is the column j.
			for (int i = 0; i < getRecordListData().length; i++)
			{
				for (int j = 0; j < getRecordListData()[i].length; j++)
				{
					getRecordListData()[i][j] = new RecordListData(i, j);
				}
			}
		}

		/**
		 * Nodeからインスタンスを生成するためのコンストラクタ。
		 * @param node
		 */
		public MapData(final Node node)
		{
			setNo(CGFXMLUtil.getAttributeByName(node, "no"));
			setTitle(CGFXMLUtil.getAttributeByName(node, "title"));
			setRegion(CGFXMLUtil.getAttributeByName(node, "region"));

			// Grid cells with no matching recordlist child stay null.
			final List recordListNodeList = CGFXMLUtil.getChildNodeList(node, "recordlist");
			Iterator ite;
			ite = recordListNodeList.iterator();

			while (ite.hasNext())
			{
				final Node recordListNode = (Node)ite.next();
				final RecordListData listData = new RecordListData(recordListNode);
				// Each child is placed by its own mclevel and dfc attributes. An mclevel outside
				// 0–4 or a dfc outside 0–3 throws ArrayIndexOutOfBoundsException, which
				// loadRecordFile catches and prints.
				getRecordListData()[listData.getMcLevel()][listData.getDfc()] = listData;
			}
		}

		/**
		 * XMLParent Nodeを生成する。
		 * @return Node
		 */
		public Node createNode(final Document doc)
		{
			final Element elm = doc.createElement("mapdata");
			elm.setAttribute("no", getNo());
			elm.setAttribute("title", getTitle());
			elm.setAttribute("region", getRegion());

			// Cells are written row by row: mcLevel 0 to 4, then dfc 0 to 3 within each row,
			// giving 20 recordlist children per map. Loading does not depend on this order because
			// each child carries its own indices.
			for (int mclevel = 0; mclevel < getRecordListData().length; mclevel++)
			{
				for (int dfc = 0; dfc < getRecordListData()[mclevel].length; dfc++)
				{
					final Node node = getRecordListData()[mclevel][dfc].createNode(doc);
					elm.appendChild(node);
				}
			}

			return elm;
		}

		/**
		 * noフィールドを設定する。
		 * @param  no
		 */
		public void setNo(final String no)
		{
			this.no = no;
		}

		/**
		 * noフィールドを返す。
		 * @return no を戻す。
		 */
		public String getNo()
		{
			return no;
		}

		/**
		 * regionフィールドを設定する。
		 * @param  region
		 */
		public void setRegion(final String region)
		{
			this.region = region;
		}

		/**
		 * regionフィールドを返す。
		 * @return region を戻す。
		 */
		public String getRegion()
		{
			return region;
		}

		/**
		 * titleフィールドを設定する。
		 * @param  title
		 */
		public void setTitle(final String title)
		{
			this.title = title;
		}

		/**
		 * titleフィールドを返す。
		 * @return title を戻す。
		 */
		public String getTitle()
		{
			return title;
		}

		/**
		 * recordListDataフィールドを返す。
		 * @return recordListData を戻す。
		 */
		public RecordListData[][] getRecordListData()
		{
			return recordListData;
		}

	}

	/**
	 * 地図×システム難易度別レコードリスト情報。<br>
	 * <PRE>
	 * InternalXML名：recordlist<br>
	 * Attribute:dfc,mclevel,games,victory,minTurn,minPlayer<br>
	 * Child:record*<br>
	 * 地図×システム難易度別のレコードリスト情報。
	 */
	public static class RecordListData
	{
		/** システム(CPU)難易度 */
		private int dfc;

		/** マップコンディションレベル */
		private int mcLevel;

		/** 試合回数 */
		private int games = 0;

		/** 勝利回数 */
		private int victory = 0;

		/** 最短クリアターン数 */
		private int minTurn = 0;

		/** 最短クリア時のプレイヤー */
		private String minPlayer = null;

		/** {@link RecordData}を保持する {@link List} */
		private List recordList = new ArrayList();

		/**
		 * コンストラクタ
		 * @param mcLevel
		 * @param dfc
		 */
		public RecordListData(final int mcLevel, final int dfc)
		{
			// A new list starts with games, victory and minTurn at 0, minPlayer null and no
			// records.
			setMcLevel(mcLevel);
			setDfc(dfc);
		}

		/**
		 * Nodeからインスタンスを生成するためのコンストラクタ。
		 * @param node
		 */
		public RecordListData(final Node node)
		{
			// Attributes are read by name, so their order in the XML does not matter, but the
			// names must match what createNode writes, including the mixed-case minTurn and
			// minPlayer.
			setMcLevel(CGFXMLUtil.getAttributeIntegerByName(node, "mclevel"));
			setDfc(CGFXMLUtil.getAttributeIntegerByName(node, "dfc"));
			setGames(CGFXMLUtil.getAttributeIntegerByName(node, "games"));
			setVictory(CGFXMLUtil.getAttributeIntegerByName(node, "victory"));
			setMinTurn(CGFXMLUtil.getAttributeIntegerByName(node, "minTurn"));
			setMinPlayer(CGFXMLUtil.getAttributeByName(node, "minPlayer"));

			final List nodeList = CGFXMLUtil.getChildNodeList(node, "record");
			Iterator ite;
			ite = nodeList.iterator();

			while (ite.hasNext())
			{
				final Node recordNode = (Node)ite.next();
				// Records keep their order from the file, and createNode writes them back in that
				// same order.
				getRecordList().add(new RecordData(recordNode));
			}
		}

		/**
		 * XMLパース用ノードを生成するメソッド。
		 * @return Node
		 */
		public Node createNode(final Document doc)
		{
			final Element elm = doc.createElement("recordlist");
			elm.setAttribute("dfc", String.valueOf(getDfc()));
			elm.setAttribute("mclevel", String.valueOf(getMcLevel()));
			elm.setAttribute("games", String.valueOf(getGames()));
			elm.setAttribute("victory", String.valueOf(getVictory()));
			elm.setAttribute("minTurn", String.valueOf(getMinTurn()));
			elm.setAttribute("minPlayer", getMinPlayer());

			Iterator ite;
			ite = getRecordList().iterator();

			while (ite.hasNext())
			{
				final RecordData record = (RecordData)ite.next();
				elm.appendChild(record.createNode(doc));
			}

			return elm;
		}

		/**
		 * dfcフィールドを設定する。
		 * @param  dfc
		 */
		public void setDfc(final int dfc)
		{
			this.dfc = dfc;
		}

		/**
		 * dfcフィールドを返す。
		 * @return dfc を戻す。
		 */
		public int getDfc()
		{
			return dfc;
		}

		/**
		 * gamesフィールドを設定する。
		 * @param  games
		 */
		public void setGames(final int games)
		{
			this.games = games;
		}

		/**
		 * gamesフィールドを返す。
		 * @return games を戻す。
		 */
		public int getGames()
		{
			return games;
		}

		/**
		 * victoryフィールドを設定する。
		 * @param  victory
		 */
		public void setVictory(final int victory)
		{
			this.victory = victory;
		}

		/**
		 * victoryフィールドを返す。
		 * @return victory を戻す。
		 */
		public int getVictory()
		{
			return victory;
		}

		/**
		 * minPlayerフィールドを設定する。
		 * @param  minPlayer
		 */
		public void setMinPlayer(final String minPlayer)
		{
			this.minPlayer = minPlayer;
		}

		/**
		 * minPlayerフィールドを返す。
		 * @return minPlayer を戻す。
		 */
		public String getMinPlayer()
		{
			return minPlayer;
		}

		/**
		 * minTurnフィールドを設定する。
		 * @param  minTurn
		 */
		public void setMinTurn(final int minTurn)
		{
			this.minTurn = minTurn;
		}

		/**
		 * minTurnフィールドを返す。
		 * @return minTurn を戻す。
		 */
		public int getMinTurn()
		{
			return minTurn;
		}

		/**
		 * recordListフィールドを返す。
		 * @return recordList を戻す。
		 */
		public List getRecordList()
		{
			return recordList;
		}

		/**
		 * mcLevel設定
		 * @param mcLevel
		 */
		public void setMcLevel(final int mcLevel)
		{
			this.mcLevel = mcLevel;
		}

		/**
		 * mcLevel取得
		 * @return mcLevel
		 */
		public int getMcLevel()
		{
			return mcLevel;
		}
	}

	/** レコードデータ。 */
	public static class RecordData
	{
		/** プレイヤーの名前 */
		private String name;

		/** ゲーム終了時の日時 */
		private Date date;

		/** クリアターン数 */
		private int turn;

		/** 使用プレイヤー人数 */
		private int ninzu;

		/** 最終所持金 */
		private int money;

		/**
		 * コンストラクタ
		 * @param name
		 * @param date
		 * @param ninzu
		 * @param turn
		 * @param money
		 */
		public RecordData(final String name, final Date date, final int ninzu, final int turn, final int money)
		{
			setName(name);
			setDate(date);
			setNinzu(ninzu);
			setTurn(turn);
			setMoney(money);
		}

		/**
		 * Nodeからインスタンスを生成するためのコンストラクタ。
		 * @param node
		 */
		public RecordData(final Node node)
		{
			setName(CGFXMLUtil.getAttributeByName(node, "name"));

			final String value = CGFXMLUtil.getAttributeByName(node, "date");

			try
			{
				// Parsed with the default-locale date-time format, the same one createNode writes.
				// A string in another format prints the error and stamps the record with the current time.
				setDate(DateFormat.getDateTimeInstance().parse(value));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				setDate(new Date());
			}

			// These three are read after the date, so a date that fails to parse does not stop
			// them from loading.
			setNinzu(CGFXMLUtil.getAttributeIntegerByName(node, "ninzu"));
			setTurn(CGFXMLUtil.getAttributeIntegerByName(node, "turn"));
			setMoney(CGFXMLUtil.getAttributeIntegerByName(node, "money"));
		}

		/**
		 * XMLパース用ノードを生成するメソッド。
		 * @return Node
		 */
		public Node createNode(final Document doc)
		{
			final Element node = doc.createElement("record");
			node.setAttribute("name", getName());
			// The text depends on the JVM's default locale, so a file written under one locale may
			// not parse under another.
			node.setAttribute("date", DateFormat.getDateTimeInstance().format(getDate()));
			node.setAttribute("turn", String.valueOf(getTurn()));
			node.setAttribute("ninzu", String.valueOf(getNinzu()));
			node.setAttribute("money", String.valueOf(getMoney()));

			return node;
		}

		/**
		 * nameフィールドを設定する。
		 * @param  name
		 */
		public void setName(final String name)
		{
			this.name = name;
		}

		/**
		 * nameフィールドを返す。
		 * @return name を戻す。
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * dateフィールドを設定する。
		 * @param  date
		 */
		public void setDate(final Date date)
		{
			this.date = date;
		}

		/**
		 * dateフィールドを返す。
		 * @return date を戻す。
		 */
		public Date getDate()
		{
			return date;
		}

		/**
		 * dateフィールドを文字列にして返す。
		 * @return date
		 */
		public String getDateString()
		{
			// Uses the same format as the stored date attribute, so the displayed text matches
			// what is in the file.
			return DateFormat.getDateTimeInstance().format(getDate());
		}

		/**
		 * turnフィールドを設定する。
		 * @param  turn
		 */
		public void setTurn(final int turn)
		{
			this.turn = turn;
		}

		/**
		 * turnフィールドを返す。
		 * @return turn を戻す。
		 */
		public int getTurn()
		{
			return turn;
		}

		/**
		 * moneyフィールドを設定する。
		 * @param  money
		 */
		public void setMoney(final int money)
		{
			this.money = money;
		}

		/**
		 * moneyフィールドを返す。
		 * @return money を戻す。
		 */
		public int getMoney()
		{
			return money;
		}

		/**
		 * ninzuフィールドを設定する。
		 * @param  ninzu
		 */
		public void setNinzu(final int ninzu)
		{
			this.ninzu = ninzu;
		}

		/**
		 * ninzuフィールドを返す。
		 * @return ninzu を戻す。
		 */
		public int getNinzu()
		{
			return ninzu;
		}

	}

	/**
	 * 新しいレコード情報を生成する。
	 * @param name
	 * @param ninzu
	 * @param turn
	 * @param money
	 * @return RecordData
	 */
	public RecordData createNewRecordData(final String name, final int ninzu, final int turn, final int money)
	{
		// Stamps the record with the current time. The record is not added to any list or saved
		// here; the caller must do that.
		return new RecordData(name, new Date(), ninzu, turn, money);
	}

	/**
	 * gameNumberフィールドを設定する。
	 * @param  gameNumber
	 */
	public void setGameNumber(final int gameNumber)
	{
		this.gameNumber = gameNumber;
	}

	/**
	 * gameNumberフィールドを返す。
	 * @return gameNumber を戻す。
	 */
	public int getGameNumber()
	{
		return gameNumber;
	}

	/**
	 * finishedGNSetフィールドを返す。
	 * @return finishedGNSet を戻す。
	 */
	public Set getFinishedGNSet()
	{
		return finishedGNSet;
	}

	/**
	 * ゲームNoが有効かどうかを判定する。
	 * @param gn
	 * @return boolean 有効の場合はtrue
	 */
	public boolean isGameNumberEnable(final int gn)
	{
		// A valid number lies in 1..gameNumber and is not in the finished set. For example, with
		// gameNumber 5 and finished {2}, 3 is valid, while 0, 2 and 6 are not.
		if (gn == 0)
			return false;
		// The check uses the manager held by main, not necessarily this instance, so the two must
		// be the same object for the result to reflect this manager's state.
		if (getMain().getRecordManager().getGameNumber() < gn)
			return false;
		if (getMain().getRecordManager().getFinishedGNSet().contains(gn))
			return false;
		return true;
	}

	/**
	 * すべてのレコード情報をクリア。
	 *
	 */
	public void allClear()
	{
		// Map numbers, titles and regions survive; only their grids are replaced with empty ones.
		// Game numbering restarts, so the next nextGameNumber returns 1.
		setGameNumber(0);

		Iterator ite;
		MapData mapData;

		ite = getRecordMap().values().iterator();

		while (ite.hasNext())
		{
			mapData = (MapData)ite.next();

			for (int i = 0; i < mapData.getRecordListData().length; i++)
			{
				for (int j = 0; j < mapData.getRecordListData()[i].length; j++)
				{
					mapData.getRecordListData()[i][j] = new RecordListData(i, j);
				}
			}
		}

		getFinishedGNSet().clear();

		// Writes the cleared state at once, so it persists across restarts.
		saveRecordFile();
	}

}
