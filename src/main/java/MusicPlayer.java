import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer implements Runnable {
	
	GameCanvas game;
	/**
	 * These arrays are static, so all instances share the four streams and players, and each
	 * constructor call replaces them.
	 */
	private static InputStream[] inStream = new InputStream[4];
	private static Player[] musicPlayer = new Player[4];

	public MusicPlayer(GameCanvas game)//class constructor
	{	
		this.game = game;

		inStream[0] = getClass().getResourceAsStream ("/Title.mid");
		inStream[1] = getClass().getResourceAsStream ("/HipHop1.mid");
		inStream[2] = getClass().getResourceAsStream ("/HipHop2.mid");
		inStream[3] = getClass().getResourceAsStream ("/HipHop3.mid");

		try
		{
			for (int i = 0; i < 4 ; i++)
			{
				// Slot i is the track that play() picks through musicTrack, so only values 0 to 3
				// select music.
				musicPlayer[i] = Manager.createPlayer (inStream[i], "audio/midi");//one player for each file
			}
		}
		catch (Exception ex)
		{
			System.out.println("" + ex);
			ex.printStackTrace();
		}
		System.out.println ("Created FOUR players");

	}

	public void startThread() {
		// Playing on a new thread keeps realize and prefetch from blocking the caller.
		new Thread (this).start();
	}

	public void play() 
	{
		// Stopping first keeps only one player sounding and frees the previous one.
		stop();
			
		if (game.musicTrack != game.TRACK_NONE)//TRACK_NONE means no music
		{
			try 
			{
				game.musicPlayer = musicPlayer[game.musicTrack];
				game.musicPlayer.realize();
				game.musicPlayer.prefetch();
				// A loop count of -1 repeats the track until it is stopped.
				game.musicPlayer.setLoopCount(-1);
				game.musicPlayer.start();	//start playing the music
			}
			catch (Exception ex) 
			{
				System.out.println("Play sound exception -- " + ex);
				ex.printStackTrace();
			}
		}
	}

	public void stop() 
	{
			if (game.musicPlayer == null) 
				return;
			
			try 
			{
				 game.musicPlayer.stop();	//stop
				 game.musicPlayer.deallocate();//deallocate resources present in the Player
				 game.musicPlayer = null;
			}
			catch (Exception ex) 
			{
			}			
	}

	public void run() {

	play();

	}
}
