/*
 * Stores per-frame position, up and forward vectors for a labelled tag as flat float arrays, three
 * floats per frame. Frames are filled through the protected setters, and position reads go through
 * blendValue, which checks frame ranges and logs errors instead of throwing; up and forward
 * vectors are only read by describe.
 */
package valrarix._engine20;

import android.util.Log;

public class Tag {

	private final float[] positions;
	private final float[] upVectors;
	private final float[] forwardVectors;	
	
	private String label;

	public Tag( int numFrames ) {
		// Frame f occupies indices f*3 to f*3+2 in each array, so numFrames 4 gives length 12.
		positions = new float[numFrames*3];
		upVectors = new float[numFrames*3];
		forwardVectors = new float[numFrames*3];
	}
	
	/**
	 * Invalid frame yields (0,0,1). A blendAmount under 0.001 or blendFrame of -1 returns frame
	 * unblended. A bad blendFrame, or an amount outside 0..1, yields (0,0,1). Otherwise it blends
	 * linearly: (0,0,0) and (2,4,6) at 0.25 give (0.5,1,1.5).
	 */
	private void blendValue(Vector3 dest, int frame, int blendFrame, float blendAmount, float[] data) {
		if((frame*3) >= data.length || frame < 0) {
			Log.v("KF Engine", "ERROR: Tried to get tag value on invalid frame " + frame);
			dest.x = 0; dest.y = 0; dest.z = 1;
		} else if( blendAmount < 0.001 || blendFrame == -1 ) {
			int offset = frame * 3;
			dest.x = data[offset]; dest.y = data[offset+1]; dest.z = data[offset+2];
		} else if( (blendFrame * 3) >= data.length || blendFrame < 0 || blendAmount > 1.0 || blendAmount < 0.0) {
			Log.v("KF Engine", "ERROR: Tried to get tag value with invalid blend info!  blendNum=" + blendFrame + " blendAmount=" + blendAmount);
			dest.x = 0; dest.y = 0; dest.z = 1;
		} else {
			// Blend the two frames.
			int index1 = frame * 3; int index2 = blendFrame * 3;
			float ax = data[index1]; float ay = data[index1+1]; float az = data[index1+2]; 
			float bx = data[index2]; float by = data[index2+1]; float bz = data[index2+2];
			// The two weights sum to 1, so an amount of 1 returns blendFrame's value exactly.
			float mA = 1 - blendAmount; float mB = blendAmount;
			float x = ax*mA + bx*mB;
			float y = ay*mA + by*mB;
			float z = az*mA + bz*mB;
			dest.x = x; dest.y = y; dest.z = z;				
		}
	}
	
	public String describe( int frame ) {
		// Unlike fillValueAt there is no range check: a frame outside 0 to numFrames-1 throws
		// ArrayIndexOutOfBoundsException.
		String result = "Tag Pos " + positions[frame*3] + " " + positions[frame*3+1] + " " + positions[frame*3+2];
		result += "   Up: " + upVectors[frame*3] + " " + upVectors[frame*3+1] + " " + upVectors[frame*3+2];
		result += "   Fw: " + forwardVectors[frame*3] + " " + forwardVectors[frame*3+1] + " " + forwardVectors[frame*3+2];
		
		return result;
	}
	
	public void fillValueAt(Vector3 dest, int frame) {
		// blendFrame -1 and amount 0 select the unblended branch, so only the frame range check
		// applies and an invalid frame yields (0,0,1).
		blendValue(dest, frame, -1, 0.0f, positions);
	}
	
	public Vector3 getValueAt(int frame) {
		Vector3 result = new Vector3();
		fillValueAt(result, frame);
		return result;
	}
	
	public Vector3 getDefault() {
		return getValueAt( 0 );
	}
	
	protected void setPosition( float x, float y, float z, int frame ) {
		// No bounds check: frame 2 writes indices 6, 7 and 8, and a frame past numFrames-1 throws.
		this.positions[frame*3] = x;
		this.positions[frame*3+1] = y;
		this.positions[frame*3+2] = z;
	}
	
	protected void setUp( float x, float y, float z, int frame ) {
		this.upVectors[frame*3] = x;
		this.upVectors[frame*3+1] = y;
		this.upVectors[frame*3+2] = z;
	}
	
	protected void setForward( float x, float y, float z, int frame ) {
		this.forwardVectors[frame*3] = x;
		this.forwardVectors[frame*3+1] = y;
		this.forwardVectors[frame*3+2] = z;
	}
	
	protected void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Describes frame 0, so a tag built with zero frames throws here.
		return describe(0);
	}	

}
