/*
 * Runs the rules of a batting game in which each pitch opens a timed window for a press. A press
 * in the window either marks one of five bonus items (hitState 1) or scores points and marks one
 * of eight note items (hitState 2). Several state machines drive a turn: gameStage for the pitch
 * and ball flight, eventState for the press and its cool-down, pendingAction for a slower prompt
 * cycle, and per-item states that turn back when hold timers run out. The caller feeds time in
 * through advanceTime, which fires whichever deadlines have passed, while onPress, resolveHit and
 * refreshScore record and score a swing. The random source, lane weights and sound switch are
 * static and so shared by every instance.
 */
package peltaro;

import java.util.Random;

public class GameLogic {

	//lane weights per area
	public static int[][] laneCounts = {{16,16},{16,16},{16,16}};
	/**
	 * Cumulative lane weights from buildLaneEnds; with the six default weights of 16 it holds 16,
	 * 32, 48, 64, 80, 96.
	 */
	public static int[] laneEnds;
	/**
	 * Sum of all lane weights, used as the roll limit in pickWeightedLane.
	 */
	private static int totalWeight;
	/**
	 * Running sums of stadiumLayouts entries 7 to 21 for the current difficulty; secondThresholds
	 * holds the sums of entries 22 to 26.
	 */
	public static int[] thresholds;
	
	public static int[] secondThresholds;
	
	/**
	 * Totals of the two threshold runs, equal to their last entries.
	 */
	private static int firstSum;
	private static int secondSum;
	
	/**
	 * Percent of a pitch time that forms the whole hit window in decideHit.
	 */
	private int hitWindow = 35;
	
	//shared random source
	private static Random random = new Random(currentMillis());	
	
	/**
	 * Wall-clock time when the pitch stage starts; decideHit measures press timing from it.
	 */
	public static long lastTickTime;
	
	private long currentTime,startTime,pressTime,releaseTime, lastDecayTime;
	
	//times when note and bonus items were hit
	private long[] noteTimes,releaseTimes;

	/**
	 * penalty takes comboLevel's value when a release decays; it lowers the distance step in
	 * pickHomeRun and the bonus chance in decideHit, and resolveHit clears it.
	 */
	private int speedIndex,speedLevel,difficulty,hitState,comboLevel=0,penalty;
	
	/**
	 * Counts hits on itemLanes items that were not already in state 3; at 4 the streak bonus is
	 * paid and the count resets.
	 */
	private int streak=0;

	private boolean messageActive = false;
	/**
	 * Set 250 ms after a release; while it is true, advanceTime lowers comboLevel one step per 250
	 * ms.
	 */
	private boolean decayPending = false;
	private int noteIndex=0,result,menuState,failCount,score,combo,hitCount;

	/**
	 * Base points of the last scored hit before any multiplier; it is static so playHitSound can
	 * read it.
	 */
	private static int lastPoints;
	
	private int maxPoints;
	

	/**
	 * Note of the previous scored hit and how many hits in a row struck it; each repeat adds one
	 * to the item multiplier.
	 */
	private int lastLane = -1;
	private int repeatCount = 0;
	
	//text of the last score message
	private String message;
		
	//state machines for stage, event and pending action
	private int gameStage,eventState,pendingAction;
	

	//states of note and bonus items
	private byte[] noteStates,bonusStates;
	
	/**
	 * Stage or event each machine moves to on its next step; pendingStage is the value
	 * pendingAction takes next.
	 */
	private int nextStage,nextEvent,pendingStage;
	
	
	//states to restore when an item timer expires
	private byte[] noteResetStates,bonusResetStates;
	
	/**
	 * Absolute deadlines on the advanceTime clock; a value of 0 or below means the timer is off,
	 * and Long.MIN_VALUE is used for that.
	 */
	private long stageDeadline,eventDeadline,waitDeadline;
	
	
	
	/**
	 * One hold deadline per note item (8) and per bonus item (5), with the same off rule.
	 */
	private long[] noteDeadlines = new long[8],bonusDeadlines = new long[5];
		
	private long elapsedTime,stageStartTime;
	
	private static boolean forcedHit,soundEnabled;
	

	//current system time, also used as the random seed
	public static long currentMillis(){
		return System.currentTimeMillis();
	}

