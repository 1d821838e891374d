/*
 * Holds a dice expression as two integers, kaisu and mensu, parsed from text such as 5D10. It
 * rolls by summing kaisu calls to CGFUtil.rollDice with mensu.
 */
package telroro.cgf;

/**
 * ダイスロールテキストを格納して、ダイスロールを実行します。
 */
public class CGFDiceRoller {

	private int mensu;
	private int kaisu;

	public CGFDiceRoller(String text){
		setText(text);
	}
	/**
	 * text を解析して、ダイス数とダイス面数を取得します。
	 * @param text ダイスロールテキスト。5D10 のような形式。
	 */
	public void setText(String text){
		// 5D10 sets kaisu to 5 and mensu to 10. Text without D, or text such as 5D, leaves both
		// values unchanged, and a non-numeric part throws from parseInt.
		String[] ary = text.split("D");
		if(ary == null) return;
		if(ary.length < 2) return;
		setKaisu(Integer.parseInt(ary[0]));
		setMensu(Integer.parseInt(ary[1]));
	}
	
	public String toString(){
		return String.valueOf(getKaisu()) + "D" + String.valueOf(getMensu());
	}
	/**
	 * ダイスをロールします。
	 * @return ダイスの合計値
	 */
	public int rollDice(){
		int result = 0;
		for(int i=0; i< getKaisu(); i++){
			result += CGFUtil.rollDice(getMensu());
		}
		return result;
	}
	public void setMensu(int mensu) {
		this.mensu = mensu;
	}

	public int getMensu() {
		return mensu;
	}

	public void setKaisu(int kaisu) {
		this.kaisu = kaisu;
	}

	public int getKaisu() {
		return kaisu;
	}
}
