/*
 * Holds the game's fixed tables as public static arrays: stadium layouts, flyer paths, item and
 * jersey setups, positions, sounds, image paths, and the frame pattern and timing rows for each
 * animated piece. Arrays that describe the same set of things are parallel and read by one shared
 * index, so an entry must be added or removed at the same place in every array of its group.
 * Timing rows are computed once, at class initialisation, from tempo arrays declared above them.
 */
package peltaro;

public class GameData {

	public static final int[] emptyCounts	={0	,0	,0	,0	};

	/**
	 * Four rows, each with 28 values.
	 */
	public static int[][] stadiumLayouts={
		{0	,10	 ,100	,100	,100	,30	,30	,0	,0	,55	,55	,0	,45	,45	,45	,45	,45	,0	,35	,35	,35	,35	,3	, 3	, 3  , 3  ,3	, 12	},
		{1	,20	 ,100	,100	,100	,25	,50	,0	,0	,60	,60	,0	,80	,80	,80	,80	,80	,0	,70	,70	,70	,70	,8	, 8  , 8  , 8  ,8, 	12	},
		{0	,20	 ,100	,100	,100	,20	,70	,0	,0	,60	,60	,0	,80	,80	,80	,80	,80	,0	,70	,70	,70	,70	,8	, 8  , 8 	, 8  ,8, 	12	},
		{0	,20	 ,100	,100	,100	,17	,70	,0	,0	,60	,60	,0	,80	,80	,80	,80	,80	,0	,70	,70	,70	,70	,8	, 8  , 8, 	8  ,8, 	12	}	};

	public static int MODE_NONE=0	,MODE_ONE=1	,MODE_TWO=2	;

	/**
	 * These constants are not final, but batterStats copies their values when the class
	 * initialises, so later changes to them do not reach its rows.
	 */
	public static int SLOT_NONE=0	,SLOT_ONE=1	,SLOT_TWO=2	;

	public static int[][] batterStats={
		{SLOT_TWO	,SLOT_ONE	,SLOT_NONE	,},
		{SLOT_NONE	,SLOT_TWO	,SLOT_ONE	,},
		{SLOT_NONE	,SLOT_ONE	,SLOT_TWO	,},
		{SLOT_ONE	,SLOT_ONE	,SLOT_ONE	,},	};

	/**
	 * pathWaitTimes, pathTravelTimes and levelDelays each have two entries, as do flyerPaths,
	 * pathPointCounts and flyerSounds; 5 * 1000 evaluates to 5000.
	 */
	public static final int[] pathWaitTimes = {5	* 1000 ,15	* 1000	,};

	public static final int[] pathTravelTimes = {10	* 1000 ,20	* 1000	,};

	public static final int[] 	levelDelays={  1	* 1000 ,1	* 1000 	,};
	/**
	 * Each count equals the number of points in the matching flyerPaths entry, 8 for the first
	 * path and 7 for the second, so editing a path means updating its count.
	 */
	public static final byte[]    pathPointCounts={8	,7	,};
	// File paths for sounds
	public static final String[] flyerSounds={"/ufo.amr" ,"/bounce.mid",};

	/**
	 * Each point is three ints.
	 */
	public static final int[][][] flyerPaths={
		{
		{-20	,20	,-1}	,
		{14	,45	,5}	,{76	,51	,6}	,{116	,45	,7}	,
		{120	,28	,2}	,{151	,30	,3}	,
		{191	,33	,4}	,
		{250	,20	,-1}	,
		},
		{
		{-20	,36	,0}	,
		{23	,36	,0}	,{68	,36	,1}	,{111	,36	,2}	,
		{153	,36	,3}	,{196	,36	,4}	,
		{250	,36	,-1}	,
		},	};

	public static final int[][] introPanStops={
		{0	,116	,25	,1000}	,{0	,20	,25	,1000},
		{95	,20	,25	,1000}	,{95	,116	,25	,1000},
	};

