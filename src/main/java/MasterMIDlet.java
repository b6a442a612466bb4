import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

	/**
	 * MIDlet entry point. It owns the single game canvas and drives it through the start, pause
	 * and destroy states.
	 */
	public class MasterMIDlet extends MIDlet {

private boolean firstStart;//True until the application is *started* for the first time
public GameCanvas game;//Canvas object plugged into the display of the phone this application is currently running on

/**
 * The canvas is built once here. startApp only shows or restarts it, so the same canvas survives
 * pauses.
 */
public MasterMIDlet ()//Constructor 
{
	super ();
	game = new GameCanvas (this);
	firstStart = true;
}

protected void startApp () throws MIDletStateChangeException//a call to startApp indicates that the MIDlet has entered the Active state
{
	if (game == null)//no canvas to show
	{
		return;//nothing to do
	}
	
	// Only the first start hands the canvas to the display. A resume after pauseApp just restarts
	// it and leaves the current screen as it is.
	if (firstStart)//first time running        
	{
	    firstStart = false;//now it has been run
		game.start();
		Display.getDisplay(this).setCurrent(game);//set canvas to be displayed
	} 
	else
	{
		game.start();
	}
}

protected void pauseApp()//called when a MIDlet has exited the Active state into the Pause state when returning from a call to pauseApp, a MIDlet should not attempt to interact with other applications or objects in the device as this may interfere with other activity in the device
{
	if (game != null)
	{
		game.stop();
	}
	notifyPaused ();//Force the MIDlet to enter the Paused state
}

protected void destroyApp(boolean unconditional)//stop the canvas, and destroy the application
{
	if (game != null)
	{
		game.stop();
	}	
	// Clearing the field makes any later startApp return early rather than restart a stopped
	// canvas.
	game = null;
	System.gc ();//request that garbage collector be run now
	notifyDestroyed ();//Force the MIDlet to enter the Destroyed state
}

}// end of class MasterMIDlet
