package telroro.cgf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 *	音源ファイルの再生のみに特化したプロセスとして動作させるためのプロセス。<p>
 *	標準入力から受け取ったファイルを再生する。
 */
public class CGFSoundProcess {

	private CGFSoundManager manager = null;				/* ローカルサウンドマネージャー */

	/**
	 * サウンドプロセス起動。
	 * @param argv
	 */
	public static void main(String argv[]) {
		CGFSetting setting = new CGFSetting(
						"resource/setting.xml",
						"resource/setting_default.xml");
		File f;
		// The jllib jar is added to the system class loader so the player classes resolve in this
		// child JVM. Where the system class loader is no URLClassLoader (Java 9 and later), the jar
		// must already be on the class path the child is started with (setting jarfile).
		String jllib = setting.getStringValue("jllib");
		if (ClassLoader.getSystemClassLoader() instanceof URLClassLoader) try{
			f = new File(jllib);
			URL u = f.toURI().toURL();
			/* urlにURLを設定すると、jarファイルをロードするようにしてくれます */
			/* さらに、URLClassLoaderを用いて、システムクラスローダのクラスパスに追加
			 * します */
			Class[] parameters = new Class[]{URL.class};
			URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
			Class sysclass = URLClassLoader.class;
			try{
				Method method = sysclass.getDeclaredMethod("addURL",
		                                                            parameters);
				method.setAccessible(true);
				method.invoke(sysloader,new Object[]{u});
			}catch(Throwable t){
				// Without the class path entry the child cannot play MP3, so the failure is raised
				// as an IOException and only printed. MIDI playback is still set up after it.
				throw new IOException("\u30e9\u30a4\u30d6\u30e9\u30ea\u30fc\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3000" + u);
			}

		}catch(IOException e){
			e.printStackTrace();
		}
		CGFSoundProcess process = new CGFSoundProcess();
		process.setManager(new CGFSoundManager());
		// A default sound setting and no main class are used. The child only plays locally.
		process.getManager().initDevice(new CGFSoundSetting());
		process.runAsChild();
	}

	/**
	 * 子プロセスとして動作。
	 */
	public void runAsChild() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			while (true) {
				// One file per line. A blank line or the parent closing the stream ends the loop.
				String soundFile = reader.readLine();
				if (soundFile != null) {
					soundFile = soundFile.trim();
				}
				if (soundFile == null || "".equals(soundFile)) {
					break;
				}
				getManager().playSoundLocal(soundFile);
			}
		} catch (IOException e) {
			/* 処理なし */
		}
		// The exit also ends the player threads, which are not daemons.
		System.exit(0);
	}

	/**
	 * @param manager The manager to set.
	 */
	public void setManager(CGFSoundManager manager) {
		this.manager = manager;
	}

	/**
	 * @return Returns the manager.
	 */
	public CGFSoundManager getManager() {
		return manager;
	}

}