	public GameLogic(long elapsedTime, boolean sound){
		
		this.elapsedTime = elapsedTime;
		
		soundEnabled = sound;

		buildLaneEnds();
		// Runs while difficulty still has its default 0, so the thresholds follow the first
		// stadium layout.
		buildThresholds();
		
		//item states and the states they return to
		noteStates = new byte[8]; bonusStates = new byte[5];
		noteResetStates = new byte[8]; bonusResetStates = new byte[5];


		for(int i=0; i<8; i++){
			noteStates[i]= GameData.itemStartStates[i];
			// The reset state is one past the start state, capped at 3: a start state of 0 gives
			// 1, and 3 stays 3.
			noteResetStates[i]= noteStates[i]==3 ? 3:(byte)(noteStates[i]+1);
		}

		for(int i=0; i<5; i++){
			bonusStates[i]= GameData.jerseyStartStates[i];
			bonusResetStates[i]= bonusStates[i]==3 ? 3:(byte)(bonusStates[i]+1);
		}
	}
	
	public void buildLaneEnds(){
		int total=0;
		laneEnds = new int[6];
		
		for(int area =0;area<3;area++){
			for(int lane =0;lane<2;lane++){
				total+= laneCounts[area][lane];
				laneEnds[area*2+lane]=total;
			}
		}
			
		totalWeight=total;
	}
	
	public void buildThresholds(){
		int sum=0;
		thresholds = new int[15];
		secondThresholds = new int[5];
		
		for(int index=7;index<22;index++){
			sum+= GameData.stadiumLayouts[difficulty][index];
			thresholds[index-7]=sum;
		}
		
		firstSum = sum;
		
		sum=0;
		
		for(int index=22;index<27;index++){
			sum += GameData.stadiumLayouts[difficulty][index];
			secondThresholds[index-22]=sum;
		}
		
		secondSum = sum;
		
	}
	
	/**
	 * Draws a roll in 0..totalWeight-1 and returns the first lane whose running sum is at least
	 * the roll; with the defaults, rolls 0 to 16 give lane 0 and rolls 17 to 32 give lane 1.
	 */
	public static int pickWeightedLane(){
		int roll = randomBelow(totalWeight);
		return indexBelow(laneEnds,roll);
		
	}
	
	/**
	 * Maps a timing band and its 0..99 percent to one of five lanes: the early band gives 0 or 1,
	 * the late band 3 or 4, and the centre 2. For example, band 3 with pct 60 gives 2+1+1 = 4, and
	 * a mirrored layout (entry 0 equal to 1) turns that into 5-4-1 = 0. Any exception falls back
	 * to a random lane 0..4.
	 */
	public  int pickLane(int band, int pct, int difficulty2){
		int lane;
		
		try{
			switch(band){
				case 1: lane=pct/50;
						break;
				case 3: lane= 2+(pct/50)+1;
						break;
				default: lane=2;
						break;				 
			}
		
			if(GameData.stadiumLayouts[difficulty2][0]==1){
				lane=5-lane-1;
			}
		}catch(Exception E){
			lane = randomBelow(5);
		}
		
		return lane;
	}
		
