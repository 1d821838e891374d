/*
 * Phase manager for game setup, holding one start phase that does no work and whose default mode
 * is the game's DefaultMode.
 */
package telroro.cgf;

import java.util.ArrayList;
import java.util.List;

public class CGFGameSetup extends CGFPhaseManager {
	private CGFMain main;
	private List setupPhaseList = new ArrayList(); //局面の実体

	public CGFGameSetup(CGFMain main){
		setMain(main);
	}
	public CGFMain getMain() {
		return main;
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public List getSetupPhaseList() {
		return setupPhaseList;
	}

	public void setSetupPhaseList(List setupPhaseList) {
		this.setupPhaseList = setupPhaseList;
	}

	public void buildPhaseList(){
		List list = getSetupPhaseList();
		// Clears and refills the same list, so repeated builds never add a second start phase.
		list.clear();
		list.add(new GameStartPhase(this));
		setPhaseList(list);

	}

	private class GameStartPhase extends CGFGamePhase{

        public GameStartPhase(CGFPhaseManager gameManager){
        	setPhaseManager(gameManager);
        }

        public String getPhaseName(){return "Game Start Phase";}

        public void doRun(){

		}
        public CGFMode getDefaultMode(){
        	return (CGFMode)getMain().getGameData().getModeList().get("DefaultMode");
		}
	}


}
