/** * This class contains the declaration and definitions of static variables and arrays (Data) required during execution of game 
 * Data is static because it remains the same during execution and shouldn't be changed 
*/

public class GameData 
{
//GIRL NAMES ARRAY Its length = 30
public static final String[] girlNames = { "MIYA", "APPLE", "KINKI", "KADY", "VICKY", "JOY", "DAISY", "CAROL", "BONNIE", "ANITA", "EVA", "FIONA", "GRACE", "HELLEN", "IVY", "KELLY", "LENA", "MELODY", "NICOLE", "NANCY", "OLINA", "POLLY", "PEARL", "ROSE", "SANDY", "SARAH", "TRACY", "TERESA", "VICKY", "ZOEY"};
/**
 * Derived from the array, so it follows any edit to girlNames.
 */
public static final short girlCount = (short) girlNames.length;

//BOY NAMES ARRAY Its length = 30
public static final String[] boyNames = { "ADAM", "ALAN", "BRIAN", "BENSON", "CARL", "DANIEL", "DEREK", "EDWARD", "EVAN", "FRANK", "GARY", "HUGO", "HENRY", "IVAN", "JASON", "JOHN", "KEVIN", "LANCE", "LARRY", "MARK", "NEIL", "OSCAR", "PAUL", "ROCK", "SAMUEL", "STEVEN", "TOMMY", "TONY", "WILLY", "VAN"};
/**
 * Derived the same way as girlCount, from boyNames.
 */
public static final short boyCount = (short) boyNames.length;

//APPEARANCE ARRAYS FOR BOY "parts"

//boy head
public static final short boyHeadFrameSpec[] = {0, 0, 36, 37, 70, 90, 0};

//boy hairs
public static final short[][] boyHairFrames = { {0, 68, 26, 21, 75, 86, 0}, {29, 64, 22, 19, 77, 86, 0},
{53, 61, 30, 27, 73, 86, 0}
};

//boy faces
public static final short[][] boyFaceFrames = {
{37, 0, 36, 34, 70, 86, 0},
{37, 35, 36, 26, 70, 86, 0}
};

//boy tops
public static final short[][] boyTopFrames = {
{74, 0, 20, 11, 78, 90, 0}
};

//boy bottoms
public static final short[][] boyBottomFrames = {
{74, 13, 20, 20, 78, 101, 0}
};

//boy shoes
public static final short[][] boyShoeFrames = {
{75, 35, 20, 7, 78, 101, 0}
};

//boy bags
public static final short[][] boyBagFrames = {
{0, 38, 36, 7, 70, 120, 0}
};

//boy arms
public static final short[][] boyArmFrames = {
{0, 46, 36, 11, 70, 116, 0}
};

//boy effects
public static final short[][] boyEffectFrames = {
{0, 58, 29, 9, 78, 118, 0}
};

//APPEARANCE ARRAYS FOR GIRL parts


//girl heads
public static final short[] girlHeadFrameSpec = {0, 0, 36, 38, 70, 89, 0};

//girl hairs
public static final short[][] girlHairFrames = {
{79, 91, 24, 20, 76, 87, 0},
{75, 57, 30, 27, 73, 86, 0}
};

//girl faces
public static final short[][] girlFaceFrames = {
{80, 0, 24, 35, 76, 87, 0},
{37, 44, 35, 39, 71, 86, 0},
{0, 48, 31, 30, 76, 87, 0}
};

//girl tops
public static final short[][] girlTopFrames = {
{36, 0, 20, 8, 78, 99, 0},
{57, 0, 20, 8, 78, 99, 0}
};

//girl bottoms
public static final short[][] girlBottomFrames = {
{38, 10, 12, 5, 82, 107, 0},
{60, 10, 10, 5, 83, 107, 0},
};

//girl shoes
public static final short[][] girlShoeFrames = {
{38, 18, 12, 4, 82, 112, 0},
{60, 17, 11, 4, 83, 112, 0}
};

//girl bags
public static final short[][] girlBagFrames = {
{0, 40, 20, 7, 78, 103, 0}
};

//girl arms
public static final short[][] girlArmFrames = {
{37, 24, 34, 5, 70, 122, 0},
{1, 79, 24, 5, 76, 123, 0}
};

//girl effects
public static final short[][] girlEffectFrames = {
{37, 30, 36, 11, 70, 116, 0}
};

/**
 * Every value here lies between 3 and 7.
 */
public static final short[] mainGlyphWidths = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 5, 5, 5, 7, 5, 5, 4, 4, 7, 3, 4, 3, 3, 6, 5, 5, 4, 4 };
public static final short[] smallGlyphWidths={4, 5, 6, 6, 6, 6, 6, 6, 6};