	/**
	 * Takes the same lane and adds a distance step k of 0..2 times 5, giving 0..14. k1 is how far
	 * a roll lies from 2: with batterStats 4 the roll is 0..4, so k1 is 0..2, and a penalty of 2
	 * subtracts 4/3 = 1. An exception leaves 0.
	 */
	public int pickHomeRun(int band,int pct,int difficulty2,boolean scoreMode){
		
		int lane;
		int k=0,k1;
		int points=0;
		
		try{
			switch(band){
			case 1: lane=pct/50;
					break;
			case 3: lane= 2+(pct/50)+1;
					break;
			default: lane=2;
					break;				 
			}
		if(GameData.stadiumLayouts[difficulty2][0]==1){
			lane=5-lane-1;
		}
			
			k1=Math.abs(randomBelow(GameData.batterStats[difficulty2][GameData.MODE_NONE]+1)-2);
			
			k = (k1-((2*penalty)/3));
			if(k<0)k=0;
			else if(k>2)k=2;
			
		points = lane+k*5;
		
		}catch(Exception e){}
		
		return points;
	}
	
	
	/**
	 * For a bonus hit, draws an index weighted by crowdRanges for the band. For a long hit, half
	 * the time it takes the screen's ball slot for the band when there is one (setting forcedHit
	 * and noteIndex 0); otherwise it draws a row weighted by itemTimelines column 1 and returns
	 * its column 0. Any other hitState returns the previous result.
	 */
	private int chooseNote(int band,GameScreen screen){
		int roll = randomBelow(100),index = 0, sum=0;
		
		switch(hitState){
			case 1:
								int[] crowdSums = new int[GameData.crowdRanges[band].length];
								for(index=0; index<GameData.crowdRanges[band].length; index++){
									sum+=GameData.crowdRanges[band][index];
									crowdSums[index]=sum;
								}
								result = findIndex(band,crowdSums,randomBelow(sum));
								break;
								
			case 2:
								int xBall;
								if((xBall=screen.ballSlotFor(band)) != -1 && randomBelow(100)<50){
									forcedHit = true;
									result=xBall;
									noteIndex=0;
									return result;
									
								}else{
									
									int[] itemSums = new int[GameData.itemTimelines[band].length];
									sum=0;
									for(index=0;index<GameData.itemTimelines[band].length;index++){
										sum += GameData.itemTimelines[band][index][1];
										itemSums[index]=sum;
									}
									result = findIndex(band,itemSums,randomBelow(sum));
								}
								break;
		}
		return result;
	}
	
	/**
	 * Same search as indexBelow, but for a long hit the found row is mapped to its item number in
	 * itemTimelines.
	 */
	public int findIndex(int band, int[] crowdRanges,int roll){
		int i=0;
		while(i<crowdRanges.length&&roll>crowdRanges[i])i++;
		
		return hitState==2?GameData.itemTimelines[band][i][0]:i;
	}	
	
	/**
	 * Linear search for the first entry not below rand; a rand above the last entry gives
	 * array.length.
	 */
	public static int indexBelow(int[] array, int rand){
		int index=0;
		while(index<array.length&&rand>array[index])index++;
	
	return index;
	}
	
	
	/**
	 * A limit of zero or less returns 0, so an empty weight sum still yields index 0.
	 */
	public static int randomBelow(int limit){
		if(limit>0)
		return Math.abs(random.nextInt()) % limit;
		else
		return 0;
	}	
	
//	returns integer percent number/100 example val=285,valSupplemnt=12% result = 34
	public static int percentOf(int val, int valSupplement){
		return (val * valSupplement)/100;
	}
	
	//points for a hit with a random extra and the current multiplier
	private int calcBonusPoints(int index,int note,boolean noteHit){
		int val=0;
		
		
		try{
			val = GameData.homeRunDistances[index];
			
			lastPoints = val;
			
			int r = randomBelow(8) * val;
			val+= r/100;
			
			lastPoints+=r/100;
			
		
			if(noteHit){
	
				val *= GameData.flyerMultiplier;
				message =" x"+GameData.flyerMultiplier;
				
			}else if(note!=-1){

				if(lastLane==note){
					repeatCount++;
				}else{
					lastLane =note;
					repeatCount=0;
				}

				val *= GameData.itemMultiplier + repeatCount;
				message =" x"+(GameData.itemMultiplier + repeatCount);

			}else{
				lastLane = note;
				repeatCount= 0;
			}
		
		
		}catch(Exception E){
		}

		if(maxPoints<lastPoints)maxPoints=lastPoints;
		
		return val;
	
	}
	
	/**
	 * Acts only from stage 3 or 4: it moves to stage 7, which advanceStageState at once turns into
	 * stage 8 with a deadline one ms past the first pitch time.
	 */
	public int advanceStage(long time){
		
		if(gameStage==3 || gameStage==4){
		gameStage=7;
		stageStartTime = time;
			advanceStageState();
		}
		
		
		return gameStage;
	}
	
