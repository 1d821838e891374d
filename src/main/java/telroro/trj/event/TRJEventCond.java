/*
 * Condition entry that an event fills in from an XML DOM node.
 */
package telroro.trj.event;

import org.w3c.dom.Node;

public interface TRJEventCond
{
    public void readNode(Node node);
}
