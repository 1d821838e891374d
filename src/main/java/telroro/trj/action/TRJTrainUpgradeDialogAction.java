/*
 * Runs the train upgrade dialog for the current turn player. It fills four slots with the player's
 * current train and candidate upgrades, shows each slot's speed, capacity and cost, and highlights
 * the selected slot. On close it turns a selection other than slot 1 into an upgrade command. Both
 * setup and the select handler call update, which rebuilds trainMap from the command manager and
 * then refreshes dialog parts keyed "trainupgrade.train<n>.*". closeDialog reads trainMap and
 * selectNo, so update must have run first.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJTrain;
import telroro.trj.cmd.TRJTrainUpgradeCommand;
import telroro.trj.layer.TRJPlayerInfoLayer;

public class TRJTrainUpgradeDialogAction extends CGFDialogAction {

    public static final String DIALOG_NAME = "trainupgrade";
    public static final Color SELECTED_COLOR = CGFUtil.stringToColor("255-127-127-191"); 
    public static final Color NORMAL_COLOR = CGFUtil.stringToColor("127-127-127-191");

    /**
     * Clicking the close part goes through closeDialog, which records any chosen upgrade before
     * closing; right click and move do nothing.
     */
    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "trainupgrade.close";
        public CloseHandler() {
        }

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            closeDialog();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }

    }

    /**
     * The handler name for no 3 is "trainupgrade.train3.label", the same key setTrainInfo uses for
     * slot 3's label part, so a click on that label selects slot 3.
     */
    public class TrainSelectHandler implements CGFUIHandler {
        public static final String HANDLER_NAME_PREX = "trainupgrade.train";
        private int no;

        public TrainSelectHandler(int no) {
            super();
            setNo(no);
        }

        public String getName() {
            return HANDLER_NAME_PREX + String.valueOf(getNo()) + ".label";
        }

        public int getNo() {
            return no;
        }

        public void setNo(int no) {
            this.no = no;
        }

        public void onClick() {
            // Setting the selection before update matters: setTrainInfo compares each slot with
            // getSelectNo to pick its background color, and the repaint afterwards makes the new
            // colors visible.
            setSelectNo(getNo());
            update();
            getDialogMode().repaintDialog();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }

    }

    /**
     * Keys are slot numbers as strings "1" to "4" and values are TRJTrain; a missing key means
     * that slot is shown disabled.
     */
    private Map trainMap = new HashMap();
    /**
     * Slot 1 is the current train, so closing with 1 selected issues no command.
     */
    private int selectNo = 1;

    public TRJTrainUpgradeDialogAction(TRJMain main) {
        super();
        setMain(main);
    }

    public void commit() {
    }

    /**
     * Registers one close handler plus select handlers for exactly slots 1 to 4, matching the
     * fixed range in setTrainInfoAll.
     */
    public Map createHandlerMap() {

        Map map = new HashMap();

        CGFUIHandler handler = new CloseHandler();
        map.put(handler.getName(), handler);

        handler = new TrainSelectHandler(1);
        map.put(handler.getName(), handler);

        handler = new TrainSelectHandler(2);
        map.put(handler.getName(), handler);

        handler = new TrainSelectHandler(3);
        map.put(handler.getName(), handler);

        handler = new TrainSelectHandler(4);
        map.put(handler.getName(), handler);

        return map;

    }

    public String getDialogName() {
        return DIALOG_NAME;
    }

    public void setup() {
        // The selection returns to the current train each time setup runs.
        setSelectNo(1);
        update();
    }

    public void update() {
        createTrainMap();
        setTrainInfoAll();
    }

    // Slot 1 is the current train; 2 = more capacity, 3 = more speed, 4 = both.
    private void createTrainMap() {
        // Clearing first stops an upgrade offered earlier from lingering in a slot once it is no
        // longer offered.
        getTrainMap().clear();
        TRJTrain train = getTrain();
        getTrainMap().put("1", train);

        Map upgradeMap = getCommandManager().getTrainUpgradeCommandMap(getPlayer().getNo());
        Iterator ite = upgradeMap.values().iterator();
        while (ite.hasNext()) {
            TRJTrainUpgradeCommand command = (TRJTrainUpgradeCommand) ite.next();
            // The command's getToTType value is used as an index into the game's train list.
            TRJTrain upTrain = (TRJTrain) ((TRJMain) getMain()).getGameData().getTrainList().get(
                command.getToTType());
            // Example: current speed 3, capacity 2 and candidate speed 3, capacity 4 give upSpeed
            // 0 and upCapa 2, so slot 2. A candidate that loses on either stat, or gains nothing,
            // fills no slot; two candidates in one category leave the later one iterated.
            int upSpeed = upTrain.getSpeed() - train.getSpeed();
            int upCapa = upTrain.getCapacity() - train.getCapacity();

            if (upCapa > 0 && upSpeed == 0) {
                getTrainMap().put("2", upTrain);
            } else if (upCapa == 0 && upSpeed > 0) {
                getTrainMap().put("3", upTrain);
            } else if (upCapa > 0 && upSpeed > 0) {
                getTrainMap().put("4", upTrain);
            }
        }
    }

    private void setTrainInfoAll() {
        int i = 1;
        // Slots with no train are only disabled; their label text keeps whatever it last held.
        for (i = 1; i <= 4; i++) {
            TRJTrain train = (TRJTrain) getTrainMap().get(String.valueOf(i));
            if (train == null) {
                setTrainInfoEnable(i, false);
            } else {
                setTrainInfoEnable(i, true);
                setTrainInfo(train, i);
            }
        }
    }

    private TRJCommandManager getCommandManager() {
        return ((TRJMain) getMain()).getGameData().getCommandManager();
    }

    private void setTrainInfo(TRJTrain train, int no) {

        // Built the same way as TrainSelectHandler names, so the label part here is the one that
        // handler listens on.
        String trainKey = "trainupgrade.train" + String.valueOf(no);

        CGFUIImage parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".trainspeed");
        parts.setLabel(String.valueOf(train.getSpeed()));

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".label");
        String label = parts.getLabel();
        // The cost runs from the player's current train type to this slot's type, so slot 1 gets a
        // command from a type to itself.
        TRJTrainUpgradeCommand cmd = getCommandManager().createTrainUpgradeCommand(getPlayer().getNo(),
            getPlayer().getTrainType(), train.getType());
        // Replace the cost number in the label with the actual upgrade cost
        label = label.replaceAll("\u8cbb\u7528[0-9]+", "\u8cbb\u7528" + cmd.getCost());
        // The label is edited in place: only the fixed prefix plus its digits is rewritten, so
        // repeated updates keep the rest of the text, and a label without that pattern stays
        // unchanged.
        parts.setLabel(label);

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".traincapasity");
        parts.setLabel(String.valueOf(train.getCapacity()));
        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".label");
        if (no == getSelectNo()) {
            parts.setBgColor(SELECTED_COLOR);
        } else {
            parts.setBgColor(NORMAL_COLOR);
        }

    }

    private void setTrainInfoEnable(int no, boolean enable) {

        String trainKey = "trainupgrade.train" + String.valueOf(no);

        CGFUIImage parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".label");
        parts.setEnable(enable);

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".speedlabel");
        parts.setEnable(enable);

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".capasitylabel");
        parts.setEnable(enable);

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".trainspeed");
        parts.setEnable(enable);

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".trainhyphen");
        parts.setEnable(enable);

        parts = (CGFUIImage) getDialog().getPartsMap().get(
            trainKey + ".traincapasity");
        parts.setEnable(enable);

    }

    private TRJTrain getTrain() {
        TRJPlayer player = getPlayer();
        return player.getTrain();
    }

    private TRJPlayer getPlayer() {
        return (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
    }

    public int getSelectNo() {
        return selectNo;
    }

    public void setSelectNo(int No) {
        selectNo = No;
    }

    public Map getTrainMap() {
        return trainMap;
    }

    /**
     * Adds one command from the slot 1 type to the selected slot's type, switches the player's
     * train type and refreshes the player info layer, then closes the dialog whatever was
     * selected.
     */
    public synchronized void closeDialog() {
        if (getSelectNo() != 1) {
            TRJTrain currentTrain = (TRJTrain) getTrainMap().get("1");
            TRJTrain nextTrain = (TRJTrain) getTrainMap().get(String.valueOf(getSelectNo()));
            TRJTrainUpgradeCommand cmd = getCommandManager().createTrainUpgradeCommand(getPlayer().getNo(),
                currentTrain.getType(), nextTrain.getType());
            getCommandManager().getCommandList().add(cmd);
            getPlayer().setTrainType(nextTrain.getType());
            // The player's cost is overwritten with the command manager's getTotalCost value
            // rather than increased by this command's cost.
            getPlayer().setCost(getCommandManager().getTotalCost());

            TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData().getLayer(
                "PlayerInfoLayer");

            // The list drawBoard returns is passed to repaintRectangleList so the changed player
            // info is redrawn.
            List updateList = playerLayer.drawBoard();
            getMain().getGameData().repaintRectangleList(updateList);
        }
        getMain().getGameData().closeDialog();
    }
}
