/*
 * Copies data from another installation's resource folder into the local relative "resource"
 * folder and then reloads. The constructor accepts either a folder named "resource" or a folder
 * whose name ends in ".app" and holds Contents/Resources/Java/resource; anything else leaves the
 * source unset, and run then does nothing. run copies top-level files, then sound settings and
 * sound files, then cmpdata, reloads records and reinitialises main, collecting the names of
 * failed copies in the error list.
 */
package telroro.trj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFUtil;

public class TRJTakeover implements Runnable {

	public static final String RESOURCE_DIR = "resource";
	public static final String OSX_APP_DIR = ".+[.]app";
	public static final String OSX_RESOURCE_DIR = "Contents/Resources/Java/resource/";

	/** コンストラクタで設定 */
	private TRJMain main = null;

	/** コンストラクタで設定 */
	private File sourceDir = null;
	
	/** コピーエラー */
	private List errorList = new ArrayList();

	public TRJTakeover(TRJMain main, File dir) {
		setMain(main);
		if (!dir.isDirectory()) {
			return;
		}
		if (!dir.canRead()) {
			return;
		}
		if (RESOURCE_DIR.equals(dir.getName())) {
			setSourceDir(dir);
			return;
		}
		if (dir.getName().matches(OSX_APP_DIR)) {
			File src = new File(dir.getPath() + "/" + OSX_RESOURCE_DIR);
			if (!src.isDirectory()) {
				return;
			}
			if (!src.canRead()) {
				return;
			}
			setSourceDir(src);
			return;
		}
	}

	/**
	 * 実行
	 */
	public void run() {
		// Errors from an earlier run are cleared so the list reflects only this run.
		getErrorList().clear();
		if (getSourceDir() == null) {
			return;
		}
		File[] files = getSourceDir().listFiles();
		for (int i = 0; i < files.length; i++) {
			File targetFile = new File(RESOURCE_DIR, files[i].getName());
			// Existing local files are kept, except record.dat and user_setting.xml, which are
			// overwritten from the source.
			if (targetFile.exists()) {
				// 上書きOKなるファイルを指定
				if (!"record.dat".equals(targetFile.getName())
						&& !"user_setting.xml".equals(targetFile.getName())) {
					continue;
				}
			}
			File sourceFile = new File(getSourceDir(), files[i].getName());
			if (sourceFile.isDirectory()) {
				continue;
			}
			try {
				CGFUtil.fileCopy(sourceFile, targetFile);
			} catch (IOException e) {
				getErrorList().add(files[i].getName());
				e.printStackTrace();
			}
		}
		// Soundファイル
		copySoundDir();

		// Cmpdataファイル
		File cmpDataDir = new File(getSourceDir().getPath(), "cmpdata");
		copyDir(cmpDataDir, "resource/cmpdata");

		// Records are reloaded after the copy so an overwritten record.dat takes effect.
		getMain().getRecordManager().loadRecordFile();

		getMain().init();
	}

	public void copySoundDir() {
		File srcSoundSettingFile = new File(getSourceDir(), "sound_setting.xml");
		if (srcSoundSettingFile.canRead()) {
			try {
				// The source settings are loaded into main's sound setting and saved locally, so a
				// load or save failure is recorded under the settings file name.
				getMain().getSoundSetting().load(srcSoundSettingFile);
				getMain().getSoundSetting().save(new File("resource/sound_setting.xml"));
			} catch (Exception e) {
				getErrorList().add(srcSoundSettingFile.getName());
				e.printStackTrace();
			}
		}
		// Soundファイル
		File srcSoundDir = new File(getSourceDir().getPath(), "sound");
		copyDir(srcSoundDir, getMain().getSoundSetting().getSoundFileDirectory());
	}

	public void copyDir(File dir, String targetPath) {
		if (!dir.isDirectory()) {
			return;
		}
		if (!dir.canRead()) {
			return;
		}
		// A fresh install has no resource/cmpdata yet: it is made here before copying into it.
		new File(targetPath).mkdirs();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File targetFile = new File(targetPath, files[i].getName());
			// copyDir never overwrites and skips subfolders, so only the folder's new top-level
			// files are copied.
			if (targetFile.exists()) {
				continue; // 上書き確認なし
			}
			File sourceFile = new File(dir, files[i].getName());
			if (sourceFile.isDirectory()) {
				continue;
			}
			try {
				CGFUtil.fileCopy(sourceFile, targetFile);
			} catch (IOException e) {
				getErrorList().add(files[i].getName());
				e.printStackTrace();
			}
		}
	}

	public void setSourceDir(File sourceDir) {
		this.sourceDir = sourceDir;
	}

	public File getSourceDir() {
		return sourceDir;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public TRJMain getMain() {
		return main;
	}

	public List getErrorList() {
		return errorList;
	}
}
