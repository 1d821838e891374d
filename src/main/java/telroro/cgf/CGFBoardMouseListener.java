/*
 * Turns AWT mouse events on the board into game actions. Each event's pixel position is divided by
 * the game data's scale to get board coordinates, which go to the current mode's click,
 * rightClick, releaseMouse, draggMouse or moveMouse. Dragging with button 1 is passed to the mode;
 * dragging with any other button scrolls the main frame instead. Press records the button and
 * start point, each scroll step moves that point, and a button-1 release clears it, so these calls
 * share draggPoint, draggButton, lastDX, lastDY and lastDraggTime.
 */
package telroro.cgf;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * マウス用のリスナ
 *
 */
public class CGFBoardMouseListener implements MouseListener, MouseMotionListener {

    private CGFMain main;

    // ドラッグ中のポインタ
    private Point draggPoint = null;

    // ドラッグボタン(デフォルトは1)
    private int draggButton = MouseEvent.BUTTON1;

    /**
     * When true, the scroll factor becomes -2 instead of 2, so the board scrolls opposite to the
     * pointer.
     */
    private boolean isReverse = false;

    // スクロールの速度
    private double scrollRate = 0.5;

    // ドラッグの最後の時間
    private long lastDraggTime = 0;

    // 最後のドラッグでのXの移動幅
    private int lastDX = 0;

    // 最後のドラッグでのYの移動幅
    private int lastDY = 0;

    public CGFBoardMouseListener(CGFMain main) {
        this.setMain(main);
    }

    public CGFMain getMain() {
        return main;
    }

    public void setMain(CGFMain main) {
        this.main = main;
    }

    /**
     * 倍率を取得する
     * 
     * @return
     */
    public float getScale() {
        // With no game data loaded, a scale of 1 makes calPoint return the raw pixel position.
        if (this.getMain().getGameData() == null) {
            return 1;
        }
        return this.getMain().getGameData().getScale();
    }

