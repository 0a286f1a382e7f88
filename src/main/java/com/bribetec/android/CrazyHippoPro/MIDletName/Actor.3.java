package com.bribetec.android.CrazyHippoPro.MIDletName;

final class Actor implements Updatable {
	private int dirIndex;
	private int action;
	private static Actor[] actorSlots = new Actor[4];
	int state;
	private int[] data;
	private int[] altData;
	public Animation mainSprite;
	private int facing = 1;
	private int animFrame = -1;
	private boolean dead = false;
	private boolean frozen = false;
	private int currentMode = -1;
	private int fallbackType = 0;
	private int pauseTimer = 0;
	private int bitIndex = 0;
	int posX;
	private int lastState;
	int posY;
	private int anchorX2;
	private int anchorY2;
	private int damage;
	int currentAnim;
	private int collisionSize;
	private Animation bodySprite = null;
	private int[][] cache = null;
	private boolean[] cacheValid = null;
	private Actor next;
	private Actor previous;
	private static boolean debugMode = false;
	static int difficulty = 0;
	static boolean bonusSpawned = false;
	static int lastState2 = -1;
	static int phaseCounter = 0;
	static int phase = 1;
	static int[] flags = new int[12];
	private static int[] boundsLimits = new int[4];
	static int limit = 500;
	static int direction   = 0;
	static int[] bits = new int[22];
	static int kind =-1;
	static int cooldown3=0;
	static int lastIndex         = -1;
	static int bonusPoints= 0;
	static int score          = 0;
	static int objectCount   = 0;
	static int level   = 1;
	private static int[] pointValues =
		new int[]{ 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 ,10};
	
	static boolean angry = false;
	private static int edgeMargin = cGame.toFixed(60);
	static int[][] bossDefs =new int[5][];
	static int area = -1;
	static int bonusStep = 0;
	static boolean exiting = false;
	static boolean bossActive = false;
	
	private void setState2(int newState) {
		int anim = -1;
		int playFlag = 0;
		lastState = state;
		state = newState;
		switch (state) {
			case 0:
			case 1:
				switch (data[13])
				{
					case 14:
					case 15:
						anim = (data[13] == 15? 0:8) + facing;
						break;
					default:
						anim = data[13] + 0 + facing;
						break;
				}
				break;
			case 2:
				if (data[13]!=15) {
					anim = data[13] + 14 + facing;
					playFlag = 1;
				} else {
					anim = 2 + facing;
					playFlag = 1;
				}
				break;
			case 3:
				{ 
					final int sheet = 28;
					mainSprite.hasData(cGame.sprites[sheet]);
					anim = 0 + facing;
					// data[13] must be 0..16 to index pointValues.
					cGame.dragIndex+= pointValues[data[13]]
					;
					// Clears only the first slot that holds this actor.
					for(int i = 0;i<cGame.bonusSlots.length;i++)
					{
						if (cGame.bonusSlots[i]==this)
						{
							cGame.bonusSlots[i] = null;
							break;
						}
					}
					cGame.triggerEffect(7, 8, false);
					playFlag = 1;
				}
				break;
		}
		if (anim != -1) {
			// Removes the facing offset added above, so both facings reach playSequence with the
			// same base index.
			anim = (facing == 1) ? (anim - facing) : anim;
			mainSprite.playSequence(anim, (playFlag != 0) ? 1 : -1);
			updateFlags();
		}
	} 
	
	private boolean isOnScreen() {
		if (action == 1005 ||action ==1004||action ==1003||action ==1002) {
			return true;
		}
		if (posY + 180 - cGame.fromFixed(0) < 0 ||
				posY - 180 - cGame.fromFixed(0) > VIEW_HEIGHT ||
				posX + 180 < 0 ||
				posX - 180 > VIEW_WIDTH) {
			return false;
		}

		return true;
	} 
	
