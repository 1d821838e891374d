/*
 * Stores one object per cell of a grid with size.height rows and size.width columns; a builder
 * fills the grid and callers read cells by location.
 */
package telroro.cgf;

/*******************************************************************************
 * 行列指定するテーブル
 */
public class CGFRowColsTable {
	private Object[][] dataTable;
	private CGFSize size;

	public CGFRowColsTable(CGFSize size, CGFRowColsTableDataBuilder builder) {
		super();
		this.size = size;
		this.dataTable = new Object[size.height][size.width];
		clear(builder);
	}

	// データテーブルをクリア
	public void clear(CGFRowColsTableDataBuilder builder) {
		CGFLocation loc = new CGFLocation(0, 0);
		// One CGFLocation object is reused for every cell, so createData must copy any values it
		// needs rather than keep the object.
		for (loc.row = 0; loc.row < size.height; loc.row++) {
			for (loc.col = 0; loc.col < size.width; loc.col++) {
				dataTable[loc.row][loc.col] = builder.createData(loc);
			}
		}
	}

	public Object getData(CGFLocation loc) {
		// Any location outside the grid returns null instead of throwing.
		if (loc.row < 0)
			return null;
		if (loc.col < 0)
			return null;
		if (loc.row >= dataTable.length)
			return null;
		if (loc.col >= dataTable[0].length)
			return null;

		return dataTable[loc.row][loc.col];
	}

	void setData(CGFLocation loc, Object data) {
		// An out-of-range location throws ArrayIndexOutOfBoundsException here.
		dataTable[loc.row][loc.col] = data;
	}

}