    /**
     * マウスポインタから座標を計算する
     * 
     * @param e
     * @return
     */
    public Point calPoint(MouseEvent e) {
        // Divides by the scale and truncates toward zero, e.g. pixel (101, 50) at scale 2 gives
        // board point (50, 25).
        Point p = new Point((int) (e.getPoint().x / this.getScale()), (int) (e.getPoint().y / this.getScale()));
        return p;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        // Every button other than button 1, including the middle button, is treated as a right
        // click.
        if (e.getButton() == MouseEvent.BUTTON1) {
            this.getMain().getGameData().getCurrentMode().click(this.calPoint(e));
        } else {
            this.getMain().getGameData().getCurrentMode().rightClick(this.calPoint(e));
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // mouseDragged branches on this stored button rather than on the drag event, so the press
        // decides between mode dragging and scrolling.
        this.setDraggButton(e.getButton());
        this.setDraggPoint(this.calPoint(e));
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        if (e == null)
            return;
        // Only a button-1 release reaches the mode and clears the drag point.
        if (e.getButton() != MouseEvent.BUTTON1)
            return;
        this.getMain().getGameData().getCurrentMode().releaseMouse(this.calPoint(e));
        this.setDraggPoint(null);
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.
     * MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        // Button 1 hands the drag to the mode; other buttons scroll, but only once a press has set
        // a drag point.
        if (this.getDraggButton() == MouseEvent.BUTTON1) {
            this.getMain().getGameData().getCurrentMode().draggMouse(this.calPoint(e));
        } else if (this.getDraggPoint() != null) {
            // Offset in board coordinates from the last recorded drag point, not from the original
            // press.
            int dx = this.calPoint(e).x - this.getDraggPoint().x;
            int dy = this.calPoint(e).y - this.getDraggPoint().y;

            // E.g. dx 10 with scrollRate 0.5 gives 10 * 0.5 * 2 = 10, or -10 when reversed; the
            // int cast truncates fractions.
            dx = (int) (dx * this.getScrollRate() * (this.isReverse() ? -2 : 2));
            dy = (int) (dy * this.getScrollRate() * (this.isReverse() ? -2 : 2));
            // Within 100 ms of the last scroll, a component whose sign is opposite to the previous
            // one is zeroed, e.g. lastDX 8 and new dx -3 gives dx 0, so small reverse jitters are
            // ignored.
            if (System.currentTimeMillis() - this.getLastDraggTime() < 100) {
                // 100ms以内であれば、反対への移動をカウントしない
                if (dx < 0 && this.getLastDX() > 0) {
                    dx = 0;
                } else if (dx > 0 && this.getLastDX() < 0) {
                    dx = 0;
                }
                if (dy < 0 && this.getLastDY() > 0) {
                    dy = 0;
                } else if (dy > 0 && this.getLastDY() < 0) {
                    dy = 0;
                }
            }

            // When both offsets are zero, nothing is updated and the drag point stays, so small
            // moves add up until they produce a scroll.
            if (dx != 0 || dy != 0) {

                this.getMain().getMainFrame().scrollXY(dx, dy);

                this.setLastDX(dx);
                this.setLastDY(dy);

                // 次の比較のためにドラッグ座標変更
                this.setDraggPoint(new Point(this.calPoint(e).x + dx, this.calPoint(e).y + dy));
                // The time is set only when a scroll actually happened, so the 100 ms window
                // counts from the last real scroll.
                this.setLastDraggTime(System.currentTimeMillis());
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        // This is the only handler that checks for a missing current mode before calling it.
        if (this.getMain().getGameData().getCurrentMode() == null) {
            return;
        }
        this.getMain().getGameData().getCurrentMode().moveMouse(this.calPoint(e));
    }

    /**
     * ドラッグポイント(ドラッグスクロール用)を設定する
     * 
     * @param draggPoint
     *            ドラッグポイント(ドラッグスクロール用)
     */
    public void setDraggPoint(Point draggPoint) {
        this.draggPoint = draggPoint;
    }

    /**
     * ドラッグポイント(ドラッグスクロール用)を取得する
     * 
     * @return ドラッグポイント(ドラッグスクロール用)を戻す
     */
    public Point getDraggPoint() {
        return draggPoint;
    }

    /**
     * ドラッグボタンを設定する
     * 
     * @param draggButton
     *            ドラッグボタン
     */
    public void setDraggButton(int draggButton) {
        this.draggButton = draggButton;
    }

    /**
     * ドラッグボタンを取得する
     * 
     * @return ドラッグボタンを戻す
     */
    public int getDraggButton() {
        return draggButton;
    }

    /**
     * ドラッグ移動を反対方向とするか
     * 
     * @param isReverse
     *            ドラッグ移動を反対方向とするか
     */
    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    /**
     * ドラッグ移動を反対方向とするかを取得する
     * 
     * @return ドラッグ移動を反対方向とするかを戻す
     */
    public boolean isReverse() {
        return isReverse;
    }

    /**
     * スクロールの速度をセットする
     * 
     * @param scrollRate
     *            スクロールの速度
     */
    public void setScrollRate(double scrollRate) {
        // The rate is multiplied by 2 in mouseDragged, so the default 0.5 scrolls one unit per
        // unit of pointer movement.
        this.scrollRate = scrollRate;
    }

    /**
     * スクロールの速度を取得する
     * 
     * @return スクロールの速度を戻す
     */
    public double getScrollRate() {
        return scrollRate;
    }

    /**
     * ドラッグの最後の時間を設定する
     * 
     * @param lastDraggTime
     *            ドラッグの最後の時間
     */
    public void setLastDraggTime(long lastDraggTime) {
        this.lastDraggTime = lastDraggTime;
    }

    /**
     * ドラッグの最後の時間を取得する
     * 
     * @return ドラッグの最後の時間を戻す
     */
    public long getLastDraggTime() {
        return lastDraggTime;
    }

    /**
     * 最後のドラッグでのXの移動幅を設定する
     * 
     * @param lastDX
     *            最後のドラッグでのXの移動幅
     */
    public void setLastDX(int lastDX) {
        this.lastDX = lastDX;
    }

    /**
     * 最後のドラッグでのXの移動幅を取得する
     * 
     * @return 最後のドラッグでのXの移動幅を戻す
     */
    public int getLastDX() {
        return lastDX;
    }

    /**
     * 最後のドラッグでのYの移動幅を設定する
     * 
     * @param lastDY
     *            最後のドラッグでのYの移動幅
     */
    public void setLastDY(int lastDY) {
        this.lastDY = lastDY;
    }

    /**
     * 最後のドラッグでのYの移動幅を取得する
     * 
     * @return 最後のドラッグでのYの移動幅を戻す
     */
    public int getLastDY() {
        return lastDY;
    }

}