//LABELS AND MENUS CONTENTS FOR THE MAIN MENU
public static final String[] mainMenuItems = {"START Game", "Resume Game", "EXIT Game", "About", "INSTRUCTIONS", "HIGH SCORES", "Setting", "Practice"};

//boy heads 3 frames
public static final short[][][] boyHeadFrames = {
{
{86, 5, 31, 30, 25, 73},
{46, 3, 39, 32, 21, 71},
{0, 10, 46, 25, 17, 78}} ,
{
{86, 5, 31, 30, 125, 73},
{46, 3, 39, 32, 121, 71},
{0, 10, 46, 25, 117, 78}} };

//boy body 5 frames
public static final short[][][] boyBodyFrames = {
{
{118, 8, 24, 27, 28, 76},
{143, 0, 34, 37, 23, 66},
{178, 0, 28, 40, 26, 63},
{207, 0, 20, 41, 30, 62},
{227, 0, 14, 41, 33, 62}
},
{
{118, 8, 24, 27, 128, 76},
{143, 0, 34, 37, 123, 66},
{178, 0, 28, 40, 126, 63},
{207, 0, 20, 41, 130, 62},
{227, 0, 14, 41, 133, 62}
} };

//boy dance frames 8 frames
public static final short[][][] boyDanceFrames = {
{
{0, 0, 26, 45, 27, 58},
{26, 0, 27, 45, 27, 58},
{55, 0, 32, 46, 24, 57},
{87, 0, 30, 39, 25, 64},
{117, 0, 22, 39, 29, 64},
{139, 0, 34, 44, 23, 59},
{173, 0, 29, 41, 26, 62},
{202, 0, 29, 39, 26, 64}
},
{
{0, 0, 26, 45, 127, 58},
{26, 0, 27, 45, 127, 58},
{55, 0, 32, 46, 124, 57},
{87, 0, 30, 39, 125, 64},
{117, 0, 22, 39, 129, 64},
{139, 0, 34, 44, 123, 59},
{173, 0, 29, 41, 126, 62},
{202, 0, 29, 39, 126, 64}
}
};

//boy leg frames 7 frames
public static final short[][][] boyLegFrames = {
{
{0, 0, 26, 44, 27, 59},
{27, 0, 22, 47, 29, 56},
{49, 0, 19, 45, 31, 58},
{68, 0, 22, 45, 29, 58},
{91, 0, 16, 48, 32, 55},
{109, 0, 23, 48, 29, 55},
{131, 0, 22, 51, 29, 52}
},
{
{0, 0, 26, 44, 127, 59},
{27, 0, 22, 47, 129, 56},
{49, 0, 19, 45, 131, 58},
{68, 0, 22, 45, 129, 58},
{91, 0, 16, 48, 132, 55},
{109, 0, 23, 48, 129, 55},
{131, 0, 22, 51, 129, 52}
}
};

//Counts of the different animation frames
public static final short boyHeadFrameCount = (short) boyHeadFrames[0].length;
/**
 * Counts come from the first set only, so both sets must keep the same length. The second set
 * repeats each row with its fifth value raised by 100. Boy counts are head 3, body 5, dance 8 and
 * leg 7.
 */
public static final short boyBodyFrameCount = (short) boyBodyFrames[0].length;
public static final short boyDanceFrameCount = (short) boyDanceFrames[0].length;
public static final short boyLegFrameCount = (short) boyLegFrames[0].length;

//GIRL HEADS

//girl heads 3 frames
public static final short[][][] girlHeadFrames = {
{
{73, 9, 30, 26, 25, 77},
{37, 3, 35, 32, 23, 71},
{0, 7, 36, 28, 22, 75}
},
{
{73, 9, 30, 26, 125, 77},
{37, 3, 35, 32, 123, 71},
{0, 7, 36, 28, 122, 75}
} };