	private int[] computeBounds(int offX, int offY, int side, int tx, int ty) {
		// Only sides 0 and 1 are cached. Once cacheValid[side] is true, later calls get the stored
		// rectangle back unchanged, whatever offsets or frame they pass.
		if (cacheValid == null) {
			cache = new int[ 3 ][];
			cacheValid = new boolean[ 2 ];
		}
		int[] bounds = null;
		if (side < 2) {
			if (cache[ side ] == null) {
				cache[ side ] = new int[ 4 ];
			}
			if (cacheValid[ side ] == true) {
				return cache[ side ];
			}
			bounds = cache[ side ];
			cacheValid[ side ] = true;
		}
		if (mainSprite != null) {
			mainSprite.sequences.frameRect(tx, ty, side, bounds, damage, false);

			// Bit 1 of damage mirrors horizontally and bit 2 vertically, so the frame offset is
			// subtracted instead of added.
			if ((damage & 1) != 0) {
				bounds[ 0 ] -= mainSprite.sequences.frameOffsetX(tx, ty);
			} else {
				bounds[ 0 ] += mainSprite.sequences.frameOffsetX(tx, ty);
			}
			if ((damage & 2) != 0) {
				bounds[ 1 ] -= mainSprite.sequences.frameOffsetY(tx, ty);
			} else {
				bounds[ 1 ] += mainSprite.sequences.frameOffsetY(tx, ty);
			}

			// An empty frame (width + height <= 0) gets its x and width both set to -dirIndex.
			if (bounds[ 2 ] + bounds[ 3 ] <= 0) {
				bounds[ 0 ] = -dirIndex;
				bounds[ 2 ] = -dirIndex;
			}

			// Turns width and height into right and bottom edges; x = 5, width = 10 gives right =
			// 15.
			bounds[ 2 ] = bounds[ 0 ] + bounds[ 2 ];
			bounds[ 3 ] = bounds[ 1 ] + bounds[ 3 ];
		}

		bounds[ 0 ] += offX;
		bounds[ 1 ] += offY;

		bounds[ 2 ] += offX;
		bounds[ 3 ] += offY;

		return bounds;
	} 
	
