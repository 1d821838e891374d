/*
 * Walks a grid row by row, left to right, from a start location to the last cell. The first next
 * returns the start location object itself, and later calls move that same object forward in
 * place.
 */
package telroro.cgf;

import java.util.Iterator;

public class CGFLocationIterator implements Iterator{
    private CGFLocation firstLoc;
    private CGFLocation loc = null;
    private CGFSize size;


    public CGFLocationIterator(CGFSize size, CGFLocation loc){
        this.firstLoc = loc;
        this.size = size;
    }
    public CGFLocationIterator(CGFSize size){
        firstLoc = new CGFLocation(0, 0);
        this.size = size;
    }

    public boolean hasNext(){
		if (loc == null){return true;}
		if (loc.row < this.size.height - 1){return true;}
		if (loc.row == this.size.height-1 && loc.col < this.size.width -1){return true;}
		return false;
	}
	public Object next(){
		if (loc == null){
			loc = firstLoc;
			return loc;
		}
		loc.col++;
		// Wrapping past the last column moves to the next row; past the last row, null is
		// returned.
		if (loc.col >= this.size.width){
			loc.col -= this.size.width;
			loc.row++;
		}
		if (loc.row >= this.size.height){return null;}
		return loc;
	}
	public void remove(){

	}

}
