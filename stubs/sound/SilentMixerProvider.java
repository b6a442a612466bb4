/*
 * Stand-in for a sound device, for machines that have none. It is not part of the game and never
 * goes into the suite jar: Java Sound finds it on the class path through META-INF/services. Its one
 * mixer offers a PCM SourceDataLine that takes what is written at the rate the line would play it
 * and counts the frames, but stores and sounds nothing. Only what Java Sound's MIDI synthesizer
 * calls does any work.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "stand-in sound device", "1.0") {
	};
	private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);
	private static final Line.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, DEFAULT_FORMAT);
	private static final Mixer MIXER = new SilentMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(INFO))
			return MIXER;
		throw new IllegalArgumentException("not this provider's mixer: " + info);
	}

	/** What the mixer and its lines have alike: no controls, and no events to listen to. */
	abstract static class SilentLineBase implements Line {
		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("no controls");
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	/** The one mixer: a new line for every PCM source line asked for. */
	static class SilentMixer extends SilentLineBase implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			if (!info.getLineClass().isAssignableFrom(SourceDataLine.class))
				return false;
			if (info instanceof DataLine.Info) {
				AudioFormat[] formats = ((DataLine.Info) info).getFormats();
				for (int i = 0; i < formats.length; i++) {
					AudioFormat.Encoding encoding = formats[i].getEncoding();
					if (!AudioFormat.Encoding.PCM_SIGNED.equals(encoding) && !AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding))
						return false;
				}
			}
			return true;
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("no such line: " + info);
			AudioFormat format = DEFAULT_FORMAT;
			if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
				format = ((DataLine.Info) info).getFormats()[0];
			return new SilentLine(format);
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("synchronization is not supported");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
		}

		public void close() {
		}

		public boolean isOpen() {
			return true;
		}
	}

	/**
	 * A line that plays nothing. A write returns once the frames it took would have played at the
	 * line's frame rate, so whoever feeds it is paced as by a real device.
	 */
	static class SilentLine extends SilentLineBase implements SourceDataLine {
		private AudioFormat format;
		private int bufferSize;
		private boolean open;
		private boolean running;
		private long framesTaken;
		private long paceStart;
		private long pacedFrames;

		SilentLine(AudioFormat format) {
			this.format = format;
		}

		public void open(AudioFormat format, int bufferSize) {
			this.format = format;
			this.bufferSize = bufferSize;
			open = true;
		}

		public void open(AudioFormat format) {
			open(format, (int) format.getFrameRate() * format.getFrameSize() / 2);
		}

		public void open() {
			open(format);
		}

		public int write(byte[] b, int off, int len) {
			int frames = len / format.getFrameSize();
			if (pacedFrames == 0)
				paceStart = System.nanoTime();
			framesTaken += frames;
			pacedFrames += frames;
			long due = paceStart + (long) (pacedFrames * 1000000000.0 / format.getFrameRate());
			long wait = due - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return frames * format.getFrameSize();
		}

		public void drain() {
		}

		public void flush() {
			pacedFrames = 0;
		}

		public void start() {
			running = true;
			pacedFrames = 0;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public int available() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) framesTaken;
		}

		public long getLongFramePosition() {
			return framesTaken;
		}

		public long getMicrosecondPosition() {
			return (long) (framesTaken * 1000000.0 / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line.Info getLineInfo() {
			return new DataLine.Info(SourceDataLine.class, format);
		}

		public void close() {
			open = false;
			running = false;
		}

		public boolean isOpen() {
			return open;
		}
	}
}
