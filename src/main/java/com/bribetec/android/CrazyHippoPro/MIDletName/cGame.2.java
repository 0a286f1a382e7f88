package com.bribetec.android.CrazyHippoPro.MIDletName;

public final class cGame extends BaseGame implements Updatable, Runnable {

	static int screenWidth = 800;
    private static int cameraX2;
    
    private static int dragStartX, dragDirection, armor;
    private static int slideOffset;
	private static boolean dragging;

    static int cooldown;
    private static int pendingMenu;
    private static int lastButton;
    private static boolean[] buttonEnabled;

    private static AppManager appManager;
    
    static boolean firstRun2;

    public static boolean paused2;
    
    static int cursor;
    
    public static DataTable hud;
    
    private static int activeMenu[];
    
    static int goalAmount;
    static int cursorIndex;
    
    private static int eventIndex;
    
    static boolean firstRun;

    private static int costs[];

    public static int zoneX, zoneY;
    
    static int frameDelta;

    private static int cellA[], backgroundMenu[];

    private static byte[] debugText;
    private static byte[] rawData;
    private static byte[] fileData;
    private static byte[][] dataBlocks;
    
    static short[][][] cellState;
    public static int[] animFrames, levelIds;
    private static int[] colStates, costValues, cooldowns, rowOffsets;
    static int[] stats;
    private static short[][][] layoutDefaults;
    
    public static int lastEvent;
    private static int extraFlags;
    
	static int fontType;
    
    private static int buttonHeld, menuPage, columnCount, activeColumn;
    private static int progressValue;

    public static int[] highScores;

    static boolean muted;

	static int pauseX;
    
    static boolean hasMouse;

    public static int activePage;
    
    static boolean soundFlag;
    
    private static int cellIndex;
    
    private static int pathIndex, pathSpeeds[];
    
    private static int pendingPrice;

    private static int actionTimer;

