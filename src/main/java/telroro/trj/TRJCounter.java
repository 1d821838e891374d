/*
 * Common contract for game counters: a number, a type, a display string, and an ordering.
 */
package telroro.trj;

public interface TRJCounter extends Comparable {
	public String getNo();
	
	public String getType();
	
	public String toTextString();
}