	/**
	 * The game ends at 10 fails, at the score cap or at a combo of 99; otherwise the time is
	 * stored and the pending-action cycle starts when it is idle.
	 */
	public int updateClock(long time){
		
		if(failCount<10&&score!=999999999&&combo!=99){
			forcedHit=false;
			currentTime = time;
			if(pendingAction==0)updatePendingAction();

		}else{
			
			SegaHRK2004Midlet.markGameOver();
					
			markFinished();
			
		}
		return pendingAction;
	}
	
	/**
	 * The argument picks the speed: 3 gives speedIndex 1 and speedLevel 1. gameStage must be 0 (as
	 * resetTiming leaves it), so the step moves to stage 1 with a deadline at the start time, and
	 * advanceTime then enters the pitch stage.
	 */
	public int start(long time,int difficulty){
		messageActive = false;
		startTime = time;
		speedIndex = difficulty % 2;
		speedLevel = difficulty / 2;
		nextStage = 1;
		stageDeadline = time;
		advanceStageState();
		return gameStage;
	}
	
	/**
	 * Records a release time for the combo decay in advanceTime and moves the event cycle from
	 * state 0 to 1.
	 */
	public int updateEvent(long time){
		releaseTime = time;
		if(eventState == 0)advanceEvent();
		return eventState;
	}
	
	/**
	 * Clearing releaseTime stops a pending decay. A press counts only in event state 1; in the
	 * pitch stage decideHit must run first, so that the advanceEvent that follows can branch on
	 * hitState into flight stage 5 or 6.
	 */
	public int onPress(long time, GameScreen screen){
		releaseTime = 0;
		pressTime = time;
		if(eventState == 1){
			if(gameStage==2){
				decideHit(screen);
			}else if(soundEnabled){
				try{
					SegaHRK2004Midlet.swingPlayer.stop();
					SegaHRK2004Midlet.swingPlayer.setMediaTime(0L);
					SegaHRK2004Midlet.swingPlayer.start();
				}catch(Exception e){}
			}
			advanceEvent();
		}
		return eventState;
	}

	/**
	 * First clears penalty. It then sets comboLevel (cleared after a decay or a bonus hit, raised
	 * to at most 3 by a long hit), marks the hit item as state 3 with a hold deadline, counts
	 * streak items and plays the sound. It returns the state array that was changed, or null when
	 * no item was marked.
	 */
	public byte[] resolveHit(long time){
		byte[] balls = null;
		int note = -1;
		penalty=0;
		
		if(decayPending || hitState == 1){
			comboLevel = 0;
			decayPending = false;
		}
		
		if(hitState == 2&&comboLevel<3){
			comboLevel = Math.min(comboLevel+1,3);
		}
		
		if(result!=-1){
			
			
			if(hitState==2 && !forcedHit){
				note = result;
				balls = noteStates;
			}
		
			else if(hitState==1){
				note = noteIndex;
				balls = bonusStates;
			}
			
			// Each pair in itemLanes is an item index and its hit type; a hit on one that is not
			// already in state 3 adds to the streak.
			for(int k=0;k<4;k++){
				if(hitState==GameData.itemLanes[2*k+1])
				if(note==GameData.itemLanes[2*k])
					if(balls[note]!=3)
						streak++;
						
			}
			
			if(hitState==2 && !forcedHit){
				noteTimes[result] =time;
				noteStates[result] =3;
				noteDeadlines[result] =time+GameData.itemHoldTimes[result];
				noteResetStates[result] =3;
				
				processNote(result,2);
			}else if(hitState == 1){
				releaseTimes[noteIndex] = time;
				bonusStates[noteIndex] = 3;
				bonusDeadlines[noteIndex] = time+GameData.jerseyHoldTimes[noteIndex];
				bonusResetStates[noteIndex] = 3;

				processNote(noteIndex,1);
				// A bonus hit on item 2 switches the pending action to 3.
				if(noteIndex==2&&result!=-1)pendingAction=3;
			}
			
			if(streak>=4){
				awardStreakBonus(time);
			}
				
		}
		
		if(hitState==2 || hitState==1){
			playHitSound(hitState,result);
		}
		forcedHit = false;
		return balls;
	}
	
