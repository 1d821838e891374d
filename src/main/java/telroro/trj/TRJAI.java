/*
 * Actions a computer player performs, each for the character identified by the given number
 * string.
 */
package telroro.trj;

public interface TRJAI {

  public void placeTrain(String charaNo);

  public void moveTrain(String charaNo);

  public void constructRail(String charaNo);

  public void updateTrain(String charaNo);

  public TRJBusiness choiceLossLoad(String charaNo);

  public String getCharaName(String charaNo);
}
