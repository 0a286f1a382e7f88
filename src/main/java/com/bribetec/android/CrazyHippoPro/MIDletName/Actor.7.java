package com.bribetec.android.CrazyHippoPro.MIDletName;

final class Actor implements Updatable {
	public static Animation powerUpAnim;
	private static Animation specialAnim;
	private static Animation warningAnim;
	public static Animation hitAnim;
	private static Actor firstActor = null;
	private static boolean stateFlag = false;
	static int counter = 0;
	static boolean enabled = false;
	static int bonusMode = -1;
	static int bonusModeCount = 0;
	private static int[] slots = new int[4];
	private static int boostSpeed = 0;
	static int interval = 500;
	private static int scrollSpeed = 0;
	static int driftDirection = 0;
	static int effectTimer = 0;
	static int stage = 0;
	static int[] trailY = new int[22];
	static int specialType = -1;
	private static int warningX = 0;
	private static int warningY = 0;
	static int selection = -1;
	static int phase = 0;
	private static int warningScaledX = 0;
	private static int warningScaledY = 0;
	private static int patternFrame = 0;
	static int bonus = 0;
	static int tutorialFlag = 1;
	private static int leftLimit = -cGame.scale(280);
	static boolean grabbed = false;
	static Actor warningOwner = null;
	private static int tutorialTriggerX = cGame.scale(250);
	static int statusLevel = 3;
	static int invincibleTime = 0;
	static int hitKind = -1;
	static boolean blinking = false;
	static int pickupCount = 0;
	static int x = 0;
	static int y = -1;
	private static int scoreTargetX = cGame.scale(490);
	private static int altScoreTargetX = cGame.scale(635);
	private static int scoreTargetY = cGame.scale(60);
	private static int edgeMargin = cGame.scale(60);
	private static int bounceHeight = cGame.scale(60);
	private static int moveSpeed = cGame.scale(3);
	static int[][] itemTemplates = new int[5][];
	private static int[] coinValues = {1, 5, 10, 20};
	private static boolean patternSpawned = false;
	static int[][] extraTemplates = new int[1][];
	static int powerMode = -1;
	static int bonusLevel = 0;
	static boolean hintActive = false;
	static boolean captured = false;
	private static int magnetRange = cGame.scale(500);
	private int timer;
	private int kind;
	private int[] params;
	public Animation gfx;
	int screenX;
	int screenY;
	private Actor previous;
	private Actor linked;
	private Actor next;
	private int posX;
	private int posY;
	int powerDuration;
	int state;
	private int speedFactor = 1;
	private boolean hidden = false;
	private boolean frozen = false;
	private int frameCounter = 0;
	private Animation reactionAnim = null;