		/**
		 * Puts all four listed items in state 1 for 1000 ms, after which processNote moves them to
		 * their reset states, then pays streakBonus and shows it.
		 */
		public void awardStreakBonus(long time){
			for(int i=0;i<4;i++){
				byte index = GameData.itemLanes[2*i];
				byte type = GameData.itemLanes[i*2+1];
				
				switch(type){
				case 1:
									bonusStates[index]=1;
									bonusResetStates[index]=0;
									bonusDeadlines[index]=time+1000;
									break;
				
				case 2:
									noteStates[index]=1;
									noteResetStates[index]=GameData.itemStartStates[index];
									noteDeadlines[index]=time+1000;
									break;
				}
					
			}
			
			streak=0;
				messageActive = true;
				addScore(GameData.streakBonus);
				message =" "+GameData.streakBonus;
			
		}
	
	public boolean isMessageActive(){return messageActive;}
	
	/**
	 * Only long hits score; scoreMode becomes the flyer flag, noteIndex the distance row and
	 * result the note.
	 */
	public void refreshScore(boolean scoreMode){
		if(hitState==2)
		addScore(calcBonusPoints(noteIndex,result,scoreMode));
	
	}
	
	/**
	 * timing is the press time measured from the pitch start, plus 400 ms. With a pitch time of
	 * 2000, the window t1 is 700, its half t2 is 350, the centre half-width t4 is 175/2 = 87 and
	 * the target t5 is 1500. Presses before 1150 or after 1850 miss (hitState 0). 1150..1412 is
	 * band 1 and 1588..1850 is band 3, each scaled to 0..99 by dividing by t2-t4 = 263; the rest
	 * is band 2.
	 */
	public void decideHit(GameScreen screen){
		
		hitState=-1;
		message="";
		
		//time from clock to click
		long timing = (pressTime-lastTickTime)+ 400;
		int t1 = percentOf(GameData.pitchTimes[speedIndex],hitWindow);
		int t2 = t1/2;
		int t3 = 25;
		int t4 = percentOf(t1,t3)/2;
		int t5 = percentOf(GameData.pitchTimes[speedIndex],75);
		int t6=0,band=0;

		if(timing<t5-t2)
			hitState=0;

		else if(timing>t5+t2)
			hitState=0;
		
		else if(timing<t5-t4){
			band=1;
			t6=(int)(100*((timing-(t5-t2))))/(t2-t4);
		}else if(timing>t5+t4){
			band=3;
			// As in the early band, the band's first ms gives 0 and its last stays under 100.
			t6=(int)(100*((timing-(t5+t4+1))))/(t2-t4);
		}else
			band=2;
		
		if(hitState==-1){
			
			int maxThr = GameData.stadiumLayouts[difficulty][speedLevel];
			
			randomBelow(100);
			
			int rndTest = (GameData.stadiumLayouts[difficulty][5]);
			// The bonus chance is layout entry 5 scaled by penalty minus comboLevel: 30 with
			// penalty 0 and comboLevel 3 gives 30+30 = 60 percent.
			int rndTest2 = rndTest-((rndTest*(penalty-comboLevel))/3);
			
			hitState = randomBelow(100)<rndTest2?1:2;
			
			if(hitState==1){
				hitCount++;
				noteIndex = pickLane(band,t6,difficulty);
					
				result = chooseNote(noteIndex,screen);
					
				lastLane =-1;
				repeatCount =0;
						
			}else if(hitState==2){
				combo++;
				// combo is capped at 99, which also ends the game in updateClock.
				combo=combo>99?99:combo;
				forcedHit=false;
				noteIndex = pickHomeRun(band,t6,difficulty,forcedHit);
				result = chooseNote(noteIndex,screen);
			}
		}
		// A miss plays the swing sound at once; the fail itself is counted when the pitch stage
		// expires.
		if(hitState==0&&soundEnabled){
			try{
				SegaHRK2004Midlet.swingPlayer.stop();
				SegaHRK2004Midlet.swingPlayer.setMediaTime(0L);
				SegaHRK2004Midlet.swingPlayer.start();
			}catch(Exception e){}
			
		}
	}
	
	public boolean isForcedHit(){return forcedHit;}
	
	public int getNoteIndex(){return noteIndex;}
	
	public int getHitState(){return hitState;}
	
	public int getResult(){return result;}		
	
	public int getMenuState(){return menuState;}
			
	public int getGameStage(){return gameStage;}
	
