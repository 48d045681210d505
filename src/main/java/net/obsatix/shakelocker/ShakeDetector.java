/*
 * Detects shakes from accelerometer events. An event counts as a direction change when its
 * summed-axis change exceeds minForce and it arrives within maxPauseMs of the last counted one.
 * Reaching minDirectionChanges within maxTotalDurationMs fires the callback, then the state
 * resets. The thresholds are static, so all instances share them.
 */
package net.obsatix.shakelocker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class ShakeDetector implements SensorEventListener  {  
    /**
     * Time of the first strong movement; 0 means no shake is in progress.
     */
    private long shakeStart = 0;
    // How many direction changes we've seen
    private int changeCount = 0;
    private ShakeCallback callback;

    // Time of the last counted movement
    private long windowStart;
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
private static int minForce=10;
private static int minDirectionChanges=3;
private static int maxPauseMs=200;
private static int maxTotalDurationMs=400;
	
	public ShakeDetector(){
	}

	public ShakeDetector(int minForce, int minDirectionChanges, int maxPauseMs, int maxTotalDurationMs){
		ShakeDetector.minForce = minForce;
		ShakeDetector.minDirectionChanges = minDirectionChanges;
		ShakeDetector.maxPauseMs = maxPauseMs;
		ShakeDetector.maxTotalDurationMs = maxTotalDurationMs;
	}


/**
 * Must be called before the first full shake, because onSensorChanged calls the callback without a
 * null check.
 */
public final void setCallback(ShakeCallback callback){
	this.callback = callback;		
}

 public final void  onAccuracyChanged(Sensor sensor, int accuracy) {

	}	

	public final void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
	    float y = event.values[1];
	    float z = event.values[2];
	    // Compares the sums of the axes, not vectors; after a reset the comparison is against
	    // zero.
	    float force = Math.abs(x + y  + z - lastX - lastY - lastZ);
	    if(force > minForce){
	        long now = System.currentTimeMillis();
	        // First movement in a while - reset
	        if(this.shakeStart ==0){
	            this.shakeStart = now;
	            this.windowStart = now;
	        }

	        // With the defaults, events at 0, 100 and 180 ms give gaps of 100 and 80, both under
	        // 200; the count reaches 3 at 180, which is under 400, so onShake fires.
	        if((now - this.windowStart <  maxPauseMs)){
	        	this.windowStart = now;
	        	this.changeCount += 1; // count the change
	    		lastX = x;
	    		lastY = y;
	    		lastZ = z;
            	// Returns without resetting. Once maxTotalDurationMs has passed, events keep
            	// returning here until a pause of at least maxPauseMs resets the state.
            	if(this.changeCount < minDirectionChanges || (now - this.shakeStart >= maxTotalDurationMs) ){
            		return;
            	}
            	callback.onShake();
	        }
	        // Start over after a detected shake or a too long pause
	        this.shakeStart = 0;
	        this.changeCount = 0;
	        windowStart = 0;
	        lastX = 0;
	        lastY = 0;
	        lastZ = 0;
	    }		
	}

}
