/*
 * Combines a background sound command queue with a per-object sprite animation player. Static
 * callers such as playSound and stopSound add commands under a lock to a 10-entry ring per slot.
 * The thread started by init calls processQueue every 40 ms, which drains each slot and drives its
 * SoundPlayer through load, play, stop, pause, resume and release. init must run before the other
 * static methods, because it allocates the arrays and sets enabled. Instances step through the
 * frames of a SpriteData sequence with advance and paint the current frame with draw.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

final class SoundEngine implements Runnable {
	
	/**
	 * Master volume stored by setVolume; init sets it to 100.
	 */
	static int volume;
	private static boolean enabled;
	private static int slotCount;
	static Thread thread;
	private static SoundEngine instance;
	private static boolean ready;
	private static boolean paused;

	/**
	 * Raw sound data per sound index (26 entries after init); loadPlayer builds players from these
	 * together with their dataIds.
	 */
	private static byte[][] dataBuffers;
	private static int[] dataIds;

	private static SoundPlayer[] players;
	/**
	 * Sound index loaded in each slot (-1 when empty); the next arrays hold the start time checked
	 * by loadPlayer and the volume and loop count recorded on play.
	 */
	private static int[] currentSound;
	private static int[] startTimes;
	// 0 = empty, 1 = loaded, 2 = playing, 3 = paused
	private static int[] playerStates;
	private static int[] volumes;
	private static int[] loopCounts;

	// per slot a ring of 10 commands, 5 ints each
	private static int[] queue;
	/**
	 * queueHead is each slot's oldest entry in its ring, and queueCount is how many entries follow
	 * it.
	 */
	private static int[] queueHead;
	private static int[] queueCount;

	/**
	 * Set while a processQueue pass runs, so the background thread and stopAll never drain the
	 * queue at the same time.
	 */
	private static final AtomicBoolean busy = new AtomicBoolean();
	/**
	 * Holds five command fields plus, at [5], the count seen by dequeue; 0 there means nothing was
	 * taken.
	 */
	private static int[] commandBuffer;

	private static short[] indexAdjust = new short[]{-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	private static short[] stepSizes = new short[]{7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
			80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
			598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
			3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
			15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

	private static final int maxSlots = 9;
	private static final int maxPending = 18;
	private static int noIndex = -1;
	private static int defaultSpacing = 66;

	/**
	 * Animation state for the instance methods; sequenceIndex -1 means no sequence is selected.
	 */
	int positionX, positionY;
	int sequenceIndex;
	int frameIndex;
	int angle;
	SpriteData sequences;

	private int elapsed;
	/**
	 * Multiplier on each frame's duration; playSequence sets it to 66.
	 */
	private int speed;
	/**
	 * Loops still to run after the current one; a negative value loops forever.
	 */
	private int loopRemaining;
	private boolean finished;
	private int savedValue;
	private int paletteOverride;

	SoundEngine() {
		reset();
	}

	SoundEngine(SpriteData spriteData, int x, int y) {
		reset();
		positionX = x;
		positionY = y;
		setSequences(spriteData);
	}

	/**
	 * Keeps a playing sound whose stored startTime is below arg. playSound always passes 0, so 0 <
	 * 0 fails and the sound is replaced. A player that already holds the same sound is reused;
	 * otherwise the slot is released and a new player is built from the stored data. If that data
	 * is missing, the slot is left empty in state 0.
	 */
	private static void loadPlayer(int slot, int soundType, int arg) {
		if (playerStates[slot] == 2 && startTimes[slot] < arg) {
			return;
		}
		if (currentSound[slot] == soundType && playerStates[slot] != 0) {
			return;
		}
		releasePlayer(slot);
		if (players[slot] == null) {
			if (dataBuffers[soundType] == null) return;
			players[slot] = SoundLoader.createPlayer(new ByteArrayInputStream(dataBuffers[soundType]),
				cGame.getContentType(dataIds[soundType]));
		}
		// Only this path sets state 1, which the play command requires before it starts a player.
		if (players[slot] != null) {
			players[slot].realize();
			players[slot].prefetch();
			playerStates[slot] = 1;
			currentSound[slot] = soundType;
		}
	}

	/**
	 * The volume is always 100, and playMode is the loop count, where 0 means loop forever.
	 */
	static void playSound(int slot, int soundId, int playMode, int unused1, int unused2) {
		if (soundId >= 0) {
			addCommand(slot, 3, soundId, 0, 100, playMode);
		}
	}

	/**
	 * Before appending, zeroes any pending entry with the same command; for play (3) and load (1),
	 * only entries whose startTime is not below the new one. Zeroed entries stay counted but match
	 * no case in processQueue, so two queued stops leave only the newer one active. Nothing is
	 * stored until init sets enabled.
	 */
	private static synchronized void storeCommand(int slot, int command, int soundType, int startTime, int vol, int reps) {
		if (enabled) {
			int headIdx = queueHead[slot];
			int tail = queueCount[slot];
			int insertAt = wrapIndex(headIdx + tail);
			for (int i = 0; i < tail; i++) {
				int checkIdx = wrapIndex(insertAt - i - 1);
				int offset = slotOffset(slot, checkIdx);
				if (queue[offset] == command && (command != 3 && command != 1 || queue[offset + 2] >= startTime)) {
					queue[offset] = 0;
				}
			}
			int offset = slotOffset(slot, insertAt);
			queue[offset] = command;
			queue[offset + 1] = soundType;
			queue[offset + 2] = startTime;
			queue[offset + 3] = vol;
			queue[offset + 4] = reps;
			queueCount[slot]++;
		}
	}

	/**
	 * Moves the oldest entry of a slot into buffer[0..4] and writes the count it had before
	 * removal into buffer[5].
	 */
	private static synchronized void dequeue(int slot, int[] buffer) {
		buffer[5] = queueCount[slot];
		if (queueCount[slot] > 0) {
			int offset = slotOffset(slot, queueHead[slot]);
			System.arraycopy(queue, offset, buffer, 0, 5);
			queueHead[slot] = wrapIndex(queueHead[slot] + 1);
			queueCount[slot]--;
		}
	}

	/**
	 * Null or empty data is ignored, keeping any buffer already stored at that index.
	 */
	static void setData(byte[] data, int id, int index, boolean preload, int reserved) {
		if (!enabled) return;
		if (data != null && data.length > 0) {
			dataBuffers[index] = data;
			dataIds[index] = id;
		}
	}

	static boolean hasData(int index) {
		return dataBuffers != null && index < dataBuffers.length && dataBuffers[index] != null;
	}

	private int getDuration() {
		return sequenceIndex >= 0 ? sequences.getFrameDuration(sequenceIndex, frameIndex) * speed : 0;
	}

	/**
	 * Each slot owns 10 entries of 5 ints, so slot 2, entry 3 starts at 2 * 50 + 3 * 5 = 115.
	 */
	private static final int slotOffset(int slot, int index) {
		return slot * 10 * 5 + index * 5;
	}

	static void init(int size) {
		players = new SoundPlayer[maxSlots];
		currentSound = new int[maxSlots];
		startTimes = new int[maxSlots];
		playerStates = new int[maxSlots];
		volumes = new int[maxSlots];
		loopCounts = new int[maxSlots];
		queue = new int[maxSlots * 10 * 5];
		queueHead = new int[maxSlots];
		queueCount = new int[maxSlots];
		commandBuffer = new int[6];
		for (int i = 0; i < maxSlots; i++) {
			currentSound[i] = -1;
			queueHead[i] = 0;
			queueCount[i] = 0;
		}
		// Number of sound data indexes; setData and releaseData must use indexes below 26.
		slotCount = 26;
		dataBuffers = new byte[slotCount][];
		dataIds = new int[slotCount];
		volume = 100;
		enabled = true;
		instance = new SoundEngine();
		thread = new Thread(instance);
		thread.start();
	}

	private static void addCommand(int slot, int command, int soundType, int startTime, int vol, int reps) {
		storeCommand(slot, command, soundType, startTime, vol, reps);
	}

	static void resume() {
		if (thread != null && !thread.isAlive()) {
			thread.start();
		}
	}

	static void releaseData(int index) {
		if (!enabled) return;
		if (index >= 0) {
			dataBuffers[index] = null;
			System.gc();
		}
	}

	/**
	 * Queues a stop for every slot. While the game is paused, this method also drains the queue
	 * itself, and each pass is skipped if another is already running.
	 */
	static void stopAll() {
		try {
			for (int i = 0; i < maxSlots; i++) {
				stopSound(i);
			}
			if (cGame.paused) {
				processQueue();
			}
			if (cGame.paused) {
				processQueue();
			}
		} catch (Exception ex) { }
	}

	static final void stopSound(int slot) {
		addCommand(slot, 4, -1, -1, -1, -1);
	}

	private static void processQueue() {
		if (!enabled) return;
		if (busy.compareAndSet(false, true)) {
			for (int slot = 0; slot < maxSlots; slot++) {
				dequeue(slot, commandBuffer);
				if (commandBuffer[5] <= 0) continue;
				// A slot marked playing whose player is no longer started drops back to loaded, so
				// a finished sound can be played again.
				if (playerStates[slot] == 2) {
					boolean playing = false;
					try { playing = isPlaying(slot); } catch (Exception ex) { }
					if (!playing) {
						playerStates[slot] = 1;
					}
				}
				// Handles every queued command for the slot in order. An exception in one command
				// is swallowed so the later ones still run.
				while (commandBuffer[5] > 0) {
					try {
						switch (commandBuffer[0]) {
						case 3:
							int soundType = commandBuffer[1];
							int startTime = commandBuffer[2];
							int reps = commandBuffer[4];
							int vol = commandBuffer[3];
							// A play command is dropped rather than deferred while the game is
							// paused; the check repeats after loading.
							if (cGame.paused) break;
							loadPlayer(slot, soundType, startTime);
							if (cGame.paused) break;
							if (playerStates[slot] == 1 && players[slot] != null) {
								// A caller's loop count of 0 means forever and maps to the
								// player's -1.
								if (reps == 0) {
									players[slot].setLoopCount(-1);
								} else {
									players[slot].setLoopCount(reps);
								}
								players[slot].setMediaTime(0L);
								players[slot].start();
								playerStates[slot] = 2;
								volumes[slot] = vol;
								loopCounts[slot] = reps;
								startTimes[slot] = startTime;
								currentSound[slot] = soundType;
							}
							break;
						case 2:
							releasePlayer(slot);
							break;
						// Stop keeps the player loaded (state 1), so the same sound can start
						// again without rebuilding it.
						case 4:
							if (players[slot] != null) {
								players[slot].stop();
								playerStates[slot] = 1;
							}
							break;
						case 1:
							loadPlayer(slot, commandBuffer[1], commandBuffer[2]);
							break;
						// Pause (5) only acts on a playing slot and resume (6) only on a paused
						// one, so unmatched calls are ignored.
						case 5:
							if (playerStates[slot] == 2 && players[slot] != null) {
								players[slot].stop();
								playerStates[slot] = 3;
							}
							break;
						case 6:
							if (playerStates[slot] == 3 && players[slot] != null) {
								players[slot].start();
								playerStates[slot] = 2;
							}
							break;
						}
					} catch (Exception ex) { }
					dequeue(slot, commandBuffer);
				}
			}
			busy.set(false);
		}
	}

	static void setVolume(int v) {
		if (!enabled) return;
		volume = v;
		try {
			for (int i = 0; i < maxSlots; i++) {
				// the slot volume is read but not applied
				int vol = volumes[i];
				if (enabled && players[i] == null) continue;
			}
		} catch (Exception ex) { }
	}

	static void flush(int slot) {
	}

	/**
	 * Stops, deallocates and closes the player, then marks the slot empty; the state is reset even
	 * when there was no player.
	 */
	private static void releasePlayer(int slot) {
		if (!enabled) return;
		if (players[slot] != null) {
			players[slot].stop();
			players[slot].deallocate();
			players[slot].close();
			players[slot] = null;
			System.gc();
		}
		playerStates[slot] = 0;
		currentSound[slot] = -1;
	}

	/**
	 * Wraps into 0 to 9 by repeated steps, so 12 becomes 2 and -1 becomes 9.
	 */
	private static final int wrapIndex(int i) {
		for (; i >= 10; i -= 10) { }
		for (; i < 0; i += 10) { }
		return i;
	}

	protected static boolean isPlaying(int slot) {
		if (!enabled) return false;
		if (slot >= maxSlots || players[slot] == null) return false;
		// 400 is the started state
		return players[slot].getState() == 400;
	}

	/**
	 * Returns -1 when there is no sprite data or no sequence selected.
	 */
	final int getFrameImage() {
		if (sequences != null && sequenceIndex != noIndex) {
			return sequences.getFrameImage(sequenceIndex, frameIndex);
		}
		return -1;
	}

	final void reset() {
		positionX = 0;
		positionY = 0;
		sequenceIndex = noIndex;
		frameIndex = 0;
		sequences = null;
		angle = 0;
		elapsed = 0;
		loopRemaining = 1;
		paletteOverride = -1;
		finished = true;
		savedValue = -1;
	}

	/**
	 * Uses up whole frame durations from elapsed before adding dt, so dt only takes effect on the
	 * next call. Example: a frame duration of 2 gives 2 * 66 = 132; with elapsed at 300 the frame
	 * moves on twice and 36 remains. At the last frame, it finishes if no loops remain; otherwise
	 * it decrements the count (unless looping forever) and wraps to frame 0.
	 */
	final void advance(int dt) {
		if (finished) return;
		if (sequenceIndex < 0) return;
		int dur = getDuration();
		if (dur == 0) return;
		while (elapsed >= dur) {
			elapsed -= dur;
			if (frameIndex < sequences.getFrameCount(sequenceIndex) - 1) {
				frameIndex++;
			} else if (loopRemaining == 0) {
				finished = true;
				break;
			} else {
				if (loopRemaining > 0) {
					loopRemaining--;
				}
				frameIndex = 0;
			}
			dur = getDuration();
			if (dur == 0) break;
		}
		elapsed += dt;
	}

	/**
	 * Restarts only when the sequence is finished or the index changes, so calling it every tick
	 * with the same index keeps the current position. loops 1 plays once; loops 0 leaves -1
	 * remaining, which loops forever.
	 */
	final void playSequence(int index, int loops) {
		if (finished || index != sequenceIndex) {
			sequenceIndex = index;
			speed = defaultSpacing;
			setFrame(0);
			loopRemaining = loops - 1;
			finished = false;
		}
	}

	/**
	 * Switching to -1 first forces playSequence to restart even when index is already running.
	 */
	final void restart(int index, int loops, boolean flag) {
		playSequence(noIndex, 1);
		playSequence(index, loops);
	}

	/**
	 * With data, the sequence is cleared to -1 and left unfinished; nothing is drawn until
	 * playSequence selects one.
	 */
	final void setSequences(SpriteData s) {
		sequences = s;
		if (sequences != null) {
			playSequence(noIndex, -1);
			return;
		}
		sequenceIndex = noIndex;
	}

	/**
	 * A sequence that loops forever never reports finished, and having no sequence counts as
	 * finished.
	 */
	final boolean isFinished() {
		if (sequenceIndex < 0) return true;
		if (loopRemaining < 0) return false;
		return finished;
	}

	final void draw() {
		if (sequenceIndex < 0) return;
		if (savedValue != -1) {
			cGame.setFlagMask(12, false);
			cGame.spriteOverrides[12][1] = savedValue;
		}
		// Swaps in the override palette only for this paint and then restores the previous one, so
		// other painters of the same SpriteData see its own palette.
		if (paletteOverride != -1) {
			int i = sequences.getCurrentPalette();
			sequences.setCurrentPalette(paletteOverride);
			sequences.paintFrame(cGame.currentGraphics, sequenceIndex, frameIndex, positionX, positionY, angle, 0, 0);
			sequences.setCurrentPalette(i);
		} else {
			sequences.paintFrame(cGame.currentGraphics, sequenceIndex, frameIndex, positionX, positionY, angle, 0, 0);
		}
		// Clears the 0x1f7e0 bits of cGame.activeFlags after each paint, so they do not carry over
		// to the next draw.
		cGame.activeFlags = cGame.activeFlags & ~0x1f7e0;
	}

	/**
	 * Folds an index above the frame count back by subtracting the count; with 4 frames, 9 becomes
	 * 5 and then 1. Resets elapsed so the new frame gets its full duration. With no sequence it
	 * returns -1 and changes nothing.
	 */
	final int setFrame(int index) {
		int total;
		if (sequenceIndex < 0) {
			index = -1;
		} else {
			if (sequenceIndex >= 0) {
				if (true) {
					total = sequences.getFrameCount(sequenceIndex);
				} else {
					total = 0;
					for (int i = 0; i < sequences.getFrameCount(sequenceIndex); i++) {
						total += sequences.getFrameDuration(sequenceIndex, i);
					}
				}
			} else {
				total = -1;
			}
			for (; index > total; index -= total) { }
			frameIndex = index;
			elapsed = 0;
		}
		return index;
	}

	@Override
	public final void run() {
		while (thread != null) {
			processQueue();
			try {
				Thread.sleep(40L);
			} catch (Exception ex) { }
		}
	}
}