	public int getEventState(){return eventState;}
		
	public int getHitCount(){return hitCount;}
	
	public int getFailCount(){return failCount;}
	
	public int getPendingAction(){return pendingAction;}
	
	public int getScore(){return score;}
	
	//returns points of the last scored hit
	public int getBonusPoints(){
	return lastPoints;
	}
	
	public byte[] getNoteStates(){return noteStates;}
	
	public byte[] getBonusStates(){return bonusStates;}
	
	public String getMessage(){return message;}
	
	public int getCombo(){return combo;}
	
	public int getSpeedLevel(){return speedLevel;}
		public int getSpeedIndex(){return speedIndex;}
	
	public int getComboLevel(){return comboLevel;}
	
	public int getMaxPoints(){return maxPoints;}
	
	/**
	 * Clears the counters and item arrays for a new game and sets gameStage 3. Hit times start at
	 * Long.MIN_VALUE, so a deadline computed from an unhit item stays negative and therefore off.
	 */
	public void resetGame(){
	menuState = 0;
	failCount=0;
	score=0;
	hitCount = 0;
	combo = 0;
	
	gameStage = 3;
	hitState = -1;
	noteStates=new byte[8];
	bonusStates =new byte[5];
		noteTimes =new long[8];
		releaseTimes =new long[5];
	
	for(int i=0; i<8; i++){
		noteStates[i]=GameData.itemStartStates[i];
		noteTimes[i]=Long.MIN_VALUE;
	}
	for(int i=0; i<5; i++){
		bonusStates[i]=GameData.jerseyStartStates[i];
		releaseTimes[i]=Long.MIN_VALUE;
	}
}

/**
 * Puts the stage machine at 0, ready for start; the speeds stay Integer.MIN_VALUE until start sets
 * them.
 */
public void resetTiming() {
	currentTime = 0;
	startTime = 0;
	pressTime = 0;
	speedIndex = Integer.MIN_VALUE;
	speedLevel = Integer.MIN_VALUE;
	hitState = -1;
	noteIndex = 0;
	result = -1;
	gameStage = 0;
	stageDeadline = Long.MIN_VALUE;
	pendingAction =0;
}

public void setDifficulty(int dif){
	// Values outside 0..4 are ignored.
	if(dif>-1&&dif<=4)difficulty=dif;
}

public void markPaused(){
	menuState = 1;
	
}

public void markFinished(){
	menuState = 2;
	
}

/**
 * A sum past the cap, or one wrapped negative by int overflow, is pinned to 999999999, which
 * updateClock treats as game over.
 */
public void addScore(int inc){
	score += inc;
	if(score>999999999||score<0)
		score = 999999999;
	
}

public void recordFail(){
	failCount++;
}

		/**
		 * now is the clock at the end of this step, so deadlines are tested against the end of the
		 * interval; items, pending action, stage and event fire in that order.
		 */
		public void advanceTime(long delta){

			long now = elapsedTime + delta;
			
			for(int i=0; i<8; i++){
				if(noteDeadlines[i]>0&&now>noteDeadlines[i])
				processNote(i,2);
			}
			
			for(int i=0; i<5; i++){
				if(bonusDeadlines[i]>0&&now>bonusDeadlines[i])processNote(i,1);
			}
			
			if(waitDeadline>0&&now>waitDeadline)
					updatePendingAction();
			if(stageDeadline>0&&now>stageDeadline){
				advanceStageState();
				if(gameStage==2){
						// Stamps the pitch start on the wall clock, which decideHit compares with
						// press times.
						lastTickTime = System.currentTimeMillis();
				}
			}
			
			if(eventDeadline>0 && now>eventDeadline){
					advanceEvent();
					
			}
			
			//combo decay after release
			elapsedTime+=delta;
			// 250 ms after a release with no new press, the decay starts and penalty keeps the
			// combo level it had.
			if(releaseTime>0&&(elapsedTime-releaseTime)>250L){
					decayPending = true;
					releaseTime = 0L;
					
					penalty = comboLevel;
					
			}
			
			// comboLevel drops one step per 250 ms; from 3 it takes four steps to go below 0,
			// which stops the decay.
			if(decayPending && (elapsedTime-lastDecayTime)>250L){
					comboLevel--;
					
					lastDecayTime=elapsedTime;
					if(comboLevel<0){
						comboLevel=0;
							decayPending=false;
					}
			}
		
	}
	


