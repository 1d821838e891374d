/*
 * Contract for one queued turn action: its cost, owning player and manager. canExecute is the
 * check done before commit applies the effect, and rollback is its reverse. createNode and
 * readFromNode turn the command into XML and back.
 */
package telroro.trj.cmd;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.trj.TRJCommandManager;
import telroro.trj.TRJMain;

public interface TRJCommand {
	public TRJMain getMain();
	public TRJCommandManager getManager();
	
	public String getCommandName();

	public int getCost();
	
	public void commit();
	public void rollback();

	public boolean canExecute();

	public void readFromNode(TRJCommandManager manager, Node node);
	public Node createNode(Document doc);

	public String getPlayerNo();
}