	/**
	 * Fifteen timelines, each a list of rows whose lengths differ between three and four ints.
	 */
	public static int[][][] itemTimelines={
		{
		{-1	,0	,36	,55},},
		{
		{-1	,0	,56	,50},},
		{
		{-1	,0	,124	,53},},
		{
		{-1	,0	,143	,48},},
		{
		{-1	,0	,201	,40},},
		{
		{-1	,0	,22	,62},},
		{
		{-1	,0	,74	,63},},
		{
		{-1	,20	,123	,56},{3	,39	,-1},{5	,39	,-1},},
		{
		{-1	,0	,152	,62},},
		{
		{-1	,0	,196	,62},},
		{
		{1	,99	,-1},},
		{
		{-1	,25	,53	,76},{2	,50	,-1	,-1}	,{6	,25	,-1	,-1},},
		{
		{-1	,50	,110	,90},{4	,50	,-1	,-1},},
		{
		{-1	,50	,152	,90},{7	,50	,-1	,-1},},
		{
		{-1	,0	,196	,90},{0	,99 	,-1},},
	};

	public static int[][] crowdRanges={
				{0,100},
				{0,100},
				{0,100},
				{0,100},
				{0,100},};

	/**
	 * homeRunFlightTimes and homeRunDistances both hold 15 values.
	 */
	public static int[] homeRunFlightTimes={7000 ,6800	,6600	,6800	,7000 ,5000 ,4800	,4600	,4800	,5000 ,3000 ,2800	,2600	,2800	,2600 };
	public static int[] homeRunDistances={770 ,850	,700	,840	,900 ,570 ,550	,500	,550	,570 ,470 ,450	,400	,450	,470 };

	public static byte flyerMultiplier=5	,itemMultiplier=2	;

	public static int streakBonus=5000	;

	public static int[] foulFlightTimes={800	,600	,400	,600	,800,};

	public static final int[] pitchTimes={1500	,2000};

	/**
	 * itemImages and the item arrays below it have eight entries each. Entries 2 and 4 have zero
	 * frame and animation counts, empty pattern and timing rows, and a hold time of
	 * Long.MIN_VALUE.
	 */
	public static final String[] itemImages={"/t_hotdog.png"	,"/t_soda.png",
	""	,"/t_lightboard.png"	,"",
        "/t_sega.png"	,"/t_catch.png",
        "/t_vendor.png",};
        
	/**
	 * Five entries, matching the five entries of each jersey array and of jerseyPositions.
	 */
	public static final String[] jerseyImages={"/t_jersey.png"	,"/t_jersey.png"	,
		""	,"/t_jersey.png"	,"/t_jersey.png",};
        
	public static final String[] backdropImages={"/backdrop.png"	,"/stadium.png"	,
        };
        
	public static final String[] pointerImages={"/pt_r.png"	,};
        
	public static final String[] buttonImages={"/bt_kc.png"	,"/bt_25cent.png"	,"/bt_girl.png",
		              "/bt_spork.png"	,};

	// Batter names, in the order of the batter art above
	public static final String[] batterNames={"KC"	,"25 Cent"	,"Girl"	,"Spork"	,};

	public static final String[] batterSounds={"/kc.amr"	,"/yo_yo.amr"	,"/giggle.amr"	,
		"/alien.amr"	,
		};

	public static final byte[] itemKinds={1	,1	,1	,1	,1	,1	,1	,1	,
	};

	public static final byte[] itemStartStates={0	,0	,0	,0	,0	,0	,0	,0 	,};

	public static final byte[] itemLanes={0	,1	,1	,1	,3	,1	,4	,1};

	/**
	 * itemSounds, itemHoldTimes, itemFrameCounts, itemAnimationCounts, itemPatterns and itemTimings
	 * are parallel arrays of eight entries each. They must stay the same length and in the same
	 * order.
	 */
	public static final String[] itemSounds={"/squirt.mid"	,"/soda.mid"	,
		"/impact_car.amr"	,"/fireworks.mid",
        "",
        		              "/sega.mid"	,
                                          "/crowd_cheer.amr" ,"/crowd_laugh.amr"	,
        };
	/**
	 * Several entries are written as 500L times a count, so 500L * 3 evaluates to 1500 and 500L *
	 * 4 to 2000.
	 */
	public static final long[] itemHoldTimes={  500L * 3  	,500L * 4	,Long.MIN_VALUE	 ,500L * 3,
        Long.MIN_VALUE,500L * 3	,500L * 3	,500L * 3	,};

	public static final byte[] itemFrameCounts={4	,4	,0	,4	,0	,1	,3	,3	,};

 	public static final byte[] itemAnimationCounts={1	,1	,0	,1	,0	,1	,1	,1	,};