    private static void updateLanes() {
    	advanceAnimation(6);
    	wrapRowPositions(6);
    	if (hasActiveSlot(19)){
			if (!buttonEnabled[0]){
				if (columnCount != 1) {
	     			columnCount = 1;
	    			slideOffset = 10;
				}
				clearSlotCounters(19);
			}
    	}
    	switch (columnCount) {
    		default:
    			break;
    		case 1:
    			// slide the rows up, speeding up to 80 per step
    			for (int i = 5; i <= 28; i++){
    				setCellValue(6, i, 3, cellState[6][i][3] - slideOffset);
    			}
    			if (slideOffset < 80) {
    				// The speed grows by 8 per frame and is capped at 80. Starting from 10 it runs
    				// 18, 26, … 74, then 82 is cut to 80.
    				if ((slideOffset += 8) > 80) {
    					slideOffset = 80;
    				}
    			}
    			if (cellState[6][7][3] <= -80) {
    				setGroupVisible(7, false, true);
    				setGroupVisible(4, true, true);
    			}
    			break;
    		case 3:
    			// slide the rows in until the first one stops at 360
    			int offset = 0;
    			for (int i = 5; i <= 28; i++) {
    				short tmp = cellState[6][i][3];
    				// Row 5 is the first row handled, so the correction is known before any row
    				// moves and every row gets the same shift. Row 5 stops exactly at 360.
    				if (i == 5) {
    					if (tmp - slideOffset < 360) {
    						offset = 360 - (tmp - slideOffset);
    						columnCount = 0;
    					}
    				}
    				setCellValue(6, i, 3, tmp - slideOffset + offset);
    			}
    			if (slideOffset > 10) {
    				if ((slideOffset -= 8) < 10) {
    					slideOffset = 10;
    				}
    			}
    			break;
    	}
    	laneInput:
    	if (columnCount != 3 && columnCount != 1) {
  	    	if (wasPressed(0)) {
    	    	dragStartX = extraFlags;
    	    } else if (isHeld(0)) {
    	    	// Each frame moves at most 100 px. A zero movement keeps the previous
    	    	// dragDirection.
    	    	int dragX = extraFlags - dragStartX;
    	    	if (Math.abs(dragX) > 100) {
    	    		if (dragX > 0) {
    	    			dragX = 100;
    	    		} else {
    	    			dragX = -100;
    	    		}
    	    	}
    	    	if (dragX < 0) {
    	    		dragDirection = 0;
    	    	} else if (dragX > 0) {
    	    		dragDirection = 1;
    	    	}
    	    	boolean allowMove = false;
    	    	int mapState = shiftMapColumns();
    	    	// allowMove set means the drag is not applied this frame, at the end
    	    	// shiftMapColumns reports.
    	    	if ((mapState == -1 && dragX > 0) || (mapState == 1 && dragX < 0)) {
    	    	   allowMove = true;
    	    	}
    	    	if (!allowMove) {
    	    		for (int i = 5; i <= 28; i++) {
    	    			short tmp = cellState[6][i][2];
    	    			setCellValue(6, i, 2, tmp + dragX);
    	    			// a column leaving the screen wraps around to the other side
    	    			if ((i == 5 || i == 11 || i == 17 || i == 23) && (tmp + dragX < -240 || tmp + dragX > screenWidth)) {
    	    				boolean isPrevious = false;
    	    				if (tmp + dragX < -240) {
    	    					isPrevious = true;
    	    				}
    	    				for (int j = i; j <= i + 5; j++) {
    	    					int mapMenu, mapMenuId;
    	    					switch (j - i) {
    	    						case 1:
    	    							mapMenu = getCellValue(6, j);
    	    							if (isPrevious) {
    	    	    	    				mapMenu += 4;
    	    	    	    			} else {
    	    	    		    			mapMenu -= 4;
    	    	    		    		}
    	    	    		    		setSpriteFrame(6, j, mapMenu);
    	    	    		    		break;
    	    	    		    	case 2:
    	    	    		    		// Frames 91..106 map to levels 0..15. Out-of-range frames
    	    	    		    		// are clamped so the stats, costs and text indexes stay
    	    	    		    		// inside 16 entries.
    	    	    		    		mapMenu = getCellValue(6, j-1) - 91;
    	    	    	    			if (mapMenu < 0) {
    	    	    	    				mapMenu = 0;
    	    	    	    			} else if (mapMenu >= 16) {
    	    	    	    				mapMenu = 15;
    	    	    	    			}
    	    	    		    		mapMenuId = isAtLeast(stats[mapMenu + 17], levelCost(mapMenu));
    	    	    		    		setCellNumber(6, j, mapMenuId);
    	    	    		    		break;
    	    	    		    	case 3:
    	    	    		    		mapMenu = getCellValue(6, j-2) - 91;
    	    	    		    		if (mapMenu < 0) {
    	    	    	    				mapMenu = 0;
    	    	    	    			} else if (mapMenu >= 16) {
    	    	    	    				mapMenu = 15;
    	    	    	    			}
    	    	    		    		setCellText(6, j, new StringBuffer().append(getText(mapMenu + 63)).append(formatWithSeparators(levelCost(mapMenu), activePage)).toString());
    	    	    		    		break;
    	    	    		    	case 4:
    	    	    		    		mapMenu = getCellValue(6, j-3) - 91;
    	    	    		    		if (mapMenu < 0) {
    	    	    	    				mapMenu = 0;
    	    	    	    			} else if (mapMenu >= 16) {
    	    	    	    				mapMenu = 15;
    	    	    	    			}
    	    	    		    		setCellText(6, j, new StringBuffer().append(getText(79)).append(formatWithSeparators(costs[mapMenu], activePage)).toString());
    	    	    		    		break;
    	    	    		    	default:
    	    	    	    			break;
    	    	    			}
    	    	    			int value = cellState[6][j][2];
    	    	    			if (isPrevious) {
    	    	    				value += screenWidth - -240;
    	    	    			} else {
    	    	    				value -= screenWidth + 240;
    	    	    			}
    	    	    			setCellValue(6, j, 2, value);
    	    	    		}
        	    			boolean canInteract = false;
        	    			// Only columns showing a frame in 91..106 are shown and can be used.
        	    			if (getCellValue(6, i + 1) <= 106 && getCellValue(6, i + 1) >= 91) {
        	    				canInteract = true;
        	    			}
    						for (int j = i; j <= i + 4; j++) {
        	    				switch (j - i) {
    	    						case 0:
    	    						case 1:
    	    							setCellFlag(6, j, canInteract);
    	    							break;
    	    						case 2:
    	    							setSpriteMirrored(6, j, canInteract);
    	    							break;
    	    						default:
    	    							setCellLocked(6, j, canInteract);
    	    							break;
        	    				}
        	    			}
    	    			}
    	    		}
    	    	}
    	    	shiftMapColumns();
    	    	dragStartX = extraFlags;
    	    }
    	    
    	    if(wasReleased(0)) {
    	    	int closest;
    			closest = shiftMapColumns();
    			int newX = screenWidth;
    			switch (closest) {
    	    		default:
    	    			break;
    				case -1:
    				case 1:
    					if (closest == -1) {
    	    	   			dragDirection = 0;
    	    	   		} else {
    	    	   			dragDirection = 1;
    	    	   		}
    					newX = 100;
    					break;
    				case 0:
    					// At the first level (frame 91) or the last (106), the lanes are pulled
    					// back by exactly how far they went past the rest position.
    					if (getCellValue(6, 6) == 91 && cellState[6][5][2] > layoutDefaults[6][5][2]) {
    						dragDirection = 0;
    						newX = cellState[6][5][2] - layoutDefaults[6][5][2];
    					} else if (getCellValue(6, 24) == 106 && cellState[6][23][2] < layoutDefaults[6][17][2]) {
    						dragDirection = 1;
    						newX = layoutDefaults[6][17][2] - cellState[6][23][2];
    					} else {
    						for (int i = 5; i <= 23; i += 6) {
    		    				short value2 = cellState[6][i][2];
    	        				if (value2 < layoutDefaults[6][5][2]) {
    	    						if (dragDirection == 0) {
    	    							newX = layoutDefaults[6][11][2] - layoutDefaults[6][5][2] + value2 - layoutDefaults[6][5][2];
    		    					} else {
    		    						newX = layoutDefaults[6][5][2] - value2;
    		    					}
    	    					}
    	    				}
    	    				// newX still at screenWidth or 0 means no snap is needed. break
    	    				// laneInput then skips starting the snap animation.
    	    				if (newX != screenWidth && newX != 0) {
    	    					break;
    	    				}
    	    				// nothing to snap back
    	    				break laneInput;
    					}
    			}
    			// split the distance into a run of steps growing by 5, plus a leftover
    			slideOffset = 0;
    			int resetX = 0;
    			for (int i = 5; i < 100; i += 5) {
    				resetX += i;
    				if (resetX == newX) {
    					armor = 0;
    					slideOffset = i;
    					break;
    				} else if (resetX > newX) {
    					// armor is the part the shorter run cannot reach and is moved in one go on
    					// the first frame. Distances over 950 (5 + 10 + … + 95) leave slideOffset
    					// at 0.
    					armor = newX + (i - 5) - (resetX - i);
    					slideOffset = i - 10;
    					break;
    				}
    			}
    	    	dragging = true;
    	    }
    	    if (dragging) {
				for (int i = 5; i <= 28; i++) {
    	    		short cellX = cellState[6][i][2];
    	    		
    	    		// The leftover armor goes on the first frame without taking a step off
    	    		// slideOffset. After that, slideOffset falls by 5 each frame until a column
    	    		// start lands on the rest position.
    	    		if (armor != 0) {
    	    			setCellValue(6, i, 2, dragDirection == 0 ? cellX - armor : cellX + armor);
    	    		} else {
    	    			setCellValue(6, i, 2, dragDirection == 0 ? cellX - slideOffset : cellX + slideOffset);
    	    		}
    	    	}
				int resetX;
				shiftMapColumns();
    	    	if (armor != 0) {
    	    		armor  = 0;
    	    	} else {
    	    		slideOffset -= 5;
    	    	}
				for (int i = 5; i <= 23; i += 6) {
    	    		resetX = cellState[6][i][2];
    	    		if (resetX == layoutDefaults[6][5][2]) {
    	    			dragging = false;
    	    		}
    	    	}
    	    }
  	    }
		for (int i = 6; i <= 24; i += 6) {
    		short value2 = cellState[6][i][2];
			if (value2 == layoutDefaults[6][6][2]) {
				// The marker moves 48 px per level from its rest x, for the column whose frame
				// cell is at rest. Frame 93 gives +96.
				setCellValue(6, 32, 2, layoutDefaults[6][32][2] + (getCellValue(6, i) - 91) * 48);
				break;
			}
		}
    }