	/**
	 * Reads data[0..3], and for actions 1000..1008 also data[5..9] (data[14] for 1000), so those
	 * rows need at least 10 (15) entries. Unknown actions get action -1 and are still linked into
	 * the list.
	 */
	public static Actor create(int[] data) {
		Actor actor = new Actor();
		actor.action = data[ 0 ];
		actor.dirIndex = data[ 1 ];
		actor.anchorX2 = cGame.toFixed(data[ 2 ]);
		actor.anchorY2 = cGame.toFixed(data[ 3 ]);
		actor.currentMode = -1;
		actor.pauseTimer = 0;
		actor.bitIndex = -1;
		actor.state = 0;
		switch (actor.action) {
			case -2:
				actor.collisionSize = -1;
				break;
			case 1000:
				
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.collisionSize = data[9] + 10;
				if (data[8] ==0) {
					actor.dead = true;
				}
				actor.fallbackType = data[6];
				if (data[14] ==0) {
					actor.frozen = true;
				} else
				{
					cGame.hud = actor;
				}
			break;
			case 1001:
				
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.collisionSize = data[9] + 10;
				if (data[8] ==0) {
					actor.dead = true;
				}
				actor.bitIndex = data[7];
				actor.fallbackType = data[6];
				break;
			case 1002:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.fallbackType = data[6];
				actor.collisionSize = data[9] + 10;
				break;
			case 1003:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.fallbackType = data[6];
				actor.bitIndex = data[7];
				actor.collisionSize = actor.data[9] + 10;
				break;
			case 1004:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.collisionSize = data[9] + 10;
				if (data[8] ==0) {
					actor.dead = true;
				}
				actor.bitIndex = data[7];
				actor.fallbackType = data[6];
				break;
			case 1005:
				actor.data = new int[ data.length ];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.fallbackType = data[6];
				actor.collisionSize = data[9] + 10;
				if (data[ 8 ] == 0) {
					actor.dead = true;
				}
				break;
			case 1006:
				actor.data = new int[ data.length ];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.collisionSize = data[9] + 10;
				if (data[8] ==0) {
					actor.dead = true;
				}
				actor.bitIndex = data[7];
				actor.fallbackType = data[6];
				break;
			case 1007:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.collisionSize = data[9] + 10;
				if (data[8] ==0) {
					actor.dead = true;
				}
				actor.bitIndex = data[7];
				actor.fallbackType = data[6];
				break;
			case 1008:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.currentMode = data[5];
				actor.collisionSize = data[9] + 10;
				if (data[8] ==0) {
					actor.dead = true;
				}
				actor.bitIndex = data[7];
				actor.fallbackType = data[6];
				break;
			default:
				actor.action = -1;
				break;
		}
		if (actor.currentMode > -1 && actor.action != -1) {
			if ( actor.isFreeMoving() ) 
			{
				actor.facing = ( ( actor.damage & 1 ) == 0 ) ? 0: 1;
			}
			else
			{
				actor.facing = ( ( actor.damage & 1 ) == 0 ) ? 1: 0;
			}

			
			if (actor.mainSprite != null) {
				actor.mainSprite.flip = actor.damage & (1 | 2 | 4 | 8);
			}
			cGame.entityActive[ actor.currentMode ] = true;
			cGame.highScores[ actor.currentMode ] |= 1;
			// bitIndex 3 sets bit value 8; Java masks the shift count to 0..31.
			if (actor.bitIndex > -1) {
				cGame.animFrames[ actor.currentMode ] |= 1 << actor.bitIndex;
			}
		}
		
		actor.animFrame = 0;
		Actor iter = actorSlots[0];

		// Insert into the actor list, kept sorted by stateKey()
		Actor p = null;
		// Stops at the first actor whose key is equal or greater, so a new actor goes ahead of
		// older ones with the same key.
		while (iter != null && actor.stateKey() > iter.stateKey()) {
			p = iter;
			iter = iter.next;
		}
		actor.previous = p;
		actor.next = iter;
		if (p == null) {
			actorSlots[0] = actor;
		} else {
			p.next = actor;
		}
		if (iter != null) {
			iter.previous = actor;
		}

		return actor;
	}

	/**
	 * x and y are taken as already fixed-point and replace the anchors create() converted from
	 * data[2] and data[3]. Writes data[11..14], so data needs at least 15 entries.
	 */
	private static Actor spawnAt(int[] data, int x, int y, int mode) {
		Actor actor = create( data );
		if (actor != null) {
			actor.initSprites();
			actor.anchorX2 = x;
			actor.anchorY2 = y;
			switch (mode) {
				case -1:
				case 0:
					{
						// Setting exiting blocks further bonus spawns in tickWorld until it is
						// cleared.
						exiting = true;
						actor.data[ 11] = 5;
						actor.setState3(0);
						actor.data[ 13] = y;
						actor.data[ 12] = -10;
						if (mode == -1) {
							actor.setState3(3);
							actor.bodySprite = new Animation(cGame.sprites[ 31],cGame.fromFixed(x),cGame.fromFixed(y));
							actor.bodySprite.playSequence( 0, 1);
						}
					}
					break;
				case 1:
					{
						actor.data[ 11] = cGame.randomRange(0, 500) / 100;
						actor.setState3(3);
						actor.data[ 13] = cGame.toFixed(cGame.screenHeight - 70);
						actor.data[ 14] = -edgeMargin;
						actor.data[ 12] = 10;
						actor.bodySprite = new Animation(cGame.sprites[ 31],cGame.fromFixed(x),cGame.fromFixed(y));
						actor.bodySprite.playSequence( 0, 1);
					}
					break;
				case 2:
					{
						actor.data[ 11] = cGame.randomRange(0, 500) / 100;
						actor.setState3(0);
						actor.data[ 13] = y;
						actor.data[ 14] = edgeMargin;
						actor.data[ 12] = -10;
					}
					break;
			}
			actor.syncTile();
		} else {
			actor = null;
		}

		return actor;
	}

