/*
 * Resolves and stores sound files for stage changes and events on top of the sound list kept by
 * CGFSoundSetting. Each lookup scans the list's entries of type "stage" or "event". It prefers an
 * entry whose attributes match the request and otherwise falls back to an entry that lacks the
 * attribute. The setters use the same matching rules, so they update an existing entry before
 * adding a new one, and the path getters prefix the sound directory to the file the lookups find.
 */
package telroro.trj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import telroro.cgf.CGFSoundSetting;
import telroro.trj.event.TRJEventSeasonBiz;

public class TRJSoundSetting extends CGFSoundSetting {


    /**
     * 駅用サウンドの取得
     * 
     * @param no
     * @return サウンドファイル
     */
    public String getStageSound(String no) {
    	// A null file name means there is no stage entry at all, so null is passed through instead
    	// of building a path.
    	String result = getStageSoundFile(no);
    	if (result == null) {
    		return result;
    	}
    	return String.valueOf(getSoundFileDirectory()) + "/" + result;
    }

    /**
     * 駅用サウンドファイルの取得
     * 
     * @param no
     * @return
     */
    public String getStageSoundFile(String no) {
    	String defaultStageSound = null;
        // An entry without a "no" attribute is the fallback, and if several exist the last one
        // seen wins; a match on "no" returns at once, e.g. no "3" with entries {no=3: a, none: b}
        // gives a.
        Iterator ite = getSoundList().values().iterator();
        while (ite.hasNext()) {
        	CGFSoundSetting.SoundSetting sound = (CGFSoundSetting.SoundSetting)ite.next();
            if ("stage".equals(sound.getType())) {
            	String stageNo = (String)sound.getAttrMap().get("no");
                if (stageNo == null) {
                	defaultStageSound = sound.getSoundFile();
                } else {
                    if (stageNo.equals(no)) {
                    	return sound.getSoundFile();
                    }
                }
            }
        }
        return defaultStageSound;
    }

    public void setStageSoundFile(String no, String fileName) {
    	SoundSetting sound = null;
        Iterator ite = getSoundList().values().iterator();
        while (ite.hasNext()) {
        	sound = (SoundSetting)ite.next();
            if ("stage".equals(sound.getType())) {
            	String stageNo = (String)sound.getAttrMap().get("no");
            	// A null no only updates the fallback entry, and a non-null no only updates an
            	// entry with that exact number, matching what getStageSoundFile reads.
            	if (stageNo == null && no == null) {
            		sound.setSoundFile(fileName);
            		return;
            	}
            	if (no != null && no.equals(stageNo)) {
            		sound.setSoundFile(fileName);
            		return;
            	}
            }
        }
        Map attrMap = new HashMap();
    	// The "no" key is stored even when no is null; get then returns null for it, so the new
    	// entry is read as the fallback.
    	attrMap.put("no", no);
        sound = new SoundSetting("stage", fileName, attrMap);
        getSoundList().put(sound.getKey(), sound);
    }

    /**
     * イベントサウンドの取得
     * 
     * @param etype
     * @param season
     * @return
     */
    public String getEventSound(String etype, String season) {
    	String result = getEventSoundFile(etype, season);
    	if (result == null) {
    		return result;
    	}
    	return String.valueOf(getSoundFileDirectory()) + "/" + result;
    }

    /**
     * イベントサウンドの取得
     * 
     * @param counter
     * @param event
     * @return
     */
    public String getEventSound(TRJEventCounter counter, TRJEvent event) {
    	TRJEventSeasonBiz sb = null;
    	String season = null;
    	String etype = counter.getEtype();
    	// Only a season business executer carries a season; for other events season stays null,
    	// which for etype "SB" makes getEventSoundFile fall back to the SB entry without a season.
    	if (event != null && event.getEventExecuter() != null) {
        	if (event.getEventExecuter() instanceof TRJEventSeasonBiz) {
        		sb = (TRJEventSeasonBiz)event.getEventExecuter();
        	}
    	}
    	if (sb != null) {
    		season = sb.getSeason();
    	}
    	return getEventSound(etype, season);
    }

    /**
     * イベントサウンドファイルの取得
     * 
     * @param etype
     * @param season
     * @return
     */
    public String getEventSoundFile(String etype, String season) {
    	String defaultEventSound = null;
    	String defaultSeasonEventSound = null;
        Iterator ite = getSoundList().values().iterator();
        while (ite.hasNext()) {
        	CGFSoundSetting.SoundSetting sound = (CGFSoundSetting.SoundSetting)ite.next();
            if (!"event".equals(sound.getType())) {
                continue;
            }
        	String soundEtype = (String)sound.getAttrMap().get("etype");
            // Entries without "etype" are the general fallback; when no etype is requested, the
            // first such entry ends the scan.
            if (soundEtype == null) {
            	defaultEventSound = sound.getSoundFile();
                if (etype == null) {
                    break;
                }
                continue;
            }
            if (!soundEtype.equals(etype)) {
                continue;
            }
            // Season only matters for etype "SB"; any other etype returns its first matching
            // entry.
            if (!"SB".equals(etype)) {
            	return sound.getSoundFile();
            }
        	String soundSeason = (String)sound.getAttrMap().get("season");
            if (soundSeason == null) {
            	defaultSeasonEventSound = sound.getSoundFile();
                continue;
            }
            if (soundSeason.equals(season)) {
            	return sound.getSoundFile();
            }
        }
        // Fallback order for SB is the exact season, then the SB entry without a season, then the
        // general entry, e.g. SB/"summer" with entries SB/winter, SB/none=x and none=y yields x.
        if (etype == null) {
        	return defaultEventSound;
        }
        if ("SB".equals(etype) && defaultSeasonEventSound != null) {
        	return defaultSeasonEventSound;
        }
        return defaultEventSound;
    }

    public void setEventSoundFile(String etype, String season, String fileName) {
    	SoundSetting sound = null;
        Iterator ite = getSoundList().values().iterator();
        while (ite.hasNext()) {
        	sound = (SoundSetting)ite.next();
            if (!"event".equals(sound.getType())) {
            	continue;
            }
        	String soundEtype = (String)sound.getAttrMap().get("etype");
        	// Uses the same matching as getEventSoundFile, so the entry updated here is the one a
        	// lookup with the same arguments selects.
        	if (etype == null && soundEtype == null) {
        		sound.setSoundFile(fileName);
        		return;
        	}
        	if (etype == null || !etype.equals(soundEtype)) {
        		continue;
        	}
            if (!"SB".equals(etype)) {
            	sound.setSoundFile(fileName);
            	return;
            }
            String soundSeason = (String)sound.getAttrMap().get("season");
        	if (season == null && soundSeason == null) {
        		sound.setSoundFile(fileName);
        		return;
        	}
            if (season == null || !season.equals(soundSeason)) {
            	continue;
            }
       		sound.setSoundFile(fileName);
       		return;
        }
        // Unlike stage entries, null arguments are left out of the attribute map, so the new entry
        // acts as a fallback for whichever attribute is missing.
        Map attrMap = new HashMap();
        if (etype != null) {
        	attrMap.put("etype", etype);
        }
        if (season != null) {
        	attrMap.put("season", season);
        }
        sound = new SoundSetting("event", fileName, attrMap);
        getSoundList().put(sound.getKey(), sound);
    }

}
