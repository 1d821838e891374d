/*
 * Creates the objects a CGFRowColsTable stores, either per location when the table is filled or
 * from an XML node.
 */
package telroro.cgf;

import org.w3c.dom.Node;

/*******************************************************************************
 * RowColsTableの中に入るデータを作成するインターフェース
 */
public interface CGFRowColsTableDataBuilder {
	public Object createData(CGFLocation loc);
	public Object createFromNode(Node elm);
}