	private static void drawScoreDigits(int xOff) {
    	int offset = -1;
    	// xOff is clamped to -1..9. Each column then has its own base (11, 0, 22), so xOff 3 in
    	// column 2 draws image 26.
    	if (xOff >= 9) {
    		offset = 9;
    	} else if (xOff > -1) {
    		offset = xOff;
    	}
		switch (activeColumn) {
			default:
				break;
			case 0:
				offset += 11;
				setCellImage(11, 83, 5, offset + 1);
				break;
			case 1:
				offset += 0;
				setCellImage(11, 82, 5, offset + 1);
				break;
			case 2:
				offset += 22;
				setCellImage(11, 81, 5, offset + 1);
				break;
		}
	}

	private static void initOptionsPanel() {
		cellA[8] = 0;
		resetCell(8);
		setFlagBit(8, true);
		for (int i = 1; i <= 4; i++) {
			// Cells 1..4 take their x from cooldowns[0..3].
			setCellValue(5, i, 2, cooldowns[i - 1]);
		}
	}

	private static void scrollReelRows(int skipX) {
		for (int i = 7; i <= 42; i++) {
			setCellValue(11, i, 3, cellState[11][i][3] + skipX);
			if (skipX > 0) {
				if (i == 7 || i == 16 || i == 25 || i == 34) {
					// The rows start at 7, 16, 25 and 34, nine cells each. A row passing 383 wraps
					// up by 336 to 47, which is the lower bound below, so the two bounds meet.
					if (cellState[11][i][3] >= 383) {
						if (pathIndex >= 0) {
			    			pathIndex--;
			    		}
			    		for (int j = i; j < i + 3; j++) {
			    			if (j == i) {
					    		setSpriteMirrored(11, j, pathIndex >= 0);
					    	} else {
					    		setCellFlag(11, j, pathIndex >= 0);
					    	}
					    }
			    		for (int j = i + 4; j <= i + 5; j++) {
					    	boolean isVisible = false;
					    	// On page 1 the cell at i + 5 stays hidden.
					    	if ((j != i + 12 - 7 || menuPage != 1) && pathIndex >= 0) {
					    		isVisible = true;
					    	}
					    	setSpriteMirrored(11, j, isVisible);
					    }
						for (int j = i + 6; j <= i + 8; j++) {
					    	setCellLocked(11, j, pathIndex >= 0);
					    }
						for (int j = i; j <= i + 8; j++) {
							setCellValue(11, j, 3, cellState[11][j][3] - 336);
						}
						scrollMenu(i + 1, false);
					}
				}
	    	} else if (skipX < 0) {
	    		if (i == 7 || i == 16 || i == 25 || i == 34) {
		    		if (cellState[11][i][3] <= 47) {
		    			// pathIndex stays between -1 and pathSpeeds[menuPage]. Rows past either
		    			// end are hidden rather than filled.
		    			if (pathIndex < pathSpeeds[menuPage]) {
			    			pathIndex++;
			    		}
			    		for (int j = i; j < i + 3; j++) {
			    			if (j == i) {
					    		setSpriteMirrored(11, j, pathIndex < pathSpeeds[menuPage]);
					    	} else {
					    		setCellFlag(11, j, pathIndex < pathSpeeds[menuPage]);
					    	}
					    }
			    		for (int j = i + 4; j <= i + 5; j++) {
					    	boolean isVisible = false;
					    	if ((j != i + 12 - 7 || menuPage != 1) && pathIndex >= 0) {
					    		isVisible = true;
					    	}
					    	setSpriteMirrored(11, j, isVisible);
					    }
						for (int j = i + 6; j <= i + 8; j++) {
					    	setCellLocked(11, j, pathIndex < pathSpeeds[menuPage]);
					    }
						for (int j = i; j <= i + 8; j++) {
							setCellValue(11, j, 3, cellState[11][j][3] + 336);
						}
						scrollMenu(i + 1, true);
		    		}
	    		}
	    	}
		}
	}
	private static void handleSliderDrag() {
    	if (wasPressed(0)) {
	    	dragStartX = extraFlags;
	    	dragDirection = -1;
	    	dragging = false;
	    } else if (isHeld(0)) {
	    	int dragX = extraFlags - dragStartX;
	    	if (Math.abs(dragX) > 150) {
	    		if (dragX > 0) {
	    			dragX = 150;
	    		} else {
	    			dragX = -150;
	    		}
	    	}
	    	if (dragX < 0) {
	    		dragDirection = 0;
	    	} else if (dragX > 0) {
	    		dragDirection = 1;
	    	}
			for (int i = 5; i <= 10; i++) {
				setCellValue(5, i, 2, cellState[5][i][2] + dragX);
			}
			// The first group showing 151 cannot go past x 500, and the second showing 156 cannot
			// go before 300. These are the two ends of the list.
			if (getCellValue(5, 6) == 151 && cellState[5][5][2] >= 500) {
				int currentX = cellState[5][5][2] - 500;
				for (int i = 5; i <= 10; i++) {
					setCellValue(5, i, 2, cellState[5][i][2] - currentX);
				}
			} else if (getCellValue(5, 9) == 156 && cellState[5][8][2] <= 300) {
				int currentX = 300 - cellState[5][8][2];
				for (int i = 5; i <= 10; i++) {
					setCellValue(5, i, 2, cellState[5][i][2] + currentX);
				}
			}
			for (int i = 5; i <= 10; i += 3) {
	    		short sliderX = cellState[5][i][2];
				if (sliderX < -400 || sliderX > layoutDefaults[5][8][2]) {
					// jump over to the other side
					for (int j = i; j < i + 3; j++) {
						// A group past an edge jumps by twice screenWidth (1600 at 800) and its
						// frame moves by 2, since two groups alternate.
						setCellValue(5, j, 2, cellState[5][j][2] + (sliderX < -400 ? screenWidth << 1 : -screenWidth << 1));
					}
	    			int numX = getCellValue(5, i + 1);
	    			if (dragDirection == 0) {
	    				numX += 2;
	    			} else {
	    				numX -= 2;
	    			}
	        		setSpriteFrame(5, i + 1, numX);
	    			// Frames above 156 share the last text (258).
	    			int sliderNum = getCellValue(5, i + 1) - 151;
	    			if (sliderNum > 5) {
	    				sliderNum = 5;
	    			}
	    			sliderNum += 253;
	    			setCellText(5, i + 2, getText(sliderNum));
	        		// The marker follows the group that did not wrap.
	        		setSliderValue(i == 5 ? 9 : 6);
				}
			}
	    	dragStartX = extraFlags;
	    }
	    
	    if(wasReleased(0)) {
			short sliderX = cellState[5][5][2];
			// No snap is started when the first group already rests at one of the stop positions.
			if (sliderX != layoutDefaults[5][5][2] && sliderX != layoutDefaults[5][8][2] && sliderX != -400) {
	    		dragging = true;
			}
			if (getCellValue(5, 6) == 151 && cellState[5][5][2] >=  layoutDefaults[5][5][2]) {
				snapSliderToStep(0);
			} else if (getCellValue(5, 9) == 156 && cellState[5][8][2] <=  layoutDefaults[5][5][2]) {
				snapSliderToStep(1);
			} else {
				if (dragDirection == 0) {
					snapSliderToStep(0);
	    		} else if (dragDirection == 1) {
	    			snapSliderToStep(1);
	    		}
			}
	    }
	    if (dragging) {
			for (int i = 5; i <= 10; i++) {
	    		short cellX = cellState[5][i][2];
	    		setCellValue(5, i, 2, cellX + slideOffset + armor);
	    	}
	    	if (slideOffset != 0) {
	    		slideOffset -= slideOffset > 0 ? 5 : -5;
	    		// On the last 5 px step the marker is set from the group that will land on the
	    		// rest x.
	    		if (slideOffset == -5 || slideOffset == 5) {
	    			for (int i = 5; i <= 10; i += 3) {
	    				short sliderX = cellState[5][i][2];
	    				if (sliderX == layoutDefaults[5][5][2] - slideOffset) {
	    	    			setSliderValue(i + 1);
	    					break;
	    				}
	    			}
	    		}
	    	} else {
	    		dragging = false;
	    	}
	    	if (armor != 0) {
	    		armor  = 0;
	    	}
	    }
	}

