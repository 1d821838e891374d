/*
 * Plays background music and sound effects from MP3 and MIDI files, either locally or by passing
 * file paths to a child JVM. playSound and stopSound write lines to the standard input of a child
 * running CGFSoundProcess, and that child feeds each line to playSoundLocal. Locally, two
 * long-lived polling threads hold the current background track: one drives a javax.sound.midi
 * Sequencer and one drives a JLayer Player. Effects get their own one-shot sequencer or player, so
 * they play over the music. initDevice must run before playSound or playEffect because both read
 * the sound setting, and playSound also needs the main class for the jarfile setting.
 */
package telroro.cgf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Transmitter;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

public class CGFSoundManager {
	/**
	 * Size in bytes of the read buffer that createMp3Player wraps around each MP3 file stream.
	 */
	private static final int MP3_BUFFER_SIZE = 512000;												/* MP3読み込みバッファサイズ */
	/**
	 * There is one MIDI thread per manager. It is not started here: its stopPlayer starts it on
	 * first use, and playSoundLocal and stopSoundLocal reach stopPlayer through stopMidi.
	 */
	private MidiPlayerThread midiPlayerThread = new MidiPlayerThread();								/* MIDIプレイヤースレッド */
	/**
	 * Built with looping on, so a finished background MP3 is reopened and played again. Like the
	 * MIDI thread, it is started by its first stopPlayer call.
	 */
	private Mp3PlayerThread mp3PlayerThread = new Mp3PlayerThread(true);							/* MP3プレイヤースレッド */
	/**
	 * Set by the play methods and cleared by the stop methods and by the threads' error handlers.
	 * Nothing in this class reads it to decide what to play.
	 */
	private String currentSoundFile = null;															/* 現在の再生ファイル */
	private CGFSoundSetting soundSetting;
	/**
	 * Chosen in initDevice and used by createSequencer. While it is null, sequencers keep their
	 * default wiring. A wiring failure sets it back to null.
	 */
	private MidiDevice midiout = null;																/* MIDIアウトデバイス */
	/**
	 * Child JVM started lazily by playSound. Null means no child is connected, and the next
	 * playSound starts a new one.
	 */
	private Process soundProcess = null;																/* サウンドプロセス */
	private CGFMain main;																			/* メインクラス */

	/**
	 * メインクラス指定コンストラクタ。
	 */
	public CGFSoundManager(CGFMain main) {
		// The child process uses the no-argument constructor instead. It only calls local
		// playback, which never reads main.
		setMain(main);
	}

	/**
	 * デフォルトコンストラクタ。
	 */
	public CGFSoundManager() {
		/* 処理なし */
	}

	/**
	 * デバイスの初期化。
	 */
	public void initDevice(CGFSoundSetting setting) {
		/* 設定の退避 */
		setSoundSetting(setting);
		/* sjimadebug */
		if (setting.isDebug()) {
			// Lists every MIDI device to standard output, but only when debug is on.
			dumpDevice();
		}
		/*
		 * MIDI出力デバイスの確定と退避
		 */
		MidiDevice.Info[ ] info = MidiSystem.getMidiDeviceInfo();
		// Takes the first device, in the order MidiSystem reports them, whose info string appears
		// in the enabled set. If none matches, midiout keeps its previous value, which starts as
		// null.
		for (int i = 0; i < info.length; i++) {
			MidiDevice dev;
			try {
				dev = MidiSystem.getMidiDevice(info[i]);
				if (setting.getEnableMidioutSet().contains(info[i].toString())) {
					setMidiout(dev);
					/* sjimadebug */
					if (setting.isDebug()) {
						System.out.println("MIDI out device - " + info[i].toString());
					}
					break;
				}
			} catch (MidiUnavailableException e) {
				// A device that cannot be obtained is skipped, and the search goes on with the
				// next one.
				e.printStackTrace();
			}
		}
		/*
		 * サウンド設定の更新
		 */
		setSoundSetting(setting);
	}

