/*
 * Runs the tweet dialog. It builds the post text from game state at game start or game end, shows
 * it on four label lines with a remaining-character count and picture options, and posts it. The
 * picture flag, size type and custom size are stored in the user setting map under "picflg",
 * "picsize" and "picsizevalue". The message, hashtags, image URL and uploader index are fields of
 * this instance. Each registered handler changes that state and then calls setup and repaints, so
 * setup rebuilds every part from state alone. Tweeting uploads a picture first when enabled, then
 * posts, closes, and reopens the stored return dialog if one was set.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.twitter.TRJTweetDialog;
import telroro.trj.twitter.TRJTwitterManager;

import twitter4j.util.CharacterUtil;

public class TRJTwitterDialogAction extends CGFDialogAction {

	public static final String DIALOG_NAME = "twitter";
	/**
	 * Alpha 254 on both colours; setup uses the normal colour for the remaining-count label while
	 * the count is zero or more, and the red one once it goes negative.
	 */
	public static final Color NORMAL_REST_COLOR = new Color(254, 254, 254, 254);
	public static final Color OVER_REST_COLOR = new Color(254, 0, 0, 254);
	
	/**
	 * The position in this array is the value stored under "picsize". The size is the longest
	 * picture edge in pixels, but only entries 0 to 2 are used that way: getMaxPicSize handles the
	 * real-size (0) and custom (-1) entries by index instead.
	 */
	public static final PicSizeType[] PIC_SIZE_TYPE_ARRAY = new PicSizeType[] {
		new PicSizeType("大(640)", 640),
		new PicSizeType("中(480)", 480),
		new PicSizeType("小(320)", 320),
		new PicSizeType("実サイズ", 0),
		new PicSizeType("カスタム",-1)
	};
	
	/**
	 * Must equal the index of the custom entry in PIC_SIZE_TYPE_ARRAY, since setup and
	 * getMaxPicSize compare the stored index against it.
	 */
	public static final int PIC_SIZE_TYPE_CUSTOM = 4;				//カスタム設定のインデックス
	public static final int PIC_SIZE_TYPE_REAL = 3;					//実サイズのインデックス
	
	private CGFDialogAction returnDialogAction = null;
	private String tweetMsg = "";
	private String imageUrl = null;
	/**
	 * Index into both TRJTwitterManager.PIC_UPLOADER_ARRAY and PIC_URL_LENGTH_ARRAY. It is kept in
	 * this field rather than in the user setting map, and TweetHandler treats index 2 specially.
	 */
	private int picUploaderType = 0;
	private String hashTagString = "";
	
	private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";
	private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";
	
	
	/**
	 * コンストラクタ
	 * @param main
	 */
	public TRJTwitterDialogAction(TRJMain main) {
		
		this.setMain(main);
		
	}

	@Override
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	
	@Override
	public void commit() {

	}
		
	@Override
	public Map createHandlerMap() {
		
		// Handlers are keyed by the same part names that setup looks up, so a click on a part
		// reaches the handler of the same name.
		Map map = new HashMap();
		map.put("twitter.close", new CloseHandler());
		map.put("twitter.auth", new AuthHandler());
		map.put("twitter.tweet", new TweetHandler());

		map.put("twitter.line1", new Line1Handler());
		map.put("twitter.line2", new Line2Handler());
		map.put("twitter.line3", new Line3Handler());
		map.put("twitter.line4", new Line4Handler());

		map.put("twitter.picflg", new PicFlgHandler());
		map.put("twitter.picsize", new PicSizeHandler());
		map.put("twitter.picsizevalue", new PicSizeValueHandler());
		map.put("twitter.picservice", new PicServiceHandler());

		return map;
	}

	@Override
	public String getDialogName() {
		
		return DIALOG_NAME;
	}

	/**
	 * ゲーム開始時のメッセージを設定
	 *
	 */
	public void initForGameStart(){
		
		// Clears any URL from an earlier post so it is not appended to this message.
		this.setImageUrl(null);
		String msg = String.format("\"%s\"[%s]、%s(%d)で参加者を募集中",
				this.getMain().getGameData().getMapInfo().getTitle(),
				this.getMain().getGameData().getVcManager().getMcLevelName(),
				this.getMain().getNetClient().getHostNameString(),
				this.getMain().getNetClient().getPortNumber());
		
		this.setTweetMsg(msg);
		
		this.setHashTagString("#tokyorailways #tr2boshu");
	}
	
	/**
	 * ゲーム終了時のメッセージを設定
	 *
	 */
	public void initForGameEnd(){
		
		this.setImageUrl(null);
		
		// Reads the first entry of the prize list as an Object array whose element 1 is the
		// winning player; a get on an empty list throws, so this needs at least one prize entry.
		TRJPlayer winPlayer = (TRJPlayer)((Object[])(this.getMain().getGameData().getPrizeList().get(0)))[1];
		
		String msg = String.format("\"%s\"[%s]、%dターンで%s[%s:%s]が勝利",
				this.getMain().getGameData().getMapInfo().getTitle(),
				this.getMain().getGameData().getVcManager().getMcLevelName(),
				this.getMain().getGameData().getTurnManager().getTurn(),
				winPlayer.getName(), winPlayer.getCharaName(), winPlayer.getDifficultyText()
				);
		
		this.setTweetMsg(msg);
		
		this.setHashTagString("#tokyorailways #tr2kekka");
	}
	
	/**
	 * ダイアログを表示する
	 */
	@Override
	public void setup(){

		//認証部の変更
		if(this.getMain().getUserSetting().getStringValue("clientkey1") == null){
			
			// No stored "clientkey1" means not authenticated: the tweet button is disabled and the
			// screen name is blanked.
			CGFUIImage part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.authlabel");
			part.setLabel("未認証");
			
			part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.tweet");
			part.setEnable(false);

			part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.screenname");
			part.setLabel("");
			
		}else{

			// With a key present, the screen name comes from the twitter manager.
			CGFUIImage part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.authlabel");
			part.setLabel("認証済");

			part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.tweet");
			part.setEnable(true);
			
			part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.screenname");
			part.setLabel(this.getMain().getTwitterManager().getScreenName());
		}




		//文字列前処理
		List list = CGFUtil.divideStringByWidth(this.getTweetMsg(), 50);
		// The message is split into width-50 pieces and only the first four are shown. Lines that
		// are not filled stay empty, so text left over from a longer previous message is cleared.
		String line1 = "";
		String line2 = "";
		String line3 = "";
		String line4 = "";
		
		if(list.size() >= 1){
			line1 = (String)list.get(0);
		}
		if(list.size() >= 2){
			line2 = (String)list.get(1);
		}
		if(list.size() >= 3){
			line3 = (String)list.get(2);
		}
		if(list.size() >= 4){
			line4 = (String)list.get(3);
		}
		
		CGFUIImage part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.line1");
		part.setLabel(line1);
		
		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.line2");
		part.setLabel(line2);

		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.line3");
		part.setLabel(line3);

		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.line4");
		part.setLabel(line4);
		
		part = (CGFUIImage)this.getDialog().getPartsMap().get("twiter.rest");
		// The count can be negative. Example: with no picture and hashtags "#tokyorailways
		// #tr2boshu" (24 chars), the limit is 140-25=115, so a 120-char message shows -5 in red.
		int rest = this.countRestChar();
		part.setLabel("残り" + rest);
		if(rest < 0){
			part.setFgColor(OVER_REST_COLOR);
		}else{
			part.setFgColor(NORMAL_REST_COLOR);
		}
		
		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.picflg");
		if(this.isPicFlg()){
			part.setImagePath(CHECK_ON_IMAGE_PATH);
		}else{
			part.setImagePath(CHECK_OFF_IMAGE_PATH);
		}

		// When pictures are off, only the enabled state changes and the part keeps whatever label
		// it had before.
		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.picsize");
		if(this.isPicFlg()){
			part.setEnable(true);
			part.setLabel(PIC_SIZE_TYPE_ARRAY[this.getPicSizeType()].name);
		}else{
			part.setEnable(false);
		}
		
		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.picsizevalue");
		// The numeric size part is active only when pictures are on and the custom size type is
		// selected.
		if(this.isPicFlg() && this.getPicSizeType() == PIC_SIZE_TYPE_CUSTOM){
			part.setEnable(true);
			part.setLabel(String.valueOf(this.getPicSizeValue()));
		}else{
			part.setEnable(false);
		}
		
		part = (CGFUIImage)this.getDialog().getPartsMap().get("twitter.picservice");
		if(this.isPicFlg()){
			part.setEnable(true);
			part.setLabel(TRJTwitterManager.PIC_UPLOADER_ARRAY[this.getPicUploaderType()]);
		}else{
			part.setEnable(false);
		}
	}
	
	/**
	 * ツイート可能な文字数を返す
	 * @return
	 */
	public int getMaxLength(){
		
		// Starts from 140. It subtracts the URL length reserved for the chosen uploader when a
		// picture is attached, then the hashtag length plus 1 for the separating space.
		int max = 140;
		
		if(this.isPicFlg()){
			max = max - TRJTwitterManager.PIC_URL_LENGTH_ARRAY[this.getPicUploaderType()];
		}
		
		if(!CGFUtil.isEmpty(this.getHashTagString())){
			max = max - (1 + CharacterUtil.count(this.getHashTagString()));
		}
		
		return max;
	}
	
	/**
	 * ツイート可能残り文字数を返す
	 * @return
	 */
	public int countRestChar(){
		// Counts the message with twitter4j's CharacterUtil, the same counter used for the
		// hashtags in getMaxLength.
		return this.getMaxLength() - CharacterUtil.count(this.getTweetMsg());
	}
	
	public void setReturnDialogAction(CGFDialogAction returnDialogAction) {
		this.returnDialogAction = returnDialogAction;
	}

	public CGFDialogAction getReturnDialogAction() {
		return returnDialogAction;
	}

	/**
	 * ハッシュタグ、画像URLを付加したツイート用メッセージを返す
	 * 
	 * @return
	 */
	public String getAllTweetMsg(){
		
		String msg = this.getTweetMsg();

		// Parts are joined with single spaces in the order message, image URL, hashtags; without a
		// picture there is no URL part.
		if(this.getImageUrl() != null){
			msg = msg + " " + this.getImageUrl();
		}
		msg = msg + " " + this.getHashTagString();
		
		return msg;
	}
	
	/**
	 * ハッシュタグのみ付加したツイート用メッセージを返す
	 * @return
	 */
	public String getTextTweetMsg(){
		
		// Used as the upload caption in TweetHandler; it has no URL because the URL only exists
		// after the upload.
		String msg = this.getTweetMsg();

		msg = msg + " " + this.getHashTagString();
		
		return msg;
	}
	
	/**
	 * ダイアログを閉じる
	 */
	@Override
	public void closeDialog(){
		
		//呼び出し元に戻る
		super.closeDialog();

		//ユーザ設定を保存しておく
		try{
			// Saves the picture settings that the setters put in the user setting map. Any
			// exception is only printed, so closing still goes on to reopen the return dialog.
			this.getMain().getUserSetting().save();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		//元の設定画面を開く
		if(this.getReturnDialogAction() != null){
			
			// Only when a caller registered a return action: that dialog is shown in DialogMode
			// and made the current mode.
			CGFDialogMode mode = (CGFDialogMode)this.getMain().getGameData().getModeList().get("DialogMode");
			mode.dispDialog(this.getReturnDialogAction());
			
			//ゲームモードを変更する
			this.getMain().getGameData().changeCurrentMode("DialogMode");

		}		
	}
	
	/**
	 * @param tweetMsg セットする tweetMsg
	 */
	public void setTweetMsg(String tweetMsg) {
		this.tweetMsg = tweetMsg;
	}

	/**
	 * @return tweetMsg
	 */
	public String getTweetMsg() {
		return tweetMsg;
	}

	/**
	 * @param imageUrl セットする imageUrl
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * メッセージを編集する
	 *
	 */
	public void editMessage(){

		// The dialog is given the current limit. After it is disposed its value is read; null
		// means the edit was cancelled, so the message is left unchanged and nothing is redrawn.
		TRJTweetDialog dialog = new TRJTweetDialog(this.getMain(), this.getTweetMsg(), this.getMaxLength());	//ダイアログを開く
		dialog.setVisible(true);		//ダイアログ表示
		dialog.dispose();

		String msg = dialog.getMsgValue();
		if(msg == null){
			return;
		}
		
		//設定反映
		this.setTweetMsg(msg);
		this.setup();
		this.getDialogMode().repaintDialog();

	}
	
	/**
	 * Stored as a string in the value map; it reaches disk only when closeDialog saves.
	 */
	public void setPicSizeType(int picSizeType) {
		//ユーザ設定に記録する
		this.getMain().getUserSetting().getValueMap().put("picsize", String.valueOf(picSizeType));
	}

	public int getPicSizeType() {
		int picSizeType = this.getMain().getUserSetting().getIntegerValue("picsize");
		return picSizeType;
	}

	public void setPicSizeValue(int picSizeValue) {
		//ユーザ設定に記録する
		this.getMain().getUserSetting().getValueMap().put("picsizevalue", String.valueOf(picSizeValue));
		
	}

	public int getPicSizeValue() {
		int picSizeValue = this.getMain().getUserSetting().getIntegerValue("picsizevalue");
		
		//未設定(0)の場合は640とする
		if(picSizeValue == 0){
			// An unset value, and also a user-entered 0, both read as 640.
			picSizeValue = 640;
		}
		
		return picSizeValue;
	}

	public void setPicFlg(boolean picFlg) {
		//ユーザ設定に記録する
		this.getMain().getUserSetting().getValueMap().put("picflg", picFlg ? "1":"0");
	}

	/**
	 * 画像を添付するかどうかを返す
	 * @return
	 */
	public boolean isPicFlg() {
		
		// Only an exact "0" turns pictures off; a missing value counts as on, so attaching a
		// picture is the default.
		if("0".equals(this.getMain().getUserSetting().getStringValue("picflg"))){
			return false;
		}else{
			return true;
		}
	}

	public void setPicUploaderType(int picUploaderType) {
		this.picUploaderType = picUploaderType;
	}

	public int getPicUploaderType() {
		return picUploaderType;
	}
	
	public void setHashTagString(String hashTagString) {
		this.hashTagString = hashTagString;
	}

	public String getHashTagString() {
		return hashTagString;
	}

	//ハンドラクラス群====================================
	
	/**
	 * 表示サイズ設定の変更ボタンのハンドラ
	 *
	 */
	public class PicSizeHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.picsize";
		
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onMove() {
			
		}
		
		public void onClick() {
			
			// Moves forward and wraps around, for example from custom (4) back to 0.
			setPicSizeType((getPicSizeType() + 1) % PIC_SIZE_TYPE_ARRAY.length);
			
			setup();
			getDialogMode().repaintDialog();
	
		}

		public void onRightClick() {

			// Adding the array length before the modulo keeps the result non-negative: from 0 it
			// gives (0-1+5)%5 = 4.
			setPicSizeType((getPicSizeType() - 1 + PIC_SIZE_TYPE_ARRAY.length) % PIC_SIZE_TYPE_ARRAY.length);
			
			setup();
			getDialogMode().repaintDialog();

		}

		
	}
	
	/**
	 * 表示サイズ設定の画像に変更するボタンのハンドラ
	 *
	 */
	public class PicSizeValueHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.picsizevalue";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {

			// A null result means the input was cancelled. Any integer that parses, including 0 or
			// a negative number, is stored as entered.
			String sizeStr = JOptionPane.showInputDialog("サイズを入力してください");
			if(sizeStr == null){
				return;
			}
			
			int size = 0;
			try{
				size = Integer.parseInt(sizeStr);
			}catch(NumberFormatException ex){
				getMain().showMsgDialog("サイズには数字を入力してください");
				return;
			}
			
			setPicSizeValue(size);
			
			setup();
			getDialogMode().repaintDialog();

		}

		public void onMove() {
			
		}

		public void onRightClick() {
			
		}
		
	}

	/**
	 * 画像投稿するのかのチェックボタンのハンドラ
	 *
	 */
	public class PicFlgHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.picflg";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			
			// Flips the stored flag; setup then enables or disables the size and service parts to
			// match.
			setPicFlg(!isPicFlg());
			
			setup();
			getDialogMode().repaintDialog();

		}

		public void onMove() {

		}

		public void onRightClick() {

		}
		
		
	}
	
	/**
	 * 投稿先変更ボタンのハンドラ
	 *
	 */
	public class PicServiceHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.picservice";
		
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onMove() {
			
		}
		
		public void onClick() {
			
			// Same wrap-around cycling as the size buttons, here over the uploader list.
			setPicUploaderType((getPicUploaderType() + 1) % TRJTwitterManager.PIC_UPLOADER_ARRAY.length);
			
			setup();
			getDialogMode().repaintDialog();
			
		}

		public void onRightClick() {

			setPicUploaderType((getPicUploaderType() + TRJTwitterManager.PIC_UPLOADER_ARRAY.length - 1) % TRJTwitterManager.PIC_UPLOADER_ARRAY.length);
			
			setup();
			getDialogMode().repaintDialog();

		}

		
	}
	
	/**
	 * 認証変更ボタンのハンドラ
	 *
	 */
	public class AuthHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.auth";
		
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onMove() {
			
		}
		
		public void onClick() {
			
			// After authentication, setup checks "clientkey1" again to refresh the label, the
			// tweet button and the screen name.
			getMain().getTwitterManager().doOAuth();
			
			setup();
			getDialogMode().repaintDialog();
			
		}

		public void onRightClick() {

		}

		
	}
	
	/**
	 * ツイートボタンのハンドラ
	 *
	 */
	public class TweetHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.tweet";
		
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onMove() {
			
		}
		
		public void onClick() {
			
			// An empty message is ignored without any feedback.
			if(CGFUtil.isEmpty(getTweetMsg())){
				return;
			}
			
			// First length check, using the same count the dialog displays. On failure an error is
			// shown and this dialog is put back on screen through DialogMode.
			if(countRestChar() < 0){
				
				//文字数がおおすぎます
				getMain().showMsgDialog("メッセージが長すぎます", "エラー", JOptionPane.ERROR_MESSAGE);

				//メッセージ表示モードに切り替える
				CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
				mode.dispDialog(TRJTwitterDialogAction.this);
				//ゲームモードを変更する
				getMain().getGameData().changeCurrentMode("DialogMode");
				
				return; 
			}

			//認証していなければ保存された認証情報を使ってインスタンスを作成
			if(getMain().getTwitterManager().getTwitter() == null){
				// If no Twitter instance exists yet, one is rebuilt from the stored credentials
				// before any upload or post.
				getMain().getTwitterManager().redoOAuth();
			}

			//画像を作成
			if(isPicFlg()){

				// Renders the board image with its longest edge limited by getMaxPicSize and
				// uploads it with the text-only message; the returned URL becomes part of
				// getAllTweetMsg.
				BufferedImage img = getMain().getGameData().createSaveImage(getMaxPicSize());
				setImageUrl(getMain().getTwitterManager().uploadImage(img, getPicUploaderType(), getTextTweetMsg()));
				
			}else{
				setImageUrl(null);
			}
			

			//画像添付で画像URLが無ければダイアログに戻って終了
			if(isPicFlg() && getImageUrl() == null){

				//メッセージ表示モードに切り替える
				CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
				mode.dispDialog(TRJTwitterDialogAction.this);
				//ゲームモードを変更する
				getMain().getGameData().changeCurrentMode("DialogMode");
				
				return;
			}

			//画像なし、または投稿先が2番以外の場合はここで文字数を確認してツイートする
			if(!isPicFlg() || getPicUploaderType() != 2){
				
				// Second check on the full message, URL and hashtags included, using twitter4j's
				// limit test.
				if(CharacterUtil.isExceedingLengthLimitation(getAllTweetMsg())){

					//文字数がおおすぎます
					getMain().showMsgDialog("メッセージが長すぎます", "エラー", JOptionPane.ERROR_MESSAGE);
					
					//メッセージ表示モードに切り替える
					CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
					mode.dispDialog(TRJTwitterDialogAction.this);
					//ゲームモードを変更する
					getMain().getGameData().changeCurrentMode("DialogMode");
					
					return;
				}
				
				//ツイート
				getMain().getTwitterManager().tweet(getAllTweetMsg());
			}

			// Reached after the tweet, or after the Twitter uploader (2) posted the picture with its
			// text.
			closeDialog();
		}

		public void onRightClick() {

		}
		
		private int getMaxPicSize(){

			// Example: custom returns the stored value (640 if unset); real size returns the
			// longer board side, so an 800x600 board gives 800; index 1 gives 480.
			if(getPicSizeType() == PIC_SIZE_TYPE_CUSTOM){
				
				return getPicSizeValue();
				
			}else if(getPicSizeType() == PIC_SIZE_TYPE_REAL){
				
				return Math.max(getMain().getGameData().getBoardImageSize().width, getMain().getGameData().getBoardImageSize().height);
				
			}else{
				
				return PIC_SIZE_TYPE_ARRAY[getPicSizeType()].size;
				
			}
			
		}
		
		
	}




	/**
	 * 閉じるボタンのハンドラ
	 *
	 */
	public class CloseHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.close";
		
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onMove() {
			
		}
		
		public void onClick() {
			
			// Closes without posting, but closeDialog still saves the settings and returns to the
			// caller.
			closeDialog();
			
		}

		public void onRightClick() {

		}

		
	}

	/**
	 * 1行目クリック時のハンドラ
	 *
	 */
	public class Line1Handler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.line1";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			
			// All four line handlers open the same editor on the whole message, not just on their
			// own line.
			editMessage();

		}

		public void onRightClick() {
			
		}

		public void onMove() {
			
		}
		
	}
	
	/**
	 * 2行目クリック時のハンドラ
	 *
	 */
	public class Line2Handler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.line2";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			
			editMessage();

		}

		public void onRightClick() {
			
		}

		public void onMove() {
			
		}
		
	}
	
	/**
	 * 3行目クリック時のハンドラ
	 *
	 */
	public class Line3Handler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.line3";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			
			editMessage();

		}

		public void onRightClick() {
			
		}

		public void onMove() {
			
		}
		
	}
	
	/**
	 * 4行目クリック時のハンドラ
	 *
	 */
	public class Line4Handler implements CGFUIHandler{

		public static final String HANDLER_NAME = "twitter.line4";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			
			editMessage();

		}

		public void onRightClick() {
			
		}

		public void onMove() {
			
		}
		
	}
	
	/**
	 * サイズ設定するクラス
	 *
	 */
	public static class PicSizeType{
		
		/**
		 * The name is shown on the size button. The size is the edge limit in pixels, with 0 and
		 * -1 marking the real-size and custom entries.
		 */
		public String name;
		public int size;
		
		public PicSizeType(String name, int size){
			this.name = name;
			this.size = size;
		}
	}
	
}
