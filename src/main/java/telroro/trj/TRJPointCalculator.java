/*
 * Declares a calculator that totals rail cost constants for a route and holds limits for a move:
 * the previous maximum action points, how far the limit may be exceeded, other-rail use level, and
 * capacity and speed bonuses.
 */
package telroro.trj;

import java.util.List;
import java.util.Map;

import telroro.cgf.CGFLocation;

public interface TRJPointCalculator {

    /** 自分のみ建設計算か */
    public boolean isBuildOnly();
    
    /** 線路の総重さ定数を計算する。 */
    public int totalConstPoint(String abilityName, List railList, CGFLocation loc, Map bizMap, List loadBizList);
    
    /** 最大行動力を設定する */
    public void setLastMaxPoint(int maxPoint);
    
    /** 前回までの最大行動力を渡す */
    public int getLastMaxPoint();

    /** 
     * 行動力限度超過最大値を取得する
     */
    public int getOverMoveLimit();
    
    /** 他社線路への乗り入れレベル */
    public int getOtherRailUseLevel();
    
    /** 荷台増設設定によるキャパシティアップ */
    public int getUpgradeCapacity();
    
    /** 荷台増設設定による移動力アップ */
    public double getUpgradeSpeed();

    /**
     * 計算結果をクリアする。
     */
    public abstract void clear();
    
}
