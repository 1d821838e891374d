/*
 * A cell position by row and column, used as a map key and as a sort key. Its text form,
 * r<row>c<col>, is produced by toString and parsed by the string constructor, and hashCode uses it
 * so that equal locations hash alike. Distance counts a straight step as 2 and a diagonal step as
 * 3, and that weighting decides adjacency.
 */
package telroro.cgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行・列によるデータの位置を表現するクラス
 */

public class CGFLocation  implements Cloneable, Comparable, Serializable{

	private static final long serialVersionUID = 2499885542705557118L;

    public int row;  //行
    public int col;	//列


	public CGFLocation(){

	}
	public CGFLocation(int p_row, int p_col){
		row = p_row;
		col = p_col;
	}
	public CGFLocation(String  locString){
		// "r3c5" splits on c into "r3" and "5", giving row 3 and col 5; with no c, both fields
		// stay 0.
		String[] rowCols = locString.substring(0).split("c");
		if (rowCols.length >= 2){
			row = Integer.parseInt(rowCols[0].substring(1));
			col = Integer.parseInt(rowCols[1]);
		}
	}

	public CGFLocation(CGFLocation loc){
		row = loc.row;
		col = loc.col;
	}

	public String toString(){
	    return "r"+row+"c"+col;
	}

    public boolean isEnable(CGFSize size){
        // Bounds are half-open: row must be below size.height and col below size.width.
        if (row < 0){return false;}
        if (col < 0){return false;}
        if (row >= size.height){return false;}
        if (col >= size.width){return false;}
        return true;
    }

	public Object clone(){
		return new CGFLocation(row, col);
	}


	public boolean equals(Object obj){
		if (obj == null){return false;}
		if (!(obj instanceof CGFLocation)){return false;}
		CGFLocation another = (CGFLocation)obj;
		if (another.row != row){return false;}
		if (another.col != col){return false;}

		return true;
	}

	public int compareTo(Object obj){
		int result = 0;
		CGFLocation another = (CGFLocation)obj;
		// Row-major order: rows are compared first, then columns.
		result = row - another.row;
	    if (result == 0){
	        result = col - another.col;
	    }
	    return result;
	}

	public int hashCode(){
	    return toString().hashCode();
	}


	/**
	 * 指定された場所と隣り合っている(斜めを含む)、または同じ場所ならtrue
	 * それ以上離れているならfalse
	 */

	public boolean isAjust(CGFLocation another){
		// A limit of 3 admits the same cell (0), a straight neighbor (2) and a diagonal one (3),
		// but not two straight steps (4).
		if (distance(another) <= 3){return true;}
		return false;
	}

	/**
	 * 指定された場所との距離を返す。
	 * 縦横の1セルを2、斜めの1セルを3として数える
	 */

	public int distance(CGFLocation another){
	    int dr = Math.abs(row - another.row);
	    int dc = Math.abs(col - another.col);
	    int max = Math.max(dr, dc);
	    int min = Math.min(dr, dc);
	    // From r0c0 to r2c1: max 2, min 1, so 2*2+1 = 5.
	    return max*2 + min;
	}

	/**
	 * 隣り合うセルのList。行または列が負になるセルは含まない
	 */
	public List getAjustList(){
	    List result = new ArrayList();
	    for (int r = row -1; r <= row +1; r++){
			// Only the lower edges are trimmed: r0c0 yields 3 cells, and cells past the map's far
			// edge are kept.
			if (r < 0 ){continue;}
			for (int c = col -1; c <= col +1; c++){
				if (c < 0){continue;}
				if (r == row && c == col){continue;}
				CGFLocation loc = new CGFLocation(r, c);
				result.add(loc);
			}
		}

		return result;
	}
}
