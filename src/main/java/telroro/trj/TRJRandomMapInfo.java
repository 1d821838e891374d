/*
 * Map entry for a randomly selected map, with no file path and placeholder display fields.
 */
package telroro.trj;

public class TRJRandomMapInfo extends TRJMapInfo {

	public TRJRandomMapInfo(TRJMain main) throws Exception {
		super(main);
		setPath( null);
		setNo( "random");
		setTitle( "Random Select");
		setRegion( "????");
		setPlayers( "2～?");
		setVersion( "?");
		setMaxPlayer( "?");
	}

}
