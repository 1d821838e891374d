package telroro.trj;

import org.w3c.dom.Node;

import telroro.cgf.CGFCellSide;
import telroro.cgf.CGFLocation;

/**
 * TRJ セルサイド
 *
 */
public class TRJCellSide extends CGFCellSide{

    /**
     * コンストラクタ
     * @param main
     * @param direction
     * @param loc
     * @param terrain
     */
    public TRJCellSide(TRJMain main, String direction, CGFLocation loc, TRJBorderTerrain terrain) {
        // Typed parameter: cell sides only take border terrain.
        super(main, direction, loc, terrain);
    }

    /**
     * コンストラクタ
     * @param main
     * @param node
     */
    public TRJCellSide(TRJMain main, Node node) {
        super(main, node);
    }
}