	private static void setButtonLabels(int i) {
		// Cases 0 and 1 show three labels (texts 89..91 or 92..94). Cases 2 and 3 show one label
		// and hide the other two. Other values change nothing.
		switch (i) {
			case 0:
				for (int j = 0; j < 3; j++) {
					setCellText(11, j + 49, getText(j + 89));
			    	setSpriteMirrored(11, j + 46, true);
			    	setCellLocked(11, j + 49, true);
				}
				break;
			case 1:
				for (int j = 0; j < 3; j++) {
					setCellText(11, j + 49, getText(j + 92));
			    	setSpriteMirrored(11, j + 46, true);
			    	setCellLocked(11, j + 49, true);
				}
				break;
			case 2:
				setCellText(11, 49, getText(87));
				for (int j = 0; j < 2; j++) {
			    	setSpriteMirrored(11, j + 47, false);
			    	setCellLocked(11, j + 50, false);
				}
				break;
			case 3:
				setCellText(11, 49, getText(88));
				for (int j = 0; j < 2; j++) {
			    	setSpriteMirrored(11, j + 47, false);
			    	setCellLocked(11, j + 50, false);
				}
				break;
		}
	}

	private static void initVersionPanel() {
		int index = 0;
		cellA[9] = 0;
		resetCell(9);
		String text = getText(47);
		String attributes[] = {appManager.getAttribute("MIDlet-Version")};
		String result = "";
		// replace each "%s<digit>" with the matching attribute
		if (text.indexOf('%') >= 0) {
			int start = 0;
			do {
				index = text.indexOf('%', index);
				if (index >= 0 && index != text.length() - 1) {
					if (text.charAt(index + 1) == 's') {
						int paramIndex;
						if (index + 2 < text.length()) {
							paramIndex = text.charAt(index + 2) - '0';
						} else {
							paramIndex = -1;
						}
						if (paramIndex >= 0 && paramIndex <= 9) {
							String head = new StringBuffer().append(result).append(text.substring(start, index)).toString();
							result = new StringBuffer().append(head).append(attributes[paramIndex]).toString();
							// Skips the three characters "%s<digit>".
							start = index + 3;
							index = start;
						} else {
							index++;
						}
					} else {
						index++;
					}
				} else {
					// finish by adding the rest of the text
					result = new StringBuffer().append(result).append(text.substring(start)).toString();
					index = -1;
				}
			} while (index >= 0);
			text = result;
		}
		setCellText(4, 8, text);
		for (int i = 1; i <= 4; i++) {
			setCellValue(4, i, 2, cooldowns[i - 1]);
		}
	}