	public void shiftTimers(long adjustment){
		// Every active deadline is moved by the same amount as the clock.
		elapsedTime += adjustment;
		// Off timers at Long.MIN_VALUE fail the >0 test and stay off.
		for(int i=0; i<8; i++){
			if(noteDeadlines[i]>0)noteDeadlines[i] += adjustment;
		}
		for(int i=0; i<5; i++){
			if(bonusDeadlines[i]>0)bonusDeadlines[i] += adjustment;
		}
		if(stageDeadline>0)stageDeadline += adjustment;
		if(eventDeadline>0)eventDeadline += adjustment;
		if(waitDeadline>0)waitDeadline += adjustment;
	}
	
	/**
	 * Advances one item's timer; slotType 2 picks the note arrays and 1 the bonus arrays. In state
	 * 0 or 1 the item takes its reset state and is re-armed at its hit time plus its hold time. In
	 * state 3, a kind 0 item stays hit and its timer goes off, while a kind 1 item takes its reset
	 * state, is re-armed and gets its start state as its next reset state.
	 */
	private void processNote(int noteIndex, int slotType){
		byte state=0;
		long delay=0;
		byte kind=0,side=0;
		byte[] states=null,resetStates=null;
		long[] hitTimes=null;
		long[] deadlines=null;
		
		switch(slotType){
		case 2:
						state = noteStates[noteIndex];
						delay= GameData.itemHoldTimes[noteIndex];
						kind= GameData.itemKinds[noteIndex];
						side= GameData.itemStartStates[noteIndex];
						
						
						states = noteStates;
						resetStates = noteResetStates;
						
						hitTimes = noteTimes;
						
						deadlines = noteDeadlines;
							break;
						
		case 1:
					
						state = bonusStates[noteIndex];
						delay= GameData.jerseyHoldTimes[noteIndex];
						kind= GameData.jerseyKinds[noteIndex];
						side= GameData.jerseyStartStates[noteIndex];
						
						states = bonusStates;
						resetStates = bonusResetStates;
						
						hitTimes = releaseTimes;
						
						deadlines = bonusDeadlines;
						
						break;
						
						default: return;
		}
		
		switch(state){
		
			case 0 :
						states[noteIndex]=resetStates[noteIndex];
						deadlines[noteIndex]=hitTimes[noteIndex]+delay;
						break;
				
			case 1 :
						states[noteIndex]=resetStates[noteIndex];
						deadlines[noteIndex]=hitTimes[noteIndex]+delay;
						break;
						
						
			case 3: 	if(kind==0){
						deadlines[noteIndex]=Long.MIN_VALUE;
						
						resetStates[noteIndex]=states[noteIndex];
						}else
						if(kind==1){
						states[noteIndex]=resetStates[noteIndex];
						deadlines[noteIndex]=hitTimes[noteIndex]+delay;
						resetStates[noteIndex] = side;
						}
						break;
		}
	}
	
	/**
	 * Cycles 0 -> 1 (wait 1800 ms) -> 2 (wait 2550 ms) -> 0, driven by waitDeadline in advanceTime
	 * and restarted by updateClock. State 3 keeps its value and sets an absolute deadline of 6000.
	 */
	private void updatePendingAction(){
		switch(pendingAction){
		
			case 0: 	pendingAction=1;
						pendingStage=2;
						waitDeadline = currentTime+1800;
						break;
			
			case 1:		pendingAction=pendingStage;
						pendingStage=0;
						waitDeadline = currentTime+1800+750;
						break;
			
			case 2:		pendingAction=pendingStage;
						pendingStage=1;
						waitDeadline=Long.MIN_VALUE;
						break;
			case 3:		pendingStage=0;
						
						waitDeadline=6000L;
						
						
						break;
		}
	}
	