	/**
	 * cameraX2 carries its remainder: with frameDelta 30, 90 becomes 120, then 20, and cameraY2
	 * rises by one per 100 (50 in area 3).
	 */
	static void tickWorld() {
		cGame.frameCount += cGame.frameDelta;
		cGame.cameraX2 += cGame.frameDelta;
		int MAX_DISTANCE = (area == 3)? 50:100;
		if (cGame.cameraX2 >= MAX_DISTANCE) {
			cGame.cameraX2 -= MAX_DISTANCE;
			cGame.cameraY2++;
		}
		// Raising limit makes each 500-step milestone fire once.
		if (cGame.cameraY2 >= limit )
		{
			cGame.setCellText(2,24, cGame.formatWithSeparators( limit , cGame.activePage ) + cGame.decodeLiterals(62));
			limit+= 500;
			cGame.bossDead = true;
			cGame.difficultyLevel =0;
		}
		cGame.setCellText(2,12,  cGame.formatWithSeparators(  cGame.cameraY2 , cGame.activePage ));
		if (cGame.isAtLeast(cGame.cameraY2, cGame.levelCost(3))) {
			cGame.addStat(3, cGame.cameraY2);
		}
		// While a script is running it replaces all spawning below.
		if (cGame.stats[51] != -1) {
			runScriptStep();
			return;
		}
		
		if (cGame.getTutorialState() == 1) {
			return;
		}
		if (cGame.cameraY2 >= 100) {
			// The first bonus chance is at 100; after that one per 200 band. With bonusStep 1 the
			// next needs cameraY2 >= 300, which sets bonusStep 2 (next at 500). The step is used
			// up even when the roll below fails.
			boolean isOn = ( cGame.cameraY2 >= 100
				&& !exiting &&
				( bonusStep == 0 || ( ( cGame.cameraY2 - 100 ) / 200 >= bonusStep ) ) ) ? true: false;
			if (isOn) {
				bonusStep = (bonusStep == 0) ? 1: ( (cGame.cameraY2 - 100) / 200 ) + 1;
				if (cGame.randomRange(0, 300) / 100 == 2) {
					isOn = true;
				} else {
					isOn = false;
				}
			} else {
				isOn = false;
			}
			if (isOn) {
				if (cGame.randomRange(0, 2) == 0) {
					spawnAt(cGame.bonusActorDef, cGame.toFixed(cGame.screenWidth + 50), cGame.toFixed(cGame.randomRange(100, cGame.screenHeight - 0 - 100)), 0);
				} else {
					int[] def = bossDefs[4];
					spawnVariant(def, cGame.toFixed(cGame.screenWidth), cGame.toFixed(cGame.randomRange(cGame.screenHeight / 4 * 3, cGame.screenHeight / 4 * 5)), -3);
				}
			}
		}
		// cGame.hud must be set here unless achievementDirty is true.
		if (cGame.achievementDirty == true || ( cGame.hud.currentAnim <= 0 && area == 3 )) {
			return;
		}
		if (cGame.frameCount >= cGame.currentFrame || (area == 3 && cGame.frameCount>=275)) {
			// While lastState2 is set no waves start; only the type 15 spawn can happen.
			if (lastState2 != -1) {
				if (lastState2 == 2 && phaseCounter >= 3 && area !=3) {
					spawn( 15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
					cGame.frameCount = 0;
				}
				return;
			}
			// 0: regular wave (also moves the threshold on), 1: bonus round, 2: plain row
			int nextWaveType = ( cGame.cameraY2 >= (objectCount) ) ?
				( objectCount = cGame.cameraY2 + 50 ) * 0
				:
				(
					cGame.cameraY2 / 213 >= phase ? 1: 2
				);
			if (area == 3) {
				nextWaveType = 2;
			}
			if (nextWaveType == 0) {
				cGame.frameCount = 0;
				level++;
				spawnWave();
				// On every fifth level only spawnWave runs; other levels also get a plain row.
				if (level % 5!=0) {
					nextWaveType = 2;
				}
			}
			if (nextWaveType == 1) {
				startBonusRound();
				if ( cGame.lastHits[ 0 ] != -1 ) {
					for (int i = 0; i < 5; i++) {
						cGame.lastHits[ i ] = -1;
					}
					nextWaveType = 2;
				}
			}
			if (nextWaveType == 2) {
				int spawnRoll = cGame.randomRange(0, 5);
				// Roll 0 restarts the timer at 0, 1..2 at -900, otherwise -600, so a negative
				// start lengthens the wait for the next row.
				cGame.frameCount = ( spawnRoll == 0 )?

					0:
					(
						spawnRoll <= 2?

						-900: -600
					);
				if (area == 3) {
					cGame.frameCount = 0;
				}
				// From bonusStreak 5 on, one random lane per row gets the type one below
				// bestCombo; bonusStreak 12 gives volcanos = 2.
				int volcanos = ( cGame.bonusStreak / 5 );
				int idealLane = 0;
				for (int i = 0; i < 5; i++) {
					// With bestCombo 6, difficulty = 2 + 15 + 1 = 18 and currentFrame = 2200 - 300
					// = 1900.
					if (i == 0 && cGame.bonusStreak % 5 == 0  && cGame.bonusStreak < 60 && area != 3) {
						cGame.bestCombo++;
						if (difficulty < 20) {
							difficulty = ( cGame.bestCombo / 3 ) + 15 + ( cGame.bestCombo / 5);
							if (difficulty >= 20) {
								difficulty = 20;
							}
							cGame.currentFrame = 2200 - ( cGame.bestCombo * 50 );
						}
					}

					if (volcanos > 0 && i == 0) {
						idealLane = cGame.randomRange(0, 5);
					}
					// Lane 4 stays empty while a bonus actor is out.
					if (i != 4 || bonusSpawned != true) {
						if (volcanos == 0 || cGame.bonusStreak >= 60) {
							spawn( cGame.bestCombo < 0 ? 0:cGame.bestCombo, cGame.screenWidth + 100, ( i + 1 ) * 80, spawnRoll);
						}
						else
						{
							if (i == idealLane)
							{
								int lowerType = cGame.bestCombo - 1;
								if (lowerType < 0)
								{
									lowerType=0;
								}
								spawn( lowerType, cGame.screenWidth + 100, ( i + 1 ) * 80, spawnRoll);
							}
							else
							{
								spawn( cGame.bestCombo < 0 ? 0:cGame.bestCombo, cGame.screenWidth + 100, ( i + 1 ) * 80, spawnRoll);
							}
						}
					}
				}
				// Counts every row; each fourth row adds one bonus actor near the bottom while
				// bonusSpawned is false.
				if (area != 3 && ( ++cGame.bonusStreak % 4 == 0 ) && !bonusSpawned) {
					spawn( cGame.randomRange(12, 14), cGame.screenWidth + 100, cGame.screenHeight - 0 - 70, 0
					);
					bonusSpawned = true;
				}
			}
		}
		if (cGame.goalAmount > 0) {
			// Counts down by frameDelta and restarts at 25000, so type 14 repeats at that
			// interval.
			if ( ( cGame.goalAmount -= cGame.frameDelta ) <= 0 ) {
				cGame.goalAmount = 25000;
				spawn( 14, cGame.screenWidth - 100, 0, 5);
			}
		}
	} 
}
