/*
 * Handles the application's Twitter access through twitter4j: a first PIN-based OAuth login,
 * rebuilding a client from saved tokens, opening the authorization page in a browser, posting a
 * status and uploading a PNG image to one of several picture services. Consumer credentials come
 * from the main setting under key1 and key2, while the access token, its secret and the screen
 * name live in the user setting under clientkey1, clientkey2 and clientkey3. doOAuth or redoOAuth
 * must set the twitter field before tweet can post; getUploader instead builds a fresh
 * configuration from the settings on each call. Failures are printed and reported through the main
 * object's message dialog, not thrown.
 */
package telroro.trj.twitter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;



public class TRJTwitterManager {
	
	/**
	 * Uploader codes accepted by uploadImage and getUploader; each value is also the index of its
	 * entry in PIC_UPLOADER_ARRAY and PIC_URL_LENGTH_ARRAY.
	 */
	public static final int PIC_UPLOADER_TWITPIC = 0;
	public static final int PIC_UPLOADER_IMGLY = 1;
	public static final int PIC_UPLOADER_TWITTER = 2;
	public static final int PIC_UPLOADER_TWITGOO = 3;
	public static final int PIC_UPLOADER_YFROG = 4;

	
	/**
	 * Names ordered to match the codes above, so the array index of a name equals its code.
	 */
	public static final String[] PIC_UPLOADER_ARRAY =
	{"TwiPic", "img.ly", "Twitter", "TweetGoo", "yfrog"};
	public static final int[] PIC_URL_LENGTH_ARRAY =
	{26, 19, 28, 26, 24};
	
	private TRJMain main;
	/**
	 * Null until doOAuth or redoOAuth runs; getScreenName calls redoOAuth itself when it is still
	 * null.
	 */
	private Twitter twitter;

	public TRJTwitterManager(TRJMain main) {
		super();
		this.setMain(main);
	}
	
	
	public void setMain(TRJMain main) {
		this.main = main;
	}
	public TRJMain getMain() {
		return this.main;
	}