	/**
	 * Stage 0 -> 1 -> 2 (the pitch, with its deadline at start plus pitch time) -> nextStage.
	 * Stage 3 (pitch passed) records a miss and, like 4, waits with no deadline for advanceStage.
	 * Stage 5 records a fail and, like 6, moves to nextStage 4. Stage 7 -> 8 -> 0.
	 */
	private void advanceStageState(){
		
		switch(gameStage){
		
			case 0:
				gameStage=1;
				nextStage=2;
				stageDeadline=startTime;
				break;
			
			case 1:		
					gameStage=2;
					stageDeadline=startTime+GameData.pitchTimes[speedIndex];
					nextStage=3;
					break;
					
			case 2:		gameStage=nextStage;
					break;
			
			case 3:	
						hitState=0;
						recordFail();
						//nobreak;
			case 4:
					stageDeadline=Long.MIN_VALUE;
					nextStage=7;
					break;
					
			case 5:
				recordFail();
			
				//nobreak;
			case 6:	
				gameStage=nextStage;
				stageDeadline=Long.MIN_VALUE;
				nextStage=4;
				break;
								
			case 7:	gameStage=8;
										stageDeadline=stageStartTime+GameData.pitchTimes[0]+1;
										nextStage=0;
										break;
			
			case 8: 	gameStage=nextStage;
										stageDeadline=Long.MIN_VALUE;
										nextStage= 0;
										break;
			
			default: break;
		}
	}
	
	/**
	 * Event cycle 0 -> 1 (waiting for a press) -> 2 (1000 ms after the press) -> 3 (750 ms more)
	 * -> 0. Leaving state 1 during the pitch stage also starts the flight: stage 5 for a bonus hit
	 * or 6 for a long hit, with a deadline of press time plus 400 plus that row's flight time.
	 */
	private void advanceEvent(){
		
		switch(eventState){
		
		case 0: eventState = 1;
				nextEvent = 2;
				break;
				
		// Without a press the event stays in state 1 with its timer off.
		case 1: if(pressTime>0){
					eventState = 2;
					nextEvent = 3;
					eventDeadline= pressTime+1000L;
					
				}else
					eventDeadline=Long.MIN_VALUE;
				if(gameStage==2){
					switch(getHitState()){
						case 1:
								gameStage = 5;
								stageDeadline=pressTime+400+GameData.foulFlightTimes[getNoteIndex()];
								nextStage = 4;
								break;
						
						case 2:
								gameStage = 6;
								stageDeadline=pressTime+400+GameData.homeRunFlightTimes[getNoteIndex()];
								nextStage = 4;
								break;
						
					}
				}
				break;
		
		case 2: eventState = nextEvent;
				nextEvent = 0;
				eventDeadline = pressTime+1000L+750L;
				
				break;
		
		case 3: eventState = nextEvent;
				nextEvent = 2;
				eventDeadline=Long.MIN_VALUE;
				
				break;
				
		case 4: eventState = 0;
				eventDeadline=Long.MIN_VALUE;
				break;
				
		default: break; 
		}
	}
	
	/**
	 * Note -2 plays the hit sound. Note -1 cheers when the last base points beat
	 * homeRunDistances[5], and otherwise plays one of two sounds at 20 and 80 percent. For any
	 * other note, the hit type and note pick an alert, effect or bonus player, skipping empty
	 * slots; errors are swallowed.
	 */
	public static void playHitSound(int hitState2,int note){
		
		
		if(!soundEnabled)return;
		
		try{
			if(note==-2){
				SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.hitPlayer);
				return;
			}
			
			else if(note==-1){
						    if(lastPoints>GameData.homeRunDistances[5]){
						        SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.cheerPlayer);
						    }
						    
						    else{ 
								int roll = randomBelow(100);
								if(roll<20){
									
									SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.catPlayer);
									
									
								}else{
								
								    SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.glassPlayer);
								}
								
							}
						return;
						}
			
			if(hitState2==2){
				
				if(forcedHit && SegaHRK2004Midlet.alertPlayers[note] != null){
					SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.alertPlayers[note]);
				}else{
					if(SegaHRK2004Midlet.effectPlayers[note] != null){
						SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.effectPlayers[note]);
					}
				}
				
			}else if(hitState2==1){
				if(SegaHRK2004Midlet.bonusPlayers[note] != null){
					SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.bonusPlayers[note]);
				}
				
			}
		}catch(Exception E){
		}
	}
}
