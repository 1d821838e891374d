/*
 * Filters files for both a Swing file chooser and java.io listing calls. It rejects names that
 * start with a dot or are in the exclusion list, and accepts directories. Other files pass only if
 * their path ends in a registered extension and the filter is not set to directories only.
 */
package telroro.cgf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * JFileChooser にセットするファイルフィルタです。
 * 対象となる拡張子リストに追加するメソッドと、
 * アクセプト判定が追加されています。
 */
public class CGFFileFilter extends FileFilter implements java.io.FileFilter {

	private List list = new ArrayList();
	private List exList = new ArrayList();
	private String description;
	private boolean isDirectoryOnly = false;
	
	public void add(String filter){
		getList().add(filter);
	}
	public void addExList(String fileName){
		getExList().add(fileName);
	}
	
	public boolean accept(File f) {
		// 隠しファイル非表示
		if (!f.getName().isEmpty() && f.getName().charAt(0) == '.') {
			return false;
		}

		if(getExList().contains(f.getName())){
			return false;
		}
		if(f.isDirectory())return true;
		if(isDirectoryOnly()){
			return false;
		}
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			String s = (String)ite.next();
			// Each entry is used as regex text: png gives .+[.]png$, which must match the whole
			// path, so /a/b.png passes but /a/b.PNG does not.
			s = ".+[.]" + s + "$";
			if(f.getPath().matches(s)){
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public List getList() {
		return list;
	}
	public List getExList() {
		return exList;
	}
	public void setDirectoryOnly(boolean isDirectoryOnly) {
		this.isDirectoryOnly = isDirectoryOnly;
	}
	public boolean isDirectoryOnly() {
		return isDirectoryOnly;
	}
}