	// Each pattern row starts with its step count, followed by the frame of each step
	public static final byte[][][] itemPatterns={
		{{4	,0	,1	,2	,3	,},	},
        	{{4	,0	,1	,2	,3	,},	},
		{new byte[]{},},
		{{4	,0	,1	,2	,3	,},	},
		{new byte[]{},},
		{{1	,0	,},},
                {{5	,0	,1	,2	,1	,0	,},	},
		{{3	,0	,1	,2	,},	},
	};

	// Each timing row starts with its step count, followed by the end time of each step
	public static final long[][][] itemTimings={
		{{4L	,250L * 1	,250L * 2	,250L * 3	, 250L * 4	,},	},
        {{4L	,375L	,750L	,1125L	,1500L	,},	},
		{new long[]{},},
        {{4L	,375L	,750L	,1125L,	1500L	,},	},
		{new long[]{},},
		{{1L	,1500L,},},
        {{5L	,300L	,600L	,900L	,1200L	, 500L * 3	,},	},
		{{3L	,500L * 1	,500L * 2	,500L * 3	,},	},
	};

	public static final String[] jerseySounds={""	,""	,
        ""		,""	,
      ""		,};
 	public static final byte[] jerseyKinds={0	,0	,1	,0	,0	,};

	public static final byte[] jerseyStartStates={0	,0	,1	,0	,0	,};
	public static final long[] jerseyHoldTimes={Long.MIN_VALUE	,Long.MIN_VALUE	,Long.MIN_VALUE	,Long.MIN_VALUE	,Long.MIN_VALUE	,};

	public static final byte[] jerseyFrameCounts={1	,1	,0	,1	,1	,};

	public static final byte[] jerseyAnimationCounts={1	,1	,0	,1	,1	,};

	/**
	 * Entry 2 has a step count of 0 and no frames, matching its frame and animation counts of 0;
	 * the other entries show frame 0 for one step.
	 */
	public static final byte[][][] jerseyPatterns={
		{{1	,0	,},} ,{{1	,0	,},} ,{{0	,},} ,{{1	,0	,},} ,{{1	,0	,},} ,};

	/**
	 * Single-step rows end their only step at time 0.
	 */
	public static final long[][][] jerseyTimings={
		{{1L	,0L,},} ,{{1L	,0L,},} ,{{0L,},} ,{{1L	,0L,},} ,{{1L	,0L,},},} ;

	/**
	 * Tempo arrays must stay declared above the timing rows that divide by them, because static
	 * fields initialise in textual order.
	 */
	public static final byte[] balloonTempo={4};

	public static final byte[][] balloonPattern={{4	,0	,1	,0	,2} 			,};
	/**
	 * With balloonTempo[0] = 4, this row works out to 250, 500, 750 and 1000.
	 */
	public static final long[][] balloonTiming={ {4L	,1000L /balloonTempo[0],2000L/balloonTempo[0],3000L/balloonTempo[0],4000L/balloonTempo[0],},
			                           };


	public static final byte[] ufoTempo={2	,10,
	 };

	/**
	 * The first row alternates frames 0 and 1; the second runs ten steps.
	 */
	public static final byte[][] ufoPatterns={
	            		{ 2	,0	,1	,}
                                                                  		  ,
            		{10	,2	,0	,3	,1	,0	,1	,2	,3	,0	,1	,
                               },
		  };

	/**
	 * With ufoTempo[0] = 2, the first row is 500 and 1000. With ufoTempo[1] = 10, the second row
	 * runs 100, 200 and so on up to 1000.
	 */
	public static final long[][] ufoTimings={ {2L	,1000L /ufoTempo[0] ,2000L/ufoTempo[0] ,} ,

 			{10L	,1000L 	/ufoTempo[1]  ,2000L/ufoTempo[1]  ,3000L/ufoTempo[1] , 4000L/ufoTempo[1] ,5000L/ufoTempo[1] ,
	      			6000L	/ufoTempo[1]  ,7000L/ufoTempo[1] ,8000L/ufoTempo[1]  ,9000L/ufoTempo[1] , 10000L/ufoTempo[1] },  };



	public static final byte[][] trainPattern={ {1	,0	,} ,};
	public static final long[][] trainTiming={ {1L	,0L,} ,};


	public static final byte[] batterTempo={2	,24
	 };