	public void doOAuth() {
		// Uses the factory's shared singleton, whereas redoOAuth creates a new instance.
		this.setTwitter(TwitterFactory.getSingleton());
		
		this.getTwitter().setOAuthConsumer(
				getMain().getSetting().getStringValue("key1"),
				getMain().getSetting().getStringValue("key2"));

		try {
			RequestToken requestToken = this.getTwitter().getOAuthRequestToken();
	        
			String authURL = requestToken.getAuthorizationURL();
			
			// If the browser cannot be started, showAuthURL shows the URL instead and the PIN
			// prompt below still follows.
			showAuthURL(authURL);
	        
			//ブラウザで認証し表示されたPINコードを次のプロンプトから入力
			String pin = JOptionPane.showInputDialog(new StringBuilder(
					"\u30d6\u30e9\u30a6\u30b6\u30fc\u3067Twitter\u306b\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u3001")
				.append(CGFUtil.BR)
				.append("\u8868\u793a\u3055\u308c\u305fPIN\u30b3\u30fc\u30c9\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002").toString());
			// When CGFUtil.isEmpty reports the PIN empty, the login ends here and nothing is
			// saved.
			if(CGFUtil.isEmpty(pin)) {
				return;
			}
			
			// アクセストークン取得 
			AccessToken accessToken = this.getTwitter().getOAuthAccessToken(requestToken, pin);
			
			String token  = accessToken.getToken();
			String secret = accessToken.getTokenSecret();
			
			//認証情報をユーザ設定に保存
			getMain().getUserSetting().getValueMap().put("clientkey1", token);
			getMain().getUserSetting().getValueMap().put("clientkey2", secret);
			getMain().getUserSetting().getValueMap().put("clientkey3",
					this.getTwitter().getScreenName());
			// This is the only shown path that persists the user setting; getScreenName puts a
			// fetched name in the map without calling save.
			getMain().getUserSetting().save();

		} catch (TwitterException tex) {
			// Request or authorization failures land here and show the exception's status code;
			// the saved settings are left unchanged.
			tex.printStackTrace();
			getMain().showMsgDialog(
					new StringBuilder("\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f(")
					.append(tex.getStatusCode()).append(")").toString(), 
					"\u8a8d\u8a3c\u30a8\u30e9\u30fc", 
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			// Catches anything else, such as a failure in save, and shows its message.
			getMain().showMsgDialog(
					new StringBuilder("\u8a2d\u5b9a\u4fdd\u5b58\u30a8\u30e9\u30fc(")
					.append(ex.getMessage()).append(")").toString(), 
					"\u30a8\u30e9\u30fc", 
					JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
	

  	public void redoOAuth() {
	
		// Builds a client from the saved token pair without sending any request, so bad tokens
		// only surface when a later call fails.
		TwitterFactory factory = new TwitterFactory();
		this.setTwitter(factory.getInstance());

		AccessToken accessToken = new AccessToken(
				getMain().getUserSetting().getStringValue("clientkey1"),
				getMain().getUserSetting().getStringValue("clientkey2"));
		
		this.getTwitter().setOAuthConsumer(
				getMain().getSetting().getStringValue("key1"),
				getMain().getSetting().getStringValue("key2"));
		this.getTwitter().setOAuthAccessToken(accessToken);
	}
	

  	
	public void showAuthURL(String url) {
		try {
			String cmd = null;
			int osType = CGFUtil.osType();
			// 1: Windows, 2: OS X, それ以外: Linux
			if(osType == 1) {
				cmd = getMain().getSetting().getStringValue("windowscmd");
			} else if (osType == 2) {
				cmd = getMain().getSetting().getStringValue("osxcmd");
			} else {
				cmd = getMain().getSetting().getStringValue("linuxcmd");
			}
			
			// String.valueOf turns a missing command setting into the text null instead of
			// throwing, and Runtime.exec(String) splits the line on whitespace, so the setting may
			// carry its own arguments before the URL.
			Runtime.getRuntime().exec(new StringBuilder(String.valueOf(cmd)).append(" ").append(url).toString());
		} catch (IOException ex) {
			ex.printStackTrace();
			// Falls back to showing the URL so the user can open it by hand and go on with the PIN
			// prompt.
			getMain().showMsgDialog(
					new StringBuilder("\u30d6\u30e9\u30a6\u30b6\u306e\u8d77\u52d5\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002")
					.append(CGFUtil.BR)
					.append("\u30d6\u30e9\u30a6\u30b6\u3092\u8d77\u52d5\u3057\u3066\u4ee5\u4e0b\u306eURL\u306b\u30a2\u30af\u30bb\u30b9\u3057\u3066\u304f\u3060\u3055\u3044\u3002")
					.append(CGFUtil.BR)
					.append(url).toString());
		}
	}



 	public String uploadImage(BufferedImage img, int uploaderType, String msg) {
		ByteArrayOutputStream baos = null;
		String result =  null;
		try {
			baos = new ByteArrayOutputStream();
			// The image is encoded to PNG in memory and handed to the uploader as a byte stream,
			// so no temporary file is written.
			ImageIO.write(img, "PNG", baos);
			
			baos.flush();

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			
			ImageUpload uploader = getUploader(uploaderType);
			// An unknown uploader code returns null before any upload, the same value a failed
			// upload gives.
			if(uploader == null) {
				return null;
			}
			// The file name is fixed; result is whatever string the upload returns, and stays null
			// if either exception below is caught.
			result = uploader.upload("mapimage.png", bais, msg);
			
		} catch (TwitterException tex) {
			tex.printStackTrace();
			getMain().showMsgDialog(
					new StringBuilder("\u753b\u50cf\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u30a8\u30e9\u30fc(")
					.append(tex.getStatusCode()).append(")").toString(),
					"\u753b\u50cf\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u30a8\u30e9\u30fc", 
					JOptionPane.ERROR_MESSAGE);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			getMain().showMsgDialog(
					"\u753b\u50cfIO\u30a8\u30e9\u30fc", 
					"\u30a8\u30e9\u30fc", 
					JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}

	/**
	 * Each call reads the current settings, so tokens saved by a recent doOAuth are used without
	 * any state kept in this object.
	 */
	public ImageUpload getUploader(int uploaderType) {
		ImageUpload uploader = null;
		ConfigurationBuilder builder = new ConfigurationBuilder();
		
		builder.setOAuthConsumerKey(
				getMain().getSetting().getStringValue("key1"));
		builder.setOAuthConsumerSecret(
				getMain().getSetting().getStringValue("key2"));
		
		builder.setOAuthAccessToken(
				getMain().getUserSetting().getStringValue("clientkey1"));
		builder.setOAuthAccessTokenSecret(
				getMain().getUserSetting().getStringValue("clientkey2"));

		// Only this provider also needs key3 as the media provider API key; the other branches
		// build from the OAuth values alone, and a code outside 0 to 4 matches no branch and
		// returns null.
		if(uploaderType == PIC_UPLOADER_TWITPIC) {
			Configuration conf = 
				builder.setMediaProviderAPIKey(
					getMain().getSetting().getStringValue("key3")).build();
		uploader = new ImageUploadFactory(conf)
			.getInstance(MediaProvider.TWITPIC);
		} else if (uploaderType == PIC_UPLOADER_IMGLY) {
			Configuration conf = builder.build();
			uploader = new ImageUploadFactory(conf)
				.getInstance(MediaProvider.IMG_LY);
		} else if (uploaderType == PIC_UPLOADER_TWITTER) {
			Configuration conf = builder.build();
			uploader = new ImageUploadFactory(conf)
				.getInstance(MediaProvider.TWITTER);
		} else if (uploaderType == PIC_UPLOADER_TWITGOO) {
			Configuration conf = builder.build();
			uploader = new ImageUploadFactory(conf)
				.getInstance(MediaProvider.TWITGOO);
		} else if (uploaderType == PIC_UPLOADER_YFROG) {
			Configuration conf = builder.build();
			uploader = new ImageUploadFactory(conf)
				.getInstance(MediaProvider.YFROG);
		} 
		return uploader;
	}
	
	public Twitter getTwitter() {
		return this.twitter;
	}
	public void setTwitter(Twitter tw) {
		this.twitter = tw;
	}
	
	public void tweet(String msg) {
		try {
			// Needs the twitter field set by doOAuth or redoOAuth first; a TwitterException is
			// reported with its status code and not rethrown.
			getTwitter().updateStatus(msg);
		} catch (TwitterException tex) {
			tex.printStackTrace();
			getMain().showMsgDialog(
					new StringBuilder("Twitterエラー(")
					.append(tex.getStatusCode()).append(")").toString(), 
					"Twitterエラー", 
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public String getScreenName() {
		// The stored name is used first; the API is asked only when no name is stored but a token
		// is.
		String result =
			getMain().getUserSetting().getStringValue("clientkey3");
		
		if(result == null) {
			if(getMain().getUserSetting().getStringValue("clientkey1") != null) {
				// For example, when a token is stored but no login has run, twitter is still null,
				// so the client is rebuilt from clientkey1 and clientkey2 before the lookup.
				if(this.getTwitter() == null) {
					this.redoOAuth();
				}
				if(this.getTwitter() != null) {
					try {
						result = this.getTwitter().getScreenName();
						// Keeps the name in the map for later calls without calling save.
						getMain().getUserSetting().getValueMap().put("clientkey3", result);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(result == null) {
			// Callers always get a non-null value; an empty string means no name is known.
			result = "";
		}
		return result;		
	}
}