	private static void snapSliderToStep(int i) {
		switch (i) {
			case 0:
				short sliderX = cellState[5][5][2];
				if (sliderX < layoutDefaults[5][5][2]) {
					// The parameter is reused as the distance left to the nearest stop on the
					// left: -400 or the rest x.
					i = sliderX - -400;
			    } else if (sliderX < layoutDefaults[5][8][2]) {
			    	i = sliderX - layoutDefaults[5][5][2];
			    } else {
			    	i = 0;
			    }
				slideOffset = 0;
				armor = 0;
		    	int resetX = 0;
		    	// split the distance into a run of steps growing by 5, plus a leftover
		    	for (int j = 5; j < 100; j += 5) {
					resetX += j;
					if (resetX == i) {
				    	slideOffset = -j;
						break;
					} else if (resetX > i) {
						slideOffset = -(j - 5);
						armor = -(i - (resetX - j));
						break;
					}
				}
				break;
			case 1:
				sliderX = cellState[5][5][2];
				if (sliderX > layoutDefaults[5][5][2]) {
					// Distance left to the nearest stop on the right, measured the same way but
					// moving in the positive direction.
					i = layoutDefaults[5][8][2] - sliderX;
			    } else if (sliderX > -400) {
			    	i = layoutDefaults[5][5][2] - sliderX;
			    } else {
			    	i = 0;
			    }
				slideOffset = 0;
		    	resetX = 0;
		    	for (int j = 5; j < 100; j += 5) {
					resetX += j;
					if (resetX == i) {
						slideOffset = j;
						break;
					} else if (resetX > i) {
						slideOffset = j - 5;
						armor = i - (resetX - j);
						break;
					}
				}
				break;
		}
	}
	private static void updateProgressBar() {
    	// Scales the full bar width by the share of the 3000 ms timer left, using 8 fractional
    	// bits. A width of 200 at 1500 ms gives 100. (width << 8) * 3000 stays within int for
    	// widths up to about 2796.
    	progressValue = ((layoutDefaults[10][3][5] << 8) * cursorIndex / 3000) >> 8;
    	setCellValue(10, 3, 5, progressValue);
		switch (columnCount) {
			default:
				break;
			case 1:
				// move the panel out, up to -120
				short currentX = cellState[10][0][3];
				// Moves a quarter of the remaining distance, kept between 4 and 30. From 215 the
				// step is 30. The check below stops it at exactly -120 instead of overshooting.
				int incrementX = (currentX - -120) >> 2;
				if (incrementX > 30 || incrementX < 4) {
					if (incrementX > 30) {
						incrementX = 30;
					} else {
						incrementX = 4;
					}
				}
				if (currentX - incrementX < -120) {
					incrementX = currentX - -120;
				}
				for (int i = 0; i <= 8; i++) {
					if (i != 5) {
						setCellValue(10, i, 3, cellState[10][i][3] - incrementX);
					}
				}
				if (cellState[10][0][3] == -120) {
					// actionTimer holds the dialog choice made in handleCommand (7 or 8). It
					// decides what happens once the panel has left.
					if (actionTimer == 7) {
						eventIndex = 6;
						playSoundByName(6);
					} else {
						setGroupVisible(0, false, true);
						if (stats[41] > 0) {
							paused2 = false;
							setSpriteMirrored(2, 14, true);
							setCellValue(2, 14, 6, 14);
							setCellValue(2, 14, 8, 15);
							setCellFlag(2, 15, true);
							hud.delay = 4000;
							
						} else if (DataTable.currentWeapon == 13 || DataTable.currentWeapon == 17) {
							paused2 = false;
							hud.setMode(5);
							DataTable.isBoss = true;
						} else {
							setGroupVisible(6, false, false);
							setGroupVisible(cooldown == 0 ? 3 : 2, true, true);
						}
						actionTimer = 0;
					}
				}
				break;
			case 2:
				// wait until the timer runs out
				if (cursorIndex > 0) {
					// The countdown uses the frame time. When it reaches zero the panel slides
					// out.
					if ((cursorIndex -= frameDelta) <= 0) {
						cursorIndex = 0;
						columnCount = 1;
					}
				}
				break;
			case 3:
				// move the panel in, down to 215
				currentX = cellState[10][0][3];
				incrementX = (currentX - 215) >> 2;
				if (incrementX > 30 || incrementX < 4) {
					if (incrementX > 30) {
						incrementX = 30;
					} else {
						incrementX = 4;
					}
				}
				// When the next step would pass 215, the panel lands exactly on 215, switches to
				// the waiting state and starts the 3000 ms countdown.
				if (currentX - incrementX < 215) {
					incrementX = currentX - 215;
					columnCount = 2;
					cursorIndex = 3000;
				}
				for (int i = 0; i <= 8; i++) {
					if (i != 5) {
						setCellValue(10, i, 3, cellState[10][i][3] -incrementX);
					}
				}
				break;
		}
	}