	public static final byte[][] batterPatterns={{2	,0	,1,},{7	,0	,1	,2	,3	,4	,1	,0,},};
 	/**
 	 * Long division truncates, so the second row ends its steps at 41, 83, 125, 416, 833, 916 and
 	 * 1000, and the first at 500 and 1000.
 	 */
 	public static final long[][] batterTimings={
        {2L	,1000L /batterTempo[0],2000L/batterTempo[0]  ,},
        		{7L	,1000L /batterTempo[1],2000L/batterTempo[1] ,3000L/batterTempo[1],	10000L/batterTempo[1], 20000L/batterTempo[1],
                             22000L/batterTempo[1],24000L/batterTempo[1],},  };


	public static final byte[][] girlPatterns={{2	,0	,1,},{8	,0	,1	,2	,3	,4	,2 	,1	,0,},};
	/**
	 * batterTempo[1] / 3 is 8, so the second row ends each step at 125, 250 and so on up to 1000.
	 */
	public static final long[][] girlTimings={
    	{2L	,1000L /batterTempo[0],2000L/batterTempo[0],  } ,  	{8L	,1000L /(batterTempo[1]/3),2000L/(batterTempo[1]/3),
                     										             3000L/(batterTempo[1]/3),4000L/(batterTempo[1]/3),5000L/(batterTempo[1]/3),
                                                       6000L/(batterTempo[1]/3),7000L/(batterTempo[1]/3),8000L/(batterTempo[1]/3),},  };

	/**
	 * Three tempos, one for each row of pointerTimings.
	 */
	public static final byte[] pointerTempo={2	,20,20
	 };
	public static final byte[][] pointerPatterns={
	                          {2	,4	,5,
                               },
		{5	,10	,9	,8	,7	,6,
                               },
		{6	,3	,2	,1	,0	,6	,5,
                               },
    };
	/**
	 * The rows work out to 350 and 700; then 250, 500, 600, 850 and 1000; then 200, 400, 1500,
	 * 1800, 1900 and 2000.
	 */
	public static final long[][] pointerTimings={
        {2L	,700L /pointerTempo[0],1400L/pointerTempo[0]  ,},
        		{5L	,5000L/pointerTempo[1],10000L/pointerTempo[1],12000L/pointerTempo[1],17000L/pointerTempo[1],20000L/pointerTempo[1],
                             },
        		{6L	,4000L/pointerTempo[2],8000L/pointerTempo[2],30000L/pointerTempo[2],36000L/pointerTempo[2],38000L/pointerTempo[2],40000L/pointerTempo[2]
                             },
    };
        public static final byte[][] explosionPattern={{3	,0	,1	,2,},};
	/**
	 * Three steps ending at 333, 666 and 1000.
	 */
	public static final long[][] explosionTiming={
    	{3L	,333L,666L	,1000L ,},  };

	/**
	 * Written in hexadecimal: 0X4F is 79, 0X86 is 134 and 0X55 is 85, and each 0XCC in batterY is
	 * 204; both arrays have four entries.
	 */
	public static final int[] batterX={0X4F	,0X86	,0X4F	,0X55	,};

	public static final int[] batterY={0XCC	,0XCC	,0XCC	,0XCC	,};


	public static final int[] pointerX={105	,98		,};
	public static final int[] pointerY={162	,162	,};


	/**
	 * Eight pairs each in itemPositions and itemAimPoints; entries 6 and 7 share the position 88,
	 * 80 but have different aim points.
	 */
	public static final int[][] itemPositions={{179	,93	,},{8	,104	,},
	{66	,83	,},{97	,85	,},{106	,119	,},
        {128	,71	,},{88	,80	,},
        {88	,80	,},
        };

	public static final int[][] itemAimPoints={
	{179	,93	,},{8	,104	,},
	{66	,83	,},{97	,65	,},{106	,119	,},
        {126	,65	,},{50	,125	,},{165	,120	,},
        };

	/**
	 * The five position pairs are the same as the five aim-point pairs in jerseyAimPoints.
	 */
	public static final int[][] jerseyPositions={

		{35	,143	,},{78	,143	,},{109	,160	,},{130	,143	,},{172	,143	,},	};

	public static final int[][] jerseyAimPoints={ {35	,143	,},{78	,143	,},
				 	   {109	,160	,},{130	,143	,},{172	,143	,}    };

	/**
	 * Two rows of five values.
	 */
	public static final int[][] pitchPaths={
		{-1	,-1	,-1	,-1	,1	,},
		{100	,152 	,105	,221	,1500},	};

	public static final int[] pitchBreaks={10	,0	,-10,};

	public static final int[] bannerOffsets={0	,96,};
}
