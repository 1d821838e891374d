/*
 * Defines an AI character that scores with the standard TRJAIPointCalculator, kept in its own
 * field that the overridden getter and setter read and write.
 */
package telroro.trj;

public class TRJAIUpdate extends TRJAICharacter{

    
    private TRJAIPointCalculator pointCalculator;
    
    public TRJAIUpdate(TRJMain main, String charaNo){
        super(main, charaNo);
        // The new calculator's constructor runs init straight away, so this character's weights
        // are loaded before construction ends.
        setPointCalculator(createPointCalculator());
    }

    /* (非 Javadoc)
     * @see telroro.trj.TRJAICharacter#setPointCalculator(telroro.trj.TRJAIPointCalculator)
     */
    @Override
    public void setPointCalculator(TRJAIPointCalculator pointCalculator) {
        this.pointCalculator = pointCalculator;
    }

    /* (非 Javadoc)
     * @see telroro.trj.TRJAICharacter#getPointCalculator()
     */
    @Override
    public TRJAIPointCalculator getPointCalculator() {
        return pointCalculator;
    }

    /* (非 Javadoc)
     * @see telroro.trj.TRJAICharacter#createPointCalculator()
     */
    @Override
    public TRJAIPointCalculator createPointCalculator() {
        return new TRJAIPointCalculator(getMain(), getCharaNo());
    }
}