	private static void setSliderValue(int row) {
		int numX = 151;
		numX = getCellValue(5, row) - numX;
		// 48 px per frame past 151. Frame 153 gives +96.
		numX *= 48;
		numX = layoutDefaults[5][13][2] + numX;
		setCellValue(5, 13, 2, numX);
	}
	private static void initHelpPanel() {
		cellA[1] = 0;
		resetCell(1);
		setFlagBit(1, true);
		// set labels text
		for (int i = 0; i < 6; i++) {
			// Each label is two lines: title from 260 + i, body from 266 + i.
			setCellText(9, i + 15, new StringBuffer().append(getText(i + 260)).append("\n").append(getText(i + 266)).toString());
		}
	}
	private static void handleCommand(int i) {
		switch (cursor) {
			default:
				break;
			case 0:
				switch (i) {
					case 11:
					case 12:
					case 13:
						setGroupVisible(0, false, true);
						setPanelState(1, 17, false);
						break;
				}
			break;
			case 1:
				switch (i) {
					default:
						break;
					case 11:
						setPanelState(1, 17, false);
						for (int j = 0; j <= 6; j++){
							setGroupVisible(j, false, true);
						}
						cameraX2 = 1;
						DataTable.currentWeapon = -1;
						initScreen(1);
						pendingMenu = 6;
						activeMenu = backgroundMenu;
						changeScreen(4);
						break;
					case 12:
						setPanelState(1, 17, false);
						setGroupVisible(0, false, true);
						if (!buttonEnabled[5]){
							setGroupVisible(6, true, true);
							paused2 = false;
						}
						break;
				}
			break;
			case 2:
				// Choices only count while the panel waits (state 2). They start the slide out.
				if (columnCount == 2) {
					switch (i) {
						default:
							break;
						case 7:
							columnCount = 1;
							actionTimer = 7;
							setPanelState(1, 17, false);
							break;
						case 8:
							columnCount = 1;
							actionTimer = 8;
							setPanelState(1, 17, false);
							break;
					}
				}
				break;
			case 3:
				switch (i) {
					default:
						break;
					case 11:
						setPanelState(1, 17, false);
						setGroupVisible(0, false, false);
						selectRow(pendingPrice);
						handleMenuSelect(0, buttonHeld);
						updateAchievements();
						break;
					case 12:
						setPanelState(1, 17, false);
						setGroupVisible(0, false, false);
						break;
				}
				break;
			case 4:
			case 5:
				switch (i) {
					case 11:
						setPanelState(1, 17, false);
						setGroupVisible(0, false, false);
						if (cursor == 4) {}
						break;
					case 12:
					case 13:
						setPanelState(1, 17, false);
						setGroupVisible(0, false, false);
						break;
				}
			break;
		}
	}
	private static void initGamePanel() {
		cellA[10] = 0;
		resetCell(10);
		setFlagBit(10, true);
		if (lastButton == 10) {
			for (int i = 1; i <= 4; i++) {
				setCellValue(12, i, 2, cooldowns[i - 1]);
			}
		}
		// columnCount and slideOffset are shared with the lane and progress animations. This sets
		// the slide-in state for whichever one runs next.
		columnCount = 3;
		slideOffset = 70;
		// Any value other than -1 or 0 is consumed once and reset to -1.
		if (stats[51] != -1 && stats[51] != 0) {
			stats[51] = -1;
			refreshOptions();
		}
		setPanelState(0, 4, true);
	}
}
