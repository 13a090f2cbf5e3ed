/*
 * Holds the settings for a media output: a rotation matrix, a frame size, a target file and a list
 * of fu0 tracks. addTrack appends a track and returns its index, and writeSample uses that index
 * to pass each encoded sample to the right track.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.util.ArrayList;

@TargetApi(16)
public class MediaTrackConfig {

	public Matrix rotation;
	public int width;
	public int height;
    public java.io.File file;
	public ArrayList<fu0> tracks;
    
	public MediaTrackConfig() {
		rotation = Matrix.ROTATE_0;
		
		tracks = new ArrayList<fu0>();
	}
	public void setFile(File file)
	{
		this.file = file;
	}
	public int getHeight() {
		return height;
	}

	public Matrix getRotation() {
		return rotation;
	}

	public ArrayList<fu0> getTracks() {
		return tracks;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Only 0, 90, 180 and 270 change the matrix; any other value, such as 45, keeps the previous
	 * rotation.
	 */
	public void setRotation(int rotate) {
		if (rotate == 0) {
			rotation = Matrix.ROTATE_0;
		}
		if (rotate == 90) {
			rotation = Matrix.ROTATE_90;
		}
		if (rotate == 180) {
			rotation = Matrix.ROTATE_180;
		}
		if (rotate == 270) {
			rotation = Matrix.ROTATE_270;
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public java.io.File getFile()
	{
		return this.file;
	}
	public void writeSample(int trackIndex, long presentationTimeUs, MediaCodec.BufferInfo bufferInfo) throws Exception
	{
		// A sample with an out-of-range index is dropped without an error.
		if(trackIndex < 0 || trackIndex >= tracks.size())
			return;
		tracks.get(trackIndex).a(presentationTimeUs, bufferInfo);
	}
	public int addTrack(MediaFormat mediaFormat, boolean isAudio) throws Exception
	{
		// The new track gets its own list position, so with two tracks already present it is built
		// with 2 and 2 is returned.
		tracks.add(new fu0(tracks.size(), mediaFormat, isAudio));
		return tracks.size() - 1;
	}
}
