package telroro.cgf;

/**
 * UIから呼び出される共通処理のインターフェイス。
 * 接続するUIに応じて、独自の処理を実装することで処理内容をコントロール可能とする
 */
public interface CGFUIHandler {

	/**
	 * Gets the 表示名.
	 * 
	 * @return the name
	 */
	String getName();
	
	/**
	 * OnClick イベントが起きたときの処理。
	 * 
	 */
	void onClick();
	
	/**
	 * OnMove イベントが起きたときの処理。
	 * 
	 */
	void onMove();
	
	/**
	 * OnRightClick イベントが起きたときの処理。
	 * 
	 */
	void onRightClick();
	
	
}