//girl body 5 frames
public static final short[][][] girlBodyFrames = {
{
{104, 6, 24, 27, 28, 76},
{129, 3, 31, 31, 25, 72},
{160, 2, 24, 34, 28, 69},
{185, 1, 17, 35, 32, 68},
{203, 0, 14, 36, 33, 67}
},
{
{104, 6, 24, 27, 128, 76},
{129, 3, 31, 31, 125, 72},
{160, 2, 24, 34, 128, 69},
{185, 1, 17, 35, 132, 68},
{203, 0, 14, 36, 133, 67}
}
};

//girl dance frames 5 frames 
public static final short[][][] girlDanceFrames = {
{
{0, 0, 20, 44, 30, 59},
{21, 0, 21, 44, 30, 59},
{42, 4, 37, 39, 22, 64},
{79, 0, 21, 44, 30, 59},
{101, 0, 20, 44, 30, 59}
},
{
{0, 0, 20, 44, 130, 59},
{21, 0, 21, 44, 130, 59},
{42, 4, 37, 39, 122, 64},
{79, 0, 21, 44, 130, 59},
{101, 0, 20, 44, 130, 59}
}
};

// 7 frames
public static final short[][][] girlLegFrames =
{{
{0, 4, 24, 41, 28, 62},
{24, 3, 19, 43, 31, 60},
{43, 3, 15, 43, 33, 60},
{59, 3, 23, 43, 29, 60},
{83, 2, 14, 44, 33, 59},
{98, 2, 18, 43, 31, 60},
{117, 0, 18, 46, 31, 57}
},
{
{0, 4, 24, 41, 128, 62},
{24, 3, 19, 43, 131, 60},
{43, 3, 15, 43, 133, 60},
{59, 3, 23, 43, 129, 60},
{83, 2, 14, 44, 133, 59},
{98, 2, 18, 43, 131, 60},
{117, 0, 18, 46, 131, 57},
}
};

//Counts of the different animation frames in girls
public static final short girlHeadFrameCount = (short) girlHeadFrames[0].length;
/**
 * The same rule applies to girls: head 3, body 5, dance 5 and leg 7 frames, with the second set's
 * fifth values 100 higher.
 */
public static final short girlBodyFrameCount = (short) girlBodyFrames[0].length;
public static final short girlDanceFrameCount = (short) girlDanceFrames[0].length;
public static final short girlLegFrameCount = (short) girlLegFrames[0].length;

/**
 * Each list holds three two-value entries, one per stage position.
 */
public static final short[][] rightHitPositions = {{142, 60}, {116, 67}, {109, 88}};
public static final short[][] leftHitPositions = {{69, 74}, {47, 60}, {71, 95}};
//the above is set according to the three stage positions

public static final short[][] comboTierPoints = {
{50, 40, 20, 0},
{55, 44, 22, 0},
{60, 48, 24, 0},
{75, 60, 30, 0},
{90, 72, 36, 0},
{100, 80, 40, 0}
};

//rank labels
public static final String[] rankLabels = {"NO.1", "NO.2", "NO.3", "NO.4", "NO.5"};

public static final String[] pauseMenuItems = {"RESUME GAME", "SETTING", "BACK TO MENU"};//menu items for the pause menu
/**
 * Four slots 12 pixels apart, from 96 to 132.
 */
public final static short[] menuYPositions = {96, 108, 120, 132};//Y-position of the individual menu items

//STRINGS HOLDING THE ABOUT AND INSTRUCTION TEXT
public final static String[] aboutTextLines={"ACME GAMES","HIP HOP FEVER","V. 1.0.0","","PROGRAM BY","ACME GAMES","(C) ACME GAMES 2004","ALL RIGHTS","RESERVED."};

/**
 * The font's draw methods upper-case their text, so mixed case here needs no lower-case glyphs.
 */
public final static String[] instructionLines={"Your accuracy in","following the","music beat","determines your","score. The music","beat is","represented by","sequence of","numbers. You need","to press the","number keys","timely in order","to win scores.","You will be","ranked from","Beginner, Advance,","Expert and Master","according to","your scores."};

/**
 * The same four 12-pixel-spaced slots as menuYPositions.
 */
public final static short[] optionYPositions={96, 108, 120, 132};
}
