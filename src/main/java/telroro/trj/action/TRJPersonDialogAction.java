/*
 * Shows one person at a time from the game data's person list in a dialog, with a name label,
 * eleven text lines and previous/next buttons. setup resets the index to the first person and
 * calls putPerson. putPerson re-reads the list, sets which buttons are enabled, then fills the
 * labels. The previous and next handlers are inner classes that move the shared personIx by one,
 * call putPerson and repaint the dialog. The close handler closes the dialog through the game
 * data.
 */
package telroro.trj.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPerson;

/**
 * TRJPersonDialogAction.java
 * TRJPersonDialog
 * 
 * コントロールクラス
 * 
 */
public class TRJPersonDialogAction extends CGFDialogAction {
    public static final String DIALOG_NAME = "person";

    /**
     * Zero-based position in personList of the person on screen; setup sets it to 0 and the
     * prev/next handlers change it by exactly one per click.
     */
    private int personIx;

    /** 人々リスト */
    private List personList;

    /**
     * コンストラクタ
     * 
     * @param main
     */
    public TRJPersonDialogAction(TRJMain main) {
        this.setMain(main);
        this.setCloseEnable(true);
    }

    /**
     * 人々一覧を設定する
     * 
     * @param eventList
     *            人々一覧
     */
    private void setPersonList(List eventList) {
        this.personList = eventList;
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#commit()
     */
    public void commit() {
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#createHandlerMap()
     */
    public Map createHandlerMap() {
        Map handler = new HashMap();
        CGFUIHandler event = null;

        // 閉じるボタン
        event = new CloseHandler();
        // The close handler registers under its fixed name "person.close", so one close part is
        // wired up.
        handler.put(event.getName(), event);

        // 前へボタン
        PrevHandler prevEvent = new PrevHandler();
        // Two previous and two next handlers are registered, named with suffixes 1 and 2; these
        // names match the parts that updatePrevNext enables, so both copies of each button behave
        // the same.
        prevEvent.setName("person.prev" + "1");
        handler.put(prevEvent.getName(), prevEvent);
        prevEvent = new PrevHandler();
        prevEvent.setName("person.prev" + "2");
        handler.put(prevEvent.getName(), prevEvent);

        // 次へボタン
        NextHandler nextEvent = new NextHandler();
        nextEvent.setName("person.next" + "1");
        handler.put(nextEvent.getName(), nextEvent);
        nextEvent = new NextHandler();
        nextEvent.setName("person.next" + "2");
        handler.put(nextEvent.getName(), nextEvent);

        return handler;
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#getDialogName()
     */
    public String getDialogName() {
        return DIALOG_NAME;
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#setup()
     */
    public void setup() {
        // Every opening of the dialog starts again at the first person, whatever index was left
        // from before.
        this.setPersonIx(0);
        putPerson();
    }

    /**
     * 人々の情報を表示する。
     */
    public void putPerson() {
        // The list is fetched from the game data on every call, so each prev/next refresh shows
        // the current contents rather than a list held since setup.
        this.setPersonList(((TRJMain) this.getMain()).getGameData()
                .getPersonList());

        // Buttons are updated before the null check below, so they are correct even when no person
        // exists at the index; for an empty list all four end up disabled.
        this.updatePrevNext();

        CGFUIImage part = (CGFUIImage) this.getDialog().getPartsMap().get(
                "person.name");
        TRJPerson event = this.getPerson();
        // When the index is past the end of the list, the method stops here and the name and line
        // labels keep whatever they showed last.
        if (event == null) {
            return;
        }
        part.setLabel(event.toString());

        // Eleven rows map to parts person.line0 to person.line10; a person with 4 lines fills rows
        // 0–3 and blanks rows 4–10, so the previous person's text does not stay on screen.
        for (int line = 0; line < 11; line++) {
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "person.line" + String.valueOf(line));
            if (line >= event.getLineList().size()) {
                // 範囲を超えたら、ラベルを空にする。
                part.setLabel("");
            } else {
                part.setLabel((String) event.getLineList().get(line));
            }
        }
    }

    /**
     * 表示中の人物
     * 
     * @return 表示中の人物（範囲外ならnull）
     */
    private TRJPerson getPerson() {
        // An index equal to or above the size counts as out of range; with an empty list and index
        // 0 this returns null. Negative indexes are not checked here.
        if (this.getPersonList().size() <= this.getPersonIx()) {
            return null;
        }
        return (TRJPerson) this.getPersonList().get(this.getPersonIx());
    }

    /**
     * 人々一覧
     * 
     * @return 人々一覧
     */
    private List getPersonList() {
        return personList;
    }

    /**
     * 前へ／次へボタンの表示をコントロールする。
     */
    private void updatePrevNext() {
        // With pageCnt 3: index 0 enables only next, index 1 enables both, and index 2 enables
        // only previous. With 1 or 0 entries, both previous and next are disabled.
        int pageCnt = this.getPersonList().size();

        CGFUIImage part = (CGFUIImage) this.getDialog().getPartsMap().get(
                "person.prev1");
        part.setEnable(this.getPersonIx() > 0);
        part = (CGFUIImage) this.getDialog().getPartsMap().get("person.prev2");
        part.setEnable(this.getPersonIx() > 0);

        part = (CGFUIImage) this.getDialog().getPartsMap().get("person.next1");
        part.setEnable(this.getPersonIx() < pageCnt - 1);
        part = (CGFUIImage) this.getDialog().getPartsMap().get("person.next2");
        part.setEnable(this.getPersonIx() < pageCnt - 1);
    }

    /**
     * 前へボタン
     */
    public class PrevHandler implements CGFUIHandler {
        /**
         * getName does not use this constant; the name comes from setName in createHandlerMap.
         */
        public static final String HANDLER_NAME = "person.prev";

        private String name;

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return name;
        }

        /**
         * 名称
         * 
         * @param name
         *            名称
         */
        public void setName(String name) {
            this.name = name;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // The index is decremented without a bounds check, so this relies on updatePrevNext
            // having disabled the button at index 0. putPerson runs before repaintDialog so that
            // the repaint shows the new labels.
            TRJPersonDialogAction.this.setPersonIx(TRJPersonDialogAction.this
                    .getPersonIx() - 1);
            TRJPersonDialogAction.this.putPerson();
            TRJPersonDialogAction.this.getDialogMode().repaintDialog();
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }
    }

    /**
     * 次へボタン
     */
    public class NextHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "person.next";

        private String name;

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return name;
        }

        /**
         * 名称
         * 
         * @param name
         *            名称
         */
        public void setName(String name) {
            this.name = name;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // The index is incremented without a bounds check, so this relies on updatePrevNext
            // having disabled the button on the last entry; the labels are refreshed before the
            // repaint.
            TRJPersonDialogAction.this.setPersonIx(TRJPersonDialogAction.this
                    .getPersonIx() + 1);
            TRJPersonDialogAction.this.putPerson();
            TRJPersonDialogAction.this.getDialogMode().repaintDialog();
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
    }

    /**
     * 閉じるボタン
     */
    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "person.close";

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            // The fixed name must match the close part's name in the dialog for clicks to reach
            // this handler.
            return HANDLER_NAME;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            ((TRJGameData) getMain().getGameData()).closeDialog();
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
    }

    /**
     * personIxを設定する。
     * 
     * @param personIx
     *            personIx
     */
    public void setPersonIx(int personIx) {
        this.personIx = personIx;
    }

    /**
     * personIxを取得する。
     * 
     * @return personIx
     */
    public int getPersonIx() {
        return personIx;
    }
}