	// Per-frame behaviour of an obstacle scrolling towards the player.
	private void updateObstacle() {
		if (!hidden && !frozen) {
			if (warningOwner == this) {
				checkWarning();
			}
			switch (driftDirection) {
				case 1:
					posY += cGame.scale(20);
					break;
				case 3:
					posY -= cGame.scale(20);
					break;
				default:
					break;
			}
			// While tutorial step 5 is active, the first obstacle to reach tutorialTriggerX
			// becomes the hint target, and its screen position is handed to the hint overlay.
			if (cGame.flags[51] == 5 && posX <= tutorialTriggerX) {
				cGame.x = screenX;
				cGame.y = screenY;
				cGame.hintTarget = this;
				cGame.showHint = true;
			}
			// Past leftLimit the obstacle is marked for removal with kind -1. In bonus mode 2,
			// each obstacle that leaves counts down bonusModeCount, and the mode ends at zero.
			if (posX <= leftLimit) {
				kind = -1;
				if (bonusMode == 2 && --bonusModeCount <= 0) {
					bonusMode = -1;
				}
				if (cGame.flags[51] != -1) {
					hintActive = false;
					if (tutorialFlag == -1) {
						cGame.flags[51] = 5;
						tutorialFlag = 0;
					}
				}
			}
			// Obstacles stop scrolling while the player is in state 5 or 7. Under power mode 3
			// they move at boostSpeed instead of their own params[11] speed.
			if (cGame.player.state != 5 && cGame.player.state != 7) {
				posX -= powerMode == 3 ? cGame.scale(boostSpeed) : cGame.scale(params[11]);
			}
			if (state != 4) {
				switch (params[12]) {
					case 0:
						if (specialType == 6) {
							// warningAnim is static, so only one warning runs at a time. It starts
							// once the obstacle is within half a screen width of the player, and
							// its creator becomes warningOwner.
							if (warningAnim == null && Math.abs(posX - cGame.player.posX) < cGame.scale(cGame.screenWidth >> 1)) {
								(warningAnim = new Animation(cGame.sprites[12], warningX, warningY)).setAnimation(27, 1);
								warningScaledX = cGame.scale(warningX);
								warningScaledY = cGame.scale(warningY);
								warningOwner = this;
							}
							break;
						}
						// The threshold is one and a half half-widths. The halving happens before
						// the multiply, so a scaled half-width of 401 gives 200 * 3 = 600.
						if (state == 0 && Math.abs(posX - cGame.player.posX) < cGame.scale(cGame.screenWidth >> 1) / 2 * 3) {
							setState(2, params[13]);
						}
						break;
					case 1:
						if (state == 0 && params[14] >= 0) {
							if (specialType == 10) {
								// This difference is signed, unlike the other cases, so any
								// obstacle already at or behind the player also passes it.
								if (warningAnim == null && posX - cGame.player.posX < cGame.scale(cGame.screenWidth >> 1)) {
									(warningAnim = new Animation(cGame.sprites[12], warningX, warningY)).setAnimation(27, 1);
									warningScaledX = cGame.scale(warningX);
									warningScaledY = cGame.scale(warningY);
									warningOwner = this;
								}
								break;
							}
							if (posX < cGame.player.posX + cGame.scale(90)) {
								setState(2, params[13]);
							}
						}
						break;
					case 2:
						if (specialType == 8 && state == 0 && warningAnim == null
								&& Math.abs(posX - cGame.player.posX) < cGame.scale(cGame.screenWidth >> 1)) {
							(warningAnim = new Animation(cGame.sprites[12], warningX, warningY)).setAnimation(27, 1);
							warningScaledX = cGame.scale(warningX);
							warningScaledY = cGame.scale(warningY);
							warningOwner = this;
						}
						break;
					case 3:
						if (specialType == 9 && state == 0 && warningAnim == null
								&& Math.abs(posX - cGame.player.posX) < cGame.scale(cGame.screenWidth >> 1)) {
							(warningAnim = new Animation(cGame.sprites[12], warningX, warningY)).setAnimation(27, 1);
							warningScaledX = cGame.scale(warningX);
							warningScaledY = cGame.scale(warningY);
							warningOwner = this;
						}
						break;
					default:
						break;
				}
			}
			switch (state) {
				case 1:
					if (gfx.isFinished() && (params[12] == 2 || params[12] == 1)) {
						setState(3, params[13]);
					}
					break;
				case 2:
					if (gfx.isFinished()) {
						if (params[12] == 1) {
							// Each attack cycle costs 3 from params[14], and case 1 only attacks
							// while it is non-negative. Starting at 6 gives attacks at 6, 3 and 0,
							// then stops at -3.
							params[14] -= 3;
							setState(0, params[13]);
							break;
						}
						if (params[12] == 0) {
							setState(3, params[13]);
						}
					}
					break;
				default:
					break;
			}
			// While the player's hit animation is still running, touching an obstacle knocks it
			// out (state 4). Type 3 obstacles go to state 1 instead.
			if (hitAnim != null && !hitAnim.isFinished()) {
				switch (params[12]) {
					case 0:
						if (state != 4 && cGame.intersects(getBounds(screenX, screenY, 0), cGame.player.getHitBox(3))) {
							setState(4, params[13]);
						}
						break;
					case 1:
						if (state != 4 && state != 3 && cGame.intersects(getBounds(screenX, screenY, 0), cGame.player.getHitBox(3))) {
							setState(4, params[13]);
						}
						break;
					case 2:
						if (state == 0 && cGame.intersects(getBounds(screenX, screenY, 0), cGame.player.getHitBox(3))) {
							setState(4, params[13]);
						}
						break;
					case 3:
						if (state != 1 && cGame.intersects(getBounds(screenX, screenY, 0), cGame.player.getHitBox(3))) {
							setState(1, params[13]);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	// Checks the player against projectiles, obstacles, power-ups and coins.
	private void checkCollisions() {
		if (state != 5 && state != 7) {
			int[] bounds = getBounds(screenX, screenY, 0);
			for (int i1 = 0; i1 < cGame.projectiles.length; i1++) {
				if (cGame.projectiles[i1][3] == 2) {
					// The shot hit box is relative, so both corners are shifted to this
					// projectile's position.
					int[] shotBounds = cGame.projectile.getHitBox(-3);
					shotBounds[0] += cGame.projectiles[i1][0];
					shotBounds[1] += cGame.projectiles[i1][1];
					shotBounds[2] += cGame.projectiles[i1][0];
					shotBounds[3] += cGame.projectiles[i1][1];
					if (specialAnim != null && specialType == 7) {
						// This distance is compared unscaled.
						if (Math.abs(cGame.projectiles[i1][0] - screenX) < 80 && Math.abs(cGame.projectiles[i1][1] - screenY) < 80) {
							cGame.projectiles[i1][3] = 0;
							if (warningAnim == null) {
								(warningAnim = new Animation(cGame.sprites[12], warningX, warningY)).setAnimation(27, 1);
								warningScaledX = cGame.scale(warningX);
								warningScaledY = cGame.scale(warningY);
							}
						}
					} else if (cGame.intersects(shotBounds, bounds)) {
						takeHit();
						cGame.projectiles[i1][3] = 0;
					}
				}
			}
			for (Actor other = firstActor; other != null; other = other.next) {
				switch (other.kind) {
					case 1004:
						// Obstacles do no damage during invincibility, in power modes 0 and 3, or
						// while caught.
						if (invincibleTime == 0 && powerMode != 3 && powerMode != 0 && other.state != 4 && !cGame.caught) {
							switch (other.params[12]) {
								case 0:
									if (specialType != 6 && (other.state == 2 || other.state == 3)
											&& cGame.intersects(other.getBounds(other.screenX, other.screenY, 0), bounds)) {
										hitKind = 0;
										takeHit();
										// If the hit was fatal, hitKind is cleared again, so it
										// only records non-fatal hits.
										if (state == 5) {
											hitKind = -1;
										}
										cGame.updateStat(5, 1);
									}
									break;
								case 1:
									// grabbed blocks repeat grabs until it is cleared in
									// updateItem. The grab sets statusLevel to -1 and starts a
									// 4000 effect timer.
									if (!grabbed && other.state == 2 && invincibleTime == 0 && powerMode != 3 && powerMode != 0
											&& cGame.intersects(other.getBounds(other.screenX, other.screenY, 0), bounds)) {
										grabbed = true;
										takeHit();
										statusLevel = -1;
										cGame.updateStat(5, 1);
										effectTimer = 4000;
										if (cGame.hintState == 3) {
											cGame.redraw = true;
											cGame.hintState = 0;
										}
									}
									break;
								case 2:
									if (specialType != 8 && cGame.intersects(other.getBounds(other.screenX, other.screenY, 0), bounds)) {
										hitKind = 2;
										takeHit();
										if (state == 5) {
											hitKind = -1;
										}
										cGame.updateStat(5, 1);
										cGame.playSound(16);
									}
									break;
								case 3:
									if (specialType != 9 && cGame.intersects(other.getBounds(other.screenX, other.screenY, 0), bounds)) {
										takeHit();
										cGame.updateStat(5, 1);
									}
									break;
								default:
									break;
							}
						}
						break;
					case 1006:
						// Power-ups are only collected while the player has lives left.
						if (other.state != 2 && cGame.lives > 0 && cGame.intersects(other.getHitBox(0), bounds)) {
							cGame.updateStat(1, 1);
							switch (other.params[11]) {
								case 0:
									switch (powerMode) {
										case -1:
										case 4:
											cGame.redraw = true;
											cGame.hintState = 0;
											// Durations are indexed [mode][upgradeLevel(33 +
											// mode)]. Mode 3 reads slot 36 and mode 4 reads slot
											// 37.
											powerDuration = cGame.durations[0][upgradeLevel(33)];
											powerMode = 0;
											powerUpAnim.setAnimation(0, -1);
											cGame.showMessage(8, 15, true);
											break;
										case 0:
											// Collecting the same power-up again only refreshes
											// its duration.
											powerDuration = cGame.durations[powerMode][upgradeLevel(powerMode + 33)];
											break;
										default:
											break;
									}
									break;
								case 1:
									blinking = false;
									hitAnim.setAnimation(8, 1);
									// Every hostile projectile (state 2) is switched to state 1,
									// and its fields 4 and 7 are reset.
									for (int i1 = 0; i1 < cGame.projectiles.length; i1++) {
										if (cGame.projectiles[i1][3] == 2) {
											cGame.projectiles[i1][3] = 1;
											cGame.projectiles[i1][4] = 0;
											cGame.projectiles[i1][7] = 0;
										}
									}
									cGame.showMessage(8, 24, false);
									break;
								case 2:
									if (++cGame.lives > cGame.maxLives) {
										cGame.lives = cGame.maxLives;
									}
									cGame.updateHud();
									cGame.showMessage(8, 25, false);
									break;
								case 3:
									switch (powerMode) {
										case -1:
										case 0:
										case 3:
										case 4:
											// The message only shows when not already boosted. The
											// duration is refreshed in either case.
											if (powerMode != 3) {
												cGame.showMessage(8, 23, true);
											}
											cGame.redraw = true;
											cGame.hintState = 0;
											powerDuration = cGame.durations[3][upgradeLevel(36)];
											powerMode = 3;
											// Filling the trail with the current Y makes it start
											// as a single point rather than a streak.
											for (int i1 = 0; i1 < trailY.length; i1++) {
												trailY[i1] = screenY;
											}
											powerUpAnim.setAnimation(1, -1);
											changeState(2);
											break;
										default:
											break;
									}
									break;
								case 4:
									switch (powerMode) {
										case -1:
										case 0:
											cGame.redraw = true;
											cGame.hintState = 0;
											powerDuration = cGame.durations[4][upgradeLevel(37)];
											powerMode = 4;
											powerUpAnim.setAnimation(5, -1);
											cGame.showMessage(8, 22, false);
											break;
										case 4:
											powerDuration = cGame.durations[4][upgradeLevel(37)];
											break;
										default:
											break;
									}
									break;
								case 5:
									cGame.bonusCount++;
									cGame.updateStat(8, 1);
									cGame.showMessage(8, 13, false);
									break;
								default:
									break;
							}
							// Dismissing sets the item to state 2, which the check above skips, so
							// an item can't be collected twice.
							other.dismiss(2);
						}
						break;
					case 1007:
						if (other.state != 2) {
							if (cGame.intersects(other.getBounds(other.screenX, other.screenY, 0), bounds)) {
								// Item type 4 is not a coin. Touching it starts its pull toward
								// the player (state 3), which only happens once.
								if (other.params[16] == 4) {
									if (other.state != 3) {
										cGame.playSound(14);
										other.setItemState(3);
										blinking = true;
										hitAnim.setAnimation(8, 1);
									}
									break;
								}
								// Type 3 launched items can't be collected while still in their
								// launch phase.
								if (other.state == 0 && other.params[15] == 3) {
									break;
								}
								cGame.setHudAnim(2, 20, 29, -2, 2);
								cGame.setHudProperty(2, 20, 2, screenX);
								cGame.setHudProperty(2, 20, 3, screenY);
								cGame.setHudVisible(2, 20, true);
								cGame.restartHud(2, 20);
								other.setItemState(2);
								// params[16] ranges over 0..3 here because type 4 was handled
								// above, matching the four coinValues.
								cGame.coins += coinValues[other.params[16]];
								cGame.setHudText(2, 11, cGame.formatNumber(cGame.coins, cGame.digitCount));
								// This keeps the best coin total in stat 2.
								if (cGame.isGreater(cGame.coins, cGame.getStat(2))) {
									cGame.updateStat(2, cGame.coins);
								}
								cGame.showMessage(6, other.params[16] == 0 ? 10 : 12, false);
								break;
							}
							// coins within range are pulled in while the magnet is active
							if (powerMode == 4 && Math.abs(other.posX - posX) < magnetRange && Math.abs(other.posY - posY) < magnetRange
									&& other.params[16] != 4 && other.state != 3) {
								other.setItemState(3);
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	private void takeHit() {
		if (invincibleTime <= 0 && powerMode != 3 && powerMode != 0 && !cGame.caught) {
			if (cGame.flags[51] == 6 || cGame.flags[51] == 7) {
				tutorialFlag = -1;
			}
			// Lives clamp at 0. Reaching zero moves the player to state 5, otherwise to state 4
			// with blinking.
			if (--cGame.lives <= 0) {
				cGame.lives = 0;
				changeState(5);
			} else {
				changeState(4);
				blinking = true;
				hitAnim.setAnimation(8, 1);
			}
			cGame.updateHud();
		}
	}

	private void checkWarning() {
		// The warning resolves when the owner arrives within moveSpeed of its position or has
		// passed it to the left. Clearing both statics lets a new warning start.
		if (warningAnim != null && !warningAnim.isFinished() && (isInRange(posX, posY, moveSpeed) || warningScaledX > posX)) {
			warningAnim = null;
			warningOwner = null;
			switch (kind) {
				case 1004:
					reactionAnim.setAnimation(params[12] + 0, 1);
					setState(params[12] == 0 ? 4 : 1, params[13]);
					break;
				case 1007:
					{
						// The coin is replaced by a random item template and then removed.
						spawnItem(itemTemplates[cGame.random(1, 4)], posX, posY, -2);
						kind = -1;
						break;
					}
				default:
					break;
			}
		}
	}

	// Spawns a coin pattern from a sprite frame, plus a few random items.
	private static void spawnPattern() {
		// Draws below 100 pick a frame from the 69.. range, the rest from 67..68.
		if (cGame.random(0, 300) / 100 == 0) {
			patternFrame = cGame.random(69, 78);
		} else {
			patternFrame = cGame.random(67, 69);
		}
		int offset;
		// Only frames 67 and 68 get a random vertical offset within the middle half of the screen.
		if (patternFrame != 67 && patternFrame != 68) {
			offset = 0;
		} else {
			offset = cGame.random(cGame.screenHeight >> 2, cGame.screenHeight - (cGame.screenHeight >> 2));
		}
		// When drifting down (direction 1), the pattern starts a full screen height plus the
		// offset above the view, so the downward drift carries it into sight.
		int shiftY = driftDirection == 1 ? offset + cGame.screenHeight : -offset;
		int count = cGame.sprites[14].getFrameModuleCount(patternFrame);
		for (int i4 = 0; i4 < count; i4++) {
			if (!patternSpawned && i4 == count - 1) {
				patternSpawned = true;
			}
			// The frame layout is placed one screen width to the right, so the pattern scrolls in
			// from off-screen.
			spawnItem(itemTemplates[0], cGame.scale(cGame.sprites[14].getFrameModuleX(patternFrame, i4) + cGame.screenWidth),
					cGame.scale(cGame.sprites[14].getFrameModuleY(patternFrame, i4) - shiftY), -6);
			// The first two modules each add one random item, placed in the top or bottom quarter.
			if (i4 < 2) {
				int itemX = cGame.scale(cGame.random(cGame.screenWidth, cGame.screenWidth << 1));
				int itemY = cGame.random(0, 2) == 0 ? cGame.scale(cGame.random(cGame.screenHeight >> 3, cGame.screenHeight >> 2))
						: cGame.scale(cGame.screenHeight - cGame.random(cGame.screenHeight >> 4, cGame.screenHeight >> 2));
				int itemType = cGame.random(1, 4);
				spawnItem(itemTemplates[itemType], itemX, itemY, -6);
			}
		}
	}

	// Per-frame behaviour of a collectible item.
	private void updateItem() {
		if (!hidden && !frozen) {
			boolean finished = gfx.isFinished();
			if (warningOwner == this) {
				checkWarning();
			}
			if (cGame.hintTarget != null && this == cGame.hintTarget && cGame.hintTarget.params[16] == 0
					&& cGame.hintTarget.posX < cGame.scale(cGame.screenWidth - (cGame.screenWidth >> 3))) {
				spawnPattern();
			}
			switch (state) {
				case 0:
					switch (params[15]) {
						// This is a launch arc. The horizontal speed drops by 1 each frame, and
						// once it reaches 4 the item switches to plain scrolling. Starting at 8 it
						// moves 8, 7, 6, 5 and rises on the first three.
						case 0:
							posX += cGame.scale(params[11]);
							params[11]--;
							if (params[11] > 4) {
								posY -= cGame.scale(params[12]);
								break;
							}
							params[11] = 4;
							setItemState(1);
							break;
						case 1:
							posX += cGame.scale(params[11]);
							params[11]--;
							if (params[11] > 4) {
								posY += cGame.scale(params[12]);
								break;
							}
							params[11] = 4;
							setItemState(1);
							break;
						case 2:
							// params[13] == -1 means the item is still falling. Its fall speed
							// grows by 2 up to 22, and on landing the bounce begins with
							// bounceHeight and an upward speed of 10.
							if (params[13] == -1) {
								if (posY < params[14]) {
									posY += cGame.scale(params[12]);
									if (params[12] <= 20) {
										params[12] += 2;
									}
									if (posY >= params[14]) {
										posY = params[14];
										params[13] = bounceHeight;
										params[11] = 0;
										params[12] = -10;
									}
								}
								break;
							}
							// Each landing halves the bounce height, and the item settles once the
							// height is at most scale(10). With unit scale, 60 becomes 30, 15,
							// then 7, which settles.
							if (posY > params[14]) {
								params[13] = params[13] >> 1;
								posY = params[14];
								params[12] = -10;
								if (params[13] <= cGame.scale(10)) {
									setItemState(1);
								}
								break;
							}
							posX += cGame.scale(params[11]);
							posX -= cGame.scale(scrollSpeed);
							posY += cGame.scale(params[12]);
							// At the apex, params[14] minus the height, the vertical speed
							// reverses.
							if (posY <= params[14] - params[13]) {
								params[12] = -params[12];
							}
							break;
						case 3:
							posX -= cGame.scale(params[11]);
							params[11]++;
							posY += cGame.scale(params[12]);
							if (params[11] >= 0) {
								setItemState(1);
							}
							break;
						default:
							break;
					}
					break;
				case 1:
					// During the tutorial a type 4 item homes on the player at half speed,
					// otherwise it drifts in a straight line. It is removed once it goes off the
					// left edge or above the top.
					if (params[16] == 4) {
						if (cGame.flags[51] != -1) {
							moveToward(cGame.player.posX, cGame.player.posY, moveSpeed >> 1);
							if (cGame.flags[51] == 8 && posX < cGame.scale(cGame.screenWidth / 8 * 5)) {
								cGame.hintTarget = this;
								cGame.x = screenX;
								cGame.y = screenY;
								cGame.showHint = true;
							}
						} else {
							posX -= cGame.scale(params[11]);
							posY -= cGame.scale(params[12]);
						}
						if (posX >= -edgeMargin && posY > 0) {
							break;
						}
						kind = -1;
						break;
					}
					// Scrolling items speed up by 1 per frame until they reach 15.
					if (params[15] == 2) {
						posX -= cGame.scale(15);
					} else {
						posX -= cGame.scale(params[11]);
						if (params[11] < 15) {
							params[11]++;
						}
					}
					if (posX >= -edgeMargin && posY <= cGame.scale(cGame.screenHeight) + edgeMargin) {
						break;
					}
					kind = -1;
					break;
				case 2:
					if (params[16] == 4) {
						if (finished) {
							kind = -1;
						}
						break;
					}
					// Items drawn from sprite 31 fly to the alternate HUD counter.
					if (gfx.sprite == cGame.sprites[31]) {
						if (moveToward(altScoreTargetX, scoreTargetY, moveSpeed)) {
							cGame.setHudAnim(2, 18, 8, -2, 4);
							kind = -1;
						}
						break;
					}
					if (moveToward(scoreTargetX, scoreTargetY, moveSpeed)) {
						cGame.setHudAnim(2, 18, 8, -2, 3);
						kind = -1;
					}
					break;
				case 3:
					if (params[16] == 4) {
						// On reaching the player, the item makes the capture effect start:
						// downward drift, a timed effect and a new coin pattern. It also releases
						// any grab.
						if (!cGame.caught) {
							if (moveToward(cGame.player.posX, cGame.player.posY, moveSpeed)) {
								cGame.caught = true;
								driftDirection = 1;
								effectTimer = cGame.durations[2][upgradeLevel(35)];
								if (cGame.hintState == 3) {
									cGame.redraw = true;
									cGame.hintState = 0;
								}
								spawnPattern();
								if (grabbed) {
									grabbed = false;
								}
								if (cGame.flags[51] != -1) {
									hintActive = false;
								}
							}
							break;
						}
						// While caught, the item rides with the player and is released once
						// effectTimer drops below 500.
						posX = cGame.player.posX;
						posY = cGame.player.posY;
						if (effectTimer < 500) {
							setItemState(2);
						}
						break;
					}
					if (moveToward(cGame.player.posX, cGame.player.posY, moveSpeed)) {}
					break;
				case 4:
					if (reactionAnim.isFinished()) {
						reactionAnim = null;
						setItemState(0);
					}
					break;
				default:
					break;
			}
			switch (driftDirection) {
				case 1:
					posY += cGame.scale(20);
					break;
				case 3:
					posY -= cGame.scale(20);
					break;
				default:
					break;
			}
			// Items are held above the bottom edge, except while caught so they can drift off with
			// the player.
			if (posY > cGame.scale(cGame.screenHeight) - edgeMargin && !cGame.caught) {
				posY = cGame.scale(cGame.screenHeight) - edgeMargin;
			}
			syncPosition();
			frameCounter = 0;
		}
	}
}