	/**
	 * デバイスダンプ。
	 */
	public void dumpDevice() {
		/* MIDI出力デバイスの列挙 */
		MidiDevice.Info[ ] info = MidiSystem.getMidiDeviceInfo();
		// Each device is obtained only so that its implementing class name can be printed next to
		// its description.
		for (int i = 0; i < info.length; i++) {
			MidiDevice dev;
			try {
				dev = MidiSystem.getMidiDevice(info[i]);
				System.out.println(
					"midi output : "
					+ "info[" + i + "]"
					+ " = " + info[i].toString()
					+ " - " + info[i].getDescription()
					+ "(" + dev.getClass().getName() + ")");
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * サウンド再生をリモート化処理。
	 * @param soundFile		音源ファイル
	 */
	public synchronized void playSound(String soundFile) {
		/* BGMが無効なら終了 */
		if (!getSoundSetting().isMusicEnableAndNoMute()) {
			// When music is disabled or muted, nothing is sent and no child is started.
			return;
		}
		try {
			// The child is started only once. Later calls reuse it until stopSound or a write
			// failure clears the reference.
			if (getSoundProcess() == null) {
				/* サウンドプレイヤーの起動 */
				String jarfile = getMain().getSetting().getStringValue("jarfile");
				// Runs java from the PATH with a 16 MB heap, uses the jarfile setting as the class
				// path, and makes CGFSoundProcess the entry class.
				setSoundProcess(
					Runtime.getRuntime().exec(
						new String[] {
								"java",
								"-Xmx16m",
								"-cp", jarfile,
								"telroro.cgf.CGFSoundProcess",
						}
					)
				);
				/* 起動されたプロセスの子プロセスメッセージ処理開始 */
				new Thread(new OutConnector(getSoundProcess().getErrorStream(), System.err)).start();
				// Two connector threads copy the child's stderr and stdout into this process's
				// streams, so the child's output pipes keep getting read.
				new Thread(new OutConnector(getSoundProcess().getInputStream(), System.out)).start();
			}
			// A null file only makes sure the child is running.
			if (soundFile != null) {
				/* サウンド起動要求を通知 */
				getSoundProcess().getOutputStream().write(soundFile.getBytes());
				// The line break ends the line the child reads with readLine. The flush makes the
				// request reach the child now rather than when the buffer fills.
				getSoundProcess().getOutputStream().write(CGFUtil.BR.getBytes());
				getSoundProcess().getOutputStream().flush();
				setCurrentSoundFile(soundFile);
			}
		} catch (IOException e) {
			// After a write error the reference is dropped, so the next playSound launches a fresh
			// child.
			e.printStackTrace();
			/* 接続されていたプロセス終了 */
			setSoundProcess(null);
		}
	}

	/**
	 * サウンド停止のリモート化処理。
	 */
	public synchronized void stopSound() {
		// "!stop" goes out with no line break, and the stream is then closed. The child's readLine
		// returns "!stop" as a final partial line, and playSoundLocal stops both players because
		// the name matches neither extension. The next readLine returns null, so the child exits.
		try {
			if (getSoundProcess() != null) {
				/* サウンド停止要求を通知 */
				getSoundProcess().getOutputStream().write("!stop".getBytes());
				/* この時点で、CGFSoundProcessとの通信ストリームを閉じる */
				getSoundProcess().getOutputStream().close();
				setSoundProcess(null);
			}
			// Cleared even when no child was running.
			setCurrentSoundFile(null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ローカルサウンド再生。
	 * @param soundFile		音源ファイル
	 */
	public synchronized void playSoundLocal(String soundFile) {
		// Stopping both players first keeps a single background track playing. On the first call
		// these stops also start the player threads.
		stopMp3();
		stopMidi();
		// A null file only stops playback.
		if (soundFile == null) {
			return;
		}
		// The whole name must match, with at least one character before the extension, whose case
		// is ignored. For example, "a.Mp3" plays as MP3, while ".mp3" or "a.wav" only stops
		// playback.
		if (soundFile.matches(".+[.][mM][pP]3")) {
			playMp3(soundFile);
		} else if (soundFile.matches(".+[.][mM][iI][dD]")) {
			playMidi(soundFile);
		}
	}

	/**
	 * サウンドエフェクト再生。
	 * @param soundFile		音源ファイル
	 */
	public synchronized void playEffect(String soundFile) {
		/* SEが無効なら終了 */
		if (!getSoundSetting().isEffectEnableAndNoMute()) {
			// Effects are gated by their own setting, separately from music.
			return;
		}
		// soundFile must be non-null, because there is no null check here. The current background
		// music keeps playing.
		if (soundFile.matches(".+[.][mM][pP]3")) {
			playMp3Effect(soundFile);
		} else if (soundFile.matches(".+[.][mM][iI][dD]")) {
			playMidiEffect(soundFile);
		}
	}

	/**
	 * MIDIエフェクト再生。
	 * @param soundFile		音源ファイル
	 */
	private void playMidiEffect(String soundFile) {
		try {
			// Each effect loads the whole file and gets a new sequencer, so several effects can
			// sound at once.
			Sequence seq = MidiSystem.getSequence(new File(soundFile));
			final Sequencer seqer = createSequencer(seq);
			if (seqer != null) {
				seqer.addMetaEventListener(new MetaEventListener() {
					public void meta(MetaMessage msg) {
						// Meta type 47 is the standard MIDI End of Track event. Closing the
						// sequencer on it releases the sequencer after a single play.
						if (msg.getType() == 47) {
							stopMidiSequencer(seqer);
						}
					}
				});
			}
			// A null sequencer, returned when creation fails, is ignored by startMidiSequencer.
			startMidiSequencer(seqer);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MP3エフェクト再生。
	 * @param soundFile		音源ファイル
	 */
	private void playMp3Effect(String soundFile) {
		// The player is null if the file could not be opened, and the start thread skips a null
		// player.
		CGFPlayer player = createMp3Player(soundFile);
		// With no looping, the start thread runs at minimum priority and plays the file once.
		startMp3Player(player, false);
	}

	/**
	 * MP3再生。
	 * @param mp3File		MP3ファイル
	 */
	public synchronized void playMp3(String mp3File) {
		// This only records the request. The MP3 thread's loop picks it up within one 100 ms poll.
		getMp3PlayerThread().startPlayer(mp3File);
		setCurrentSoundFile(mp3File);
	}

	/**
	 * MP3プレイヤー停止。
	 */
	public synchronized void stopMp3() {
		try {
			// Exceptions from the stop call are swallowed, including any raised while the thread
			// is being started.
			getMp3PlayerThread().stopPlayer();
		} catch (Exception e) {
			/* 処理なし */
		}
		setCurrentSoundFile(null);
	}

	/**
	 * MIDI再生。
	 * @param midiFile		MIDIファイル
	 */
	public synchronized void playMidi(String midiFile) {
		getMidiPlayerThread().startPlayer(midiFile);
		setCurrentSoundFile(midiFile);
	}

	/**
	 * MIDIプレイヤー停止。
	 */
	public synchronized void stopMidi() {
		try {
			getMidiPlayerThread().stopPlayer();
		} catch (Exception e) {
			/* 処理なし */
		}
		setCurrentSoundFile(null);
	}

	/**
	 * MIDIシーケンサ停止。
	 * @param seqer			シーケンサ
	 */
	public void stopMidiSequencer(Sequencer seqer) {
		// Any exception from close is ignored, so calling this on an already closed sequencer has
		// no effect.
		if (seqer == null) {
			return;
		}
		try {
			seqer.close();
		} catch (Exception e) {
			/* 処理なし */
		}
	}

	/**
	 * MIDIシーケンサ開始。
	 * @param seqer			シーケンサ
	 */
	public void startMidiSequencer(Sequencer seqer) {
		if (seqer == null) {
			return;
		}
		try {
			// The sequencer is opened only when needed, then started from its current position.
			if (!seqer.isOpen()) {
				seqer.open();
			}
			seqer.start();
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MP3プレイヤー停止。
	 * @param player			プレイヤーオブジェクト
	 */
	public void stopMp3Player(CGFPlayer player) {
		// A null player is tolerated.
		if (player != null) {
			player.close();
		}
	}

	/**
	 * MP3プレイヤー開始。
	 * @param player			プレイヤーオブジェクト
	 * @param isLoop			ループフラグ
	 */
	public void startMp3Player(CGFPlayer player, boolean isLoop) {
		// CGFPlayer.play blocks until the track ends or the player is closed, so it runs on its
		// own thread and this method returns at once.
		new Mp3StartThread(player, isLoop).start();
	}

	/**
	 * MP3プレイヤースレッド取得。
	 * @return				MP3プレイヤーインスタンス
	 */
	public Mp3PlayerThread getMp3PlayerThread() {
		return mp3PlayerThread;
	}

	/**
	 * 現在の再生ファイル退避。
	 * @param currentSoundFile	再生ファイル
	 */
	public void setCurrentSoundFile(String currentSoundFile) {
		this.currentSoundFile = currentSoundFile;
	}

	/**
	 * 現在の再生ファイル取得。
	 * @return					再生ファイル
	 */
	public String getCurrentSoundFile() {
		return currentSoundFile;
	}

	/**
	 * MP3プレイヤー生成。
	 * @param mp3File		MP3ファイル
	 */
	public CGFPlayer createMp3Player(String mp3File) {
		try {
			// The buffered stream belongs to the new CGFPlayer, which closes it in close().
			InputStream stream = new BufferedInputStream(new FileInputStream(mp3File), MP3_BUFFER_SIZE);
			return new CGFPlayer(stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JavaLayerException e) {
			e.printStackTrace();
		}
		// Callers receive null when the file is missing or the decoder cannot be created.
		return null;
	}

	/**
	 * MIDIシーケンサ生成。
	 * @param seq			シーケンス
	 * @return				シーケンサインスタンス
	 */
	public Sequencer createSequencer(Sequence seq) {
		// A null sequence yields a null sequencer, which the start and stop helpers ignore.
		if (seq == null) {
			return null;
		}
		try {
			/* 標準シンセサイザ */
			Sequencer seqer = MidiSystem.getSequencer();
			seqer.setSequence(seq);
			/* 指定されたデバイスが存在したら、MIDIシーケンサにデバイス設定 */
			if (getMidiout() != null) {
				try {
					// The output device is opened once and stays open for every later sequencer.
					if (!getMidiout().isOpen()) {
						getMidiout().open();
					}
					// Closing the sequencer's existing transmitters cuts its default link to the
					// synthesizer, so the notes go only to the chosen device.
					Iterator ite = seqer.getTransmitters().iterator();
					while (ite.hasNext()) {
						Transmitter trans = (Transmitter) ite.next();
						trans.close();
					}
					// A new transmitter is wired to the receiver of the chosen device.
					seqer.getTransmitter().setReceiver(getMidiout().getReceiver());
				} catch (Exception ex) {
					// Clearing midiout makes later calls skip this block and keep the default
					// wiring.
					ex.printStackTrace();
					/* 失敗なら、代替音源利用 */
					setMidiout(null);
				}
			}
			// The sequencer is returned unopened, and startMidiSequencer opens it.
			return seqer;
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * サウンド設定退避。
	 * @param soundSetting		サウンド設定
	 */
	public void setSoundSetting(CGFSoundSetting soundSetting) {
		this.soundSetting = soundSetting;
	}

	/**
	 * サウンド設定取得。
	 * @return					サウンド設定
	 */
	public CGFSoundSetting getSoundSetting() {
		return soundSetting;
	}

	/**
	 * MIDIプレイヤースレッド取得。
	 * @return				MIDIプレイヤーインスタンス
	 */
	public MidiPlayerThread getMidiPlayerThread() {
		return midiPlayerThread;
	}

	/**
	 * MIDIプレイヤースレッド
	 */
	public class MidiPlayerThread extends Thread {
		/**
		 * Polling interval of the MIDI loop in milliseconds.
		 */
		private static final long SLEEP_MSEC = 250;
		private Sequencer sequencer = null;
		/**
		 * Written by caller threads through startPlayer and stopPlayer, and read by the run loop.
		 * It is volatile so the loop sees changes.
		 */
		private volatile String midiFile = null;
		/**
		 * Set only inside run, and stopPlayer uses it to decide whether to start the thread.
		 */
		private boolean isRunning = false;

		/**
		 * コンストラクタ。
		 */
		public MidiPlayerThread() {
			/* スレッドプライオリティの確定 */
			setPriority(Thread.MAX_PRIORITY);
		}

		/**
		 * MIDIプレイヤー動作。
		 */
		public void run() {
			setRunning(true);
			/*
			 * MIDIが動いているならこれを保持
			 */
			String currentFile = null;
			Sequence currentSeq = null;
			// Each pass compares the requested file with the one now playing, currentFile. It
			// stops, starts, restarts or sleeps depending on which of the two is null and whether
			// they differ.
			while (true) {
				try {
					if (getMidiFile() == null) {
						/*
						 * 何も指定されていないなら演奏を停止
						 */
						if (currentFile == null) {
							/*
							 * すでに止まっているなら眠る
							 */
							Thread.sleep(SLEEP_MSEC);
						} else {
							/*
							 * 稼働中のものを停止して、ループの頭へ
							 */
							/* MIDIを停止 */
							stopMidiSequencer(getSequencer());
							// Stopping clears both sides and loops again at once, without
							// sleeping.
							setSequencer(null);
							currentFile = null;
							currentSeq = null;
							continue;
						}
					} else {
						/*
						 * 現在MIDIが停止している状態？
						 */
						if (currentFile == null) {
							/*
							 * 稼働する
							 */
							currentFile = getMidiFile();
							// The request is copied before loading, so a change made during
							// loading is handled on the next pass.
							currentSeq = MidiSystem.getSequence(new File(currentFile));
							setSequencer(createSequencer(currentSeq));
							/* MIDIを放流 */
							startMidiSequencer(getSequencer());
							/*
							 * 巡回へ
							 */
							continue;
						} else {
							/*
							 * 既になっている場合
							 */
							/*
							 * 同じファイルでいまでも演奏中？
							 */
							if (getMidiFile().equals(currentFile) &&
								(getSequencer() == null || getSequencer().isRunning())) {
								/* 
								 * 眠る
								 */
								Thread.sleep(SLEEP_MSEC);
								// Same file and still running, or no sequencer at all, means the
								// thread just sleeps. A finished sequence falls through to the
								// branch below, which is how MIDI music loops: it ends, isRunning
								// turns false, and the same file is reloaded from the start.
								continue;
							} else {
								/*
								 * 別のファイルが指定されたか、演奏が終了している
								 */
								/* MIDIを停止し、新たに開始 */
								stopMidiSequencer(getSequencer());
								// This branch covers both a newly requested file and a replay of
								// the same file.
								currentFile = getMidiFile();
								currentSeq = MidiSystem.getSequence(new File(currentFile));
								setSequencer(createSequencer(currentSeq));
								startMidiSequencer(getSequencer());
								/*
								 * 巡回へ
								 */
								continue;
							}
						}
					}
				} catch (InterruptedException e) {
					/* 処理なし */
				} catch (InvalidMidiDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A read failure clears the request, so the next pass stops whatever was
					// playing and the loop does not retry the file.
					e.printStackTrace();
					/* 途中で中止、状態リセット */
					setCurrentSoundFile(null);
					setMidiFile(null);
				}
			}
		}

		/**
		 * MIDIプレイヤー停止。
		 */
		public void stopPlayer() {
			// Besides clearing the request, the first call starts the polling thread.
			setMidiFile(null);
			if (!isRunning()) {
				start();
			}
		}

		/**
		 * MIDIプレイヤー開始。
		 * @param midiFile			MIDIファイル
		 */
		public void startPlayer(String midiFile) {
			// This only records the file. The running loop does the actual work.
			setMidiFile(midiFile);
		}

		/**
		 * 再生のためのシーケンサインスタンスを退避
		 * @param sequencer
		 */
		public void setSequencer(Sequencer sequencer) {
			this.sequencer = sequencer;
		}
		
		/**
		 * 再生のためのシーケンサインスタンスを取得
		 * @return sequencer
		 */
		public Sequencer getSequencer() {
			return sequencer;
		}
		
		public void setMidiFile(String midiFile) {
			this.midiFile = midiFile;
		}
		
		public String getMidiFile() {
			return midiFile;
		}

		/**
		 * @param isRunning
		 */
		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		
		/**
		 * @return isRunning
		 */
		public boolean isRunning() {
			return isRunning;
		}

	}

	/**
	 * MP3プレイヤースレッド
	 */
	public class Mp3PlayerThread extends Thread {
		private CGFPlayer player = null;		/* MP3プレイヤー */
		private String mp3File = null;		/* MP3ファイル */
		private boolean isRunning = false;	/* 稼働中フラグ */
		private boolean isLoop = false;		/* ループフラグ */

		/**
		 * コンストラクタ。
		 * @param isLoop				ループ再生するなら、true。そうでないなら、false。
		 */
		public Mp3PlayerThread(boolean isLoop) {
			/* スレッドプライオリティを低めにする */
			setPriority(Thread.MIN_PRIORITY);
			/* ループ再生有無の設定 */
			setLoop(isLoop);
		}

		/**
		 * MP3プレイヤー動作。<p>
		 */
		public void run() {
			setRunning(true);
			/*
			 * MP3が動いているならこれを保持
			 */
			String currentFile = null;
			// The loop follows the MIDI loop's scheme, with a fixed 100 ms sleep.
			while (true) {
				try {
					if (getMp3File() == null) {
						/*
						 * 何も指定されていないなら演奏を停止
						 */
						if (currentFile == null) {
							/*
							 * すでに止まっているなら眠る
							 */
							Thread.sleep(100);
						} else {
							/*
							 * 稼働中のものを停止して、ループの頭へ
							 */
							/* MP3を停止 */
							stopMp3Player(getPlayer());
							setPlayer(null);
							currentFile = null;
							continue;
						}
					} else {
						/*
						 * 現在MP3が停止している状態？
						 */
						if (currentFile == null) {
							/*
							 * 稼働する
							 */
							currentFile = getMp3File();
							// If the file cannot be opened, wPlayer is null. The next pass then
							// fails on getPlayer().isInPlay(), and the catch below clears the
							// request.
							CGFPlayer wPlayer = createMp3Player(currentFile);
							/* MP3を放流 */
							startMp3Player(wPlayer, isLoop());
							setPlayer(wPlayer);
							/*
							 * 巡回へ
							 */
							Thread.sleep(100);
							// The sleep gives the start thread a chance to raise inPlay before the
							// next check. Otherwise the new track could look finished and be
							// restarted.
							continue;
						} else {
							/*
							 * 既になっている場合
							 */
							/*
							 * 同じファイルでいまでも演奏中？
							 */
							if (getMp3File().equals(currentFile)) {
								/* 演奏中か否か */
								if (getPlayer().isInPlay()) {
									/* 眠る */
									Thread.sleep(100);
									continue;
								}
								/* 演奏が終わっていて、ループなしなら。。ここで終わりときる */
								if (!isLoop()) {
									// Returning ends the thread, and isRunning stays true, so
									// stopPlayer will not start it again. The manager's own
									// instance loops, so it never takes this exit.
									return;
								}
							}
							/* MP3を停止し、新たに開始 */
							stopMp3Player(getPlayer());
							currentFile = getMp3File();
							CGFPlayer wPlayer = createMp3Player(currentFile);
							startMp3Player(wPlayer, isLoop());
							setPlayer(wPlayer);
							/*
							 * 巡回へ
							 */
							Thread.sleep(100);
							continue;
						}
					}
				} catch (Exception e) {
					/* MP3の停止処理にまつわる例外を吸収 */
					e.printStackTrace();
					/* 途中で中止、状態リセット */
					setCurrentSoundFile(null);
					// Any exception resets the request, the player and currentFile, so the loop
					// goes back to idle sleeping.
					setMp3File(null);
					setPlayer(null);
					currentFile = null;
				}
			}
		}

		/**
		 * MP3プレイヤー停止。
		 */
		public void stopPlayer() {
			setMp3File(null);
			/* スレッドが未起動ならスレッドを起動 */
			if (!isRunning()) {
				// The start guard is the same as in the MIDI thread.
				start();
			}
		}

		/**
		 * MP3プレイヤー開始。
		 */
		public void startPlayer(String mp3File) {
			setMp3File(mp3File);
		}

		/**
		 * 実行フラグ退避。
		 * @param isRunning			実行フラグ
		 */
		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		
		/**
		 * 実行フラグ取得。
		 */
		public boolean isRunning() {
			return isRunning;
		}
		
		/**
		 * 再生のためのプレイヤーインスタンスを退避
		 * @param player			MP3プレイヤー
		 */
		public void setPlayer(CGFPlayer player) {
			this.player = player;
		}
		
		/**
		 * 再生のためのプレイヤーインスタンスを取得
		 */
		public CGFPlayer getPlayer() {
			return player;
		}
		
		/**
		 * 再生対象MP3を退避
		 * @param mp3File			MP3ファイル
		 */
		public void setMp3File(String mp3File) {
			this.mp3File = mp3File;
		}
		
		/**
		 * 再生対象MP3を取得
		 */
		public String getMp3File() {
			return mp3File;
		}

		/**
		 * ループ再生のON/OFF設定退避。
		 * @param isLoop		ループ再生するならtrue。そうでなければfalse。
		 */
		public void setLoop(boolean isLoop) {
			this.isLoop = isLoop;
		}
		
		/**
		 * ループ再生確認。
		 * @return				ループ再生するならtrue。
		 */
		public boolean isLoop() {
			return isLoop;
		}
	}

	/**
	 * Mp3スタートスレッド
	 */
	public static class Mp3StartThread extends Thread {
		private CGFPlayer player = null;		/* MP3プレイヤー */
		/**
		 * コンストラクタ。
		 */
		public Mp3StartThread(CGFPlayer player, boolean isLoop) {
			/* ループ再生ではない場合、スレッドプライオリティを少し低めにする */
			if (isLoop) {
				// Looping background music runs at maximum priority, and one-shot effects at
				// minimum.
				setPriority(Thread.MAX_PRIORITY);
			} else {
				setPriority(Thread.MIN_PRIORITY);
			}
			this.player = player;
		}

		/**
		 * MP3プレイヤー動作。<p>
		 */
		public void run() {
			try {
				if (player != null) {
					// This blocks until the track ends or another thread closes the player.
					player.play();
				}
				player = null;
			} catch (JavaLayerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ローカルサウンド停止。
	 */
	public void stopSoundLocal() {
		// Both stops also start the player threads if this is their first use.
		stopMp3();
		stopMidi();
	}

	/**
	 * MIDIデバイス退避。
	 * @param midiout
	 */
	private void setMidiout(MidiDevice midiout) {
		this.midiout = midiout;
	}

	/**
	 * MIDIデバイス取得。
	 * @return
	 */
	private MidiDevice getMidiout() {
		return midiout;
	}

	/**
	 * MP3プレイヤー。
	 */
	public static class CGFPlayer {
		/**
		 * Written by the thread inside play() and read by the MP3 polling loop.
		 */
		private boolean inPlay = false;				/* 演奏中フラグ */
		private Player player;						/* プレイヤー */
		private InputStream stream = null;			/* mp3ストリーム */

		/**
		 * コンストラクタ。
		 * @param stream			mp3ストリーム
		 * @throws JavaLayerException		プレイヤー生成に失敗した場合
		 */
		public CGFPlayer(InputStream stream) throws JavaLayerException {
			// The stream is kept so that close() can release it along with the decoder.
			setStream(stream);
			setPlayer(new Player(stream));
		}

		/**
		 * mp3ストリーム退避。
		 * @param newStream
		 */
		private void setStream(InputStream newStream) {
			this.stream = newStream;
		}

		/**
		 * mp3ストリーム取得。
		 * @return
		 */
		private InputStream getStream() {
			return stream;
		}

		/**
		 * mp3のクローズ。
		 */
		public void close() {
			/* プレイヤーが保持されていないなら、inPlayフラグ降ろして終了 */
			if (getPlayer() == null) {
				// A player that is already closed only has its flag lowered, so a second close
				// does nothing more.
				setInPlay(false);
				return;
			}
			/* 演奏状態なら */
			if (isInPlay()) {
				/* まずはinPlayを下げる */
				setInPlay(false);
				// The flag is lowered before the decoder is closed. Any exception this close
				// causes in the playing thread is absorbed inside play().
				getPlayer().close();
				setPlayer(null);
				try {
					getStream().close();
				} catch (IOException e) {
					/* 処理なし */
				}
				setStream(null);
			} else {
				// When not playing, the decoder reference is dropped and the stream is closed
				// without touching the flag.
				setPlayer(null);
				try {
					getStream().close();
				} catch (IOException e) {
					/* 処理なし */
				}
				setStream(null);
			}
		}

		/**
		 * 演奏開始。
		 * @throws JavaLayerException
		 */
		public void play() throws JavaLayerException {
			// After close() the decoder is null, so a closed CGFPlayer cannot be played again.
			if (getPlayer() == null) {
				return;
			}
			try {
				// inPlay is raised before the blocking call and lowered in finally. It therefore
				// reads false once the track ends, the player is closed, or playback throws.
				setInPlay(true);
				getPlayer().play();
			} catch (Exception e) {
				/* プレイヤークローズ時の例外吸収 */
			} finally {
				setInPlay(false);
			}
		}

		/**
		 * 演奏フラグ退避。
		 * @param inPlay			演奏状態フラグ。true/false
		 */
		public void setInPlay(boolean inPlay) {
			this.inPlay = inPlay;
		}

		/**
		 * 演奏中フラグ。
		 * @return					演奏中はtrue。そうでなければfalse。
		 */
		public boolean isInPlay() {
			return inPlay;
		}

		/**
		 * 内部プレイヤー退避。
		 * @param player			内部プレイヤー。
		 */
		public void setPlayer(Player player) {
			this.player = player;
		}

		/**
		 * 内部プレイヤー獲得。
		 * @return					内部プレイヤー。
		 */
		public Player getPlayer() {
			return player;
		}
	}

	/**
	 * サウンドプロセスの退避。
	 * @param soundProcess			サウンドプロセス
	 */
	public void setSoundProcess(Process soundProcess) {
		this.soundProcess = soundProcess;
	}

	/**
	 * サウンドプロセスの取得。
	 * @return						サウンドプロセス
	 */
	public Process getSoundProcess() {
		return soundProcess;
	}

	/**
	 * メインクラスの退避。
	 * @param main					メインクラス
	 */
	public void setMain(CGFMain main) {
		this.main = main;
	}

	/**
	 * メインクラスの取得。
	 * @return
	 */
	public CGFMain getMain() {
		return main;
	}

	/**
	 * スレッド上の入力と出力のデータ受け渡し役。
	 */
	public class OutConnector implements Runnable {
		/* 入力ストリーム */
		private InputStream inStream;
		/* 出力ストリーム */
		private PrintStream outStream;

		/**
		 * 設定付きのコンストラクタ。
		 * @param in			入力ストリーム
		 * @param out			出力ストリーム
		 */
		public OutConnector(InputStream in, PrintStream out) {
			setInStream(in);
			setOutStream(out);
		}

		/**
		 * メイン処理。
		 */
		public void run() {
			String str;
			try {
				// The child's output is read as UTF-8, one line at a time.
				BufferedReader reader = new BufferedReader(new InputStreamReader(getInStream(), "UTF-8"));
				while (true) {
					str = reader.readLine();
					if (str != null) {
						str = str.trim();
					}
					// Forwarding for this stream stops at end of stream or at the first line that
					// is blank after trimming. For example, if the child prints an empty line,
					// none of its later output on that stream is copied.
					if (str == null || "".equals(str)) {
						break;
					}
					// Each forwarded line has already been trimmed.
					getOutStream().println(str);
				}
			} catch (IOException e) {
				/* 処理なし */
			}
		}

		/**
		 * @param inStream The inStream to set.
		 */
		public void setInStream(InputStream inStream) {
			this.inStream = inStream;
		}

		/**
		 * @return Returns the inStream.
		 */
		public InputStream getInStream() {
			return inStream;
		}

		/**
		 * @param outStream The outStream to set.
		 */
		public void setOutStream(PrintStream outStream) {
			this.outStream = outStream;
		}

		/**
		 * @return Returns the outStream.
		 */
		public PrintStream getOutStream() {
			return outStream;
		}
	
	}

}
